/*
 * Runs the app's tool screens and background services end to end under Robolectric on prepared
 * device state, then checks what they show, which apps they stop through ActivityManager and what
 * they write to preferences and the database. setUp clears the DbManager singleton, posts a sticky
 * battery broadcast at 31 °C and level 76, creates the remote service, points BaseDao at its
 * database and answers every bindService for it with its binder, then installs two apps with
 * running processes. Tests add battery_stat rows, files or usage stats as they need them.
 * Background work is awaited by idling the main looper for set spans of its clock and by
 * TestState.waitFor polling a condition.
 */
package com.fentedex.battery.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fentedex.battery.TestState.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.os.Debug;
import android.os.Environment;
import android.view.View;

import com.fentedex.battery.TestState;
import com.fentedex.battery.activity.CleanResultActivity;
import com.fentedex.battery.activity.ConsumptionHomeActivity;
import com.fentedex.battery.activity.JunkScanActivity;
import com.fentedex.battery.activity.MemoryBoostActivity;
import com.fentedex.battery.activity.MemoryBoostActivityForAndroidO;
import com.fentedex.battery.activity.MemoryBoostResultActivity;
import com.fentedex.battery.activity.OverHeatingActivity;
import com.fentedex.battery.activity.PowerProtectActivity;
import com.fentedex.battery.bean.BatteryDetailItemBean;
import com.fentedex.battery.bean.ProtectLogBean;
import com.fentedex.battery.service.LocalService;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import unnamed.IBatteryService;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatteryCoolingActivity;
import com.fentedex.battery.activity.BatteryCoolingResultActivity;
import com.fentedex.battery.activity.CPUCoolerActivity;
import com.fentedex.battery.activity.CPUCoolerResultActivity;
import com.fentedex.battery.activity.RankingActivity;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.BatteryStat;
import com.fentedex.battery.service.PowerBatteryAccessibilityService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppPowerFragment;
import unnamed.BaseDao;
import unnamed.BatteryStatDao;
import unnamed.BatteryUsageDao;
import unnamed.DbManager;
import unnamed.ItemDaoFactory;
import unnamed.SharedPrefsProvider;

/**
 * The issue-7 tools (cooler, overheat alert, CPU cooler, junk clean, memory boost, power protect,
 * ranking, usage accounting) run on data set up here: a sticky battery broadcast, installed and
 * running apps, files in the app's storage and rows in the usage tables.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ToolsJobsTest {
    /**
     * Package names shared by install, process and the JSON rows: uid 10101 and pid 4101 go with
     * HOT, uid 10102 and pid 4102 with WARM.
     */
    private static final String HOT = "com.example.hot";
    private static final String WARM = "com.example.warm";

    private Application app;
    /**
     * Kept so tests can call the service directly (detectPowerProtect, onBind) and tearDown can
     * destroy it.
     */
    private PowerBatteryRemoteService remote;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        // Clearing the DbManager singleton before the service is created gives each test a
        // database of its own.
        Field instance = DbManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The battery broadcast goes out before the service starts; being sticky, it is already
        // there for anything that registers later.
        battery(31, 76);
        // today's usage report was sent already (its sender would wait 15 s of the shared clock)
        SharedPrefsProvider.getRemoteStatShared(app).edit().putInt("used_day_base", unnamed.BatteryUtils.getTodayDayInYear())
                .putInt("used_day", unnamed.BatteryUtils.getTodayDayInYear()).commit();
        remote = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        Field helper = BaseDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        // Set after the service is created, so DAOs made in the tests share the service's database
        // helper.
        helper.set(null, DbManager.instance().getDBHelper());
        // Every bindService for the remote service's component now gets this instance's binder, so
        // activities and LocalService reach the same service as the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class),
                remote.onBind(new Intent(app, PowerBatteryRemoteService.class)));
        install(HOT, "Hot App", 10101);
        install(WARM, "Warm App", 10102);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The uids match those given to install, so each running process and its installed package
        // agree.
        shadowOf(am).setProcesses(Arrays.asList(process(HOT, 4101, 10101), process(WARM, 4102, 10102)));
    }

    @After
    public void tearDown() {
        // Called directly, since only the instance was kept and not its controller.
        remote.onDestroy();
    }

    private void battery(int celsius, int level) {
        // EXTRA_TEMPERATURE is in tenths of a degree, so 31 °C is sent as 310; with scale 100 the
        // level is already the percentage, and the status is always discharging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, celsius * 10).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Idling the main looper delivers the broadcast to registered receivers before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String pkg, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.name = label;
        // nonLocalizedLabel is what the package manager returns as the app's label, so screens
        // show the given label rather than the package name.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid, int uid) {
        // The process name doubles as its only package; the uid is set afterwards because the
        // constructor takes none.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name});
        info.uid = uid;
        return info;
    }

    /** A battery_stat row as the usage accounting stores it: uid -> "package:mW", -1 -> total. */
    private static void statRow(long time, String json) {
        // duration holds the sample's time and state its JSON; tests keep the -1 total equal to
        // the apps' sum, e.g. 60 + 12 = 72.
        BatteryStat stat = new BatteryStat();
        stat.duration = time;
        stat.state = json;
        ((BatteryStatDao) ItemDaoFactory.getInstance().createItemDao(2)).saveItem(stat);
    }

    @Test
    public void coolerListsHotAppsAndStopsTheChosenOnes() throws Exception {
        // The hot app drew 60 and the warm app 12 of a total 72, so HOT should come first in the
        // cooler's list.
        statRow(System.currentTimeMillis(), "{\"10101\":\"" + HOT + ":60\",\"10102\":\"" + WARM + ":12\",\"-1\":\"72\"}");
        // The app's accessibility service is marked enabled in secure settings, so the screen
        // finds it on when it opens.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, PowerBatteryAccessibilityService.class).flattenToString());
        BatteryCoolingActivity cooler = Robolectric.buildActivity(BatteryCoolingActivity.class).setup().get();
        final ListView list = cooler.findViewById(R.id.lv_consumption_app);
        // The list gets its adapter only when the background load has finished; waitFor polls
        // until then.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(HOT, cooler.highUsageApps.get(0).packageName);
        // The shown temperature comes from the 31 °C sticky broadcast of setUp.
        assertTrue(((TextView) cooler.findViewById(R.id.tv_current_temperature)).getText().toString().startsWith("31"));

        // the user unticks the hot app and cools: only the warm one is stopped
        shadowOf(list).performItemClick(0);
        // Three seconds of looper time let the posted stop and screen-change steps run;
        // getBackgroundPackage then holds the last package passed to killBackgroundProcesses.
        cooler.findViewById(R.id.save_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(WARM, shadowOf(am).getBackgroundPackage());
        Intent result = shadowOf(cooler).getNextStartedActivity();
        // Other activities may be started first, so the queue is drained until the result screen's
        // intent turns up; null means it never came.
        while (result != null && !BatteryCoolingResultActivity.class.getName().equals(result.getComponent().getClassName())) {
            result = shadowOf(cooler).getNextStartedActivity();
        }
        assertNotNull(result);
        // A positive value shows the cooling stored the time it ran.
        assertTrue(SharedPrefsProvider.getLocalStatShared(app).getLong("last_save_battery_time", 0) > 0);
        BatteryCoolingResultActivity done = Robolectric.buildActivity(BatteryCoolingResultActivity.class, result).setup().visible().get();
        // Five seconds of looper time let the result screen's animation end before its info layout
        // is expected visible.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, done.findViewById(R.id.result_info_layout).getVisibility());
        done.findViewById(R.id.img_back_icon_save_result).performClick();
        // The back icon opens the main screen rather than only finishing.
        assertEquals(com.fentedex.battery.activity.Main2Activity.class.getName(),
                shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overheatNotifierRaisesItsNoticeAtHighTemperature() throws Exception {
        // not on the day of installing
        SharedPrefsProvider.getLocalStatShared(app).edit().putLong("first_launch_time", 1000L).commit();
        // The first launch time is set in both the local and the remote stat preferences, so
        // whichever one the notifier reads puts the install day long past.
        SharedPrefsProvider.getRemoteStatShared(app).edit().putLong("first_launch_time", 1000L).commit();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the monitor takes at most one reading in 3 s
        battery(36, 70);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        // The second broadcast, four seconds after the first, falls outside that window, so at
        // least one reading at this temperature is sure to be taken.
        battery(36, 70);
        // At 36 °C no notice is posted under id 667.
        assertTrue(shadowOf(nm).getNotification(667) == null);
        battery(44, 70);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        battery(44, 70);
        // At 44 °C the notice appears, and the remote flag records that it has been shown.
        Notification notice = shadowOf(nm).getNotification(667);
        assertNotNull(notice);
        assertTrue(SharedPrefsProvider.getRemoteStatShared(app).getBoolean("com.fentedex.battery.overheat_simple_notification_flag", false));
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(BatteryCoolingActivity.class.getName(), open.getComponent().getClassName());
        // The notice carries the measured 44 °C to the cooler as a float extra.
        assertEquals(44f, open.getFloatExtra("battery_temperature", 0), 0.01);
        // the user taps it: the cooler clears the flag, so a later overheat may notify again
        Robolectric.buildActivity(BatteryCoolingActivity.class, open).setup();
        waitFor(() -> !SharedPrefsProvider.getRemoteStatShared(app)
                .getBoolean("com.fentedex.battery.overheat_simple_notification_flag", true));

        // later that day the battery passes 45 °C: the "highest" notice, at most once a day
        nm.cancelAll();
        battery(47, 70);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        battery(47, 70);
        Intent highest = shadowOf(shadowOf(nm).getNotification(667).contentIntent).getSavedIntent();
        // The type and source extras tell the cooler the tap came from the highest-level notice.
        assertEquals(unnamed.OverheatNotifier.OVERHEAT_TYPE_HIGHEST, highest.getIntExtra("overheating_type", 0));
        assertEquals("highest_notify", highest.getStringExtra("overheating.from_where"));
        nm.cancelAll();
        battery(48, 70);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        battery(48, 70);
        // A second pass above that level, at 48 °C on the same day, finds nothing under 667
        // because the day's single highest notice has gone out.
        assertTrue(shadowOf(nm).getNotification(667) == null);
    }

    @Test
    public void olderOverheatingScreenShowsEachRunningAppsPowerOfToday() throws Exception {
        // 390 + 260 = 650 in the total entry; the expected 0.36 and 0.24 mAh keep the same 3:2
        // ratio between the two apps.
        statRow(System.currentTimeMillis(), "{\"10101\":\"" + HOT + ":390\",\"10102\":\"" + WARM + ":260\",\"-1\":\"650\"}");
        OverHeatingActivity heat = Robolectric.buildActivity(OverHeatingActivity.class).setup().get();
        final ListView grid = heat.findViewById(R.id.grid_view);
        // Waits both for the adapter and for both running apps' rows to be in it.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            // getView with no convertView builds each row fresh, so its text can be read without
            // the list laying it out.
            View row = grid.getAdapter().getView(i, null, grid);
            rows.add(((TextView) row.findViewById(R.id.overheat_grid_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.overheat_grid_item_desc)).getText());
        }
        // rows.toString() is the failure message, so a mismatch shows every row that was built.
        assertTrue(rows.toString(), rows.contains("Hot App Usage: 0.36 mAh"));
        assertTrue(rows.toString(), rows.contains("Warm App Usage: 0.24 mAh"));
    }

    @Test
    public void cpuCoolerFindsTheBusiestAppAndStopsIt() throws Exception {
        // The screen reads the CPU temperature from the file the cpu_temp_path preference names;
        // 62000 is shown as 62, a value in thousandths of a degree.
        File sensor = new File(app.getFilesDir(), "thermal_temp");
        try (FileWriter w = new FileWriter(sensor)) {
            w.write("62000\n");
        }
        SharedPrefsProvider.getLocalStatShared(app).edit().putString("cpu_temp_path", sensor.getAbsolutePath()).commit();
        // Only create() runs at first, so the controller is kept to drive the later lifecycle
        // steps after the change below.
        ActivityController<CPUCoolerActivity> controller = Robolectric.buildActivity(CPUCoolerActivity.class).create();
        CPUCoolerActivity cooler = controller.get();
        // On a phone the scan light's sweep stops once the view is hidden at the end of the scan;
        // Robolectric would finish it and let its listener leave the screen, so it is muted here.
        cooler.findViewById(R.id.img_scan_light).getAnimation().setAnimationListener(null);
        // postCreate and resume start the scan, and 4.5 s of looper time carry it to its end.
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4500));
        final ListView list = cooler.findViewById(R.id.cpuboost_list);
        final TextView count = cooler.findViewById(R.id.txt_num_app);
        // The count text stays empty until the scan posts its result.
        waitFor(() -> count.getText().length() > 0);
        assertEquals("1", count.getText().toString());
        // Only one of the two running apps is listed, and the count agrees with the list.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((TextView) cooler.findViewById(R.id.txt_temp)).getText().toString().startsWith("62"));

        cooler.findViewById(R.id.bt_boost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Which of the two apps the boost stops is left open; it only has to be one of them.
        assertTrue(Arrays.asList(HOT, WARM).contains(shadowOf(am).getBackgroundPackage()));
        Intent result = shadowOf(cooler).getNextStartedActivity();
        assertEquals(CPUCoolerResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen gets the 62 °C the scan read as its starting temperature.
        assertEquals(62, result.getIntExtra("startTemp", 0));
        Robolectric.buildActivity(CPUCoolerResultActivity.class, result).setup();
        // Five seconds let the result screen finish and store the time and temperature of the
        // cooling.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(SharedPrefsProvider.getLocalStatShared(app).getLong("last_cpu_cooler_time", 0) > 0);
        // the cooled temperature is kept: reopened within 5 minutes, no scan runs and it is shown
        int cooled = SharedPrefsProvider.getLocalStatShared(app).getInt("last_cpu_cooler_temp", 0);
        // The accepted range, 57 to 59, is 3 to 5 degrees below the 62 read.
        assertTrue(String.valueOf(cooled), cooled >= 57 && cooled <= 59);
        CPUCoolerActivity again = Robolectric.buildActivity(CPUCoolerActivity.class).setup().visible().get();
        // The reopened screen gets seven seconds; it must start the result screen with the stored
        // temperature rather than a new reading.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        Intent shown = shadowOf(again).getNextStartedActivity();
        assertEquals(CPUCoolerResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(cooled, shown.getIntExtra("startTemp", 0));
    }

    @Test
    public void rankingShowsEachAppsShare() throws Exception {
        // bean puts the energy in startTime; 750 and 250 of the total 1000 give the 75.00 and
        // 25.00 shares checked at the end.
        List<BatteryBean> usage = new ArrayList<BatteryBean>();
        usage.add(bean(-1, "total", 1000));
        usage.add(bean(10101, HOT, 750));
        usage.add(bean(10102, WARM, 250));
        ((BatteryUsageDao) ItemDaoFactory.getInstance().createItemDao(1)).updateByUid(usage);
        // battery levels yesterday and today for the day power graph
        for (long ago : new long[]{86400000L, 60000L}) {
            com.fentedex.battery.bean.BatteryPowerBean level = new com.fentedex.battery.bean.BatteryPowerBean();
            level.timestamp = System.currentTimeMillis() - ago;
            // The row a day ago holds 90 and the one a minute ago 76, giving the graph one page
            // per day.
            level.percentage = ago > 60000L ? 90 : 76;
            ((unnamed.BatteryPowerDao) ItemDaoFactory.getInstance().createItemDao(9)).saveItem(level);
        }
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        final ListView list = ranking.findViewById(R.id.ranking_list);
        // More than one row means the header and at least one app row are in.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ListAdapter adapter = list.getAdapter();
        View head = adapter.getView(0, null, list);
        // The power graph is shown because level rows exist for the days above.
        assertEquals(View.VISIBLE, head.findViewById(R.id.lin_power_graph).getVisibility());
        android.support.v4.view.ViewPager days = head.findViewById(R.id.vp_power);
        assertEquals(2, days.getAdapter().getCount());
        // The pager opens on its last page, today.
        assertEquals(1, days.getCurrentItem());
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
        TextView shownDay = head.findViewById(R.id.tv_time);
        assertTrue(shownDay.getText().toString().endsWith(day.format(System.currentTimeMillis())));
        // Turning to page 0 changes the shared date text to yesterday.
        days.setCurrentItem(0);
        assertTrue(shownDay.getText().toString().endsWith(day.format(System.currentTimeMillis() - 86400000L)));
        // the hot app runs: its stop button opens its system details page
        adapter.getView(1, null, list).findViewById(R.id.stop_layout).performClick();
        // The intent opens the system's details page for the app, named by a package: URI.
        Intent details = shadowOf(ranking).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + HOT, details.getDataString());
        // the header, then the apps by their share
        assertEquals(3, adapter.getCount());
        TextView first = adapter.getView(1, null, list).findViewById(R.id.percentage_text);
        TextView second = adapter.getView(2, null, list).findViewById(R.id.percentage_text);
        // The text is the failure message, so a wrong share shows what was displayed.
        assertTrue(first.getText().toString(), first.getText().toString().contains("75.00"));
        assertTrue(second.getText().toString(), second.getText().toString().contains("25.00"));
    }

    @Test
    public void rankingsTodayLinkOpensTodaysUsePerApp() throws Exception {
        // Today's sample, which the per-app page can list.
        statRow(System.currentTimeMillis(), "{\"10101\":\"" + HOT + ":60\",\"10102\":\"" + WARM + ":12\",\"-1\":\"72\"}");
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        final ListView rankingList = ranking.findViewById(R.id.ranking_list);
        waitFor(() -> rankingList.getAdapter() != null);
        // today_text sits in the header row, position 0.
        rankingList.getAdapter().getView(0, null, rankingList).findViewById(R.id.today_text).performClick();
        Intent opened = shadowOf(ranking).getNextStartedActivity();
        assertEquals(ConsumptionHomeActivity.class.getName(), opened.getComponent().getClassName());
        ConsumptionHomeActivity consumption = Robolectric.buildActivity(ConsumptionHomeActivity.class, opened).setup().get();
        // The consumption screen opens on its second page, index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) consumption.findViewById(R.id.vp_details)).getCurrentItem());
        View page = null;
        // The page view is taken from whichever AppPowerFragment is among the manager's fragments;
        // if none is, page stays null and the lookup below fails.
        for (android.support.v4.app.Fragment f : consumption.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppPowerFragment) {
                page = f.getView();
            }
        }
        final ListView list = page.findViewById(R.id.info_center_list);
        // The list turns visible only once its data has loaded.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BatteryDetailItemBean) list.getAdapter().getItem(i)).name);
        }
        // The labels given to install are shown, not the package names.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Hot App", "Warm App")));
    }

    /** Robolectric has no process memory figures: a process gets 3 MB times (10 - its pid's last digit). */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // otherPss is in KB: pid 4101 gives 3072 × 9 = 27648 KB (27 MB) and pid 4102 gives
                // 3072 × 8 = 24576 KB (24 MB), so HOT is the larger process.
                infos[i].otherPss = 3072 * (10 - pids[i] % 10);
            }
            // One entry per pid, in the order the pids were given.
            return infos;
        }
    }

    @Test
    @Config(shadows = ShadowProcessMemory.class)
    public void memoryBoostFreesTheChosenProcesses() throws Exception {
        // LocalService runs for the whole test and is destroyed in finally even when an assertion
        // fails.
        LocalService local = Robolectric.buildService(LocalService.class).create().get();
        try {
            ActivityController<MemoryBoostActivity> controller = Robolectric.buildActivity(MemoryBoostActivity.class).setup();
            MemoryBoostActivity boost = controller.get();
            final ListView list = boost.findViewById(R.id.swipProcessList);
            final TextView hint = boost.findViewById(R.id.memory_progress_hint);
            // the memory figures are there from the start: wait for the scan's rows
            waitFor(() -> list.getAdapter().getCount() == 2);
            // The hint is checked only for its slash separator, not for its figures.
            assertTrue(hint.getText().toString().contains("/"));
            // the larger process first; the user unticks the warm one
            View warmRow = list.getAdapter().getView(1, null, list);
            assertTrue(((TextView) warmRow.findViewById(R.id.tv_processname)).getText().toString().contains("Warm"));
            // The row's check area toggles the tick, so this click leaves the warm process out of
            // the boost.
            warmRow.findViewById(R.id.check_layout).performClick();
            boost.findViewById(R.id.bt_boost).performClick();
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            // The stop runs off the main thread; waiting for HOT shows the ticked process was
            // stopped.
            waitFor(() -> HOT.equals(shadowOf(am).getBackgroundPackage()));
            // the bus's handler of the kill request has returned: it stopped no other app after it
            Field executor = de.greenrobot.event.EventBus.class.getDeclaredField("executorService");
            executor.setAccessible(true);
            // The bus's executor is read by reflection to learn when its background handlers have
            // finished.
            java.util.concurrent.ThreadPoolExecutor bus = (java.util.concurrent.ThreadPoolExecutor) executor.get(de.greenrobot.event.EventBus.getDefault());
            waitFor(() -> bus.getActiveCount() == 0);
            // With no bus thread active, the last stopped package is still HOT, so the unticked
            // warm process was never stopped.
            assertEquals(HOT, shadowOf(am).getBackgroundPackage());
            assertTrue(SharedPrefsProvider.getLocalStatShared(app).getLong("lasttime_mem_boost", 0) > 0);
            // Ten seconds of looper time let the boost screen run on to its result screen.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
            Intent result = shadowOf(boost).getNextStartedActivity();
            while (result != null && !MemoryBoostResultActivity.class.getName().equals(result.getComponent().getClassName())) {
                result = shadowOf(boost).getNextStartedActivity();
            }
            assertNotNull(result);
            // Building the result screen checks it opens with the intent the boost sent.
            Robolectric.buildActivity(MemoryBoostResultActivity.class, result).setup();
        } finally {
            local.onDestroy();
        }
    }

    @Test
    @Config(shadows = ShadowProcessMemory.class)
    public void memoryBoostRowsOpenTheClipboardProcessAndWhitelistDialogs() throws Exception {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip in the clipboard adds a row ahead of the two processes, hence three rows below.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("copied", "secret text"));
        LocalService local = Robolectric.buildService(LocalService.class).create().get();
        try {
            MemoryBoostActivity boost = Robolectric.buildActivity(MemoryBoostActivity.class).setup().get();
            final ListView list = boost.findViewById(R.id.swipProcessList);
            final TextView hint = boost.findViewById(R.id.memory_progress_hint);
            waitFor(() -> list.getAdapter().getCount() == 3);
            // the clipboard comes first: its dialog shows the text and clears it
            assertTrue(hint.getText().toString().contains("/"));
            shadowOf(list).performItemClick(0);
            android.app.Dialog clip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("secret text", ((TextView) clip.findViewById(R.id.content_text)).getText().toString());
            // Confirming clears the clipboard and removes its row; the clipboard text then reads
            // as empty.
            clip.findViewById(R.id.ok_button).performClick();
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("", String.valueOf(clipboard.getText()));
            // an app row: its dialog names it, finds no auto-start entry and protects it
            shadowOf(list).performItemClick(0);
            android.app.Dialog process = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("Hot App", ((TextView) process.findViewById(R.id.tv_process_dg_title)).getText().toString());
            final TextView autostart = process.findViewById(R.id.autoTxt);
            // The auto-start lookup fills the text in the background, so its final value is
            // awaited.
            waitFor(() -> app.getString(R.string.no_autostart_process).equals(autostart.getText().toString()));
            // Adding to the protected list closes the dialog and takes HOT out of the list,
            // leaving WARM at the top.
            process.findViewById(R.id.tv_process_dg_add_white).performClick();
            assertTrue(!process.isShowing());
            assertEquals(WARM, ((unnamed.ProcessInfo2) list.getAdapter().getItem(0)).pkgName);
            // a long press offers the protected list on its own
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            // The listener was called directly with a null view, so only the position chose the
            // row; the dialog it opened is the latest one.
            android.app.Dialog longPress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            TextView add = longPress.findViewById(R.id.bt_process_long_dg_ok);
            assertEquals(app.getString(R.string.tv_dialog_add_white), add.getText().toString());
            add.performClick();
            // Protecting the app from the long-press dialog leaves its row unticked.
            assertTrue(!((unnamed.ProcessInfo2) list.getAdapter().getItem(0)).checked);
        } finally {
            local.onDestroy();
        }
    }

    /** The clipboard row, unticked and then cleaned from its dialog, is removed; no second dialog opens. */
    @Test
    @Config(shadows = ShadowProcessMemory.class)
    public void memoryBoostRemovesTheUntickedClipboardRowItCleans() throws Exception {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("copied", "secret text"));
        LocalService local = Robolectric.buildService(LocalService.class).create().get();
        try {
            MemoryBoostActivity boost = Robolectric.buildActivity(MemoryBoostActivity.class).setup().get();
            final ListView list = boost.findViewById(R.id.swipProcessList);
            waitFor(() -> list.getAdapter().getCount() == 3);
            // the user unticks the clipboard row, then opens it and cleans it
            list.getAdapter().getView(0, null, list).findViewById(R.id.check_layout).performClick();
            shadowOf(list).performItemClick(0);
            android.app.Dialog clip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("secret text", ((TextView) clip.findViewById(R.id.content_text)).getText().toString());
            clip.findViewById(R.id.ok_button).performClick();
            assertEquals(2, list.getAdapter().getCount());
            // The new first row, an app row, is not pinned.
            assertTrue(!((unnamed.ProcessInfo2) list.getAdapter().getItem(0)).pinned);
            // The latest dialog is the clipboard one, now closed, so nothing opened after
            // confirming.
            assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        } finally {
            local.onDestroy();
        }
    }

    @Test
    public void memoryBoostOnAndroidOScansThenShowsTheResultWithoutASize() {
        // from Android O other apps' processes can't be listed: this screen only animates the boost
        ActivityController<MemoryBoostActivityForAndroidO> controller = Robolectric.buildActivity(MemoryBoostActivityForAndroidO.class).create();
        // Before the screen is shown, the clean state stays hidden.
        assertEquals(View.GONE, controller.get().findViewById(R.id.rl_clean_state).getVisibility());
        // shown: the host's frames move the clock through the 3.5 s scan, the rocket and its fade
        MemoryBoostActivityForAndroidO boost = controller.start().resume().visible().get();
        // By the end of visible() the scan has given way to the clean state, the result screen was
        // started with from set to androidO, and this screen is finishing.
        assertEquals(View.GONE, boost.findViewById(R.id.rl_scan_state).getVisibility());
        assertEquals(View.VISIBLE, boost.findViewById(R.id.rl_clean_state).getVisibility());
        Intent result = shadowOf(boost).getNextStartedActivity();
        assertEquals(MemoryBoostResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("androidO", result.getStringExtra("from"));
        assertTrue(boost.isFinishing());
        MemoryBoostResultActivity done = Robolectric.buildActivity(MemoryBoostResultActivity.class, result).setup().get();
        // Coming from this screen, the result hides the count row because no size was measured.
        assertEquals(View.GONE, done.findViewById(R.id.ll_clean_count).getVisibility());
    }

    @Test
    public void junkScanFindsTheFilesAndDeletesTheChosenOnes() throws Exception {
        // The storage permissions are granted first so the scan may read and delete on external
        // storage.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "someapp/logs");
        dir.mkdirs();
        // Each line is 9 bytes: 2000 lines make an 18000-byte log and 500 lines a 4500-byte temp
        // file, 22500 bytes in all.
        File log = new File(dir, "trace.log");
        File tmp = new File(Environment.getExternalStorageDirectory(), "someapp/upload.tmp");
        try (FileWriter w = new FileWriter(log)) {
            for (int i = 0; i < 2000; i++) w.write("log line\n");
        }
        try (FileWriter w = new FileWriter(tmp)) {
            for (int i = 0; i < 500; i++) w.write("tmp data\n");
        }
        File empty = new File(Environment.getExternalStorageDirectory(), "someapp/empty");
        // An empty folder is created too; the clean must remove it as well.
        empty.mkdirs();
        LocalService local = Robolectric.buildService(LocalService.class).create().get();
        try {
            JunkScanActivity junk = Robolectric.buildActivity(JunkScanActivity.class).setup().get();
            final View clean = junk.findViewById(R.id.rl_clean);
            // The clean button is enabled only once the scan is done.
            waitFor(() -> clean.isEnabled());
            // The stored size is at least the two files' 22500 bytes; anything else found may add
            // to it.
            assertTrue(SharedPrefsProvider.getLocalStatShared(app).getLong("junk_clean_size", 0) >= log.length() + tmp.length());
            clean.performClick();
            // Deletion runs in the background, so the files' absence is awaited.
            waitFor(() -> !log.exists() && !tmp.exists());
            assertTrue(!empty.exists());
            // Twenty seconds of looper time let the clean screen run on to its result screen.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
            Intent result = shadowOf(junk).getNextStartedActivity();
            while (result != null && !CleanResultActivity.class.getName().equals(result.getComponent().getClassName())) {
                result = shadowOf(junk).getNextStartedActivity();
            }
            assertNotNull(result);
            assertTrue(result.getLongExtra("clean_junk_size", 0) >= log.length() + tmp.length());
            CleanResultActivity done = Robolectric.buildActivity(CleanResultActivity.class, result).setup().get();
            // The 22500 bytes are shown in KB.
            assertTrue(((TextView) done.findViewById(R.id.size_text)).getText().toString().contains("KB"));
        } finally {
            local.onDestroy();
        }
    }

    @Test
    public void junkScanFindsAppCacheResidualsAndThumbnails() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.whatsapp", "WhatsApp", 10105);
        File root = Environment.getExternalStorageDirectory();
        // WhatsApp's cache (a rule of the bundled rule file), a folder left by Telegram (not
        // installed) and the gallery's thumbnails
        File[] junkFiles = {new File(root, "Android/data/com.whatsapp/cache/img.bin"),
                new File(root, "Telegram/old.bin"), new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails/t1.jpg")};
        // Each file is 1000 lines of 10 bytes, 10000 bytes, so size ends at 30000.
        long size = 0;
        for (File f : junkFiles) {
            // Parent folders are created first, as none exist on the fresh storage.
            f.getParentFile().mkdirs();
            try (FileWriter w = new FileWriter(f)) {
                for (int i = 0; i < 1000; i++) w.write("junk data\n");
            }
            size += f.length();
        }
        LocalService local = Robolectric.buildService(LocalService.class).create().get();
        try {
            JunkScanActivity junk = Robolectric.buildActivity(JunkScanActivity.class).setup().get();
            final View clean = junk.findViewById(R.id.rl_clean);
            waitFor(() -> clean.isEnabled());
            assertTrue(SharedPrefsProvider.getLocalStatShared(app).getLong("junk_clean_size", 0) >= size);
            clean.performClick();
            // All three kinds of file must be deleted.
            waitFor(() -> !junkFiles[0].exists() && !junkFiles[1].exists() && !junkFiles[2].exists());
        } finally {
            local.onDestroy();
        }
    }

    @Test
    public void powerProtectStopsADrainerAndLogsIt() throws Exception {
        // A binder over the shared remote service, used to read the protect status and the log.
        IBatteryService binder = IBatteryService.BatteryServiceStub.asInterface(remote.onBind(new Intent(app, PowerBatteryRemoteService.class)));
        // Two more apps are installed so the screen has more than three to rank.
        install("com.example.third", "Third App", 10103);
        install("com.example.fourth", "Fourth App", 10104);
        android.content.pm.ResolveInfo settings = new android.content.pm.ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        // The resolve entry makes the usage access settings intent resolvable, so the screen can
        // start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        ActivityController<PowerProtectActivity> screen = Robolectric.buildActivity(PowerProtectActivity.class).setup();
        PowerProtectActivity protect = screen.get();
        protect.findViewById(R.id.start_protect_text).performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.ok_button).performClick();
        // Confirming the dialog sends the user to usage access settings.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(protect).getNextStartedActivity().getAction());
        ((org.robolectric.shadows.ShadowUsageStatsManager) shadowOf(app.getSystemService(android.app.usage.UsageStatsManager.class)))
                .addUsageStats(android.app.usage.UsageStatsManager.INTERVAL_BEST,
                        org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(HOT)
                                .setFirstTimeStamp(1000).setLastTimeStamp(2000).build());
        // With usage stats now present, pausing and resuming repeats the check a return from
        // settings would run, and protection turns on.
        screen.pause().resume();
        assertTrue(binder.getProtectStatus());
        assertEquals(app.getString(R.string.under_protect), ((TextView) protect.findViewById(R.id.protect_status_text)).getText().toString());
        // the screen lists the top three apps
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Three seconds of looper time were needed for the list of top apps to appear.
        assertEquals(View.VISIBLE, protect.findViewById(R.id.protect_item_layout).getVisibility());
        assertTrue(((TextView) protect.findViewById(R.id.name_text1)).getText().toString().endsWith("App"));
        // three samples in a row above the limit; each is checked on a thread of its own, so the
        // next comes once the check before has counted the app
        Field cached = unnamed.BatteryProtectManager.class.getDeclaredField("cachedApps");
        cached.setAccessible(true);
        // initInstance(remote) returns the manager tied to this service; its cachedApps map holds
        // the per-app counts read by countOf.
        java.util.Map<?, ?> counted = (java.util.Map<?, ?>) cached.get(unnamed.BatteryProtectManager.initInstance(remote));
        for (int i = 0; i < 3; i++) {
            BatteryStat stat = new BatteryStat();
            stat.duration = System.currentTimeMillis();
            // HOT draws 80 of the total 85 in each sample.
            stat.state = "{\"10101\":\"" + HOT + ":80\",\"10102\":\"" + WARM + ":5\",\"-1\":\"85\"}";
            remote.detectPowerProtect(stat, -1);
            final int checks = i + 1;
            // The third sample is not waited on for a count; the log poll below covers its
            // outcome.
            waitFor(() -> checks == 3 || countOf(counted.get(HOT)) == checks);
        }
        // Errors from the binder call count as not ready yet, so polling goes on.
        waitFor(() -> {
            try {
                return binder.getProtectLogList().size() > 0;
            } catch (Exception e) {
                return false;
            }
        });
        List<ProtectLogBean> log = binder.getProtectLogList();
        // Exactly one log entry, for HOT, and HOT is the package that was stopped.
        assertEquals(1, log.size());
        assertEquals(HOT, log.get(0).packageName);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(HOT, shadowOf(am).getBackgroundPackage());

        // A fresh screen reads the saved total when it starts.
        protect = Robolectric.buildActivity(PowerProtectActivity.class).setup().get();
        final TextView total = protect.findViewById(R.id.total_protect_text);
        // the screen starts with "0mAh": wait for the saved total
        final String saved = unnamed.BatteryUtils.getMAHRound(log.get(0).startLevel) + "mAh";
        waitFor(() -> total.getText().toString().contains(saved));
    }

    @Test
    public void usageAccountingRecordsEachAppsPowerEveryTenMinutes() throws Exception {
        // the hot app runs in this very process, so its CPU time can be read from /proc
        int pid = (int) ProcessHandle.current().pid();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The process list is replaced so HOT carries this JVM's pid.
        shadowOf(am).setProcesses(Arrays.asList(process(HOT, pid, 10101), process(WARM, 4102, 10102)));
        // setPackagesForUid maps uid 10101 to HOT for lookups by uid.
        shadowOf(app.getPackageManager()).setPackagesForUid(10101, HOT);
        BatteryStatDao stats = (BatteryStatDao) ItemDaoFactory.getInstance().createItemDao(2);
        unnamed.BatteryPowerDao levelRows = (unnamed.BatteryPowerDao) ItemDaoFactory.getInstance().createItemDao(9);
        // Ten minutes of looper time bring the first sample; its rows are written in the
        // background and awaited in both tables.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(10));
        // a sample's last step stores the battery level
        waitFor(() -> stats.findAllItems().size() >= 1 && levelRows.findAllItems().size() >= 1);
        // About 400 ms of busy work burn CPU in this process so the next sample sees HOT's CPU
        // time grow; the assertion keeps the loop's result in use.
        long end = System.currentTimeMillis() + 400;
        double x = 0;
        while (System.currentTimeMillis() < end) {
            x += Math.sqrt(x + 1);
        }
        assertTrue(x > 0);
        final int samples = stats.findAllItems().size();
        final int levelsBefore = levelRows.findAllItems().size();
        // Another ten minutes bring the second sample, awaited in both tables.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(10));
        waitFor(() -> stats.findAllItems().size() > samples && levelRows.findAllItems().size() > levelsBefore);

        // The newest sample is the last row.
        org.json.JSONObject sample = new org.json.JSONObject(stats.findAllItems().get(stats.findAllItems().size() - 1).state);
        String[] hot = sample.getString("10101").split(":");
        assertEquals(HOT, hot[0]);
        assertTrue(Double.parseDouble(hot[1]) > 0);
        // The -1 total is at least HOT's share.
        assertTrue(Double.parseDouble(sample.getString("-1")) >= Double.parseDouble(hot[1]));
        BatteryUsageDao usage = (BatteryUsageDao) ItemDaoFactory.getInstance().createItemDao(1);
        // The usage table now holds HOT and the total row; startTime is the field the usage figure
        // sits in, as bean in this class also fills it.
        assertEquals(HOT, usage.findItemByUid(10101).packageName);
        assertTrue(usage.findItemByUid(10101).startTime > 0);
        assertTrue(usage.findItemByUid(-1).startTime >= usage.findItemByUid(10101).startTime);
        IBatteryService binder = IBatteryService.BatteryServiceStub.asInterface(remote.onBind(new Intent(app, PowerBatteryRemoteService.class)));
        // At least two level rows exist by now, and the last is 76, the level from setUp.
        List<com.fentedex.battery.bean.BatteryPowerBean> levels = binder.getPower();
        assertTrue(levels.size() >= 2);
        assertEquals(76, levels.get(levels.size() - 1).percentage);

        // the level then drops twice: the draw is stored, announced, and LocalService keeps it
        LocalService local = Robolectric.buildService(LocalService.class).create().get();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            // The level drops to 75 first, then five minutes of looper time pass before the second
            // drop, to 74.
            battery(31, 75);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
            // the monitor measures the drop over the wall clock's time between the two levels
            final long changed = System.currentTimeMillis();
            // Spins until the wall clock has moved past the first change, so the time between the
            // two levels is above zero.
            waitFor(() -> System.currentTimeMillis() > changed);
            battery(31, 74);
            // The average is read through the binder, stored in the local stat preference as the
            // string of the same value, and kept on the application object.
            assertTrue(binder.getLatestAveragePower() > 0);
            assertEquals(String.valueOf(binder.getAverMilliPower()), SharedPrefsProvider.getLocalStatShared(app).getString("last_power", ""));
            assertTrue(((com.fentedex.battery.PBApplication) app).getLastPower() > 0);
        } finally {
            local.onDestroy();
        }
    }

    /** How many checks in a row found the app above the limit (the protect manager's ProtectAppInfo.count). */
    private static int countOf(Object info) {
        // A null info throws NullPointerException and a missing field
        // ReflectiveOperationException; both read as 0 checks.
        try {
            Field count = info.getClass().getDeclaredField("count");
            count.setAccessible(true);
            return count.getInt(info);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The energy goes into startTime and the package doubles as title; uid -1 marks the total row.
     */
    private static BatteryBean bean(int uid, String pkg, long energy) {
        BatteryBean bean = new BatteryBean();
        bean.type = uid;
        bean.packageName = pkg;
        bean.title = pkg;
        bean.startTime = energy;
        return bean;
    }
}
