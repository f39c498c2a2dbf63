/*
 * Calls LockerServerApi's network methods against StubServer, reached through the URLs the code
 * itself builds, and checks what they return or store in SharedPrefsProvider's stores. A single
 * server is started once for the whole class and kept for the run, so tests that count rows or
 * downloads compare against values read first instead of assuming an empty server. Volley calls go
 * through the rank helper, which waits for the callback. Other calls return their results
 * directly, and the preferences they write are read back afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.fentedex.battery.TestState;
import com.fentedex.battery.bean.LockShowBean;

import example.server.StubServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowBuild;

/**
 * The portal calls against the stub server (stubs/example/server), reached through the code's own
 * URLs: needs -Djdk.net.hosts.file=stubs/server/hosts and
 * -Djavax.net.ssl.trustStore=stubs/server/truststore.p12 (pom.xml's surefire argLine). Conscrypt is
 * off: the server is the JDK's HttpsServer, whose TLS fails with Conscrypt as first provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LockerServerApiTest {

    @Before
    public void resetSharedState() {
        // Resets preferences and other shared state; the server keeps its data between tests.
        TestState.reset();
    }

    private static StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, since the server's bound port and data must stay for the
        // whole class.
        server = StubServer.start();
    }

    @Test
    public void configurationIsDecryptedAndServerTimeKept() throws Exception {
        // The configuration is fetched over the network and decrypted; the result must equal the
        // stub's plain JSON file byte for byte.
        String config = LockerServerApi.getServerConfigrations(context);

        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")), StandardCharsets.UTF_8), config);
        SharedPreferences stat = SharedPrefsProvider.getLocalStatShared(context);
        long first = stat.getLong("sync_server_time_first", 0);
        assertTrue(first > 0);
        // On the first sync after a reset, the first and last server times are the same value.
        assertEquals(first, stat.getLong("sync_server_time_last", 0));
    }

    @Test
    public void chargingRankPlacesASpeedAmongThoseReported() throws Exception {
        RequestQueue queue = Volley.newRequestQueue(context);

        // Each request also reports its own speed, so 1000.0, faster than any stored report, ranks
        // first.
        IntRange fastest = rank(queue, 1000.0);
        IntRange slowest = rank(queue, 0.001);

        assertEquals(1, fastest.begin);
        // The second request sees one more report, the fastest one just added; 0.001 ranks below
        // every report, so its range ends one place later than the first request's range and
        // starts where it ends.
        assertEquals(fastest.end + 1, slowest.end);
        assertEquals(slowest.end, slowest.begin);
    }

    @Test
    public void modelSpeedIsTheAverageOfWhatThatModelReported() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G950F");
        // Fixing the manufacturer, model and ANDROID_ID makes both rank requests come from the
        // same device and model.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        RequestQueue queue = Volley.newRequestQueue(context);
        // The rank requests carry the device id; the speed request tells its model.
        rank(queue, 10.0);
        rank(queue, 20.0);

        JSONObject speed = new JSONObject(LockerServerApi.getModelSpeed(context));

        // The two reports for this model, 10.0 and 20.0, average (10 + 20) / 2 = 15.0.
        assertEquals(15.0, speed.getDouble("speed"), 0.001);
    }

    @Test
    public void skinListFetchesListIconsAndPutsTheMostFetchedSkinFirst() throws Exception {
        // Code 0 means success, and data holds the skin list as a JSON array string.
        ApiResult<String> result = LockerServerApi.getSkin(context);
        assertEquals(0, result.code);
        JSONArray skins = new JSONArray(result.data);
        // The fetched list is also cached in the setting store under "skin", as the same text.
        assertEquals(skins.toString(), SharedPrefsProvider.getLocalSettingShared(context).getString("skin", ""));
        for (int i = 0; i < skins.length(); i++) {
            // Fetching the list also downloads every list icon, so each one already exists
            // locally.
            assertTrue(LockerServerApi.isFileExist(context, skins.getJSONObject(i).getString("list_icon")));
        }

        JSONObject last = skins.getJSONObject(skins.length() - 1);
        // Copies the last skin's names and URLs from the JSON into a SkinPack, the form taken by
        // getSelectedSkin.
        SkinPack pack = new SkinPack();
        pack.listIcon = last.getString("list_icon");
        pack.listIconUrl = last.getString("list_icon_url");
        pack.detailIcon = last.getString("detail_icon");
        pack.detailIconUrl = last.getString("detail_icon_url");
        pack.chargingSkinPrimary = last.getString("charging_skin");
        pack.chargingSkinUrl = last.getString("charging_skin_url");
        pack.chargingSkinSecondary = last.getString("charging_bg");
        pack.chargingBgUrl = last.getString("charging_bg_url");
        pack.homeSkinPrimary = last.getString("main_skin");
        pack.mainSkinUrl = last.getString("main_skin_url");
        pack.homeSkinSecondary = last.getString("main_bg");
        pack.mainBgUrl = last.getString("main_bg_url");
        pack.homeSkinTertiary = last.getString("main_bottom");
        pack.mainBottomUrl = last.getString("main_bottom_url");
        // Downloading the selected pack must succeed, and the pack must then be found complete on
        // disk.
        assertTrue(LockerServerApi.getSelectedSkin(context, pack).data);
        assertTrue(LockerServerApi.isSkinIsExist(context, pack));

        // the server is shared by the whole test run and other tests may have fetched skins too:
        // more downloads of this skin (as by other users) bring it to the front within a few
        JSONArray after = new JSONArray(LockerServerApi.getSkin(context).data);
        // Each saveSkin counts as one more fetch of this skin; up to 20 tries allow for counts
        // left by other tests on the shared server.
        for (int i = 0; i < 20 && !last.getString("id").equals(after.getJSONObject(0).getString("id")); i++) {
            assertTrue(LockerServerApi.saveSkin(context, pack.detailIcon, pack.detailIconUrl));
            after = new JSONArray(LockerServerApi.getSkin(context).data);
        }
        assertEquals(last.getString("id"), after.getJSONObject(0).getString("id"));
    }

    @Test
    public void chargeShowListIsCachedAndTheMostDownloadedIsHot() throws Exception {
        SharedPreferences remoteStat = SharedPrefsProvider.getRemoteStatShared(context);
        // The market version comes from the server and must be positive before the list is
        // requested with it.
        int version = LockerServerApi.getLockShowMarketVersion(context);
        assertTrue(version > 0);

        // Fetching the list with that version stores both the version and the list cache in the
        // remote stat store.
        new LockShowManager(context).getLockShowList(version, remoteStat);

        assertEquals(version, remoteStat.getInt("local_lock_show_market_version", 0));
        List<LockShowBean> shows = LockShowUtils.resolveList(remoteStat.getString("lock_show_list_cache_version_1", ""));
        // The stub serves exactly two shows; the second has a non-empty excluded-app list, which
        // shows that nested data survives the cache.
        assertEquals(2, shows.size());
        LockShowBean second = shows.get(1);
        assertFalse(second.excludedApps.isEmpty());
        // Two downloads of the second show's source make it the most downloaded one.
        assertTrue(NetworkClient.getFileByte(second.description).length > 0);
        // A second download of the same description puts the second show ahead in download count.
        NetworkClient.getFileByte(second.description);

        // This refresh writes its cache to the local stat store, not the remote one, and marks
        // only the most downloaded show as enabled.
        LockerServerApi.requestLockList(context);
        List<LockShowBean> again = LockShowUtils.resolveList(
                SharedPrefsProvider.getLocalStatShared(context).getString("lock_show_list_cache_version_1", ""));
        assertTrue(again.get(1).enabled);
        assertFalse(again.get(0).enabled);
    }

    @Test
    public void passwordRecoveryMailsTheDecryptedPasswordNamingItsKind() throws Exception {
        // The lock's mode: 1 is a PIN, 0 a pattern.
        assertTrue(LockerServerApi.uploadLockEmail(context, "owner@mail.example", "2580", 1));
        // The last argument is the lock mode; the server decrypts the password and names its kind
        // in the mail.
        assertTrue(LockerServerApi.uploadLockEmail(context, "owner@mail.example", "0367", 0));

        List<StubServer.Mail> outbox = server.outbox();
        // The two mails just sent are the last two in the shared outbox, in the order they were
        // sent.
        StubServer.Mail mail = outbox.get(outbox.size() - 2);
        assertEquals("owner@mail.example", mail.to);
        assertTrue(mail.body, mail.body.endsWith("PIN of your app lock is: 2580"));
        assertTrue(outbox.get(outbox.size() - 1).body.endsWith("pattern of your app lock is: 0367"));

        // A malformed address makes the upload return false, and no mail is added.
        assertFalse(LockerServerApi.uploadLockEmail(context, "no address", "2580", 0));
        assertEquals(outbox.size(), server.outbox().size());
    }

    @Test
    public void scanStatusAndUserPathReachTheServer() throws Exception {
        // The telemetry list is shared across the run, so new entries are found by offset from the
        // count taken here.
        int before = server.telemetry().size();

        LockerServerApi.uploadScanStatus(context, 1234, 17);
        LockerServerApi.uploadUserPath(context, "{\"exit_type\":1}");

        List<JSONObject> received = server.telemetry();
        // Each call adds exactly one entry, in call order: the scan status first, then the user
        // path.
        assertEquals(before + 2, received.size());
        JSONObject scan = received.get(before).getJSONObject("request");
        assertEquals("upload_scan_status", scan.getString("action"));
        assertEquals(1234, scan.getInt("time"));
        assertEquals(17, scan.getInt("number_of_app"));
        // The user path JSON is passed through as a string field, not parsed into an object.
        assertEquals("{\"exit_type\":1}", received.get(before + 1).getJSONObject("request").getString("path"));
    }

    /** Runs the Volley request and delivers its answer on the main looper, up to 20 s. */
    private IntRange rank(RequestQueue queue, double speed) throws Exception {
        // Holds whichever callback runs first: an IntRange on success, or a "code message" string
        // on failure, so that the assertion message shows the failure.
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        LockerServerApi.getChargingSpeedRanking(context, queue, this, speed, new ResponseCallback<IntRange>() {
            @Override
            public void onSuccess(IntRange result) {
                answer.set(result);
            }

            @Override
            public void onFailure(int code, String message) {
                answer.set(code + " " + message);
            }
        });
        // Blocks until a callback has set the answer or the wait runs out; a null answer then
        // fails with "no answer".
        TestState.waitFor(() -> answer.get() != null);
        assertNotNull("no answer", answer.get());
        // A failure string fails here, with the failure text as the message.
        assertTrue(String.valueOf(answer.get()), answer.get() instanceof IntRange);
        return (IntRange) answer.get();
    }
}
