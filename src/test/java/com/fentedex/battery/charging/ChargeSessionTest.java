/*
 * Drives the remote battery service with sticky battery-change broadcasts under Robolectric and
 * checks what its charge monitoring produces. The first test charges from 97 % to full in
 * ten-minute looper steps and reads the closed session through the service binder. It then finds
 * the charge-complete notification and the light report among the started activities, seeds two
 * earlier sessions of the same date and opens the full report from the notification's tap intent.
 * The second test edits the open session stored in the remote stat preferences so that the next
 * sample looks slow, and expects the slow-charging page. Both tests write the server configuration
 * and prompt settings to preferences before starting the service.
 */
package com.fentedex.battery.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatterySaverActivity;
import com.fentedex.battery.activity.charging.ChargingFinishActivity;
import com.fentedex.battery.activity.charging.ChargingFinishActivityNews;
import com.fentedex.battery.activity.charging.ChargingSlowlyActivity;
import com.fentedex.battery.model.database.ChargeRecordBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

import example.server.StubServer;
import unnamed.BatteryUtils;
import unnamed.ChargeRecordDao;
import unnamed.IBatteryService;
import unnamed.ItemDaoFactory;
import unnamed.SharedPrefsProvider;

/**
 * Jobs 34 and 36: ChargingMonitor records a charge session with its level samples; at full charge,
 * after the trickle countdown, it opens the light report (server page config, over the lock screen)
 * and posts the charge-complete notification whose tap opens the report with the session's curve,
 * duration and the rank the server computed.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChargeSessionTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void sessionIsRecordedAndFullChargeReportShowsCurveDurationAndRank() throws Exception {
        // The stub server answers the rank the full report shows; its instance is not kept, as
        // this test reads no telemetry.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The server lets the light report open over the lock screen; the user has it on.
        SharedPrefsProvider.getRemoteStatShared(app).edit().putString("server_configurations",
                "{\"chargeCompletePage\":{\"type\":2,\"dismissable\":true}}").commit();
        SharedPrefsProvider.getRemoteSettingShared(app).edit().putBoolean("charge_complete_prompt", true).commit();
        PowerBatteryRemoteService service = ChargingScreenTest.startRemoteService(app);
        // The screen is turned off before charging, matching the lock-screen case that the stored
        // server configuration allows.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The binder is built from the service's own onBind result, so the record is read through
        // the service's interface.
        IBatteryService binder = IBatteryService.BatteryServiceStub.asInterface(service.onBind(new Intent()));

        // Each level is posted as a sticky AC charging broadcast and followed by ten minutes of
        // looper time, so after the 100 % step the two-minute countdown has long elapsed.
        for (int level = 97; level <= 100; level++) {
            app.sendStickyBroadcast(ChargingScreenTest.battery(level, BatteryManager.BATTERY_PLUGGED_AC,
                    BatteryManager.BATTERY_STATUS_CHARGING));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        }
        // The 2-minute trickle countdown started at 100 % has run out by now.
        ChargeRecordBean record = binder.getLastChargeRecord();
        assertEquals(97, record.startLevel);
        assertEquals(100, record.endLevel);
        assertTrue(record.endTime >= record.startTime);
        // One sample per level reached, then the closing one at the end of the trickle stage.
        JSONArray samples = new JSONArray(record.data);
        int[] levels = {97, 98, 99, 100, 100};
        assertEquals(levels.length, samples.length());
        for (int i = 0; i < levels.length; i++) {
            // Each sample is a one-key object: the key is the sample time in milliseconds (parsed
            // as such below) and the value is the level.
            assertEquals(levels[i], samples.getJSONObject(i).getInt(samples.getJSONObject(i).keys().next()));
        }

        Notification complete = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(669);
        assertNotNull("charge-complete notification", complete);
        // getSavedIntent returns the intent the notification's PendingIntent would start on a tap;
        // it is reused below to open the full report.
        Intent tap = shadowOf(complete.contentIntent).getSavedIntent();
        assertEquals(ChargingFinishActivity.class.getName(), tap.getComponent().getClassName());

        Intent light = null;
        // Drains every started activity and keeps the last light report; other activities started
        // along the way are skipped.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (ChargingFinishActivityNews.class.getName().equals(next.getComponent().getClassName())) {
                light = next;
            }
        }
        assertNotNull("light report opened at full charge", light);
        ChargingFinishActivityNews news = Robolectric.buildActivity(ChargingFinishActivityNews.class, light).setup().get();
        // The session took under a (wall-clock) minute, so it shows the mAh gained: 3 % of 1000 mAh.
        assertEquals("30.0mAh/min", ((TextView) news.findViewById(R.id.tv_charge_average)).getText().toString());

        // Two earlier sessions this month: 60 % in 60 min and 40 % in 20 min, 10 and 20 mAh/min; this
        // session (under a minute) is left out of the month.
        ChargeRecordDao dao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
        // Each row is {from, to, minutes, start offset in minutes before this session}. On 1000
        // mAh, 20 to 80 in 60 minutes is 600 / 60 = 10 mAh/min, and 50 to 90 in 20 minutes is 400
        // / 20 = 20. Both keep record.date, so they fall in the same month.
        for (long[] s : new long[][]{{20, 80, 60, 3}, {50, 90, 20, 2}}) {
            long start = record.startTime - s[3] * 60000L;
            dao.updateLastRecord(dao.saveNewRecord(record.date, (int) s[0], start), (int) s[1], start + s[2] * 60000L, "[]");
        }
        ChargingScreenTest.forgetStickyBattery();
        ChargingFinishActivity report = Robolectric.buildActivity(ChargingFinishActivity.class, tap).setup().get();
        TextView rank = (TextView) report.findViewById(R.id.tv_charge_ranking);
        // the rank comes from the server
        String ranked = app.getString(R.string.charge_beat_global_users, "\\d+\\.\\d+%");
        // The rank arrives asynchronously, so the text is polled until it matches the string
        // resource filled with a regex for a decimal percentage, such as "12.34%".
        TestState.waitFor(() -> rank.getText().toString().matches(ranked));
        // The curve's time axis starts at the first sample.
        long firstMinute = Long.parseLong(samples.getJSONObject(0).keys().next()) / 60000;
        // The first sample's time is cut to whole minutes (ms / 60000 * 60000) before it is
        // formatted and compared with the label.
        assertEquals(BatteryUtils.getTimeHMString(firstMinute * 60000),
                ((TextView) report.findViewById(R.id.tv_charge_time1)).getText().toString());
        assertEquals("97%~100%", ((TextView) report.findViewById(R.id.tv_charge_change)).getText().toString());
        // The shown duration has whole seconds, so the recorded span is truncated the same way:
        // 62345 ms becomes 62000.
        assertEquals((record.endTime - record.startTime) / 1000 * 1000,
                durationOf(((TextView) report.findViewById(R.id.tv_charge_time)).getText().toString()));
        // Fastest and slowest of the two seeded sessions, 20 and 10, and their mean of 15.
        assertEquals("20.0", ((TextView) report.findViewById(R.id.tv_month_fastest)).getText().toString());
        assertEquals("10.0", ((TextView) report.findViewById(R.id.tv_month_slowest)).getText().toString());
        assertEquals("15.0", ((TextView) report.findViewById(R.id.tv_month_avg)).getText().toString());
        assertTrue(rank.getText().toString(), rank.getText().toString().matches(ranked));
    }

    @Test
    public void slowChargeOpensTheSlowChargingPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server's range (config.json) and this model's average speed; the user has the prompt on.
        SharedPreferences stat = SharedPrefsProvider.getRemoteStatShared(app);
        stat.edit().putString("server_configurations", "{\"chargingSlowlyRange\":{\"minValue\":2,\"maxValue\":30}}")
                .putString("avg_charging_speed", "50").commit();
        SharedPrefsProvider.getRemoteSettingShared(app).edit().putBoolean("charge_slowly_prompt", true).commit();
        ChargingScreenTest.startRemoteService(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The first sticky broadcast at 40 % opens a session whose samples are then found under
        // charge_record_contain.
        app.sendStickyBroadcast(ChargingScreenTest.battery(40, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        // The monitor times the session by the wall clock: its first sample is moved 11 minutes back.
        JSONObject contain = new JSONObject(stat.getString("charge_record_contain", ""));
        JSONObject first = contain.getJSONArray("data").getJSONObject(0);
        String at = first.keys().next();
        // The first sample keeps its level, but its key moves back by 11 × 60000 = 660000 ms, so
        // the next sample sees 11 minutes elapsed.
        contain.getJSONArray("data").put(0, new JSONObject().put(String.valueOf(Long.parseLong(at) - 11 * 60000), first.getInt(at)));
        // commit writes the edited session back before the next broadcast, so the monitor's next
        // sample reads it.
        stat.edit().putString("charge_record_contain", contain.toString()).commit();
        // 1 % of 1000 mAh in 11 min is 0.91 mAh/min, 98 % below the average of 50.
        app.sendStickyBroadcast(ChargingScreenTest.battery(41, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();

        Intent slow = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (ChargingSlowlyActivity.class.getName().equals(next.getComponent().getClassName())) {
                slow = next;
            }
        }
        assertNotNull("slow-charging page opened over the lock screen", slow);
        ChargingSlowlyActivity page = Robolectric.buildActivity(ChargingSlowlyActivity.class, slow).setup().get();
        // The content view's first child is the page layout; its child 1 is the description text
        // and child 2 is the control whose click opens the saver page.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Expects the description filled with the minutes "11" and the gained level "1%".
        assertEquals(app.getString(R.string.charging_slowly_desc, "11", "1%"), ((TextView) root.getChildAt(1)).getText().toString());
        root.getChildAt(2).performClick();
        assertEquals(BatterySaverActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** "HH:mm:ss" back to ms, to the second. */
    private static long durationOf(String hhmmss) {
        // Splits "HH:mm:ss" on colons, so "01:02:03" gives ((1 × 60 + 2) × 60 + 3) × 1000 =
        // 3723000 ms; a string without two colons throws.
        String[] p = hhmmss.split(":");
        return ((Long.parseLong(p[0]) * 60 + Long.parseLong(p[1])) * 60 + Long.parseLong(p[2])) * 1000L;
    }
}
