/*
 * Tests four older stats screens that read report rows through the remote service. bindService()
 * sets ANDROID_ID to dev-me, creates the service and registers its binder with the shadow
 * application, so the activities' bindService calls receive that binder. Tests write
 * center_message rows through report(), or fill the saver and daily-usage tables. They then build
 * the activity, idle the main looper or wait with TestState.waitFor until loading ends, and read
 * the shown text through text(). The PB center tests instead pass ranks in the launch intent and
 * need no database rows.
 */
package com.fentedex.battery.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.TestState;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.activity.HistoryRankActivity;
import com.fentedex.battery.sns.activity.PbCenterActivity;
import com.fentedex.battery.sns.activity.ShareFbDetailActivity;
import com.fentedex.battery.sns.activity.UsageDetailActivity;
import com.fentedex.battery.sns.model.database.DailySaverResultDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import unnamed.BatteryUtils;
import unnamed.DbManager;
import unnamed.ItemDaoFactory;

/**
 * Job 57, signed out (the Facebook stand-in has no user): the older center's history ranking,
 * usage detail (and its share screen) and PB center show what their code computes from the
 * report tables read through the remote service, or from the ranks they are handed.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderStatsScreensTest {

    private Application app;
    /**
     * Taken from DbManager after the service has been created, so rows inserted through it are in
     * the tables the service reads.
     */
    private SQLiteDatabase db;

    @Before
    public void bindService() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        // The expected figures below depend on this id matching the dev-me key in each report's
        // devices map and usage_rank list.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-me");
        PowerBatteryRemoteService service = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, PowerBatteryRemoteService.class));
        // From here on, binding to this component is answered with the binder of the service
        // created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class), binder);
        db = DbManager.instance().getDBHelper().getWritableDatabase();
    }

    @Test
    public void historyRankSumsUpTheDaysThisDeviceWasRanked() {
        // Both ranked days share this four-member list, and dev-me holds rank 3 in it. A day that
        // lacks usage_rank is not counted as one this device took part in.
        String members = "\"usage_rank\":[{\"rank\":\"1\",\"android_id\":\"dev-ann\"},{\"rank\":\"2\",\"android_id\":\"dev-bob\"},"
                + "{\"rank\":\"3\",\"android_id\":\"dev-me\"},{\"rank\":\"4\",\"android_id\":\"dev-cy\"}]";
        report("2026-12-11", "{\"devices\":{\"dev-me\":{\"usage\":\"845.5\",\"save_time\":150,\"cers\":\"300\"}},"
                + members + ",\"circle_ranking\":1,\"saver_ranking\":2,\"cers_ranking\":3}");
        report("2026-12-12", "{\"devices\":{\"dev-me\":{\"usage\":\"1234.7\",\"save_time\":90,\"cers\":\"120\"}},"
                + members + ",\"circle_ranking\":3,\"saver_ranking\":1,\"cers_ranking\":1}");
        // a day without a friends' ranking: not a day this device took part
        report("2026-12-13", "{\"devices\":{\"dev-me\":{\"usage\":\"2000\",\"save_time\":900,\"cers\":\"50\"}}}");

        HistoryRankActivity rank = Robolectric.buildActivity(HistoryRankActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, rank.findViewById(R.id.history_no_data).getVisibility());
        assertEquals(View.VISIBLE, rank.findViewById(R.id.login_relat).getVisibility());
        // Two days count because the third has no usage_rank. Its usage of 2000 is not taken as
        // the maximum either; the maximum is 1234.7, shown cut to 1234.
        assertEquals("2", text(rank, R.id.tv_join_count));
        assertEquals("1234", text(rank, R.id.tv_max_usage));
        assertEquals("mAh", text(rank, R.id.tv_max_unit));
        // One win, because circle_ranking is 1 on only one of the two ranked days.
        assertEquals("1", text(rank, R.id.tv_win_count));
        // the last of the list (newest first), 2026-12-11: first of four
        assertEquals("1st", text(rank, R.id.history_tv_circle_rank));
        // Matches four members minus the oldest day's rank 1: three friends beaten.
        assertEquals("3", text(rank, R.id.tv_beat_friend));
        ListView days = (ListView) ((android.view.ViewGroup) rank.findViewById(R.id.history_viewpager)).getChildAt(0);
        // Row 0 is the newest ranked day: its time, its usage of 1234.7 and its circle_ranking of
        // 3 shown as "3rd".
        assertEquals("08:30 1234.7 mAh (3rd)", ((TextView) days.getAdapter().getView(0, null, days)).getText().toString());

        rank.findViewById(R.id.saver_txt_fm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the saver tab the figures follow the same rules. save_time 150 shows as whole
        // minutes, 2. The one win is saver_ranking 1 on the second day. The oldest day's
        // saver_ranking of 2 gives "2nd", and 4 − 2 gives 2 friends beaten.
        assertEquals("2", text(rank, R.id.tv_max_usage));
        assertEquals("min", text(rank, R.id.tv_max_unit));
        assertEquals("1", text(rank, R.id.tv_win_count));
        assertEquals("2nd", text(rank, R.id.history_tv_circle_rank));
        assertEquals("2", text(rank, R.id.tv_beat_friend));
    }

    @Test
    public void usageDetailShowsTheWeekFromTheDayTablesAndSharesADay() throws Exception {
        // Both dates come from the current clock, so they fall inside the week the screen builds.
        long now = System.currentTimeMillis();
        String today = BatteryUtils.getTimeString(now, "yyyy-MM-dd");
        String yesterday = BatteryUtils.getTimeString(now - 86400000L, "yyyy-MM-dd");
        DailySaverResultDao saved = (DailySaverResultDao) ItemDaoFactory.getInstance().createItemDao(11);
        // 600 for today shows as "10m" on a summary page. 3900 for yesterday shows as "1h 5m" (65
        // minutes) on the share screen.
        saved.addSaverTime(today, 600);
        saved.addSaverTime(yesterday, 3900);
        ContentValues day = new ContentValues();
        day.put("date", yesterday);
        // Usage is stored as text, and the screen shows it unchanged as "215.5".
        day.put("usage", "215.5");
        db.insert("daily_app_usage", null, day);

        UsageDetailActivity detail = Robolectric.buildActivity(UsageDetailActivity.class).setup().get();
        // The loading layout leaving VISIBLE marks the point where the week's data from the
        // service has been handled.
        TestState.waitFor(() -> detail.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
        // tv_d7 is today and tv_d6 yesterday; update_time starts on today's date.
        assertEquals(BatteryUtils.getTimeString(now, "MM-dd"), text(detail, R.id.tv_d7));
        assertEquals(BatteryUtils.getTimeString(now - 86400000L, "MM-dd"), text(detail, R.id.tv_d6));
        assertEquals(BatteryUtils.getTimeString(now, "MM-dd"), text(detail, R.id.update_time));
        ArrayList<String> saverTimes = new ArrayList<String>();
        android.view.ViewGroup summaries = detail.findViewById(R.id.vp_three_data);
        // Which summary page holds today is not fixed, so every page's saver text is collected and
        // only the presence of "10m" is asserted.
        for (int i = 0; i < summaries.getChildCount(); i++) {
            saverTimes.add(((TextView) summaries.getChildAt(i).findViewById(R.id.tv_three_saver)).getText().toString());
        }
        assertTrue(saverTimes.toString(), saverTimes.contains("10m"));

        // Tapping yesterday's label switches the total usage and update_time to that day's values.
        detail.findViewById(R.id.tv_d6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("215.5", text(detail, R.id.tv_total_usage));
        assertEquals(BatteryUtils.getTimeString(now - 86400000L, "MM-dd"), text(detail, R.id.update_time));

        // The share tap starts an intent that is then used to build ShareFbDetailActivity
        // directly. The selected day's usage and saver time must travel in that intent.
        detail.findViewById(R.id.tv_right_title).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        ShareFbDetailActivity shared = Robolectric.buildActivity(ShareFbDetailActivity.class, share).setup().get();
        assertEquals("215.5 mAh", text(shared, R.id.share_usage));
        assertEquals("1h 5m", text(shared, R.id.share_saver_time));
    }

    /** Share tapped before the week has loaded (the remote service not yet connected) starts nothing. */
    @Test
    public void usageDetailShareBeforeTheWeekLoadedStartsNothing() {
        // The service does not connect, so the week's load message is not handled before the tap.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PowerBatteryRemoteService.class));
        // Because the component cannot be bound, the service never connects and the loading layout
        // stays visible.
        UsageDetailActivity detail = Robolectric.buildActivity(UsageDetailActivity.class).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.loading_layout).getVisibility());

        detail.findViewById(R.id.tv_right_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the tap started no activity at all.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void pbCenterListsTheFriendsRanksItIsGiven() {
        // Of the three content_list entries, the middle one is not JSON and adds no rows. The
        // other two give three rows, each formatted "rank. fb_id consume mAh".
        ArrayList<String> contents = new ArrayList<String>();
        contents.add("[{\"fb_id\":\"fb-ann\",\"rank\":\"1\",\"consume\":\"120.5\"},{\"fb_id\":\"fb-bob\",\"rank\":\"2\",\"consume\":\"80\"}]");
        contents.add("not json");
        contents.add("[{\"fb_id\":\"fb-me\",\"rank\":\"3\",\"consume\":\"42\"}]");
        Intent intent = new Intent(app, PbCenterActivity.class).putExtra("content_list", contents);
        PbCenterActivity center = Robolectric.buildActivity(PbCenterActivity.class, intent).setup().get();

        // The month list is found anywhere under the pager, whichever page holds it.
        ListView months = ((View) center.findViewById(R.id.more_viewpager)).findViewById(R.id.month_listview);
        assertEquals(3, months.getAdapter().getCount());
        assertEquals("3. fb-me 42 mAh", ((TextView) months.getAdapter().getView(2, null, months)
                .findViewById(android.R.id.text1)).getText().toString());

        center.findViewById(R.id.tv_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The selected tab's text turns white and the other tab's gray.
        assertEquals(Color.WHITE, ((TextView) center.findViewById(R.id.tv_month)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) center.findViewById(R.id.tv_friend)).getCurrentTextColor());
    }

    /** Opened without ranks, the PB center shows, and its first page (the friend tab) is the friend list. */
    @Test
    public void pbCenterWithoutRanksOpensOnTheFriendList() {
        PbCenterActivity center = Robolectric.buildActivity(PbCenterActivity.class,
                new Intent(app, PbCenterActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        android.view.ViewGroup pager = center.findViewById(R.id.more_viewpager);
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = pager.getChildAt(i);
            }
        }
        assertNotNull(shown.findViewById(R.id.more_listview));
        ListView months = pager.findViewById(R.id.month_listview);
        // Without content_list the month list still gets an adapter, just an empty one.
        assertEquals(0, months.getAdapter().getCount());
    }

    /**
     * Writes one center_message row of type 1 at 08:30 with has_badge 0. The ranking screen shows
     * this time in its day rows.
     */
    private void report(String date, String data) {
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("date", date);
        values.put("time", "08:30");
        values.put("content", data);
        values.put("has_badge", 0);
        db.insert("center_message", null, values);
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
