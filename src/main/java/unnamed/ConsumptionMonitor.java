/*
 * Watches running apps for heavy CPU use and posts a notification listing those that stay busy. A
 * periodic monitor alarm takes a CPU snapshot of running processes and services, keeps apps above
 * 15 percent, and starts a short loop alarm. Each loop pass re-samples the survivors, and after
 * three passes the remaining apps get usage figures from the battery DAOs and are shown in a
 * custom notification. The shared candidate list and tick counter carry state between receiver
 * threads, and a screen receiver picks the monitor interval. register() must run first: it
 * registers both receivers and arms the first alarm.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ConsumptionAppActivity;
import com.fentedex.battery.activity.ConsumptionAppActivityLowVersion;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.BatteryStat;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton: the static instance lives until unregister() clears it, and all alarms
 * go through the owning service's application context.
 */
public final class ConsumptionMonitor {
    /**
     * Both actions are broadcast only through the AlarmManager PendingIntents built in this class
     * and received by consumptionReceiver: MONITOR starts a round, LOOP re-checks its candidates.
     */
    private static final String ACTION_MONITOR = "com.fentedex.battery.BATTERY_CONSUMPTION_ACTION";
    private static final String ACTION_LOOP = "com.fentedex.battery.BATTERY_MONITOR_LOOP_ACTION";

    private PowerBatteryRemoteService service;
    private ActivityManager activityManager;
    private static ConsumptionMonitor instance;
    /**
     * Starts true, so the 5-minute monitor interval applies until the first screen-off broadcast
     * arrives.
     */
    private boolean screenOn = true;

    /**
     * Number of LOOP passes done in the current round; 0 means no round is running, and it returns
     * to 0 after the third pass sends its report.
     */
    private int monitorTicks = 0;

    /**
     * Candidate apps of the current round; background threads change it only while synchronized on
     * this list.
     */
    private List<HighConsumptionItem> highConsumptionApps = new ArrayList<HighConsumptionItem>();

    /**
     * Once an instance exists, later calls return it and ignore the passed service.
     */
    public static ConsumptionMonitor initInstance(PowerBatteryRemoteService ser) {
        if (instance != null)
            return instance;
        instance = new ConsumptionMonitor(ser);
        return instance;
    }

    private ConsumptionMonitor(PowerBatteryRemoteService ser) {
        service = ser;
        activityManager = (ActivityManager) service.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Runs on the main thread, so /proc reads and sleeps go to new threads while alarm
     * rescheduling stays inline.
     */
    private BroadcastReceiver consumptionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_MONITOR)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // A new round starts only when no round is running, so a MONITOR alarm
                        // that fires during a round just reschedules itself.
                        if (monitorTicks == 0) {
                            if (BatteryUtils.isBetweenValidTime(6, 24)) {
                                synchronized (highConsumptionApps) {
                                    highConsumptionApps.clear();
                                    // getCpuUsage blocks for at least 200 ms between snapshots
                                    // while it holds the list lock.
                                    List<HighConsumptionItem> list = getCpuUsage();
                                    for (HighConsumptionItem item : list) {
                                        // First filter: an app must pass 15 percent in the initial
                                        // snapshot to become a candidate.
                                        if (item.percent > 15f) {
                                            highConsumptionApps.add(item);
                                        }
                                    }
                                    // With candidates present, the first LOOP check is armed 10
                                    // seconds later; otherwise the round ends and monitorTicks
                                    // stays 0.
                                    if (highConsumptionApps.size() > 0) {
                                        AlarmManager alarmManager1 = (AlarmManager) service.getApplicationContext()
                                                .getSystemService(Context.ALARM_SERVICE);
                                        Intent intent1 = new Intent(ACTION_LOOP);
                                        PendingIntent sender = PendingIntent.getBroadcast(service.getApplicationContext(),
                                                10, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                                        alarmManager1.set(AlarmManager.RTC, System.currentTimeMillis()
                                                + 1 * 1000 * 10, sender);

                                    } else {
                                        highConsumptionApps.clear();
                                    }
                                }
                            }
                        }
                    }
                }).start();

                // The next MONITOR alarm is set on every MONITOR broadcast, even when no round
                // starts, which keeps the chain going; request code 60 keeps it separate from the
                // LOOP alarm.
                AlarmManager alarmManager = (AlarmManager) service.getApplicationContext()
                        .getSystemService(Context.ALARM_SERVICE);
                Intent intent1 = new Intent(ACTION_MONITOR);
                PendingIntent sender = PendingIntent.getBroadcast(service.getApplicationContext(), 60, intent1,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Checks run every 5 minutes with the screen on and every 15 minutes with it off.
                long interval = screenOn ? 5 * 60 * 1000 : 15 * 60 * 1000;
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + interval, sender);


            } else if (intent.getAction().equals(ACTION_LOOP)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (highConsumptionApps) {
                            // Each of passes 0, 1 and 2 re-samples every candidate and drops those
                            // under 15 percent, so a reported app passed the threshold in four
                            // samples about 10 seconds apart.
                            if (monitorTicks < 3 && highConsumptionApps != null) {
                                Iterator<HighConsumptionItem> iterator = highConsumptionApps.iterator();
                                while (iterator.hasNext()) {
                                    HighConsumptionItem item = iterator.next();
                                    // getProcessCpuRate sleeps 100 ms per call, so a pass over n
                                    // candidates holds the lock for at least n times 100 ms.
                                    float rate = getProcessCpuRate(item.uid);
                                    if (rate < 15.0f) {
                                        iterator.remove();
                                    }
                                }
                            }

                            // After the third check, report the apps that stayed busy the whole time
                            monitorTicks++;
                            // On the third pass the counter resets and the survivors are reported;
                            // earlier passes fall to the else branch and arm the next LOOP.
                            if (monitorTicks >= 3) {
                                monitorTicks = 0;
                                if (highConsumptionApps != null) {
                                    if (highConsumptionApps.size() > 0) {

                                        long curTime = System.currentTimeMillis();

                                        // ItemDaoFactory codes 2 and 1 give the stat and usage
                                        // DAOs; stat rows for the last hour and last ten minutes
                                        // are read once and shared by all items.
                                        BatteryStatDao batteryStatDao = (BatteryStatDao) ItemDaoFactory.getInstance().createItemDao(2);

                                        BatteryUsageDao batteryUsageDao = (BatteryUsageDao) ItemDaoFactory.getInstance().createItemDao(1);

                                        List<BatteryStat> oneH = batteryStatDao.get1HItemData(curTime);

                                        List<BatteryStat> tenMin = batteryStatDao.get10MinItemData(curTime);

                                        SparseArray<BatteryBean> batteryBeans = batteryUsageDao.findAllItemsBySparseArray();

                                        for (HighConsumptionItem item : highConsumptionApps) {
                                            // The usage rows are keyed by the package's uid,
                                            // looked up from the package name, not by the pid
                                            // stored in item.uid.
                                            int id = DeviceUtils2.getUidByPkg(service, item.packageName);
                                            BatteryBean bean = batteryBeans.get(id);
                                            // Items with no usage row keep the fields they had and
                                            // are still listed.
                                            if (bean != null) {
                                                item.gpsTime = curTime;
                                                item.usageTime = bean.startTime;
                                                item.bgTime = sumTenMinuteStat(tenMin, id);
                                                item.wakelockTime = sumHourlyStat(oneH, id);
                                                item.wifiTime = bean.duration;
                                                // wifiTime takes the larger of the bean duration and
                                                // the hourly sum, e.g. duration 40 and hourly sum 90
                                                // give 90.
                                                item.wifiTime = item.wifiTime < item.wakelockTime ? item.wakelockTime:item.wifiTime;
                                                // getProcessMemoryInfo takes pids, so item.uid,
                                                // which holds a pid here, is passed as one.
                                                android.os.Debug.MemoryInfo[] mems = ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(new int[]{item.uid});
                                                // getTotalPss reports kilobytes; multiplying by 1024
                                                // stores bytes.
                                                item.lastUsed = mems[0].getTotalPss() * 1024;
                                            }

                                        }

                                        FlurryAgent.logEvent("notification_high_comsuption");
                                        new NotificationInfoReporter(service).sendNotificationInfoToServer("notification_high_comsuption", "1");
                                        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
                                        RemoteViews remoteViews = new RemoteViews(service.getPackageName(),
                                                R.layout.consumption_remote);
                                        // The count text uses the plural string when more than one
                                        // app is listed, e.g. 3 gives "3" plus
                                        // consumption_app_many.
                                        remoteViews.setTextViewText(R.id.app_number, highConsumptionApps.size() > 1 ? highConsumptionApps.size() + service.getString(R.string.consumption_app_many) : highConsumptionApps.size() + service.getString(R.string.consumption_app));
                                        remoteViews.setTextViewText(R.id.consume_desc, highConsumptionApps.size() > 1 ? service.getString(R.string.plural_consume_desc) : service.getString(R.string.single_consume_desc));
                                        // All six icon slots are hidden first, so slots past the
                                        // list size stay hidden.
                                        remoteViews.setViewVisibility(R.id.app_image1, View.INVISIBLE);
                                        remoteViews.setViewVisibility(R.id.app_image2, View.INVISIBLE);
                                        remoteViews.setViewVisibility(R.id.app_image3, View.INVISIBLE);
                                        remoteViews.setViewVisibility(R.id.app_image4, View.INVISIBLE);
                                        remoteViews.setViewVisibility(R.id.app_image5, View.INVISIBLE);
                                        remoteViews.setViewVisibility(R.id.app_image6, View.INVISIBLE);
                                        // At most six icons are shown; with 8 apps the loop stops
                                        // at index 5, and the activity still gets the full list.
                                        for (int i = 0; i < Math.min(6, highConsumptionApps.size()); i++) {
                                            HighConsumptionItem helpAdviceItem = highConsumptionApps.get(i);
                                            switch (i) {
                                                case 0:
                                                    remoteViews.setViewVisibility(R.id.app_image1, View.VISIBLE);

                                                    remoteViews.setImageViewBitmap(R.id.app_image1,
                                                            BatteryUtils.getPackageIconByBitmap(service, helpAdviceItem.packageName));
                                                    break;
                                                case 1:
                                                    remoteViews.setViewVisibility(R.id.app_image2, View.VISIBLE);
                                                    remoteViews.setImageViewBitmap(R.id.app_image2,
                                                            BatteryUtils.getPackageIconByBitmap(service, helpAdviceItem.packageName));
                                                    break;
                                                case 2:
                                                    remoteViews.setViewVisibility(R.id.app_image3, View.VISIBLE);
                                                    remoteViews.setImageViewBitmap(R.id.app_image3,
                                                            BatteryUtils.getPackageIconByBitmap(service, helpAdviceItem.packageName));
                                                    break;
                                                case 3:
                                                    remoteViews.setViewVisibility(R.id.app_image4, View.VISIBLE);

                                                    remoteViews.setImageViewBitmap(R.id.app_image4,
                                                            BatteryUtils.getPackageIconByBitmap(service, helpAdviceItem.packageName));
                                                    break;
                                                case 4:
                                                    remoteViews.setViewVisibility(R.id.app_image5, View.VISIBLE);
                                                    remoteViews.setImageViewBitmap(R.id.app_image5,
                                                            BatteryUtils.getPackageIconByBitmap(service, helpAdviceItem.packageName));
                                                    break;
                                                case 5:
                                                    remoteViews.setViewVisibility(R.id.app_image6, View.VISIBLE);

                                                    remoteViews.setImageViewBitmap(R.id.app_image6,
                                                            BatteryUtils.getPackageIconByBitmap(service, helpAdviceItem.packageName));
                                                    break;

                                            }
                                        }

                                        remoteViews.setTextViewText(R.id.save_button, service.getText(R.string.consumption_save));
                                        Intent consumptionIntent = null;
                                        // JELLY_BEAN and later open ConsumptionAppActivity, older
                                        // versions the LowVersion activity.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            consumptionIntent = new Intent(service, ConsumptionAppActivity.class);
                                        } else {
                                            consumptionIntent = new Intent(service, ConsumptionAppActivityLowVersion.class);
                                        }
                                        consumptionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        // The whole list goes to the activity as a Serializable
                                        // extra under "high_consumptions".
                                        consumptionIntent.putExtra("high_consumptions", (Serializable) highConsumptionApps);
                                        PendingIntent pendingIntent = PendingIntent.getActivity(service, 3, consumptionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        builder.setContent(remoteViews);
                                        builder.setSmallIcon(R.drawable.about_logo);
                                        builder.setAutoCancel(true);
                                        builder.setContentIntent(pendingIntent);
                                        builder.setGroup("pb.notification.group.high.consumption");
                                        Notification notification = builder.build();

                                        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                                        if (highConsumptionApps != null && highConsumptionApps.size() > 0) {
                                            // Fixed notification id 670 means each new report
                                            // replaces the previous one.
                                            notificationManager.notify(670, notification);
                                        }
                                    }
                                    // Clearing the list ends the round, whether or not a
                                    // notification was posted.
                                    highConsumptionApps.clear();
                                }
                            } else {
                                // After pass 1 or 2 the next check is armed 10 seconds later with
                                // the same request code 10.
                                AlarmManager alarmManager1 = (AlarmManager) service.getApplicationContext()
                                        .getSystemService(Context.ALARM_SERVICE);
                                Intent intent1 = new Intent(ACTION_LOOP);
                                PendingIntent sender = PendingIntent.getBroadcast(service.getApplicationContext(),
                                        10, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                                alarmManager1.set(AlarmManager.RTC, System.currentTimeMillis()
                                        + 1 * 1000 * 10, sender);
                            }
                        }

                    }
                }).start();
            }

        }
    };

    /**
     * Sums one app's figure over the ten-minute stat rows: each row's state is a JSON object keyed
     * by uid as a string.
     */
    private static long sumTenMinuteStat(List<BatteryStat> oneH, int id) {
        double totalTime = 0;
        for (BatteryStat batteryStat : oneH) {

            try {
                JSONObject obj = new JSONObject(batteryStat.state);
                String id_string = String.valueOf(id);
                // A row without this uid throws JSONException, which is caught, so that row adds
                // nothing.
                String s = obj.getString(id_string);
                String[] args = s.split(":");
                // A value "a:b" adds b, a plain value adds itself, e.g. "5:300" adds 300 and "120"
                // adds 120; the sum is truncated to long.
                totalTime += (args.length > 1)?Double.valueOf(args[1]): Double.valueOf(args[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return (long) totalTime;
    }

    /**
     * Same parsing as sumTenMinuteStat, applied to the hourly rows that feed wakelockTime.
     */
    private static long sumHourlyStat(List<BatteryStat> oneH, int id) {
        double totalTime = 0;
        for (BatteryStat batteryStat : oneH) {

            try {
                JSONObject obj = new JSONObject(batteryStat.state);
                String id_string = String.valueOf(id);
                String s = obj.getString(id_string);
                String[] args = s.split(":");
                totalTime += (args.length > 1)?Double.valueOf(args[1]):Double.valueOf(args[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return (long) totalTime;
    }


    /**
     * Only records screen state; the next MONITOR reschedule reads it to pick its interval.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;

            }
        }
    };

    /**
     * Registers both receivers on the given context and arms the first MONITOR alarm 5 minutes
     * out; nothing runs until then.
     */
    public final void register(Context context) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MONITOR);
        intentFilter.addAction(ACTION_LOOP);
        context.registerReceiver(consumptionReceiver, intentFilter);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, screenFilter);

        AlarmManager alarmManager = (AlarmManager) service.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_MONITOR);
        PendingIntent sender = PendingIntent.getBroadcast(service.getApplicationContext(), 60, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 5 * 60 * 1000, sender);

    }

    /**
     * Clears the singleton so a later initInstance builds a new monitor.
     */
    public final void unregister() {
        instance = null;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so each call is wrapped and errors are ignored.
            service.unregisterReceiver(consumptionReceiver);
        } catch (Exception e) {
        }
        try {
            service.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
    }

    // sum of utime, stime, cutime and cstime from /proc/<pid>/stat
    public long getAppCpuTime(int pid) {
        // Returns 0 for a pid of 0 or less, or when the stat file cannot be read or parsed, so a
        // process that has exited counts as having used no CPU.
        long appTotalTime = 0;
        if (pid > 0) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid
                        + "/stat")), 2048);
                String line = reader.readLine();
                reader.close();
                // After a single-space split, indices 13 to 16 are the kernel's utime, stime,
                // cutime and cstime fields, in clock ticks.
                String[] toks = line.split(" ");
                if (toks.length > 16) {
                    long utime = Long.parseLong(toks[13]);
                    long stime = Long.parseLong(toks[14]);
                    long cutime = Long.parseLong(toks[15]);
                    long cstime = Long.parseLong(toks[16]);
                    appTotalTime = utime + stime + cutime + cstime;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appTotalTime;
    }

    /**
     * Takes a baseline per app through getRunningApp, waits, then reads app and total CPU time
     * again to get each app's share of the interval; results come sorted by percent, highest
     * first.
     */
    public List<HighConsumptionItem> getCpuUsage() {
        List<HighConsumptionItem> list;
        try {
            list = getRunningApp();
        } catch (Exception e) {
            // If collecting the processes fails, an empty list is returned and the round finds no
            // candidates.
            list = new ArrayList<HighConsumptionItem>();
        }

        try {
            // The 200 ms gap is the sampling window; without it both samples would be almost equal
            // and every percent near 0.
            Thread.sleep(200);
        } catch (Exception e) {
        }

        for (HighConsumptionItem item : list) {
            try {
                // screenTime holds the app's baseline CPU ticks and cpuTime the system baseline,
                // both set in getRunningApp.
                long startApp = item.screenTime; // process's first time of cpu
                long startSystem = item.cpuTime; // total cpu time's first time
                long endApp = getAppCpuTime(item.uid);
                long endSystem = getTotalCpuTime();
                float percent;
                if (endSystem > startSystem) {
                    // Long division truncates before rounding: an app delta of 30 ticks over a
                    // total delta of 150 gives 3000 / 150 = 20 percent; a delta of 29 gives 19.
                    percent = (Math.round(100 * (endApp - startApp) / (endSystem - startSystem)));
                } else {
                    percent = 0;
                }

                // Out-of-range values, such as an app read that failed to 0 against a nonzero
                // baseline, leave that item's percent unchanged.
                if (percent < 0 || percent > 100) {
                    continue;
                }
                item.percent = percent;
            } catch (Exception e) {
            }
        }

        // Descending order puts the busiest apps first, which decides the six icons in the
        // notification.
        Collections.sort(list, new CpuUsageComparator());
        return list;
    }

    /**
     * Measures one process's share of total CPU ticks over a 100 ms window by reading both
     * counters before and after the sleep.
     */
    public float getProcessCpuRate(int pid) {

        float totalCpuTime1 = getTotalCpuTime();
        float appCpuTime1 = getAppCpuTime(pid);
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        float totalCpuTime2 = getTotalCpuTime();
        float appCpuTime2 = getAppCpuTime(pid);

        // With totals of 1000 and 1010 and app times of 500 and 503, this gives round(3 * 100 /
        // 10) = 30.
        return Math.round((appCpuTime2 - appCpuTime1) * 100 / (totalCpuTime2 - totalCpuTime1));
    }

    /**
     * Collects running app processes and running services, skipping this app's own names and both
     * ignore lists, and gives each item a CPU baseline for getCpuUsage.
     */
    public List<HighConsumptionItem> getRunningApp() {
        List<HighConsumptionItem> highConsumptionItems = new ArrayList<HighConsumptionItem>(0);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        Set<String> stringSet = new HashSet<String>();
        PackageManager pm = service.getPackageManager();
        if (procList != null) {
            for (int i = 0; i < procList.size(); i++) {
                ApplicationInfo appInfo;
                // The pid goes into item.uid, and the CPU and memory reads in this class use it as
                // a pid.
                int uid = procList.get(i).pid;
                try {
                    // Processes whose name is not an installed package name throw here and are
                    // skipped.
                    appInfo = pm.getApplicationInfo(procList.get(i).processName, 0);
                    HighConsumptionItem item = new HighConsumptionItem();
                    String name = procList.get(i).processName;
                    if (name != null && !name.contains("fentedex")
                            && !IgnoreListConfig.getMustIgnoreSysPkg().contains(name)
                            && !IgnoreListConfig.getIgnore_NoShow_Pkg().contains(name)) {
                        item.packageName = procList.get(i).processName;
                        item.label = appInfo.loadLabel(pm).toString();
                        item.uid = uid;
                        // The system and app baselines are read at nearly the same moment so
                        // getCpuUsage can diff both against one later sample.
                        item.cpuTime = getTotalCpuTime();
                        item.screenTime = getAppCpuTime(uid);
                        stringSet.add(item.label);
                        highConsumptionItems.add(item);
                    }

                } catch (Exception e) {

                }
            }
        }

        // Services add apps that have no listed app process; a service's package is used only when
        // its label is not already in the set.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            int uid = serviceList.get(i).pid;
            String name = serviceList.get(i).service.getPackageName();
            if (name == null || name.contains("fentedex")
                    || IgnoreListConfig.getMustIgnoreSysPkg().contains(name)
                    || IgnoreListConfig.getIgnore_NoShow_Pkg().contains(name)) {
            } else {
                ApplicationInfo appInfo;
                try {
                    appInfo = pm.getApplicationInfo(name, 0);
                    HighConsumptionItem item = new HighConsumptionItem();
                    item.label = appInfo.loadLabel(pm).toString();
                    item.packageName = name;
                    item.uid = uid;
                    item.cpuTime = getTotalCpuTime();
                    item.screenTime = getAppCpuTime(uid);
                    // Labels gathered from both loops dedupe services, so several services of one
                    // app add a single item.
                    if (!stringSet.contains(appInfo.loadLabel(pm).toString())) {
                        stringSet.add(appInfo.loadLabel(pm).toString());
                        highConsumptionItems.add(item);
                    }
                } catch (Exception e) {
                }
            }
        }
        stringSet.clear();
        return highConsumptionItems;
    }

    /**
     * Sums seven counters from the aggregate "cpu" line of /proc/stat; returns 0 if the file
     * cannot be read or parsed.
     */
    public long getTotalCpuTime() {
        long appTotalTime = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 2048);
            String line = reader.readLine();
            reader.close();
            // The line begins "cpu" followed by two spaces, so splitting on one space leaves an
            // empty token at index 1 and the counters start at index 2.
            String[] toks = line.split(" ");
            if (toks.length > 8) {
                long user = Long.parseLong(toks[2]);
                long nice = Long.parseLong(toks[3]);
                long system = Long.parseLong(toks[4]);
                long idle = Long.parseLong(toks[6]);
                long ioWait = Long.parseLong(toks[5]);
                long irq = Long.parseLong(toks[7]);
                long softirq = Long.parseLong(toks[8]);

                appTotalTime = user + nice + system + idle + ioWait + irq + softirq;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appTotalTime;
    }

    /**
     * Orders items by percent, highest first; equal percents compare as 0.
     */
    final class CpuUsageComparator implements Comparator<HighConsumptionItem> {

        public int compare(HighConsumptionItem item1, HighConsumptionItem item2) {
            if (item1.percent > item2.percent)
                return -1;
            else if (item1.percent < item2.percent)
                return 1;
            return 0;
        }
    }

}
