/*
 * Checks the history screens that read the report tables through the remote service, with rows
 * written straight into the database before each screen opens. Setup clears the database
 * singleton, builds the service, points the static DAO helper at the manager's database and
 * registers the service's binder. After that, a screen that binds gets this service and sees the
 * rows the test inserted. The weekly list must be newest first, and the personal center's total
 * must add every stored day, however old.
 */
package com.fentedex.battery.old2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.activity.PersonalCenterActivity;
import com.fentedex.battery.sns.activity.WeekMonthHistoryActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BaseDao;
import unnamed.BatteryUtils;
import unnamed.DbManager;

/**
 * Job 57: the center's history screens read the report tables through the remote service: the
 * weekly totals newest first, and the consumption of all days (earlier days plus today's).
 */
@RunWith(RobolectricTestRunner.class)
public class CenterHistoryTest {

    private Application app;

    @Before
    public void bindService() throws Exception {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        // The singleton is cleared before the service is built, so the service, the DAO field
        // below and the test all use the manager made after this point.
        Field instance = DbManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PowerBatteryRemoteService service = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        // The DAOs reach the database through this static field. It is set to the same helper the
        // test writes to, so the service reads the rows inserted below.
        Field helper = BaseDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, DbManager.instance().getDBHelper());
        IBinder binder = service.onBind(new Intent(app, PowerBatteryRemoteService.class));
        // With this registration, a bindService call from a screen receives the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class), binder);
    }

    @Test
    public void weeklyHistoryListsTheWeeksNewestFirst() {
        SQLiteDatabase db = DbManager.instance().getDBHelper().getWritableDatabase();
        // Save time is in seconds, so 1800 gives 30 min. Cers are in mg: 2500 crosses into grams
        // and shows as 2.50 g, while 900 stays 900 mg.
        week(db, "2026-11-30", 1200.5, 1800, 2500);
        week(db, "2026-12-07", 800, 600, 900);
        WeekMonthHistoryActivity activity = Robolectric.buildActivity(WeekMonthHistoryActivity.class).setup().get();
        // Runs the queued main-thread work so the fragment's list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView weeks = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(2, weeks.getAdapter().getCount());
        // The later week comes first even though it was inserted second.
        assertEquals("2026-12-07 800.0 mAh 10 min 900 mg", weeks.getAdapter().getItem(0));
        assertEquals("2026-11-30 1200.5 mAh 30 min 2.50 g", weeks.getAdapter().getItem(1));
    }

    @Test
    public void personalCenterAddsTodaysConsumptionToTheEarlierDays() {
        SQLiteDatabase db = DbManager.instance().getDBHelper().getWritableDatabase();
        // A very old day is included to show that the total is not limited to a recent range: 50 +
        // 100 + 20.5 = 170.5, shown with two decimals.
        day(db, "2000-01-01", "50");
        // Yesterday, in the same date format the table stores.
        day(db, BatteryUtils.getTimeString(System.currentTimeMillis() - 86400000L, "yyyy-MM-dd"), "100");
        day(db, BatteryUtils.getDateStringForToday2(), "20.5");
        PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("170.50mAh", ((TextView) activity.findViewById(R.id.tv_power)).getText().toString());
    }

    private void week(SQLiteDatabase db, String week, double consume, long saveTime, double cers) {
        ContentValues values = new ContentValues();
        values.put("week", week);
        values.put("consume", consume);
        values.put("save_time", saveTime);
        values.put("cers", cers);
        // Inserts straight into the table the service reads; the service is not involved here.
        db.insert("center_weekly", null, values);
    }

    private void day(SQLiteDatabase db, String date, String consume) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("consume_value", consume);
        db.insert("history_friend", null, values);
    }
}
