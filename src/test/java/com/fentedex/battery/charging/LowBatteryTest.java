/*
 * Tests the low-battery prompts, driven by the server configuration JSON in the remote stats and
 * the "low_battery_prompt" setting. The first locks the screen, steps the level from 35 to 34 and
 * expects exactly one LowRemindActivity, then checks its level, running-app list, settings link
 * and fix button. The second never turns the screen off and expects an alert window added through
 * the window manager, no second one within the hour, and, with the prompt setting off, a banner
 * window whose tap opens the splash, shown only once per discharge. Windows are found by searching
 * the views the shadow window manager holds.
 */
package com.fentedex.battery.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;

import com.fentedex.battery.activity.BatterySaverActivity;
import com.fentedex.battery.activity.SettingsActivity;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.activity.charging.LowRemindActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.SharedPrefsProvider;

/**
 * Job 37: with the server's page settings asking for the low-battery page and the prompt setting
 * on, a level at the saver threshold on the lock screen opens the low-battery prompt, once.
 */
@RunWith(RobolectricTestRunner.class)
public class LowBatteryTest {

    /**
     * Resets the shared TestState before each test so saved show times from one test cannot block
     * the other's prompt.
     */
    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void lowLevelOnLockScreenOpensLowBatteryPromptOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes before the service starts below, so the service sees this configuration
        // and setting from its start.
        SharedPrefsProvider.getRemoteStatShared(app).edit().putString("server_configurations",
                "{\"pageSettings\":{\"type\":2,\"autoShow\":true,\"canClose\":true}}").commit();
        SharedPrefsProvider.getRemoteSettingShared(app).edit().putBoolean("low_battery_prompt", true).commit();
        ChargingScreenTest.startRemoteService(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The level falls from 35 to 34 while locked; the count below proves these readings bring
        // one prompt, not one each.
        app.sendStickyBroadcast(ChargingScreenTest.battery(35, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendStickyBroadcast(ChargingScreenTest.battery(34, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();

        // Every queued intent is drained and each low-battery prompt is counted, so a second start
        // fails the assertion.
        int prompts = 0;
        Intent prompt = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (LowRemindActivity.class.getName().equals(next.getComponent().getClassName())) {
                prompts++;
                prompt = next;
            }
        }
        assertEquals(1, prompts);
        Intent level = ChargingScreenTest.battery(34, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The sticky reading is dropped before setup and sent again after it, so the page's
        // receiver gets 34 once its views exist.
        ChargingScreenTest.forgetStickyBattery();
        LowRemindActivity screen = Robolectric.buildActivity(LowRemindActivity.class, prompt).setup().get();
        app.sendStickyBroadcast(level);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("34", ((TextView) screen.findViewById(R.id.current_level)).getText().toString());
        // the running-app scan, started once the page has bound the service, fills the page
        TestState.waitFor(() -> screen.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.running_app_layout).getVisibility());
        // the "more" corner shows the settings link, which opens the settings and folds away
        screen.findViewById(R.id.setting_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_text).getVisibility());
        screen.findViewById(R.id.setting_text).performClick();
        // The settings link must start SettingsActivity and then hide itself again.
        assertNotNull(started(app, SettingsActivity.class));
        assertEquals(View.GONE, screen.findViewById(R.id.setting_text).getVisibility());
        screen.findViewById(R.id.fix_now).performClick();
        // The fix button opens the saver tagged with its source, "lowBatteryPage".
        assertEquals("lowBatteryPage", started(app, BatterySaverActivity.class).getStringExtra("from"));
    }

    /**
     * Drains started intents up to and including the first whose component class is type; returns
     * null if none, consuming everything it skipped.
     */
    private static Intent started(Application app, Class<?> type) {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Looks through every root view held by the shadow window manager and returns the first match
     * for id in any of them, or null; windows the code adds through the window manager appear here
     * without any activity.
     */
    private static View window(Application app, int id) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        for (View view : views) {
            if (view.findViewById(id) != null) {
                return view.findViewById(id);
            }
        }
        return null;
    }

    /**
     * Neither on the home screen nor locked, the server's switch gives the alert window, whose
     * button opens the saver, once an hour; with the prompt setting off the top banner shows, and
     * a tap on it opens the saver through the splash.
     */
    @Test
    public void alertWindowOnceAnHourAndBannerOpenTheSaver() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefsProvider.getRemoteStatShared(app).edit().putString("server_configurations",
                "{\"pageSettings\":{\"type\":2,\"autoShow\":false,\"canClose\":false},"
                        + "\"switchFlags\":{\"showNotification\":true}}").commit();
        SharedPrefsProvider.getRemoteSettingShared(app).edit().putBoolean("low_battery_prompt", true).commit();
        ChargingScreenTest.startRemoteService(app);
        // No screen-off broadcast is sent, so the fall from 35 to 34 happens while the device is
        // not locked.
        for (int level : new int[]{35, 34}) {
            app.sendStickyBroadcast(ChargingScreenTest.battery(level, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
            shadowOf(Looper.getMainLooper()).idle();
        }
        window(app, R.id.ok_btn).performClick();
        Intent saver = started(app, BatterySaverActivity.class);
        assertNotNull(saver);
        assertEquals("lowBatteryAlertWindow", saver.getStringExtra("from"));
        // Once its button is used, the alert window is removed from the window manager.
        assertNull(window(app, R.id.ok_btn));
        // charged above the threshold and down again within the hour: no second window
        for (int level : new int[]{50, 33}) {
            app.sendStickyBroadcast(ChargingScreenTest.battery(level, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(window(app, R.id.ok_btn));

        SharedPrefsProvider.getRemoteSettingShared(app).edit().putBoolean("low_battery_prompt", false).commit();
        // With the prompt setting off, the next reading brings the top banner, whose text carries
        // "32%".
        app.sendStickyBroadcast(ChargingScreenTest.battery(32, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        View banner = window(app, R.id.tv_remind);
        assertNotNull(banner);
        assertEquals(app.getString(R.string.current_power_low_click_to_save, "32%"), ((TextView) banner).getText().toString());
        // The tap is dispatched as a down and an up 50 ms apart at (5, 5) on the banner window's
        // root view.
        long now = SystemClock.uptimeMillis();
        View root = banner.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = started(app, SplashActivity.class);
        assertNotNull(splash);
        assertEquals(2, splash.getIntExtra("toolbar_type", 0));
        // once in this discharge: half an hour on, a lower level brings no second banner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertNull(window(app, R.id.tv_remind));
        // The stored show time is backdated 31 minutes, so elapsed time cannot be what keeps level
        // 31 from bringing a banner; only the once-per-discharge rule is left to do so.
        SharedPrefsProvider.getRemoteStatShared(app).edit().putLong("last_show_customize_toast_time",
                System.currentTimeMillis() - Duration.ofMinutes(31).toMillis()).commit();
        app.sendStickyBroadcast(ChargingScreenTest.battery(31, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window(app, R.id.tv_remind));
    }
}
