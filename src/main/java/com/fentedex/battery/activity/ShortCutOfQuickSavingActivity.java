/*
 * Runs a one-tap battery-saving screen. It binds a remote battery service and tracks battery
 * broadcasts, and a worker thread gathers running apps that are not system, whitelisted or
 * recently handled. Work then moves through uiHandler messages: 2 adds device-setting suggestions,
 * 1 stops the chosen apps one by one while their icons fly into the centre, and 11 marks the sweep
 * as finished. The repeating rotation animation polls that flag and then reveals the estimated
 * saved time, which is added to a stored total. The worker thread, the handler callbacks and the
 * animators all share fields such as appsToKill, savedTime and animationDone.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import unnamed.AppUtils2;
import unnamed.SharedPrefsProvider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.BatterySaverResultBean;
import com.fentedex.battery.model.database.WhiteListBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppPowerGroup;
import unnamed.AppUtils;
import unnamed.CleanStats;
import unnamed.ContentHolder;
import de.greenrobot.event.EventBus;
import unnamed.IgnoreListConfig;
import unnamed.IBatteryService;
import unnamed.AppPowerItem;
import unnamed.SimpleRecord;
import unnamed.TaskResultWrapper;
import unnamed.TimeTracker;

/**
 * Acts as its own Handler.Callback, so every message sent to uiHandler, whether 1, 2, 10, 11 or
 * 13, is handled in handleMessage below.
 */
public class ShortCutOfQuickSavingActivity extends BaseShortcutActivity implements Handler.Callback {

    /**
     * Holds the findings. It may contain a kill group, whose SimpleRecord count is 0, added by the
     * onCreate worker, followed by a device-settings group with count 1 added by message 2. The
     * list itself is created inside that worker thread.
     */
    List<TaskResultWrapper> resultItems;
    /**
     * Created without a Looper argument while the activity is being constructed, so it binds to
     * the main thread's Looper. Messages sent from the worker threads are therefore handled on the
     * UI thread.
     */
    Handler uiHandler = new Handler(this);
    /**
     * Stays null until onServiceConnected runs. collectKillableApps waits for it, and both
     * killNextApp and the result step call through it.
     */
    IBatteryService batteryService = null;
    /**
     * Case 1 may replace this with the kill group's own items list. killNextApp then shrinks that
     * list from the front, one entry per step.
     */
    List<AppPowerItem> appsToKill = new ArrayList<>();
    List<ContentHolder<AppPowerGroup>> selectedItems;
    /**
     * Set only by message 11. The rotation animator's repeat callback polls it to decide when to
     * reveal the result.
     */
    boolean animationDone;
    /**
     * All three values are in milliseconds. killNextApp adds the same per-app amount to savedTime
     * and savedTimeCredit, and a larger amount to powerSaveTime; the result step shows the
     * difference as the extra gain from power saver mode.
     */
    long powerSaveTime;
    long savedTime;
    long savedTimeCredit;
    /**
     * Set just before switching to PowerSavingActivity so that onDestroy skips System.exit and the
     * process stays alive for that screen.
     */
    boolean openedPowerSaver;
    /**
     * These three values are refreshed by batteryReceiver on every ACTION_BATTERY_CHANGED
     * broadcast and passed to DeviceUtils.getUsableTime in killNextApp.
     */
    double batteryVoltage;
    int remainingCapacity;
    int batteryLevel;
    LinearLayout resultLayout;
    TextView resultDescView;
    private RelativeLayout rootLayout;
    RelativeLayout rotationBgLayout;
    private View closeView;
    TextView recommendTextView;
    View powerSaveView;
    private ImageView innerRotationImage;
    private ImageView outerRotationImage;
    private boolean serviceBound = false;
    private boolean finishOnResume = false;
    /**
     * Connection callbacks arrive on the main thread. The worker in collectKillableApps only
     * continues once batteryService is set here.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            batteryService = IBatteryService.BatteryServiceStub.asInterface(service);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            batteryService = null;
            serviceBound = false;
        }
    };
    /**
     * These geometry values are only starting values. onCreate replaces centerX, centerY and
     * radius from the layout, and the icon loop rewrites iconX and iconY for each icon.
     */
    private int centerX = 300;
    private int centerY = 400;
    private int radius = 200;
    private int iconX = 300;
    private int iconY = 400;
    private int iconSize = 80;
    StringBuffer killedNames = new StringBuffer();
    /**
     * Filled in onCreate before batteryReceiver is registered. ACTION_BATTERY_CHANGED is sticky
     * and is delivered as soon as registration happens, so assigning it later would make the first
     * remainingCapacity come from 0.
     */
    private double batteryCapacity = 0.0;

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // Scales the raw voltage into volts according to its size. Values of 1000 or more
                // are read as millivolts (4200 gives 4.2), 10 to 999 as hundredths (420 gives
                // 4.2), and anything below 10 as volts already (4 gives 4.0).
                if (voltage < 1000) {
                    if (voltage < 10) {
                        batteryVoltage = voltage / 1.0;
                    } else {
                        batteryVoltage = voltage / 100.0;
                    }
                } else {
                    batteryVoltage = voltage / 1000.0;
                }

                int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int num = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // Turns level and scale into a percentage. For example, level 57 with scale 100
                // gives 57, and level 114 with scale 200 also gives 57.
                int progress = num * 100 / max;
                batteryLevel = progress;
                // This uses batteryLevel from this broadcast, updated just above. It is then
                // rounded down to a multiple of 10; for example, 3000 * 57 / 100 = 1710 stays
                // 1710, and 1718 would become 1710.
                remainingCapacity = (int) (batteryCapacity * batteryLevel / 100); // 剩余容量
                remainingCapacity = remainingCapacity / 10 * 10;
            }
        }
    };

    /**
     * 收集后台应用
     * @return
     */
    final List<AppPowerItem> collectKillableApps() {
        // filter recently added apps: <15mins
        filterRecentCache(this);

        // Runs on the onCreate worker thread. filterRecentCache has just pruned and rewritten the
        // cache, so this reload only returns packages handled within the last 15 minutes, and
        // those packages are skipped in both passes below.
        List<String> cacheList = getCachedPackageNames(loadSaveCache(this));

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pk = getPackageManager();
        List<AppPowerItem> applist = new ArrayList<AppPowerItem>();
        // First pass: each running process name is treated as a package name.
        List<ActivityManager.RunningAppProcessInfo> pids = activityManager
                .getRunningAppProcesses(); // 获取所有正在运行的进程名，即包名

        // remember this list for later rule checking
        Set<String> existingPkgList = new HashSet<String>();

        // read whitelist from service
        List<String> whiteListPackageName = new ArrayList<>();
        try {
            // Blocks this worker thread in 100 ms steps until onServiceConnected, which runs on
            // the main thread, sets batteryService. It keeps waiting for as long as the field
            // stays null.
            while (batteryService == null) {
                SystemClock.sleep(100);
            }
            List<WhiteListBean> list = batteryService.findAllWhiteList();
            for (WhiteListBean whiteListBean : list) {
                whiteListPackageName.add(whiteListBean.
                        getPackageinfo());
            }
        } catch (RemoteException e) {
            // If the remote call fails, scanning continues with whatever whitelist entries were
            // already read, possibly none.
            e.printStackTrace();
        }
        // may be null
        if (pids != null) {
            for (int i = 0; i < pids.size(); i++) {
                // The process id is stored in the uid field. A process name that is not an
                // installed package makes getPackageInfo throw NameNotFoundException, and the
                // catch skips that entry.
                int uid = pids.get(i).pid;
                String pkgName = pids.get(i).processName;
                try {
                    if (whiteListPackageName.size() > 0 && whiteListPackageName.contains(pkgName)) {
                        // 应用程序白名单直接跳过检查
                        continue;
                    }

                    if (cacheList.contains(pkgName)) {
                        continue;
                    }

                    // Checks run in this order: whitelist, recent cache, system package, own
                    // package, then input method or must-ignore list. Any exception from a lookup
                    // drops only the current entry.
                    PackageInfo pi = pk.getPackageInfo(pkgName,
                            PackageManager.GET_SIGNATURES);
                    if (AppUtils2.isThisASystemPackage(pk, pi)) {
                        // skip this one
                        continue;
                    }
                    ApplicationInfo appInfo = pk.getApplicationInfo(pkgName, 0);
                    // skip self
                    if (pkgName.toLowerCase().contains("fentedex")) {
                        continue;
                    }
                    if (AppUtils2.isInputMethodApp(ShortCutOfQuickSavingActivity.this, pids.get(i).processName)
                            || IgnoreListConfig.getMustIgnoreSysPkg().contains(pids.get(i).processName)) {
                        continue;
                    }
                    // it's healthy, show it
                    AppPowerItem rsinfo = new AppPowerItem();
                    rsinfo.packageName = pkgName;
                    rsinfo.label = appInfo.loadLabel(pk).toString();
                    rsinfo.uid = uid;
                    // Recording the package here lets the service pass below skip packages that
                    // are already in the list.
                    existingPkgList.add(rsinfo.packageName);
                    applist.add(rsinfo);
                } catch (Exception e) {
                    continue;
                }
            }
        }

        // Second pass: running services, with no limit on the count. It adds packages that have a
        // service but did not appear among the processes, using the same exclusions.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        for (int i = 0; i < serviceList.size(); i++) {
            int uid = serviceList.get(i).pid;
            String pkgName = serviceList.get(i).service.getPackageName();
            if (whiteListPackageName.size() > 0 && whiteListPackageName.contains(pkgName)) {
                // 应用程序白名单直接跳过检查
                continue;
            }
            if (cacheList.contains(pkgName)) {
                continue;
            }
            try {
                PackageInfo pi = pk.getPackageInfo(pkgName,
                        PackageManager.GET_SIGNATURES);
                if (AppUtils2.isThisASystemPackage(pk, pi)) {
                    // skip this one
                    continue;
                }

                // skip self
                if (pkgName.toLowerCase().contains("fentedex")) {
                    continue;
                }
                if (AppUtils2.isInputMethodApp(ShortCutOfQuickSavingActivity.this, pkgName)
                        || IgnoreListConfig.getMustIgnoreSysPkg().contains(pkgName)) {
                    continue;
                }

                // The set is updated in this loop too, so several services from one package add
                // that package only once.
                if (existingPkgList.contains(pkgName)) {
                    continue;
                }
                ApplicationInfo appInfo = pk.getApplicationInfo(pkgName, 0);
                // it's healthy, show it
                AppPowerItem rsinfo = new AppPowerItem();
                rsinfo.label = appInfo.loadLabel(pk).toString();
                rsinfo.packageName = pkgName;
                rsinfo.uid = uid;
                existingPkgList.add(rsinfo.packageName);
                applist.add(rsinfo);
            } catch (Exception e) {
                continue;
            }
        }
        // Process-derived entries come first, in the order ActivityManager returned them, followed
        // by packages found only through services.
        return applist;
    }

    /**
     * Flattens the comma-joined key_package value of each cache entry into one list. For example,
     * entries "a.b,c.d" and "e.f" give three names.
     */
    private static List<String> getCachedPackageNames(JSONArray cache) {
        List<String> pkgNames = new ArrayList<String>();
        try {
            for (int i = 0; i < cache.length(); i++) {
                JSONObject aItem = cache.getJSONObject(i);
                String pkgs = aItem.getString("key_package");
                String[] vals = pkgs.split(",");
                for (int j = 0; j < vals.length; j++) {
                    pkgNames.add(vals[j]);
                }
            }
        } catch (Exception e) {
            // A malformed entry stops parsing at that point. Names collected before it are still
            // returned.
            e.printStackTrace();
        }
        return pkgNames;
    }

    /**
     * Keeps only entries whose key_time is less than 15 minutes old and writes the pruned array
     * back. An entry 10 minutes old survives; one 20 minutes old is removed.
     */
    private static JSONArray filterRecentCache(Context ctx) {
        JSONArray newCache = new JSONArray();
        try {
            JSONArray oldCache = loadSaveCache(ctx);
            for (int i = 0; i < oldCache.length(); i++) {
                JSONObject aItem = oldCache.getJSONObject(i);
                long timestamp = aItem.getLong("key_time");
                long age = System.currentTimeMillis() - timestamp;
                // A negative age, meaning a timestamp later than the current clock, also removes
                // the entry.
                if (age < (15 * 60 * 1000) && age >= 0) {
                    newCache.put(aItem);
                }
            }
            // commit writes synchronously, so the loadSaveCache call that follows in
            // collectKillableApps already reads the pruned array.
            SharedPrefsProvider.getLocalStatShared(ctx).edit().putString("save_battery_cache", newCache.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newCache;
    }

    /**
     * Parses the stored cache string. When the preference is missing or cannot be parsed, the
     * catch leaves cache null and an empty array is returned instead, so callers never receive
     * null.
     */
    static JSONArray loadSaveCache(Context ctx) {
        JSONArray cache = null;
        try {
            String cacheBlock = SharedPrefsProvider.getLocalStatShared(ctx).getString("save_battery_cache", "");
            cache = new JSONArray(cacheBlock);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cache == null) {
            cache = new JSONArray();
        }
        return cache;
    }

    /**
     * 结束列表中的第一个应用并累计节省时间，之后每隔200ms继续处理下一个
     */
    private void killNextApp() {
        // Runs on the main thread, starting from the delayed runnable in case 1. It removes the
        // head of appsToKill, which is the same list object the kill group holds. Any exception,
        // such as the one from an empty list, ends the chain quietly without scheduling another
        // step.
        try {
            AppPowerItem item = appsToKill.remove(0);
            BatteryBean batteryBean = batteryService.findBatteryBeanByPkgName(item.packageName);
            // Looks up the stored record for this app, for this application's own package, and for
            // uid -1, which serves as the device-wide total.
            BatteryBean powerBatteryAppBean = batteryService.findBatteryBeanByPkgName("com.fentedex.battery");
            BatteryBean deviceBean = batteryService.findBatteryBeanByUid(-1);

            float scale = 0f;

            // scale is this app's share of the device startTime, leaving out this application's
            // own share when its record exists. For example, 600 / (10000 - 2000) gives 0.075, and
            // without the own record 600 / 10000 gives 0.06. A missing app or device record gives
            // 0.
            if (deviceBean != null) {
                if (batteryBean != null) {
                    if (powerBatteryAppBean == null) {
                        scale = (float) batteryBean.startTime / deviceBean.startTime;
                    } else {
                        if (deviceBean.startTime > 0) {
                            scale = (float) batteryBean.startTime / (deviceBean.startTime - powerBatteryAppBean.startTime);
                        } else {
                            scale = 0f;
                        }
                    }
                } else {
                    scale = 0f;
                }
            } else {
                scale = 0f;
            }

            // 0 divided by 0 in float gives NaN, for example when both startTime values are zero,
            // so the result is forced to 0.
            if (Float.isNaN(scale)) {
                scale = 0f;
            }
            // Estimates the minutes this app accounts for by scaling the device's remaining usable
            // time by the app's share.
            float usageTime = DeviceUtils.getUsableTime(ShortCutOfQuickSavingActivity.this, batteryLevel, remainingCapacity,
                    batteryVoltage) * scale;
            // Each app adds between 20 s and 100 s, with a third of usageTime used in between. For
            // example, usageTime 60000 adds 20000. The float is truncated when added to the long,
            // so 50000 adds 16666.
            if (usageTime > 100 * 1000) {
                savedTime += 100 * 1000;
                savedTimeCredit += 100 * 1000;
            } else if (usageTime < 20 * 1000) {
                savedTime += 20 * 1000;
                savedTimeCredit += 20 * 1000;
            } else {
                savedTime += usageTime / 3;
                savedTimeCredit += usageTime / 3;
            }

            // The power saver estimate per app is clamped between 90 s and 450 s, with 1.5 times
            // usageTime in between. For example, 120000 adds 180000.
            if (usageTime > 300 * 1000) {
                powerSaveTime += 450 * 1000;
            } else if (usageTime < 90 * 1000) {
                powerSaveTime += 90 * 1000;
            } else {
                powerSaveTime += usageTime * 1.5F;
            }

            String goodPkg = item.packageName;
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            // The four stop methods run in sequence inside one try. An exception from an earlier
            // one, such as the reflective forceStopPackage lookup, skips the ones after it.
            try {
                mActivityManager.restartPackage(goodPkg);
                Class c = mActivityManager.getClass();
                Method method = c.getDeclaredMethod("forceStopPackage", String.class);
                method.setAccessible(true);
                method.invoke(mActivityManager, goodPkg);
                amKillProcess(goodPkg);
                mActivityManager.killBackgroundProcesses(goodPkg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The next app is scheduled only while entries remain, so the chain stops after the
            // last app, with 200 ms between apps.
            if (appsToKill.size() > 0) {
                //延迟200ms杀下一个
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        killNextApp();
                    }
                }, 200);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Sends SIGKILL to every running process whose name equals the given string exactly, so a
     * process whose name has a suffix does not match.
     */
    public void amKillProcess(String processName) {
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.processName.equals(processName)) {
                android.os.Process.sendSignal(info.pid, android.os.Process.SIGNAL_KILL);
            }
        }
    }

    /**
     * @return SharedPreferences中的总节省时间
     */
    public Long getTotalTime() {
        // Returns the running total in seconds, because the result step adds savedTime / 1000 each
        // time. It defaults to 0 when nothing has been stored.
        SharedPreferences mySharedPreferences = getSharedPreferences("total_save_time_sf",
                Context.MODE_PRIVATE);
        return mySharedPreferences.getLong("total_save_time", 0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message flow: 2 adds device suggestions and sends 1; 1 starts killing and animating; 10
        // animates one icon; 11 marks completion; 13 ends the rotation animator.
        switch (msg.what) {
            case 1:
                // Builds the selection. A count 0 group contributes its first holder, the kill
                // group. A count 1 group contributes only holders whose content is selected, and
                // initPhoneState creates its items with selected set to false.
                selectedItems = new ArrayList<ContentHolder<AppPowerGroup>>();
                //在这里将我们选择的节电项传递到相对应的模块进行处理模块
                for (TaskResultWrapper item : resultItems) {
                    if (((SimpleRecord) item.getContent()).count == 0) {
                        selectedItems.add(item.getItems().get(0));
                    } else if (((SimpleRecord) item.getContent()).count == 1) {
                        for (ContentHolder<AppPowerGroup> contentHolder : item.items) {
                            if (contentHolder.getContent().selected) {
                                selectedItems.add(contentHolder);
                            }
                        }
                    }
                }
                // The kill group is added to resultItems on the worker before message 2 appends
                // the device group, so when it exists it is the first selected item.
                if (selectedItems != null && selectedItems.size() > 0
                        && selectedItems.get(0).getContent().type == 0) {
                    appsToKill = selectedItems.get(0).getContent().items;
                }
                // With nothing to stop, the stored app list is cleared and completion is signalled
                // after 2 s.
                if (appsToKill == null || appsToKill.size() <= 0) {
                    ((PBApplication) getApplicationContext()).setBatterySaverAppBeans(null);
                    //从清理开始到应用结束总延时2s
                    uiHandler.sendEmptyMessageDelayed(11, 2000);
                } else {

                    // The copy is taken before killNextApp starts removing entries, so the
                    // application object keeps the full list.
                    ArrayList<AppPowerItem> lists = new ArrayList<>();
                    lists.addAll(appsToKill);
                    ((PBApplication) getApplicationContext()).setBatterySaverAppBeans(lists);

                    List<AppPowerItem> showApps = null;
                    if (selectedItems.get(0).getContent().type == 0) {
                        showApps = selectedItems.get(0).getContent().items;
                    }
                    // Counts another clean only while the per-version show count is below 3 and
                    // there are apps to show.
                    if (showApps != null && showApps.size() > 0 && CleanStats.getShowTimesByVersion(ShortCutOfQuickSavingActivity.this) < 3) {
                        CleanStats.setCleanTimes(ShortCutOfQuickSavingActivity.this, CleanStats.getCleanTimes(ShortCutOfQuickSavingActivity.this) + 1);
                    }

                    // After 200 ms on the main thread, this records the run, adds the batch to the
                    // recent cache and starts the killNextApp chain.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // This is the same list object killNextApp shrinks, not a copy, so the
                            // package names are collected before the chain starts.
                            final List<AppPowerItem> appsToKill2 = appsToKill;
                            if (appsToKill2.size() > 0) {
                                List<String> killed = new ArrayList<String>();
                                for (AppPowerItem killed_task : appsToKill2) {
                                    killed.add(killed_task.packageName);
                                }
                                // Stores today's date as a yyyy-MM-dd string under
                                // is_daily_save_battery. It is written whether or not any apps
                                // remain.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                String timestamp = sdf.format(System.currentTimeMillis());
                                SharedPrefsProvider.getLocalStatShared(ShortCutOfQuickSavingActivity.this)
                                        .edit().putString("is_daily_save_battery",
                                        timestamp).commit();
                                long currentTime = System.currentTimeMillis();
                                JSONArray oldCache = loadSaveCache(ShortCutOfQuickSavingActivity.this);
                                JSONObject newItem = null;
                                try {
                                    newItem = new JSONObject();

                                    // Joins the names with commas, so [a, b, c] becomes "a,b,c",
                                    // which is the format getCachedPackageNames later splits.
                                    StringBuffer pkgs = new StringBuffer();
                                    for (int i = 0; i < killed.size(); i++) {
                                        pkgs.append(killed.get(i));
                                        if (i != killed.size() - 1) {
                                            pkgs.append(",");
                                        }
                                    }

                                    newItem.put("key_time", currentTime);
                                    newItem.put("key_package", pkgs.toString());
                                    oldCache.put(newItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The finally block saves the cache even if building the new
                                    // entry failed. The saved entry makes the next runs skip these
                                    // packages for 15 minutes.
                                    SharedPrefsProvider.getLocalStatShared(ShortCutOfQuickSavingActivity.this).edit().putString("save_battery_cache", oldCache.toString()).commit();
                                }

                                // Starts the first stop step. Later steps follow every 200 ms, so
                                // the time stored below is taken as soon as the chain has started.
                                killNextApp();

                                //记录清理时间
                                SharedPrefsProvider.getLocalStatShared(ShortCutOfQuickSavingActivity.this)
                                        .edit().putLong("last_save_battery_time",
                                        System.currentTimeMillis()).commit();

                            } else {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                String timestamp = sdf.format(System.currentTimeMillis());
                                SharedPrefsProvider.getLocalStatShared(ShortCutOfQuickSavingActivity.this)
                                        .edit().putString("is_daily_save_battery",
                                        timestamp).commit();
                            }
                        }
                    }, 200);

                    // A worker thread prepares one flying icon per app and signals completion
                    // after the last icon.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (appsToKill != null && appsToKill.size() > 0) {
                                // Works on a snapshot, so removals made by killNextApp on the main
                                // thread do not change the size of this loop.
                                List<AppPowerItem> appsToKill2 = new ArrayList(appsToKill);
                                int size = appsToKill2.size();

                                for (int i = 0; i < size; i++) {
                                    AppPowerItem app = appsToKill2.get(i);
                                    // Places the icon on a circle around the centre. With radius
                                    // 200 and centre (300, 400), iconX 420 gives dx 120 and
                                    // sqrt(40000 - 14400) = 160, so iconY is randomly 240 or 560.
                                    iconX = (int) (Math.random() * radius * 2.0) + (centerX - radius);
                                    iconY = (int) Math.sqrt((radius * radius - (iconX - centerX) * (iconX - centerX)));

                                    if (Math.random() * 2 >= 1) {
                                        iconY = -iconY + centerY;
                                    } else {
                                        iconY = iconY + centerY;
                                    }

                                    killedNames.append(app.label).append("\n");
                                    if (app.icon == null) {
                                        app.icon = BatteryUtils.getPackageIcon(ShortCutOfQuickSavingActivity.this, app.packageName);
                                    }
                                    // The size passed to the constructor is iconSize, but width
                                    // and height are then overwritten with 40 dp.
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                                    layoutParams.topMargin = iconY;
                                    layoutParams.leftMargin = iconX;
                                    layoutParams.width = BatteryUtils.dpToPx(ShortCutOfQuickSavingActivity.this, 40);
                                    layoutParams.height = BatteryUtils.dpToPx(ShortCutOfQuickSavingActivity.this, 40);

                                    ImageView imageView = new ImageView(ShortCutOfQuickSavingActivity.this);
                                    imageView.setImageDrawable(app.icon);
                                    imageView.setLayoutParams(layoutParams);

                                    Message msg2 = new Message();
                                    msg2.obj = imageView;
                                    msg2.what = 10;
                                    msg2.arg1 = iconX;
                                    msg2.arg2 = iconY;
                                    // Each message is delayed 400 ms and the loop sleeps 400 ms
                                    // per icon, so icons appear about 400 ms apart. Message 11
                                    // follows 1 s after the last icon is queued.
                                    uiHandler.sendMessageDelayed(msg2, 400);

                                    if (i == size - 1) {
                                        uiHandler.sendEmptyMessageDelayed(11, 1000);
                                    }

                                    try {
                                        Thread.sleep(400);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                // Reached when the list is already empty by the time this thread
                                // runs; completion is then signalled after 2 s, as on the path
                                // with no apps.
                                uiHandler.sendEmptyMessageDelayed(11, 2000);
                            }
                        }
                    }).start();


                }
                break;

            // Runs on the main thread after the worker has filled resultItems, and always
            // continues to message 1.
            case 2:
                List<AppPowerGroup> deviceResults = initPhoneState();
                if (deviceResults != null && deviceResults.size() > 0) {
                    ArrayList<AppPowerGroup> testt = new ArrayList<>();
                    testt.addAll(deviceResults);
                    ((PBApplication) getApplicationContext()).setBatterySaverItemBeans(testt);
                    TaskResultWrapper currentGroup = new TaskResultWrapper();
                    SimpleRecord simpleRecord = new SimpleRecord();
                    currentGroup.setContent(simpleRecord);
                    // count 1 tells case 1 to take only selected holders from this group.
                    simpleRecord.count = 1;
                    for (AppPowerGroup task : deviceResults) {
                        // Each device suggestion becomes its own holder inside the one settings
                        // group.
                        new ContentHolder<AppPowerGroup>();
                        ContentHolder<AppPowerGroup> contentHolder = new ContentHolder<>();
                        contentHolder.setContent(task);
                        currentGroup.add(contentHolder);
                    }
                    resultItems.add(currentGroup);

                } else {
                    ((PBApplication) getApplicationContext()).setBatterySaverItemBeans(null);
                }

                uiHandler.sendEmptyMessage(1);
                break;

            // Adds the icon at its circle position, then moves it back by the offset to the centre
            // while fading it out over 400 ms. An icon at (420, 240) with centre (300, 400)
            // translates by -120 and +160.
            case 10:
                ImageView imageView = (ImageView) ((Message) msg).obj;
                rootLayout.addView(imageView);
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "translationX", 0, centerX - ((Message) msg).arg1);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "translationY", 0, centerY - ((Message) msg).arg2);
                ObjectAnimator animatorA = ObjectAnimator.ofFloat(imageView, "alpha", 1, 0);

                AnimatorSet set = new AnimatorSet();
                set.play(animatorX).with(animatorY).with(animatorA);
                set.setDuration(400);
                set.start();

                break;

            case 11:
                // The rotation animator's repeat callback picks this flag up at its next cycle
                // boundary.
                animationDone = true;
                break;
            case 13:
                // Ends the rotation animator sent in msg.obj, which stops any further repeats.
                Animator animator = (Animator) msg.obj;
                animator.end();

                break;

        }
        // Returning false lets Handler.handleMessage run as well after this callback.
        return false;
    }

    /**
     * Builds one AppPowerGroup per setting that could save power, in the order types 6, 4, 3, 5,
     * each unselected.
     */
    public List<AppPowerGroup> initPhoneState() {
        List<AppPowerGroup> list = new ArrayList<AppPowerGroup>();
        boolean isAutoBrightness = DeviceUtils.isAutoBrightness(this);
        int sleepDelayTime = DeviceUtils.getScreenOffTimeout(this);
        boolean isBlueTooth = DeviceUtils.getBluetoothStatus();
        boolean isSync = DeviceUtils.getSyncStatus(this);
        boolean isMobileData = false;
        // Mobile data is only queried on API 19 and below. On newer versions it stays false, so
        // type 6 is never added there.
        if (Build.VERSION.SDK_INT <= 19) {
            isMobileData = DeviceUtils.getMobileDataState(this, null);
        }

        if (Build.VERSION.SDK_INT > 19) {
            isMobileData = false;
        }

        if (isMobileData) {
            AppPowerGroup saver = new AppPowerGroup();
            saver.selected = false;
            saver.type = 6;
            list.add(saver);
        }

        if (!isAutoBrightness) {
            AppPowerGroup saver = new AppPowerGroup();
            saver.selected = false;
            saver.type = 4;
            list.add(saver);
        }
        // A screen-off timeout above 30 s adds type 3. For example, a timeout of 60000 ms
        // qualifies and 30000 ms does not.
        if (sleepDelayTime > 30 * 1000) {
            AppPowerGroup saver = new AppPowerGroup();
            saver.selected = false;
            saver.type = 3;
            list.add(saver);
        }
        if (isSync) {
            AppPowerGroup saver = new AppPowerGroup();
            saver.selected = false;
            saver.type = 5;
            list.add(saver);
        }
        return list;

    }

    /**
     * 后退
     */
    @Override
    public void onBackPressed() {
        //关闭界面
        finish();
        // System.exit ends the whole process right after finish, so no other activity of this app
        // stays alive.
        System.exit(0);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // onCreate order: bind the service, prime the battery receiver, start the scanning worker,
        // then lay out and start the animations.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shortcut_quicksaving);
        finishOnResume = false;
        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortCutOfQuickSavingActivity.this.onBackPressed();
            }
        });

        powerSaveView = findViewById(R.id.ll_power_save);
        recommendTextView = (TextView) findViewById(R.id.tv_recommend_power_saver);
        powerSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before finish so that onDestroy does not exit the process
                // while PowerSavingActivity starts.
                openedPowerSaver = true;
                Intent intent = new Intent(ShortCutOfQuickSavingActivity.this, PowerSavingActivity.class);
                startActivity(intent);
                finish();
            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.root_rl);
        innerRotationImage = (ImageView) findViewById(R.id.rotation_inner_iv);
        outerRotationImage = (ImageView) findViewById(R.id.rotation_outer_iv);
        rotationBgLayout = (RelativeLayout) findViewById(R.id.rotation_bg_rl);
        resultLayout = (LinearLayout) findViewById(R.id.result_ll);
        resultDescView = (TextView) findViewById(R.id.quick_saving_result_desc_tv);

        // bindService returns immediately. The scanning worker started below waits until the
        // connection supplies batteryService.
        Intent it = new Intent(this, PowerBatteryRemoteService.class);
        //建立服务
        bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The capacity is read before registering because the sticky battery broadcast may trigger
        // onReceive, which uses batteryCapacity, immediately.
        batteryCapacity = DeviceUtils.getBatteryCapacity(this);
        registerReceiver(batteryReceiver, filter);

        // 需要清理的后台进程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // resultItems is created inside this worker. Message 2 is sent only after the kill
                // group, if any, has been added, so the main thread sees it first.
                resultItems = new ArrayList<>();
                List<AppPowerItem> sortedkillable = collectKillableApps();
                if (sortedkillable != null && sortedkillable.size() > 0) {
                    TaskResultWrapper currentGroup = new TaskResultWrapper();
                    SimpleRecord simpleRecord = new SimpleRecord();
                    simpleRecord.count = 0;
                    currentGroup.setContent(simpleRecord);
                    AppPowerGroup appPowerGroup = new AppPowerGroup();
                    appPowerGroup.type = 0;
                    appPowerGroup.items = sortedkillable;
                    ContentHolder<AppPowerGroup> contentHolder = new ContentHolder<>();
                    contentHolder.setContent(appPowerGroup);
                    currentGroup.add(contentHolder);
                    resultItems.add(currentGroup);
                }
                uiHandler.sendEmptyMessage(2);
            }
        }).start();


        int screenWidth = DeviceUtils2.getScreenMetrics(this).widthPixels;
        // The icon circle's radius is 100 dp.
        radius = BatteryUtils.dpToPx(this, 100);

        RelativeLayout.LayoutParams rotationBgLayoutParams = (RelativeLayout.LayoutParams) rotationBgLayout.getLayoutParams();
        rotationBgLayout.setVisibility(View.VISIBLE);

        int mediumWidth = rotationBgLayoutParams.width / 2;
        int imageMedium = iconSize / 2;

        // Centres an icon of iconSize on the rotation background. With topMargin 200, width 600
        // and iconSize 80, centerY is 200 + 300 - 40 = 460; with screen width 1080, centerX is 540
        // - 40 = 500.
        centerY = rotationBgLayoutParams.topMargin + mediumWidth - imageMedium;
        centerX = screenWidth / 2 - imageMedium;

        // One cycle spins the inner image through two full turns over 3000 ms at a steady speed.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(innerRotationImage, "rotation", 0, 720);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

                super.onAnimationRepeat(animation);

                // Checked at every cycle boundary, every 3 s, so the reveal starts at the first
                // boundary after message 11.
                if (animationDone) {

                    // After a 400 ms delay, shrinks the rotation background to nothing over 500
                    // ms, then builds the result view in onAnimationEnd.
                    rotationBgLayout.animate().scaleX(0.0f).scaleY(0.0f).setDuration(500).setStartDelay(400).setListener(new android.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(android.animation.Animator arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(android.animation.Animator arg0) {

                        }

                        @Override
                        public void onAnimationEnd(android.animation.Animator arg0) {

                            rotationBgLayout.setVisibility(View.GONE);

                            // The power saver card appears only when PowerSavingActivity reports
                            // accessibility support and the scan found something.
                            if (PowerSavingActivity.isSupportAccessibility()) {

                                if (resultItems != null && resultItems.size() > 0) {
                                    powerSaveView.setVisibility(View.VISIBLE);
                                    // Shows the extra time power saver mode would add, clamped at
                                    // 0. For example, 270000 minus 60000 gives 210000 ms, which is
                                    // formatted into hour and minute parts, each shown only when
                                    // positive.
                                    long time = powerSaveTime - savedTimeCredit > 0 ? powerSaveTime - savedTimeCredit : 0;
                                    long[] timeArray = BatteryUtils.getHMStringByTime(time);
                                    String value = "";
                                    if (timeArray[0] > 0) {
                                        value += timeArray[0] + getString(R.string.main_text_hour_unit);
                                    }
                                    if (timeArray[1] > 0) {
                                        value += timeArray[1] + getString(R.string.main_text_minute_unit);
                                    }
                                    recommendTextView.setText(getString(R.string.recommend_power_saver, value));
                                } else {
                                    powerSaveView.setVisibility(View.GONE);
                                }
                            } else {
                                powerSaveView.setVisibility(View.GONE);
                            }

                            // The result shows a saved time whenever at least one app was
                            // processed, because every app adds at least 20 s.
                            if (savedTime > 0) {

                                resultDescView.setText(R.string.activity_result_saved_time);
                                findViewById(R.id.linear_time).setVisibility(View.VISIBLE);

                                // Despite the name, this value is in seconds. For example, 3725000
                                // ms gives 3725 s, which is 1 hour with 125 s left over.
                                long milliSecone = savedTime / 1000;

                                //增加总节省时间
                                saveTotalTime(getTotalTime() + milliSecone);

                                long hour = milliSecone / 3600;
                                milliSecone = milliSecone % 3600;

                                long minute = 0;
                                // Partial minutes round up. The leftover 125 s is 2 minutes 5
                                // seconds, shown as 03, and the hour as 01.
                                if (milliSecone % 60 != 0) {
                                    minute = (milliSecone / 60) + 1;
                                } else {
                                    minute = milliSecone / 60;
                                }

                                TextView textHour = (TextView) findViewById(
                                        R.id.text_hour);
                                TextView textMinute = (TextView) findViewById(
                                        R.id.text_minute);

                                textHour.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
                                textMinute.setText(minute < 10 ? "0" + minute : String.valueOf(minute));
                            } else {
                                resultDescView.setText(R.string.activity_result_optimized);
                                findViewById(R.id.linear_time).setVisibility(View.GONE);
                            }

                            if (batteryService != null) {
                                String locationVal = SharedPrefsProvider.getLocalStatShared(ShortCutOfQuickSavingActivity.this).getString("location_address", "");

                                // The location JSON must have all four keys. A missing key throws
                                // JSONException and the catch skips saving the record.
                                if (!TextUtils.isEmpty(locationVal) && savedTime > 0) {
                                    try {
                                        JSONObject aVal = new JSONObject(
                                                locationVal);

                                        String city
                                                = aVal.getString("city");
                                        String cityCode
                                                = aVal.getString("city_code");
                                        String country
                                                = aVal.getString("country");

                                        String country_code
                                                = aVal.getString("country_code");

                                        BatterySaverResultBean batterySaverResultBean = new BatterySaverResultBean();
                                        // Maps values onto the record's fields: duration holds the
                                        // current epoch seconds, savedTime the running total,
                                        // startTime this run's seconds, and the four location
                                        // values go into packageName, appName, iconPath and
                                        // summary.
                                        batterySaverResultBean.duration = System.currentTimeMillis() / 1000;
                                        batterySaverResultBean.savedTime = getTotalTime();
                                        batterySaverResultBean.startTime = savedTime / 1000;
                                        batterySaverResultBean.packageName = city;
                                        batterySaverResultBean.appName = cityCode;
                                        batterySaverResultBean.iconPath = country;
                                        batterySaverResultBean.summary = country_code;
                                        batterySaverResultBean.level = 0;
                                        batterySaverResultBean.detail = BatteryUtils.getDateStringForToday2();

                                        batteryService.saveBatterySaverResult(batterySaverResultBean);


                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                }

                            }

                            // A fallback lookup in case the reference set in onCreate is null.
                            if (resultLayout == null) {
                                resultLayout = (LinearLayout) findViewById(R.id.result_ll);
                            }
                            resultLayout.setVisibility(View.VISIBLE);

                            // The value animated from 0 to 1 over 500 ms is applied to scale and
                            // alpha by the update listener added below.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(resultLayout, "zhy", 0.0f, 1.0f).setDuration(500);
                            animator.start();
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = ((Float) animation.getAnimatedValue()).floatValue();

                                    resultLayout.setScaleX(value);
                                    resultLayout.setScaleY(value);
                                    resultLayout.setAlpha(value);

                                }
                            });


                        }

                        @Override
                        public void onAnimationCancel(android.animation.Animator arg0) {

                        }
                    }).start();

                    // Message 13 is delayed 1 s, shorter than the 3 s cycle, so the animator ends
                    // before another repeat could start the reveal a second time.
                    Message msg = new Message();
                    msg.obj = animation;
                    msg.what = 13;
                    uiHandler.sendMessageDelayed(msg, 1000);
                }
            }
        });

        objectAnimator.setDuration(3000);
        // Twenty repeats give up to 21 cycles, about 63 s, during which the repeat callback can
        // see animationDone.
        objectAnimator.setRepeatCount(20);
        objectAnimator.setRepeatMode(-1);
        objectAnimator.start();

        // The outer image runs its own view animation from resources, alongside the inner
        // ObjectAnimator.
        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.shortcut_quicksaving_outer_img);
        outAnimation.setInterpolator(new LinearInterpolator());
        outerRotationImage.setAnimation(outAnimation);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if a connection was made, then unregisters the battery receiver that
        // onCreate always registers.
        if (serviceBound) {
            unbindService(serviceConnection);
            if (batteryService != null) {
                batteryService = null;
            }
            serviceBound = false;
        }
        unregisterReceiver(batteryReceiver);
        // The process is ended on every close unless the user moved on to PowerSavingActivity.
        if (!openedPowerSaver) {
            System.exit(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishOnResume) {
            finish();
        }
        finishOnResume = false;
    }

    /**
     * Overwrites the stored total, in seconds, synchronously, then posts a TimeTracker on the
     * default EventBus for subscribers. Any exception makes the method return false.
     */
    public Boolean saveTotalTime(long time) {
        try {
            SharedPreferences mySharedPreferences = getSharedPreferences("total_save_time_sf",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putLong("total_save_time", time);
            editor.commit();

            //新增事件
            TimeTracker timeTracker = new TimeTracker();
            timeTracker.setTime(time);
            EventBus.getDefault().post(timeTracker);
        } catch (Exception e) {
            return false;
        }
        return true;
    }



}
