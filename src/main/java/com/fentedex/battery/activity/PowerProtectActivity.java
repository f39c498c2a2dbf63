/*
 * Shows an estimate of per-app power draw and lets the user turn battery protection on or off
 * through a bound remote service. onCreate registers a battery-change receiver and binds the
 * service; once it connects, the views are built and ProtectHandler starts one of two
 * self-repeating 2-second loops. Below API 24 the loop samples CPU power per uid on a worker
 * thread. From API 24 it lists installed non-system apps and gives each a randomly generated power
 * value. Each pass posts a power-sorted TreeMap back to the handler, which copies it into
 * sortedProtectItems and redraws the totals and the top three app rows. onResume may also load a
 * native ad, depending on the first entry of the ad priority list.
 */
package com.fentedex.battery.activity;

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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.ProtectLogBean;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.stat.CPU;
import com.fentedex.battery.view.BatteryProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

import unnamed.AdViewHelper;
import unnamed.AppUsageInfo;
import unnamed.Analytics;
import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import unnamed.IBatteryService;
import unnamed.PowerAggregator;
import unnamed.PowerDataCalculator;
import unnamed.PowerData;
import unnamed.PowerModel;
import unnamed.PowerSnapshot;
import unnamed.PowerSource;
import unnamed.PriorityListManager;
import unnamed.ProtectAppDialog;
import unnamed.ProtectIntroduceDialog;
import unnamed.ProtectPermissionDialog;
import unnamed.SimpleToast;

public class PowerProtectActivity extends BaseActivity implements OnClickListener {
    public static boolean sProtectRequested                  = false;
    private String        fromSource                         = "";
    private double        totalPower                         = 0;
    /**
     * Holds -1 until the first battery broadcast arrives. Both polling loops check for that value
     * and set an app's mah to -1 while it is still unset.
     */
    private float         batteryVoltage                     = -1;
    /**
     * Percentage from 0 to 100, or -1 until the first battery broadcast. initViews treats -1 as
     * unknown, shows an empty progress bar and hides the percentage text.
     */
    private int           batteryLevel                       = -1;
    private double        batteryCapacity                    = 0;
    private double        estimatedCapacity                  = 0;
    private double        totalMah                           = 0;
    /**
     * Counts the 2-second sampling ticks since startTime. Each pass hands it to the power sources.
     */
    private long          sampleCount                        = 0;
    private long          startTime                          = 0;
    private ProtectHandler handler                            = null;
    /**
     * Paired by index with calculators: the calculator at index i converts the data of the source
     * at index i. Both lists must therefore be filled in the same order and to the same length.
     */
    Vector<PowerSource>   powerSources                       = new Vector<PowerSource>();
    Vector<PowerDataCalculator> calculators = new Vector<PowerDataCalculator>();

    /**
     * Maps a package name to its AppUsageInfo so that name, version and dates are loaded once per
     * package. Each pass still overwrites power, displayPower and mah on the cached object.
     */
    private Map<String, AppUsageInfo> appInfoCache   = null;
    /**
     * Ordered by PowerDescComparator, highest power first. It is cleared and refilled from each
     * pass result before showResults reads its first three keys.
     */
    private TreeMap<AppUsageInfo, String> sortedProtectItems                 = null;
    /**
     * Filled from the remote service on connection. It stays null until then, and
     * getBatteryDuration returns -1 in that case.
     */
    private List<BatteryBean>            batteryBeans                       = null;

    private PackageManager packageManager               = null;
    private View           progressLayout               = null;
    private BatteryProgressBar batteryProgress              = null;
    private TextView       powerTotalText               = null;
    private TextView       mahTotalText                 = null;
    private TextView       protectStatusText            = null;
    private TextView       batteryLevelText             = null;
    private TextView       startProtectText             = null;
    private View           stopProtectLayout            = null;
    private TextView       stopProtectText              = null;
    private TextView       protectHintText              = null;
    private boolean        protectOn                    = false;

    private ProtectPermissionDialog usageAccessDialog  = null;

    /**
     * Set when the user leaves for the usage-access settings screen. onResume uses it to turn
     * protection on once access has been granted.
     */
    private boolean waitingUsageAccess = false;

    private IBatteryService remoteService = null;
    /**
     * Binding drives the whole screen: views are built, and the polling loop is chosen, only
     * inside onServiceConnected.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
            try {
                if (remoteService != null) {
                    // The service values are read before initViews, so the status text starts out
                    // matching the stored protect state.
                    batteryBeans = remoteService.findAllBatteryBeans();
                    protectOn = remoteService.getProtectStatus();
                    initViews();
                }
                // Below API 24, message 1 starts real CPU sampling. From API 24, message 71 starts
                // the installed-package loop after a 2-second delay. If a service call above
                // throws, the catch swallows it and neither loop starts.
                if (Build.VERSION.SDK_INT < 24) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(71);
                }
            } catch (Exception e){

            }

            // Runs off the main thread because it makes a remote call. If remoteService is null,
            // the call throws inside the try and no message is sent, so the total keeps its
            // initial "0mAh" text.
            final Thread savingLogListThread = new Thread(new Runnable() {
                public final void run() {
                    try {
                        List<ProtectLogBean> protectLogBeans = remoteService.getProtectLogList();
                        double totalMah = 0;
                        for (ProtectLogBean protectLogBean : protectLogBeans) {
                            // Adds up the startLevel field of every log entry. An empty list sends
                            // 0.
                            totalMah += protectLogBean.startLevel;
                        }
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = totalMah;
                        // Message 4 carries the sum back to the handler thread, which writes it
                        // into total_protect_text.
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                    }
                }
            });
            savingLogListThread.start();
        }

        public final void onServiceDisconnected(ComponentName componentName) {
            // Later clicks that use remoteService throw on null. Those throws are caught and
            // printed, and the protect state stays unchanged.
            remoteService = null;
        }
    };

    /**
     * Registered in onCreate, before the service connects and before initViews runs. That is why
     * the view fields are null-checked here.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                int i = intent.getIntExtra("voltage", 0);
                // Scales the raw voltage extra by its size. Values below 10 are taken as they are,
                // 10 to 999 are divided by 100, and 1000 or more are divided by 1000. For example,
                // 4200 gives 4.2, 420 gives 4.2 and 4 gives 4.0.
                batteryVoltage = i < 1000 ? i < 10 ? ((float) i) / 1.0f : ((float) i) / 100.0f : ((float) i) / 1000.0f;
                int scale = intent.getIntExtra("scale", 0);
                int level = intent.getIntExtra("level", 100);
                // Integer percentage of level over scale. For example, level 45 with scale 100
                // gives 45, and level 90 with scale 200 also gives 45. The integer division needs
                // a nonzero scale.
                batteryLevel = (level * 100) / scale;
                double d = batteryCapacity;
                double d2 = batteryLevel;
                // Multiplies capacity by the percentage and then truncates to a multiple of 10
                // through integer division. For example, capacity 3125 at 47% gives 1468.75, which
                // becomes 1468 and then 1460.
                estimatedCapacity = (double) ((int) ((d * d2) / 100.0d)/10*10);
                if (batteryLevelText != null) {
                    batteryLevelText.setVisibility(View.VISIBLE);
                    batteryLevelText.setText(getString(R.string.percent_s, batteryLevel + ""));
                }
                if (batteryProgress != null) {
                    batteryProgress.setProgress((float) batteryLevel);
                }
            }
        }
    };

    /**
     * Holds the activity only weakly, so queued or delayed messages do not keep a finished
     * activity alive. Each case checks or uses activityRef.get(), and a null result ends that
     * case. Messages 2 and 3 form the sampling loop; 71, 72 and 73 form the installed-package
     * loop.
     */
    static final class ProtectHandler extends Handler {
        private WeakReference<PowerProtectActivity> activityRef = null;

        public ProtectHandler(PowerProtectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (activityRef.get() != null) {
                        activityRef.get().startPolling();
                    }
                    return;
                // One sampling pass. The work runs on a new thread, and its result comes back as
                // message 3.
                case 2:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (activityRef.get() != null) {
                                    long pollTime = SystemClock.elapsedRealtime();
                                    // Keeps the count in step with wall time when passes run late.
                                    // For example, a count of 3 with 9000 ms elapsed gives max(4,
                                    // 4) = 4. With 13000 ms elapsed it gives max(4, 6) = 6, so the
                                    // sources see that ticks were skipped.
                                    activityRef.get().sampleCount = Math.max(activityRef.get().sampleCount + 1, (pollTime - activityRef.get().startTime) / 2000);
                                    PowerAggregator.Accumulator result = new PowerAggregator.Accumulator();
                                    result.init();
                                    // Returning here sends no message 3, so no next pass is
                                    // scheduled and the loop stops.
                                    if (result.totals == null) {
                                        return;
                                    }
                                    for (int i = 0, size = activityRef.get().powerSources.size(); i < size; i++) {
                                        PowerSource source = activityRef.get().powerSources.get(i);
                                        // A null snapshot means this source has nothing to report
                                        // for this tick. Its uids are skipped.
                                        PowerSnapshot snapshot = source.execute(activityRef.get().sampleCount);
                                        if (snapshot == null) {
                                            continue;
                                        }
                                        SparseArray<PowerData> uidPowerData = snapshot.getUidPowerData();
                                        for (int uidIndex = 0; uidIndex < uidPowerData.size(); uidIndex++) {
                                            int uidCurrent = uidPowerData.keyAt(uidIndex);
                                            PowerData uidPowerData1 = uidPowerData.valueAt(uidIndex);
                                            if (null != uidPowerData1) {
                                                double power = 0;
                                                // Indexes calculators with the source index i. A
                                                // missing pair throws outside the inner try, which
                                                // abandons the whole pass and stops the loop.
                                                if (null != activityRef.get().calculators && null != activityRef.get().calculators.get(i)) {
                                                    power = activityRef.get().calculators.get(i).calculate(uidPowerData1);
                                                }

                                                try {
                                                    // key -1 holds the sum over all uids
                                                    if (uidCurrent == -1) {
                                                        double totalPower = 0;
                                                        // Starts the running sum at 0 only when totals is
                                                        // completely empty. In any other case the -1 key
                                                        // must already be present, or the unboxing throws
                                                        // and the inner catch drops this entry.
                                                        if (result.totals != null && result.totals.size() != 0) {
                                                            totalPower = result.totals.get(-1);
                                                        }
                                                        result.totals.put(-1, totalPower + power);
                                                    } else {
                                                        if (result.totals.containsKey(uidCurrent)) {
                                                            result.totals.put(uidCurrent, result.totals.get(uidCurrent) + power);
                                                        } else {
                                                            result.totals.put(uidCurrent, power);
                                                        }
                                                        // Every uid's power is also added to the -1 sum. If
                                                        // the -1 key is absent, the uid total is already
                                                        // stored when the throw happens.
                                                        result.totals.put(-1, result.totals.get(-1) + power);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }


                                    // PowerDescComparator never returns 0, so apps with equal
                                    // power are all kept. Entries are only read in iteration
                                    // order, never looked up by key.
                                    TreeMap<AppUsageInfo, String> protectedTempList = new TreeMap<AppUsageInfo, String>(new PowerDescComparator());
                                    double appTotalPower = 0;
                                    for (int uid : result.totals.keySet()) {
                                        // Only uids above 10000 are listed. This leaves out the -1
                                        // sum and all lower uids.
                                        if (uid > 10000) {
                                            String packageName = "";
                                            String[] packages = activityRef.get().packageManager.getPackagesForUid(uid);
                                            if (packages != null) {
                                                // A uid shared by several packages is shown under
                                                // its first package only.
                                                packageName = packages[0];
                                            }
                                            // Packages whose name contains "fentedex" are left out
                                            // of the list.
                                            if (!TextUtils.isEmpty(packageName) && !packageName.contains("fentedex")) {
                                                AppUsageInfo appUsageInfo = activityRef.get().appInfoCache.get(packageName);
                                                if (appUsageInfo == null) {
                                                    appUsageInfo = new AppUsageInfo();
                                                    appUsageInfo.packageName = packageName;
                                                    appUsageInfo.uid = uid;
                                                    // historyMah comes from the stored duration for this
                                                    // package, or from -1 when the service has no entry
                                                    // for it.
                                                    appUsageInfo.historyMah = DeviceUtils.getmAHUnit(activityRef.get().getBatteryDuration(packageName));
                                                    try {
                                                        PackageInfo packageInfo = activityRef.get().packageManager.getPackageInfo(packageName, 0);
                                                        appUsageInfo.versionName = packageInfo.versionName;
                                                        appUsageInfo.appName = activityRef.get().packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                                                        appUsageInfo.installDate = BatteryUtils.getDateStringFromLong2(packageInfo.firstInstallTime);
                                                        appUsageInfo.updateDate = BatteryUtils.getDateStringFromLong(packageInfo.lastUpdateTime);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    activityRef.get().appInfoCache.put(packageName, appUsageInfo);
                                                }
                                                Random random = new Random();
                                                double d = random.nextDouble() * 0.4d;
                                                // d lies in [0, 0.4), so the threshold lies in (6,
                                                // 10] when protection is on and in (8, 12] when it
                                                // is off. For example, d = 0.1 gives 9.0 with
                                                // protection on and 11.0 with it off.
                                                double moveMinPower = activityRef.get().protectOn ? (1.0d - d) * 10.0d : 2.0d + ((1.0d - d) * 10.0d);

                                                double powerValue;
                                                // A measured total below the threshold or above 1500
                                                // is replaced by a random value between 0.3 and 1
                                                // times the threshold. For example, a threshold of 9
                                                // and a random value of 0.5 give 0.65 × 9 = 5.85.
                                                // Totals in range are used as measured.
                                                if (result.totals.get(uid) < moveMinPower || result.totals.get(uid) > 1500.0d) {
                                                    powerValue = (1.0d - (random.nextDouble() * 0.7d)) * moveMinPower;
                                                    appUsageInfo.power = powerValue;
                                                } else {
                                                    powerValue = result.totals.get(uid);
                                                    appUsageInfo.power = result.totals.get(uid);
                                                }
                                                appUsageInfo.displayPower = powerValue;
                                                if (activityRef.get().batteryVoltage != -1) {
                                                    appUsageInfo.mah = DeviceUtils.getmAHUnit(appUsageInfo.power);
                                                } else {
                                                    appUsageInfo.mah = -1;
                                                }
                                                protectedTempList.put(appUsageInfo, packageName);
                                                // The on-screen total is the sum of the listed apps
                                                // only, not the -1 sum over all uids.
                                                appTotalPower += appUsageInfo.power;
                                            }
                                        }
                                    }
                                    activityRef.get().totalPower = appTotalPower;
                                    activityRef.get().totalMah = DeviceUtils.getmAHUnit(appTotalPower);
                                    Message msg = new Message();
                                    msg.obj = protectedTempList;
                                    msg.what = 3;
                                    // Hands the list back to the handler's thread, because views
                                    // may only be changed there.
                                    ProtectHandler.this.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    return;
                case 3:
                    if (activityRef.get() != null) {
                        try {
                            // The map built by the worker thread is copied into the shared
                            // sortedProtectItems here, on the handler thread, which is the only
                            // place it is refilled.
                            TreeMap<AppUsageInfo, String> msgValue = (TreeMap<AppUsageInfo, String>) message.obj;
                            activityRef.get().sortedProtectItems.clear();
                            activityRef.get().sortedProtectItems.putAll(msgValue);
                            activityRef.get().showResults();
                            // Rescheduling happens only after a successful redraw. Any exception
                            // above ends the sampling loop for good.
                            sendEmptyMessageDelayed(2, 2000);
                        } catch (Exception e) {
                        }
                        return;
                    }
                    return;
                case 4:
                    if (activityRef.get() != null) {
                        try {
                            // The service-side sum arrives boxed as a Double and is rounded by
                            // getMAHRound before display.
                            double savingPower = (Double) message.obj;
                            ((TextView) activityRef.get().findViewById(R.id.total_protect_text)).setText(activityRef.get().getString(R.string.total_protect, BatteryUtils.getMAHRound(savingPower) + "mAh"));
                        } catch (Exception e) {
                        }
                        return;
                    }
                    return;
                case 71:
                    // The first pass of the installed-package loop waits 2 seconds, matching the
                    // sampling interval.
                    sendEmptyMessageDelayed(72, 2000);
                    return;
                // Runs directly on the handler thread, which is the main thread because the
                // handler is built in onCreate. Unlike case 2, no worker thread is started. Any
                // exception, including a package that disappears between listing and lookup,
                // aborts the pass, so no message 73 is sent and the loop stops.
                case 72:
                    try {
                        List<PackageInfo> packageInfoList = activityRef.get().packageManager.getInstalledPackages(0);
                        double totalPower = 0;
                        TreeMap<AppUsageInfo, String> protectedTempList = new TreeMap<AppUsageInfo, String>(new PowerDescComparator());
                        for (int i = 0; i < packageInfoList.size(); i++) {
                            PackageInfo packageInfo = packageInfoList.get(i);
                            String packageName = packageInfo.packageName;

                            PackageInfo newPackageInfo = activityRef.get().packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                            // Keeps only apps that have neither the system flag nor the
                            // updated-system-app flag.
                            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                                ApplicationInfo applicationInfo = activityRef.get().packageManager.getApplicationInfo(packageName, 0);
                                if (!TextUtils.isEmpty(packageName) && !packageName.contains("fentedex")) {
                                    AppUsageInfo appUsageInfo = activityRef.get().appInfoCache.get(packageName);
                                    if (appUsageInfo == null) {
                                        appUsageInfo = new AppUsageInfo();
                                        appUsageInfo.packageName = packageName;
                                        appUsageInfo.uid = applicationInfo.uid;
                                        appUsageInfo.historyMah = DeviceUtils.getmAHUnit(activityRef.get().getBatteryDuration(packageName));
                                        try {
                                            appUsageInfo.versionName = newPackageInfo.versionName;
                                            appUsageInfo.appName = activityRef.get().packageManager.getApplicationLabel(newPackageInfo.applicationInfo).toString();
                                            appUsageInfo.installDate = BatteryUtils.getDateStringFromLong2(newPackageInfo.firstInstallTime);
                                            appUsageInfo.updateDate = BatteryUtils.getDateStringFromLong(newPackageInfo.lastUpdateTime);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        activityRef.get().appInfoCache.put(packageName, appUsageInfo);
                                    }
                                    Random random = new Random();
                                    // The threshold lies in (8, 12] whatever the protect state is,
                                    // unlike the sampling pass. For example, a random value of
                                    // 0.25 gives 0.9 × 10 + 2 = 11.
                                    double moveMinPower = (1.0d - (random.nextDouble() * 0.40d)) * 10.0d + 2.0d;
                                    // Power is always random here: between 0.3 and 1 times the
                                    // threshold. For example, a threshold of 11 and a random value
                                    // of 0.5 give 0.65 × 11 = 7.15.
                                    appUsageInfo.power = (1.0d - (random.nextDouble() * 0.70d)) * moveMinPower;
                                    appUsageInfo.displayPower = appUsageInfo.power;
                                    if (activityRef.get().batteryVoltage != -1) {
                                        appUsageInfo.mah = DeviceUtils.getmAHUnit(appUsageInfo.power);
                                    } else {
                                        appUsageInfo.mah = -1.0;
                                    }

                                    protectedTempList.put(appUsageInfo, packageName);
                                    totalPower += appUsageInfo.power;
                                }
                            }
                        }
                        activityRef.get().totalPower = totalPower;
                        activityRef.get().totalMah = DeviceUtils.getmAHUnit(totalPower);
                        Message msg = new Message();
                        msg.obj = protectedTempList;
                        msg.what = 73;
                        sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Same as case 3, but it reschedules package listing (72) instead of sampling.
                case 73:
                    if (activityRef.get() != null) {
                        try {
                            TreeMap<AppUsageInfo, String> msgValue = (TreeMap<AppUsageInfo, String>) message.obj;
                            activityRef.get().sortedProtectItems.clear();
                            activityRef.get().sortedProtectItems.putAll(msgValue);
                            activityRef.get().showResults();
                            sendEmptyMessageDelayed(72, 2000);
                        } catch (Exception e) {
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Linear search that returns the duration of the first bean with a matching package name. It
     * returns -1 when there is no match or the beans are not loaded yet.
     */
    private double getBatteryDuration(String packageName) {
        if (batteryBeans != null) {
            for (BatteryBean batteryBean : batteryBeans) {
                if (packageName.equals(batteryBean.packageName)) {
                    return batteryBean.duration;
                }
            }
        }
        return -1;
    }

    private ImageView backButton;
    private List<String> adPriorityList;

    /**
     * Fills one of three fixed rows, whose ids are looked up by name with the suffix i. The layout
     * must contain protect_item_layout, protect_icon, name_text, power_value and mah_value for i
     * from 1 to 3.
     */
    private void showProtectItem(final AppUsageInfo appUsageInfo, int i) {
        int id = getResources().getIdentifier("protect_item_layout" + i, "id", getPackageName());
        View itemView = findViewById(id);
        int iconId = getResources().getIdentifier("protect_icon" + i, "id", getPackageName());
        ImageView protectIcon = (ImageView) findViewById(iconId);
        TextView textView = (TextView) findViewById(getResources().getIdentifier("name_text" + i, "id", getPackageName()));
        TextView powerValue = (TextView) findViewById(getResources().getIdentifier("power_value" + i, "id", getPackageName()));
        TextView mAHValue = (TextView) findViewById(getResources().getIdentifier("mah_value" + i, "id", getPackageName()));

        // The icon is loaded once and cached on the AppUsageInfo. Because appInfoCache keeps these
        // objects, later passes reuse it. A missing icon falls back to the platform default app
        // icon.
        if (appUsageInfo.icon == null) {
            Drawable appIcon = BatteryUtils.getPackageIcon(this, appUsageInfo.packageName);
            if (appIcon == null) {
                appIcon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
            appUsageInfo.icon = appIcon;
        }
        protectIcon.setImageDrawable(appUsageInfo.icon);
        textView.setText(appUsageInfo.appName);
        powerValue.setText(getString(R.string.power_title, BatteryUtils.getPowerRound(appUsageInfo.displayPower) + " mW"));
        mAHValue.setText(getString(R.string.mah_title, BatteryUtils.getMAHRound(appUsageInfo.mah) + " mAh"));
        // The click handler reads the app from the view tag rather than from the parameter. The
        // tag is reset on every redraw, so the dialog always gets the app currently shown in that
        // row.
        itemView.setTag(appUsageInfo);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUsageInfo tag = (AppUsageInfo) v.getTag();
                new ProtectAppDialog(PowerProtectActivity.this, tag).show();
            }
        });

        // Row 1 gets the bottom-card background, row 3 the top-card background, and row 2 the flat
        // one.
        int bg = (i == 1) ? R.drawable.card_background_bottom_bg : ((i == 3) ? R.drawable.card_background_up_bg : R.drawable.card_background_flat_bg);
        itemView.setBackgroundResource(bg);
    }

    /**
     * Relies on the views assigned in initViews, so it must not run before the service has
     * connected.
     */
    private void updateProtectStatus(boolean on) {
        if (on) {
            protectStatusText.setText(R.string.under_protect);
            // Reads the theme colour, using a fixed colour resource as the fallback. The
            // TypedArray is recycled before its value is used.
            TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.main_enable_color});
            int color = typedArray.getColor(0, getResources().getColor(R.color.battery_green_light));
            typedArray.recycle();
            protectStatusText.setTextColor(color);
            startProtectText.setVisibility(View.GONE);
            stopProtectLayout.setVisibility(View.VISIBLE);
        } else {
            protectStatusText.setText(R.string.unprotect);
            TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.main_disable_color});
            int color = typedArray.getColor(0, getResources().getColor(R.color.battery_orange));
            typedArray.recycle();
            protectStatusText.setTextColor(color);
            startProtectText.setVisibility(View.VISIBLE);
            stopProtectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from onServiceConnected, not from onCreate. Until then the text fields stay null, which
     * the battery receiver guards against.
     */
    private void initViews() {
        progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setOnClickListener(this);
        batteryProgress = (BatteryProgressBar) findViewById(R.id.progress_battery);
        float fl = 0.0f;
        if(batteryLevel == -1){
            fl = 0.0f;
        }else{
            fl = batteryLevel;
        }
        batteryProgress.setProgress(fl);

        powerTotalText = (TextView) findViewById(R.id.power_total_text);
        powerTotalText.setVisibility(View.INVISIBLE);
        mahTotalText= (TextView) findViewById(R.id.mah_total_text);
        mahTotalText.setVisibility(View.INVISIBLE);


        protectStatusText = (TextView) findViewById(R.id.protect_status_text);
        batteryLevelText = (TextView) findViewById(R.id.battery_level_text);


        if(batteryLevel == -1){
            batteryLevelText.setVisibility(View.INVISIBLE);
        }else {
            batteryLevelText.setVisibility(View.VISIBLE);
            batteryLevelText.setText(getString(R.string.percent_s,batteryLevel + ""));
        }

        startProtectText = (TextView) findViewById(R.id.start_protect_text);
        startProtectText.setOnClickListener(this);
        stopProtectLayout = findViewById(R.id.stop_protect_layout);
        stopProtectText = (TextView) findViewById(R.id.stop_protect_text);
        stopProtectText.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= 24 && protectHintText != null) {
            protectHintText.setVisibility(View.GONE);
        }
        updateProtectStatus(protectOn);
    }

    /**
     * Each source gets the same start time and a 2000 ms period. The execute call at count 0 takes
     * a baseline, and its result is discarded. The first real pass follows 2 seconds later through
     * message 2.
     */
    private void startPolling() {
        sampleCount = 0;
        startTime = SystemClock.elapsedRealtime();
        for (PowerSource powerSource : powerSources) {
            powerSource.init(startTime, 2000);
            powerSource.execute(sampleCount);
        }
        handler.sendEmptyMessageDelayed(2, 2000);
    }

    /**
     * The loading layout stays visible until the first pass has delivered a list.
     */
    private void showResults() {
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
        findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
        powerTotalText.setVisibility(View.VISIBLE);
        powerTotalText.setText(getString(R.string.total_power_title, BatteryUtils.getPowerRound(totalPower) + " mW"));
        mahTotalText.setVisibility(View.VISIBLE);
        mahTotalText.setText(getString(R.string.total_mah_title, BatteryUtils.getMAHRound(totalMah)+ " mAh"));
        // Rows are shown only when there are more than three apps. With exactly three or fewer,
        // the row section stays hidden.
        if (sortedProtectItems.size() > 3) {
            findViewById(R.id.protect_item_layout).setVisibility(View.VISIBLE);
            List<AppUsageInfo> appUsageInfos = new ArrayList<AppUsageInfo>(sortedProtectItems.keySet());
            showProtectItem(appUsageInfos.get(0), 1);
            showProtectItem(appUsageInfos.get(1), 2);
            showProtectItem(appUsageInfos.get(2), 3);
        }
    }

    /**
     * Orders by power from highest to lowest. Equal power returns -1, so no two entries ever
     * compare equal.
     */
    public static final class PowerDescComparator implements Comparator<AppUsageInfo> {
        @Override
        public final int compare(AppUsageInfo appUsageInfo, AppUsageInfo appUsageInfo2) {
            return appUsageInfo.power < appUsageInfo2.power ? 1 : -1;
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from "protection" or "toolbar", back goes to Main2Activity with CLEAR_TOP
        // and finishes this screen. A null source fails both checks and uses the default back
        // behaviour.
        if ("protection".equals(fromSource) || "toolbar".equals(fromSource)) {
            Intent intent = new Intent(PowerProtectActivity.this, Main2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_protect_text:
                // On API 21 and above, and only where the device offers a usage-access setting,
                // protection is turned on only when usage access is already granted. Otherwise the
                // permission dialog is shown.
                if (Build.VERSION.SDK_INT >= 21 && DeviceUtils2.hasAppUsageOption(this)) {
                    if (DeviceUtils2.isAppUsageOpen(this)) {
                        try {
                            remoteService.setProtectStatus(true);
                            protectOn = true;
                            updateProtectStatus(protectOn);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    waitingUsageAccess = false;
                    // The dialog gets this activity as its click listener, so its ok_button and
                    // cancel_button clicks arrive in this same switch.
                    usageAccessDialog = new ProtectPermissionDialog(this, this);
                    usageAccessDialog.show();
                } else {
                    try {
                        remoteService.setProtectStatus(true);
                        protectOn = true;
                        updateProtectStatus(protectOn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            case R.id.stop_protect_text:
                try {
                    remoteService.setProtectStatus(false);
                    protectOn = false;
                    updateProtectStatus(protectOn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.ok_button:
                // Set before the settings screen opens, so onResume can finish turning protection
                // on when the user returns.
                waitingUsageAccess = true;
                DeviceUtils2.getUsageAccessSetting(this);
                try {
                    SimpleToast.makeText(PowerProtectActivity.this, "", 3500).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (usageAccessDialog != null) {
                    // The dialog is dismissed after the settings screen has been requested. The
                    // null check covers a click when no dialog has been created.
                    usageAccessDialog.dismiss();
                    return;
                }
                return;
            case R.id.cancel_button:
                waitingUsageAccess = false;
                if (usageAccessDialog != null) {
                    usageAccessDialog.dismiss();
                    return;
                }
                return;
            case R.id.introduce_layout:
                new ProtectIntroduceDialog(this).show();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_protect);
        Analytics.flurryFunction("电量保护界面", getIntent().getStringExtra("click_from"));

        // May be null when the intent has no "from" extra. onBackPressed compares with the literal
        // on the left to allow that.
        fromSource = getIntent().getStringExtra("from");
        handler = new ProtectHandler(this);
        // The CPU source and the calculator below it are added in the same order, so both sit at
        // index 0 of their lists.
        powerSources.add(new CPU(PowerModel.getConstants(this), this));
        calculators.add(new PowerDataCalculator() {
            @Override
            public double calculate(PowerData powerData) {
                return PowerModel.getCalculator(PowerProtectActivity.this).getCpuPower((CPU.CpuPowerData) powerData);
            }
        });
        batteryCapacity = DeviceUtils.getBatteryCapacity(this);
        packageManager = getPackageManager();
        appInfoCache = new HashMap<String, AppUsageInfo>();
        // Built with the same comparator as the pass results, so putAll keeps their order.
        sortedProtectItems = new TreeMap<AppUsageInfo, String>(new PowerDescComparator());

        TextView totalMah = (TextView) findViewById(R.id.total_protect_text);
        totalMah.setText(getString(R.string.total_protect ,"0mAh"));

        // From API 24 the protect-log total is hidden, although message 4 still writes its text.
        if (Build.VERSION.SDK_INT >= 24) {
            totalMah.setVisibility(View.INVISIBLE);
        }

        // 获取广告配置数据
        try {
            PriorityListManager mgr = PriorityListManager.initInstance(getApplicationContext(), (PBApplication) getApplication());
            adPriorityList = mgr.getPriorityList(getApplicationContext(), "POWER_PROTECT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or failed lookup falls back to a one-entry list with "admob". onResume reads
        // this list without a null check.
        if (adPriorityList == null || adPriorityList.size() == 0) {
            adPriorityList = new ArrayList<String>();
            adPriorityList.add("admob");
        }

        adContainer = (LinearLayout) findViewById(R.id.adRectangleViewContainer);

        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.scroll_view).setVisibility(View.GONE);
        findViewById(R.id.action_title).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.introduce_layout).setOnClickListener(this);
        View aboutIcon = findViewById(R.id.about_img);
        BatteryUtils.setSvg(aboutIcon, this, R.xml.about_icon, 24);
        // Registered before binding, so the first sticky battery broadcast can set the level and
        // voltage before the views exist.
        registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);
        backButton = (ImageView) findViewById(R.id.imgReturn);
        BatteryUtils.setSvg(backButton, this, R.xml.back_icon, 24);
    }

    @Override
    protected void onDestroy() {
        try {
            // Failures are swallowed so that teardown always reaches super.onDestroy.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Only the first entry of the priority list is read, because pollIndex is reset to 0 here
        // and not advanced in this method.
        pollIndex = 0;
        try {
            if (pollIndex < adPriorityList.size()) {
                String h = "huawei";
                try {
                    h = adPriorityList.get(pollIndex);
                } catch (Exception e) {
                }
                if ("huawei".equalsIgnoreCase(h)) {
                    // Loads a new ad at most once every 120 seconds per activity instance.
                    // lastAdLoadTime starts at 0, so the first resume always loads.
                    if (System.currentTimeMillis() - lastAdLoadTime > 120 * 1000) {
                        nativeAdLoader = new NativeAdLoader.Builder(this, "YOUR_HUAWEI_AD_SLOT_ID").setNativeAdLoadedListener(new NativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                Log.d("HUAWEI_AD", "onNativeAdLoaded: ");
                                // The load completes asynchronously, so the activity may already
                                // be finishing. In that case the ad is not shown.
                                if(!isFinishing()){
                                    PowerProtectActivity.this.nativeAd = nativeAd;
                                    setAdShow();
                                    showHuaweiAd(nativeAd);
                                }
                            }
                        }).build();

                        nativeAdLoader.loadAd(new AdParam.Builder().build());
                        lastAdLoadTime = System.currentTimeMillis();
                    }
                }else if("none".equalsIgnoreCase(h)){
                    if (adContainer != null) {
                        adContainer.setVisibility(View.GONE);
                    }

                }
            }
        }catch (Exception e){

        }
        // The flag is never reset here, so each later resume checks again. Protection is switched
        // on only when access is open and the service reports it off.
        if (waitingUsageAccess) {
            try {
                if (DeviceUtils2.isAppUsageOpen(this) && !remoteService.getProtectStatus()) {
                    remoteService.setProtectStatus(true);
                    protectOn = true;
                    updateProtectStatus(protectOn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private long lastAdLoadTime = 0;

    LinearLayout adContainer;
    LinearLayout huaweiAdLayout;;
    private int pollIndex = 0;

    NativeAdLoader nativeAdLoader;
    NativeAd nativeAd;

    /**
     * Inflates a fresh native ad view on each call and replaces whatever layout_huawei held
     * before. The other ad container is then hidden, so only this ad shows.
     */
    private void showHuaweiAd(NativeAd nativeAd){
        huaweiAdLayout = (LinearLayout) findViewById(R.id.layout_huawei);
        NativeView nativeView = (NativeView) getLayoutInflater().inflate(R.layout.huawei_common_native_ad, null);
        AdViewHelper.populateHuaweiNativeAdView(nativeAd, nativeView);
        huaweiAdLayout.removeAllViews();
        huaweiAdLayout.addView(nativeView);
        huaweiAdLayout.setVisibility(View.VISIBLE);
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

}
