/*
 * Drives the home screen and the PK screens and checks what they leave behind: the system settings
 * each toggle changes or the settings screen it opens, the texts and badges the home shows, its
 * rating and update dialogs, and the screen each menu entry starts. Every test starts from
 * TestState.reset(). The toggle and menu checks are tables walked in order, each row tapping one
 * view and reading back one value. Started activities are read with getNextStartedActivity, which
 * removes each intent it returns, so every tap must start at most one screen and older launches
 * must be drained first.
 */
package com.fentedex.battery.old3;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.TestState;
import com.fentedex.battery.activity.MainActivity;
import com.fentedex.battery.sns.activity.PkConductActivity;
import com.fentedex.battery.sns.activity.PkResultActivity;
import com.fentedex.battery.sns.bean.PkInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

import unnamed.SharedPrefsProvider;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import com.fentedex.battery.activity.BatterySaverActivity;
import com.fentedex.battery.activity.ChargeActivity;
import com.fentedex.battery.activity.ConsumptionHomeActivity;
import com.fentedex.battery.activity.LionFamilyActivity;
import com.fentedex.battery.activity.OverHeatingActivity;
import com.fentedex.battery.activity.RankingActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.activity.HistoryNewsActivity;
import example.server.StubServer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import unnamed.UpdateDialog;

/**
 * Job 9: the older home's toggle panel switches the system settings, its cards, badges, rating and
 * update prompts and menus do what its code says; and the PK screens that the
 * push service and the community screens open show the PK they are given.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {

    /**
     * Runs before each test so that no prefs or singletons left by an earlier test change what the
     * home screen reads during setup.
     */
    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void eachTogglePanelSwitchChangesWhatTheSystemHolds() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Fixed starting values, so the first press of each toggle moves from a known state:
        // timeout 15 s, rotation off, brightness mode automatic (1), haptic feedback on,
        // vibrate-when-ringing off.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        Settings.System.putInt(resolver, "vibrate_when_ringing", 0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi on and Bluetooth off, so the first rows expect the opposite values: false and
        // true.
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.disable();
        // Sync on, so the data-sync row expects false after one tap.
        ContentResolver.setMasterSyncAutomatically(true);
        // a phone's ConnectivityManager always allows background data; Robolectric's starts off
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        // setup() runs create, start and resume, so the toggle views exist and their listeners are
        // set before any click.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every activity the home started on its own, so the opened supplier later sees
        // only the screens the toggles start.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }

        // toggle tapped -> what the system holds afterwards; the switches apps may not change open
        // their settings screen
        Supplier<Object> brightness = () -> Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1)
                + "/" + Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
        // Explicit intents report their class name and implicit ones their action. The mobile-data
        // row expects a class name, the GPS and airplane rows an action.
        Supplier<Object> opened = () -> {
            Intent intent = shadowOf(home).getNextStartedActivity();
            return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
        };
        // Rows are view id, reader, expected value. Brightness cycles from automatic: 26 manual,
        // 127, 255, then automatic again with 26 still stored, hence "26/1". Timeout goes 15000 to
        // 60000 to 1800000. Rotation goes 0 to 1 to 0. Ring goes from normal to silent, and the
        // vibrate tap then sets vibrate.
        Object[][] table = {
                {R.id.toggle_wlan, (Supplier<Object>) wifi::isWifiEnabled, false},
                {R.id.toggle_bluetooth, (Supplier<Object>) bluetooth::isEnabled, true},
                {R.id.toggle_brightness, brightness, "26/0"},
                {R.id.toggle_brightness, brightness, "127/0"},
                {R.id.toggle_brightness, brightness, "255/0"},
                {R.id.toggle_brightness, brightness, "26/1"},
                {R.id.toggle_timeout, (Supplier<Object>) () -> Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1), 60000},
                {R.id.toggle_timeout, (Supplier<Object>) () -> Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1), 1800000},
                {R.id.toggle_rotation, (Supplier<Object>) () -> Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1), 1},
                {R.id.toggle_rotation, (Supplier<Object>) () -> Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1), 0},
                {R.id.toggle_feedback, (Supplier<Object>) () -> Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, -1), 0},
                {R.id.toggle_data_sync, (Supplier<Object>) ContentResolver::getMasterSyncAutomatically, false},
                {R.id.toggle_ring, (Supplier<Object>) audio::getRingerMode, AudioManager.RINGER_MODE_SILENT},
                {R.id.toggle_vibrate, (Supplier<Object>) audio::getRingerMode, AudioManager.RINGER_MODE_VIBRATE},
                {R.id.toggle_mobile_data, opened, "com.android.settings.Settings$DataUsageSummaryActivity"},
                {R.id.toggle_gps, opened, Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {R.id.toggle_airplan, opened, Settings.ACTION_AIRPLANE_MODE_SETTINGS},
        };
        // Order matters: rows that repeat an id check successive steps from the state the row
        // before left behind.
        for (Object[] row : table) {
            home.findViewById((Integer) row[0]).performClick();
            // The resource entry name, such as toggle_brightness, is the failure message, so a
            // failing row names its toggle.
            assertEquals(app.getResources().getResourceEntryName((Integer) row[0]), row[2], ((Supplier<?>) row[1]).get());
        }
    }

    @Test
    public void pkScreensShowTheInviteAndTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the activity is built because the invite text is asserted right after
        // setup(). commit() writes synchronously, so the value is there when the screen reads it.
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putString("pk_invite", "{\"type\":1,\"from_username\":\"Ann\"}").commit();
        PkConductActivity conduct = Robolectric.buildActivity(PkConductActivity.class).setup().get();
        assertEquals("Ann challenged you to a PK",
                ((TextView) conduct.findViewById(R.id.tv_pk_state)).getText().toString());

        // The assertions tie result 2 to the b side's name as the winner.
        PkInfoBean pk = new PkInfoBean();
        pk.a_username = "Ann";
        pk.b_username = "Bob";
        pk.pk_date = "2016-05-01";
        pk.result = 2;
        // The bean travels as the "pkinfo" extra, so putExtra needs it to be Parcelable or
        // Serializable.
        PkResultActivity result = Robolectric.buildActivity(PkResultActivity.class,
                new Intent(app, PkResultActivity.class).putExtra("pkinfo", pk)).setup().get();
        assertEquals("Ann VS Bob", ((TextView) result.findViewById(R.id.tv_pk_versus)).getText().toString());
        assertEquals("Bob wins", ((TextView) result.findViewById(R.id.tv_pk_state)).getText().toString());
    }

    /** Signed out (the Facebook stand-in has no user), bound to the remote service, update server running. */
    @Test
    public void homeShowsBadgesAndOptimizeCountPromptsRatingAndUpdateAndOpensItsMenus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started before the home is built, so the update check made at startup reaches the
        // server.
        StubServer.start();
        // A daily report count of 1 is what makes the daily badge visible below.
        SharedPrefsProvider.getRemoteStatShared(app).edit().putInt("badge_daily_report_count", 1).commit();
        SharedPrefsProvider.getLocalStatShared(app).edit().putInt("clean_times", 3).commit();
        // The service is only created, not started. Its onBind result is registered for that
        // component so the home's bindService receives it.
        Service remote = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class),
                remote.onBind(new Intent()));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update dialog arrives asynchronously. Waiting for it also means the rating prompt
        // was already shown, and that prompt stays reachable through getLatestAlertDialog.
        TestState.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertEquals("Log in with Facebook", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        // Expected as the unprotected string resource, not a literal, so the check follows the
        // translated text.
        assertEquals(app.getString(R.string.unprotected), ((TextView) home.findViewById(R.id.protect_status_text)).getText().toString());
        // boost charging off is the one setting to optimize; no other app runs
        assertEquals("1", ((TextView) home.findViewById(R.id.optimize_image)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.daily_badge_view).getVisibility());
        // The usage badge is expected INVISIBLE, not GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.today_usage_badge_view).getVisibility());

        // three cleans -> the rating prompt; "rate" opens the store page
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        // the server has a newer version: its dialog's "update" opens the store link it sent
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("A new version is out", ((TextView) update.findViewById(R.id.update_dialog_text_title)).getText().toString());
        // The expected link is the same store page as the rating's, built from this app's package
        // name.
        update.findViewById(R.id.update_button).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        // Menu view ids paired with the activity class each tap must start.
        Object[][] menu = {
                {R.id.optimize_button, BatterySaverActivity.class}, {R.id.bt_charge, ChargeActivity.class},
                {R.id.battery_over_heat, OverHeatingActivity.class}, {R.id.bt_community, HistoryNewsActivity.class},
                {R.id.bt_rank, RankingActivity.class}, {R.id.today_usage_linear, ConsumptionHomeActivity.class},
                {R.id.lion_family, LionFamilyActivity.class},
        };
        for (Object[] row : menu) {
            home.findViewById((Integer) row[0]).performClick();
            // Compares class names rather than Class objects because the intent only carries the
            // component's name.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
