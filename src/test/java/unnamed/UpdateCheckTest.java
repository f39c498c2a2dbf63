/*
 * Checks AppInfo.getUpdateInfo from both sides of the server's newest version. With version 1
 * installed, the update is offered through the Play Store link. Once the package reports version
 * 2, the same call stops offering it and shows the release news instead, with its title in the
 * locale passed in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fentedex.battery.TestState;
import android.app.Application;
import android.content.Context;

import example.server.StubServer;

import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** AppInfo.getUpdateInfo against the stub update server, which holds version 2 as the newest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateCheckTest {

    @Before
    public void resetSharedState() {
        // Runs before every test, so each one starts from what TestState.reset restores rather
        // than from what an earlier test left behind.
        TestState.reset();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs once for the class, before any test, so every getUpdateInfo call has
        // the server running to answer it.
        StubServer.start();
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdateAndTheNewestOneItsNews() throws Exception {
        UpdateInfo older = AppInfo.getUpdateInfo(context, Locale.US);
        assertEquals(1, AppInfo.getApkVersion(context));
        assertTrue(older.isUpdatable());
        assertFalse(older.isForceUpdate());
        assertTrue(older.isGooglePlay());
        assertEquals("market://details?id=com.fentedex.battery", older.getUrl());
        assertEquals(2, older.getNewestVersion());
        assertFalse(older.isShowUpdateInfo());

        // Raises the version code that Robolectric's package manager reports for this app to 2,
        // the server's newest, so the next check sees an up-to-date install.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
        UpdateInfo newest = AppInfo.getUpdateInfo(context, Locale.SIMPLIFIED_CHINESE);
        assertFalse(newest.isUpdatable());
        assertTrue(newest.isShowUpdateInfo());
        // The title is checked in Chinese because this second call passes
        // Locale.SIMPLIFIED_CHINESE.
        assertEquals("新版本发布", newest.getTitle());
    }
}
