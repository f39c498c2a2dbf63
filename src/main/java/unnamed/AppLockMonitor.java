/*
 * Watches which app is in the foreground while the locker is on and posts EventBus events that the
 * lock screen view reacts to. A single instance, made by initInstance, loads the locked package
 * list and the per-package unlock times from two preference stores. A Timer then polls the top
 * package once a second. When the top package changes, a locked app whose unlock has expired
 * produces an AppDetectedEvent, a locked app still within its unlock window may produce a
 * LockEvent toast, and any other app produces a HideEvent. The screen on, off and user-present
 * callbacks stop or restart the poll and record when the user last got past the keyguard, which
 * lock condition 0 compares against.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppLockMonitor {
    /**
     * The single monitor; unregister clears it.
     */
    private static AppLockMonitor instance;
    private PowerBatteryRemoteService service;
    private Timer monitorTimer;
    /**
     * Package names of the locked apps; read by the timer thread as well as by callers of this
     * class.
     */
    private List<String> lockList;
    private LockScreenView lockView;
    /**
     * The last top package the poll saw; events fire only when the top package differs from it.
     */
    private String lastActivity;
    private SharedPreferences settings;
    private SharedPreferences statSettings;
    /**
     * Condition 0 locks an app again once the user has come back to the screen after its unlock.
     * Condition 1 locks it again 300000 ms after the unlock. Any other value never locks a package
     * that has an unlock time.
     */
    private int lockCondition;
    /**
     * Maps each locked package to the time, in milliseconds, when it was last unlocked.
     */
    private JSONObject lockStatus;
    /**
     * Maps each locked package to a flag. When the flag is true, the poll posts a LockEvent and
     * resets the flag to false.
     */
    private JSONObject dislockStatus;

    /**
     * Registers with EventBus first, so LockEvent delivery is in place before enable may start the
     * poll.
     */
    private AppLockMonitor(PowerBatteryRemoteService remoteService) {
        this.lockView = null;
        this.lastActivity = "";
        this.settings = null;
        this.lockCondition = 0;
        this.lockStatus = null;
        this.dislockStatus = null;
        register();
        this.service = remoteService;
        this.settings = LockerPreferences.getRemoteSettingShared(this.service);
        this.statSettings = LockerPreferences.getRemoteStatShared(this.service);
        lockCondition = this.settings.getInt("locker_setting_locker_condition", 0);
        enable();
    }

    /**
     * Entries for packages no longer in the lock list are dropped from both status maps as they
     * are read. A JSON error keeps the entries read before it. Any running timer is cancelled, and
     * a new one starts only when the list is non-empty.
     */
    private void loadLockState() {
        this.lockList = BatteryUtils.getLockedApp(this.settings);
        String json = statSettings.getString("locker_packages_status", "");
        this.lockStatus = new JSONObject();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String pkg = it.next();
                    if (this.lockList.contains(pkg)) {
                        this.lockStatus.put(pkg, jsonObject.getLong(pkg));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.loadDislockState();
        if (this.lockList == null || this.lockList.size() <= 0) {
            if (this.monitorTimer != null) {
                this.monitorTimer.cancel();
                this.monitorTimer = null;
            }
        } else {
            if (this.monitorTimer != null) {
                this.monitorTimer.cancel();
                this.monitorTimer = null;
            }
            startMonitor();
        }
    }

    /**
     * A package with no recorded unlock time is always locked. Condition 0 example: unlocked at
     * 1000 and screen present at 1500 gives 1500 >= 1000, so the app locks again. Condition 1
     * example: an unlock 240000 ms ago stays open, while one 300001 ms ago locks. A time that
     * cannot be read as a long is left at 0, which locks under both conditions.
     */
    private boolean shouldLock(String paramString) {
        boolean bool = false;
        if ((this.lockStatus != null) && (this.lockStatus.has(paramString))) {
            long l = 0L;
            try {
                l = this.lockStatus.getLong(paramString);
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
            switch (lockCondition) {
                case 0:
                    long lastLockTime = this.statSettings.getLong("locker_last_screen_present_time", 0L);
                    if (lastLockTime >= l) {
                        bool = true;
                    }
                    break;
                case 1:
                    long lastAppLaunch = System.currentTimeMillis() - l;
                    if (lastAppLaunch > 300000L) {
                        bool = true;
                    }
                    break;
            }
        } else {
            bool = true;
        }
        return bool;
    }

    /**
     * Must run after lockList is loaded, since it keeps only the flags of packages in that list.
     */
    private void loadDislockState() {
        String json = this.statSettings.getString("locker_packages_dislock_status", "");
        this.dislockStatus = new JSONObject();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (this.lockList.contains(key)) {
                        this.dislockStatus.put(key, jsonObject.getBoolean(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On Lollipop and later, it queries usage stats for the last 200 seconds and keys them by
     * last-used time in a TreeMap, so they sort oldest to newest. It walks them newest first until
     * it finds one whose last event was a move to the foreground. Stats that share a last-used
     * time overwrite each other. If none match, the name left is that of the oldest entry
     * examined. Any failure returns whatever name was held at that point, or an empty string.
     * Earlier versions take the top activity of the first running task.
     */
    public static String getTopActivityWithoutCheckPermission(Context context) {
        String topPackage = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SortedMap statsMap;
            try {
                UsageStatsManager usmanager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long currentTime = System.currentTimeMillis();
                List<UsageStats> statsList = usmanager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, currentTime - 200 * 1000, currentTime);
                if (statsList == null) {
                    return topPackage;
                }

                statsMap = new TreeMap();
                for (UsageStats usageStats : statsList) {
                    statsMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (statsMap.isEmpty()) {
                    return "";
                }

                // Copies the sorted keys into a list so they can be walked by index from the end.
                List<Object> keyList = Arrays.asList(statsMap.keySet().toArray());
                for (int i = keyList.size() - 1; i >= 0; i--) {
                    UsageStats stats = (UsageStats) statsMap.get(keyList.get(i));
                    topPackage = stats.getPackageName();

                    // the hidden mLastEvent field tells whether the app was last moved to the foreground
                    Field mLastEventField = stats.getClass().getDeclaredField("mLastEvent");
                    int stateEvent = (int) mLastEventField.get(stats);
                    if (UsageEvents.Event.MOVE_TO_FOREGROUND == stateEvent) {
                        return stats.getPackageName();
                    }
                }
            } catch (Throwable ignored) {
            }
        } else {
            ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = mgr.getRunningTasks(1);
            if ((tasks != null) && (tasks.size() != 0)) {
                topPackage = tasks.get(0).topActivity.getPackageName();
            }
        }
        return topPackage;
    }

    /**
     * Not synchronized. The first service passed in wins, and later calls ignore their argument
     * until unregister clears the instance.
     */
    public static AppLockMonitor initInstance(PowerBatteryRemoteService paramPowerBatteryRemoteService) {
        if (instance != null) {
            return instance;
        }
        instance = new AppLockMonitor(paramPowerBatteryRemoteService);
        return instance;
    }

    /**
     * Stopping the timer means no polling happens while the screen is off; doScreenOn or
     * doScreenUserPresent restart it.
     */
    public final void doScreenOff() {
        if (this.monitorTimer != null) {
            this.monitorTimer.cancel();
            this.monitorTimer = null;
        }
        if (this.lockView != null) {
            this.lockView.hide(true);
        }
        // The app in front is looked at anew after the screen comes back, or a hidden cover never returns.
        this.lastActivity = "";
    }

    /**
     * Does nothing while the keyguard is showing; doScreenUserPresent covers that case once the
     * user unlocks. Otherwise it records the present time that lock condition 0 compares with
     * unlock times, and restarts the poll.
     */
    public final void doScreenOn() {
        if (!DeviceUtils2.isInLockScreen(this.service)) {
            statSettings.edit().putLong("locker_last_screen_present_time", System.currentTimeMillis()).commit();
            if (this.settings.getBoolean("locker_enable", false)) {
                if ((this.lockList != null) && (this.lockList.size() > 0)) {
                    if (this.monitorTimer != null) {
                        this.monitorTimer.cancel();
                        this.monitorTimer = null;
                    }
                    startMonitor();
                }
            }
        }
    }

    /**
     * Records the present time even when the locker is off. It restarts the poll only if the
     * locker is on and at least one app is locked.
     */
    public final void doScreenUserPresent() {
        this.statSettings.edit().putLong(
                "locker_last_screen_present_time", System.currentTimeMillis()).commit();
        if (!this.settings.getBoolean("locker_enable", false)) return;
        if (this.lockList != null && this.lockList.size() > 0) {
            if (this.monitorTimer != null) {
                this.monitorTimer.cancel();
                this.monitorTimer = null;
            }
            startMonitor();
        }
    }

    /**
     * On Lollipop and later the poll needs usage-access permission, so loading is skipped without
     * it. When the locker is off nothing is loaded, and any existing timer is left as it is.
     */
    public final void enable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (settings.getBoolean("locker_enable", false)) {
                loadLockState();
                initApplockerView();
            }
        } else if ((DeviceUtils2.isAppUsageOpen(service)) && (settings.getBoolean("locker_enable", false))) {
            loadLockState();
            initApplockerView();
        }
    }

    public final List<String> getLockList() {
        return this.lockList;
    }

    public final void initApplockerView() {
        this.lockView = LockScreenView.getInstance(this.service, this);
    }

    /**
     * EventBus calls this on the main thread, which a Toast needs. Type 0 picks the screen-off
     * message and any other type picks the five-minute one; the duration 1 is Toast.LENGTH_LONG.
     */
    public final void onEventMainThread(LockEvent lockEvent) {
        Toast.makeText(this.service, lockEvent.type == 0 ? R.string.applock_locked_at_screenoff : R.string.applock_locked_5min_later, 1).show();
    }

    /**
     * Exceptions from registration are ignored.
     */
    public final void register() {
        try {
            EventBus.getDefault().register(this);
            return;
        } catch (Exception localException) {
        }
    }

    /**
     * Does nothing if a timer already exists, so callers must cancel and null it first to restart.
     * The task runs on the Timer's background thread, once immediately and then every 1000 ms. It
     * reads and writes lastActivity, lockList and the status maps without any locking.
     */
    public final void startMonitor() {
        if (this.monitorTimer == null) {
            this.monitorTimer = new Timer();
            this.monitorTimer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    String topActivity = getTopActivityWithoutCheckPermission(AppLockMonitor.this.service);
                    // Acting only when the top package changes means a locked app triggers one
                    // event per visit rather than one per second.
                    if ((!TextUtils.isEmpty(topActivity)) && (!topActivity.equals(AppLockMonitor.this.lastActivity))) {
                        AppLockMonitor.this.lastActivity = topActivity;
                        if ((AppLockMonitor.this.lockList != null) && (AppLockMonitor.this.lockList.contains(topActivity))) {
                            if (AppLockMonitor.this.shouldLock(topActivity)) {
                                AppDetectedEvent lockEvent = new AppDetectedEvent();
                                lockEvent.packageName = topActivity;
                                EventBus.getDefault().post(lockEvent);
                            } else {
                                // Reaching this branch means the app is locked but still within
                                // its unlock window. A true dislock flag is cleared, and a
                                // LockEvent reports which condition will lock the app again.
                                switch (AppLockMonitor.this.lockCondition) {
                                    case 0:
                                        boolean isDislocked = true;
                                        try {
                                            if (!AppLockMonitor.this.dislockStatus.has(topActivity) || !AppLockMonitor.this.dislockStatus.getBoolean(topActivity)) {
                                                isDislocked = false;
                                            }
                                        } catch (Exception e) {
                                            isDislocked = true;
                                        }
                                        if (isDislocked) {
                                            AppLockMonitor.this.updateLockAppDislockStatusData(topActivity, false);
                                            LockEvent event = new LockEvent();
                                            event.type = 0;
                                            EventBus.getDefault().post(event);
                                        }
                                        break;
                                    case 1:
                                        boolean wasDislocked = true;
                                        try {
                                            if (!AppLockMonitor.this.dislockStatus.has(topActivity) || !AppLockMonitor.this.dislockStatus.getBoolean(topActivity)) {
                                                wasDislocked = false;
                                            }
                                        } catch (Exception e) {
                                            wasDislocked = true;
                                        }
                                        if (wasDislocked) {
                                            LockEvent event = new LockEvent();
                                            event.type = 1;
                                            EventBus.getDefault().post(event);
                                            AppLockMonitor.this.updateLockAppDislockStatusData(topActivity, false);
                                            break;
                                        }
                                        break;
                                }
                            }
                        } else {
                            EventBus.getDefault().post(new HideEvent());
                        }
                    }

                    // Without usage access on Lollipop and later, the top package reads as empty,
                    // so the cover is hidden on every tick instead of being left up.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (TextUtils.isEmpty(topActivity)) && (!DeviceUtils2.isAppUsageOpen(AppLockMonitor.this.service))) {
                        EventBus.getDefault().post(new HideEvent());
                    }
                }
            }, 0L, 1000L);
        }
    }

    /**
     * Cancelling the timer and unregistering from EventBus stop all events from this monitor;
     * unregistration errors are ignored.
     */
    public final void unregister() {
        // Clearing the singleton lets a later initInstance build a fresh monitor; the poll stops
        // with this one.
        instance = null;
        if (this.monitorTimer != null) {
            this.monitorTimer.cancel();
            this.monitorTimer = null;
        }
        try {
            EventBus.getDefault().unregister(this);
            return;
        } catch (Exception localException) {
        }
    }

    /**
     * Saves the mode and the password together, then lets an existing view reload them.
     */
    public final void updateApplockMode(int paramInt, String paramString) {
        this.settings.edit().putInt(
                "locker_setting_locker_mode", paramInt).putString(
                "locker_password", paramString).commit();
        if (this.lockView != null) {
            this.lockView.loadPasswordMode();
        }
    }

    /**
     * Writes the whole map back as one JSON string, so the stored value matches dislockStatus in
     * memory after each successful call.
     */
    public final void updateLockAppDislockStatusData(String pkg, boolean status) {
        try {
            dislockStatus.put(pkg, status);
            statSettings.edit().putString("locker_packages_dislock_status", dislockStatus.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records time as the unlock moment that shouldLock compares against, then writes the whole
     * map back as JSON.
     */
    public final void updateLockAppStatusData(String pkg, long time) {
        try {
            // With "unlock all apps" on, one unlock counts for every locked app.
            for (String app : settings.getBoolean("locker_setting_unlocker_all_apps", false) ? lockList : Arrays.asList(pkg)) {
                lockStatus.put(app, time);
            }
            statSettings.edit().putString("locker_packages_status", lockStatus.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void updateLockList(String lockedApps) {
        // An empty or unchanged string is ignored. Otherwise enable reloads the list and the
        // status maps and restarts the poll when the locker is on.
        if (TextUtils.isEmpty(lockedApps) || settings.getString("locked_apps", "").equals(lockedApps)) return;
        settings.edit().putString("locked_apps", lockedApps).commit();
        enable();
    }

    /**
     * Takes effect on the next poll, because shouldLock and the timer task read the field
     * directly.
     */
    public final void updateLockerCondition(int n) {
        settings.edit().putInt("locker_setting_locker_condition", n).commit();
        lockCondition = n;
    }

    /**
     * type carries the lock condition that applied, 0 or 1.
     */
    public static final class LockEvent {
        public int type = 0;
    }

    public static final class HideEvent {
    }

    public static final class AppDetectedEvent {
        public String packageName = "";
    }
}
