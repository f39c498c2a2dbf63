package com.fentedex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import example.server.StubServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBuild;

import com.fentedex.battery.activity.Main2Activity;
import com.fentedex.battery.activity.SaverActivity;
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
    public void startupStoresTheServerConfigurationAndAppliesItsSwitchesAtMostEvery4Hours() throws Exception {
        final String config = new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")), StandardCharsets.UTF_8);
        PBApplication application = (PBApplication) RuntimeEnvironment.getApplication();
        final SharedPreferences stat = SharedPrefsProvider.getLocalStatShared(application);
        final SharedPreferences settings = SharedPrefsProvider.getLocalSettingShared(application);
        final SharedPreferences remoteStat = SharedPrefsProvider.getRemoteStatShared(application);
        final SharedPreferences remoteSettings = SharedPrefsProvider.getRemoteSettingShared(application);

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the worker stores the configuration, then its time, in two commits, and ends with
                // the switches, which read the times changed below
                return config.equals(stat.getString("server_configurations", ""))
                        && stat.getLong("last_get_server_configurations_time", 0) > 0 && settings.getBoolean("charge_complete_prompt", false)
                        && !configurationWorkerRunning();
            }
        });
        // 5 h later: the user had turned the low-battery and slow-charge prompts, boost charging and
        // auto saver off 5 days ago (the server turns mode 1 on at once, mode 2 after 2-4 days)
        final long now = System.currentTimeMillis();
        final long fiveDaysAgo = now - 5 * 24 * 3600000L;
        stat.edit().putLong("last_get_server_configurations_time", now - 5 * 3600000L).remove("server_configurations")
                .putLong("sync_server_time_for_quickcharing_first", fiveDaysAgo).putLong("last_close_auto_save_time", fiveDaysAgo).commit();
        settings.edit().putBoolean("low_battery_prompt", false).putBoolean("charge_slowly_prompt", false)
                .putLong("charging_slowly_close_time", fiveDaysAgo).putBoolean("boost_charging", false).putBoolean("auto_saver", false).commit();
        PowerBatteryRemoteService remote = TestState.bindRemoteService();
        Robolectric.buildService(LocalService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        application.onCreate();

        await(() -> stat.getLong("last_get_server_configurations_time", 0) > now && config.equals(remoteStat.getString("server_configurations", ""))
                && remoteSettings.getBoolean("low_battery_prompt", false) && remoteSettings.getBoolean("charge_slowly_prompt", false)
                && remoteSettings.getBoolean("charge_complete_prompt", false)
                && remoteSettings.getBoolean("boost_charging", false) && remoteSettings.getBoolean("auto_saver", false)
                && !configurationWorkerRunning());
        for (String on : new String[]{"low_battery_prompt", "charge_complete_prompt", "charge_slowly_prompt", "boost_charging", "auto_saver"}) {
            assertTrue(on, settings.getBoolean(on, false));
        }
        assertEquals(0, settings.getLong("charging_slowly_close_time", -1));
        assertEquals(0, stat.getLong("sync_server_time_for_quickcharing_first", -1));
        assertTrue(stat.getLong("sync_server_time_last", 0) >= now);

        // a start within 4 h asks for none of the configuration and market version (the capacity of
        // a known model is asked while unknown)
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 3");
        stat.edit().remove("server_configurations").remove("charge_show_is_new").remove("battery_capacity").commit();
        application.onCreate();
        // the start's asking is done; the 4 h check against the configuration and market version
        // is made in onCreate itself, before any worker would start
        await(() -> stat.contains("battery_capacity"));
        assertEquals("", stat.getString("server_configurations", ""));
        assertFalse(stat.contains("charge_show_is_new"));
        remote.onDestroy();
    }

    @Test
    public void eachProcessKeepsItsFirstLaunchAndTheBaseProcessStartsTheRemoteService() throws Exception {
        PBApplication application = (PBApplication) RuntimeEnvironment.getApplication();
        // the main process's first start
        assertTrue(SharedPrefsProvider.getLocalStatShared(application).getBoolean("is_new_user", false));
        assertTrue(SharedPrefsProvider.getLocalStatShared(application).getLong("first_launch_time", 0) > 0);
        ActivityManager.RunningAppProcessInfo base = new ActivityManager.RunningAppProcessInfo(
                "com.fentedex.battery:base", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(base));

        application.onCreate();

        assertTrue(SharedPrefsProvider.getRemoteStatShared(application).getLong("first_launch_time", 0) > 0);
        assertEquals(PowerBatteryRemoteService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        assertFalse(SharedPrefsProvider.getLocalStatShared(application).contains("guide_type_app_lock"));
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
            rank.put("speed", Double.valueOf(phone[1]));
            NetworkClient.doPost("https://battery.vendor.example/view/portal/api.php", rank);
        }
        // the services as Android runs them, then the next start of the app's process
        PowerBatteryRemoteService remote = TestState.bindRemoteService();
        Robolectric.buildService(LocalService.class).create();
        application.onCreate();

        final SharedPreferences local = SharedPrefsProvider.getLocalStatShared(application);
        final SharedPreferences remoteStat = SharedPrefsProvider.getRemoteStatShared(application);
        await(() -> "21.75".equals(remoteStat.getString("avg_charging_speed", ""))
                && remoteStat.getBoolean("isSendDeviceToServerFinished_20170309", false)
                && local.getBoolean("charge_show_is_new", false) && local.getInt("local_lock_show_market_version", 0) > 0);
        assertEquals("21.75", local.getString("avg_charging_speed", ""));
        JSONObject animations = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/animations.json")),
                StandardCharsets.UTF_8));
        assertEquals(animations.getInt("version"), local.getInt("server_lock_show_market_version", 0));
        // a newer version than the phone holds: the animation list is fetched and kept with it
        assertEquals(animations.getInt("version"), local.getInt("local_lock_show_market_version", 0));
        assertEquals(animations.getJSONArray("skin_list").length(),
                new JSONObject(local.getString("lock_show_list_cache_version_1", "{}")).getJSONArray("skin_list").length());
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
        // a returning user, last pinged on another day, past the exit prompts
        remoteStat.edit().putInt("used_day_base", today % 365 + 1).putInt("used_day", today % 365 + 1)
                .putBoolean("is_new_user", false).commit();
        long start = System.currentTimeMillis();
        local.edit().putBoolean("guide_type_battery_saver", true).putBoolean("main_activity_is_alert_dialog", false).commit();
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PowerBatteryRemoteService remote = TestState.bindRemoteService();
        Robolectric.buildService(LocalService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<Main2Activity> homeScreen = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity home = homeScreen.get();
        await(() -> remoteStat.getInt("used_day_base", 0) == today && remoteStat.getInt("used_day", 0) == today
                && !local.contains("base_has_send") && !local.contains("main_has_send"));
        // the day's two pings (a former test's upload may still come in on a loaded machine)
        List<JSONObject> received = new java.util.ArrayList<JSONObject>();
        for (JSONObject sent : StubServer.start().telemetry()) {
            if (sent.getJSONObject("request").optString("type").startsWith("aid_sig")) {
                received.add(sent);
            }
        }
        assertEquals(received.toString(), 2, received.size());
        for (JSONObject ping : received) {
            assertEquals("analysis.example", ping.getString("host"));
            assertEquals(1, ping.getJSONObject("request").getInt("ver"));
        }
        JSONObject main = received.get(received.get(0).getJSONObject("request").has("new_user") ? 0 : 1).getJSONObject("request");
        assertEquals("aid_sig", main.getString("type"));
        assertEquals(0, main.getInt("new_user"));

        // the user visits the charge and clean tabs, then leaves: Back returns to the save tab first
        android.support.v4.view.ViewPager tabs = home.findViewById(R.id.vp);
        tabs.setCurrentItem(1);
        tabs.setCurrentItem(2);
        // and visits the saver modes from the menu on the way
        home.menuSaveMode(null);
        Intent opened;
        while (!(opened = shadowOf(home).getNextStartedActivity()).getComponent().getClassName().equals(SaverActivity.class.getName())) {
        }
        homeScreen.pause();
        ActivityController<SaverActivity> saver = Robolectric.buildActivity(SaverActivity.class, opened).setup();
        saver.get().onBackPressed();
        saver.pause();
        homeScreen.resume();
        saver.stop().destroy();
        home.onBackPressed();
        home.onBackPressed();
        home.onBackPressed();
        // the app kills its process 200 ms after leaving: the host drops that
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        final JSONObject[] upload = new JSONObject[1];
        await(() -> {
            for (JSONObject sent : StubServer.start().telemetry()) {
                if ("upload_user_path".equals(sent.getJSONObject("request").optString("action"))) {
                    upload[0] = sent.getJSONObject("request");
                }
            }
            return upload[0] != null;
        });
        JSONObject path = new JSONObject(upload[0].getString("path"));
        assertEquals("back_pressed", path.getString("exit_type"));
        assertTrue(path.getLong("app_start_time") >= start);
        // each page's fragments under it, each ended by the next fragment, the next page or the exit
        JSONArray pages = path.getJSONArray("operator");
        String[][] names = {{"HomePage", "main_save", "main_charge", "main_clean"}, {"SaverActivity", "save_mode_frg"},
                {"HomePage", "main_clean", "main_save"}};
        assertEquals(pages.toString(), names.length, pages.length());
        for (int p = 0; p < names.length; p++) {
            assertEquals(names[p][0], pages.getJSONObject(p).getString("page_name"));
            JSONArray visited = pages.getJSONObject(p).getJSONArray("fragments");
            assertEquals(visited.toString(), names[p].length - 1, visited.length());
            for (int i = 1; i < names[p].length; i++) {
                assertEquals(names[p][i], visited.getJSONObject(i - 1).getString("fragment_name"));
                assertTrue(visited.getJSONObject(i - 1).has("end_time") && visited.getJSONObject(i - 1).has("operator_time"));
            }
        }
        assertEquals("", local.getString("user_operator_path", null));
        remote.onDestroy();
    }

    /** Whether a thread of PBApplication.initServerConfigurations (fetch, store, switches) still runs. */
    private static boolean configurationWorkerRunning() {
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : trace) {
                if (frame.getClassName().startsWith(PBApplication.class.getName() + "$")) {
                    try {
                        java.lang.reflect.Method enclosing = Class.forName(frame.getClassName(), false,
                                PBApplication.class.getClassLoader()).getEnclosingMethod();
                        if (enclosing != null && enclosing.getName().equals("initServerConfigurations")) {
                            return true;
                        }
                    } catch (ClassNotFoundException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        return false;
    }

    /** TestState.waitFor for a condition that reads JSON (and may throw). */
    private static void await(Callable<Boolean> done) throws Exception {
        TestState.waitFor(() -> {
            try {
                return done.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
