/*
 * Relaunches KeepLiveActivity on certain API 23 devices in the first three minutes after boot
 * while the app is not initialized, at most once every 500 ms.
 */
package com.fentedex.battery.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.activity.KeepLiveActivity;

public class KeepLiveServiceMonitor extends BroadcastReceiver {

    /**
     * Time of the last accepted trigger. It is shared by all instances of this receiver but not
     * with KeepLiveServiceReceiver.
     */
    private static long lastTriggerTime = 0;


    /**
     * Returns true only on API 23 when the manufacturer contains the lowercase literal and the
     * model starts with either prefix. Both checks are case-sensitive, and any exception gives
     * false.
     */
    public static boolean isSamsungS7(){
        boolean checkSameSungS7 = false;
        try {
            String manufacturer = android.os.Build.MANUFACTURER;;
            String model = android.os.Build.MODEL;

            if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M && manufacturer.contains("samsung")) {
                if (model.startsWith("SM-G93") || model.startsWith("SM-N93")) {
                    // model prefixes SM-G93 and SM-N93
                    checkSameSungS7 = true;
                }
            }
        } catch (Exception e) {

            checkSameSungS7 = false;
        }
        return checkSameSungS7;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        if(isSamsungS7() == false){
            return;
        }
        long curTime = System.currentTimeMillis();
        boolean shouldTrigger = false;

        // Drops repeats within 500 ms. With lastTriggerTime at 1000, an event at 1300 is ignored
        // and one at 1600 is accepted. The first event always passes because the field starts at
        // zero.
        if(curTime - lastTriggerTime > 500){
            shouldTrigger = true;
            lastTriggerTime = curTime;
        }

        if(shouldTrigger) {
            try {
                if(PBApplication.getInstance() != null && PBApplication.isInitialized) {
                    return;
                }
                // 180000 ms of elapsedRealtime is three minutes since boot. NEW_TASK is required
                // to start an activity from a receiver context.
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
