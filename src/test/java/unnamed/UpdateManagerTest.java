package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fentedex.battery.TestState;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.Main2Activity;
import com.fentedex.battery.activity.MainActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import example.server.StubServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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

    @Test
    @Config(application = PBApplication.class)
    public void theHomeScreenOffersTheUpdateAndItsButtonOpensTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PowerBatteryRemoteService remote = TestState.bindRemoteService();
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // the home screen's update check runs on a worker thread and posts its dialog
        TestState.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version is out", ((TextView) dialog.findViewById(R.id.update_dialog_text_title)).getText().toString());
        assertEquals("Faster scans and a new charging screen.",
                ((TextView) dialog.findViewById(R.id.update_dialog_text_info)).getText().toString());
        assertEquals(2, SharedPrefsProvider.getRemoteStatShared(app).getInt("stat_new_version_code", 0));
        assertEquals(2, SharedPrefsProvider.getLocalStatShared(app).getInt("new_version_introduce", 0));

        dialog.findViewById(R.id.update_button).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.fentedex.battery", store.getDataString());
        assertTrue(home.isFinishing());
        remote.onDestroy();
    }

    @Test
    @Config(application = PBApplication.class)
    public void aBuildFromOutsideTheStoreDownloadsTheNewVersionAndTheNextStartOffersToInstallIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("PREF_CHANNEL", "lion_site");
        PowerBatteryRemoteService remote = TestState.bindRemoteService();
        SharedPreferences remoteStat = SharedPrefsProvider.getRemoteStatShared(app);
        launchHome();
        TestState.waitFor(() -> !remoteStat.getString("apk_update_info", "").isEmpty());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/apk/nextVersion.apk")), Files.readAllBytes(
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "nextVersion.apk").toPath()));
        assertEquals(2, new JSONObject(remoteStat.getString("apk_update_info", "")).getInt("apk_version"));

        launchHome();
        TestState.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.new_version_prepared), ((TextView) dialog.findViewById(R.id.header_text)).getText().toString());
        assertEquals(app.getString(R.string.install_now), ((TextView) dialog.findViewById(R.id.update_button)).getText().toString());
        assertEquals("A new version is out", ((TextView) dialog.findViewById(R.id.update_dialog_text_title)).getText().toString());
        assertEquals(1, new JSONObject(remoteStat.getString("apk_update_info", "")).getInt("show_times"));
        remote.onDestroy();
    }

    @Test
    @Config(application = PBApplication.class)
    public void theOlderHomeOffersTheDownloadedVersionAsSoonAsItArrivesButInstallsNoForeignApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("PREF_CHANNEL", "lion_site");
        PowerBatteryRemoteService remote = TestState.bindRemoteService();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the service downloads the apk and says so with "apk_download_finished"; the screen then offers to install it
        TestState.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.new_version_prepared), ((TextView) dialog.findViewById(R.id.header_text)).getText().toString());
        assertEquals(app.getString(R.string.install_now), ((TextView) dialog.findViewById(R.id.update_button)).getText().toString());
        assertEquals("A new version is out", ((TextView) dialog.findViewById(R.id.update_dialog_text_title)).getText().toString());
        assertEquals(1, new JSONObject(SharedPrefsProvider.getRemoteStatShared(app).getString("apk_update_info", "")).getInt("show_times"));
        // the served apk is unsigned, so its signatures don't match this app's: no installer opens
        dialog.findViewById(R.id.update_button).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        remote.onDestroy();
    }

    @Test
    public void aDownloadSignedLikeThisAppOpensTheInstallerOnAUriItMayRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.applicationInfo.metaData.putString("PREF_CHANNEL", "lion_site");
        self.signatures = new Signature[]{new Signature("0a0b")};
        // as on a phone, the Downloads folder lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "nextVersion.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = self.signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateManager(home, SharedPrefsProvider.getLocalStatShared(app), new Handler(Looper.getMainLooper()),
                () -> new Dialog(home), Locale.US).update();
        TestState.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // the installer is another app: it gets a content: URI it is allowed to read, not the file's path
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
        }
    }

    /** Launches the home screen; its service connection arrives while its update check is under way, as on a phone. */
    private static void launchHome() {
        ActivityController<Main2Activity> home = Robolectric.buildActivity(Main2Activity.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        home.start().postCreate(null).resume().visible();
    }
}
