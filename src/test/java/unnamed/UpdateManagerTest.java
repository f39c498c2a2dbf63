package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentedex.battery.TestState;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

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

/** Job 52: the update check offers the server's newest version once a day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateManagerTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void theServersVersionIsOfferedOnceADay() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SharedPrefsProvider.getLocalStatShared(app);
        UpdateManager manager = new UpdateManager(app, prefs, new Handler(Looper.getMainLooper()), null, Locale.US);
        assertEquals(2, manager.getUpdateInfo().getNewestVersion());
        assertTrue(manager.isUpdatable());
        assertEquals("2", prefs.getString("newest_version", ""));
        assertFalse(new UpdateManager(app, prefs, new Handler(Looper.getMainLooper()), null, Locale.US).isUpdatable());
    }
}
