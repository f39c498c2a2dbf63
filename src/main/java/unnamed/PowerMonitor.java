/*
 * Lives as one instance per process, created by initInstance and ended by unregister, which clears
 * the instance so a later call builds a new one. Two paths share it: the battery broadcast runs on
 * the main thread and keeps lastLevel, lastChangeTime and currentMilliPower, while the sampler
 * posts every interval and hands each sample to a new thread, where the synchronized sampleUsage
 * reads the CPU source and writes the stores. The constructor registers the receiver, takes sample
 * 0 and schedules the first real sample one interval later.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.fentedex.battery.bean.BatteryPowerBean;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.BatteryStat;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.stat.CPU;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures the current drawn while discharging: each time the level drops, the capacity share of
 * the drop over the time since the level before it changed gives milliamps. The value is stored
 * as the latest average power and announced with ACTION_BATTERY_POWER_CHANGED.
 * Every 10 minutes it also samples each uid's CPU power: the sample goes into battery_stat
 * (uid -> "package:mW", -1 -> the sum), the energy (mW x s) into battery_usage, the battery level
 * into battery_power, and, with protection on, to the protect check.
 */
public final class PowerMonitor {
    private static PowerMonitor instance;
    private PowerBatteryRemoteService service;
    /**
     * -1 means no level is known: after start, while plugged in, or after a bad reading.
     */
    private int lastLevel = -1;
    /** 0 until the level has changed once, since the first reading may fall anywhere in a percent. */
    private long lastChangeTime = 0L;
    private double currentMilliPower = 0.0;
    private static final long SAMPLE_INTERVAL = 10 * 60 * 1000L;
    private final CPU cpu;
    private long sampleCount = 0;
    /** elapsedRealtime of the last sample. */
    private long lastSampleTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            // A fresh thread keeps the database and package work off the main thread; sampleUsage
            // being synchronized makes overlapping runs take turns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sampleUsage();
                }
            }).start();
            // Reposted before the sample finishes, so the 10-minute rhythm does not depend on how
            // long sampling takes.
            handler.postDelayed(this, SAMPLE_INTERVAL);
        }
    };
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing level gives -1 * 100 / 100 = -1, which resets the state below.
            int level = 100 * intent.getIntExtra("level", -1) / intent.getIntExtra("scale", 100);
            long now = System.currentTimeMillis();
            // Charging resets the state, so the next discharge starts again from a fresh first
            // reading.
            if (intent.getIntExtra("plugged", 0) != 0 || level < 0) {
                lastLevel = -1;
                lastChangeTime = 0L;
                return;
            }
            // The first reading only records the level; lastChangeTime stays 0, so no current is
            // computed until the level has changed once.
            if (lastLevel == -1) {
                lastLevel = level;
                return;
            }
            if (level < lastLevel && lastChangeTime > 0 && now > lastChangeTime) {
                double hours = (now - lastChangeTime) / 3600000.0;
                double capacity = DeviceUtils.getBatteryCapacity(service);
                // A capacity of 4000, a drop from 80 to 79 and 0.25 h since the previous change
                // give 4000 × 1 / 100 / 0.25 = 160.
                currentMilliPower = capacity * (lastLevel - level) / 100.0 / hours;
                service.updateAveragePower(currentMilliPower);
                service.sendBroadcast(new Intent("com.fentedex.battery.ACTION_BATTERY_POWER_CHANGED"));
            }
            // The change time moves only on a real change, so equal readings keep the interval
            // running; a rise while unplugged also restarts it.
            if (level != lastLevel) {
                lastLevel = level;
                lastChangeTime = now;
            }
        }
    };

    private PowerMonitor(PowerBatteryRemoteService service) {
        this.service = service;
        service.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        cpu = new CPU(PowerModel.getConstants(service), service);
        // elapsedRealtime measures the interval between samples, and wall time stamps the stored
        // rows.
        lastSampleTime = SystemClock.elapsedRealtime();
        cpu.init(System.currentTimeMillis(), SAMPLE_INTERVAL);
        // Sample 0's result is not kept; the sampler numbers the later samples from 1.
        cpu.execute(sampleCount);
        handler.postDelayed(sampler, SAMPLE_INTERVAL);
    }

    private synchronized void sampleUsage() {
        try {
            long now = System.currentTimeMillis();
            long elapsed = SystemClock.elapsedRealtime();
            // The interval in seconds, at least 1, turns mW into the energy stored per uid; 50 mW
            // over 600 s stores 30000.
            double seconds = Math.max(1, (elapsed - lastSampleTime) / 1000.0);
            lastSampleTime = elapsed;
            PowerSnapshot snapshot = cpu.execute(++sampleCount);
            PackageManager pm = service.getPackageManager();
            JSONObject state = new JSONObject();
            List<BatteryBean> usage = new ArrayList<BatteryBean>();
            double total = 0;
            if (snapshot != null) {
                SparseArray<PowerData> data = snapshot.getUidPowerData();
                for (int i = 0; i < data.size(); i++) {
                    // The total includes uids with no package, though only uids with a package get
                    // their own entry.
                    double power = PowerModel.getCalculator(service).getCpuPower((CPU.CpuPowerData) data.valueAt(i));
                    total += power;
                    String[] packages = pm.getPackagesForUid(data.keyAt(i));
                    if (packages == null || packages.length == 0) {
                        continue;
                    }
                    // Only the first package of a shared uid is named.
                    state.put(String.valueOf(data.keyAt(i)), packages[0] + ":" + power);
                    BatteryBean bean = new BatteryBean();
                    bean.type = data.keyAt(i);
                    bean.packageName = packages[0];
                    bean.title = BatteryUtils.getNameByPackage(service, packages[0]);
                    bean.startTime = Math.round(power * seconds);
                    usage.add(bean);
                }
            }
            // Key -1 carries the sum as plain text, without a package name.
            state.put("-1", String.valueOf(total));
            BatteryBean all = new BatteryBean();
            all.type = -1;
            all.startTime = Math.round(total * seconds);
            usage.add(all);

            BatteryStat stat = new BatteryStat();
            stat.duration = now;
            stat.state = state.toString();
            BatteryStatDao statDao = (BatteryStatDao) ItemDaoFactory.getInstance().createItemDao(2);
            statDao.saveItem(stat);
            // Every sample saves one stat row and then runs the dao's pruning call; the power
            // table below is handled the same way.
            statDao.clear3DayBeforeData();
            ((BatteryUsageDao) ItemDaoFactory.getInstance().createItemDao(1)).updateByUid(usage);

            // Registering a null receiver returns the last sticky battery broadcast without
            // keeping any receiver registered.
            Intent battery = service.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                BatteryPowerBean level = new BatteryPowerBean();
                level.timestamp = now;
                level.percentage = 100 * battery.getIntExtra("level", 0) / battery.getIntExtra("scale", 100);
                level.chargingStatus = battery.getIntExtra("plugged", 0) != 0 ? 1 : 0;
                BatteryPowerDao powerDao = (BatteryPowerDao) ItemDaoFactory.getInstance().createItemDao(9);
                powerDao.saveItem(level);
                powerDao.clear2DayBeforeData();
            }
            // The protect check gets the stat just saved, and only when the remote setting
            // protect_status is on.
            if (SharedPrefsProvider.getRemoteSettingShared(service).getBoolean("protect_status", false)) {
                service.detectPowerProtect(stat, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PowerMonitor initInstance(PowerBatteryRemoteService service) {
        // Later calls return the existing instance and ignore their argument.
        return instance != null ? instance : (instance = new PowerMonitor(service));
    }

    public double getCurrentMilliPower() {
        return currentMilliPower;
    }

    public void unregister() {
        // Removing the callback stops future samples, but a sampling thread already started still
        // runs to its end.
        handler.removeCallbacks(sampler);
        try {
            service.unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
        instance = null;
    }
}
