/*
 * Checks that the debug dump screens and the history screen list rows written straight into SQLite
 * or saved through HistoryDao. setUp clears DbManager's static instance by reflection and
 * initialises it again for the test application. It then points BaseDao's static dbHelper at the
 * new helper, so the DAOs, the screens and the db field all use the same fresh database. Each test
 * inserts rows, builds the activity, idles the main looper where loading is posted, and reads row
 * views straight from each ListView's adapter with getView(position, null, parent).
 */
package com.fentedex.battery.old;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.Database1Activity;
import com.fentedex.battery.activity.DatabaseActivity;
import com.fentedex.battery.activity.HistoryRecordActivity;
import com.fentedex.battery.history.data.HistoryDao;
import com.fentedex.battery.history.data.HistoryRecord;
import com.fentedex.battery.history.data.NotificationRecord;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BaseDao;
import unnamed.DbManager;
import unnamed.ItemDaoFactory;

/** Job 61: the debug database dumps and the history screen list what the tables hold. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyRecordScreensTest {

    /**
     * Writable handle to this test's database. Inserts through it bypass the DAOs and land
     * directly in the tables the screens query.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        // DbManager and the DAOs' helper are process-wide; each test gets its own database.
        Field instance = DbManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance first means the init below starts from no manager, whatever
        // an earlier test left behind.
        instance.set(null, null);
        DbManager.init(RuntimeEnvironment.getApplication());
        // BaseDao keeps a separate static dbHelper. Without repointing it, DAOs such as HistoryDao
        // would still write through an earlier test's helper, and their rows would not show up in
        // this test's screens.
        Field helper = BaseDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, DbManager.instance().getDBHelper());
        db = DbManager.instance().getDBHelper().getWritableDatabase();
    }

    @Test
    public void databaseDumpsListTheUsageAndStatRows() {
        ContentValues usage = new ContentValues();
        // Columns are filled exactly as the dump reads them. The row text joins uid, name and
        // package_name with spaces, so these three values produce "10050 com.example.mail Mail".
        usage.put("uid", 10050);
        usage.put("name", "com.example.mail");
        usage.put("package_name", "Mail");
        usage.put("current_energy", 12);
        usage.put("total_energy", 340);
        db.insert("battery_usage", null, usage);
        ContentValues stat = new ContentValues();
        stat.put("timestamp", 1000L);
        stat.put("stat_content", "screen_on");
        db.insert("battery_stat", null, stat);

        DatabaseActivity usageDump = Robolectric.buildActivity(DatabaseActivity.class).setup().get();
        ListView usageList = usageDump.getListView();
        // A count of exactly one shows the dump lists the inserted row and nothing from other
        // tests.
        assertEquals(1, usageList.getAdapter().getCount());
        TextView usageRow = usageList.getAdapter().getView(0, null, usageList).findViewById(android.R.id.text1);
        assertEquals("10050 com.example.mail Mail", usageRow.getText().toString());
        // under it the app's current over its total energy
        TextView usageEnergy = usageList.getAdapter().getView(0, null, usageList).findViewById(android.R.id.text2);
        // Current energy, " / ", then total energy: 12 and 340 give "12 / 340".
        assertEquals("12 / 340", usageEnergy.getText().toString());

        Database1Activity statDump = Robolectric.buildActivity(Database1Activity.class).setup().get();
        ListView statList = statDump.getListView();
        assertEquals(1, statList.getAdapter().getCount());
        View statRow = statList.getAdapter().getView(0, null, statList);
        // The expected timestamp is formatted with the default locale and time zone, so the check
        // holds in whatever zone the tests run.
        assertEquals("screen_on", ((TextView) statRow.findViewById(android.R.id.text1)).getText().toString());
        // under it the time the state was recorded
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(1000L)),
                ((TextView) statRow.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void historyScreenListsModeOperationsNewestFirst() {
        saveHistory();

        HistoryRecordActivity activity = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
        // Runs loading posted to the main looper, so the adapters exist before they are read.
        ShadowLooper.idleMainLooper();
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.history_viewpager);
        // The notification page is taken as child 0. Its single row is the one notification_record
        // insert.
        ListView notifications = pager.getChildAt(0).findViewById(R.id.history_record_list);
        assertEquals(1, notifications.getAdapter().getCount());
        // Clicking the operation tab and idling makes sure the operations page has been created
        // before the pager's children are searched.
        activity.findViewById(R.id.tab_operation).performClick();
        ShadowLooper.idleMainLooper();
        ListView operations = null;
        // Child order is not relied on here: the page whose first adapter item is a HistoryRecord
        // is taken as the operations list, and pages without an adapter are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.history_record_list);
            if (list.getAdapter() != null && list.getAdapter().getItem(0) instanceof HistoryRecord) {
                operations = list;
            }
        }
        assertEquals(2, operations.getAdapter().getCount());
        TextView first = operations.getAdapter().getView(0, null, operations).findViewById(android.R.id.text1);
        // Newest first: the record with timestamp 2000 comes before the one with 1000. Its text
        // joins the description and the mode name with ": ".
        assertEquals("Applied a mode: Night", first.getText().toString());
    }

    /** Recreating the history screen (rotation, process restore) restores both pages with their rows. */
    @Test
    public void historyScreenKeepsBothListsWhenRecreated() {
        saveHistory();

        ActivityController<HistoryRecordActivity> controller = Robolectric.buildActivity(HistoryRecordActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // recreate() runs the save, destroy and create cycle on the controller's activity; idling
        // again lets the new instance load its pages.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        android.support.v4.view.ViewPager pager = controller.get().findViewById(R.id.history_viewpager);
        // Both counts stay 0 if no matching page is found, so the assertions fail instead of
        // throwing.
        int notifications = 0;
        int operations = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.history_record_list);
            if (list.getAdapter() != null && list.getAdapter().getItem(0) instanceof HistoryRecord) {
                operations = list.getAdapter().getCount();
            } else if (list.getAdapter() != null && list.getAdapter().getItem(0) instanceof NotificationRecord) {
                notifications = list.getAdapter().getCount();
            }
        }
        assertEquals(1, notifications);
        assertEquals(2, operations);
    }

    /** Two mode operations and one shown notification. */
    private void saveHistory() {
        // The cast requires createItemDao(3) to return a HistoryDao.
        HistoryDao dao = (HistoryDao) ItemDaoFactory.getInstance().createItemDao(3);
        HistoryRecord added = new HistoryRecord();
        added.setType(30);
        added.setDescription("Added a mode");
        added.setTimestamp(1000L);
        added.setMode_name("Night");
        dao.saveItem(added);
        HistoryRecord applied = new HistoryRecord();
        applied.setType(33);
        applied.setDescription("Applied a mode");
        applied.setTimestamp(2000L);
        applied.setMode_name("Night");
        dao.saveItem(applied);
        // The notification is inserted raw, not through a DAO. Its timestamp of 1500 falls between
        // the two operations, but it lives in its own table and list.
        ContentValues shown = new ContentValues();
        shown.put("type", 1);
        shown.put("timestamp", 1500L);
        shown.put("description", "Battery low");
        db.insert("notification_record", null, shown);
    }
}
