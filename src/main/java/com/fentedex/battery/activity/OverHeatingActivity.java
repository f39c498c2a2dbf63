/*
 * Shows the apps judged to be heating the battery and lets the user boost a chosen subset of them.
 * onCreate reads the overheat type, temperature and an optional app list from the launching
 * intent, then binds the remote battery service. On the first connection, a background thread
 * builds appList. It uses the passed list if there is one; otherwise it joins the service's
 * power-used-today figures with CPU use sampled from /proc. It then posts to the main-thread
 * handler. The handler either hands off to SaveResultActivity when nothing was found, or registers
 * a battery receiver and calls initData to fill the list and description. Taps toggle entries in
 * selectedApps, and the save action runs startBoost, which may first go through an accessibility
 * permission screen and a polling thread before it boosts and records the boosted apps so later
 * scans skip them.
 */
package com.fentedex.battery.activity;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.service.PowerBatteryAccessibilityService;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.fontutil.FontIconDrawable;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import de.greenrobot.event.EventBus;
import unnamed.IBatteryService;
import unnamed.AppPowerItem;
import unnamed.AppPowerGroup;
import unnamed.HighConsumptionItem;
import unnamed.NotificationSettingsEvent;
import unnamed.ContentHolder;
import unnamed.OverheatNotifier;
import unnamed.PowerBoostWindow;
import unnamed.OverheatGridAdapter;
import unnamed.AppUtils2;
import unnamed.DeviceUtils;
import unnamed.IgnoreListConfig;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.DeviceUtils2;
import unnamed.OverheatIntroduceDialog;
import unnamed.PowerPermissionDialog;
import unnamed.OverlayPermissionDialog;

/**
 * Implements the click, list-item and both permission-dialog callbacks itself, so the views and
 * dialogs report straight back to this activity.
 */
public class OverHeatingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PowerPermissionDialog.PermissionActionListener, OverlayPermissionDialog.OverlayPermissionListener {
    private ActivityManager activityManager;
    private PBApplication application;
    private Intent intent;
    private ListView gridView;
    private TextView descText;
    private TextView saveActionView;

    /**
     * App list from the launching intent; when it is non-null, getHighCpuUsageApps uses it instead
     * of scanning the service and /proc.
     */
    private List<com.fentedex.battery.bean.OverheatAppInfo> overheatList;
    private OverheatGridAdapter resultAdapter;
    private View returnLayout;

    /**
     * Compared against the OverheatNotifier type constants; it starts from the intent extra
     * (default 0), and the handler raises it to secondary unless it is the highest type.
     */
    private int overheatType;
    /**
     * Unit text shown after the temperature; onCreate falls back to the Celsius string when the
     * extra is empty.
     */
    private String temperatureUnit;
    private float batteryTemperature;

    private View contentHolder;
    private View loadingIcon;

    /**
     * The scan thread sends one of these two codes to the handler.
     */
    private final int MSG_DATA_READY = 32;
    private final int MSG_NO_DATA = 33;
    private final int MSG_RESERVED = 34;

    /**
     * Candidate apps, filled off the main thread in getHighCpuUsageApps; the same list object is
     * the lock held during that work. selectedApps is the subset the boost acts on, seeded in
     * initData and changed by list taps.
     */
    public List<HighConsumptionItem> appList = new ArrayList<>();
    public List<HighConsumptionItem> selectedApps = new ArrayList<>();
    private List<AppPowerBean> appPowerList;
    private View introduceLayout;

    /**
     * Remote service proxy; null until onServiceConnected and set to null again on disconnect.
     */
    private IBatteryService powerService = null;
    private TemperatureReceiver receiver;
    /**
     * Makes the app scan run on the first connection only, not on later reconnects.
     */
    private boolean firstConnection = true;

    /**
     * permissionGranted ends the polling loop in checkBoostPermission; onResume sets it whenever
     * boostOnResume is true.
     */
    private boolean boostOnResume = true;
    private boolean permissionGranted = false;

    /**
     * Built with the default constructor while the activity is constructed, so it runs on the main
     * looper and may touch views for messages sent from the scan thread.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                case MSG_DATA_READY:
                    // if nothing to show, open the result page and finish
                    if (appList != null && appList.size() != 0) {
                        // Clears the service's notification-exists flag for whichever notification
                        // opened the screen, chosen by fromWhere; for the default source 17, the
                        // notification with id 667 is also cancelled. Any exception here is only
                        // logged, and the screen still loads.
                        try {
                            if (fromWhere == 17) {
                                if (powerService != null)
                                    powerService.setOverHeatNotificationExistsFlag("com.fentedex.battery.overheat_simple_notification_flag", false);
                                NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                mgr.cancel(667);
                            } else if (fromWhere == 18) {
                                powerService.setOverHeatNotificationExistsFlag("com.fentedex.battery.overheat_highest_notification_flag", false);
                            } else if (fromWhere == 16) {
                                powerService.setOverHeatNotificationExistsFlag("com.fentedex.battery.overheat_simple_notification_flag", false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // appList is non-empty in this branch, so every type other than highest
                        // becomes secondary here.
                        if (overheatType != OverheatNotifier.OVERHEAT_TYPE_HIGHEST) {
                            if (appList.size() > 0) {
                                overheatType = OverheatNotifier.OVERHEAT_TYPE_SECONDARY;
                            } else {
                                overheatType = OverheatNotifier.OVERHEAT_TYPE_SIMPLE;
                            }
                        }

                        // The live temperature receiver is registered only once data is ready, so
                        // its updates land on views that initData has filled; onDestroy
                        // unregisters it.
                        receiver = new TemperatureReceiver();
                        IntentFilter localIntentFilter = new IntentFilter();
                        localIntentFilter.addAction("android.intent.action.BATTERY_CHANGED");
                        registerReceiver(receiver, localIntentFilter);

                        initData();

                    } else {
                        loadingIcon.setVisibility(0);
                        intent = new Intent(OverHeatingActivity.this, SaveResultActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("from", "overheat");
                        intent.putExtra("save_time", -1L);
                        intent.putExtra("isAutostart", true);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    break;
                // Sent when the scan found no candidates; does the same hand-off to
                // SaveResultActivity as the empty-list case above.
                case MSG_NO_DATA:
                    loadingIcon.setVisibility(0);
                    intent = new Intent(OverHeatingActivity.this, SaveResultActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("from", "overheat");
                    intent.putExtra("save_time", -1L);
                    intent.putExtra("isAutostart", true);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Source that opened the screen, from the from_where extra with default 17; it picks which
     * notification flag is cleared and whether startBoost stores the overheat optimization time.
     */
    private int fromWhere = 17;

    /**
     * Sorts in place from highest to lowest power and returns the same list, so callers and the
     * adapter share one order; null or empty input comes back unchanged. For powers 3, 9, 5 the
     * result is 9, 5, 3.
     */
    private List<HighConsumptionItem> sortByPower(List<HighConsumptionItem> list) {
        if (list != null && list.size() > 0)
            Collections.sort(list, Collections.reverseOrder(new PowerComparator()));
        return list;
    }

    /**
     * Wraps one AppPowerGroup of type 0, holding an AppPowerItem for each selected app, in a
     * ContentHolder, and runs a PowerBoostWindow over that single group.
     */
    private void startBoost() {
        List<ContentHolder<AppPowerGroup>> appGroups = new ArrayList<>();
        ContentHolder<AppPowerGroup> holder;
        AppPowerGroup appGroup = new AppPowerGroup();
        appGroup.type = 0;
        appGroup.items = new ArrayList<>();
        holder = new ContentHolder<>();
        holder.setContent(appGroup);
        appGroups.add(holder);

        List<String> applist = new ArrayList<>();
        for (HighConsumptionItem item : selectedApps) {
            AppPowerItem appItem = new AppPowerItem();
            appItem.packageName = item.packageName;
            appItem.icon = item.icon2;
            appGroup.items.add(appItem);
            applist.add(item.packageName);
        }

        // With nothing selected, only a toast is shown and nothing else changes.
        if (appGroup.items.size() <= 0) {
            Toast.makeText(this, getString(R.string.activity_savebattery_no_item), Toast.LENGTH_LONG).show();
            return;
        }

        // Without the accessibility service, the boost is put off: the permission screen opens,
        // and checkBoostPermission polls in the background and calls startBoost again once the
        // service is on.
        if (!PowerBatteryAccessibilityService.isEnabled(this)) {
            startActivity(new Intent(this, PowerBoostPermissionActivity.class));
            boostOnResume = true;
            permissionGranted = false;
            checkBoostPermission();
            EventBus.getDefault().post(new NotificationSettingsEvent());
            return;
        }
        // On MIUI without popup permission, the overlay dialog is shown, but the boost still goes
        // on below without waiting for it.
        if (DeviceUtils2.isMiui() && !DeviceUtils2.isMiuiPopupAllowed(this)) {
            OverlayPermissionDialog dialog = new OverlayPermissionDialog(this);
            dialog.setListener(this);
            dialog.show();
        }
        // Stores the boosted packages with the current time; getRunningApp and getHighCpuUsageApps
        // read this cache and leave these apps out of later scans.
        if (applist.size() > 0) {
            saveBoostedApps(applist);
        }
        PowerBoostWindow boostWindow = new PowerBoostWindow(OverHeatingActivity.this, appGroups, 0, 0, 0.0, true, powerService);
        boostWindow.init();
        boostWindow.doBoost();
        // commit writes synchronously. The overheat-specific timestamp is stored only for source
        // 17, while last_save_battery_time is stored for every boost that gets this far.
        if (fromWhere == 17) {
            SharedPrefsProvider.getLocalStatShared(OverHeatingActivity.this).edit().putLong("com.fentedex.battery.over_heating_last_optimized_time", System.currentTimeMillis()).commit();
        }
        SharedPrefsProvider.getLocalStatShared(OverHeatingActivity.this).edit()
                .putLong("last_save_battery_time", System.currentTimeMillis()).commit();
    }

    private void saveBoostedApps(List<String> applist) {
        BatterySaverActivity.saveAppCacheToSharePre(this, System.currentTimeMillis(), applist);
    }

    /**
     * Checks the accessibility service over and over on a new thread until permissionGranted is
     * true. Once the service is enabled, it brings PowerBoostPermissionActivity back with
     * CLEAR_TOP and NO_HISTORY, sets the flag and, through the main-thread handler, calls
     * startBoost after 800 ms. If onResume sets the flag first, the loop ends without boosting.
     */
    public void checkBoostPermission() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!permissionGranted) {
                    if (PowerBatteryAccessibilityService.isEnabled(getApplicationContext())) {
                        Intent intent = new Intent(OverHeatingActivity.this, PowerBoostPermissionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        startActivity(intent);
                        permissionGranted = true;

                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    startBoost();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 800);
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Reads /proc/<id>/stat for the value passed as uid (getRunningApp passes a process id) and
     * sums fields 14 to 17, which are utime, stime, cutime and cstime in clock ticks. Returns 0
     * for a non-positive id, a line with too few fields, or any read or parse failure.
     */
    public long getAppCpuTime(int uid) {
        long cpuTime = 0;
        if (uid > 0) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + uid + "/stat")), 2048);
                String value = in.readLine();
                in.close();
                String[] ss = value.split(" ");
                if (ss.length > 16) {
                    cpuTime = Long.parseLong(ss[13]) + Long.parseLong(ss[14]) + Long.parseLong(ss[15]) + Long.parseLong(ss[16]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cpuTime;
    }

    /**
     * Turns the /proc snapshots taken in getRunningApp into a CPU percent per app: screenTime
     * holds the app's earlier ticks and cpuTime the earlier system total. Example: earlier 500 and
     * 10000, now 600 and 12000, gives 100 * 100 / 2000 = 5. The long division runs before
     * rounding, so the percent is whole. A total that did not grow gives 0, and results outside 0
     * to 100 leave percent untouched. The list then sorts by percent, highest first.
     */
    public List<HighConsumptionItem> getCpuUsage() {
        List<HighConsumptionItem> infoList = getRunningApp();
        for (HighConsumptionItem item : infoList) {
            try {
                long appCpuTime = item.screenTime;
                long totalCpuTime = item.cpuTime;
                long mAppCpuTime = getAppCpuTime(item.uid);
                long mTotalCpuTime = getTotalCpuTime();
                float appUsage = 0.0f;
                appUsage = mTotalCpuTime > totalCpuTime
                        ? Math.round((mAppCpuTime - appCpuTime) * 100L / (mTotalCpuTime - totalCpuTime))
                        : 0.0f;
                if (appUsage < 0.0f || appUsage > 100.0f)
                    continue;
                item.percent = appUsage;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.sort(infoList, new CpuUsageComparator());
        return infoList;
    }

    /**
     * Fills appList on the scan thread and reports back through the handler: MSG_NO_DATA when the
     * list is empty, otherwise MSG_DATA_READY after sorting by power.
     */
    public void getHighCpuUsageApps() {
        if (appList != null)
            appList.clear();
        if (overheatList != null) {
            if (overheatList.size() > 0) {
                // A passed-in list is used as given, minus packages in the boosted-app cache; each
                // entry's checked flag becomes its starting selection.
                List<String> boostedAppList = BatterySaverActivity.resolveData(BatterySaverActivity.getSaveAppCache(this));
                for (int i = 0; i < overheatList.size(); i++) {
                    if (!boostedAppList.contains(overheatList.get(i).pkgName)) {
                        HighConsumptionItem item = new HighConsumptionItem();
                        item.packageName = overheatList.get(i).pkgName;
                        item.label = overheatList.get(i).appName;
                        item.power = overheatList.get(i).power;
                        item.todayPower = overheatList.get(i).powerText;
                        item.isForeground = overheatList.get(i).checked;
                        appList.add(item);
                    }
                }
            }
        } else {
            try {
                // Without a passed list, each running app is matched by package name against the
                // service's per-app power for today and converted with getmAHUnit. A value that
                // formats to 0.00 is shown as 0.01, so 0.004 reads 0.01 mAh and 1.234 reads 1.23
                // mAh.
                appPowerList = powerService.findTodayAppPower();
                List<HighConsumptionItem> cpuUsageInfoList = getCpuUsage();
                for (HighConsumptionItem infoItem : cpuUsageInfoList) {
                    if (appPowerList != null) {

                        // Locale.ENGLISH keeps a dot as the decimal separator, which the "0.00"
                        // comparison below relies on.
                        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
                        df.applyPattern("0.00");
                        for (AppPowerBean powerItem : appPowerList) {
                            if (powerItem.pkgName != null && powerItem.pkgName.equals(infoItem.packageName)) {
                                infoItem.todayPower = String.valueOf(df.format(DeviceUtils.getmAHUnit(powerItem.power)));
                                if (infoItem.todayPower == null || infoItem.todayPower.equals("0.00")) {
                                    infoItem.todayPower = "0.01";
                                }
                                infoItem.todayPower = infoItem.todayPower + " mAh";
                                infoItem.power = powerItem.power;
                                // isForeground is used here as the selected flag. New items start
                                // selected, matching initData, which selects the checked items.
                                infoItem.isForeground = true;
                                appList.add(infoItem);
                            }
                        }
                    }
                    // Running apps with no matching power entry are still listed, with a 0.01mAh
                    // placeholder label and power 0, so they sort after any app with positive
                    // power.
                    if (TextUtils.isEmpty(infoItem.todayPower)) {
                        infoItem.todayPower = "0.01mAh";
                        infoItem.power = 0;
                        infoItem.isForeground = true;
                        appList.add(infoItem);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (appList.size() == 0) {
            handler.sendEmptyMessage(MSG_NO_DATA);
        } else {
            sortByPower(appList);
            handler.sendEmptyMessage(MSG_DATA_READY);
        }
    }

    /**
     * Collects candidate apps from running processes and then from running services. For each one
     * it records the pid and a first snapshot of the app's ticks and the total ticks, which
     * getCpuUsage compares later.
     */
    public List<HighConsumptionItem> getRunningApp() {
        // Trims the boosted-app cache before reading it, so only the entries that remain exclude
        // apps here.
        BatterySaverActivity.cleanAppCache(15, this);
        List<String> savedAppList = BatterySaverActivity.resolveData(BatterySaverActivity.getSaveAppCache(this));

        List<HighConsumptionItem> mRunApps = new ArrayList<HighConsumptionItem>(0);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        Set<String> labelSet = new HashSet<String>();
        PackageManager packageManager = getPackageManager();

        if (procList != null) {
            HighConsumptionItem prcProxy = null;
            for (int index = 0; index < procList.size(); index++) {
                Integer pid = procList.get(index).pid;
                String pkgName = procList.get(index).processName;
                PackageInfo sysPkgInfo;
                try {
                    sysPkgInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                    ApplicationInfo info2 = packageManager.getApplicationInfo(pkgName, 0);
                    info2.loadLabel(packageManager).toString();
                    // Skipped here: recently boosted apps, system packages, this app's own
                    // packages, input methods, the must-ignore list and Google packages. A process
                    // name that is not an installed package throws and is skipped as well.
                    if ((savedAppList != null && savedAppList.contains(pkgName)) || AppUtils2.isThisASystemPackage(packageManager, sysPkgInfo)) {
                        continue;
                    }
                    if (AppUtils2.isSystemApp(sysPkgInfo)) {
                        continue;
                    }
                    prcProxy = new HighConsumptionItem();
                    if (pkgName.toLowerCase().contains("fentedex") || AppUtils2.isInputMethodApp(this, pkgName) ||
                            IgnoreListConfig.getMustIgnoreSysPkg().contains(pkgName)
                            || pkgName.toLowerCase().contains("com.google.android")) {
                        continue;
                    }
                    prcProxy.packageName = procList.get(index).processName;
                    prcProxy.label = info2.loadLabel(packageManager).toString();
                    prcProxy.uid = pid;
                    prcProxy.cpuTime = getTotalCpuTime();
                    prcProxy.screenTime = getAppCpuTime(pid);
                    // Labels are recorded so the service pass below does not add an app already
                    // found as a process; the process pass itself does not check for repeats.
                    labelSet.add(prcProxy.label);
                    //添加到结果列表
                    mRunApps.add(prcProxy);
                } catch (Exception e) {
                    continue;
                }
            }
        }

        // Services pass the same filters; an app is added here only if its label has not been seen
        // yet.
        List<ActivityManager.RunningServiceInfo> listInfo = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : listInfo) {
            Integer pid = info.pid;
            HighConsumptionItem tmpProcInfo;
            String pkg = info.service.getPackageName();
            ApplicationInfo info2;
            PackageInfo sysPkgInfo;
            try {
                info2 = packageManager.getApplicationInfo(pkg, 0);
                sysPkgInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                if ((savedAppList != null && savedAppList.contains(pkg)) || pkg.toLowerCase().contains("fentedex") ||
                        AppUtils2.isInputMethodApp(this, pkg) ||
                        IgnoreListConfig.getMustIgnoreSysPkg().contains(pkg)
                        || pkg.toLowerCase().contains("com.google.android")) {
                    continue;
                } else {
                    if (AppUtils2.isThisASystemPackage(packageManager, sysPkgInfo)) {
                        continue;
                    }
                }
                tmpProcInfo = new HighConsumptionItem();
                tmpProcInfo.label = info2.loadLabel(packageManager).toString();
                tmpProcInfo.packageName = pkg;
                tmpProcInfo.uid = pid;
                tmpProcInfo.cpuTime = getTotalCpuTime();
                tmpProcInfo.screenTime = getAppCpuTime(pid);
                if (!labelSet.contains(tmpProcInfo.label)) {
                    labelSet.add(tmpProcInfo.label);
                    mRunApps.add(tmpProcInfo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        labelSet.clear();

        return mRunApps;
    }

    /**
     * Reads the first line of /proc/stat, the aggregate cpu line. Its label is followed by two
     * spaces, so splitting on one space leaves an empty token at index 1 and the counters start at
     * index 2. User, nice, system, idle, iowait, irq and softirq are summed. Returns 0 on any
     * failure or on a short line.
     */
    public long getTotalCpuTime() {
        long totalCpu = 0;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 2048);
            String value = in.readLine();
            in.close();
            String[] ss = value.split(" ");
            if (ss.length > 8) {
                totalCpu = Long.parseLong(ss[2]) + Long.parseLong(ss[3]) + Long.parseLong(ss[4]) + Long.parseLong(ss[6]) +
                        Long.parseLong(ss[5]) + Long.parseLong(ss[7]) + Long.parseLong(ss[8]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalCpu;
    }

    /**
     * Orders by power ascending; sortByPower wraps it in reverseOrder to get highest first.
     */
    public class PowerComparator implements Comparator<HighConsumptionItem> {
        @Override
        public final int compare(HighConsumptionItem a1, HighConsumptionItem a2) {
            if (a1.power > a2.power) {
                return 1;
            }
            if (a1.power < a2.power) {
                return -1;
            }

            return 0;
        }
    }

    /**
     * Fills the screen for the current overheat type and starts with every checked app selected.
     */
    public void initData() {
        for (HighConsumptionItem item : appList) {
            if (item.isForeground) {
                selectedApps.add(item);
            }
        }

        contentHolder.setVisibility(View.VISIBLE);
        // 40 is taken in the unit being shown, converted to Fahrenheit when that unit is not the
        // Celsius string; for example, 41.0 with the Celsius unit counts as high and picks the
        // high description.
        boolean isOverheatTemp = false;
        if (this.getString(R.string.c_unit_temperature).equals(temperatureUnit)) {
            if (batteryTemperature >= 40) {
                isOverheatTemp = true;
            }
        } else {
            if (batteryTemperature >= DeviceUtils.temperatureConvert2Fahrenheit(40)) {
                isOverheatTemp = true;
            }
        }

        // Secondary and highest show the list and save action, simple shows only the description,
        // and any other type leaves for the main screen.
        if (overheatType == OverheatNotifier.OVERHEAT_TYPE_SECONDARY) {
            if (isOverheatTemp) {
                descText.setText(Html.fromHtml(getString(R.string.overheating_app_high_desc, batteryTemperature + temperatureUnit)));
            } else {
                descText.setText(Html.fromHtml(getString(R.string.overheating_app_normal_desc, batteryTemperature + temperatureUnit)));
            }

            gridView.setVisibility(0);
            saveActionView.setVisibility(0);
            if (appList != null) {
                resultAdapter = new OverheatGridAdapter(this, sortByPower(appList));
                gridView.setAdapter(resultAdapter);
            }
        } else if (overheatType == OverheatNotifier.OVERHEAT_TYPE_SIMPLE) {
            descText.setText(Html.fromHtml(getString(R.string.overheating_simple_desc, batteryTemperature, temperatureUnit)));
            gridView.setVisibility(8);
            saveActionView.setVisibility(8);
        } else if (overheatType == OverheatNotifier.OVERHEAT_TYPE_HIGHEST) {
            descText.setText(Html.fromHtml(getString(R.string.over_highest_temp_c, temperatureUnit)));
            gridView.setVisibility(0);
            saveActionView.setVisibility(0);
            if (appList != null) {
                resultAdapter = new OverheatGridAdapter(this, sortByPower(appList));
                gridView.setAdapter(resultAdapter);
            }
        } else {
            onBackPressed();
        }
        loadingIcon.setVisibility(View.GONE);

    }

    /**
     * Looks up the views, routes clicks to this activity, and tints the back icon with the theme's
     * icon_color, falling back to battery_green_light.
     */
    public void initView() {
        loadingIcon = findViewById(R.id.loading_icon);
        contentHolder = findViewById(R.id.content_holder_layout);
        gridView = (ListView) findViewById(R.id.grid_view);
        descText = (TextView) findViewById(R.id.overheating_desc_tv);
        saveActionView = (TextView) findViewById(R.id.save_action);
        returnLayout = findViewById(R.id.return_ly);

        saveActionView.setOnClickListener(this);
        returnLayout.setOnClickListener(this);
        gridView.setOnItemClickListener(this);

        ImageView returnImage = (ImageView) findViewById(R.id.imgReturn);
        View introduceImage = findViewById(R.id.introduce_icon);
        BatteryUtils.setSvg(introduceImage, this, R.xml.about_icon, 24);

        introduceLayout = findViewById(R.id.introduce_layout);
        introduceLayout.setOnClickListener(this);

        TypedArray array = getTheme().obtainStyledAttributes(new int[]{R.attr.icon_color});
        int iconColor = array.getColor(0, getResources().getColor(R.color.battery_green_light));
        FontIconDrawable backFontIcon = FontIconDrawable.inflate(this, R.xml.back_icon);
        backFontIcon.setTextColor(iconColor);
        returnImage.setBackgroundDrawable(backFontIcon);
    }

    /**
     * Back always goes to Main2Activity with CLEAR_TOP, which removes activities above an existing
     * instance of it, and then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Main2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    /**
     * Save runs startBoost with any error only logged, return acts like back, and the introduce
     * icon opens the explanation dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_action:
                try {
                    startBoost();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.return_ly:
                onBackPressed();
                break;
            case R.id.introduce_layout:
                OverheatIntroduceDialog dialog = new OverheatIntroduceDialog(this);
                dialog.show();
                break;
        }
    }

    /**
     * Extras default to source 17, type 0, the Celsius unit and 25 degrees. The app scan does not
     * start here but on the first service connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overheating);
        application = (PBApplication) getApplication();
        intent = getIntent();
        overheatList = (List<com.fentedex.battery.bean.OverheatAppInfo>) intent.getSerializableExtra("overheat_list");
        fromWhere = intent.getIntExtra("overheating.from_where", 17);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        overheatType = intent.getIntExtra("overheating_type", 0);
        temperatureUnit = intent.getStringExtra("unit_of_temperature");
        if (TextUtils.isEmpty(temperatureUnit)) {
            temperatureUnit = getString(R.string.c_unit_temperature);
        }
        batteryTemperature = intent.getFloatExtra("battery_temperature", 25f);

        Intent service = new Intent(this, PowerBatteryRemoteService.class);
        bindService(service, serviceConnection, BIND_AUTO_CREATE);

        initView();
    }

    /**
     * The first connection starts getHighCpuUsageApps on a new thread and holds appList's lock
     * while it runs, so the service proxy is set before the scan uses it.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder b) {
            powerService = IBatteryService.BatteryServiceStub.asInterface(b);
            if (firstConnection) {
                firstConnection = false;
                new Thread(new Runnable() {
                    public void run() {
                        synchronized (appList) {
                            try {
                                getHighCpuUsageApps();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            powerService = null;
        }
    };

    /**
     * Clears and drops both lists, then unregisters the receiver (it exists only once data was
     * ready) and unbinds the service; any failure here is ignored.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (appList != null) {
            appList.clear();
            appList = null;
        }
        if (selectedApps != null) {
            selectedApps.clear();
            selectedApps = null;
        }

        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            unbindService(serviceConnection);
        } catch (Exception localException) {

        }
    }

    /**
     * Toggles the tapped item's selection and mirrors the change in selectedApps. The adapter was
     * built from appList, which sortByPower sorted in place, so the adapter position also indexes
     * appList. Example: a checked app at position 2 is unchecked and removed, and a second tap
     * adds it back.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HighConsumptionItem item = resultAdapter.getItem(position);
        item.isForeground = !item.isForeground;
        if (item.isForeground) {
            selectedApps.add(appList.get(position));
        } else {
            selectedApps.remove(appList.get(position));
        }
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Rewrites the description on each battery broadcast using the live temperature.
     * EXTRA_TEMPERATURE is in tenths of a degree Celsius; dividing by 10 while the value is above
     * 80 turns 385 into 38.5 and 3850 into 385, then 38.5. Overheating means 40 or more, tested in
     * Celsius before any Fahrenheit conversion, and the unit follows the app setting rather than
     * the intent extra.
     */
    class TemperatureReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "android.intent.action.BATTERY_CHANGED":
                    float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                    if (temperature > 0) {
                        while (temperature > 80) {
                            temperature = temperature / 10;
                        }
                    }
                    boolean isOverHeating = temperature >= 40;
                    String unitString;
                    if (application.isCelsiusLocal()) {
                        unitString = context.getString(R.string.c_unit_temperature);
                    } else {
                        unitString = context.getString(R.string.f_unit_temperature);
                        temperature = DeviceUtils.temperatureConvert2Fahrenheit(temperature);
                    }
                    if (overheatType == OverheatNotifier.OVERHEAT_TYPE_SECONDARY) {
                        if (isOverHeating) {
                            descText.setText(Html.fromHtml(getString(R.string.overheating_app_high_desc, temperature + unitString)));
                        } else {
                            descText.setText(Html.fromHtml(getString(R.string.overheating_app_normal_desc, temperature + unitString)));
                        }
                    } else if (overheatType == OverheatNotifier.OVERHEAT_TYPE_SIMPLE) {
                        descText.setText(Html.fromHtml(getString(R.string.overheating_simple_desc, temperature, unitString)));
                    } else if (overheatType == OverheatNotifier.OVERHEAT_TYPE_HIGHEST) {
                        descText.setText(Html.fromHtml(getString(R.string.over_highest_temp_c, unitString)));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Orders by CPU percent, highest first, for getCpuUsage.
     */
    final class CpuUsageComparator implements Comparator<HighConsumptionItem> {
        @Override
        public final int compare(HighConsumptionItem item1, HighConsumptionItem item2) {
            if (item1.percent > item2.percent) {
                return -1;
            }
            if (item1.percent < item2.percent) {
                return 1;
            }
            return 0;
        }
    }


    /**
     * boostOnResume is only ever set to true, so coming back to this screen always stops a running
     * checkBoostPermission poll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (boostOnResume) {
            permissionGranted = true;
        }
    }

    /**
     * Logs a Flurry event when the screen is opened from the widget whose from extra is
     * widget_three.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (getIntent().hasExtra("from") && "widget_three".equals(getIntent().getStringExtra("from"))) {
            FlurryAgent.logEvent("BatteryWidgetThree_OverHeatingActivity");
        }
    }

    /**
     * PowerPermissionDialog callback; opens the app permission screen through DeviceUtils2.
     */
    @Override
    public void openPopupWindow() {
        DeviceUtils2.openAppPremissionActivity(this);
    }

    /**
     * Opens accessibility settings and, only when that call reports success, shows the guide toast
     * over them.
     */
    @Override
    public void opensystemsting() {

        if (PowerBatteryAccessibilityService.showAccessibilitySettings(this)) {
            settingGuildmakeToast(this).show();
        }
    }

    /**
     * Builds a long-duration toast with the guide layout, stretched across the bottom of the
     * screen; the caller must call show.
     */
    public Toast settingGuildmakeToast(Context context) {
        Toast m_toast;
        m_toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.setting_package_uasestate_authorize, null);
        m_toast.setView(layout);
        m_toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        m_toast.setDuration(Toast.LENGTH_LONG);
        return m_toast;
    }
}
