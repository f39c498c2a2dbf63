/*
 * Answers launch broadcasts on four fixed actions by broadcasting the current boost_charging
 * setting, which defaults to false.
 */
package com.fentedex.battery.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentedex.battery.service.PowerBatteryRemoteService;

import unnamed.SharedPrefsProvider;

public class PCBroadcastReceiver extends BroadcastReceiver {

    private PowerBatteryRemoteService remoteService = null;

    /**
     * Because the constructor takes an argument, there is no no-argument constructor, so this
     * receiver can only be registered at runtime and not from the manifest.
     */
    public PCBroadcastReceiver(PowerBatteryRemoteService remoteService) {
        this.remoteService = remoteService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.fentedex.powerclean.launch") || action.equals("com.lm.powersecurity.launch")
                || action.equals("com.player.spider.launch") || action.equals("com.fentedex.flashlight")) {
            // Replies with an implicit broadcast whose extra reflects the remote settings
            // preferences at the moment of receipt.
            Intent it = new Intent("com.fentedex.battery.boost_chargine_status");
            it.putExtra("boostChargingOpen", SharedPrefsProvider.getRemoteSettingShared(context).getBoolean("boost_charging",
                    false));
            context.sendBroadcast(it);
        }

    }

}
