/*
 * Applies the app's chosen display language to the activity's resources at creation and reports
 * screen visits to Flurry analytics and an EventBus. On creation it reads the "lion_language"
 * setting; if it is absent, it maps the system default locale to a language code, saves that code
 * and applies it, so later launches take the saved-setting path. Each resume logs an event named
 * after the screen, then records a page view and posts a PageViewEvent. Flurry sessions are opened
 * in onStart and closed in onStop.
 */
package com.fentedex.battery.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;

import java.util.Locale;

import de.greenrobot.event.EventBus;
import unnamed.PageViewEvent;
import unnamed.SharedPrefsProvider;

public class BaseShortcutActivity extends Activity {

    /**
     * Writes the locale into the Configuration object held by this activity's Resources and pushes
     * it back with updateConfiguration, so strings and layouts loaded after this call resolve
     * against the new locale; views already inflated keep their old text.
     */
    private void applyLocale(Locale lang) {
        Configuration config = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = lang;
        res.updateConfiguration(config, dm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SharedPreferences pref = SharedPrefsProvider.getLocalSettingShared(this);
            // The saved-setting path: the value is matched first by exact codes for the Chinese
            // variants, then by substring in a fixed order, so the first code contained in the
            // value wins. For example "zh-TW" and "TW" both give Taiwan, "pt-BR" contains "pt" and
            // gives plain Portuguese, and any value matching nothing, such as "en", falls through
            // to English.
            if (pref.contains("lion_language")) {
                String lang = pref.getString("lion_language", "DEFAULT");
                if (lang.equals("zh")) {
                    applyLocale(Locale.SIMPLIFIED_CHINESE);
                } else if (lang.equals("zh-TW")) {
                    applyLocale(Locale.TAIWAN);
                } else if (lang.equals("TW")) {
                    applyLocale(Locale.TAIWAN);
                } else if (lang.equals("CN")) {
                    applyLocale(Locale.SIMPLIFIED_CHINESE);
                } else if (lang.contains("de")) {
                    applyLocale(Locale.GERMAN);
                } else if (lang.contains("pt")) {
                    applyLocale(new Locale("pt"));
                } else if (lang.contains("ja")) {
                    applyLocale(Locale.JAPANESE);
                } else if (lang.contains("ru")) {
                    applyLocale(new Locale("ru"));
                } else if (lang.contains("th")) {
                    applyLocale(new Locale("th"));
                } else if (lang.contains("es")) {
                    applyLocale(new Locale("es"));
                } else if (lang.contains("fr")) {
                    applyLocale(new Locale("fr"));
                } else if (lang.contains("it")) {
                    applyLocale(new Locale("it"));
                } else if (lang.contains("in")) {
                    applyLocale(new Locale("in"));
                } else if (lang.contains("tr")) {
                    applyLocale(new Locale("tr"));
                } else if (lang.contains("ko")) {
                    applyLocale(new Locale("ko"));
                } else if (lang.contains("vi")) {
                    applyLocale(new Locale("vi"));
                } else if (lang.contains("hi")) {
                    applyLocale(new Locale("hi"));
                } else if (lang.contains("ar")) {
                    applyLocale(new Locale("ar"));
                } else {
                    applyLocale(Locale.ENGLISH);
                }
            } else {
                // First-run path: the country is checked before the language, so any system locale
                // with country TW or HK gets traditional Chinese and country CN gets simplified
                // Chinese, whatever the language. Other locales are matched by language substring
                // in the same order as above, and anything unmatched is stored as "en".
                Locale locale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
                if (locale.getCountry().equals("TW") || locale.getCountry().equals("HK")) {
                    // Each branch saves the code that the saved-setting chain above maps back to
                    // the same locale, so the next launch applies it without looking at the system
                    // locale again; commit() writes the value before the locale is applied.
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "TW").commit();
                    applyLocale(Locale.TAIWAN);
                } else if (locale.getCountry().equals("CN")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "CN").commit();
                    applyLocale(Locale.SIMPLIFIED_CHINESE);
                } else if (locale.getLanguage().contains("de")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "de").commit();
                    applyLocale(Locale.GERMAN);
                } else if (locale.getLanguage().contains("pt")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "pt").commit();
                    applyLocale(new Locale("pt"));
                } else if (locale.getLanguage().contains("ru")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ru").commit();
                    applyLocale(new Locale("ru"));
                } else if (locale.getLanguage().contains("ja")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ja").commit();
                    applyLocale(Locale.JAPANESE);
                } else if (locale.getLanguage().contains("th")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "th").commit();
                    applyLocale(new Locale("th"));
                } else if (locale.getLanguage().contains("es")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "es").commit();
                    applyLocale(new Locale("es"));
                } else if (locale.getLanguage().contains("fr")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "fr").commit();
                    applyLocale(new Locale("fr"));
                } else if (locale.getLanguage().contains("it")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "it").commit();
                    applyLocale(new Locale("it"));
                } else if (locale.getLanguage().contains("in")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "in").commit();
                    applyLocale(new Locale("in"));
                } else if (locale.getLanguage().contains("tr")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "tr").commit();
                    applyLocale(new Locale("tr"));
                } else if (locale.getLanguage().contains("ko")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ko").commit();
                    applyLocale(new Locale("ko"));
                } else if (locale.getLanguage().contains("vi")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "vi").commit();
                    applyLocale(new Locale("vi"));
                } else if (locale.getLanguage().contains("hi")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "hi").commit();
                    applyLocale(new Locale("hi"));
                } else if (locale.getLanguage().contains("ar")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ar").commit();
                    applyLocale(new Locale("ar"));
                } else {
                    SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "en").commit();
                    applyLocale(Locale.ENGLISH);
                }
            }
        } catch (Exception e) {
            // Any failure while reading or writing the setting is only printed, and the activity
            // continues with whatever locale its resources already had.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Replacing the content with the view_null layout detaches the previous view hierarchy
        // from the window before the framework tears the activity down.
        setContentView(com.fentedex.battery.R.layout.view_null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            PackageManager pm = getPackageManager();
            // The screen name comes from the activity's manifest label. If that label is empty or
            // equals the app name, it falls back to the simple class name, e.g.
            // "com.fentedex.battery.activity.BatteryGuideActivity" becomes "BatteryGuideActivity".
            ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
            String title = info.loadLabel(pm).toString();
            String appName = getResources().getString(com.fentedex.battery.R.string.app_name);
            if (title == null || "".equals(title) || appName.equals(title)) {
                title = info.name;
                title = title.substring(title.lastIndexOf(".") + 1);
            }
            // Failures here, such as PackageManager not finding the component, are swallowed
            // silently. The page view and EventBus post below sit outside the try block, so they
            // run on every resume.
            FlurryAgent.logEvent(title);
        } catch (Exception e) {

        }
        FlurryAgent.onPageView();
        EventBus.getDefault().post(new PageViewEvent());
    }

    @Override
    protected void onStart() {
        // The Flurry session starts before super.onStart and ends in onStop, so each visible
        // period of the activity is one session.
        FlurryAgent.onStartSession(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
