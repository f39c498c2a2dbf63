package com.fentedex.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import example.server.StubServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBuild;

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

    /** Waits up to 20 s for the worker threads, running what they post to the main looper. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
