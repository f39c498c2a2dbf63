package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fentedex.battery.service.PowerBatteryRemoteService;

/**
 * Measures the current drawn while discharging: each time the level drops, the capacity share of
 * the drop over the time since the level before it changed gives milliamps. The value is stored
 * as the latest average power and announced with ACTION_BATTERY_POWER_CHANGED.
 */
public final class PowerMonitor {
    private static PowerMonitor instance;
    private PowerBatteryRemoteService service;
    private int lastLevel = -1;
    /** 0 until the level has changed once, since the first reading may fall anywhere in a percent. */
    private long lastChangeTime = 0L;
    private double currentMilliPower = 0.0;
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = 100 * intent.getIntExtra("level", -1) / intent.getIntExtra("scale", 100);
            long now = System.currentTimeMillis();
            if (intent.getIntExtra("plugged", 0) != 0 || level < 0) {
                lastLevel = -1;
                lastChangeTime = 0L;
                return;
            }
            if (lastLevel == -1) {
                lastLevel = level;
                return;
            }
            if (level < lastLevel && lastChangeTime > 0 && now > lastChangeTime) {
                double hours = (now - lastChangeTime) / 3600000.0;
                double capacity = DeviceUtils.getBatteryCapacity(service);
                currentMilliPower = capacity * (lastLevel - level) / 100.0 / hours;
                service.updateAveragePower(currentMilliPower);
                service.sendBroadcast(new Intent("com.fentedex.battery.ACTION_BATTERY_POWER_CHANGED"));
            }
            if (level != lastLevel) {
                lastLevel = level;
                lastChangeTime = now;
            }
        }
    };

    private PowerMonitor(PowerBatteryRemoteService service) {
        this.service = service;
        service.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static PowerMonitor initInstance(PowerBatteryRemoteService service) {
        return instance != null ? instance : (instance = new PowerMonitor(service));
    }

    public double getCurrentMilliPower() {
        return currentMilliPower;
    }

    public void unregister() {
        try {
            service.unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
        instance = null;
    }
}
