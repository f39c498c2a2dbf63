/*
 * Keeps the counters behind the app's launcher badge and in-app badges, loading them from the
 * remote stat preferences when the single instance is built and writing most of them back through
 * saveBadges after each change. Clearing is driven by broadcasts handled in badgeReceiver: each
 * action zeroes one counter and often refreshes the service notification. Raising happens only
 * through the update methods. A month-keyed JSON string records the days on which a finished
 * charge maintenance occurred. initInstance must run before use, and unregister drops both the
 * receiver and the static instance, so the next initInstance reloads from preferences.
 */
package unnamed;

import me.leolin.shortcutbadger.ShortcutBadger;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class BadgeManager {

    /**
     * Single shared instance, set by the first initInstance call and cleared by unregister.
     */
    private static BadgeManager instance;

    /**
     * Maps each remove action to its clearing method. The constructor registers it for exactly the
     * ten actions handled here, and any other action falls through every branch and does nothing.
     */
    BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("action_remove_optimizable".equals(action)) {
                BadgeManager.this.removeOptimizableBadge();
                // Besides clearing the badge, this stamps when it was cleared and resets the
                // widget optimize count stored by updateOptimizableBadge, so that count reads zero
                // until the next recompute.
                SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putLong("last_remove_optimize_badge", System.currentTimeMillis()).commit();
                SharedPrefsProvider.getRemoteStatShared(context).edit().putInt("widget_enable_optimize_count", 0).commit();
            } else if ("action_remove_today_usage".equals(action)) {
                BadgeManager.this.removeTodayUsageBadge();
            } else if ("action_remove_protect".equals(action)) {
                BadgeManager.this.removePowerProtectBadge();
            } else if ("action_remove_daily_report".equals(action)) {
                BadgeManager.this.removeDailyReportBadge();
            } else if ("action_remove_current_protect_report".equals(action)) {

                // The protect app name is removed before the badge is cleared, so the notification
                // refresh that follows runs after both are gone.
                if (powerBatteryService.getProtectManager() != null) {
                    powerBatteryService.getProtectManager().removeProtectAppName();
                }

                BadgeManager.this.removeCurrentProtectBadge();
                powerBatteryService.getNotifiManger().notificationRefresh();
            } else if ("action_remove_weekly_report".equals(action)) {
                BadgeManager.this.removeWeeklyReportBadge();
            } else if ("action_remove_finish_charge_maintain".equals(action)) {
                // The extra names a day key inside the current month's object of
                // chargeMaintainRecord; see removeFinishChargeBadgeByDate.
                String date = intent.getStringExtra("date");
                BadgeManager.this.removeFinishChargeBadgeByDate(date);
            } else if ("action_remove_junk_clean_badge".equals(action)) {
                BadgeManager.this.removeJunkCleanBadge();
            } else if ("action_remove_ps_ad_badge".equals(action)) {
                BadgeManager.this.removePsAdBadge();
            } else if ("action_remove_nm_ad_badge".equals(action)) {
                BadgeManager.this.removeNmAdBadge();
            }
        }

    };

    private PowerBatteryRemoteService powerBatteryService;
    /**
     * Counters restored from preferences in the constructor. Apart from optimizableBadge and
     * currentProtectBadge, nothing in this class raises them afterwards. Each remove method acts
     * only when its counter is above zero, so repeated remove broadcasts write nothing.
     */
    private int optimizableBadge = 0;
    private int dailyReportBadge = 0;
    private int powerProtectBadge = 0;
    private int todayUsageBadge = 0;
    private int currentProtectBadge = 0;
    private int weeklyReportBadge = 0;
    private int junkCleanBadge = 0;
    private int psAdBadge = 0;
    private int nmAdBadge = 0;
    /**
     * JSON text of the form {month: {day: 1, ...}}, with month keys from
     * BatteryUtils.getTodayMMyyyy and day keys from BatteryUtils.getTodayDate; it is empty when
     * nothing is recorded.
     */
    private String chargeMaintainRecord = "";
    public int getWeeklyReportBadge() {
        return weeklyReportBadge;
    }

    /**
     * Reads every counter and then calls saveBadges at once, so the launcher badge matches the
     * stored daily report and today usage counts from the start; the receiver is registered last,
     * on the service context.
     */
    private BadgeManager(PowerBatteryRemoteService powerBatteryRemoteService) {
        powerBatteryService = powerBatteryRemoteService;
        this.optimizableBadge = SharedPrefsProvider.getRemoteStatShared(powerBatteryService).getInt("badge_optimizable_count", 0);
        this.dailyReportBadge = SharedPrefsProvider.getRemoteStatShared(powerBatteryService).getInt("badge_daily_report_count", 0);
        this.todayUsageBadge = SharedPrefsProvider.getRemoteStatShared(powerBatteryService).getInt("badge_today_usage_count", 0);
        this.powerProtectBadge = SharedPrefsProvider.getRemoteStatShared(powerBatteryService).getInt("badge_power_protect_count", 0);
        this.currentProtectBadge = SharedPrefsProvider.getRemoteStatShared(powerBatteryService).getInt("badge_current_protect_count", 0);
        this.weeklyReportBadge = SharedPrefsProvider.getRemoteStatShared(powerBatteryService).getInt("badge_weekly_report_count", 0);
        this.chargeMaintainRecord = SharedPrefsProvider.getRemoteStatShared(powerBatteryService).getString("this_month_finish_charge_maintain", "");
        this.junkCleanBadge = SharedPrefsProvider.getRemoteStatShared(powerBatteryService).getInt("badge_junk_clean_count", 0);
        this.psAdBadge = SharedPrefsProvider.getRemoteStatShared(powerBatteryService).getInt("badge_ps_ad_count", 0);
        this.nmAdBadge = SharedPrefsProvider.getRemoteStatShared(powerBatteryService).getInt("badge_nm_ad_count", 0);
        saveBadges();
        IntentFilter badgeFilter = new IntentFilter();
        badgeFilter.addAction("action_remove_optimizable");
        badgeFilter.addAction("action_remove_protect");
        badgeFilter.addAction("action_remove_today_usage");
        badgeFilter.addAction("action_remove_daily_report");
        badgeFilter.addAction("action_remove_current_protect_report");
        badgeFilter.addAction("action_remove_weekly_report");
        badgeFilter.addAction("action_remove_finish_charge_maintain");
        badgeFilter.addAction("action_remove_junk_clean_badge");
        badgeFilter.addAction("action_remove_ps_ad_badge");
        badgeFilter.addAction("action_remove_nm_ad_badge");

        powerBatteryService.registerReceiver(badgeReceiver, badgeFilter);
    }

    /**
     * Collects running third-party apps, first from running processes and then from running
     * services, skipping whitelisted packages and several excluded groups. localProcessName
     * carries the names added in the first pass, so a package with both a process and a service is
     * counted once. Any lookup failure skips just that entry.
     */
    private List<AppPowerItem> findOptimizableApps() {

        ActivityManager manager = (ActivityManager) powerBatteryService.getSystemService(Context.ACTIVITY_SERVICE);

        PackageManager pm = powerBatteryService.getPackageManager();

        List<AppPowerItem> optimizableProcessInfos = new ArrayList<AppPowerItem>();
        List<RunningAppProcessInfo> processesInfos = manager.getRunningAppProcesses();

        List<String> whiteList = new ArrayList<String>();
        Set<String> localProcessName = new HashSet<String>();
        // Without a database manager the whitelist stays empty and filters nothing.
        if (powerBatteryService.getDatabaseManager() != null) {
            whiteList = powerBatteryService.getDatabaseManager().findAllWhiteListPkgName();
        }

        for (int i = 0; i < processesInfos.size(); i++) {
            int pid = processesInfos.get(i).pid;
            // The process name is looked up as a package name, so a process named with a suffix
            // such as pkg:remote has no such package, throws, and is dropped by the catch.
            String processName = processesInfos.get(i).processName;
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(processName, 0);
                // Uids below 10000, the first application uid on Android, belong to system
                // processes.
                if (appInfo.uid < 10000) {
                    continue;
                }

                if ((whiteList != null && whiteList.size() > 0) && whiteList.contains(processName)) {
                    continue;
                }

                PackageInfo info = pm.getPackageInfo(processName, PackageManager.GET_SIGNATURES);
                if (AppUtils2.isThisASystemPackage(pm, info)) {
                    continue;
                }

                if (AppUtils2.isSystemApp(info)) {
                    continue;
                }

                // Name fragment checks lowercase the name first, so the package's casing does not
                // matter.
                if (processName.toLowerCase().contains("fentedex")) {
                    continue;
                }

                if (AppUtils2.isInputMethodApp(powerBatteryService, processName)) {
                    continue;
                }

                if (IgnoreListConfig.getMustIgnoreSysPkg().contains(processName)) {
                    continue;
                }

                if (processName.toLowerCase().contains("com.google.android")) {
                    continue;
                }

                AppPowerItem optimizableProcessInfo = new AppPowerItem();
                optimizableProcessInfo.processName = processName;
                optimizableProcessInfo.label = appInfo.loadLabel(pm).toString();
                optimizableProcessInfo.pid = pid;

                localProcessName.add(optimizableProcessInfo.processName);

                optimizableProcessInfos.add(optimizableProcessInfo);
            } catch (Exception e) {
                continue;
            }
        }

        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        List<RunningServiceInfo> runningSvcs = manager.getRunningServices(Integer.MAX_VALUE);

        Iterator<RunningServiceInfo> iter = runningSvcs.iterator();
        while (iter.hasNext()) {
            RunningServiceInfo service = iter.next();
            int pid = service.pid;
            String processName = service.service.getPackageName();

            if ((whiteList != null && whiteList.size() > 0) && whiteList.contains(processName)) {
                continue;
            }
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(processName, 0);
                if (appInfo.uid < 10000) {
                    continue;
                }

                PackageInfo info = pm.getPackageInfo(processName, PackageManager.GET_SIGNATURES);
                if (AppUtils2.isThisASystemPackage(pm, info)) {
                    continue;
                }

                if (processName.toLowerCase().contains("fentedex")) {
                    continue;
                }

                if (AppUtils2.isInputMethodApp(powerBatteryService, processName)) {
                    continue;
                }

                if (IgnoreListConfig.getMustIgnoreSysPkg().contains(processName)) {
                    continue;
                }

                if (processName.toLowerCase().contains("com.google.android")) {
                    continue;
                }

                // A package already taken from the process pass is skipped, so it is not counted
                // twice.
                if (localProcessName.contains(processName)) {
                    continue;
                }

                AppPowerItem optimizableProcessInfo = new AppPowerItem();
                optimizableProcessInfo.label = appInfo.loadLabel(pm).toString();
                optimizableProcessInfo.processName = processName;
                optimizableProcessInfo.pid = pid;
                localProcessName.add(optimizableProcessInfo.processName);
                optimizableProcessInfos.add(optimizableProcessInfo);
            } catch (Exception e) {
                continue;
            }
        }


        return optimizableProcessInfos;
    }

    /**
     * Launcher badge shows only daily report plus today usage, for example 1 + 2 = 3, and
     * preferences are written whether or not applyCount succeeds.
     */
    private void saveBadges() {
        int saveBadges = dailyReportBadge + todayUsageBadge;
        ShortcutBadger.applyCount(this.powerBatteryService, saveBadges);
        // Each value gets its own edit and blocking commit. The ps ad and nm ad counters are not
        // among these keys; their own remove methods write them.
        SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putInt("badge_optimizable_count", this.optimizableBadge).commit();
        SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putInt("badge_today_usage_count", this.todayUsageBadge).commit();
        SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putInt("badge_power_protect_count", this.powerProtectBadge).commit();
        SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putInt("badge_daily_report_count", this.dailyReportBadge).commit();
        SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putInt("badge_current_protect_count", this.currentProtectBadge).commit();
        SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putInt("badge_weekly_report_count", this.weeklyReportBadge).commit();
        SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putString("this_month_finish_charge_maintain", this.chargeMaintainRecord).commit();
        SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putInt("badge_junk_clean_count", this.junkCleanBadge).commit();
    }

    /**
     * Returns the existing instance when there is one and ignores the argument; only the first
     * call after start or after unregister builds a new one and reads preferences.
     */
    public static BadgeManager initInstance(PowerBatteryRemoteService powerBatteryRemoteService) {
        if (instance != null) {
            return instance;
        } else {
            instance = new BadgeManager(powerBatteryRemoteService);
            return instance;
        }
    }

    /**
     * Trims the record to the current month's entry, or to empty when the current month is absent,
     * then saves. For {M1:{d1:1}, M2:{d2:1}} with today in M2, the result is {M2:{d2:1}}. An empty
     * record is left untouched, and unparseable text is logged and kept, with nothing saved.
     */
    public final void clearOtherMonthChargeMaintainRecord() {
        if (!TextUtils.isEmpty(chargeMaintainRecord)) {
            try {
                JSONObject mainRecordObj = new JSONObject(chargeMaintainRecord);
                String today_MMYYYY = BatteryUtils.getTodayMMyyyy();
                if (mainRecordObj.has(today_MMYYYY)) {
                    JSONObject thisMonthObj = mainRecordObj.getJSONObject(today_MMYYYY);
                    JSONObject cacheObj = new JSONObject();
                    cacheObj.put(today_MMYYYY, thisMonthObj);
                    chargeMaintainRecord = cacheObj.toString();
                } else {
                    chargeMaintainRecord = "";
                }
                saveBadges();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final int getCurrentProtectBadge() {
        return currentProtectBadge;
    }

    /**
     * Returns the whole month-keyed JSON text, not only today's entry.
     */
    public final String getCurrentTodayFinishChargeMaintenanceBadge() {
        return chargeMaintainRecord;
    }

    public final int getDailyReportBadge() {
        return dailyReportBadge;
    }

    public final int getOptimizableBadge() {
        return optimizableBadge;
    }

    /**
     * Counts settings that could be changed to save power: manual brightness, a screen timeout
     * above 30000 ms, Bluetooth on, sync on, and mobile data on for API 19 or lower, so the result
     * runs from 0 to 5. Manual brightness, a 60000 ms timeout, Bluetooth off and sync on give 3. A
     * failure in any of the first four reads returns 0.
     */
    public final int getOptimizeCount() {
        try {
            int count = 0;

            boolean isAutoBrightness = DeviceUtils.isAutoBrightness(powerBatteryService);
            int screenOffTimeoutValue = DeviceUtils.getScreenOffTimeout(powerBatteryService);
            boolean newSuggestOn_Bluetooth = DeviceUtils.getBluetoothStatus();
            boolean newSuggestOn_Sync = DeviceUtils.getSyncStatus(powerBatteryService);


            if (!isAutoBrightness) {
                count += 1;
            }

            if (screenOffTimeoutValue > 30 * 1000) {
                count += 1;
            }

            if (newSuggestOn_Bluetooth) {
                count += 1;
            }

            if (newSuggestOn_Sync) {
                count += 1;
            }

            // a failing mobile data check keeps the count gathered so far
            try {
                if (Build.VERSION.SDK_INT <= 19) {
                    boolean newSuggestOn_Wifi = DeviceUtils.getMobileDataState(powerBatteryService, null);
                    if (newSuggestOn_Wifi) {
                        count += 1;
                    }
                }

                if (count < 0) {
                    return 0;
                }
            } catch (Exception e) {
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    public final int getTodayUsageBadge() {
        return todayUsageBadge;
    }

    /**
     * Clears the 0/1 flag set by updateCurrentProtectBadge without refreshing the notification;
     * the protect broadcast branch refreshes it right after calling this.
     */
    public final void removeCurrentProtectBadge() {
        if (currentProtectBadge > 0) {
            currentProtectBadge = 0;
            saveBadges();
        }
    }

    /**
     * Zeroing this counter lowers the launcher badge, since it is one of the two counters summed
     * in saveBadges.
     */
    public final void removeDailyReportBadge() {
        if (dailyReportBadge > 0) {
            dailyReportBadge = 0;
            saveBadges();
            if (powerBatteryService.getNotifiManger() != null) {
                powerBatteryService.getNotifiManger().notificationRefresh();
            }
        }
    }

    /**
     * Drops one day key from the current month's object and saves. If the month or the day is
     * missing, the content stays the same but is still re-serialized and saved. An empty record
     * returns before any parse or save, and bad JSON is logged and ignored.
     */
    public final void removeFinishChargeBadgeByDate(String removeDate) {
        try {
            if (TextUtils.isEmpty(chargeMaintainRecord)) {
                return;
            }
            JSONObject mainRecordObj = new JSONObject(chargeMaintainRecord);
            String today_MMYYYY = BatteryUtils.getTodayMMyyyy();
            if (mainRecordObj.has(today_MMYYYY)) {
                JSONObject thisMonthObj = mainRecordObj.getJSONObject(today_MMYYYY);
                thisMonthObj.remove(removeDate);
                mainRecordObj.put(today_MMYYYY, thisMonthObj);
            }
            chargeMaintainRecord = mainRecordObj.toString();
            saveBadges();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists the cleared count through saveBadges, then refreshes the notification.
     */
    public final void removeJunkCleanBadge() {
        if (junkCleanBadge > 0) {
            junkCleanBadge = 0;
            saveBadges();
            powerBatteryService.getNotifiManger().notificationRefresh();
        }
    }

    /**
     * saveBadges does not write this key, so the zero is committed here directly.
     */
    public final void removeNmAdBadge() {
        if (nmAdBadge > 0) {
            nmAdBadge = 0;
            if (powerBatteryService.getNotifiManger() != null) {
                powerBatteryService.getNotifiManger().notificationRefresh();
            }
            SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putInt("badge_nm_ad_count", 0).commit();
        }
    }

    /**
     * Clears the count set by updateOptimizableBadge, which lets the next updateOptimizableBadge
     * call recompute it.
     */
    public final void removeOptimizableBadge() {
        if (optimizableBadge > 0) {
            optimizableBadge = 0;
            saveBadges();
            if (powerBatteryService.getNotifiManger() != null) {
                powerBatteryService.getNotifiManger().notificationRefresh();
            }
        }
    }

    /**
     * Saved without a notification refresh, unlike the report and usage removals.
     */
    public final void removePowerProtectBadge() {
        if (powerProtectBadge > 0) {
            powerProtectBadge = 0;
            saveBadges();
        }
    }

    public final void removePsAdBadge() {
        if (psAdBadge > 0) {
            psAdBadge = 0;
            if (powerBatteryService.getNotifiManger() != null) {
                powerBatteryService.getNotifiManger().notificationRefresh();
            }

            SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putInt("badge_ps_ad_count", 0).commit();
        }
    }

    public final void removeTodayUsageBadge() {
        if (todayUsageBadge > 0) {
            todayUsageBadge = 0;
            saveBadges();
            if (powerBatteryService.getNotifiManger() != null) {
                powerBatteryService.getNotifiManger().notificationRefresh();
            }
        }
    }

    /**
     * Same pattern as removePowerProtectBadge: zero, save, no refresh.
     */
    public final void removeWeeklyReportBadge() {
        if (weeklyReportBadge > 0) {
            weeklyReportBadge = 0;
            saveBadges();
        }
    }

    /**
     * Nulls the static instance first, so a later initInstance builds a fresh manager even when
     * unregisterReceiver throws, for example because the receiver was already removed.
     */
    public final void unregister() {
        instance = null;
        try {
            powerBatteryService.unregisterReceiver(badgeReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Works as a 0/1 flag: only the step from 0 to 1 saves, so repeated calls write nothing.
     */
    public final void updateCurrentProtectBadge() {
        if (currentProtectBadge == 0) {
            currentProtectBadge = 1;
            saveBadges();
        }
    }

    /**
     * Recomputes only when the badge is 0, so a shown count stays until the remove action clears
     * it. The scan runs on a new thread because it queries the package manager for each running
     * process and service. The total is the app count plus getOptimizeCount, so 4 apps and 2
     * settings give 6. The widget gets it by broadcast and preference, while optimizableBadge
     * reaches preferences only at the next saveBadges. An exception before the assignment leaves
     * the badge at 0.
     */
    public final void updateOptimizableBadge() {
        if (optimizableBadge == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<AppPowerItem> list = findOptimizableApps();
                        int count = getOptimizeCount();
                        if (list != null && list.size() > 0) {
                            count = list.size() + count;
                        }
                        optimizableBadge = count;

                        if (powerBatteryService.getNotifiManger() != null) {
                            powerBatteryService.getNotifiManger().notificationRefresh();
                        }
                        Intent intent = new Intent("action_widget_optimize_count");
                        intent.putExtra("widget_optimize_count", count);
                        powerBatteryService.sendBroadcast(intent);
                        SharedPrefsProvider.getRemoteStatShared(powerBatteryService).edit().putInt("widget_enable_optimize_count", count).commit();
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Marks today in the current month's object, creating the month or the whole record when
     * absent. Putting 1 under an existing day key overwrites it, so several calls on one day leave
     * a single entry. Bad stored JSON is logged and the record is kept.
     */
    public final void updateTodayFinishChargeMaintain() {
        try {
            JSONObject mainRecordObj;
            if (TextUtils.isEmpty(chargeMaintainRecord)) {
                mainRecordObj = new JSONObject();
            } else {
                mainRecordObj = new JSONObject(chargeMaintainRecord);
            }
            String today_MMYYYY = BatteryUtils.getTodayMMyyyy();
            JSONObject thisMonthObj;
            if (mainRecordObj.has(today_MMYYYY)) {
                thisMonthObj = mainRecordObj.getJSONObject(today_MMYYYY);
            } else {
                thisMonthObj = new JSONObject();
            }
            thisMonthObj.put(BatteryUtils.getTodayDate(), 1);
            mainRecordObj.put(today_MMYYYY, thisMonthObj);
            chargeMaintainRecord = mainRecordObj.toString();
            saveBadges();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
