/*
 * Starts PowerBatteryRemoteService whenever a broadcast arrives, unless the context has no
 * application context.
 */
package com.fentedex.battery.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fentedex.battery.service.PowerBatteryRemoteService;

public class ServiceMonitor extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent arg1) {
        if (context.getApplicationContext() == null) {
            return;
        }
        try {
            // API 26 and later need startForegroundService to start a service from the background.
            // Failures are only printed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, PowerBatteryRemoteService.class));
            } else {
                context.startService(new Intent(context, PowerBatteryRemoteService.class));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
