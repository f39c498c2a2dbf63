package com.fentedex.battery.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.AppLockResultActivity;
import com.fentedex.battery.activity.AppLockerActivity;
import com.fentedex.battery.activity.AppLockerEmailActivity;
import com.fentedex.battery.activity.AppLockerPreActivity;
import com.fentedex.battery.activity.AppLockerSettingsActivity;
import com.fentedex.battery.activity.ApplockModifyPasswordActivity;
import com.fentedex.battery.activity.ApplockRemindActivity;
import com.fentedex.battery.activity.ApplockerGuideStep1Activity;
import com.fentedex.battery.activity.ApplockerGuideStep2Activity;
import com.fentedex.battery.activity.AppUsagePermissionActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.locker.view.PasswordView;
import com.fentedex.battery.util.locker.view.PatternView;

import example.server.StubServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import de.greenrobot.event.EventBus;
import unnamed.AppEntry;
import unnamed.AppLockMonitor;
import unnamed.AppLockRemindManager;
import unnamed.LockScreenView;
import unnamed.LockerPreferences;

/**
 * Jobs 40-43: app lock setup, management, enforcement with password recovery, new-app reminder.
 * The remote service needs the app's own Application; the recovery mail goes to the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PBApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppLockTest {

    private static final String WHATSAPP = "com.whatsapp";
    private final Application app = RuntimeEnvironment.getApplication();
    private PowerBatteryRemoteService service;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // The monitor, the overlay and the reminder are process-wide singletons.
        clearSingleton(AppLockMonitor.class);
        clearSingleton(LockScreenView.class);
        clearSingleton(AppLockRemindManager.class);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null && service.getApplockerManager() != null) {
            service.getApplockerManager().doScreenOff();
        }
        Field field = LockScreenView.class.getDeclaredField("instance");
        field.setAccessible(true);
        Object view = field.get(null);
        if (view != null) {
            EventBus.getDefault().unregister(view);
        }
        if (service != null) {
            service.onDestroy();
        }
    }

    @Test
    public void setupLocksThePickedAppsWithAPinEnteredTwice() throws Exception {
        installApp(WHATSAPP, "WhatsApp");
        grantUsageAccess(WHATSAPP, 1);
        startService();

        // Step 1: the important app comes preselected.
        ApplockerGuideStep1Activity step1 = Robolectric.buildActivity(ApplockerGuideStep1Activity.class).setup().get();
        ListView list = step1.findViewById(R.id.protect_app_list);
        TestState.waitFor(() -> list.getAdapter() != null);
        step1.findViewById(R.id.start_protect_button).performClick();
        Intent toStep2 = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplockerGuideStep2Activity.class.getName(), toStep2.getComponent().getClassName());
        assertEquals("[\"com.whatsapp\"]", LockerPreferences.getGuideSettingShared(app).getString("locked_apps", ""));

        // Step 2: a second PIN that differs is refused; the same PIN again is kept.
        ApplockerGuideStep2Activity step2 = Robolectric.buildActivity(ApplockerGuideStep2Activity.class, toStep2).setup().get();
        step2.findViewById(R.id.change_to_pin_button).performClick();
        PasswordView pad = step2.findViewById(R.id.passwordView);
        press(pad, "1234");
        press(pad, "5678");
        assertEquals(step2.getString(R.string.pin_not_match), ((TextView) step2.findViewById(R.id.introduce_text)).getText().toString());
        assertFalse(LockerPreferences.getGuideSettingShared(app).contains("locker_password"));
        press(pad, "1234");
        assertEquals("1234", LockerPreferences.getGuideSettingShared(app).getString("locker_password", ""));

        // The result page turns the lock on in the service.
        Intent toResult = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockResultActivity.class.getName(), toResult.getComponent().getClassName());
        Robolectric.buildActivity(AppLockResultActivity.class, toResult).setup();
        ShadowLooper.idleMainLooper();
        SharedPreferences remote = LockerPreferences.getRemoteSettingShared(app);
        assertTrue(remote.getBoolean("locker_enable", false));
        assertEquals(1, remote.getInt("locker_setting_locker_mode", 0));
        assertEquals("1234", remote.getString("locker_password", ""));
        assertEquals(java.util.Collections.singletonList(WHATSAPP), service.getApplockerManager().getLockList());
    }

    @Test
    public void patternSetupWithoutUsageAccessAsksForItAndReturns() throws Exception {
        usageSettingsPage();
        LockerPreferences.getGuideSettingShared(app).edit().putString("locked_apps", "[\"" + WHATSAPP + "\"]").commit();
        startService();
        ActivityController<ApplockerGuideStep2Activity> controller = Robolectric.buildActivity(ApplockerGuideStep2Activity.class).setup();
        ApplockerGuideStep2Activity step2 = controller.get();
        TextView intro = step2.findViewById(R.id.introduce_text);
        PatternView grid = step2.findViewById(R.id.passwordPatternView);
        draw(grid, 2, 4, 6, 7);
        assertEquals(step2.getString(R.string.pattern_confirm), intro.getText().toString());
        draw(grid, 2, 4, 6, 8);
        assertEquals(step2.getString(R.string.pattern_not_match), intro.getText().toString());
        assertFalse(LockerPreferences.getGuideSettingShared(app).contains("locker_password"));
        draw(grid, 2, 4, 6, 7);
        SharedPreferences guide = LockerPreferences.getGuideSettingShared(app);
        assertEquals("2467", guide.getString("locker_password", ""));
        assertEquals(0, guide.getInt("locker_setting_locker_mode", 1));

        // No usage access yet: the permission page opens and sends the user to the system settings.
        Intent toPermission = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUsagePermissionActivity.class.getName(), toPermission.getComponent().getClassName());
        controller.pause().stop();
        ActivityController<AppUsagePermissionActivity> permission = Robolectric.buildActivity(AppUsagePermissionActivity.class, toPermission).setup();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // Access granted there: the waiting step reopens the permission page for the result page.
        grantUsageAccess("com.android.launcher", 1);
        Intent[] started = {null};
        TestState.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent reopened = started[0];
        assertEquals("lock_result_page", reopened.getStringExtra("to_page"));
        permission.pause().stop().restart().start().resume();
        assertTrue(permission.get().isFinishing());
        Robolectric.buildActivity(AppUsagePermissionActivity.class, reopened).setup();
        Intent toResult = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockResultActivity.class.getName(), toResult.getComponent().getClassName());
        Robolectric.buildActivity(AppLockResultActivity.class, toResult).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("2467", LockerPreferences.getRemoteSettingShared(app).getString("locker_password", ""));
        assertEquals(java.util.Collections.singletonList(WHATSAPP), service.getApplockerManager().getLockList());

        // Back on the second step, it goes on to the app list.
        controller.restart().start().resume();
        Intent toLocker = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockerActivity.class.getName(), toLocker.getComponent().getClassName());
        assertTrue(step2.isFinishing());
    }

    @Test
    public void gateOpensTheLockerOnlyForTheRightPin() {
        LockerPreferences.getLocalSettingShared(app).edit().putInt("locker_setting_locker_mode", 1)
                .putString("locker_password", "2580").commit();
        AppLockerPreActivity gate = Robolectric.buildActivity(AppLockerPreActivity.class).setup().get();
        PasswordView pad = gate.findViewById(R.id.passwordView);

        press(pad, "1111");
        assertNull(shadowOf(app).getNextStartedActivity());
        press(pad, "2580");
        assertEquals(AppLockerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockerAsksForUsageAccessThenSavesAndAsksForARecoveryEmail() throws Exception {
        installApp(WHATSAPP, "WhatsApp");
        lock(WHATSAPP, 1, "1234");
        usageSettingsPage();
        startService();
        AppLockerActivity locker = Robolectric.buildActivity(AppLockerActivity.class).setup().get();
        TestState.waitFor(() -> locker.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        android.app.Dialog usage = ShadowDialog.getLatestDialog();
        assertTrue(usage.isShowing());
        usage.findViewById(R.id.ok_button).performClick();
        assertFalse(usage.isShowing());
        assertEquals(AppUsagePermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Access granted in the settings: the list is saved and the service locks it.
        grantUsageAccess("com.android.launcher", 1);
        TestState.waitFor(() -> java.util.Collections.singletonList(WHATSAPP).equals(service.getApplockerManager().getLockList()));
        assertEquals(java.util.Collections.singletonList(WHATSAPP), service.getApplockerManager().getLockList());

        // Back without a recovery address: the email dialog asks for one and the service keeps it.
        locker.onBackPressed();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.dialog_edit_email);
        EditText confirm = dialog.findViewById(R.id.dialog_ok_edit_email);
        email.requestFocus();
        email.setText("owner@mail.example");
        confirm.requestFocus();
        confirm.setText("owner@mail.example");
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertEquals("owner@mail.example", LockerPreferences.getRemoteSettingShared(app).getString("locker_email", ""));
        assertEquals("owner@mail.example", LockerPreferences.getLocalSettingShared(app).getString("locker_email", ""));
    }

    @Test
    public void settingsAndPatternChangeReachTheService() throws Exception {
        grantUsageAccess(WHATSAPP, 1);
        startService();
        SharedPreferences local = LockerPreferences.getLocalSettingShared(app);
        SharedPreferences remote = LockerPreferences.getRemoteSettingShared(app);

        AppLockerSettingsActivity settings = Robolectric.buildActivity(AppLockerSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.btn_screen_off_5min).performClick();
        assertEquals(1, remote.getInt("locker_setting_locker_condition", 0));
        assertEquals(1, local.getInt("locker_setting_locker_condition", 0));

        // A new pattern: too short is refused, then the same L drawn twice is kept.
        ApplockModifyPasswordActivity modify = Robolectric.buildActivity(ApplockModifyPasswordActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        PatternView grid = modify.findViewById(R.id.passwordPatternView);
        draw(grid, 0, 1);
        assertEquals(modify.getString(R.string.connect_4dots), ((TextView) modify.findViewById(R.id.introduce_text)).getText().toString());
        draw(grid, 0, 3, 6, 7);
        draw(grid, 0, 3, 6, 8);
        assertEquals(modify.getString(R.string.pattern_not_match), ((TextView) modify.findViewById(R.id.introduce_text)).getText().toString());
        assertFalse(remote.contains("locker_password"));
        draw(grid, 0, 3, 6, 7);
        assertEquals("0367", remote.getString("locker_password", ""));
        assertEquals(0, remote.getInt("locker_setting_locker_mode", 1));
        assertEquals("0367", local.getString("locker_password", ""));

        // The recovery address goes to the service.
        emailDialogWithBothFields("owner@mail.example").findViewById(R.id.dialog_btn_ok).performClick();
        assertEquals("owner@mail.example", remote.getString("locker_email", ""));
        assertEquals("owner@mail.example", local.getString("locker_email", ""));
    }

    /** The recovery-email screen's dialog with the address typed in both fields, as the user does. */
    private static android.app.Dialog emailDialogWithBothFields(String address) {
        Robolectric.buildActivity(AppLockerEmailActivity.class).setup();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.dialog_edit_email);
        EditText confirm = dialog.findViewById(R.id.dialog_ok_edit_email);
        email.requestFocus();
        email.setText(address);
        confirm.requestFocus();
        confirm.setText(address);
        return dialog;
    }

    /** The first address changed after both fields matched: OK keeps the dialog open and saves nothing. */
    @Test
    public void recoveryEmailChangedAfterConfirmingIsNotSaved() throws Exception {
        startService();
        android.app.Dialog dialog = emailDialogWithBothFields("owner@mail.example");
        EditText email = dialog.findViewById(R.id.dialog_edit_email);
        email.requestFocus();
        email.setText("other@mail.example");
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue("dialog stays open", dialog.isShowing());
        assertEquals("", LockerPreferences.getRemoteSettingShared(app).getString("locker_email", ""));
        assertEquals("", LockerPreferences.getLocalSettingShared(app).getString("locker_email", ""));
    }

    @Test
    public void lockedAppInFrontIsCoveredUntilTheRightPin() throws Exception {
        lock(WHATSAPP, 1, "1234");
        View cover = openWhatsappUnderTheMonitor();
        PasswordView pad = cover.findViewById(R.id.passwordView);
        press(pad, "9999");
        assertTrue(coverViews().contains(cover));
        press(pad, "1234");
        assertFalse(coverViews().contains(cover));
        assertTrue(LockerPreferences.getRemoteStatShared(app).getString("locker_packages_status", "").contains(WHATSAPP));
    }

    @Test
    @Config(instrumentedPackages = "unnamed") // the monitor's clock follows the test's
    public void unlockedAppLocksAgainAfterTheScreenGoesOffOrFiveMinutesAsSet() throws Exception {
        lock(WHATSAPP, 1, "1234");
        openWhatsappUnderTheMonitor();
        // The screen goes off and on over the still locked app: the cover is back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(coverShown());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        press(waitForCover().findViewById(R.id.passwordView), "1234");

        // "After screen off" (the default): back in the app it stays open and says when it locks again.
        toFront("com.android.launcher", 3);
        toFront(WHATSAPP, 4);
        TestState.waitFor(() -> app.getString(R.string.applock_locked_at_screenoff).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.applock_locked_at_screenoff), ShadowToast.getTextOfLatestToast());
        assertFalse(coverShown());
        toFront("com.android.launcher", 5);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        grantUsageAccess(WHATSAPP, 6);
        press(waitForCover().findViewById(R.id.passwordView), "1234");

        // "5 minutes" picked in the settings: open again within them, locked again after them.
        Robolectric.buildActivity(AppLockerSettingsActivity.class).setup().get().findViewById(R.id.btn_screen_off_5min).performClick();
        toFront("com.android.launcher", 7);
        toFront(WHATSAPP, 8);
        TestState.waitFor(() -> app.getString(R.string.applock_locked_5min_later).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.applock_locked_5min_later), ShadowToast.getTextOfLatestToast());
        assertFalse(coverShown());
        toFront("com.android.launcher", 9);
        ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(6));
        grantUsageAccess(WHATSAPP, 10);
        waitForCover();
    }

    @Test
    public void forgottenPasswordIsMailedToTheRecoveryAddress() throws Exception {
        StubServer server = StubServer.start();
        int mails = server.outbox().size();
        lock(WHATSAPP, 1, "1234");
        LockerPreferences.getRemoteSettingShared(app).edit().putString("locker_email", "owner@mail.example").commit();
        View cover = openWhatsappUnderTheMonitor();
        cover.findViewById(R.id.layout_app_lock_cover_more).performClick();
        cover.findViewById(R.id.layout_retrieve).performClick();
        TextView status = cover.findViewById(R.id.tv_send_email_status);
        TestState.waitFor(() -> status.getText().length() > 0);
        assertEquals(mails + 1, server.outbox().size());
        StubServer.Mail mail = server.outbox().get(mails);
        assertEquals("owner@mail.example", mail.to);
        assertTrue(mail.body, mail.body.endsWith("PIN of your app lock is: 1234"));
        assertTrue(status.getText().toString(), status.getText().toString().contains("ow******mail.example"));
    }

    @Test
    public void installingAnImportantAppOffersToLockItOnceADay() throws Exception {
        String bank = "com.example.bank";
        installApp(bank, "Bank");
        lock(bank, 1, "1234");
        grantUsageAccess("com.android.launcher", 1);
        startService();
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();

        installApp(WHATSAPP, "WhatsApp");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + WHATSAPP)));
        ShadowLooper.idleMainLooper();
        Intent remind = shadowOf(app).getNextStartedActivity();
        assertEquals(ApplockRemindActivity.class.getName(), remind.getComponent().getClassName());
        assertEquals(WHATSAPP, remind.getStringExtra("applock_package"));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.telegram.messenger")));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        // "Protect": the lock is on, so the PIN gate leads to the app list, where WhatsApp is tapped and saved.
        ApplockRemindActivity offer = Robolectric.buildActivity(ApplockRemindActivity.class, remind).setup().get();
        offer.findViewById(R.id.protect_button).performClick();
        Intent toGate = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockerPreActivity.class.getName(), toGate.getComponent().getClassName());
        AppLockerPreActivity gate = Robolectric.buildActivity(AppLockerPreActivity.class, toGate).setup().get();
        press(gate.findViewById(R.id.passwordView), "1234");
        AppLockerActivity locker = Robolectric.buildActivity(AppLockerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        findRow(locker.findViewById(R.id.app_list), WHATSAPP).performClick();
        locker.findViewById(R.id.save_btn).performClick();
        assertEquals(java.util.Arrays.asList(bank, WHATSAPP), service.getApplockerManager().getLockList());
    }

    /** The service destroyed and started again in the same process still offers to lock a new important app. */
    @Test
    public void restartedServiceStillOffersToLockANewImportantApp() throws Exception {
        startService();
        service.onDestroy();
        startService();
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();

        installApp(WHATSAPP, "WhatsApp");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + WHATSAPP)));
        ShadowLooper.idleMainLooper();
        Intent remind = shadowOf(app).getNextStartedActivity();
        assertNotNull("reminder started", remind);
        assertEquals(ApplockRemindActivity.class.getName(), remind.getComponent().getClassName());
    }

    /** Destroying the service stops the monitor's once-a-second poll. */
    @Test
    public void destroyedServiceStopsTheMonitorsPoll() throws Exception {
        lock(WHATSAPP, 1, "1234");
        grantUsageAccess("com.android.launcher", 1);
        startService();
        seenInFront("com.android.launcher");
        AppLockMonitor monitor = service.getApplockerManager();
        Field timer = AppLockMonitor.class.getDeclaredField("monitorTimer");
        timer.setAccessible(true);
        service.onDestroy();
        assertNull(timer.get(monitor));
    }

    @Test
    public void withUnlockAllOneUnlockOpensTheOtherLockedAppUntilTheScreenGoesOff() throws Exception {
        String telegram = "org.telegram.messenger";
        lock(WHATSAPP, 1, "1234");
        LockerPreferences.getRemoteSettingShared(app).edit()
                .putString("locked_apps", "[\"" + WHATSAPP + "\",\"" + telegram + "\"]").commit();
        grantUsageAccess("com.android.launcher", 1);
        startService();
        AppLockerSettingsActivity settings = Robolectric.buildActivity(AppLockerSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.btn_unlock_all_apps).performClick();

        grantUsageAccess(WHATSAPP, 2);
        press(waitForCover().findViewById(R.id.passwordView), "1234");
        assertFalse(coverShown());
        toFront("com.android.launcher", 3);
        toFront(telegram, 4);
        assertFalse(coverShown());

        // The screen goes off and on: the lock condition locks it again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        waitForCover();
    }

    @Test
    public void invisiblePatternTurnedOnAfterAnUnlockHidesTheDrawnPathOnTheNextLockScreen() throws Exception {
        lock(WHATSAPP, 0, "0367");
        PatternView grid = openWhatsappUnderTheMonitor().findViewById(R.id.passwordPatternView);
        drag(grid, 0, 3);
        assertTrue(drawnLines(grid) > 0);
        draw(grid, 0, 3, 6, 7);
        assertFalse(coverShown());
        AppLockerSettingsActivity settings = Robolectric.buildActivity(AppLockerSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.btn_invisible_pattern).performClick();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        grid = waitForCover().findViewById(R.id.passwordPatternView);
        drag(grid, 0, 3);
        assertEquals(0, drawnLines(grid));
    }

    /** How many lines the pattern grid draws. */
    private static int drawnLines(PatternView grid) {
        int[] lines = {0};
        grid.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
            }
        });
        return lines[0];
    }

    /** What the setup guide and its result page leave behind: the same lock in the guide, local and remote settings. */
    private void lock(String pkg, int mode, String secret) {
        for (SharedPreferences prefs : new SharedPreferences[] {LockerPreferences.getGuideSettingShared(app),
                LockerPreferences.getLocalSettingShared(app), LockerPreferences.getRemoteSettingShared(app)}) {
            prefs.edit().putBoolean("locker_enable", true).putInt("locker_setting_locker_mode", mode)
                    .putString("locker_password", secret).putString("locked_apps", "[\"" + pkg + "\"]").commit();
        }
    }

    private void startService() {
        service = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PowerBatteryRemoteService.class), service.onBind(new Intent()));
    }

    private void installApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /** The system's usage-access settings page exists. */
    private void usageSettingsPage() {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), settings);
    }

    /** Usage access: the settings page exists and the stats show the app moved to the front at lastUsed. */
    private void grantUsageAccess(String foreground, long lastUsed) throws Exception {
        usageSettingsPage();
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(foreground)
                .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(lastUsed).build();
        Field lastEvent = UsageStats.class.getDeclaredField("mLastEvent");
        lastEvent.setAccessible(true);
        lastEvent.setInt(stats, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    /** The monitor starts with the launcher in front; then the locked app comes to the front. */
    private View openWhatsappUnderTheMonitor() throws Exception {
        grantUsageAccess("com.android.launcher", 1);
        startService();
        seenInFront("com.android.launcher");
        grantUsageAccess(WHATSAPP, 2);
        return waitForCover();
    }

    /** The app comes to the front and the monitor's next poll sees it. */
    private void toFront(String pkg, long lastUsed) throws Exception {
        grantUsageAccess(pkg, lastUsed);
        seenInFront(pkg);
    }

    /** The monitor's poll has taken the app for the one in front (its lastActivity). */
    private void seenInFront(String pkg) throws Exception {
        Field last = AppLockMonitor.class.getDeclaredField("lastActivity");
        last.setAccessible(true);
        TestState.waitFor(() -> {
            try {
                return pkg.equals(last.get(service.getApplockerManager()));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private boolean coverShown() {
        for (View v : coverViews()) {
            if (v.findViewById(R.id.lock_lionlockview) != null) {
                return true;
            }
        }
        return false;
    }

    private List<View> coverViews() {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    /** The monitor polls the foreground app once a second; its event shows the cover. */
    private View waitForCover() throws Exception {
        TestState.waitFor(this::coverShown);
        for (View v : coverViews()) {
            if (v.findViewById(R.id.lock_lionlockview) != null) {
                return v;
            }
        }
        throw new AssertionError("no lock cover shown");
    }

    /** The shown row of the app list for a package, once the list has loaded. */
    private static View findRow(ListView list, String pkg) throws Exception {
        View[] row = {null};
        TestState.waitFor(() -> {
            for (int j = 0; j < list.getChildCount(); j++) {
                Object tag = list.getChildAt(j).getTag();
                if (tag instanceof AppEntry && pkg.equals(((AppEntry) tag).pkgName)) {
                    row[0] = list.getChildAt(j);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static void press(PasswordView pad, String digits) {
        for (char digit : digits.toCharArray()) {
            findButton(pad, String.valueOf(digit)).performClick();
        }
    }

    private static View findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findButton((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags a finger over the given dots (row * 3 + column) of a 300 x 300 grid. */
    private static void draw(PatternView grid, int... cells) {
        long t = drag(grid, cells);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The finger goes down on the first dot and moves over the others, without lifting. */
    private static long drag(PatternView grid, int... cells) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = 50 + 100 * (cells[i] % 3);
            float y = 50 + 100 * (cells[i] / 3);
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        return t;
    }

    private static void clearSingleton(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
