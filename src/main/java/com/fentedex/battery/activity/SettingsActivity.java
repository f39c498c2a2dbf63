/*
 * Shows the app's settings screen from a preference XML and turns each setting change into an
 * event on the default EventBus. For some keys it also sends a broadcast or writes a timestamp to
 * shared preferences. onCreate picks a theme from the stored "theme" index, inflates the
 * preferences, adapts the notification entries to the API level, fills summaries for language and
 * temperature thresholds, and registers this activity as change listener; onPreferenceChange then
 * branches on the key. The two temperature preferences are kept in fields so that a later unit
 * change can relabel them, and the bus registration made in onCreate is released in onDestroy.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils2;
import unnamed.SharedPrefsProvider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.view.preference.CustomerCheckPreference;
import com.fentedex.battery.view.preference.GeneralTextDialogPreference;
import com.fentedex.battery.view.preference.LionShoutDialogPreference;

import java.util.Locale;

import unnamed.PromoAdInfo;
import unnamed.AdManager;
import de.greenrobot.event.EventBus;
import unnamed.AutoSaverEvent;
import unnamed.ChargeCompleteEvent;
import unnamed.ChargeCompleteVoiceEvent;
import unnamed.ChargeSlowlyEvent;
import unnamed.LocaleConfig;
import unnamed.NotificationSwitch;
import unnamed.ScreenSwitch;
import unnamed.TemperatureAction;
import unnamed.ShortcutSwitch;
import unnamed.PowerSwitch;
import unnamed.TypeHolder;
import unnamed.VibrateSwitch;
import unnamed.MemoryUtils;
import unnamed.AppUtils;
import unnamed.LockScreenAdDialog;
import unnamed.TextDialog;

/**
 * Acts as OnPreferenceChangeListener for every preference it wires up, so all handled setting
 * changes pass through the single onPreferenceChange below.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    PBApplication application = null;
    private LinearLayout backTitleLayout;
    private LionShoutDialogPreference cpuTemperaturePreference;
    /**
     * Allows at most one lock screen ad attempt per activity instance: set true in onCreate and
     * cleared at the first qualifying boost-charging switch-off, whether or not an ad was
     * available.
     */
    private boolean lockScreenAdShown;
    private LionShoutDialogPreference overheatingPreference;
    private int themeIndex = -1;
    private ImageView backImage;

    @Override
    public void onBackPressed() {
        // Instead of popping back, starts Main2Activity with extra from=settings and finishes this
        // screen; the title bar's back layout calls this method too, so both routes behave the
        // same.
        Intent intent = new Intent(SettingsActivity.this, Main2Activity.class);
        intent.putExtra("from", "settings");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState0) {
        super.onCreate(savedInstanceState0);
        // Registered here and unregistered in onDestroy; while registered, the bus delivers posted
        // ShortcutSwitch events to onEvent.
        EventBus.getDefault().register(this);
        lockScreenAdShown = true;
        application = (PBApplication) getApplication();

        // The setting is stored as a string, and the default "0" selects the black theme. A number
        // outside 0 to 9 leaves the manifest theme in place, and a non-numeric value makes
        // parseInt throw. The theme is set before setContentView and preference inflation so the
        // views inflated afterwards use it.
        themeIndex = Integer.parseInt(
                SharedPrefsProvider.getLocalSettingShared(SettingsActivity.this).getString("theme", "0"));
        if (themeIndex == 0) {
            setTheme(R.style.AppTheme_black);
        } else if (themeIndex == 1) {
            setTheme(R.style.AppTheme_Navy_blue);
        } else if (themeIndex == 2) {
            setTheme(R.style.AppTheme_purple);
        } else if (themeIndex == 3) {
            setTheme(R.style.AppTheme_red);
        } else if (themeIndex == 4) {
            setTheme(R.style.AppTheme_Orange);
        } else if (themeIndex == 5) {
            setTheme(R.style.AppTheme_Light_blue);
        } else if (themeIndex == 6) {
            setTheme(R.style.AppTheme_Blue_and_gray);
        } else if (themeIndex == 7) {
            setTheme(R.style.AppTheme_Pink);
        } else if (themeIndex == 8) {
            setTheme(R.style.AppTheme_brown);
        } else if (themeIndex == 9) {
            setTheme(R.style.AppTheme_DarkSlateBlue);
        }

        // Set before addPreferencesFromResource so the preference manager uses multi-process mode
        // when it opens its shared preferences for the inflated preferences.
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
        setContentView(R.layout.activity_main_setting);

        addPreferencesFromResource(R.xml.main_setting_preference);

        backImage = (ImageView) findViewById(R.id.setting_back_img);
        BatteryUtils.setSvg(backImage, SettingsActivity.this, R.xml.back_icon, 24f);

        findPreference("boost_charging").setOnPreferenceChangeListener(this);

        final CustomerCheckPreference notificationEnable = (CustomerCheckPreference) findPreference("notification");
        final Preference notificationEnableHigh = findPreference("notification_high");
        // Exactly one of the two notification entries remains. On Android O and later the
        // "notification" checkbox is removed and "notification_high" kept; below O it is the
        // reverse. Only below O with API above 10 is this activity the checkbox's listener; at API
        // 10 or lower the checkbox is disabled and shown unchecked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PreferenceGroup group = (PreferenceGroup) findPreference("notification_p");
            group.removePreference(notificationEnable);
        } else {
            PreferenceGroup group = (PreferenceGroup) findPreference("notification_p");
            group.removePreference(notificationEnableHigh);
            if (Build.VERSION.SDK_INT > 10) {
                notificationEnable.setLayoutResource(R.layout.customized_preference_layout);
                notificationEnable.setOnPreferenceChangeListener(this);
            } else {
                notificationEnable.setEnabled(false);
                notificationEnable.setChecked(false);
            }
        }


        PreferenceScreen toolbarSetting = (PreferenceScreen) findPreference("toolbar_style_setting");
        // The toolbar style screen is usable only while the "notification" setting is on, read
        // here with default true; onPreferenceChange keeps it in step when the checkbox changes.
        boolean notificationStatus = SharedPrefsProvider.getLocalSettingShared(SettingsActivity.this)
                                                       .getBoolean("notification", true);

        if (notificationStatus) {
            toolbarSetting.setEnabled(true);
        } else {
            toolbarSetting.setEnabled(false);
        }

        CustomerCheckPreference autoSaverCheckPreference = (CustomerCheckPreference) findPreference("auto_saver");
        autoSaverCheckPreference.setOnPreferenceChangeListener(this);

        final CustomerCheckPreference swipeStatus = (CustomerCheckPreference) findPreference("swipe_status");
        swipeStatus.setOnPreferenceChangeListener(this);

        backTitleLayout = (LinearLayout) findViewById(R.id.setting_title_back);
        backTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Preference temperaturePreference = findPreference("temperature_type");
        temperaturePreference.setOnPreferenceChangeListener(this);

        CustomerCheckPreference time_format = (CustomerCheckPreference) findPreference("time_format");

        // The checkbox state comes from the application's 12-hour clock check, not from this
        // preference's stored value, each time the screen is created.
        if (((PBApplication) getApplication()).is12HourClockLocal()) {
            time_format.setChecked(true);
        } else {
            time_format.setChecked(false);
        }

        time_format.setOnPreferenceChangeListener(this);

        CustomerCheckPreference change_complete_notification_voice = (CustomerCheckPreference) findPreference(
                "change_complete_notification_voice");
        change_complete_notification_voice.setOnPreferenceChangeListener(this);

        CustomerCheckPreference low_battery_prompt = (CustomerCheckPreference) findPreference("low_battery_prompt");
        low_battery_prompt.setOnPreferenceChangeListener(this);

        CustomerCheckPreference charge_complete_prompt = (CustomerCheckPreference) findPreference("charge_complete_prompt");
        charge_complete_prompt.setOnPreferenceChangeListener(this);

        CustomerCheckPreference charge_slowly_prompt = (CustomerCheckPreference) findPreference("charge_slowly_prompt");
        charge_slowly_prompt.setOnPreferenceChangeListener(this);

        // Sets the language summary from the current resources locale, not from the stored
        // lion_language value. Any exception, such as a missing preference or an array shorter
        // than the chosen index, is swallowed and leaves the summary as declared in XML.
        try {
            Preference language = findPreference("lion_language");
            language.setOnPreferenceChangeListener(this);
            Locale locale = getResources().getConfiguration().locale;
            // English needs an exact match, while the other codes use contains on the language
            // code. Country is checked only after every language test fails: zh_TW has language
            // "zh", matches none, then country TW picks entry 16, and zh_CN picks 15. Anything
            // else falls back to entry 0.
            if (locale.getLanguage().equals("en")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[0]);
            } else if (locale.getLanguage().contains("de")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[1]);
            } else if (locale.getLanguage().contains("es")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[2]);
            } else if (locale.getLanguage().contains("fr")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[3]);
            } else if (locale.getLanguage().contains("pt")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[4]);
            } else if (locale.getLanguage().contains("ru")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[5]);
            } else if (locale.getLanguage().contains("th")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[6]);
            } else if (locale.getLanguage().contains("it")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[7]);
            } else if (locale.getLanguage().contains("in")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[8]);
            } else if (locale.getLanguage().contains("tr")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[9]);
            } else if (locale.getLanguage().contains("hi")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[10]);
            } else if (locale.getLanguage().contains("vi")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[11]);
            } else if (locale.getLanguage().contains("ar")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[12]);
            } else if (locale.getLanguage().contains("ko")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[13]);
            } else if (locale.getLanguage().contains("ja")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[14]);
            } else if (locale.getCountry().equals("TW")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[16]);
            } else if (locale.getCountry().equals("CN")) {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[15]);
            } else {
                language.setSummary(getResources().getStringArray(R.array.language_style_summaries)[0]);
            }
        } catch (Exception e) {
        }


        GeneralTextDialogPreference quick_shortcut = (GeneralTextDialogPreference) findPreference("quicksaving_shortcut");

        GeneralTextDialogPreference open_save_boost_power_shortcut = (GeneralTextDialogPreference) findPreference(
                "savermode_shortcut");

        // The shortcut is created only when the dialog's listener fires, passing true to the
        // MemoryUtils helper; the quick saving and saver mode shortcuts are wired the same way.
        quick_shortcut.setmListener(new TextDialog.TextDialogListener() {
            @Override
            public void onclick() {
                MemoryUtils.setUpQuickSavingShortCut(SettingsActivity.this, true);
            }
        });

        open_save_boost_power_shortcut.setmListener(new TextDialog.TextDialogListener() {
            @Override
            public void onclick() {
                MemoryUtils.setUpSaverModeShortCut(SettingsActivity.this, true);
            }
        });

        overheatingPreference = (LionShoutDialogPreference) findPreference("overheating_temperature");
        overheatingPreference.setOnPreferenceChangeListener(this);

        // Summary strings follow the temperature unit: Celsius or Fahrenheit arrays chosen by
        // application.isCelsiusLocal(). setSummary1_array hands the array to the preference, and
        // the index from getValueIndex is used on it directly, so each array must line up with the
        // preference's entry values. An index of -1 means the stored value has no match and the
        // XML summary stays.
        String[] displayValues;
        int index;
        if (application.isCelsiusLocal()) {
            displayValues = getResources().getStringArray(R.array.over_heat_temperature_summaries_c);
            overheatingPreference.setSummary1_array(displayValues);
            index = overheatingPreference.getValueIndex();
            if (index != -1) {
                overheatingPreference.setSummary(displayValues[index]);
            }

        } else {
            displayValues = getResources().getStringArray(R.array.over_heat_temperature_summaries_f);
            overheatingPreference.setSummary1_array(displayValues);
            index = overheatingPreference.getValueIndex();
            if (index != -1) {
                overheatingPreference.setSummary(displayValues[index]);
            }
        }

        // Same unit-dependent labelling as the overheating preference, using the CPU temperature
        // arrays.
        cpuTemperaturePreference = (LionShoutDialogPreference) findPreference("CPU_temperature");
        cpuTemperaturePreference.setOnPreferenceChangeListener(this);

        if (application.isCelsiusLocal()) {
            displayValues = getResources().getStringArray(R.array.CPU_temperature_summaries_c);
            cpuTemperaturePreference.setSummary1_array(displayValues);
            index = cpuTemperaturePreference.getValueIndex();
            if (index != -1) {
                cpuTemperaturePreference.setSummary(displayValues[index]);
            }

        } else {
            displayValues = getResources().getStringArray(R.array.CPU_temperature_summaries_f);
            cpuTemperaturePreference.setSummary1_array(displayValues);
            index = cpuTemperaturePreference.getValueIndex();
            if (index != -1) {
                cpuTemperaturePreference.setSummary(displayValues[index]);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering to, and
        // referencing, this destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Called by the bus, which finds it by the onEvent name, for each ShortcutSwitch posted while
     * this activity is registered; only when the event reports no shortcut does it hand off to
     * DeviceUtils2 with this activity.
     */
    public void onEvent(ShortcutSwitch event) {
        if (!event.isShortcut()) {
            DeviceUtils2.gotoHuaweiPermission(this);
        }
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("notification")) {
            boolean checked0 = (Boolean) newValue;

            // Subscribers receive the new notification state as a ScreenSwitch event.
            ScreenSwitch event = new ScreenSwitch();
            event.setSwitcher(checked0);
            EventBus.getDefault().post(event);

            PreferenceScreen toolbarSetting = (PreferenceScreen) findPreference("toolbar_style_setting");
            if (checked0) {
                toolbarSetting.setEnabled(true);
            } else {
                toolbarSetting.setEnabled(false);
            }

        } else if (preference.getKey().equals("boost_charging")) {
            boolean checked0 = (Boolean) newValue;
            // The new state goes out two ways: a broadcast carrying extra boostChargingOpen for
            // receivers of this action, and a PowerSwitch event on the bus.
            Intent intent = new Intent("com.fentedex.battery.boost_chargine_status");
            intent.putExtra("boostChargingOpen", checked0);
            sendBroadcast(intent);
            PowerSwitch event = new PowerSwitch();
            event.setSwitcher(checked0);
            EventBus.getDefault().post(event);

            // Turning boost charging off records today's date under close_smart_lock_date and
            // resets the smart-lock dialog display count to 0, as two separate synchronous
            // commits. Then, if BatteryUtils allows the lock screen ad and none was tried in this
            // activity instance, the SCREENLOCK_AD ad is fetched and shown in a dialog that a
            // touch outside does not dismiss; with no ad nothing shows, but the flag is still
            // cleared.
            if (!checked0) {
                SharedPreferences sp = SharedPrefsProvider.getLocalSettingShared(this);
                sp.edit().putString("close_smart_lock_date", BatteryUtils.getDateStringForToday()).commit();
                sp.edit().putInt("com.fentedex.battery.smart_lock_dialog_display_count", 0).commit();
                if (BatteryUtils.isShowLockScreenAd(this) && lockScreenAdShown) {
                    lockScreenAdShown = false;
                    PromoAdInfo boostadinfo = AdManager.getInstance(this).getAd("SCREENLOCK_AD");
                    if (boostadinfo != null) {
                        LockScreenAdDialog sld = new LockScreenAdDialog(this, boostadinfo);
                        sld.setCanceledOnTouchOutside(false);
                        sld.show();
                    }
                }
            }
        } else if (preference.getKey().equals("auto_saver")) {
            boolean checked0 = (Boolean) newValue;
            // Switching auto saver off resets last_close_auto_save_time to 0 in the stat
            // preferences, a store separate from the settings one; switching it on leaves that
            // time as it is.
            if (!checked0) {
                SharedPrefsProvider.getLocalStatShared(SettingsActivity.this)
                                  .edit()
                                  .putLong("last_close_auto_save_time", 0)
                                  .commit();
            }
            AutoSaverEvent autoSaver = new AutoSaverEvent();
            autoSaver.setSwitcher(checked0);
            EventBus.getDefault().post(autoSaver);
        } else if (preference.getKey().equals("swipe_status")) {
            boolean checked0 = (Boolean) newValue;
            // Swipe status is handed straight to BatteryUtils; no event is posted for it.
            BatteryUtils.updateSwipeStatus(SettingsActivity.this, checked0);

        } else if (preference.getKey().equals("temperature_type")) {
            // Subscribers get the new unit string as a TypeHolder event, and both threshold
            // summaries are then relabelled below.
            TypeHolder event = new TypeHolder();
            String temptureType = (String) newValue;
            event.setType(temptureType);
            EventBus.getDefault().post(event);

            String[] displayValues;
            int index;
            // newValue is the unit string, where "0" selects Celsius. As in onCreate, index -1 means
            // the stored value is not among the choices, so that summary stays.
            if (Integer.valueOf(temptureType) == 0) {
                // Only the label arrays change. getValueIndex still reads each threshold's stored
                // value, which this change does not touch. A non-numeric unit string would already
                // have made Integer.valueOf throw.
                displayValues = getResources().getStringArray(R.array.over_heat_temperature_summaries_c);
                overheatingPreference.setSummary1_array(displayValues);
                index = overheatingPreference.getValueIndex();
                if (index != -1) {
                    overheatingPreference.setSummary(displayValues[index]);
                }

                String[] displayValues1 = getResources().getStringArray(R.array.CPU_temperature_summaries_c);
                cpuTemperaturePreference.setSummary1_array(displayValues1);
                index = cpuTemperaturePreference.getValueIndex();
                if (index != -1) {
                    cpuTemperaturePreference.setSummary(displayValues1[index]);
                }
            } else {
                // Any unit value other than 0, such as "1", selects the Fahrenheit arrays.
                displayValues = getResources().getStringArray(R.array.over_heat_temperature_summaries_f);
                overheatingPreference.setSummary1_array(displayValues);
                index = overheatingPreference.getValueIndex();

                if (index != -1) {
                    overheatingPreference.setSummary(displayValues[index]);
                }

                String[] displayValues1 = getResources().getStringArray(R.array.CPU_temperature_summaries_f);
                cpuTemperaturePreference.setSummary1_array(displayValues1);
                index = cpuTemperaturePreference.getValueIndex();
                if (index != -1) {
                    cpuTemperaturePreference.setSummary(displayValues1[index]);
                }
            }
        } else if (preference.getKey().equals("time_format")) {
            boolean checked0 = (Boolean) newValue;
            // The 12-hour clock checkbox is forwarded as a VibrateSwitch event carrying the
            // checked state.
            VibrateSwitch event = new VibrateSwitch();
            event.setSwitcher(checked0);
            EventBus.getDefault().post(event);
        } else if (preference.getKey().equals("overheating_temperature")) {
            // The list value arrives as a string, for example "45", which is parsed to 45; a
            // non-numeric value throws. The number is posted as a TemperatureAction and also
            // stored as an int under a separate key, next to the string the framework saves under
            // overheating_temperature.
            int value = Integer.valueOf((String) newValue);
            TemperatureAction event = new TemperatureAction();
            event.setActionTemperature(value);
            EventBus.getDefault().post(event);
            SharedPreferences sp = SharedPrefsProvider.getLocalSettingShared(SettingsActivity.this);
            sp.edit().putInt("com.fentedex.battery.over_heating_action_temperature", value).commit();
        } else if (preference.getKey().equals("change_complete_notification_voice")) {
            boolean checked0 = (Boolean) newValue;
            ChargeCompleteVoiceEvent event = new ChargeCompleteVoiceEvent();
            event.setSwitcher(checked0);
            EventBus.getDefault().post(event);
        } else if (preference.getKey().equals("low_battery_prompt")) {
            boolean checked0 = (Boolean) newValue;
            NotificationSwitch event = new NotificationSwitch();
            event.setSwitcher(checked0);
            EventBus.getDefault().post(event);

            // Turning the low battery prompt off stores the current time in epoch milliseconds as
            // low_battery_close_time; turning it on leaves the last close time in place.
            if (!checked0) {
                SharedPreferences sp = SharedPrefsProvider.getLocalSettingShared(this);
                sp.edit().putLong("low_battery_close_time", System.currentTimeMillis()).commit();
            }
        } else if (preference.getKey().equals("charge_complete_prompt")) {
            boolean checked0 = (Boolean) newValue;
            ChargeCompleteEvent event = new ChargeCompleteEvent();
            event.setSwitcher(checked0);
            EventBus.getDefault().post(event);

            // Same pattern as the low battery prompt, with its own close-time key.
            if (!checked0) {
                SharedPreferences sp = SharedPrefsProvider.getLocalSettingShared(this);
                sp.edit().putLong("charging_finish_close_time", System.currentTimeMillis()).commit();
            }
        } else if (preference.getKey().equals("charge_slowly_prompt")) {
            boolean checked0 = (Boolean) newValue;
            ChargeSlowlyEvent event = new ChargeSlowlyEvent();
            event.setSwitcher(checked0);
            EventBus.getDefault().post(event);

            // Same pattern again, recording when the slow charging prompt was switched off.
            if (!checked0) {
                SharedPreferences sp = SharedPrefsProvider.getLocalSettingShared(this);
                sp.edit().putLong("charging_slowly_close_time", System.currentTimeMillis()).commit();
            }
        } else if (preference.getKey().equals("lion_language")) {
            // Posts the chosen language value wrapped in a LocaleConfig; the summary set in
            // onCreate is not updated here.
            EventBus.getDefault().post(new LocaleConfig((String) newValue));
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the superclass behaviour.
        super.onResume();
    }

}
