/*
 * Exercises the SQLite schema and the DAOs that ItemDaoFactory hands out for numeric type codes,
 * storing rows and reading them back either through the DAOs or through raw queries. Before each
 * test, reflection replaces the static DbManager instance and the static helper shared by every
 * BaseDao, so that each test opens a fresh database. Each DAO obtained from the factory is cast to
 * its concrete class, which also checks that the type code maps to that class. Ids assigned on
 * insert are written back into the bean, and later finds and updates rely on them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.TestState;
import com.fentedex.battery.bean.ProtectLogBean;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.SchedulePowerMode;
import com.fentedex.battery.model.database.BatterySaverResultBean;
import com.fentedex.battery.model.database.ChargeRecordBean;
import com.fentedex.battery.model.database.WhiteListBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The schema DatabaseHelper creates through the ItemDaoFactory type codes, and rows stored and
 * read back through the DAOs that PowerBatteryRemoteService's binder calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseDaoTest {

    @Before
    public void openFreshDatabase() throws Exception {
        // Clears the shared test state before the database singletons are rebuilt.
        TestState.reset();
        // DbManager and the DAOs' shared helper are process-wide; each test gets its own app dir.
        Field instance = DbManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static instance lets the init call below create a new manager bound to this
        // test's application.
        instance.set(null, null);
        DbManager.init(RuntimeEnvironment.getApplication());
        Field helper = BaseDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        // BaseDao keeps its own static helper, so it must be pointed at the new manager's helper;
        // otherwise, DAOs would keep writing to the database of an earlier test.
        helper.set(null, DbManager.instance().getDBHelper());
    }

    private static TableDao dao(int type) {
        // The factory is asked for a new DAO on every call; the cast at each call site shows which
        // class the type code is expected to produce.
        return ItemDaoFactory.getInstance().createItemDao(type);
    }

    @Test
    public void createsEveryTableOfTheTypeCodes() {
        SQLiteDatabase db = DbManager.instance().getDBHelper().getReadableDatabase();
        // The thirteen tables expected in the schema; sqlite_master holds one row per table, so
        // each count must be exactly 1.
        String[] tables = {"battery_usage", "battery_stat", "white_list", "save_mode", "scheduletime",
                "schedulepower", "battery_power", "battery_saver_result", "protect_log",
                "battery_aver_power", "protect_white_list", "battery_charge_record", "junk_clean"};
        for (String table : tables) {
            // The table name is passed as a bound argument, and the table name doubles as the
            // assertion message so that a failure names the missing table.
            Cursor c = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{table});
            c.moveToFirst();
            assertEquals(table, 1, c.getInt(0));
            c.close();
        }
    }

    @Test
    public void saverResultIsStoredWithItsRowId() {
        BatterySaverResultBean bean = new BatterySaverResultBean();
        bean.timestamp = 1000L;
        bean.percentage = 12.5;
        bean.savedTime = 300L;
        ((BatterySaverResultDao) dao(15)).saveItem(bean);

        assertTrue(bean.recordId > 0);
        // Reads the raw columns, so the test also pins which bean fields map to aver_power and
        // total_save_Time.
        Cursor c = DbManager.instance().getDBHelper().getReadableDatabase().rawQuery(
                "select aver_power, total_save_Time from battery_saver_result where id=?",
                new String[]{String.valueOf(bean.recordId)});
        assertTrue(c.moveToFirst());
        // A delta of 0.0 requires an exact round trip, which 12.5 allows because it is exactly
        // representable as a double.
        assertEquals(12.5, c.getDouble(0), 0.0);
        assertEquals(300L, c.getLong(1));
        c.close();
    }

    @Test
    public void chargeRecordRoundTripsLevelsTimesAndSamples() {
        ChargeRecordDao chargeDao = (ChargeRecordDao) dao(20);
        // A record is opened with a date key, a start level of 15 and a start time, and the
        // returned id is used to close that same record.
        long id = chargeDao.saveNewRecord("03-14-2024", 15, 1000L);
        // Closing the record stores the end level 100, an end time one hour after the start, and
        // the JSON samples.
        chargeDao.updateLastRecord(id, 100, 1000L + 3600000L, "[{\"l\":15}]");

        ChargeRecordBean last = chargeDao.getLastRecord();
        assertEquals(id, last.id);
        assertEquals(15, last.startLevel);
        assertEquals(100, last.endLevel);
        // Start and end times are kept separately; the difference shows the hour survives the
        // round trip: 3601000 − 1000 = 3600000.
        assertEquals(3600000L, last.endTime - last.startTime);
        assertEquals("[{\"l\":15}]", last.data);
        // from below 20 % to full is a health charge
        assertEquals(1, chargeDao.getHealthChargeCount());
        // The date string given when the record was opened is the key used to look it up again.
        assertEquals(1, chargeDao.selectChargeRecordByDate("03-14-2024").size());
    }

    @Test
    public void whiteListAndProtectWhiteListAreSeparateLists() {
        // Code 5 yields the white_list DAO (a ScheduleDao) and code 19 yields the protect white
        // list DAO; the two must not share rows.
        ScheduleDao whiteList = (ScheduleDao) dao(5);
        WhiteListDao protectList = (WhiteListDao) dao(19);
        WhiteListBean bean = new WhiteListBean();
        bean.setPackageinfo("com.example.kept");
        bean.setTimestamp(5L);
        bean.setType(203);
        // saveItem assigns the row id back into the bean, which the lookups below use.
        whiteList.saveItem(bean);

        assertTrue(bean.getId() > 0);
        assertEquals("com.example.kept", whiteList.findItemById(bean.getId()).getPackageinfo());
        assertEquals(1, whiteList.findAllItemPkgName().size());
        // The row saved to the first list must not appear in the protect list.
        assertTrue(protectList.findAllItemPkgName().isEmpty());

        // Deletion is by package name, not by id, and afterwards the lookup by the old id returns
        // null rather than throwing.
        whiteList.deleteItem("com.example.kept");
        assertTrue(whiteList.findAllItems().isEmpty());
        assertNull(whiteList.findItemById(bean.getId()));
    }

    @Test
    public void protectWhiteListReturnsTheNewRowId() {
        WhiteListDao protectList = (WhiteListDao) dao(19);
        WhiteListBean bean = new WhiteListBean();
        bean.setPackageinfo("com.example.guarded");
        bean.setType(204);
        // The protect list likewise writes the new id back into the bean on insert.
        protectList.saveItem(bean);
        assertTrue(bean.getId() > 0);
        assertEquals("com.example.guarded", protectList.findAllItems().get(0).getPackageinfo());
    }

    @Test
    public void saverModesStartWithThreeBuiltInsAndKeepANewModesName() {
        SaverModeDao modes = (SaverModeDao) dao(6);
        // A new database already holds three built-in modes, listed first, with "Prolong" at the
        // front.
        List<SaverModeBean> builtIn = modes.findAllItems();
        assertEquals(3, builtIn.size());
        assertEquals("Prolong", builtIn.get(0).name);

        SaverModeBean mine = new SaverModeBean();
        mine.name = "Custom 1";
        mine.type = 2;
        mine.timeout = 30;
        mine.vibrate = true;
        // saveItem fills mine.id, which the lookup below uses.
        modes.saveItem(mine);

        SaverModeBean read = modes.findItemById(mine.id);
        assertEquals("Custom 1", read.name);
        assertEquals(30, read.timeout);
        assertTrue(read.vibrate);
        // wifi was never set, so it must read back as false instead of taking a value from another
        // column.
        assertFalse(read.wifi);

        read.enabled = true;
        // updateSaveMode returns the number of rows changed, which is 1 for an existing id.
        assertEquals(1, modes.updateSaveMode(read));
        assertTrue(modes.findItemById(mine.id).enabled);
    }

    @Test
    public void powerScheduleRowOneExistsAndUpdates() {
        SchedulePowerModeDao schedules = (SchedulePowerModeDao) dao(8);
        // Row 1 exists in a new database and starts disabled, so no insert is needed before
        // updating it.
        SchedulePowerMode mode = schedules.findItemById(1);
        assertFalse(mode.enabled);

        mode.enabled = true;
        mode.startHour = 20;
        mode.outer = 1;
        // The update is keyed by the bean's id, which is 1 here, and affects exactly one row.
        assertEquals(1, schedules.updateSaveMode(mode));
        SchedulePowerMode read = schedules.findItemById(1);
        assertTrue(read.enabled);
        assertEquals(20, read.startHour);
        // outer was assigned the int 1 but reads back as the long 1L, so the field is stored and
        // read as a long.
        assertEquals(1L, read.outer);
    }

    @Test
    public void protectLogCountsAndMahAreFoundAgainByPackage() {
        ProtectLogDao logs = (ProtectLogDao) dao(17);
        ProtectLogBean bean = new ProtectLogBean();
        bean.packageName = "com.example.heavy";
        bean.protectType = 1;
        bean.startLevel = 2.5;
        bean.enabled = true;
        // The bean is saved without an id; it is found again below by its package name.
        logs.saveItem(bean);

        // The found row is incremented and written back, as a caller would do when counting
        // protections and mAh for the same package.
        ProtectLogBean found = logs.findItemByPkg("com.example.heavy");
        found.protectType += 1;
        found.startLevel += 1.5;
        logs.updateItem(found);

        ProtectLogBean again = logs.findItemByPkg("com.example.heavy");
        // 1 + 1 gives 2 and 2.5 + 1.5 gives 4.0, and the enabled flag set at insert is still true
        // after the update.
        assertEquals(2, again.protectType);
        assertEquals(4.0, again.startLevel, 0.0);
        assertTrue(again.enabled);
    }
}
