package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentedex.battery.TestState;
import android.app.Application;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryUtilsTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static void storeConfig(Context context, String json) {
        SharedPrefsProvider.getLocalStatShared(context).edit()
                .putString("server_configurations", json).commit();
    }

    /** The stored server configuration reaches the sections the screens read. */
    @Test
    public void serverConfigDrivesAutoSaverAndInterstitialLimit() {
        Context context = RuntimeEnvironment.getApplication();
        storeConfig(context, "{\"autoSaveBatteryConfig\":{\"mode\":1,\"maxTimes\":3},"
                + "\"interstitialConfig\":{\"enabled\":true,\"maxShowTimes\":2,\"showOnBack\":false},"
                + "\"deviceConfig\":{\"splashDelay\":1500},"
                + "\"switchFlags\":{\"showNotification\":true},"
                + "\"toggleStore\":{\"toggles\":{\"a\":true}}}");

        AppSettings settings = BatteryUtils.getLocalServerConfigration(context);
        assertTrue(settings.autoSaveBatteryConfig.isOpenAutoSaveBattery(context));
        assertEquals(3, settings.autoSaveBatteryConfig.maxTimes);
        assertTrue(settings.interstitialConfig.isShow(context, true));
        assertEquals(1500, settings.deviceConfig.splashDelay);
        assertTrue(settings.switchFlags.showNotification);
        assertNull(settings.clockConfig);

        // Today's show count, keyed by BatteryUtils' date, caps the interstitial.
        SharedPrefsProvider.getLocalStatShared(context).edit().putString(
                "main_quite_interstital_show_times",
                "{\"" + BatteryUtils.getDateStringForToday() + "\":2}").commit();
        assertFalse(settings.interstitialConfig.isShow(context, true));
    }

    /** The configuration, raw JSON section included, goes through Java serialization and back. */
    @Test
    public void serverConfigWithARawJsonSectionSerializes() throws Exception {
        AppSettings settings = BatteryUtils.getServerConfigration("{\"jsonHolder\":{\"json\":{\"a\":1}}}");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(settings);
        AppSettings copy = (AppSettings) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(1, copy.jsonHolder.json.getInt("a"));
    }

    @Test
    public void missingOrBadConfigGivesEmptySectionsAndDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        storeConfig(context, "not json");
        assertNull(BatteryUtils.getLocalServerConfigration(context).autoSaveBatteryConfig);
        assertFalse(BatteryUtils.getLocalSwipeSetting(context).forceStop);
        assertFalse(BatteryUtils.getRemoteServerExternalMagicSetting(context).enabled);
    }

    /** Mode 2 turns a feature on only n days after the time kept for it (n = 2 here). */
    @Test
    public void modeTwoOpensSwipeAfterTheDaysHavePassed() {
        Context context = RuntimeEnvironment.getApplication();
        storeConfig(context, "{\"searchConfig\":{\"mode\":2,\"minRandomDays\":2,\"maxRandomDays\":2}}");
        long now = System.currentTimeMillis();
        SharedPrefsProvider.getLocalStatShared(context).edit()
                .putLong("sync_server_time_last", now)
                .putLong("last_close_swipe_time", now - DAY).commit();
        assertFalse(BatteryUtils.getLocalSwipeSetting(context).isForceOpenSwipe(context));

        SharedPrefsProvider.getLocalStatShared(context).edit()
                .putLong("last_close_swipe_time", now - 3 * DAY).commit();
        assertTrue(BatteryUtils.getLocalSwipeSetting(context).isForceOpenSwipe(context));
    }

    @Test
    public void sizesAndDurationsAsTheScreensShowThem() {
        assertEquals("1.50", BatteryUtils.formatSize(1536));
        assertEquals("KB", BatteryUtils.getUnitString(1536));
        assertEquals(2, BatteryUtils.getUnit(5L * 1024 * 1024));
        assertEquals("512.00 B", BatteryUtils.valueToDiskSize(512));
        assertEquals("1.5GB", BatteryUtils.valueToDiskSizeOneDot(1610612736L));
        assertArrayEquals(new long[]{2, 5}, BatteryUtils.getHMStringByTime((2 * 60 + 5) * 60000L + 59000L));
        assertEquals("01:01:05", BatteryUtils.getHHmmss(3665000));
        assertEquals("02-28-2024", BatteryUtils.getNDaybefore("03-01-2024", 2));
        assertEquals("5", BatteryUtils.getDayFromDate("03-05-2024"));
        assertArrayEquals(new int[]{1, 3, 7}, BatteryUtils.getWeekdaysIntArray("1,3,7"));
    }
}
