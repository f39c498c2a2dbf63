/*
 * Tests paging in the daily-report history, which reads center_message rows through the remote
 * service. bindService() clears DbManager's static instance, lets the service's creation set it up
 * again, and points BaseDao's static dbHelper at that manager's helper. It then registers the
 * service binder with the shadow application, so the activity and the test's inserts share one
 * fresh database. Each test inserts reports out of date order and reads rows straight from the
 * pull-to-refresh list's adapter, whose last row is a footer.
 */
package com.fentedex.battery.old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.HistoryDailyReportActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.pull2refresh.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BaseDao;
import unnamed.DbManager;

/** Job 57: the daily-report history pages the report table through the remote service. */
@RunWith(RobolectricTestRunner.class)
public class ReportHistoryTest {

    private Application app;

    @Before
    public void bindService() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        Field instance = DbManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The service is created between clearing the instance and looking up the helper; that
        // lookup relies on a manager existing by then.
        PowerBatteryRemoteService service = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        Field helper = BaseDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, DbManager.instance().getDBHelper());
        IBinder binder = service.onBind(new Intent(app, PowerBatteryRemoteService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class), binder);
    }

    /**
     * Only type and date vary between rows; content is always an empty JSON object.
     */
    private void report(SQLiteDatabase db, int type, String date) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("date", date);
        values.put("time", "08:30");
        values.put("content", "{}");
        values.put("has_badge", 0);
        db.insert("center_message", null, values);
    }

    @Test
    public void dailyReportHistoryShowsTheNewestPageOfDailyReports() {
        SQLiteDatabase db = DbManager.instance().getDBHelper().getWritableDatabase();
        report(db, 1, "2024-05-01");
        report(db, 1, "2024-05-03");
        // This type 2 row has the latest date and would otherwise be listed first.
        report(db, 2, "2024-05-05");
        report(db, 1, "2024-05-02");
        report(db, 1, "2024-05-04");

        HistoryDailyReportActivity activity = Robolectric.buildActivity(HistoryDailyReportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptl_history_daily_report)).getRefreshableView();
        // three per page, newest first, the weekly report left out; the footer row follows
        assertEquals(3 + 1, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        // Rows 0 to 2 are the three latest type 1 dates in descending order, even though they were
        // inserted out of order. The oldest is held back for the next page.
        assertEquals("2024-05-04", first.getText().toString());
        TextView third = list.getAdapter().getView(2, null, list).findViewById(android.R.id.text1);
        assertEquals("2024-05-02", third.getText().toString());
    }

    /** A pull at the list's end after the first page appends the second page, not the first again. */
    @Test
    public void pullAtTheEndAppendsTheNextPageOfDailyReports() throws Exception {
        SQLiteDatabase db = DbManager.instance().getDBHelper().getWritableDatabase();
        // Four daily reports, one more than a page, so the second page holds exactly one.
        report(db, 1, "2024-05-01");
        report(db, 1, "2024-05-03");
        report(db, 1, "2024-05-02");
        report(db, 1, "2024-05-04");

        HistoryDailyReportActivity activity = Robolectric.buildActivity(HistoryDailyReportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView pull = activity.findViewById(R.id.ptl_history_daily_report);
        ListView list = pull.getRefreshableView();
        // the user drags the list up from its bottom edge
        long now = android.os.SystemClock.uptimeMillis();
        // A down event at the bottom edge, then a move to y = 1, drags the list upward by almost
        // its full height.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, pull.getHeight() - 1, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 1, 0));
        // the pull's worker posts the load one second later
        TestState.waitFor(() -> list.getAdapter().getCount() > 3 + 1, () -> {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        });
        // page 1, then page 2 with the one report left; the footer row follows
        assertEquals(4 + 1, list.getAdapter().getCount());
        TextView third = list.getAdapter().getView(2, null, list).findViewById(android.R.id.text1);
        // The first page stays in place and the oldest report is appended after it, ahead of the
        // footer.
        assertEquals("2024-05-02", third.getText().toString());
        TextView fourth = list.getAdapter().getView(3, null, list).findViewById(android.R.id.text1);
        assertEquals("2024-05-01", fourth.getText().toString());
    }
}
