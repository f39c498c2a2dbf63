package com.fentedex.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Debug;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryAccessibilityService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.WhiteListBean;

import example.server.StubServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.annotation.ConscryptMode;

import unnamed.BatteryUsageDao;
import unnamed.BatteryUtils;
import unnamed.IBatteryService;
import unnamed.ItemDaoFactory;
import unnamed.DbManager;
import unnamed.SharedPrefsProvider;

/**
 * The battery saver screens (jobs 10-15 of the map) on two installed user apps that are running:
 * the scan lists them, the user drops one, the other is stopped, and the result screen shows the
 * time saved and stores the run through the remote service.
 */
@RunWith(RobolectricTestRunner.class)
// The auto saver measures the time off with System.currentTimeMillis: instrumented, its clock is
// the one the tests move, as the hours move on a phone.
@Config(shadows = BatterySaverJobsTest.ProcessMemoryShadow.class,
        instrumentedPackages = {"unnamed.ScreenStateMonitor", "unnamed.AutoSaveBatteryConfig"})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BatterySaverJobsTest {
    /** The host's process memory figures, which the app dialog shows for a running app. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = 2048;
            }
            return infos;
        }
    }

    static final String GAME = "com.example.game";
    static final String CHAT = "com.example.chat";

    Application app;
    IBinder binder;
    PowerBatteryRemoteService remote;

    /** Installs a user app (or one with the given flags) of uid 10200 + pid that runs as that pid. */
    ActivityManager.RunningAppProcessInfo run(String pkg, int pid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = 10200 + pid;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(12);
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        process.uid = info.applicationInfo.uid;
        return process;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    static StubServer server;

    /** The upload_scan_status request the portal received, or null. */
    static JSONObject scanUpload() throws Exception {
        for (JSONObject received : server.telemetry()) {
            if ("upload_scan_status".equals(received.getJSONObject("request").optString("action"))) {
                return received.getJSONObject("request");
            }
        }
        return null;
    }

    @Before
    public void installRunningAppsAndBindService() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        // Frames run as the clock moves, as on a phone; otherwise Robolectric plays a spinner's
        // whole minute inside one idle, before the worker threads have done anything.
        ShadowChoreographer.setPaused(true);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(run(GAME, 200, 0));
        processes.add(run(CHAT, 201, 0));
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(processes);
        // The host's part of bindService: the screens get the remote service's own binder.
        PowerBatteryRemoteService service = remote = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        binder = service.onBind(new Intent(app, PowerBatteryRemoteService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class), binder);
    }

    // The scans and stops run on worker threads and the screens animate through delayed messages;
    // the clock moves slowly enough for the workers to keep up with the animations.
    /** Runs until the screen reaches the state the user waits for; fails when it does not in TestState.WAIT_MILLIS. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        TestState.waitFor(done, () -> {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        });
    }

    long totalSaveTime() {
        return app.getSharedPreferences("total_save_time_sf", 0).getLong("total_save_time", 0);
    }

    static Intent nextStarted(ContextWrapper activity, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    static BatteryBean usage(int uid, String pkg, long energy) {
        BatteryBean bean = new BatteryBean();
        bean.type = uid;
        bean.packageName = pkg;
        bean.title = pkg.substring(pkg.lastIndexOf('.') + 1);
        bean.startTime = energy;
        return bean;
    }

    String saveCache() {
        return SharedPrefsProvider.getLocalStatShared(app).getString("save_battery_cache", "");
    }

    @Test
    public void saverListsRunningAppsAndStopsThoseLeftPicked() throws Exception {
        // Also running: an app on the saver's ignore list, one stopped 5 minutes ago and a system
        // app, which the scan skips; the chat app was stopped 20 minutes ago, so it is offered again.
        ActivityManager am = app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        processes.add(run("com.example.ignored", 202, 0));
        processes.add(run("com.example.recent", 203, 0));
        processes.add(run("com.example.system", 204, ApplicationInfo.FLAG_SYSTEM));
        shadowOf(am).setProcesses(processes);
        WhiteListBean ignored = new WhiteListBean();
        ignored.setPackageinfo("com.example.ignored");
        IBatteryService.BatteryServiceStub.asInterface(binder).addWhiteList(ignored);
        long now = System.currentTimeMillis();
        BatterySaverActivity.saveAppCacheToSharePre(app, now - 20 * 60000, java.util.Collections.singletonList(CHAT));
        BatterySaverActivity.saveAppCacheToSharePre(app, now - 5 * 60000, java.util.Collections.singletonList("com.example.recent"));
        // The usage monitor's record (package and label): the game used 90% of the energy; the
        // battery is at half.
        ((BatteryUsageDao) ItemDaoFactory.getInstance().createItemDao(1)).updateByUid(java.util.Arrays.asList(
                usage(-1, "total", 1000), usage(10400, GAME, 900)));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        // The scan waits 2 s for the service; Robolectric's sleeps take no time, so connect at once.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

        BatterySaverActivity activity = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        runUntil(() -> activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        GridView grid = (GridView) activity.findViewById(R.id.gv_apps);
        StringBuilder dbg = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) dbg.append(((unnamed.AppPowerItem) grid.getAdapter().getItem(i)).packageName).append(' ');
        assertEquals(dbg.toString(), 2, grid.getAdapter().getCount());
        // The scan is reported to the portal with the number of user apps it went through.
        runUntil(() -> { try { return scanUpload() != null; } catch (Exception e) { return false; } });
        assertNotNull(scanUpload());
        assertEquals(activity.getPackageManager().getInstalledPackages(0).stream()
                .filter(p -> (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0).count(),
                scanUpload().getInt("number_of_app"));

        // Tapping the chat icon and choosing "ignore this time" takes it off the list.
        int chat = "chat".equals(((unnamed.AppPowerItem) grid.getAdapter().getItem(0)).appName) ? 0 : 1;
        grid.getAdapter().getView(chat, null, grid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.battery_saver_dialog_ignore_for_this_layout).performClick();
        runUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, grid.getAdapter().getCount());

        activity.findViewById(R.id.bt_Normal).performClick();
        Intent[] result = new Intent[1];
        runUntil(() -> (result[0] = nextStarted(activity, SaveResultActivity.class)) != null);
        assertNotNull(result[0]);
        // The game's share of the usable time is far above the 100 s cap.
        assertEquals(100000L, result[0].getLongExtra("save_time", -1));
        // Only the game is kept off the next scans.
        org.json.JSONArray cache = new org.json.JSONArray(saveCache());
        assertEquals(GAME, cache.getJSONObject(cache.length() - 1).getString("key_package"));
    }

    @Test
    public void resultShowsTimeSavedAndStoresTheRun() throws Exception {
        SharedPrefsProvider.getLocalStatShared(app).edit().putString("location_address",
                "{\"city\":\"Lyon\",\"city_code\":\"69\",\"country\":\"France\",\"country_code\":\"FR\"}").commit();
        // The notification's heartbeat has counted the two running apps as optimizable, and the
        // first widget is in its boost state.
        IBatteryService batteryService = IBatteryService.BatteryServiceStub.asInterface(binder);
        remote.getShortcutBadgeManager().updateOptimizableBadge();
        runUntil(() -> { try { return batteryService.getOptimizableBadge() > 0; } catch (Exception e) { return false; } });
        assertTrue(batteryService.getOptimizableBadge() > 0);
        SharedPrefsProvider.getRemoteStatShared(app).edit().putBoolean("STAT_WIDGET_ONE_IS_BOOST", true).commit();
        Activity activity = Robolectric.buildActivity(SaveResultActivity.class,
                new Intent(app, SaveResultActivity.class).putExtra("save_time", 125000L)).setup().get();
        runUntil(() -> "03".equals(((TextView) activity.findViewById(R.id.text_minute)).getText().toString()) && totalSaveTime() == 125L
                && SharedPrefsProvider.getRemoteStatShared(app).getInt("widget_enable_optimize_count", -1) == 0
                && !SharedPrefsProvider.getRemoteStatShared(app).getBoolean("STAT_WIDGET_ONE_IS_BOOST", true));
        // 125 s rounds up to 3 minutes.
        assertEquals("03", ((TextView) activity.findViewById(R.id.text_minute)).getText().toString());
        assertEquals(125L, totalSaveTime());
        Cursor c = DbManager.instance().getDBHelper().getReadableDatabase().rawQuery(
                "select current_save_time, city from battery_saver_result", null);
        assertTrue(c.moveToFirst());
        assertEquals(125L, c.getLong(0));
        assertEquals("Lyon", c.getString(1));
        c.close();
        // The screen's action_remove_optimizable clears the service's badge and the widgets' count.
        assertEquals(0, batteryService.getOptimizableBadge());
        assertEquals(0, SharedPrefsProvider.getRemoteStatShared(app).getInt("widget_enable_optimize_count", -1));
        assertFalse(SharedPrefsProvider.getRemoteStatShared(app).getBoolean("STAT_WIDGET_ONE_IS_BOOST", true));
    }

    /** Recreated (the phone turned, say), the result screen does not add the run's seconds to the total again. */
    @Test
    public void recreatedResultScreenAddsTheRunToTheTotalOnce() throws Exception {
        Intent run = new Intent(app, SaveResultActivity.class).putExtra("save_time", 125000L);
        org.robolectric.android.controller.ActivityController<SaveResultActivity> screen =
                Robolectric.buildActivity(SaveResultActivity.class, run).setup();
        assertEquals(125L, totalSaveTime());
        // As the system recreates it: its state is saved, and a new screen is made from that state.
        // (Not ActivityController.recreate, which waits for a frame that this class's paused
        // Choreographer does not draw.)
        android.os.Bundle state = new android.os.Bundle();
        screen.pause().stop().saveInstanceState(state).destroy();
        Robolectric.buildActivity(SaveResultActivity.class, run).setup(state);
        assertEquals(125L, totalSaveTime());
    }

    @Test
    public void secondSaverScanListsTheRunningAppsAndStopsThoseLeftPicked() throws Exception {
        // Its only stop button is strong mode, whose accessibility service the user has turned on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, PowerBatteryAccessibilityService.class).flattenToString());
        PowerSavingActivity activity = Robolectric.buildActivity(PowerSavingActivity.class).setup().get();
        runUntil(() -> activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        GridView grid = (GridView) activity.findViewById(R.id.gv_apps);
        assertEquals(2, grid.getAdapter().getCount());
        runUntil(() -> { try { return scanUpload() != null; } catch (Exception e) { return false; } });
        assertNotNull(scanUpload());

        int chat = "chat".equals(((unnamed.AppPowerItem) grid.getAdapter().getItem(0)).appName) ? 0 : 1;
        grid.getAdapter().getView(chat, null, grid).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.battery_saver_dialog_ignore_for_this_layout).performClick();
        runUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, grid.getAdapter().getCount());
        activity.findViewById(R.id.bt_Strong).performClick();
        Intent[] result = new Intent[1];
        runUntil(() -> (result[0] = nextStarted(activity, SaveResultActivity.class)) != null);
        assertNotNull(result[0]);
        // No usage is recorded, so the stopped game counts the 20 s floor.
        assertEquals(20000L, result[0].getLongExtra("save_time", -1));
        org.json.JSONArray cache = new org.json.JSONArray(saveCache());
        assertEquals(GAME, cache.getJSONObject(cache.length() - 1).getString("key_package"));
    }

    /** Tapping the second saver's app list title folds the list to the title; tapping again opens it. */
    @Test
    public void secondSaverAppListFoldsToItsTitleAndOpensAgain() throws Exception {
        PowerSavingActivity activity = Robolectric.buildActivity(PowerSavingActivity.class).setup().get();
        View title = activity.findViewById(R.id.ll_apps_title);
        View list = activity.findViewById(R.id.ll_saver_apps);
        View grid = activity.findViewById(R.id.gv_apps);
        runUntil(() -> activity.findViewById(R.id.rl_loading).getVisibility() == View.GONE && grid.getHeight() > 0);
        title.performClick();
        runUntil(() -> grid.getVisibility() == View.GONE);
        assertTrue(list.getLayoutParams().height <= title.getHeight());
        title.performClick();
        runUntil(() -> list.getLayoutParams().height > title.getHeight());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    void inLyon() {
        SharedPrefsProvider.getLocalStatShared(app).edit().putString("location_address",
                "{\"city\":\"Lyon\",\"city_code\":\"69\",\"country\":\"France\",\"country_code\":\"FR\"}").commit();
    }

    /** The service's battery_saver_result row of this run: seconds saved and city. */
    static void assertStoredRun(long seconds) {
        Cursor c = DbManager.instance().getDBHelper().getReadableDatabase().rawQuery(
                "select current_save_time, city from battery_saver_result", null);
        assertTrue(c.moveToLast());
        assertEquals(seconds, c.getLong(0));
        assertEquals("Lyon", c.getString(1));
        c.close();
    }

    /**
     * The screen goes off for that long and comes on again: the auto saver screen that opens, or
     * null. Each broadcast gets a second to arrive (behind the frame a switch's animation asked for).
     */
    Intent autoSaverAfterScreenOff(Duration off) {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(off);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextStarted(app, AutoSavingActivity.class);
    }

    @Test
    public void autoSaverStopsBackgroundAppsAndAddsTheTime() throws Exception {
        inLyon();
        // The user turns the auto saver on; the local service hands the switch to the remote one.
        Robolectric.buildService(LocalService.class).create();
        Robolectric.buildActivity(AutoSaverSettingActivity.class).setup().get().findViewById(R.id.smart_lock_switch_view).performClick();
        runUntil(() -> SharedPrefsProvider.getRemoteSettingShared(app).getBoolean("auto_saver", false));
        assertTrue(SharedPrefsProvider.getRemoteSettingShared(app).getBoolean("auto_saver", false));
        // Back on after 30 s off, the screen opens nothing; after 5 minutes off, the auto saver.
        assertNull(autoSaverAfterScreenOff(Duration.ofSeconds(30)));
        Intent started = autoSaverAfterScreenOff(Duration.ofMinutes(5));
        assertNotNull(started);
        // The day's runs come at least 120 minutes apart and stop at 5 (the configuration's defaults).
        // (Before the screen opens: its worker waits for the service with SystemClock.sleep, which
        // moves the tests' clock by an amount that depends on the machine's speed.)
        assertNull(autoSaverAfterScreenOff(Duration.ofMinutes(5)));
        for (int run = 2; run <= 5; run++) {
            assertNotNull(autoSaverAfterScreenOff(Duration.ofMinutes(121)));
        }
        assertNull(autoSaverAfterScreenOff(Duration.ofMinutes(121)));
        AutoSavingActivity activity = Robolectric.buildActivity(AutoSavingActivity.class, started).setup().get();
        runUntil(() -> totalSaveTime() == 40L && saveCache().contains(GAME) && saveCache().contains(CHAT));
        assertEquals(40L, totalSaveTime());
        assertTrue(saveCache().contains(GAME) && saveCache().contains(CHAT));
        // 40 s shows as one minute, and the run is stored through the service.
        assertEquals("01", ((TextView) activity.findViewById(R.id.text_minute)).getText().toString());
        assertStoredRun(40L);
        // The "more" link offers the power saver (job 12); the menu leads to the auto saver settings.
        activity.findViewById(R.id.close_layout).performClick();
        activity.findViewById(R.id.setting_text).performClick();
        assertNotNull(nextStarted(activity, AutoSaverSettingActivity.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_power_save).getVisibility());
        activity.findViewById(R.id.ll_power_save).performClick();
        assertNotNull(nextStarted(activity, PowerSavingActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quickSavingShortcutStopsBackgroundAppsAndShowsTheTime() throws Exception {
        inLyon();
        // The splash screen pins the shortcut; the launcher starts its intent.
        unnamed.MemoryUtils.setUpQuickSavingShortCut(app);
        Intent shortcut = null;
        for (android.content.pm.ShortcutInfo info : app.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts()) {
            if ("quick_saving_shortcut".equals(info.getId())) shortcut = info.getIntent();
        }
        assertNotNull(shortcut);
        Activity activity = Robolectric.buildActivity(ShortCutOfQuickSavingActivity.class, shortcut).setup().get();
        runUntil(() -> totalSaveTime() == 40L && saveCache().contains(GAME) && saveCache().contains(CHAT));
        // Both running apps were stopped and are kept off the next scans for 15 minutes.
        assertTrue(saveCache().contains(GAME) && saveCache().contains(CHAT));
        assertEquals(40L, totalSaveTime());
        assertEquals(activity.getString(R.string.activity_result_saved_time),
                ((TextView) activity.findViewById(R.id.quick_saving_result_desc_tv)).getText().toString());
        assertStoredRun(40L);
    }

    @Test
    public void widgetBoostResultStopsBackgroundAppsAndShowsTheTime() throws Exception {
        Activity activity = Robolectric.buildActivity(WidgetOneResultActivity.class,
                new Intent(app, WidgetOneResultActivity.class).putExtra("isDoClean", true)).setup().get();
        runUntil(() -> totalSaveTime() == 40L);
        assertEquals(40L, totalSaveTime());
        assertEquals(activity.getString(R.string.activity_result_saved_time),
                ((TextView) activity.findViewById(R.id.quick_saving_result_desc_tv)).getText().toString());
    }

    /** Usage records that give the game a share of 0 of 0 still count the 20 s floor per stopped app. */
    @Test
    public void widgetBoostResultCountsTheFloorWhenTheUsageRecordsGiveNoShare() throws Exception {
        // The usage monitor's record: the total and the game at 0, nothing for this app.
        ((BatteryUsageDao) ItemDaoFactory.getInstance().createItemDao(1)).updateByUid(java.util.Arrays.asList(
                usage(-1, "total", 0), usage(10400, GAME, 0)));
        Activity activity = Robolectric.buildActivity(WidgetOneResultActivity.class,
                new Intent(app, WidgetOneResultActivity.class).putExtra("isDoClean", true)).setup().get();
        TextView desc = activity.findViewById(R.id.quick_saving_result_desc_tv);
        runUntil(() -> desc.getText().length() > 0);
        assertEquals(activity.getString(R.string.activity_result_saved_time), desc.getText().toString());
        assertEquals(40L, totalSaveTime());
    }

    /** The high-consumption screen's app dialog shows 2000000 mJ as 2.0 kJ. */
    @Test
    public void highConsumptionDialogShowsTheEnergyInKilojoules() throws Exception {
        unnamed.HighConsumptionItem game = new unnamed.HighConsumptionItem();
        game.packageName = GAME;
        game.label = "game";
        game.usageTime = 2000000L;
        // ConsumptionMonitor's notification opens the screen with the apps it found.
        Activity activity = Robolectric.buildActivity(ConsumptionAppActivity.class, new Intent(app, ConsumptionAppActivity.class)
                .putExtra("high_consumptions", new ArrayList<>(java.util.Collections.singletonList(game)))).setup().get();
        // the screen's list, under its title
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.getOnItemClickListener().onItemClick(list, null, 0, 0);
        TextView now = ShadowDialog.getLatestDialog().findViewById(R.id.high_consumption_dialog_now_text);
        assertEquals(app.getString(R.string.consume_now) + "2.0kJ", now.getText().toString());
    }

    // Both lists add the app whose row the user taps through the service and drop it from the
    // candidates; the delete button of its row on the list takes it off again.
    void addAndRemoveFirstCandidate(Class<? extends ProtectWhiteListActivity> screen, String table) throws Exception {
        ProtectWhiteListActivity activity = Robolectric.buildActivity(screen).setup().get();
        ListView candidates = (ListView) activity.findViewById(R.id.nowhite_list);
        runUntil(() -> candidates.getAdapter() != null);
        ListView listed = (ListView) activity.findViewById(R.id.white_list);
        activity.findViewById(R.id.white_list_titleimg_add).performClick();
        int before = candidates.getAdapter().getCount();
        assertTrue(before >= 2);
        WhiteListBean picked = (WhiteListBean) candidates.getAdapter().getItem(0);
        candidates.getAdapter().getView(0, null, candidates).findViewById(R.id.nowhite_list_item_ok_layout).performClick();
        assertEquals(before - 1, candidates.getAdapter().getCount());
        assertEquals(1, rows(table, picked));

        activity.findViewById(R.id.white_list_titleimg_add).performClick();
        assertEquals(View.VISIBLE, listed.getVisibility());
        int row = listed.getAdapter().getCount() - 1;
        assertEquals(picked, listed.getAdapter().getItem(row));
        listed.getAdapter().getView(row, null, listed).findViewById(R.id.white_list_item_ok_layout).performClick();
        assertEquals(row, listed.getAdapter().getCount());
        assertEquals(before, candidates.getAdapter().getCount());
        assertEquals(0, rows(table, picked));
    }

    static int rows(String table, WhiteListBean app) {
        Cursor c = DbManager.instance().getDBHelper().getReadableDatabase().rawQuery(
                "select count(*) from " + table + " where packagenames=?", new String[]{app.getPackageinfo()});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void protectAndIgnoreListsAddTheTappedAppAndRemoveIt() throws Exception {
        addAndRemoveFirstCandidate(ProtectWhiteListActivity.class, "protect_white_list");
        addAndRemoveFirstCandidate(AppIgnoreListActivity.class, "white_list");
    }

    @Test
    public void autoSaverSettingSwitchTurnsTheAutoSaverOnAndOff() {
        Activity activity = Robolectric.buildActivity(AutoSaverSettingActivity.class).setup().get();
        boolean before = BatteryUtils.isOpenAutoSaverLocal(app);
        activity.findViewById(R.id.smart_lock_switch_view).performClick();
        assertEquals(!before, BatteryUtils.isOpenAutoSaverLocal(app));
        activity.findViewById(R.id.smart_lock_switch_view).performClick();
        assertEquals(before, BatteryUtils.isOpenAutoSaverLocal(app));
    }

    @Test
    public void applyingAModeOnTheSaverPageShowsItsNameAsTheResult() throws Exception {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        SaverActivity saver = Robolectric.buildActivity(SaverActivity.class).setup().get();
        runUntil(() -> saver.saveModeFragment.getView() != null
                && ((ListView) saver.saveModeFragment.getView().findViewById(R.id.list)).getAdapter() != null);
        ListView modes = (ListView) saver.saveModeFragment.getView().findViewById(R.id.list);
        // the third built-in mode, "sleep"
        modes.getOnItemClickListener().onItemClick(modes, null, 2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent result = nextStarted(saver, SaveModeResultActivity.class);
        assertNotNull(result);
        Activity screen = Robolectric.buildActivity(SaveModeResultActivity.class, result).setup().get();
        assertEquals(app.getString(R.string.sleep), ((TextView) screen.findViewById(R.id.mode_result)).getText().toString());
    }

    @Test
    public void strongModePermissionScreenOpensAccessibilitySettingsAndClosesOnceGranted() {
        // the saver's strong mode opens it while the accessibility service is off
        Activity ask = Robolectric.buildActivity(PowerBoostPermissionActivity.class,
                new Intent(app, PowerBoostPermissionActivity.class)).setup().get();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(ask).getNextStartedActivity().getAction());
        assertFalse(ask.isFinishing());
        // the user turns the service on; the saver's poll opens the screen again, which closes
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, PowerBatteryAccessibilityService.class).flattenToString());
        Activity granted = Robolectric.buildActivity(PowerBoostPermissionActivity.class,
                new Intent(app, PowerBoostPermissionActivity.class).addFlags(0x44100000)).setup().get();
        assertTrue(granted.isFinishing());
    }
}
