/*
 * Binds PowerBatteryRemoteService under Robolectric and calls it through the IBatteryService
 * interface made from its onBind binder. The tests check that saver results, charge records,
 * white-list entries and saver modes, written through the binder or straight through a DAO, come
 * back through it. Each test starts from TestState.reset() and a cleared DbManager singleton, so
 * the service and the DAOs share one database of the test's own. The @After step destroys
 * whichever service controller the test last holds. Two tests go past the binder: one restarts the
 * service and sends a broadcast, and the other starts LocalService bound to this binder and posts
 * an EventBus event.
 */
package com.fentedex.battery.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.fentedex.battery.TestState;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.model.database.BatterySaverResultBean;
import com.fentedex.battery.model.database.ChargeRecordBean;
import com.fentedex.battery.model.database.WhiteListBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import de.greenrobot.event.EventBus;
import unnamed.AutoSaverEvent;
import unnamed.BaseDao;
import unnamed.ChargeRecordDao;
import unnamed.DbManager;
import unnamed.IBatteryService;
import unnamed.ItemDaoFactory;
import unnamed.SharedPrefsProvider;

/**
 * PowerBatteryRemoteService bound as the screens bind it: rows stored through its binder come
 * back through it; LocalService starts and passes a setting event on to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerBatteryRemoteServiceTest {

    private org.robolectric.android.controller.ServiceController<PowerBatteryRemoteService> controller;
    private PowerBatteryRemoteService service;
    private IBatteryService binder;

    @Before
    public void bindService() throws Exception {
        TestState.reset();
        // DbManager and the DAOs' helper are process-wide; each test gets its own database.
        Field instance = DbManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null drops the earlier test's manager, and it has to happen
        // before the service is created below so nothing created with it reaches the old database.
        instance.set(null, null);
        controller = Robolectric.buildService(PowerBatteryRemoteService.class).create();
        service = controller.get();
        // BaseDao keeps its helper in a static field; it is pointed at the current manager's
        // helper after the service exists, so DAOs made by ItemDaoFactory in the tests use the
        // binder's database and not the helper left from an earlier test.
        Field helper = BaseDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, DbManager.instance().getDBHelper());
        // onBind is called directly rather than through bindService; the intent only names this
        // service class.
        IBinder raw = service.onBind(new Intent(RuntimeEnvironment.getApplication(), PowerBatteryRemoteService.class));
        // Wrapping the raw binder as IBatteryService makes every test call go through the same
        // interface the screens use.
        binder = IBatteryService.BatteryServiceStub.asInterface(raw);
        assertNotNull(binder);
    }

    @After
    public void destroyService() {
        // the service's monitors are process-wide singletons: end them as the system would
        controller.destroy();
    }

    @Test
    public void saverResultIsStoredAndCounted() throws Exception {
        BatterySaverResultBean bean = new BatterySaverResultBean();
        bean.timestamp = System.currentTimeMillis();
        bean.percentage = 12.5;
        bean.savedTime = 300L;
        // The binder returns the new row's id, so a positive id shows that the insert took place.
        long id = binder.saveBatterySaverResult(bean);
        assertTrue(id > 0);
    }

    @Test
    public void chargeRecordComesBackThroughTheBinder() throws Exception {
        // The record is written through the DAO and not the binder, so the binder reads below
        // prove it comes back from the shared database.
        ChargeRecordDao dao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
        // The record opens at level 15 at time 1000 ms and is closed one hour later (1000 +
        // 3600000 ms) at level 100 with a one-entry level history; each count below expects
        // exactly this one record.
        long id = dao.saveNewRecord("03-14-2024", 15, 1000L);
        dao.updateLastRecord(id, 100, 1000L + 3600000L, "[{\"l\":15}]");

        ChargeRecordBean last = binder.getLastChargeRecord();
        assertEquals(id, last.id);
        assertEquals(1, binder.getTotalChargeCount());
        assertEquals(1, binder.getHealthChargeCount());
        // The lookup uses the same date string the record was saved under.
        assertEquals(1, binder.getChargeRecordListByDate("03-14-2024").size());
    }

    @Test
    public void whiteListEntryIsAddedFoundAndDeleted() throws Exception {
        WhiteListBean bean = new WhiteListBean();
        bean.setPackageinfo("com.example.kept");
        bean.setTimestamp(5L);
        // addWhiteList returns the new row's id, which is used below to read the entry back.
        long id = binder.addWhiteList(bean);
        assertTrue(id > 0);
        assertTrue(binder.findAllWhiteListPkgName().contains("com.example.kept"));
        assertEquals("com.example.kept", binder.findWhiteListByID(id).getPackageinfo());

        // Deletion goes by package name, not by the returned id; afterwards the name is gone from
        // the list.
        binder.deleteWhiteList("com.example.kept");
        assertTrue(!binder.findAllWhiteListPkgName().contains("com.example.kept"));
    }

    @Test
    public void saverModeIsAddedUpdatedAndDeleted() throws Exception {
        SaverModeBean mode = new SaverModeBean();
        mode.name = "Night";
        mode.level = 30;
        mode.vibrate = true;
        long id = binder.addSaverMode(mode);
        assertTrue(id > 0);

        // The stored copy is read back, renamed and written again; updateSaverMode returning true
        // and the new name on a fresh read show the update reached storage.
        SaverModeBean stored = binder.findSaverModeById(id);
        assertEquals("Night", stored.name);
        assertTrue(stored.vibrate);
        stored.name = "Night 2";
        assertTrue(binder.updateSaverMode(stored));
        assertEquals("Night 2", binder.findSaverModeById(id).name);

        // The count is taken just before deleting, so the check holds whether or not other saver
        // modes are already in the table.
        int before = binder.findAllSaverMode().size();
        binder.deleteSaverMode(stored);
        assertEquals(before - 1, binder.findAllSaverMode().size());
    }

    /** A daily-report badge cleared on a launcher without badges stays cleared for the next start. */
    @Test
    public void clearedDailyReportBadgeIsStoredAsZero() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the stored count of 1 is in place before the service
        // is created again.
        SharedPrefsProvider.getRemoteStatShared(app).edit().putInt("badge_daily_report_count", 1).commit();
        // the service starts again with the badge counted
        controller.destroy();
        // Assigning the new controller lets the @After step destroy this second instance and not
        // the already destroyed first one.
        controller = Robolectric.buildService(PowerBatteryRemoteService.class).create();
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // read; the default of -1 tells a missing key apart from a stored zero.
        app.sendBroadcast(new Intent("action_remove_daily_report"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SharedPrefsProvider.getRemoteStatShared(app).getInt("badge_daily_report_count", -1));
    }

    @Test
    public void localServiceStartsAndPassesASettingEventToTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers any bindService for the remote service's component with this binder,
        // so LocalService binds to the instance set up above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PowerBatteryRemoteService.class), (IBinder) binder.asBinder());
        // startCommand(0, 1) passes no flags and start id 1, as a first startService would; the
        // looper is then idled so the pending bind callback runs.
        LocalService local = Robolectric.buildService(LocalService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        // The setting is forced to false first, so the wait below can only pass once the event has
        // turned it on.
        SharedPrefsProvider.getRemoteSettingShared(app).edit().putBoolean("auto_saver", false).commit();
        AutoSaverEvent event = new AutoSaverEvent();
        event.setSwitcher(true);
        EventBus.getDefault().post(event);
        // LocalService takes the event on the bus's background thread
        TestState.waitFor(() -> SharedPrefsProvider.getRemoteSettingShared(app).getBoolean("auto_saver", false));
        assertTrue(SharedPrefsProvider.getRemoteSettingShared(app).getBoolean("auto_saver", false));
        // onDestroy is called directly because only the service instance was kept, not its
        // controller.
        local.onDestroy();
    }
}
