package com.fentedex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import example.server.StubServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBuild;

import com.fentedex.battery.activity.Main2Activity;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import unnamed.BatteryUtils;
import unnamed.NetworkClient;
import unnamed.SharedPrefsProvider;

/**
 * PBApplication's startup fetches against the stub server (see LockerServerApiTest for the
 * settings it needs).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PBApplicationServerTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void startupStoresTheDecryptedServerConfiguration() throws Exception {
        final String config = new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")), StandardCharsets.UTF_8);
        final SharedPreferences stat = SharedPrefsProvider.getLocalStatShared(RuntimeEnvironment.getApplication());

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the worker stores the configuration, then its time, in two commits
                return config.equals(stat.getString("server_configurations", ""))
                        && stat.getLong("last_get_server_configurations_time", 0) > 0;
            }
        });
        assertTrue(stat.getLong("last_get_server_configurations_time", 0) > 0);
    }

    @Test
    public void batteryCapacityIsTheOneTheServerHoldsForTheModel() throws Exception {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 3");
        PBApplication application = (PBApplication) RuntimeEnvironment.getApplication();
        final SharedPreferences stat = SharedPrefsProvider.getLocalStatShared(application);

        application.getBatteryCapacityAsync();

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stat.contains("battery_capacity");
            }
        });
        assertEquals("2915", stat.getString("battery_capacity", ""));
        assertEquals("Pixel 3", stat.getString("model_name", ""));
    }

    @Test
    public void deviceFactsOfTheStartReachTheRemoteServiceAndItsUploadReachesTheServer() throws Exception {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 3");
        PBApplication application = (PBApplication) RuntimeEnvironment.getApplication();
        // two other Pixel 3 phones ranked their charging speed on the charging screen
        for (String[] phone : new String[][]{{"a1", "20.4"}, {"a2", "23.1"}}) {
            Map<String, Object> rank = new HashMap<String, Object>();
            rank.put("action", "get_charging_rank");
            rank.put("android_id", phone[0]);
            rank.put("model_code", "Google Pixel 3");
            rank.put("speed ", Double.valueOf(phone[1]));
            NetworkClient.doPost("https://battery.vendor.example/view/portal/api.php", rank);
        }
        // the services as Android runs them, then the next start of the app's process
        PowerBatteryRemoteService remote = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, PowerBatteryRemoteService.class),
                remote.onBind(new Intent(application, PowerBatteryRemoteService.class)));
        Robolectric.buildService(LocalService.class).create();
        application.onCreate();

        final SharedPreferences local = SharedPrefsProvider.getLocalStatShared(application);
        final SharedPreferences remoteStat = SharedPrefsProvider.getRemoteStatShared(application);
        await(() -> "21.75".equals(remoteStat.getString("avg_charging_speed", ""))
                && remoteStat.getBoolean("isSendDeviceToServerFinished_20170309", false)
                && local.getBoolean("charge_show_is_new", false));
        assertEquals("21.75", local.getString("avg_charging_speed", ""));
        assertEquals(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/animations.json")),
                StandardCharsets.UTF_8)).getInt("version"), local.getInt("server_lock_show_market_version", 0));
        assertEquals("2915", remoteStat.getString("battery_capacity", ""));
        List<JSONObject> received = StubServer.start().telemetry();
        JSONObject facts = received.get(received.size() - 1).getJSONObject("request");
        assertEquals("device_info", facts.getString("type"));
        assertEquals("Pixel 3", facts.getString("model"));
        assertEquals(2915, facts.getDouble("battery"), 0);
        remote.onDestroy();
    }

    @Test
    public void theHomeScreenSendsTheDailyPingsAndItsExitSendsTheUserPath() throws Exception {
        PBApplication application = (PBApplication) RuntimeEnvironment.getApplication();
        final SharedPreferences local = SharedPrefsProvider.getLocalStatShared(application);
        final SharedPreferences remoteStat = SharedPrefsProvider.getRemoteStatShared(application);
        final int today = BatteryUtils.getTodayDayInYear();
        // a returning user, last pinged on another day, past the exit prompts, with a recorded
        // session of 90 s on the home page
        remoteStat.edit().putInt("used_day_base", today % 365 + 1).putInt("used_day", today % 365 + 1)
                .putBoolean("is_new_user", false).commit();
        long start = System.currentTimeMillis() - 90000;
        local.edit().putBoolean("guide_type_battery_saver", true).putBoolean("main_activity_is_alert_dialog", false)
                .putString("user_operator_path", "{\"app_start_time\":" + start
                        + ",\"operator\":[{\"page_name\":\"HomePage\",\"fragments\":[{\"start_time\":" + start + "}]}]}").commit();
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PowerBatteryRemoteService remote = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, PowerBatteryRemoteService.class),
                remote.onBind(new Intent(application, PowerBatteryRemoteService.class)));
        Robolectric.buildService(LocalService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        await(() -> remoteStat.getInt("used_day_base", 0) == today && remoteStat.getInt("used_day", 0) == today
                && !local.contains("base_has_send") && !local.contains("main_has_send"));
        List<JSONObject> received = StubServer.start().telemetry();
        assertEquals(2, received.size());
        for (JSONObject ping : received) {
            assertEquals("analysis.example", ping.getString("host"));
            assertEquals(1, ping.getJSONObject("request").getInt("ver"));
        }
        JSONObject main = received.get(received.get(0).getJSONObject("request").has("new_user") ? 0 : 1).getJSONObject("request");
        assertEquals("aid_sig", main.getString("type"));
        assertEquals(0, main.getInt("new_user"));

        home.onBackPressed();
        home.onBackPressed();
        await(() -> StubServer.start().telemetry().size() == 3);
        JSONObject path = new JSONObject(StubServer.start().telemetry().get(2).getJSONObject("request").getString("path"));
        assertEquals("back_pressed", path.getString("exit_type"));
        long seconds = path.getLong("operator_time");
        assertTrue(seconds >= 90 && seconds < 120);
        assertEquals(seconds, path.getJSONArray("operator").getJSONObject(0).getJSONArray("fragments").getJSONObject(0).getLong("operator_time"));
        assertEquals("", local.getString("user_operator_path", null));
        // the app kills its process 200 ms after leaving: the host drops that
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        remote.onDestroy();
    }

    /** Waits up to 20 s for the worker threads, running what they post to the main looper. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
