package com.fentedex.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.TestState;
import com.fentedex.wifi.check.WifiCheckResult;
import com.fentedex.wifi.check.WifiDeviceInfo;

import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 58: the Wi-Fi result shows the devices found and offers the sister app; the app wall has no ads. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionScreensTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void networkMasterShowsTheCheckAndOffersTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        WifiCheckResult result = new WifiCheckResult();
        result.ssid = "home";
        result.devices = new LinkedHashMap<>();
        WifiDeviceInfo router = new WifiDeviceInfo();
        router.ip = "192.168.1.1";
        router.mac = "aa:bb:cc:dd:ee:ff";
        result.devices.put(router.mac, router);
        NetworkMasterActivity screen = Robolectric.buildActivity(NetworkMasterActivity.class,
                new Intent(app, NetworkMasterActivity.class).putExtra("wifi_check_data", result)).setup().get();
        assertEquals("home", ((TextView) screen.findViewById(R.id.ssid)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.device_number)).getText().toString());
        assertEquals("192.168.1.1", ((TextView) screen.findViewById(R.id.ip_1)).getText().toString());

        screen.findViewById(R.id.bottom_btn).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertTrue(store.getDataString().contains("id=com.fentedex.netmaster"));
    }

    @Test
    public void theAppWallShowsThatNoAdIsThere() {
        AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class).setup().get();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.empty_view).getVisibility());
        assertEquals("No data", ((TextView) wall.findViewById(R.id.empty_text)).getText().toString());
    }
}
