/*
 * Checks the cross-promotion and sister-app screens, each built directly by Robolectric with the
 * extras its caller would pass. The tests assert what each screen shows and which store link, web
 * page or broadcast it produces. Some screens have no ads to show, so their empty states are
 * checked. The app wall's slide timer is covered while a tick is still queued. Shared state is
 * reset before every test, so preferences and broadcasts left by one test do not reach the next.
 */
package com.fentedex.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.TestState;
import com.fentedex.battery.event.appwall.AppWallTop3Event;
import com.fentedex.battery.model.AdItem;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.wifi.check.WifiCheckResult;
import com.fentedex.wifi.check.WifiDeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;
import unnamed.AppUtils2;
import unnamed.SharedPrefsProvider;

/**
 * Job 58: the Wi-Fi result shows the devices found and offers the sister app; the app wall has no
 * ads; the sister-app details and an ad's web page; sister apps' launches get the boost-charging state.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionScreensTest {

    @Before
    public void resetSharedState() {
        // Clears state shared across tests before each one.
        TestState.reset();
    }

    @Test
    public void networkMasterShowsTheCheckAndOffersTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // A check result for the network "home" with one device, keyed by its MAC in an ordered
        // map.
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
        // The device count is the size of the map, here one entry.
        assertEquals("1", ((TextView) screen.findViewById(R.id.device_number)).getText().toString());
        // ip_1 shows the first device in map order, which is the router added above.
        assertEquals("192.168.1.1", ((TextView) screen.findViewById(R.id.ip_1)).getText().toString());

        screen.findViewById(R.id.bottom_btn).performClick();
        // The bottom button starts a store intent whose data carries the sister app's package id.
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertTrue(store.getDataString().contains("id=com.fentedex.netmaster"));
    }

    @Test
    public void theAppWallShowsThatNoAdIsThere() {
        // With no ads loaded, the wall shows its empty view and the "No data" text.
        AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class).setup().get();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.empty_view).getVisibility());
        assertEquals("No data", ((TextView) wall.findViewById(R.id.empty_text)).getText().toString());
    }

    /** A slide tick from the top-3 timer still queued when back is pressed does not crash the closing wall. */
    @Test
    public void backWithASlideTickQueuedClosesTheWall() throws Exception {
        AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class).setup().get();
        // One top-3 ad starts the wall's slide timer.
        EventBus.getDefault().post(new AppWallTop3Event(new ArrayList<>(Arrays.asList(new AdItem()))));
        // the timer's first tick, 6 s later, stays queued: the main looper is not run meanwhile
        Handler handler = wall.handler;
        // The event is handled off the test's flow, so the check is repeated with a 20 ms sleep
        // between tries until the tick is queued.
        TestState.waitFor(() -> handler.hasMessages(1), () -> Thread.sleep(20));
        wall.onBackPressed();
        // Idling runs the queued tick after back was pressed; the test passes only if that tick
        // does not throw.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void powerSecurityShowsTheCheckedAppAndOffersTheSisterApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // versionName 2.1 and two requested permissions feed the version text and the permission
        // count shown below.
        game.versionName = "2.1";
        game.requestedPermissions = new String[]{"android.permission.INTERNET", "android.permission.CAMERA"};
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        PowerSecurityActivity screen = Robolectric.buildActivity(PowerSecurityActivity.class, new Intent(app, PowerSecurityActivity.class)
                .putExtra("app_check_data", new String[]{"com.example.game", "Game"})).setup().get();
        assertEquals("Game", ((TextView) screen.findViewById(R.id.app_name)).getText().toString());
        assertEquals(screen.getString(R.string.version) + " 2.1", ((TextView) screen.findViewById(R.id.version_name)).getText().toString());
        // permissions_desc formatted with 2, the length of requestedPermissions.
        assertEquals(screen.getString(R.string.permissions_desc, 2), ((TextView) screen.findViewById(R.id.permissions_size)).getText().toString());
        // Opening the screen broadcasts the action that removes this screen's ad badge; any sent
        // broadcast with that action counts.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_remove_ps_ad_badge".equals(i.getAction())));

        screen.findViewById(R.id.bottom_btn).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().contains("id=com.lm.powersecurity"));
    }

    @Test
    public void adPageLoadsTheAdsLinkBehindTheSpinner() {
        Application app = RuntimeEnvironment.getApplication();
        String link = "https://www.batteryapp.example/promo";
        // as the app wall's item click opens it
        AdsWebViewActivity page = Robolectric.buildActivity(AdsWebViewActivity.class, new Intent(app, AdsWebViewActivity.class)
                .putExtra("web_url", link).putExtra("id", "7")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The link is loaded at once, but the WebView stays hidden behind the loading layout until
        // the page reports finished.
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_layout).getVisibility());
        // The test calls the screen's own WebViewClient callback to simulate the page finishing,
        // and that swaps the two views.
        shadowOf(web).getWebViewClient().onPageFinished(web, link);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void sisterAppLaunchIsAnsweredWithTheBoostChargingState() {
        Application app = RuntimeEnvironment.getApplication();
        // The service must exist while the launch broadcast is sent, since it is the receiver that
        // answers.
        ServiceController<PowerBatteryRemoteService> remote = Robolectric.buildService(PowerBatteryRemoteService.class).create();
        // The answer reflects this stored flag; it is written after the service is created and is
        // still expected to be read.
        SharedPrefsProvider.getRemoteSettingShared(app).edit().putBoolean("boost_charging", true).commit();
        // Drops earlier broadcasts, so only an answer sent after the launch is found.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent("com.lm.powersecurity.launch"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.fentedex.battery.boost_chargine_status".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(answer);
        assertTrue(answer.getBooleanExtra("boostChargingOpen", false));
        // Destroys the service so its receiver does not answer broadcasts in later tests.
        remote.destroy();
    }

    @Test
    public void familyAppsAndTheProReminderOpenTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // the house-ad stand-in has no family apps: the list shows its empty view
        LionFamilyActivity family = Robolectric.buildActivity(LionFamilyActivity.class).setup().get();
        // Zero items in the adapter, with the no-data layout visible.
        assertEquals(0, ((ListView) family.findViewById(R.id.lv_lion_family)).getAdapter().getCount());
        assertEquals(View.VISIBLE, family.findViewById(R.id.ll_no_data).getVisibility());

        // the pro reminder as AppUtils2 opens it: shown, not cancelable, its time recorded; "download" opens the store
        AppUtils2.showProRemindDialog(family);
        android.app.Dialog pro = ShadowDialog.getLatestDialog();
        assertTrue(pro.isShowing());
        // Showing the reminder stores a nonzero last-shown time.
        assertTrue(SharedPrefsProvider.getLocalStatShared(app).getLong("last_show_pro_remind_time", 0) > 0);
        pro.findViewById(R.id.download_btn).performClick();
        assertEquals("market://details?id=com.fentedex.batterypro2018", shadowOf(family).getNextStartedActivity().getDataString());
        // The download tap also dismisses the dialog.
        assertFalse(pro.isShowing());
    }
}
