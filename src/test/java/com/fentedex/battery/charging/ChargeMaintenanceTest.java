/*
 * Seeds the charge-record DAO with sessions at fixed offsets from the start of today, then opens
 * the legacy charge page and the charge speed detail page under Robolectric and asserts the texts
 * they render from those records. The first test also follows the page's click into its
 * introduction page. It builds that activity from the exact intent that was started, so the counts
 * can reach it only through that intent. Both tests start the remote service through
 * ChargingScreenTest before obtaining the DAO.
 */
package com.fentedex.battery.charging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeActivity;
import com.fentedex.battery.activity.ChargeIntroduceActivity;
import com.fentedex.battery.activity.charging.ChargeSpeedDetailActivity;
import com.fentedex.battery.view.CalendarView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BatteryUtils;
import unnamed.ChargeRecordDao;
import unnamed.ItemDaoFactory;
import unnamed.SharedPrefsProvider;

/**
 * Job 39: the legacy charge page counts the recorded quick, health and all charges, tells the days
 * since the last health charge, marks the charged days of this
 * month on its calendar and passes the counts to its introduction page. Job 36: the charge speed
 * detail counts the charges of this week and the three before it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeMaintenanceTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void countsChargesMarksTheDayAndOpensTheIntroduction() {
        Application app = RuntimeEnvironment.getApplication();
        ChargingScreenTest.startRemoteService(app);
        // The DAO comes from the shared factory by the number 20 and is cast to ChargeRecordDao;
        // the records saved through it are what the pages' counts are asserted against.
        ChargeRecordDao dao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
        Calendar midnight = Calendar.getInstance();
        // Only the hour is cleared, so "midnight" keeps the current minutes and seconds, and
        // whole-hour offsets from it still land on today. At 14:37, for example, the loop below
        // starts sessions at 01:37 and 03:37.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        String today = BatteryUtils.getDateStringFromLong2(midnight.getTimeInMillis());
        for (int i = 0; i < 2; i++) {
            // i = 0 starts one hour in and i = 1 three hours in; each runs 50 minutes from 30 % to
            // 90 %, and the fourth argument of saveNewRecord is 1 only for the first.
            long start = midnight.getTimeInMillis() + (2 * i + 1) * 3600 * 1000L;
            // the first of today's charges was a quick charge
            long id = dao.saveNewRecord(BatteryUtils.getDateStringFromLong2(start), 30, start, i == 0 ? 1 : 0);
            dao.updateLastRecord(id, 90, start + 50 * 60000L, "[]");
        }
        // a health charge (below 20% to full) three days ago; the app was installed ten days ago
        long healthStart = midnight.getTimeInMillis() - 3 * 24 * 3600 * 1000L + 12 * 3600 * 1000L;
        // Noon three days before today, 10 % to 100 % over two hours, saved without the
        // quick-charge argument.
        long health = dao.saveNewRecord(BatteryUtils.getDateStringFromLong2(healthStart), 10, healthStart);
        dao.updateLastRecord(health, 100, healthStart + 2 * 3600 * 1000L, "[]");
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putLong("first_launch_time", midnight.getTimeInMillis() - 10 * 24 * 3600 * 1000L).commit();

        ChargeActivity page = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        // Drains the main looper so work the page posted during setup has run before its texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Three sessions in all, two today plus the health charge; one of them is quick and one is
        // health.
        assertEquals("3", ((TextView) page.findViewById(R.id.total_charge_number)).getText().toString());
        assertEquals("1 charge", ((TextView) page.findViewById(R.id.boost_charge_number)).getText() + ""
                + ((TextView) page.findViewById(R.id.boost_charge_unit)).getText());
        assertEquals("1 charge", ((TextView) page.findViewById(R.id.health_charge_number)).getText() + ""
                + ((TextView) page.findViewById(R.id.health_charge_unit)).getText());
        assertEquals(" charges", ((TextView) page.findViewById(R.id.total_charge_unit)).getText().toString());
        // the days since the last health charge are shown
        assertEquals(page.getString(R.string.no_charge_some_day, 3),
                ((TextView) page.findViewById(R.id.tv_charge_hint)).getText().toString());

        // The calendar's adapter is read directly: getView with a null convert view builds a fresh
        // cell for each position, header cells included.
        CalendarView calendar = (CalendarView) page.findViewById(R.id.calendar);
        // Each cell is tagged with its date; a charged day shows its background.
        boolean todayCharged = false;
        for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
            View cell = calendar.getAdapter().getView(i, null, calendar);
            if (today.equals(cell.getTag())) {
                todayCharged = cell.findViewById(R.id.v_calendar_data_bg).getVisibility() == View.VISIBLE;
            }
        }
        assertEquals(true, todayCharged);

        // Clicking the charge-times title starts ChargeIntroduceActivity; the started intent is
        // taken from the shadow application instead of being launched.
        page.findViewById(R.id.ll_charge_times_title).performClick();
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargeIntroduceActivity.class.getName(), intro.getComponent().getClassName());
        ChargeIntroduceActivity introduction = Robolectric.buildActivity(ChargeIntroduceActivity.class, intro).setup().get();
        assertEquals("3", ((TextView) introduction.findViewById(R.id.tv_total_charge_times)).getText().toString());
        assertEquals("1", ((TextView) introduction.findViewById(R.id.tv_boost_times)).getText().toString());
        assertEquals("1", ((TextView) introduction.findViewById(R.id.tv_health_charge_times)).getText().toString());
    }

    @Test
    public void speedDetailCountsThisWeeksCharges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChargingScreenTest.startRemoteService(app);
        ChargeRecordDao dao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        // Three sessions today, at one, three and five hours past the cleared hour, each 30 % to
        // 90 % in 50 minutes.
        for (int i = 0; i < 3; i++) {
            long start = midnight.getTimeInMillis() + (2 * i + 1) * 3600 * 1000L;
            long id = dao.saveNewRecord(BatteryUtils.getDateStringFromLong2(start), 30, start, 0);
            dao.updateLastRecord(id, 90, start + 50 * 60000L, "[]");
        }
        ChargeSpeedDetailActivity detail = Robolectric.buildActivity(ChargeSpeedDetailActivity.class).setup().get();
        // The count is polled rather than read after a single looper drain; the first slot shows
        // this week's three sessions.
        TestState.waitFor(() -> "3 charges".equals(((TextView) detail.findViewById(R.id.tv_charge_times1)).getText().toString()));
        // The following slot covers an earlier week, in which nothing was saved.
        assertEquals("0 charges", ((TextView) detail.findViewById(R.id.tv_charge_times2)).getText().toString());
    }
}
