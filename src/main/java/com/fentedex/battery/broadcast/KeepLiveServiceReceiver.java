/*
 * Applies the same relaunch rule as KeepLiveServiceMonitor and reuses its device check, but keeps
 * its own 500 ms throttle.
 */
package com.fentedex.battery.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.activity.KeepLiveActivity;

public class KeepLiveServiceReceiver extends BroadcastReceiver {

    /**
     * This receiver keeps its own throttle timestamp, so triggers here and in
     * KeepLiveServiceMonitor within 500 ms of each other can both go through.
     */
    private static long lastTriggerTime = 0;


    @Override
    public void onReceive(Context context, Intent intent) {

        if(KeepLiveServiceMonitor.isSamsungS7() == false){
            return;
        }
        long curTime = System.currentTimeMillis();
        boolean shouldTrigger = false;

        if(curTime - lastTriggerTime > 500){
            shouldTrigger = true;
            lastTriggerTime = curTime;
        }

        if(shouldTrigger) {
            try {
                // Nothing is launched once the application instance exists and reports itself
                // initialized.
                if(PBApplication.getInstance() != null && PBApplication.isInitialized) {
                    return;
                }
                // The component is named by a string, and exceptions from startActivity are
                // ignored.
                if (!KeepLiveActivity.isAlive && SystemClock.elapsedRealtime()<180000) {
                    Intent mainIntent = new Intent();
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainIntent.setComponent(new ComponentName(context.getPackageName(), "com.fentedex.battery.activity.KeepLiveActivity"));
                    context.startActivity(mainIntent);
                }
            } catch (Exception e) {

            }
        }

    }

}
