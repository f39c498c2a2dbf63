package com.fentedex.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.widget.BatteryWidgetOneProvider;
import com.fentedex.battery.view.widget.BatteryWidgetProvider;
import com.fentedex.battery.view.widget.BatteryWidgetThreeProvider;
import com.fentedex.battery.view.widget.BatteryWidgetTwoProvider;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPowerItem;
import unnamed.ItemDaoFactory;
import unnamed.PowerPermissionDialog;
import unnamed.SaverModeDao;
import unnamed.SharedPrefsProvider;

/** The home-screen widgets (jobs 44-46): placed, updated and tapped as the launcher would. */
@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetsTest {
    Application app;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void toggleWidgetBatteryIconOpensTheSaver() {
        int id = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget_main);
        widgets.getViewFor(id).findViewById(R.id.widget_battery).performClick();
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(BatterySaverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("widget", started.getStringExtra("from"));
    }

    int imageOf(int widget, int image) {
        android.widget.ImageView view = (android.widget.ImageView) widgets.getViewFor(widget).findViewById(image);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void toggleWidgetButtonsSwitchTheSettingsAndTheirIcons() {
        int id = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget_main);
        android.content.ContentResolver resolver = app.getContentResolver();
        android.net.wifi.WifiManager wifi = app.getSystemService(android.net.wifi.WifiManager.class);
        android.media.AudioManager audio = app.getSystemService(android.media.AudioManager.class);
        wifi.setWifiEnabled(true);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.settings_app_wifi_on, imageOf(id, R.id.widget_wlan_image));
        assertEquals(R.drawable.settings_app_screentimeout_15s, imageOf(id, R.id.widget_timeout_image));
        assertEquals(R.drawable.settings_app_screen_auto, imageOf(id, R.id.widget_brightness_image));

        int[] buttons = {R.id.widget_wlan, R.id.widget_bluetooth, R.id.widget_ring, R.id.widget_vibrate, R.id.widget_timeout,
                R.id.widget_rotation, R.id.widget_brightness};
        for (int button : buttons) {
            widgets.getViewFor(id).findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(false, wifi.isWifiEnabled());
        assertEquals(true, android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(android.media.AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(26, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));

        // the icons follow: the system's state broadcasts bring Wi-Fi, Bluetooth and the ringer's
        app.sendBroadcast(new Intent(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION));
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED));
        app.sendBroadcast(new Intent(android.media.AudioManager.RINGER_MODE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.settings_app_wifi_off, imageOf(id, R.id.widget_wlan_image));
        assertEquals(R.drawable.settings_app_bluetooth_on, imageOf(id, R.id.widget_bluetooth_image));
        assertEquals(R.drawable.settings_app_ring_off, imageOf(id, R.id.widget_ring_image));
        assertEquals(R.drawable.settings_app_vibrate_on, imageOf(id, R.id.widget_vibrate_image));
        assertEquals(R.drawable.settings_app_screentimeout_1min, imageOf(id, R.id.widget_timeout_image));
        assertEquals(R.drawable.settings_app_rotation_on, imageOf(id, R.id.widget_rotation_image));
        assertEquals(R.drawable.settings_app_screen_low, imageOf(id, R.id.widget_brightness_image));
    }

    @Test
    public void boostWidgetTapSpinsThenOpensTheCleaningResult() {
        SharedPrefsProvider.getRemoteStatShared(app).edit().putInt("widget_enable_optimize_count", 2).commit();
        int id = widgets.createWidget(BatteryWidgetOneProvider.class, R.layout.widget_one);
        BatteryWidgetOneProvider provider = (BatteryWidgetOneProvider) widgets.getAppWidgetProviderFor(id);
        provider.onReceive(app, new Intent("action_widget_one_clicked"));

        // The spin ends with an alarm 8 s later; the host delivers it.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("action_remove_optimizable", fired.getAction());
        provider.onReceive(app, fired);

        Intent started = nextStarted();
        assertEquals(WidgetOneResultActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isDoClean", false));
    }

    @Test
    public void saveWidgetOpensTheSaveScreenAndModeOpensSaverModes() {
        int id = widgets.createWidget(BatteryWidgetTwoProvider.class, R.layout.widget_two);
        BatteryWidgetTwoProvider.initView(app);
        View view = widgets.getViewFor(id);
        view.findViewById(R.id.ll_save).performClick();
        assertEquals(WidgetTwoSaveActivity.class.getName(), nextStarted().getComponent().getClassName());
        view.findViewById(R.id.ll_mode).performClick();
        Intent started = nextStarted();
        assertEquals(SaverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("widget_two", started.getStringExtra("from"));
        view.findViewById(R.id.ll_tem).performClick();
        assertEquals(BatteryCoolingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    String modeShown(int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_mode_name)).getText().toString();
    }

    @Test
    public void saveWidgetKeepsItsModeNameAndButtonsThroughUpdates() {
        SharedPrefsProvider.getRemoteStatShared(app).edit().putString("remote_mode_name", "Night").commit();
        int id = widgets.createWidget(BatteryWidgetTwoProvider.class, R.layout.widget_two);
        // the launcher builds the widget again from the last views it was sent, as after a rotation
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals("Night", modeShown(id));
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent("action_widget_optimize_count").putExtra("widget_optimize_count", 3));
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals("3", ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("Night", modeShown(id));
        widgets.getViewFor(id).findViewById(R.id.ll_mode).performClick();
        assertEquals(SaverActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void modeWidgetSwitchesThroughTheSaverModes() {
        // the three built-in modes and one of the user's own: the mode button applies the next one
        SaverModeBean night = new SaverModeBean();
        night.name = "Night";
        night.type = 2;
        night.timeout = 60;
        ((SaverModeDao) ItemDaoFactory.getInstance().createItemDao(6)).saveItem(night);
        int id = widgets.createWidget(BatteryWidgetThreeProvider.class, R.layout.widget_three);
        assertEquals(app.getString(R.string.default_mode), modeShown(id));
        String[] next = {app.getString(R.string.prolong), app.getString(R.string.general), app.getString(R.string.sleep), "Night"};
        for (String mode : next) {
            widgets.getViewFor(id).findViewById(R.id.ll_mode).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mode, modeShown(id));
        }
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        widgets.getViewFor(id).findViewById(R.id.ll_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.prolong), modeShown(id));
    }

    @Test
    public void widgetThreeSaveListsTheRunningAppsAndAsksForAccessibilityToStopThem() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.uid = 10200;
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(game);
        android.app.ActivityManager.RunningAppProcessInfo process =
                new android.app.ActivityManager.RunningAppProcessInfo(game.packageName, 200, new String[]{game.packageName});
        process.uid = 10200;
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setProcesses(Collections.singletonList(process));
        PowerBatteryRemoteService service = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class),
                service.onBind(new Intent(app, PowerBatteryRemoteService.class)));

        int id = widgets.createWidget(BatteryWidgetThreeProvider.class, R.layout.widget_three);
        widgets.getViewFor(id).findViewById(R.id.ll_save).performClick();
        Intent save = nextStarted();
        assertEquals("widget_three", save.getStringExtra("from"));
        WidgetTwoSaveActivity screen = Robolectric.buildActivity(WidgetTwoSaveActivity.class, save).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_app);
        TestState.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Game", ((AppPowerItem) list.getAdapter().getItem(0)).appName);

        // the user ticks it and saves: without the accessibility service it asks for it
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_right).performClick();
        screen.findViewById(R.id.ll_bottom).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PowerPermissionDialog);
    }
}
