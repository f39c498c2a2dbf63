package com.fentedex.battery.charging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;

import com.fentedex.battery.activity.charging.LowRemindActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SharedPrefsProvider;

/**
 * Job 37: with the server's page settings asking for the low-battery page and the prompt setting
 * on, a level at the saver threshold on the lock screen opens the low-battery prompt, once.
 */
@RunWith(RobolectricTestRunner.class)
public class LowBatteryTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void lowLevelOnLockScreenOpensLowBatteryPromptOnce() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefsProvider.getRemoteStatShared(app).edit().putString("server_configurations",
                "{\"pageSettings\":{\"type\":2,\"autoShow\":true,\"canClose\":true}}").commit();
        SharedPrefsProvider.getRemoteSettingShared(app).edit().putBoolean("low_battery_prompt", true).commit();
        ChargingScreenTest.startRemoteService(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendStickyBroadcast(ChargingScreenTest.battery(35, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendStickyBroadcast(ChargingScreenTest.battery(34, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();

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
        ChargingScreenTest.forgetStickyBattery();
        LowRemindActivity screen = Robolectric.buildActivity(LowRemindActivity.class, prompt).setup().get();
        app.sendStickyBroadcast(level);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("34", ((TextView) screen.findViewById(R.id.current_level)).getText().toString());
    }
}
