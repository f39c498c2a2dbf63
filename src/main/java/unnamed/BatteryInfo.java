/*
 * Keeps one process-wide snapshot of the battery, refreshed by a battery-changed receiver that is
 * registered once on the application context. update is the single writer; the getters derive the
 * charge time and increment from the plug-in marks it records, and every access is synchronized on
 * the instance.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The charge-status popup's battery facts: how long and by how many percent the phone has charged
 * since it was plugged in (counted from the first plug-in seen), and the temperature in Celsius.
 */
public class BatteryInfo {
    private static BatteryInfo instance;
    private long chargeStartTime;
    private int chargeStartLevel;
    private int level;
    private boolean plugged;
    private float temperature;

    private BatteryInfo(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update(intent);
            }
        };
        // registerReceiver returns the current sticky battery intent, so the fields are filled at
        // once instead of waiting for the next change.
        update(context.getApplicationContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    public static synchronized BatteryInfo getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryInfo(context);
        }
        return instance;
    }

    private synchronized void update(Intent intent) {
        if (intent == null) {
            return;
        }
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // The extra is in tenths of a degree: 312 gives 31.2.
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        boolean nowPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        // The start marks are taken only on a change from unplugged to plugged. plugged starts
        // false, so a phone already charging when this is created counts from creation. E.g.
        // plugged in at 40% and now at 65% gives an increment of 25.
        if (nowPlugged && !plugged) {
            chargeStartTime = System.currentTimeMillis();
            chargeStartLevel = level;
        }
        plugged = nowPlugged;
    }

    public synchronized long getChargingTime() {
        return plugged ? System.currentTimeMillis() - chargeStartTime : 0;
    }

    public synchronized int getChargingIncrement() {
        return plugged ? level - chargeStartLevel : 0;
    }

    public synchronized float getCurrentTemperature() {
        return temperature;
    }
}
