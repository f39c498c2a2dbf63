package com.fentedex.battery.activity;

final class RankingActivity$4
  implements Runnable
{
  final RankingActivity activity;

  RankingActivity$4(RankingActivity paramRankingActivity)
  {
    this.activity = paramRankingActivity;
  }
  
  /**
   * Runs off the main thread. setPowerGraph touches views from here, and batteryBeans is replaced
   * without synchronization.
   */
  public final void run()
  {
    try
    {
      if (this.activity.batteryService != null)
      {
        // A null result is stored as it is. The handler then calls size() on it and throws on the
        // UI thread.
        this.activity.batteryBeans = this.activity.batteryService.findAllBatteryBeans();
        if (this.activity.batteryBeans != null) {
          RankingActivity.accumulatePower(this.activity);
        }
        this.activity.setPowerGraph();
      }
    }
    catch (Exception localException) {}
    // Sends the refresh even when the service is missing or the load failed, so the loading view
    // is always dismissed.
    this.activity.refreshHandler.sendEmptyMessage(1);
  }
}
