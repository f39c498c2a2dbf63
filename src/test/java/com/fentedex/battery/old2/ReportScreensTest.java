package com.fentedex.battery.old2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.TestState;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.activity.AchievementActivity;
import com.fentedex.battery.sns.activity.AchievementBigActivity;
import com.fentedex.battery.sns.activity.DailyReportActivity;
import com.fentedex.battery.sns.activity.EverydayAppUsageActivity;
import com.fentedex.battery.sns.activity.EverydaySaverAvtivity;
import com.fentedex.battery.sns.activity.EverydayUsageActivity;
import com.fentedex.battery.sns.activity.HistoryNewsActivity;
import com.fentedex.battery.sns.activity.IntroduceActivity;
import com.fentedex.battery.sns.activity.MeActivity;
import com.fentedex.battery.sns.activity.PkRecordActivity;
import com.fentedex.battery.sns.activity.WeekCersRankActivity;
import com.fentedex.battery.sns.activity.WeekConsumeRankActivity;
import com.fentedex.battery.sns.activity.WeeklyDetailsActivity;
import com.fentedex.battery.sns.activity.WeeklyReportAppUsageActivity;
import com.fentedex.battery.sns.bean.RankUser;
import com.fentedex.battery.sns.client.DeviceDataClient;
import com.fentedex.battery.sns.model.database.DailySaverResultDao;
import com.fentedex.battery.sns.view.LineWeekChangeView;
import com.fentedex.battery.manager.RequestCallback;
import com.android.volley.toolbox.Volley;

import example.server.StubServer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import unnamed.BatteryUtils;
import unnamed.DbManager;
import unnamed.ItemDaoFactory;
import unnamed.SharedPrefsProvider;

/**
 * Job 57, signed out (the Facebook stand-in has no user), each screen opened as the older screens
 * open one another: the center's reports show what their code computes from the report tables read
 * through the remote service; the personal center and the weekly rankings show what the server
 * stand-in computes from the days the devices sent (needs the surefire argLine's hosts file and
 * trust store).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReportScreensTest {

    private Application app;
    private SQLiteDatabase db;

    @Before
    public void bindService() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        setDevice("dev-me");
        PowerBatteryRemoteService service = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, PowerBatteryRemoteService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class), binder);
        db = DbManager.instance().getDBHelper().getWritableDatabase();
    }

    @Test
    public void centerShowsTodayAndTheNewestDailyAndWeeklyReports() throws Exception {
        ((DailySaverResultDao) ItemDaoFactory.getInstance().createItemDao(11)).addSaverTime(BatteryUtils.getDateStringForToday2(), 900);
        report(1, "2026-12-12", "{\"usage\":40,\"devices\":{\"dev-me\":{\"usage\":\"35.5\",\"save_time\":600,\"cers\":\"120\"}}}");
        report(1, "2026-12-13", "{\"usage\":52.5}");
        report(2, "2026-12-07", "{\"days\":[\"a\",\"b\",\"c\",\"d\",\"e\"],\"inactive_days\":1,\"week_data\":\"x\",\"last_week_save_time\":2.5,"
                + "\"devices\":{\"dev-me\":{\"save_time\":3600,\"battery\":100}}}");

        HistoryNewsActivity activity = Robolectric.buildActivity(HistoryNewsActivity.class).setup().get();
        TestState.waitFor(() -> "15".equals(text(activity.findViewById(R.id.today_saver_value))));
        assertEquals("Log in with Facebook", text(activity.findViewById(R.id.user_name)));
        assertEquals("15", text(activity.findViewById(R.id.today_saver_value)));
        assertEquals("min", text(activity.findViewById(R.id.today_saver_unit)));
        LinearLayout cards = activity.findViewById(R.id.reports_layout);
        // the invite card on top, then the newest daily report, then the newest weekly report
        assertEquals(3, cards.getChildCount());
        assertEquals("Invite to a PK", text(((android.view.ViewGroup) cards.getChildAt(0)).getChildAt(1)));
        android.view.View daily = cards.getChildAt(1);
        assertEquals("2026-12-13", text(daily.findViewById(R.id.report_date)));
        assertEquals("52.5", text(daily.findViewById(R.id.tv_today_usage)));
        assertEquals("--", text(daily.findViewById(R.id.tv_today_saved)));
        android.view.View weekly = cards.getChildAt(2);
        assertEquals("Last week you saved 2.5 hours, opened the app on 4 days and cut 437 mg of CO2",
                text(weekly.findViewById(R.id.report_introduction)));
    }

    @Test
    public void weeklyReportOpenedFromTheCenterShowsTheWeekAndItsApps() throws Exception {
        long week = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).parse("2026-12-07").getTime();
        report(2, "2026-11-30", "{\"user\":{\"save_total\":700}}");
        report(2, "2026-12-07", "{\"week_time\":" + week + ",\"total_consume\":1400,\"user\":{\"save_total\":350,\"cers_total\":95},"
                + "\"daily_usage\":[{\"day\":\"Mon\",\"consume\":\"180.25\"},{\"day\":\"Tue\",\"consume\":\"240.5\"}],"
                + "\"app_usage\":[{\"package\":\"com.example.mail\",\"consume\":120.45,\"days\":3},{\"package\":\"com.example.map\",\"consume\":40,\"days\":1}]}");
        HistoryNewsActivity center = openCenter();
        LinearLayout cards = center.findViewById(R.id.reports_layout);
        cards.getChildAt(1).performClick();
        Intent opened = shadowOf(center).getNextStartedActivity();
        assertEquals(WeeklyDetailsActivity.class.getName(), opened.getComponent().getClassName());

        WeeklyDetailsActivity details = Robolectric.buildActivity(WeeklyDetailsActivity.class, opened).setup().get();
        TestState.waitFor(() -> details.findViewById(R.id.loading_layout_usage).getVisibility() != android.view.View.VISIBLE);
        assertEquals("12/07 - 12/13", text(details.findViewById(R.id.tv_week_range)));
        assertEquals("240.5", text(details.findViewById(R.id.tv_consume_max)));
        assertEquals("1400", text(details.findViewById(R.id.tv_total_consume)));
        assertEquals("200.0", text(details.findViewById(R.id.tv_consume_average)));
        assertEquals("350", text(details.findViewById(R.id.week_total_save)));
        assertEquals("50", text(details.findViewById(R.id.week_aver_save)));
        assertEquals("95", text(details.findViewById(R.id.tv_cers_total_this)));
        assertEquals("Used 3 days", text(details.findViewById(R.id.tv_app_usage_day_one)));
        assertEquals("120.5 mAh", text(details.findViewById(R.id.tv_app_usage_consume_one)));
        assertEquals("Used 1 day", text(details.findViewById(R.id.tv_app_usage_day_two)));

        details.findViewById(R.id.tv_app_usage_detail).performClick();
        Intent all = shadowOf(details).getNextStartedActivity();
        WeeklyReportAppUsageActivity apps = Robolectric.buildActivity(WeeklyReportAppUsageActivity.class, all).setup().get();
        ListView list = apps.findViewById(R.id.lv_weekly_detail_app_usage);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.example.map 1 days 40.0 mAh", text(list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1)));
    }

    @Test
    public void weeklySaveChangeLineRisesWhenTheTotalRoseWithinTheSameDailyAverage() {
        LineWeekChangeView line = new LineWeekChangeView(app);
        // as the weekly screen passes them: 140 and 146 saved, 20 a day in both weeks
        line.setNmuber(20, 20, 140, 146);
        line.layout(0, 0, 400, 240);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888));
        line.draw(canvas);
        // the totals' line is drawn first: its right end (146) sits above its left end (140)
        ShadowCanvas.LinePaintHistoryEvent totals = shadowOf(canvas).getDrawnLine(0);
        assertEquals(true, totals.stopY < totals.startY);
    }

    @Test
    public void dailyReportOpenedFromTheCenterShowsTheDayAndTheWeeksAverage() throws Exception {
        report(1, "2026-12-13", "{\"today_usage\":123.456,\"daily_usages\":[{\"date\":\"2026-12-12\",\"total_usage\":\"100\"},"
                + "{\"date\":\"2026-12-13\",\"total_usage\":\"150.5\"}],\"app_usages\":[{\"package\":\"com.example.mail\",\"consume\":\"42.5\"}]}");
        HistoryNewsActivity center = openCenter();
        LinearLayout cards = center.findViewById(R.id.reports_layout);
        cards.getChildAt(1).findViewById(R.id.ll_up_part).performClick();
        Intent opened = shadowOf(center).getNextStartedActivity();

        DailyReportActivity daily = Robolectric.buildActivity(DailyReportActivity.class, opened).setup().get();
        assertEquals("2026-12-13", text(daily.findViewById(R.id.tv_today_date)));
        assertEquals("123.46", text(daily.findViewById(R.id.today_usage)));
        assertEquals("Your average use: 125.25mAh", text(daily.findViewById(R.id.aver_used_text)));
        // signed out: no friends' rankings, a sign-in prompt instead
        assertEquals(android.view.View.GONE, daily.findViewById(R.id.drain_friend_layout).getVisibility());
        assertEquals(android.view.View.VISIBLE, daily.findViewById(R.id.ll_remind_not_login).getVisibility());

        daily.findViewById(R.id.drain_app_layout).performClick();
        EverydayAppUsageActivity apps = Robolectric.buildActivity(EverydayAppUsageActivity.class,
                shadowOf(daily).getNextStartedActivity()).setup().get();
        ListView list = apps.findViewById(R.id.consumption_list);
        assertEquals(1 + 1, list.getAdapter().getCount()); // the date header, then the app
        assertEquals("2026-12-13", text(list.getAdapter().getView(0, null, list).findViewById(R.id.tv_everyday_date)));
        assertEquals("com.example.mail 42.5 mAh", text(list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1)));
    }

    @Test
    public void personalCenterShowsTheTotalsTheServerKeepsForThisDevice() throws Exception {
        StubServer.start();
        SharedPrefsProvider.getLocalStatShared(app).edit().putString("battery_capacity", "3000").commit();
        upload("2026-12-12", 100.5, 200, 400);
        upload("2026-12-13", 50, 400, 1100);
        Intent intent = new Intent(app, MeActivity.class).putExtra("androidId", "dev-me");
        MeActivity me = Robolectric.buildActivity(MeActivity.class, intent).setup().get();
        TestState.waitFor(() -> me.findViewById(R.id.loading_include).getVisibility() != android.view.View.VISIBLE);
        assertEquals("150.5", text(me.findViewById(R.id.text_me_consume)));
        assertEquals("10", text(me.findViewById(R.id.text_me_save)));
        assertEquals("min", text(me.findViewById(R.id.text_me_save_unit)));
        assertEquals("1.50", text(me.findViewById(R.id.text_me_cers)));
        assertEquals("g", text(me.findViewById(R.id.text_me_cers_unit)));
        assertEquals("3000.0mAh", text(me.findViewById(R.id.text_battery)));
        assertEquals("2026-12-12", text(me.findViewById(R.id.text_first_time)));

        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putString("pk_result", "{\"a_username\":\"Ann\",\"b_username\":\"Bob\",\"pk_date\":\"2026-12-10\",\"result\":1}").commit();
        me.findViewById(R.id.pk_record).performClick();
        PkRecordActivity record = Robolectric.buildActivity(PkRecordActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        assertEquals("Ann VS Bob", text(record.findViewById(R.id.tv_pk_versus)));
        assertEquals("Ann wins", text(record.findViewById(R.id.tv_pk_state)));
    }

    /** Taps on the picture and the PK record before the totals have loaded open nothing. */
    @Test
    public void personalCenterIgnoresTapsBeforeItsTotalsHaveLoaded() {
        // only created: the main looper has not run, so no server answer has been handled yet
        Intent intent = new Intent(app, MeActivity.class).putExtra("androidId", "dev-me");
        MeActivity me = Robolectric.buildActivity(MeActivity.class, intent).create().get();
        assertEquals(android.view.View.VISIBLE, me.findViewById(R.id.loading_include).getVisibility());
        me.findViewById(R.id.ProfilePicture_img_icon).performClick();
        me.findViewById(R.id.pk_record).performClick();
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertNull(shadowOf(me).getNextStartedActivity());
    }

    private void upload(String date, double usage, long saveTime, double cers) throws Exception {
        final AtomicReference<String> answer = new AtomicReference<String>();
        DeviceDataClient.uploadTodayData(app, Volley.newRequestQueue(app), date, usage, saveTime, cers, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answer.set(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                answer.set(errorCode + " " + errorMsg);
            }
        });
        TestState.waitFor(() -> answer.get() != null);
        assertEquals(0, new org.json.JSONObject(answer.get()).getJSONObject("status").getInt("code"));
    }

    @Test
    public void introduceFromTheCenterTurnsSharingOnInTheService() throws Exception {
        SharedPrefsProvider.getRemoteSettingShared(app).edit().putBoolean("share_info", false).commit();
        HistoryNewsActivity center = openCenter();
        center.findViewById(R.id.linear_about).performClick();
        IntroduceActivity introduce = Robolectric.buildActivity(IntroduceActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, introduce.findViewById(R.id.enable_protect1).getVisibility());
        introduce.findViewById(R.id.share_info_layout).performClick();
        assertEquals(true, SharedPrefsProvider.getRemoteSettingShared(app).getBoolean("share_info", false));
    }

    @Test
    public void introducesDontReceiveTurnsTheDailyReportOff() {
        IntroduceActivity introduce = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        introduce.findViewById(R.id.rl_daily_report_push).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Don't receive", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, SharedPrefsProvider.getLocalSettingShared(app).getBoolean("app_usage_notification_type", true));
    }

    @Test
    public void medalTileOpensThatMedal() {
        AchievementActivity medals = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        assertEquals("Medals", text(medals.findViewById(R.id.tv_center_title)));
        assertEquals("PK winner", text(((android.view.ViewGroup) medals.findViewById(R.id.ach_pk)).getChildAt(0)));
        medals.findViewById(R.id.ach_pk).performClick();
        Intent opened = shadowOf(medals).getNextStartedActivity();
        assertEquals(AchievementBigActivity.pkType, opened.getIntExtra("achType", -1));
        AchievementBigActivity medal = Robolectric.buildActivity(AchievementBigActivity.class, opened).setup().get();
        medal.findViewById(R.id.tv_view_all_ach).performClick();
        assertEquals(true, medal.isFinishing());
    }

    @Test
    public void centersConsumeAndCersRankingsRankThisDeviceAmongItsFriends() throws Exception {
        StubServer.start();
        SharedPrefsProvider.getRemoteSettingShared(app).edit().putBoolean("share_info", false).commit();
        String yesterday = BatteryUtils.getTimeString(System.currentTimeMillis() - 86400000L, "yyyy-MM-dd");
        setDevice("dev-ann");
        upload(yesterday, 300, 60, 500);
        setDevice("dev-bob");
        upload(yesterday, 100, 60, 900);
        setDevice("dev-me");
        upload(yesterday, 200, 60, 700);
        SharedPrefsProvider.getLocalStatShared(app).edit().putString("friend_info_deviceid",
                "[{\"android_id\":\"dev-ann\",\"nickname\":\"Ann\"},{\"android_id\":\"dev-bob\",\"nickname\":\"Bob\"}]").commit();
        HistoryNewsActivity center = openCenter();

        center.findViewById(R.id.consume_layout).performClick();
        WeekConsumeRankActivity consume = Robolectric.buildActivity(WeekConsumeRankActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ListView list = rows(consume.findViewById(R.id.rank_list), 4);
        assertEquals("No.1 Ann 300.0 mAh", row(list, 1));
        assertEquals("No.2 dev-me 200.0 mAh", row(list, 2));
        assertEquals(GREEN, ((TextView) list.getAdapter().getView(2, null, list).findViewById(android.R.id.text1)).getCurrentTextColor());
        assertEquals("No.3 Bob 100.0 mAh", row(list, 3));

        center.findViewById(R.id.cers_layout).performClick();
        WeekCersRankActivity cers = Robolectric.buildActivity(WeekCersRankActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        list = rows(cers.findViewById(R.id.rank_list), 4);
        assertEquals("No.1 Bob 900.0 mg", row(list, 1));
        assertEquals("No.2 dev-me 700.0 mg", row(list, 2));
        assertEquals("No.3 Ann 500.0 mg", row(list, 3));
        assertEquals("You saved more power than 1 users", text(cers.findViewById(R.id.tv_beat_percent)));
    }

    private static final int GREEN = android.graphics.Color.parseColor("#31BE1D");

    private ListView rows(android.view.View view, int count) throws Exception {
        ListView list = (ListView) view;
        TestState.waitFor(() -> list.getAdapter().getCount() >= count);
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    private static String row(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1));
    }

    private void setDevice(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void friendsUsageAndSaverRankingsOfADayListTheFriends() {
        ArrayList<RankUser> usage = new ArrayList<RankUser>();
        usage.add(user("1", "dev-ann", "Ann", "310.5"));
        usage.add(user("2", "dev-me", "", "120"));
        Intent intent = new Intent(app, EverydayUsageActivity.class).putExtra("usageRank", usage).putExtra("date", "2026-12-13");
        EverydayUsageActivity usageScreen = Robolectric.buildActivity(EverydayUsageActivity.class, intent).setup().get();
        ListView list = usageScreen.findViewById(R.id.lv_everyday_rank);
        assertEquals(2 + 2, list.getAdapter().getCount()); // two headers, then the rows
        assertEquals("No.1 Ann 310.5 mAh", row(list, 2));
        assertEquals("No.2 dev-me 120 mAh", row(list, 3));

        ArrayList<RankUser> saver = new ArrayList<RankUser>();
        saver.add(user("1", "dev-me", "", "1500"));
        saver.add(user("2", "dev-bob", "Bob", "90"));
        intent = new Intent(app, EverydaySaverAvtivity.class).putExtra("saverRank", saver).putExtra("date", "2026-12-13");
        EverydaySaverAvtivity saverScreen = Robolectric.buildActivity(EverydaySaverAvtivity.class, intent).setup().get();
        list = saverScreen.findViewById(R.id.lv_everyday_rank);
        assertEquals(2 + 2, list.getAdapter().getCount());
        assertEquals("No.1 dev-me 25 min", row(list, 2));
        assertEquals(GREEN, ((TextView) list.getAdapter().getView(2, null, list).findViewById(android.R.id.text1)).getCurrentTextColor());
        assertEquals("No.2 Bob 1 min", row(list, 3));
    }

    private static RankUser user(String rank, String androidId, String name, String value) {
        RankUser user = new RankUser();
        user.rank = rank;
        user.androidId = androidId;
        user.name = name;
        user.value = value;
        return user;
    }

    private HistoryNewsActivity openCenter() throws Exception {
        HistoryNewsActivity activity = Robolectric.buildActivity(HistoryNewsActivity.class).setup().get();
        TestState.waitFor(() -> activity.findViewById(R.id.loading_icon).getVisibility() != android.view.View.VISIBLE);
        return activity;
    }

    private void report(int type, String date, String data) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("date", date);
        values.put("time", "08:30");
        values.put("content", data);
        values.put("has_badge", 0);
        db.insert("center_message", null, values);
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
