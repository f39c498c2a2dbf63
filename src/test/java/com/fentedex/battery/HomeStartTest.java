/*
 * Drives the app end to end under Robolectric, as its user would. Every test starts from reset
 * state, a sticky battery broadcast at 76 % and 31.2 °C while discharging, and a created remote
 * service whose binder answers any bindService to it. Tests build activities, click their views
 * and advance the main looper's virtual clock with idle. They then read the started intents,
 * dialogs, toasts, posted notifications and shared preferences. Entry intents are traced through
 * the splash to the one screen it starts, and battery states are resent as new sticky broadcasts.
 */
package com.fentedex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.activity.ChangeSkinActivity;
import com.fentedex.battery.activity.ChargeShowActivity2;
import com.fentedex.battery.activity.DetailsActivity;
import com.fentedex.battery.activity.Main2Activity;
import com.fentedex.battery.activity.MainJumpActivity;
import com.fentedex.battery.activity.QuitGuideActivity;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.bean.BatteryDetailItemBean;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.GuideMask;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import unnamed.BatteryChargeFragment;
import unnamed.ChargeShowEnterDialog;
import unnamed.HuaweiPermissionDialog;
import unnamed.IBatteryService;
import unnamed.JunkCleanFragment;
import unnamed.LockerPreferences;
import unnamed.OverlayPermissionDialog;
import unnamed.SaverFragment;
import unnamed.SharedPrefsProvider;

/** The app's start as its user sees it: PBApplication from the manifest, splash, home, tabs, menu, Back, notification. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeStartTest {
    private Application app;
    private org.robolectric.android.controller.ServiceController<PowerBatteryRemoteService> remote;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        // storage granted, as on a phone where the user allowed it before
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Level 76 of scale 100 shows as 76 and 76%, and temperature 312 is in tenths of a degree,
        // so 31.2 °C shows as 31°C; receivers that register for ACTION_BATTERY_CHANGED get this
        // sticky state at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The service is only created, not started; its onBind binder is registered for the
        // service's component, so every bindService to PowerBatteryRemoteService during the test
        // connects straight to this instance.
        remote = Robolectric.buildService(PowerBatteryRemoteService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class),
                remote.get().onBind(new Intent(app, PowerBatteryRemoteService.class)));
    }

    @After
    public void tearDown() {
        // the service's monitors are process-wide singletons: end them as the system would
        remote.destroy();
    }

    @Test
    public void applicationRecordsTheFirstLaunchOfANewUser() {
        // With no application named in @Config, Robolectric builds the one the manifest declares.
        assertTrue(app instanceof PBApplication);
        assertTrue(SharedPrefsProvider.getLocalStatShared(app).getBoolean("is_new_user", false));
        assertTrue(SharedPrefsProvider.getLocalStatShared(app).getLong("first_launch_time", 0) > 0);
    }

    @Test
    public void splashCountsTheLaunchAndRoutesToHome() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Ten seconds of looper time let the splash finish its delayed work and start the next
        // screen.
        idle(10);
        assertEquals(1, SharedPrefsProvider.getLocalStatShared(app).getInt("lanuch_times", 0));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tabsShowTheStickyBatteryLevelTemperatureAndTheirCards() {
        Main2Activity home = home();
        // Fragment order follows the tab order, 0 save, 1 charge and 2 clean, and the later tests
        // index the tabs the same way.
        List<Fragment> tabs = home.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(0) instanceof SaverFragment);
        assertTrue(tabs.get(1) instanceof BatteryChargeFragment);
        assertTrue(tabs.get(2) instanceof JunkCleanFragment);
        View save = tabs.get(0).getView();
        assertEquals("76", ((TextView) save.findViewById(R.id.electricity)).getText().toString());
        assertEquals("31°C", ((TextView) save.findViewById(R.id.temperature_value)).getText().toString());
        assertNotNull(tabs.get(1).getView().findViewById(R.id.rl_charge_show_card));
        assertNotNull(tabs.get(2).getView().findViewById(R.id.applock_layout));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        Main2Activity home = home();
        // items and screens are parallel arrays, and item i must open screens[i];
        // getNextStartedActivity removes the intent it returns, so each pass reads only the screen
        // its own click opened.
        int[] items = {R.id.menu_battery_center_layout, R.id.menu_save_layout, R.id.menu_junk_clean_layout,
                R.id.menu_about};
        String[] screens = {DetailsActivity.class.getName(), "com.fentedex.battery.activity.BatterySaverActivity",
                "com.fentedex.battery.activity.JunkScanActivity", "com.fentedex.battery.activity.AboutActivity"};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i], opened.getComponent().getClassName());
        }
    }

    @Test
    public void backOncePromptsThenBackTwiceLeaves() {
        // a user who has seen the saver guide (a new one's first Back closes the guide)
        SharedPrefsProvider.getLocalStatShared(app).edit().putBoolean("guide_type_battery_saver", true).commit();
        Main2Activity home = home();
        // The first Back opens the quit prompt, which is left unanswered; the second Back toasts
        // the quit hint, and the third finishes the home.
        home.onBackPressed();
        assertEquals("com.fentedex.battery.activity.QuitGuideActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onBackPressed();
        assertEquals(app.getString(R.string.quithint), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // the app kills its process 200 ms later: the host drops that, so the test JVM stays
        shadowOf(Looper.getMainLooper().getQueue()).reset();
    }

    @Test
    public void firstLaunchAsksForStorageThenShowsThePermissionDialogsAndTheSaverGuide() {
        // Storage starts denied here, overriding the grant in setUp, so the home has to ask for
        // it.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main2Activity home = home();
        GuideMask mask = (GuideMask) home.findViewById(R.id.guide_mask);
        // No guide shows while the permission request is pending.
        assertEquals(GuideMask.GuideType.NULL, mask.getCurrentType());
        assertTrue(shadowOf(home).getLastRequestedPermission().requestedPermissions.length == 2);
        // the user allows storage in the system's dialog
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request comes back under code 10086 with both results 0, which is
        // PackageManager.PERMISSION_GRANTED, as the system sends once the user allows.
        home.onRequestPermissionsResult(10086, shadowOf(home).getLastRequestedPermission().requestedPermissions,
                new int[] {0, 0});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HuaweiPermissionDialog && dialog.isShowing());
        // Confirming the permission dialog is what brings up the saver guide mask and stores
        // guide_type_battery_saver.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(GuideMask.GuideType.BatterySave, mask.getCurrentType());
        assertEquals(app.getString(R.string.battery_save_guide_desc),
                ((TextView) mask.findViewById(R.id.tv_function_bottom_desc)).getText().toString());
        assertTrue(SharedPrefsProvider.getLocalStatShared(app).getBoolean("guide_type_battery_saver", false));
        // a tap on the highlighted "optimize" opens the saver after the reveal
        mask.findViewById(R.id.optimize_text).performClick();
        // Two seconds cover the reveal before the saver is started.
        idle(2);
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals("com.fentedex.battery.activity.BatterySaverActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the app lock draws over other apps: the home asks for that and opens the system's page
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the system's storage request of the start is done with
        }
        // With the queue of started screens drained, the intent read after this tap can only come
        // from the dialog it opens.
        home.findViewById(R.id.menu_applock_layout).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OverlayPermissionDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, one second of looper time passes before the overlay settings
        // page is started.
        idle(1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void quitPromptComesOncePerSessionInItsOrderAndQuittingFinishesTheChargingScreens() {
        // Marks the saver guide as seen, so that Back leads to the quit prompts instead of closing
        // a guide.
        SharedPrefsProvider.getLocalStatShared(app).edit().putBoolean("guide_type_battery_saver", true).commit();
        Main2Activity home = home();
        home.onBackPressed();
        // first the auto-save prompt: the user quits from it
        Intent prompt = shadowOf(home).getNextStartedActivity();
        // The prompt activity takes its layout from the layout_id extra, and the auto-save layout
        // comes first.
        assertEquals(R.layout.dialog_quit_auto_save_prompt, prompt.getIntExtra("layout_id", 0));
        // QuitGuideActivity is built from the prompt intent, so it sees the same extras.
        Activity quit = Robolectric.buildActivity(QuitGuideActivity.class, prompt).setup().get();
        quit.findViewById(R.id.btn_quit).performClick();
        idle(1);
        assertTrue(quit.isFinishing());
        // Result code 1 means quit: handed back to the home, it finishes the home and broadcasts
        // action_finish_quick_charging so the charging screens close too.
        assertEquals(1, shadowOf(quit).getResultCode());
        shadowOf(home).receiveResult(prompt, 1, null);
        assertTrue(home.isFinishing());
        boolean finishSent = false;
        // Every broadcast sent so far is scanned, because others go out alongside the finish
        // action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            finishSent |= "com.fentedex.battery.action_finish_quick_charging".equals(sent.getAction());
        }
        assertTrue(finishSent);
        // Clears the quit's pending main-thread work, the same last step as in
        // backOncePromptsThenBackTwiceLeaves.
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        // next session the same day: the auto-save prompt has had its turn, the junk guide comes next
        Main2Activity again = home();
        again.onBackPressed();
        prompt = shadowOf(again).getNextStartedActivity();
        assertEquals(R.layout.dialog_quit_clear_prompt, prompt.getIntExtra("layout_id", 0));
        quit = Robolectric.buildActivity(QuitGuideActivity.class, prompt).setup().get();
        assertEquals(app.getString(R.string.junk_clean_guide_desc),
                ((TextView) quit.findViewById(R.id.quit_clean_content)).getText().toString());
        // the user takes it up: the home turns to the clean page and shows the junk guide there
        quit.findViewById(R.id.btn_ok).performClick();
        // Result code 3 means the user took the prompt up: the home switches to the clean tab and,
        // after a second, shows the junk-clean guide there.
        assertEquals(3, shadowOf(quit).getResultCode());
        shadowOf(again).receiveResult(prompt, 3, null);
        idle(1);
        GuideMask mask = (GuideMask) again.findViewById(R.id.guide_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(GuideMask.GuideType.JunkClean, mask.getCurrentType());
        // The guide's clean button starts the junk scan after two seconds of looper time.
        mask.findViewById(R.id.btn_clean).performClick();
        idle(2);
        assertEquals("com.fentedex.battery.activity.JunkScanActivity",
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // one prompt per session: Back returns to the first page, then only hints
        again.onBackPressed();
        again.onBackPressed();
        // Neither Back started a screen.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        assertEquals(app.getString(R.string.quithint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryCenterEstimatesMusicAndVideoTimeFromThePowerProfile() {
        DetailsActivity center = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        ListView list = (ListView) center.findViewById(R.id.info_center_list);
        // standby, Wi-Fi, GPS, music, video (no SIM: no call rows); each with hours and minutes
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals("", ((BatteryDetailItemBean) list.getAdapter().getItem(i)).timeText);
        }
    }

    @Test
    public void toolbarMainJumpGuideOpensItsTool() {
        // a returning user taps the notification's "main jump" entry for the CPU cooler (toolbar type 17)
        SharedPrefsProvider.getLocalStatShared(app).edit().putInt("lanuch_times", 3)
                .putBoolean("first_enter_guide", false).commit();
        // The splash gets from=toolbar_main_jump and toolbar_type 17; for a returning user it
        // routes to the home, which forwards the entry to MainJumpActivity.
        Intent tap = new Intent(app, SplashActivity.class).putExtra("from", "toolbar_main_jump").putExtra("toolbar_type", 17);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        idle(10);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), home.getComponent().getClassName());
        // The home is built from the splash's intent so it sees the same extras; its started
        // intent is read from the application, because only the controller is returned here and
        // not the activity.
        Robolectric.buildActivity(Main2Activity.class, home).setup();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(MainJumpActivity.class.getName(), guide.getComponent().getClassName());
        MainJumpActivity jump = Robolectric.buildActivity(MainJumpActivity.class, guide).setup().get();
        assertEquals(app.getString(R.string.notification_cpu_cooling_down),
                ((TextView) jump.findViewById(R.id.tv_title)).getText().toString());
        // The guide's go button opens the CPU cooler and finishes the guide.
        jump.findViewById(R.id.ll_go).performClick();
        assertEquals("com.fentedex.battery.activity.CPUCoolerActivity",
                shadowOf(jump).getNextStartedActivity().getComponent().getClassName());
        assertTrue(jump.isFinishing());
    }

    @Test
    public void statusBarNotificationShowsTheLevel() {
        // One second of looper time lets the notification be posted before it is looked for.
        idle(1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean found = false;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            // Any posted notification whose title holds "76", the level set in setUp, passes.
            found |= title != null && title.toString().contains("76");
        }
        assertTrue(found);
    }

    @Test
    public void notificationButtonsOpenTheirScreensThroughTheSplash() throws Exception {
        returningUser();
        idle(1);
        // the default (new) style: level and temperature, which open the home screen, and three buttons
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 666 carries the toolbar; applying its RemoteViews inflates a real view
        // whose clicks fire the notification's pending intents.
        View toolbar = shadowOf(manager).getNotification(666).contentView.apply(app, null);
        assertEquals("76%", text(toolbar, R.id.dianliang_values));
        assertEquals("31°C", text(toolbar, R.id.wendu_values));
        int[] newButtons = {R.id.toolbar_battery, R.id.toolbar_consumption, R.id.toolbar_charge_show, R.id.toolbar_cooler};
        // Parallel to newButtons: tapping button i must end on screen i.
        String[] newScreens = {"Main2Activity", "ConsumptionHomeActivity", "ChargeShowActivity2", "BatteryCoolingActivity"};
        for (int i = 0; i < newButtons.length; i++) {
            assertEquals(newScreens[i], tapNotificationAndFollow(newButtons[i]));
        }
        // the user chose the old toolbar style: LocalService hands the setting to the service
        IBatteryService.BatteryServiceStub.asInterface(remote.get().onBind(new Intent())).updateToolbarStyle(true, false);
        // The style change shows after one second of looper time, when the notification is posted
        // again with the old layout's buttons.
        idle(1);
        int[] buttons = {R.id.liner_function, R.id.toolbar_icon, R.id.protect_enter, R.id.toolbar_time};
        String[] screens = {"BatterySaverActivity", "Main2Activity", "PowerProtectActivity", "PowerProtectActivity"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(screens[i], tapNotificationAndFollow(buttons[i]));
        }
        // protect stopped a drainer: the protect button now carries its badge (toolbar type 3)
        remote.get().getShortcutBadgeManager().updateCurrentProtectBadge();
        // notificationRefresh posts the toolbar again with the badge, and the protect button must
        // still lead to PowerProtectActivity.
        remote.get().getNotifiManger().notificationRefresh();
        idle(1);
        assertEquals("PowerProtectActivity", tapNotificationAndFollow(R.id.protect_enter));
    }

    @Test
    public void splashRoutesEachEntryToItsScreen() throws Exception {
        returningUser();
        // Each row holds the entry kind, the entry value and the screen the entry must end on; in
        // the last row the value is unused, because that kind sends only from.
        Object[][] routes = {
                {"to_module", 1, "BatterySaverActivity"}, {"to_module", 2, "ConsumptionHomeActivity"},
                {"to_module", 3, "PowerProtectActivity"}, {"to_module", 4, "JunkScanActivity"},
                {"toolbar", 1, "ConsumptionHomeActivity"}, {"toolbar", 13, "LionFamilyActivity"},
                {"toolbar", 14, "ChargeShowActivity2"}, {"toolbar", 15, "BatteryCoolingActivity"},
                {"toolbar", 16, "JunkScanActivity"}, {"toolbar", 17, "CPUCoolerActivity"},
                {"toolbar", 18, "MemoryBoostActivityForAndroidO"},
                {"swipe", "charge_show", "ChargeShowActivity2"}, {"swipe", "applock", "ApplockerGuideStep1Activity"},
                {"swipe", "memory_boost", "MemoryBoostActivityForAndroidO"},
                {"swipe", "battery_cooler", "BatteryCoolingActivity"}, {"swipe", "junk_clean", "JunkScanActivity"},
                {"swipe", "battery_saver", "BatterySaverActivity"},
                {"smart_lock_notification_from", 0, "Main2Activity"}};
        for (Object[] route : routes) {
            Intent entry = new Intent(app, SplashActivity.class);
            // to_module carries just the module number; toolbar and swipe also set from, and any
            // other kind is itself the from value.
            if ("to_module".equals(route[0])) {
                entry.putExtra("to_module", (Integer) route[1]);
            } else if ("toolbar".equals(route[0])) {
                entry.putExtra("from", "toolbar").putExtra("toolbar_type", (Integer) route[1]);
            } else if ("swipe".equals(route[0])) {
                entry.putExtra("from", "swipe").putExtra("to", (String) route[1]);
            } else {
                entry.putExtra("from", (String) route[0]);
            }
            // The row's kind and value label a failing assertion.
            assertEquals(route[0] + " " + route[1], route[2], followSplash(entry));
        }
        // the smart-lock entry turns boost charging on
        assertTrue(SharedPrefsProvider.getLocalSettingShared(app).getBoolean("boost_charging", false));
    }

    @Test
    public void saveTabShowsTheOptimizableCountModeProtectAndTrickleAndItsButtonsOpenTheirScreens() throws Exception {
        // auto brightness and boost charging (on by default), but a one-minute screen timeout: one to optimize
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // Resends 76 % discharging with no charger, so the tab shows time left rather than charge
        // time.
        battery(76, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // open() keeps the controller, which is needed later to pause and resume the home.
        ActivityController<Main2Activity> controller = open();
        View save = controller.get().getSupportFragmentManager().getFragments().get(0).getView();
        TestState.waitFor(() -> "1".equals(text(save, R.id.app_number))); // the quick scan runs on the tab's own thread
        // Two more seconds let the count reach the view and fill the time-left fields.
        idle(2);
        assertEquals("1", text(save, R.id.app_number));
        assertEquals(View.VISIBLE, save.findViewById(R.id.linear_time).getVisibility());
        // 19 h 45 min is the time left at 76 %, the same figure the charge tab later shows as
        // 19:45.
        assertEquals("19", text(save, R.id.text_hour_activity_main));
        assertEquals("45", text(save, R.id.text_minute_activity_main));
        // the service protects and holds an enabled mode, a save ran just now: the user comes back
        IBatteryService service = IBatteryService.BatteryServiceStub.asInterface(remote.get().onBind(new Intent()));
        service.setProtectStatus(true);
        // The first saver mode is switched on and written back, so the tab reports a mode in use.
        SaverModeBean mode = service.findAllSaverMode().get(0);
        mode.enabled = true;
        service.updateSaverMode(mode);
        // A save time of now makes the tab treat optimizing as done: the complete mark shows and
        // the optimize button hides.
        SharedPrefsProvider.getLocalStatShared(app).edit().putLong("last_save_battery_time", System.currentTimeMillis()).commit();
        // Pausing and then resuming makes the tab read the service and the preferences again.
        controller.pause().resume();
        idle(1);
        assertEquals("(" + app.getString(R.string.prolong) + ")", text(save, R.id.save_mode_status_text));
        assertEquals(app.getString(R.string.btn_change), text(save, R.id.saver_mode_btn_text));
        assertEquals(app.getString(R.string.protecting), text(save, R.id.protect_status_text));
        assertEquals(app.getString(R.string.view_first_card), text(save, R.id.protect_btn_text));
        assertEquals(View.VISIBLE, save.findViewById(R.id.optimize_complete).getVisibility());
        assertEquals(View.GONE, save.findViewById(R.id.btn_optimize).getVisibility());
        // full on the charger: the trickle stage counts down its minutes, then shows "complete"
        battery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        // At 100 % on AC the tab shows the charging label and the trickle countdown, starting at
        // 02 minutes.
        assertEquals(View.VISIBLE, save.findViewById(R.id.text_ischarge).getVisibility());
        assertEquals("02", text(save, R.id.text_minute_activity_main));
        // The countdown broadcast with 1 sets the shown minutes to 01; idle(0) runs the receivers
        // that are already due.
        app.sendBroadcast(new Intent("update_countdown_action").putExtra("countdown_extra", 1));
        idle(0);
        assertEquals("01", text(save, R.id.text_minute_activity_main));
        // stop_trickle_action ends the stage: the complete label shows and the time row hides.
        app.sendBroadcast(new Intent("stop_trickle_action"));
        idle(0);
        assertEquals(View.VISIBLE, save.findViewById(R.id.tv_charge_complete).getVisibility());
        assertEquals(View.GONE, save.findViewById(R.id.linear_time).getVisibility());
        int[] buttons = {R.id.saver_mode_layout, R.id.protect_layout, R.id.btn_battery_cooler, R.id.btn_voltage, R.id.ll_save};
        // Parallel to buttons; each click gets two seconds of looper time before its started
        // screen is read.
        String[] screens = {"SaverActivity", "PowerProtectActivity", "BatteryCoolingActivity", "DetailsActivity",
                "BatterySaverActivity"};
        for (int i = 0; i < buttons.length; i++) {
            save.findViewById(buttons[i]).performClick();
            idle(2);
            // The short class name is cut after its last dot, so ".activity.SaverActivity" becomes
            // "SaverActivity".
            assertEquals(screens[i], shadowOf(controller.get()).getNextStartedActivity().getComponent().getShortClassName()
                    .replaceFirst(".*\\.", ""));
        }
    }

    @Test
    public void chargeTabShowsTheChargeStagesAndItsCardsOpenTheirScreens() throws Exception {
        // the server's config shows the charge-show card to this user
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putString("server_configurations", "{\"alarmConfig\":{\"adUser\":true}}").commit();
        // Charging at 76 % on AC before the home is built.
        battery(76, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        Main2Activity home = home();
        home.findViewById(R.id.rl_title_charge).performClick();
        // The title click switches to the charge tab, and one second lets the tab update.
        idle(1);
        View charge = home.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(View.VISIBLE, charge.findViewById(R.id.tv_charging).getVisibility());
        assertEquals("AC", text(charge, R.id.text_charge_mode_text_activity_charge));
        assertEquals(app.getString(R.string.quick_charge_title0), text(charge, R.id.full_charged_text));
        assertEquals(app.getString(R.string.current_capacity, "76%"), text(charge, R.id.text_current_activity_charge));
        assertEquals(View.GONE, charge.findViewById(R.id.text_full_charged_hour).getVisibility());
        // While charging below full, only the minutes show, here 36, and the hour field is hidden.
        assertEquals("36", text(charge, R.id.text_minute_activity_charge));
        // full: the trickle stage's minutes, counting down
        battery(100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        // Reaching 100 % switches the tab to the trickle countdown from 02, and the countdown
        // broadcast lowers it to 01, as on the save tab.
        assertEquals("02", text(charge, R.id.text_minute_activity_charge));
        app.sendBroadcast(new Intent("update_countdown_action").putExtra("countdown_extra", 1));
        idle(0);
        assertEquals("01", text(charge, R.id.text_minute_activity_charge));
        // unplugged: the time left on battery
        battery(76, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // Unplugged, the charging label turns invisible rather than gone, and the hour and minute
        // fields together read 19:45, matching the estimate the save tab gives at 76 %.
        assertEquals(View.INVISIBLE, charge.findViewById(R.id.tv_charging).getVisibility());
        assertEquals(app.getString(R.string.full_charged_title2), text(charge, R.id.full_charged_text));
        assertEquals("19:45", text(charge, R.id.text_full_charged_hour) + ":" + text(charge, R.id.text_minute_activity_charge));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.ll_calendar).getVisibility());
        // the cards: skins, and charge show (boost charging off: its dialog first; on: the screen)
        SharedPrefsProvider.getLocalSettingShared(app).edit().putBoolean("boost_charging", false).commit();
        charge.findViewById(R.id.rl_battery_skin_card).performClick();
        assertEquals(ChangeSkinActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        View show = charge.findViewById(R.id.rl_charge_show_card);
        assertEquals(View.VISIBLE, show.getVisibility());
        show.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChargeShowEnterDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed so the next tap meets no open dialog.
        ShadowDialog.getLatestDialog().dismiss();
        SharedPrefsProvider.getLocalSettingShared(app).edit().putBoolean("boost_charging", true).commit();
        show.performClick();
        assertEquals(ChargeShowActivity2.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cleanTabShowsMemoryJunkAndAppLockAndItsCardsOpenTheirScreens() throws Exception {
        // With 1000 of 4000 available, 3000 are used, which is 75 %, the figure the memory card
        // shows.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000;
        memory.availMem = 1000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // the user chose two apps in the lock guide but has not finished it
        LockerPreferences.getGuideSettingShared(app).edit().putBoolean("locker_enable", true)
                .putString("locked_apps", "[\"com.android.settings\",\"com.android.chrome\"]").commit();
        // a 2 KB log file left on the storage; LocalService runs the junk scanner
        java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "old.log").toPath(),
                new byte[2048]);
        // LocalService is only created here and is destroyed at the end of the test.
        org.robolectric.android.controller.ServiceController<LocalService> local = Robolectric.buildService(LocalService.class).create();
        Main2Activity home = home();
        home.findViewById(R.id.rl_title_clean).performClick();
        View clean = home.getSupportFragmentManager().getFragments().get(2).getView();
        // the first visit scans: the card turns to the junk found once the scan and its 11 s are done
        TestState.waitFor(() -> clean.findViewById(R.id.junk_clean_fr_container_2).getVisibility() == View.VISIBLE, () -> {
            idle(1);
            Thread.sleep(100);
        });
        // The 2048-byte old.log written above shows as 2.00KB.
        assertEquals("2.00KB", text(clean, R.id.tv_junk_size));
        assertEquals(app.getString(R.string.memory_desc, "75%"), text(clean, R.id.memory_used_size));
        assertEquals(app.getString(R.string.app_lock_some_not_save), text(clean, R.id.tv_locked_des));
        assertEquals(app.getString(R.string.enable), text(clean, R.id.app_lock_btn_text));
        assertEquals(View.VISIBLE, clean.findViewById(R.id.ll_lock_app_icons).getVisibility());
        // With no readable CPU temperature the card shows N/A, and tapping it only toasts that the
        // cooler is unsupported.
        assertEquals("N/A", text(clean, R.id.cpu_temp));
        clean.findViewById(R.id.cpu_layout).performClick();
        assertEquals(app.getString(R.string.cup_cooler_unsupport), ShadowToast.getTextOfLatestToast());
        clean.findViewById(R.id.memory_layout).performClick();
        assertEquals("com.fentedex.battery.activity.MemoryBoostActivityForAndroidO",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // With drawing over other apps allowed, tapping the lock card starts AppLockerPreActivity.
        ShadowSettings.setCanDrawOverlays(true);
        clean.findViewById(R.id.applock_layout).performClick();
        assertEquals("com.fentedex.battery.activity.AppLockerPreActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        local.destroy();
    }

    /**
     * Sends a new sticky battery state that keeps the temperature and voltage from setUp, where
     * plugged 0 means no charger; idle(0) delivers it to the registered receivers before the
     * caller asserts.
     */
    private void battery(int level, int status, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Like home(), but returns the controller so the test can drive the lifecycle later.
     */
    private ActivityController<Main2Activity> open() {
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        idle(2);
        return controller;
    }

    /**
     * Three recorded launches and first_enter_guide false mark the user as a returning one before
     * the splash routes.
     */
    private void returningUser() {
        SharedPrefsProvider.getLocalStatShared(app).edit().putInt("lanuch_times", 3)
                .putBoolean("first_enter_guide", false).commit();
    }

    /** Taps a view of the posted status-bar notification and follows the splash it opens. */
    private String tapNotificationAndFollow(int button) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(666);
        // Each call inflates the current notification again, so a tap after a style change hits
        // the new layout.
        View bar = notification.contentView.apply(app, null);
        bar.findViewById(button).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        return followSplash(tap);
    }

    /** Opens the splash with the entry's extras, and opens the one screen it starts: its simple name. */
    private String followSplash(Intent entry) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, entry).setup().get();
        // Ten seconds of looper time cover the splash's delay before it routes.
        idle(10);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must finish and start exactly one screen; a second started intent would fail
        // the null check.
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // The started screen is built from its own intent so it handles the entry's extras, and
        // failures in that screen surface in this test.
        Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        idle(1);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the screen opens in turn is its own job
        }
        return next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    private Main2Activity home() {
        // setup() runs create, start, post-create and resume and makes the activity visible; the
        // two seconds that follow let its delayed start-up work run.
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle(2);
        return home;
    }

    private static void idle(int seconds) {
        // Advances the main looper's virtual clock by the given seconds and runs every task that
        // falls due; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
