/*
 * Loads the next batch of app icons into cleanIconDrawables, carrying cleanIndex over between
 * runs, then sends message 111 to cleanHandler.
 */
package com.fentedex.battery.activity;

import unnamed.AppPowerItem;
import unnamed.BatteryUtils;

final class BatterySaverActivity$36 implements Runnable {
   final BatterySaverActivity activity;

   BatterySaverActivity$36(BatterySaverActivity activity) {
      this.activity = activity;
   }

   public void run() {
      try {
         // With four slots and six items, the first run fills items 0 to 3; the second fills items
         // 4 and 5, nulls slots 2 and 3, and reaching six calls onAllIconsLoaded.
         for(int i = 0; i < activity.cleanIconDrawables.length; ++i) {
            if (activity.cleanIndex < activity.cleanItems.size()) {
               activity.cleanIconDrawables[i] = BatteryUtils.getPackageIcon(activity, ((AppPowerItem)activity.cleanItems.get(activity.cleanIndex)).packageName);
               ++activity.cleanIndex;
               // Fires once, on the pass where the last item's icon loads.
               if (activity.cleanIndex == activity.cleanItems.size()) {
                  BatterySaverActivity.onAllIconsLoaded(activity);
               }
            } else {
               activity.cleanIconDrawables[i] = null;
            }
         }

         activity.cleanHandler.sendEmptyMessage(111);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
