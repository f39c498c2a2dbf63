/*
 * Robolectric end-to-end test of the skin flow against StubServer, which is started once for the
 * class. The skin list loads from the server, and tapping a skin row starts the downloading
 * screen, which fetches image files into the app's files directory. Tapping "use" writes the
 * skin's file names to local settings and starts Main2Activity, whose charge fragment then shows
 * the skin name. The list and the downloads finish on other threads, so await alternates real
 * sleeps with main-looper advances until its condition holds.
 */
package com.fentedex.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import example.server.StubServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import unnamed.BatteryChargeFragment;
import unnamed.SharedPrefsProvider;

/** Job 51: the skin list comes from the server; a skin is downloaded, applied, and the home's charge tab shows it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SkinScreensTest {
    /**
     * Destroyed in tearDown so every test binds a fresh service instance.
     */
    private org.robolectric.android.controller.ServiceController<PowerBatteryRemoteService> remote;

    @Before
    public void resetSharedState() {
        TestState.reset();
        // the home screen binds the service of the ":base" process: the host's part
        Application app = RuntimeEnvironment.getApplication();
        remote = Robolectric.buildService(PowerBatteryRemoteService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class),
                remote.get().onBind(new Intent(app, PowerBatteryRemoteService.class)));
    }

    @After
    public void tearDown() {
        remote.destroy();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // One server start serves every test in the class.
        StubServer.start();
    }

    /**
     * The check that await polls, written as a lambda over views or files.
     */
    private interface Condition {
        boolean met();
    }

    private static void await(Condition condition) throws InterruptedException {
        // Each poll sleeps 50 ms of real time for worker threads, then advances the looper 100 ms
        // so their posted and delayed callbacks run.
        TestState.waitFor(condition::met, () -> {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        });
    }

    @Test
    public void skinListDownloadAndUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChangeSkinActivity list = Robolectric.buildActivity(ChangeSkinActivity.class).setup().get();
        final ListView skins = (ListView) list.findViewById(R.id.battery_list);
        // header, the default skin and the server's two skins
        await(() -> skins.getAdapter().getCount() == 4);

        // the Forest skin needs a Facebook login, but the list has no login step: signed out, it
        // offers the download like any other skin
        android.view.View forest = skins.getAdapter().getView(3, null, skins);
        assertEquals(app.getString(R.string.download), ((TextView) forest.findViewById(R.id.ok_btn)).getText().toString());
        forest.performClick();
        // The started intent carries the skin as a serializable extra; needLoginFb confirms that
        // this row is the skin that asks for login.
        unnamed.SkinPack forestPack = (unnamed.SkinPack) shadowOf(list).getNextStartedActivity().getSerializableExtra("battery_skin");
        assertTrue(forestPack.needLoginFb);

        // Position 2 is the server's first skin, the one the later checks call Ocean.
        skins.getAdapter().getView(2, null, skins).performClick();
        Intent download = shadowOf(list).getNextStartedActivity();
        assertEquals(BatterySkinDownloadingActivity.class.getName(), download.getComponent().getClassName());

        BatterySkinDownloadingActivity downloading =
                Robolectric.buildActivity(BatterySkinDownloadingActivity.class, download).setup().get();
        // Same directory string as the checks below; the detail image is one file the download
        // writes.
        final File detail = new File(app.getFilesDir().getAbsolutePath() + "skin/", "ocean_detail.png");
        // Both must hold: the file is on disk and the finished state's ll_ok panel is showing.
        await(() -> detail.exists() && downloading.findViewById(R.id.ll_ok).getVisibility() == android.view.View.VISIBLE);

        downloading.findViewById(R.id.tv_use).performClick();
        SharedPreferences settings = SharedPrefsProvider.getLocalSettingShared(app);
        // Skin settings are comma-separated file names, two for charging and three for home.
        assertEquals("ocean_charging.png,ocean_charging_bg.png", settings.getString("charging_skin", ""));
        assertEquals("ocean_main.png,ocean_main_bg.png,ocean_main_bottom.png", settings.getString("home_skin", ""));
        assertTrue(downloading.isFinishing());

        // the files the charge tab and the older home read the applied skin from were fetched
        for (String file : new String[]{"ocean_charging.png", "ocean_charging_bg.png", "ocean_main.png", "ocean_main_bg.png", "ocean_main_bottom.png"}) {
            assertTrue(file, new File(app.getFilesDir().getAbsolutePath() + "skin/", file).length() > 0);
        }
        // Tapping use both finishes the downloading screen and starts the home screen.
        Intent home = shadowOf(downloading).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), home.getComponent().getClassName());
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, home).setup().get();
        // Two seconds of looper time let the home screen's posted and delayed work set up its
        // fragments.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Index 1 must be the charge tab; any other fragment makes the cast throw.
        BatteryChargeFragment charge = (BatteryChargeFragment) main.getSupportFragmentManager().getFragments().get(1);
        assertEquals("(Ocean)", ((TextView) charge.getView().findViewById(R.id.battery_skin_name)).getText().toString());
        // The button shows the change label once a skin is applied.
        assertEquals(app.getString(R.string.btn_change), ((TextView) charge.getView().findViewById(R.id.tv_skin_enable)).getText().toString());
    }
}
