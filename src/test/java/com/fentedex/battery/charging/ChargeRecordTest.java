/*
 * Seeds charge sessions through a small helper and opens the charge history activity in its two
 * modes. With a ChargeRecordDate extra it lists that day's sessions in a plain list; without one
 * it groups this month's sessions by day in a pinned-header list. A second test reaches the same
 * day view from the home screen: it locates today's calendar cell, clicks it and builds the
 * activity from the intent that click started. A third checks that the back icon closes the
 * history when it was opened with a "from" extra other than the finished-charge screen.
 */
package com.fentedex.battery.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeRecordActivity;
import com.fentedex.battery.activity.Main2Activity;
import com.fentedex.battery.model.database.ChargeRecordBean;
import com.fentedex.battery.view.CalendarView;
import com.fentedex.battery.view.PinnedHeaderListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import unnamed.BatteryChargeFragment;
import unnamed.BatteryUtils;
import unnamed.ChargeRecordAdapter2;
import unnamed.ChargeRecordDao;
import unnamed.ItemDaoFactory;

/** Job 38: the charge history lists one day's sessions, or this month's sessions by day. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRecordTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    /**
     * Saves a session open at its start level, then closes it with the end level, an end time the
     * given minutes later and an empty sample array. For example, session(dao, morning, 20, 80,
     * 60) gives a one-hour session from 20 % to 80 %.
     */
    private static void session(ChargeRecordDao dao, long start, int from, int to, long minutes) {
        long id = dao.saveNewRecord(BatteryUtils.getDateStringFromLong2(start), from, start);
        dao.updateLastRecord(id, to, start + minutes * 60000L, "[]");
    }

    @Test
    public void historyShowsTheDaysSessionsAndThisMonthsByDay() {
        Application app = RuntimeEnvironment.getApplication();
        ChargingScreenTest.startRemoteService(app);
        ChargeRecordDao dao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
        Calendar today = Calendar.getInstance();
        // Eight in the morning keeps the session five hours later on the same day, at about 13:00.
        today.set(Calendar.HOUR_OF_DAY, 8);
        long morning = today.getTimeInMillis();
        // Another day of this month: the day before, or after on the 1st.
        long otherDay = morning + (today.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1) * 24 * 3600 * 1000L;
        // Two sessions today and one on another day of this month, so the day view expects two
        // rows and the month view three rows in two sections.
        session(dao, morning, 20, 80, 60);
        session(dao, morning + 5 * 3600 * 1000L, 50, 90, 45);
        session(dao, otherDay, 10, 100, 120);

        String date = BatteryUtils.getDateStringFromLong2(morning);
        // The date string passed is the one getDateStringFromLong2 gives for this morning, so it
        // matches how the sessions were dated when they were saved.
        ChargeRecordActivity day = Robolectric.buildActivity(ChargeRecordActivity.class,
                new Intent(app, ChargeRecordActivity.class).putExtra("ChargeRecordDate", date)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(date, ((TextView) day.findViewById(R.id.tv_charge_date)).getText().toString());
        // The day list is read through its adapter; row 0 must be the later session, 50 % to 90 %.
        ListAdapter list = ((ListView) day.findViewById(R.id.lv_charge_record)).getAdapter();
        assertEquals(2, list.getCount());
        // Newest first.
        assertEquals(app.getString(R.string.battery_from_to, 50, 90),
                ((TextView) list.getView(0, null, (ListView) day.findViewById(R.id.lv_charge_record))
                        .findViewById(R.id.tv_charge_power_change)).getText().toString());

        ChargeRecordActivity month = Robolectric.buildActivity(ChargeRecordActivity.class,
                new Intent(app, ChargeRecordActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PinnedHeaderListView sections = (PinnedHeaderListView) month.findViewById(R.id.plv_charge_record);
        ChargeRecordAdapter2 byDay = (ChargeRecordAdapter2) sections.getAdapter();
        assertEquals(2, byDay.getSectionCount());
        // The two section counts are summed so the assertion holds whichever day comes first.
        assertEquals(3, byDay.getCountForSection(0) + byDay.getCountForSection(1));
        // Section header + its rows for each day.
        assertEquals(5, byDay.getCount());
    }

    @Test
    public void tappingADayOnTheChargeTabsCalendarListsThatDaysSessions() {
        Application app = RuntimeEnvironment.getApplication();
        ChargingScreenTest.startRemoteService(app);
        ChargeRecordDao dao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 8);
        session(dao, today.getTimeInMillis(), 30, 70, 50);
        String date = BatteryUtils.getDateStringFromLong2(today.getTimeInMillis());

        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Idles two seconds of looper time so delayed tasks posted during setup have run before
        // the tab is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The fragment at index 1 of the home screen's fragment manager is cast to
        // BatteryChargeFragment.
        BatteryChargeFragment tab = (BatteryChargeFragment) home.getSupportFragmentManager().getFragments().get(1);
        CalendarView calendar = (CalendarView) tab.getView().findViewById(R.id.calendar);
        // Weekday headers, the leading days of the previous month, then today's cell.
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The index counts seven weekday header cells, then one leading cell for each day from
        // Sunday (Calendar numbers Sunday 1) up to the 1st, then the days before today. For a
        // month starting on a Wednesday (DAY_OF_WEEK 4) with today the 10th, the cell is 7 + 3 + 9
        // = 19.
        int cell = 7 + first.get(Calendar.DAY_OF_WEEK) - 1 + today.get(Calendar.DAY_OF_MONTH) - 1;
        View day = calendar.getAdapter().getView(cell, null, calendar);
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)),
                ((TextView) day.findViewById(R.id.tv_calendar_data)).getText().toString());
        // A day with a charge shows its background.
        assertEquals(View.VISIBLE, day.findViewById(R.id.v_calendar_data_bg).getVisibility());
        // Clicking the cell starts the history for that date, which is picked up below from the
        // started intent.
        day.performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeRecordActivity.class.getName(), opened.getComponent().getClassName());
        ChargeRecordActivity records = Robolectric.buildActivity(ChargeRecordActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(date, ((TextView) records.findViewById(R.id.tv_charge_date)).getText().toString());
        ListView list = (ListView) records.findViewById(R.id.lv_charge_record);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.battery_from_to, 30, 70), ((TextView) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.tv_charge_power_change)).getText().toString());
    }

    /** Opened from elsewhere than the charging-finished screen, the back icon closes the history. */
    @Test
    public void backIconClosesTheHistoryOpenedFromANotification() {
        Application app = RuntimeEnvironment.getApplication();
        ChargingScreenTest.startRemoteService(app);
        // The "from" extra is "notification", not the finished-charge screen.
        ChargeRecordActivity records = Robolectric.buildActivity(ChargeRecordActivity.class,
                new Intent(app, ChargeRecordActivity.class).putExtra("from", "notification")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        records.findViewById(R.id.img_back_icon).performClick();
        // isFinishing is true once finish has been called, so this shows the click closed the
        // activity.
        assertTrue(records.isFinishing());
    }
}
