/*
 * Opens each charging theme activity under Robolectric with the Choreographer paused, and moves
 * time forward with pass() in 50 ms steps, so the themes' endless animations advance only as far
 * as each test asks. The first test sends a sticky 63% charging broadcast to each screen, then
 * walks its view tree with texts() to find the level. The second test seeds a stored user path in
 * shared preferences and swipes each theme's pager to page 0; for the themes flagged true, it
 * polls the stub server's telemetry for the uploaded path. The third test steps the battery guide
 * through its fill and checks that it hands off to the saver.
 */
package com.fentedex.battery.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.TestState;
import com.fentedex.battery.activity.BatteryGuideActivity;
import com.fentedex.battery.activity.BatterySaverActivity;
import com.fentedex.battery.activity.QuickChargingNewActivity;
import com.fentedex.battery.activity.ChargeIronManActivity;
import com.fentedex.battery.activity.chargePanda.ChargePandaActivity;
import com.fentedex.battery.activity.ChargeLightning.ChargeLightningActivity;
import com.fentedex.battery.activity.chargeFingerGyroscope.ChargeFingerGyroscopeActivity;
import com.fentedex.battery.activity.chargeFullScGif.ChargeFullScGifActivity;

import example.server.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import unnamed.SharedPrefsProvider;

/**
 * Job 33: each charging theme screen opens and shows the level it is charging at. Job 3: the
 * first-run battery guide fills its wave, shows its tips and leads to the saver.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ThemeScreensTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
        // The themes' animations repeat for ever (IronMan's mask fades, the guide's wave); an
        // unpaused Choreographer advances the clock on each frame, so idle() would never end.
        // Paused, frames run only as the test advances the clock.
        ShadowChoreographer.setPaused(true);
    }

    /** Lets the given time pass in frame-sized steps, so animations and their listeners run. */
    static void pass(long millis) {
        // The loop always moves in whole 50 ms steps, so the total rounds up: pass(100) idles
        // twice, pass(120) three times (at 0, 50 and 100), and pass(0) not at all. Each idleFor
        // runs the main-looper tasks and paused-Choreographer frames due within that 50 ms slice.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Walks the tree depth-first, parent before children, and appends every TextView's text to
     * out. Visibility is not checked, so hidden views count too. A view that is both a TextView
     * and a ViewGroup adds its own text first, then its children's.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void eachThemeScreenShowsTheCharge() {
        Application app = RuntimeEnvironment.getApplication();
        ChargingScreenTest.startRemoteService(app);
        // One charging intent is reused for every theme. Only the number 63 is looked for later,
        // so the plug type and status only have to put the screens into their charging state.
        Intent charging = ChargingScreenTest.battery(63, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        List<Class<? extends Activity>> themes = new ArrayList<>();
        themes.add(ChargeLightningActivity.class);
        themes.add(ChargeFingerGyroscopeActivity.class);
        themes.add(ChargeFullScGifActivity.class);
        themes.add(QuickChargingNewActivity.class);
        themes.add(ChargePandaActivity.class);
        themes.add(ChargeIronManActivity.class);
        for (Class<? extends Activity> theme : themes) {
            // Called before each screen is built, so the level can only reach the new screen
            // through the broadcast sent after its first 100 ms. It cannot come from the intent
            // the previous theme received.
            ChargingScreenTest.forgetStickyBattery();
            Activity screen = Robolectric.buildActivity(theme).setup().get();
            pass(100); // the first frame lays out the pager, which makes its pages
            app.sendStickyBroadcast(charging);
            // Ten 50 ms steps, enough for the receiver and any animation that writes the level
            // into a TextView.
            pass(500);
            List<String> shown = new ArrayList<>();
            texts(screen.getWindow().getDecorView(), shown);
            boolean level = false;
            // Any text containing 63 counts, so the level may read 63, 63% or sit inside a longer
            // sentence. On failure the message lists every text collected.
            for (String text : shown) {
                level |= text.contains("63");
            }
            assertTrue(theme.getSimpleName() + " shows 63 %: " + shown, level);
        }
    }

    /** Job 33: swiping back to the first page unlocks; three themes upload the stored user path as they close. */
    @Test
    public void swipingToTheFirstPageClosesTheThemeAndUploadsTheUserPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        ChargingScreenTest.startRemoteService(app);
        // Each row holds the activity class, the id of its ViewPager and whether that theme is
        // expected to upload the stored path. The two false rows are only checked to close.
        Object[][] themes = {
                {ChargeLightningActivity.class, R.id.viewpager, true}, {ChargeFingerGyroscopeActivity.class, R.id.viewpager, true},
                {ChargeFullScGifActivity.class, R.id.vp_viewpager, true}, {ChargePandaActivity.class, R.id.vp_viewpager, false},
                {ChargeIronManActivity.class, R.id.vp_iron_man, false},
        };
        for (Object[] theme : themes) {
            // Backdated by 90 s, so the uploaded operator_time, asserted to be at least 90 below,
            // reflects the seconds since this start.
            long start = System.currentTimeMillis() - 90000;
            // the path as the app's recorder would leave it (nothing in the tree writes it any more)
            String path = new JSONObject().put("app_start_time", start).put("operator", new JSONArray().put(new JSONObject()
                    .put("start_time", start).put("fragments", new JSONArray().put(new JSONObject().put("start_time", start))))).toString();
            // commit() writes synchronously, so the path is stored before the activity below is
            // created and can read it.
            SharedPrefsProvider.getLocalStatShared(app).edit().putString("user_operator_path", path).commit();
            // Telemetry from earlier themes stays on the server; only pings after this index are
            // searched for this theme's upload.
            int before = server.telemetry().size();
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) theme[0]).setup().get();
            // One 100 ms pass lets the pager lay out before it is moved to page 0. The next pass
            // lets the resulting finish() be processed.
            pass(100);
            ((ViewPager) screen.findViewById((Integer) theme[1])).setCurrentItem(0);
            pass(100);
            assertTrue(theme[0] + " closes", screen.isFinishing());
            // Themes flagged false stop after the close check.
            if (!(Boolean) theme[2]) {
                continue;
            }
            String sentPath = null;
            // Polls until a ping carrying request.path appears or WAIT_MILLIS of wall time runs
            // out. Each round advances the main looper 50 ms and then sleeps 20 ms, giving
            // background upload work time to reach the server.
            for (long end = System.currentTimeMillis() + TestState.WAIT_MILLIS; sentPath == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                pass(50);
                List<JSONObject> received = server.telemetry();
                for (JSONObject ping : received.subList(before, received.size())) {
                    // If several new pings carry a path, the last one wins; pings without a path
                    // keep the previous value.
                    sentPath = ping.getJSONObject("request").has("path") ? ping.getJSONObject("request").getString("path") : sentPath;
                }
            }
            assertTrue(theme[0] + " sends its path", sentPath != null);
            JSONObject sent = new JSONObject(sentPath);
            assertEquals("unlock_screen_old", sent.getString("exit_type"));
            assertTrue(sent.getLong("operator_time") >= 90);
            // The seeded fragment had only a start_time, so an end_time here must have been added
            // when the theme closed.
            assertTrue(sent.getJSONArray("operator").getJSONObject(0).getJSONArray("fragments").getJSONObject(0).has("end_time"));
            // After upload the stored path is the empty string, not a removed key. The null
            // default makes a missing key fail this assertion.
            assertEquals("", SharedPrefsProvider.getLocalStatShared(app).getString("user_operator_path", null));
        }
    }

    @Test
    public void batteryGuideFillsThenStartsTheSaver() {
        Application app = RuntimeEnvironment.getApplication();
        BatteryGuideActivity guide = Robolectric.buildActivity(BatteryGuideActivity.class).setup().get();
        // The default of true makes the assertion fail if setup did not store false under
        // first_enter_guide.
        assertFalse(SharedPrefsProvider.getLocalStatShared(app).getBoolean("first_enter_guide", true));
        // Half of the 10 s fill, so the percent must not have reached 100% yet. The next 8 s bring
        // the total to 13 s, past the fill and the tip transitions.
        pass(5000);
        TextView percent = (TextView) guide.findViewById(R.id.tv_per);
        assertNotEquals("100%", percent.getText().toString());
        // The water rises for 10 s; then tip 1 shrinks, tip 2 grows, tip 3 and the button slide in.
        pass(8000);
        assertEquals("100%", percent.getText().toString());
        assertEquals(View.GONE, guide.findViewById(R.id.ll_tip1).getVisibility());

        guide.findViewById(R.id.tv_start).performClick();
        // Returns the intent started by the click and removes it from the shadow application's
        // queue of started activities.
        Intent saver = shadowOf(app).getNextStartedActivity();
        assertEquals(BatterySaverActivity.class.getName(), saver.getComponent().getClassName());
        assertEquals("BatteryGuideActivity", saver.getStringExtra("from"));
        assertTrue(guide.isFinishing());
    }
}
