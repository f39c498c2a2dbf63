/*
 * Checks the older overheating screen with the hot apps handed to it in the intent, and the stop
 * flow behind its button. The remote service is bound first, so the save result writes into a
 * database the test can read back through the returned binder. The stop click, with the
 * accessibility service listed as enabled, starts the save result screen and then a system details
 * page for each ticked app. The tests read those starts back in order from the activity's recorded
 * intents.
 */
package com.fentedex.battery.old2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.OverHeatingActivity;
import com.fentedex.battery.activity.SaveResultActivity;
import com.fentedex.battery.bean.OverheatAppInfo;
import com.fentedex.battery.service.PowerBatteryAccessibilityService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BaseDao;
import unnamed.BatteryUtils;
import unnamed.DbManager;
import unnamed.IBatteryService;
import unnamed.OverheatNotifier;
import unnamed.SharedPrefsProvider;

/**
 * Job 18: the older overheating screen lists the hot apps the older home passes in (as
 * OverheatAppInfo), each picked, and says the battery is hot; its stop button leads to the save
 * result.
 */
@RunWith(RobolectricTestRunner.class)
public class OverHeatingTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void listsTheHotAppsPassedInByTheOlderHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bound before the screen opens, so the save flow and the final check through this binder
        // use the same database.
        IBinder binder = bindRemoteService(app);

        ArrayList<OverheatAppInfo> hot = new ArrayList<OverheatAppInfo>();
        // Ticked, so the stop button acts on it.
        hot.add(hotApp("Hot Game", "com.example.hotgame", 120, true));
        // The temperature is a float extra: 42f is shown as 42.0 with the unit string appended.
        Intent intent = new Intent(app, OverHeatingActivity.class).putExtra("overheat_list", hot)
                .putExtra("overheating_type", OverheatNotifier.OVERHEAT_TYPE_SECONDARY)
                .putExtra("battery_temperature", 42f).putExtra("unit_of_temperature", "°C");
        OverHeatingActivity activity = Robolectric.buildActivity(OverHeatingActivity.class, intent).setup().get();
        ListView grid = activity.findViewById(R.id.grid_view);
        // Wait until the screen has set the adapter on its list.
        TestState.waitFor(() -> grid.getAdapter() != null);
        ListAdapter adapter = grid.getAdapter();
        assertNotNull(adapter);
        // Only the single app passed in is listed.
        assertEquals(1, adapter.getCount());
        TextView name = (TextView) adapter.getView(0, null, grid).findViewById(R.id.overheat_grid_item_name);
        assertEquals("Hot Game", name.getText().toString());
        assertEquals("Battery temperature 42.0°C is high",
                ((TextView) activity.findViewById(R.id.overheating_desc_tv)).getText().toString());

        // The stop button stops the picked apps and opens the save result, which adds the time
        // to today's row of the day table the usage detail screen reads.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, PowerBatteryAccessibilityService.class).flattenToString());
        SharedPrefsProvider.getLocalStatShared(app).edit().putString("location_address",
                "{\"city\":\"Oslo\",\"city_code\":\"OS\",\"country\":\"Norway\",\"country_code\":\"NO\"}").commit();
        // With the accessibility service listed as enabled, this click starts the save result and
        // opens the details page of each ticked app.
        activity.findViewById(R.id.save_action).performClick();
        // Advances the main looper three seconds so the delayed steps of the stop flow run before
        // the started intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The save result is started first and the app's details page after it, so the two reads
        // must come in this order.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveResultActivity.class.getName(), result.getComponent().getClassName());
        // The details page is addressed by a package URI for the ticked app.
        assertEquals("package:com.example.hotgame", shadowOf(activity).getNextStartedActivity().getDataString());
        // Replays the recorded intent to build the save result screen as the app would open it.
        SaveResultActivity saved = Robolectric.buildActivity(SaveResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 min", ((TextView) saved.findViewById(R.id.current_clean_size)).getText().toString());
        // Reads today's day row back through the binder. The stored saver time is 20, while the
        // screen above shows 1 min.
        assertEquals(20, IBatteryService.BatteryServiceStub.asInterface(binder)
                .findDailySaverResultBeanToday(BatteryUtils.getDateStringForToday2()).saverTime);
    }

    /** Only the passed apps that are ticked are stopped; an unticked one is left running. */
    @Test
    public void stopsOnlyThePassedAppsThatAreTicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindRemoteService(app);
        ArrayList<OverheatAppInfo> hot = new ArrayList<OverheatAppInfo>();
        hot.add(hotApp("Hot Game", "com.example.hotgame", 120, true));
        // Unticked, so it must not be stopped.
        hot.add(hotApp("Cold App", "com.example.cold", 60, false));
        Intent intent = new Intent(app, OverHeatingActivity.class).putExtra("overheat_list", hot)
                .putExtra("overheating_type", OverheatNotifier.OVERHEAT_TYPE_SECONDARY);
        OverHeatingActivity activity = Robolectric.buildActivity(OverHeatingActivity.class, intent).setup().get();
        ListView grid = activity.findViewById(R.id.grid_view);
        TestState.waitFor(() -> grid.getAdapter() != null);
        // Both apps are listed, whether ticked or not.
        assertEquals(2, grid.getAdapter().getCount());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, PowerBatteryAccessibilityService.class).flattenToString());
        activity.findViewById(R.id.save_action).performClick();
        // A longer wait than in the first test, so any step for the second app would also have run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // each stopped app's system page is opened, then the save result
        List<String> opened = new ArrayList<String>();
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            // A details page intent carries only data and no component, so its data string is
            // recorded instead.
            opened.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
        }
        // An exact list: a page for the unticked app would make it longer and fail.
        assertEquals(Arrays.asList(SaveResultActivity.class.getName(), "package:com.example.hotgame"), opened);
    }

    private static IBinder bindRemoteService(Application app) throws Exception {
        // Clears the database singleton and points the static DAO helper at the new manager's
        // database before binding, so the service, the DAOs and the caller share one database. The
        // binder is returned so a test can query the service directly.
        Field instance = DbManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PowerBatteryRemoteService service = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        Field helper = BaseDao.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, DbManager.instance().getDBHelper());
        IBinder binder = service.onBind(new Intent(app, PowerBatteryRemoteService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class), binder);
        return binder;
    }

    private static OverheatAppInfo hotApp(String name, String pkg, int power, boolean checked) {
        OverheatAppInfo info = new OverheatAppInfo();
        info.appName = name;
        info.pkgName = pkg;
        info.power = power;
        // The display text is the power with two zero decimals; for example, 120 gives 120.00.
        info.powerText = power + ".00";
        info.checked = checked;
        return info;
    }
}
