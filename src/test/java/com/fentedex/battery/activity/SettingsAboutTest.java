package com.fentedex.battery.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fentedex.battery.R;
import com.fentedex.battery.TestState;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import unnamed.SharedPrefsProvider;

/** Job 60: each setting change reaches where the app reads it; about sends feedback and opens its pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {
    private Application app;
    private ServiceController<PowerBatteryRemoteService> remote;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        remote = Robolectric.buildService(PowerBatteryRemoteService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PowerBatteryRemoteService.class), remote.get().onBind(new Intent()));
        Robolectric.buildService(LocalService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        remote.destroy();
    }

    @Test
    public void eachSettingReachesTheServiceOrTheAppsOwnSettings() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences service = SharedPrefsProvider.getRemoteSettingShared(app);
        SharedPreferences local = SharedPrefsProvider.getLocalSettingShared(app);
        // preference key -> the settings file and key its reader uses, and the value a tap leaves
        // there: a switch flips (null here), a list takes its second entry
        Object[][] table = {
                {"low_battery_prompt", service, "low_battery_prompt", null},
                {"charge_complete_prompt", service, "charge_complete_prompt", null},
                {"charge_slowly_prompt", service, "charge_slowly_prompt", null},
                {"change_complete_notification_voice", service, "charge_complete_voice_type", null},
                {"boost_charging", service, "boost_charging", null},
                {"auto_saver", service, "auto_saver", null},
                {"swipe_status", service, "swipe_status", null},
                {"time_format", service, "time_format", null},
                {"temperature_type", service, "temperature_type", "1"},
                {"overheating_temperature", service, "com.fentedex.battery.over_heating_action_temperature", "45"},
                {"overheating_temperature", local, "com.fentedex.battery.over_heating_action_temperature", "45"},
                {"CPU_temperature", local, "CPU_temperature", "55"},
                {"lion_language", service, "lion_language", "de"},
                {"theme", local, "theme", "1"},
        };
        String tapped = null;
        for (Object[] row : table) {
            String key = (String) row[0];
            Preference preference = settings.findPreference(key);
            String expected = (String) row[3];
            if (expected == null) {
                expected = String.valueOf(!((TwoStatePreference) preference).isChecked());
                // the switch row's layout holds the switch that shows its state
                assertNotNull(key, tap(settings.getListView(), key).findViewById(R.id.switch_view));
            } else if (!key.equals(tapped)) {
                tap(settings.getListView(), key);
                tap(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 1);
            }
            tapped = key;
            awaitValue(key, (SharedPreferences) row[1], (String) row[2], expected);
        }
        // Fahrenheit was chosen: the thresholds are shown in °F
        assertEquals(settings.getResources().getStringArray(R.array.over_heat_temperature_summaries_f)[1],
                settings.findPreference("overheating_temperature").getSummary().toString());
    }

    @Test
    public void aUnitChangeWithAThresholdNotAmongTheChoicesKeepsTheScreen() {
        SharedPrefsProvider.getLocalSettingShared(app).edit().putString("CPU_temperature", "52").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings.getListView(), "temperature_type");
        tap(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 1);
        assertEquals(settings.getResources().getStringArray(R.array.over_heat_temperature_summaries_f)[0],
                settings.findPreference("overheating_temperature").getSummary().toString());
    }

    @Test
    public void toolbarStyleScreenKeepsItsSwitchesForTheServiceToReadOnConnect() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings.getListView(), "toolbar_style_setting");
        tap(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "toolbar_style_is_new");
        assertFalse(SharedPrefsProvider.getLocalSettingShared(app).getBoolean("toolbar_style_is_new", true));

        Robolectric.buildService(LocalService.class).create(); // the next start binds again
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPrefsProvider.getRemoteSettingShared(app).getBoolean("toolbar_style_is_new", true));
    }

    @Test
    public void shortcutSettingsPinTheirShortcutOnOk() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String[][] shortcuts = {{"quicksaving_shortcut", "quick_saving_shortcut", ShortCutOfQuickSavingActivity.class.getName()},
                {"savermode_shortcut", "saver_mode_shortcut", ShortCutOfSaverModeActivity.class.getName()}};
        for (String[] shortcut : shortcuts) {
            tap(settings.getListView(), shortcut[0]);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShortcutInfo pinned = pinned(shortcut[1]);
            assertNotNull(shortcut[0], pinned);
            assertEquals(shortcut[2], pinned.getIntent().getComponent().getClassName());
        }
    }

    @Test
    public void aChosenLanguageAndThemeAreTheOnesTheNextScreenOpensIn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tap(settings.getListView(), "lion_language");
        tap(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 1); // Deutsch
        tap(settings.getListView(), "theme");
        tap(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 1); // Navy blue
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("de", about.getResources().getConfiguration().locale.getLanguage());
        // the screen colours its icons from the chosen theme
        TypedArray icon = about.getTheme().obtainStyledAttributes(new int[]{R.attr.icon_color});
        assertEquals(about.getResources().getColor(R.color.battery_main_color_navy_blue), icon.getColor(0, 0));
        icon.recycle();
    }

    @Test
    public void aboutSendsFeedbackOpensTheFacebookPageAndThePrivacyPolicy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // the share rows are hidden; the mail row opens a mail chooser with the device facts
        assertEquals(View.GONE, about.findViewById(R.id.share_apk).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.about_bottom_share).getVisibility());
        about.findViewById(R.id.Email_us).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(about.getString(R.string.chose_the_software_to_send_email),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("\nApp Language:  en\n") && body.contains("\nAndroid Version:  " + Build.VERSION.RELEASE));

        about.findViewById(R.id.facebook_layout).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("fb://page/PAGE_ID", page.getDataString());

        about.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        WebView web = (WebView) policy.findViewById(R.id.webview);
        assertEquals("https://www.batteryapp.example/pb_privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        policy.findViewById(R.id.tv_title_back).performClick();
        assertTrue(policy.isFinishing());
        assertFalse(about.isFinishing());
    }

    /** Taps the row of the preference with this key, as a user taps it in the list; returns the row. */
    private static View tap(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return tap(list, i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static View tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ShortcutInfo pinned(String id) {
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        for (ShortcutInfo shortcut : pinned) {
            if (shortcut.getId().equals(id)) {
                return shortcut;
            }
        }
        return null;
    }

    /** The service's binder setters run on the bus's background threads: wait for the value. */
    private static void awaitValue(String pref, SharedPreferences file, String key, String expected) throws Exception {
        TestState.waitFor(() -> expected.equals(String.valueOf(file.getAll().get(key))));
        assertEquals(pref, expected, String.valueOf(file.getAll().get(key)));
    }
}
