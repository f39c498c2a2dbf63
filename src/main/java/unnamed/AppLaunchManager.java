/*
 * Keeps one shared listener object for a remote service. register attaches a receiver for launch
 * broadcasts and an internal receiver, then arms a one-shot alarm. When the alarm fires, the
 * internal receiver broadcasts the stored boost-charging setting; any failure re-arms the alarm to
 * try again five seconds later. unregister detaches both receivers and drops the shared instance.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.broadcast.PCBroadcastReceiver;
import com.fentedex.battery.service.PowerBatteryRemoteService;

public final class AppLaunchManager {
    private static AppLaunchManager instance;
    private PBApplication app;
    private PCBroadcastReceiver launchReceiver;
    private final BroadcastReceiver internalReceiver;
    private PowerBatteryRemoteService service;

    private AppLaunchManager(PowerBatteryRemoteService service) {
        app = null;
        launchReceiver = null;
        internalReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_internal")) {
                    try {
                        app = (PBApplication) service.getApplication();
                        Intent powerConvoy = new Intent("com.fentedex.battery.boost_chargine_status");
                        // Reads the boost_charging flag from the remote settings preferences,
                        // false when absent, and sends it as the boostChargingOpen extra.
                        powerConvoy.putExtra("boostChargingOpen", SharedPrefsProvider.getRemoteSettingShared(service).getBoolean("boost_charging", false));
                        service.sendBroadcast(powerConvoy);
                    } catch (Exception e) {
                        // Any failure above re-arms the alarm, so the broadcast is retried every
                        // five seconds until one attempt gets through.
                        AppLaunchManager.scheduleInternalAlarm(service);
                    }
                }
            }
        };
        this.service = service;
    }

    private static void scheduleInternalAlarm(PowerBatteryRemoteService context) {
        Intent intent = new Intent("action_internal");
        AlarmManager alarmMgr = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // Request code 110 with FLAG_UPDATE_CURRENT yields the same PendingIntent each call, so
        // re-arming replaces the pending alarm instead of adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 110, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long interval = 5000L;
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + interval, alarmIntent);
    }

    /**
     * While an instance exists, the service passed in is ignored; a new one is built only at first
     * use or after unregister.
     */
    public static AppLaunchManager initInstance(PowerBatteryRemoteService service) {
        if (instance != null) {
            return instance;
        }

        instance = new AppLaunchManager(service);
        return instance;
    }

    public final void register(PowerBatteryRemoteService service) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fentedex.powerclean.launch");
        filter.addAction("com.lm.powersecurity.launch");
        filter.addAction("com.player.spider.launch");
        filter.addAction("com.fentedex.flashlight");
        // A new receiver is built on each call and only the latest is kept, so that is the one
        // unregister detaches.
        launchReceiver = new PCBroadcastReceiver(service);
        this.service.registerReceiver(launchReceiver, filter);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_internal");
        service.registerReceiver(internalReceiver, intentFilter);
        scheduleInternalAlarm(service);
    }

    public final void unregister() {
        instance = null;
        // Errors, such as for a receiver never registered, are ignored so the second receiver is
        // still detached.
        try {
            service.unregisterReceiver(launchReceiver);
        } catch (Exception ignored) {
        }

        try {
            service.unregisterReceiver(internalReceiver);
        } catch (Exception ignored) {
        }
    }
}
