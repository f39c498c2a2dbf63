/*
 * Tests that battery and screen broadcasts reaching the ":base" service open the charging lock
 * screen, and supplies helpers the other charging tests reuse. battery() builds level intents,
 * startRemoteService() resets process-wide singletons and binds the service, forgetStickyBattery()
 * holds the sticky battery intent back from a new screen, and nextChargingScreen() drains started
 * intents. The usual order is: start the service, send a sticky battery intent and idle, trigger
 * with screen-off or plug-in, forget the sticky intent, set the screen up, resend the intent, idle
 * and read views. Tests cover level and time to full, swipe unlock, the setting that turns the
 * screen off, unplugging, and an ad intent deferred behind BlankActivity.
 */
package com.fentedex.battery.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BlankActivity;
import com.fentedex.battery.activity.ChargeLightning.ChargeLightningActivity;
import com.fentedex.battery.activity.QuickChargingActivity;
import com.fentedex.battery.activity.SmartLockSettingActivity;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;

import unnamed.BaseDao;
import unnamed.ChargingMonitor;
import unnamed.LowBatteryNotifier;
import unnamed.ScreenStateMonitor;
import unnamed.SharedPrefsProvider;
import unnamed.DbManager;

/** Job 31: plugging in, then the screen going off, opens the charging lock screen. */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenTest {

    /**
     * Resets the shared TestState before each test so helpers and tests start from the same state.
     */
    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    /**
     * Scale is fixed at 100, so level is the percentage itself; callers pass plugged 0 with a
     * discharging status for an unplugged battery.
     */
    static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /** Starts the ":base" service and answers the screens' bindService with its binder, as Android does. */
    static PowerBatteryRemoteService startRemoteService(Application app) {
        // A new ":base" process: the database is opened afresh in this test's app directory.
        try {
            // Nulling DbManager's static instance lets init(app) open the database again for this
            // test's application instead of keeping the previous test's.
            Field db = DbManager.class.getDeclaredField("instance");
            db.setAccessible(true);
            db.set(null, null);
            DbManager.init(app);
            // BaseDao keeps its own static helper, so it is pointed at the new database's helper
            // too, or it would keep writing through the old one.
            Field helper = BaseDao.class.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            helper.set(null, DbManager.instance().getDBHelper());
            // and its monitors are new, not the ones a former test's service made.
            for (Class<?> monitor : new Class<?>[]{ChargingMonitor.class, ScreenStateMonitor.class, LowBatteryNotifier.class}) {
                for (Field field : monitor.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == monitor) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflective failure, such as a field no longer present, fails the test instead of
            // silently leaving old state in place.
            throw new AssertionError(e);
        }
        // The service is created and given one start command with flags 0 and start id 1, as a
        // first start would be.
        PowerBatteryRemoteService service = Robolectric.buildService(PowerBatteryRemoteService.class).create().startCommand(0, 1).get();
        // After this, bindService calls for the service's component connect to the binder of this
        // same instance, so the screens reach the service the test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class),
                service.onBind(new Intent(app, PowerBatteryRemoteService.class)));
        return service;
    }

    /**
     * Android queues a sticky intent to a newly registered receiver and delivers it after the
     * registering callback returns; Robolectric delivers it inside registerReceiver, before a
     * fragment's onCreateView. Tests drop it before a screen starts and send it again after.
     */
    @SuppressWarnings("unchecked")
    static void forgetStickyBattery() {
        try {
            // The private stickyIntents map of Robolectric's instrumentation shadow is reached by
            // reflection; with the battery entry removed, the next registerReceiver delivers
            // nothing until the test sends the intent again.
            ShadowInstrumentation shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field sticky = ShadowInstrumentation.class.getDeclaredField("stickyIntents");
            sticky.setAccessible(true);
            ((Map<String, Intent>) sticky.get(shadow)).remove(Intent.ACTION_BATTERY_CHANGED);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pluggedInScreenOffOpensChargingScreenWithLevelAndTimeToFull() {
        Application app = RuntimeEnvironment.getApplication();
        startRemoteService(app);
        Intent plugged = battery(40, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        // Delivering the sticky charging intent first means the service knows it is charging when
        // the screen-off broadcast arrives.
        app.sendStickyBroadcast(plugged);
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = null;
        // The whole queue is drained and the last charging-screen intent is kept, so any other
        // started activities are skipped.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (QuickChargingActivity.class.getName().equals(next.getComponent().getClassName())) {
                started = next;
            }
        }
        assertNotNull("charging screen started", started);

        // Android hands a new receiver the sticky intent after it is registered, once the
        // fragment's views exist; Robolectric would hand it over inside registerReceiver.
        forgetStickyBattery();
        ActivityController<QuickChargingActivity> controller = Robolectric.buildActivity(QuickChargingActivity.class, started).setup();
        app.sendStickyBroadcast(plugged);
        shadowOf(Looper.getMainLooper()).idle();
        QuickChargingActivity activity = controller.get();
        // The label is current_capacity wrapping percent_s formatted with "40".
        assertEquals(app.getString(R.string.current_capacity, app.getString(R.string.percent_s, "40")),
                ((TextView) activity.findViewById(R.id.battery_persentage)).getText().toString());
        // AC: 1.5 min per percent (DeviceUtils), 60 % to go: 1 h 30 min.
        assertEquals("01", ((TextView) activity.findViewById(R.id.text_full_charged_hour)).getText().toString());
        assertEquals("30", ((TextView) activity.findViewById(R.id.text_full_charged_minute)).getText().toString());
    }

    /**
     * Drains the started-activity queue and returns the last charging-screen intent, or null if
     * none; because the queue is emptied, a later call only sees screens started after this one.
     */
    static Intent nextChargingScreen(Application app) {
        Intent started = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (QuickChargingActivity.class.getName().equals(next.getComponent().getClassName())) {
                started = next;
            }
        }
        return started;
    }

    @Test
    public void plugInWhileLockedOpensChargingScreenSwipeUnlocksAndTheSettingTurnsItOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startRemoteService(app);
        // LocalService is created so the setting changed below can be passed on to the remote
        // service.
        Robolectric.buildService(LocalService.class).create();
        // Screen off while unplugged must start no charging screen, which the null check proves
        // before the plug-in.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // locked, not charging yet
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextChargingScreen(app));
        Intent plugged = battery(40, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendStickyBroadcast(plugged);
        // Two seconds of looper time let delayed work after the plug-in run; the screen opens on
        // plug-in while locked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = nextChargingScreen(app);
        assertNotNull("charging screen opened on plug-in", started);

        forgetStickyBattery();
        QuickChargingActivity screen = Robolectric.buildActivity(QuickChargingActivity.class, started).setup().get();
        app.sendStickyBroadcast(plugged);
        shadowOf(Looper.getMainLooper()).idle();
        // USB: 2.4 min per percent, 60 % to go: 2 h 24 min.
        assertEquals("02", ((TextView) screen.findViewById(R.id.text_full_charged_hour)).getText().toString());
        assertEquals("24", ((TextView) screen.findViewById(R.id.text_full_charged_minute)).getText().toString());

        // The screen's settings link: switch the charging screen off.
        screen.findViewById(R.id.setting_text).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartLockSettingActivity.class.getName(), settings.getComponent().getClassName());
        // Tapping the switch turns the charging screen setting off.
        Robolectric.buildActivity(SmartLockSettingActivity.class, settings).setup().get()
                .findViewById(R.id.smart_lock_switch_view).performClick();
        // LocalService passes the switch on to the service off the main thread
        TestState.waitFor(() -> !SharedPrefsProvider.getRemoteSettingShared(app).getBoolean("boost_charging", true));
        // The default read is true, so only a false actually written to the remote settings
        // passes.
        assertEquals(false, SharedPrefsProvider.getRemoteSettingShared(app).getBoolean("boost_charging", true));

        // Swipe right to the unlock page.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // The swipe goes down at x 20, moves in 20-pixel steps to 300 with event times t plus x,
        // and lifts at 300 after 320 ms: 280 pixels to the right. A second of looper time lets the
        // page settle before the check.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
        for (int x = 40; x <= 300; x += 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 300, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("swipe unlocks", screen.isFinishing());

        // Unplugged and plugged in again with the setting off: no charging screen.
        app.sendStickyBroadcast(battery(40, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendStickyBroadcast(plugged);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextChargingScreen(app));
    }

    /** Unplugging while locked, with no call going on, opens the charging screen's discharging page. */
    @Test
    public void unplugWhileLockedWithNoCallOpensTheChargingScreen() {
        Application app = RuntimeEnvironment.getApplication();
        startRemoteService(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // locked
        shadowOf(Looper.getMainLooper()).idle();
        app.sendStickyBroadcast(battery(40, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This call also drains the plug-in's start, so the next check sees only what the unplug
        // started.
        assertNotNull("charging screen opened on plug-in", nextChargingScreen(app));

        app.sendStickyBroadcast(battery(40, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull("charging screen opened on unplug", nextChargingScreen(app));
    }

    @Test
    public void adOpenedOnTheLockedChargingScreenWaitsBehindBlankScreenUntilUnlock() {
        ShadowChoreographer.setPaused(true); // the theme animates for ever
        Application app = RuntimeEnvironment.getApplication();
        startRemoteService(app);
        // The themed charging screen is built directly, with no battery broadcast.
        ChargeLightningActivity screen = Robolectric.buildActivity(ChargeLightningActivity.class).setup().get();
        // Restricted input mode makes the keyguard report the device as locked.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        Intent ad = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ad.example/"));
        // Started from the locked screen, the ad intent is stored on the application as
        // startIntent, and BlankActivity is started in its place.
        screen.startActivity(ad);
        assertSame(ad, ((PBApplication) app).startIntent);
        Intent blank = shadowOf(app).getNextStartedActivity();
        assertEquals(BlankActivity.class.getName(), blank.getComponent().getClassName());

        BlankActivity waiting = Robolectric.buildActivity(BlankActivity.class, blank).setup().get();
        ProgressBar bar = (ProgressBar) waiting.findViewById(R.id.loading_progress);
        ThemeScreensTest.pass(1600);
        assertEquals(60, bar.getProgress()); // 0 to 60 in 1.5 s, then slower steps
        // The user-present broadcast stands for the unlock; another 1600 ms take the bar to 100
        // and the blank screen finishes.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ThemeScreensTest.pass(1600);
        assertEquals(100, bar.getProgress());
        assertTrue(waiting.isFinishing());
    }
}
