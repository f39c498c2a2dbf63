package com.fentedex.battery.charging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.activity.QuickChargingNewActivity;
import com.fentedex.battery.activity.ChargeLightning.ChargeLightningActivity;
import com.fentedex.battery.activity.chargeFingerGyroscope.ChargeFingerGyroscopeActivity;
import com.fentedex.battery.activity.chargeFullScGif.ChargeFullScGifActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 33: each charging theme screen opens and shows the level it is charging at. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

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
        Intent charging = ChargingScreenTest.battery(63, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
        List<Class<? extends Activity>> themes = new ArrayList<>();
        themes.add(ChargeLightningActivity.class);
        themes.add(ChargeFingerGyroscopeActivity.class);
        themes.add(ChargeFullScGifActivity.class);
        themes.add(QuickChargingNewActivity.class);
        for (Class<? extends Activity> theme : themes) {
            ChargingScreenTest.forgetStickyBattery();
            Activity screen = Robolectric.buildActivity(theme).setup().get();
            app.sendStickyBroadcast(charging);
            shadowOf(Looper.getMainLooper()).idle();
            List<String> shown = new ArrayList<>();
            texts(screen.getWindow().getDecorView(), shown);
            boolean level = false;
            for (String text : shown) {
                level |= text.contains("63");
            }
            assertTrue(theme.getSimpleName() + " shows 63 %: " + shown, level);
        }
    }
}
