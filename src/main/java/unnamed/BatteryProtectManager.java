/*
 * Tracks apps whose reported power stays high and stops them, logging each stop. dectPowerProtect
 * starts a ProtectCheckThread that parses the "package:power" entries in a BatteryStat's state
 * JSON and updates the shared cachedApps map: each reading above 30 raises a package's count, and
 * a reading at or below 30 drops the package. Packages that reach a count of 3 are stopped,
 * recorded through the protect-log DAO and removed from the map. protectAppName and protectTime
 * hold the display name of a stopped app, and the name and badge updates wait one hour after
 * removeProtectAppName.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fentedex.battery.bean.ProtectLogBean;
import com.fentedex.battery.model.database.BatteryStat;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatteryProtectManager
{
    private PowerBatteryRemoteService service;
    private BatteryPowerDao powerHelper = null;
    private WhiteListDao protectDao = null;

    private PackageManager packageManager = null;
    private static BatteryProtectManager instance = null;

    /**
     * The map is synchronized because every dectPowerProtect call runs on its own thread and
     * several threads can update it at once. It is keyed by package name and persists between
     * checks, so counts build up across calls.
     */
    private Map<String, ProtectAppInfo> cachedApps = null;

    /**
     * An empty string means no app name is waiting. The check thread sets it, getProtectAppName
     * reads it and removeProtectAppName clears it.
     */
    private String protectAppName = "";
    /**
     * Holds the time of the last removeProtectAppName call. Its starting value of 0 means the
     * first stop always passes the one-hour test.
     */
    private long protectTime = 0;

    private BatteryProtectManager(PowerBatteryRemoteService service)
    {
        this.service = service;

        packageManager = this.service.getPackageManager();

        cachedApps = Collections.synchronizedMap(new HashMap<String, ProtectAppInfo>());

        protectDao = (WhiteListDao) ItemDaoFactory.getInstance().createItemDao(19);
    }

    public static BatteryProtectManager initInstance(PowerBatteryRemoteService service)
    {
        if (instance != null)
        return instance;

        instance = new BatteryProtectManager(service);

        return instance;
    }

    /**
     * Sends signal 9 (SIGKILL) to every running process whose name equals the package name
     * exactly. Processes with a suffixed name such as "pkg:remote" do not match.
     */
    public void amKillProcess(String packageName, ActivityManager am)
    {
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appInfo : appProcessInfos)
        {
            if (appInfo.processName.equals(packageName))
            {
                android.os.Process.sendSignal(appInfo.pid, 9);
            }
        }
    }

    /**
     * Returns at once. Parsing, stopping and logging happen on the new thread, so the caller
     * receives no result and no exception. type becomes checkLevel, and the JSON key equal to it
     * is skipped.
     */
    public void dectPowerProtect(BatteryStat info, int type)
    {
        ProtectCheckThread powerProtectThread = new ProtectCheckThread(info, type);
        powerProtectThread.start();
    }

    public String getProtectAppName()
    {
        return protectAppName;
    }

    /**
     * Clearing the name and stamping the time opens a one-hour window in which no new name is
     * stored and the badge is not refreshed.
     */
    public void removeProtectAppName()
    {
        protectAppName = "";
        protectTime = System.currentTimeMillis();
    }

    /**
     * Only the singleton is cleared. Any check thread that is still running keeps its reference to
     * this manager.
     */
    public void unregister()
    {
        instance = null;
    }

    /**
     * Per-package tally. count is the number of readings above 30 since the package was last
     * dropped from the map, and power is the latest such reading.
     */
    static final class ProtectAppInfo
    {
        public String packageName;
        public int count;
        public double power;

        private ProtectAppInfo()
        {
            this.packageName = "";
            this.count = 0;
            this.power = 0;
        }
    }

    final class ProtectCheckThread extends Thread
    {
        private BatteryStat protectInfo;
        private int checkLevel;

        public ProtectCheckThread(BatteryStat percentInfo, int percentLevel)
        {
            this.protectInfo = null;
            this.checkLevel = 0;

            this.protectInfo = percentInfo;
            this.checkLevel = percentLevel;
        }

        /**
         * A JSONException only ends parsing, and the stop pass still runs. Other errors, such as a
         * non-numeric power value, reach the outer catch and end the run silently, leaving the map
         * as far as it was updated.
         */
        public final void run()
        {
            JSONObject mJSONObject = null;
            double power = 0.0D;
            ActivityManager am = null;
            ProtectLogDao protectLogDao = null;
            List<String> removeApps = null;
            try
            {
                try
                {
                    // The DAO is recreated here if the field is null, so the thread does not
                    // depend on the constructor's DAO.
                    if (protectDao == null)
                        protectDao = (WhiteListDao) ItemDaoFactory.getInstance().createItemDao(19);

                    List<String> whiteList = protectDao.findAllItemPkgName();
                    mJSONObject = new JSONObject(protectInfo.state);
                    Iterator<String> keys = mJSONObject.keys();
                    while (keys.hasNext())
                    {
                        String key = (String) keys.next();
                        // Keys shorter than five characters are skipped, as is the key whose text
                        // equals checkLevel.
                        if (key.length() < 5 || key.equals(String.valueOf(checkLevel)))
                            continue;
                        String value = mJSONObject.getString(key);
                        // Each value has the form "package:power". For "x.y:42.5" the power is
                        // 42.5, which is above 30, so the count for x.y rises by one.
                        String[] vals = value.split(":");

                        // Values with no ':' are ignored. This app's own package, any package
                        // containing "fentedex", and whitelisted packages are never counted.
                        if (vals.length > 1)
                        {
                            if (!"com.fentedex.battery".equals(vals[0]))
                            {
                                if(!vals[0].contains("fentedex"))
                                {
                                    if (!whiteList.contains(vals[0]))
                                    {
                                        power = Double.valueOf(vals[1]);
                                        // Trace: readings 35, 40 and 31 reach count 3 and trigger
                                        // a stop. Readings 35, 20 and 40 leave count 1, because
                                        // the 20 removes the entry and the 40 starts a new one.
                                        if (power > 30)
                                        {
                                            ProtectAppInfo cached = cachedApps.get(vals[0]);
                                            if (cached != null)
                                            {
                                                cached.count += 1;
                                                cached.power = power;
                                            } else
                                            {
                                                ProtectAppInfo app = new ProtectAppInfo();
                                                app.packageName = vals[0];
                                                app.count += 1;
                                                app.power = power;
                                                cachedApps.put(vals[0], app);
                                            }
                                        } else
                                        {
                                            cachedApps.remove(vals[0]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Set<String> keysetApp;
                // The key set is copied while holding the map's lock, because iterating a
                // synchronizedMap view requires that lock. The copy lets the slow stop work run
                // without the lock.
                synchronized (cachedApps)
                {
                    keysetApp = new HashSet<String>(cachedApps.keySet());
                }
                // Stopped packages are collected here and removed only after the loop. The loop
                // walks a copy of the key set taken under the map's lock.
                removeApps = new ArrayList<String>();
                for (String key : keysetApp)
                {
                    ProtectAppInfo appInfo = (ProtectAppInfo) cachedApps.get(key);
                    if (appInfo != null && appInfo.count >= 3)
                    {
                        am = (ActivityManager) service.getSystemService("activity");
                        try
                        {
                            // Several ways of stopping the package are tried in turn inside one
                            // try, so the first call that throws skips the rest. forceStopPackage
                            // is reached by reflection because it is not part of the public
                            // ActivityManager API.
                            am.restartPackage(appInfo.packageName);
                            Method m = am.getClass().getDeclaredMethod("forceStopPackage", new Class[] { String.class });
                            m.setAccessible(true);
                            m.invoke(am, appInfo.packageName);
                            amKillProcess(appInfo.packageName, am);
                            am.killBackgroundProcesses(appInfo.packageName);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        protectLogDao = (ProtectLogDao) ItemDaoFactory.getInstance().createItemDao(17);
                        // For an existing log entry, protectType is raised by one per stop and
                        // startLevel adds the converted power. A new entry starts with 1 and a
                        // single conversion.
                        ProtectLogBean info = protectLogDao.findItemByPkg(appInfo.packageName);
                        if (info == null)
                        {
                            info = new ProtectLogBean();
                            info.packageName = appInfo.packageName;
                            // appName holds the package name here. getNameByPackage turns it into
                            // a display name further down.
                            info.appName = appInfo.packageName;
                            info.protectType = 1;
                            info.startLevel = DeviceUtils.getmAHUnit(appInfo.power);
                            info.enabled = true;

                            protectLogDao.saveItem(info);
                        } else
                        {
                            info.protectType += 1;
                            info.startLevel += DeviceUtils.getmAHUnit(appInfo.power);
                            info.enabled = true;

                            protectLogDao.updateItem(info);
                        }

                        removeApps.add(key);
                        // The name is stored only when none is waiting and more than an hour
                        // (3,600,000 ms) has passed since removeProtectAppName. The first stop
                        // always qualifies because protectTime starts at 0.
                        if(TextUtils.isEmpty(protectAppName) && (System.currentTimeMillis() - protectTime > 60*60*1000) && !TextUtils.isEmpty(info.appName))
                            protectAppName = BatteryUtils.getNameByPackage(service, info.appName);

                        if(System.currentTimeMillis() - protectTime > 60*60*1000)
                        {
                            service.getShortcutBadgeManager().updateCurrentProtectBadge();
                        }
                    }
                }
                // Stopped packages are removed here, so their counts restart and three more high
                // readings are needed before the next stop.
                for (String key : removeApps)
                {
                    cachedApps.remove(key);
                }
            } catch (Exception e)
            {
            }
        }
    }
}
