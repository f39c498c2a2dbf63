/*
 * Base for the app's screens: it picks the display language and color theme before any layout is
 * inflated and reports each screen to Flurry. onCreate maps the stored 'lion_language' value, or
 * on first run the device locale, to a Locale and writes it into the Resources configuration, then
 * applies one of ten themes from the stored 'theme' value. onStart and onStop open and close a
 * Flurry session. onResume logs the screen's label and posts a PageViewEvent on the default
 * EventBus. Subclasses must call super.onCreate before setContentView so both choices reach their
 * views.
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

public class BaseActivity extends Activity {
    /**
     * Theme index read from the 'theme' preference in onCreate; it is -1 until then.
     */
    private int theme = -1;
    /**
     * Set by setAdShow and never cleared in this class.
     */
    private boolean adShown = false;
    /**
     * Name last logged to Flurry by onResume.
     */
    private String pageName;
    private boolean started = false;
    private boolean resumed = false;



    /**
     * Overwrites the locale in the Resources configuration in place and pushes it with
     * updateConfiguration, so strings loaded after this call, including those inflated by
     * setContentView, come from the chosen language.
     */
    private void setLocale(Locale locale) {
        Configuration config = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getApplication();

        // Any failure in the language lookup, such as a non-string value under the key, is printed
        // and skipped, leaving the current resource locale as it is. The theme step below still
        // runs.
        try {
            SharedPreferences sp = SharedPrefsProvider.getLocalSettingShared(this);
            Locale temlocale;
            // A stored choice wins over the device locale. Exact matches are tried before
            // substring matches, and the substring tests run in this order, so the first code
            // found anywhere in the string decides. For example, 'zh-TW' hits the equals test and
            // gives Locale.TAIWAN, while a value with none of the codes falls through to English.
            if (sp.contains("lion_language")) {
                String mylanguage = sp.getString("lion_language", "DEFAULT");
                if (mylanguage.equals("zh")) {
                    temlocale = Locale.SIMPLIFIED_CHINESE;
                } else if (mylanguage.equals("zh-TW")) {
                    temlocale = Locale.TAIWAN;
                } else if (mylanguage.equals("TW")) {
                    temlocale = Locale.TAIWAN;
                } else if (mylanguage.equals("CN")) {
                    temlocale = Locale.SIMPLIFIED_CHINESE;
                } else if (mylanguage.contains("de")) {
                    temlocale = Locale.GERMAN;
                } else if (mylanguage.contains("pt")) {
                    temlocale = new Locale("pt");
                } else if (mylanguage.contains("ja")) {
                    temlocale = Locale.JAPANESE;
                } else if (mylanguage.contains("ru")) {
                    temlocale = new Locale("ru");
                } else if (mylanguage.contains("th")) {
                    temlocale = new Locale("th");
                } else if (mylanguage.contains("es")) {
                    temlocale = new Locale("es");
                } else if (mylanguage.contains("fr")) {
                    temlocale = new Locale("fr");
                } else if (mylanguage.contains("it")) {
                    temlocale = new Locale("it");
                } else if (mylanguage.contains("in")) {
                    temlocale = new Locale("in");
                } else if (mylanguage.contains("tr")) {
                    temlocale = new Locale("tr");
                } else if (mylanguage.contains("ko")) {
                    temlocale = new Locale("ko");
                } else if (mylanguage.contains("vi")) {
                    temlocale = new Locale("vi");
                } else if (mylanguage.contains("hi")) {
                    temlocale = new Locale("hi");
                } else if (mylanguage.contains("ar")) {
                    temlocale = new Locale("ar");
                } else {
                    temlocale = Locale.ENGLISH;
                }

            } else {
                // On first run the device language and country decide the locale, and the matching
                // short code is committed under 'lion_language' so later starts take the stored
                // branch above. Example: a device set to Chinese (Hong Kong) has country 'HK', so
                // 'TW' is stored and Locale.TAIWAN is used. On the next start, 'TW' meets the
                // equals test and gives the same locale.
                Locale locale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault()
                        .getCountry());
                if (locale.getCountry().equals("TW") || locale.getCountry().equals("HK")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "TW").commit();
                    temlocale = Locale.TAIWAN;
                } else if (locale.getCountry().equals("CN")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "CN").commit();
                    temlocale = Locale.SIMPLIFIED_CHINESE;
                } else if (locale.getLanguage().contains("de")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "de").commit();
                    temlocale = Locale.GERMAN;
                } else if (locale.getLanguage().contains("pt")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "pt").commit();
                    temlocale = new Locale("pt");
                } else if (locale.getLanguage().contains("ru")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "ru").commit();
                    temlocale = new Locale("ru");
                } else if (locale.getLanguage().contains("ja")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "ja").commit();
                    temlocale = Locale.JAPANESE;
                } else if (locale.getLanguage().contains("th")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "th").commit();
                    temlocale = new Locale("th");
                } else if (locale.getLanguage().contains("es")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "es").commit();
                    temlocale = new Locale("es");
                } else if (locale.getLanguage().contains("fr")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "fr").commit();
                    temlocale = new Locale("fr");
                } else if (locale.getLanguage().contains("it")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "it").commit();
                    temlocale = new Locale("it");
                } else if (locale.getLanguage().contains("in")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "in").commit();
                    temlocale = new Locale("in");
                } else if (locale.getLanguage().contains("tr")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "tr").commit();
                    temlocale = new Locale("tr");
                } else if (locale.getLanguage().contains("ko")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "ko").commit();
                    temlocale = new Locale("ko");
                } else if (locale.getLanguage().contains("vi")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "vi").commit();
                    temlocale = new Locale("vi");
                } else if (locale.getLanguage().contains("hi")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "hi").commit();
                    temlocale = new Locale("hi");
                } else if (locale.getLanguage().contains("ar")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "ar").commit();
                    temlocale = new Locale("ar");
                } else {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "en").commit();
                    temlocale = Locale.ENGLISH;
                }
            }
            setLocale(temlocale);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored theme must be a decimal string because parseInt sits outside the try. A value
        // outside 0 to 9 calls no setTheme and leaves the theme the manifest gives the activity.
        SharedPreferences sp = SharedPrefsProvider.getLocalSettingShared(this);
        theme = Integer.parseInt(sp.getString("theme", "0"));
        if (theme == 0) {
            setTheme(R.style.AppTheme_black);
        } else if (theme == 1) {
            setTheme(R.style.AppTheme_Navy_blue);
        } else if (theme == 2) {
            setTheme(R.style.AppTheme_purple);
        } else if (theme == 3) {
            setTheme(R.style.AppTheme_red);
        } else if (theme == 4) {
            setTheme(R.style.AppTheme_Orange);
        } else if (theme == 5) {
            setTheme(R.style.AppTheme_Light_blue);
        } else if (theme == 6) {
            setTheme(R.style.AppTheme_Blue_and_gray);
        } else if (theme == 7) {
            setTheme(R.style.AppTheme_Pink);
        } else if (theme == 8) {
            setTheme(R.style.AppTheme_brown);
        } else if (theme == 9) {
            setTheme(R.style.AppTheme_DarkSlateBlue);
        }

    }

    @Override
    protected void onDestroy() {
        // Replaces the screen's content with the view_null layout before the framework teardown,
        // so the previous view tree is detached from the window first.
        setContentView(R.layout.view_null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = false;
        // Looks up the label the manifest gives this activity. When that label is empty or just
        // the app name, the simple class name is logged instead. Example: info.name
        // 'com.fentedex.battery.activity.AutoSaverSettingActivity' gives the last dot's index, so
        // the event is 'AutoSaverSettingActivity'. A name with no dot gives -1 and keeps the whole
        // name.
        try {
            PackageManager manager = this.getPackageManager();
            ActivityInfo info = manager.getActivityInfo(this.getComponentName(), 0);
            String activitylabel = info.loadLabel(manager).toString();
            String appName = this.getResources().getString(R.string.app_name);
            if (activitylabel == null || "".equals(activitylabel) || appName.equals(activitylabel)) {
                String calssName = info.name;
                int pos = calssName.lastIndexOf(".");
                activitylabel = calssName.substring(pos + 1);
                FlurryAgent.logEvent(activitylabel);
                pageName = activitylabel;
            } else {
                FlurryAgent.logEvent(activitylabel);
                pageName = activitylabel;
            }
        } catch (Exception e) {
        }
        // Lookup failures are ignored, so the page view and the PageViewEvent below are sent on
        // every resume whatever happened above.
        FlurryAgent.onPageView();

        EventBus.getDefault().post(new PageViewEvent());

    }

    @Override
    protected void onStart() {
        // The Flurry session opens before the framework start and closes in onStop before the
        // framework stop, pairing one start with one end per visible period.
        FlurryAgent.onStartSession(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }


    /**
     * Records that an ad was shown on this screen; adShown is never reset in this class.
     */
    public void setAdShow() {
        adShown = true;
    }

    /** As on BaseChargingActivity: the screens report an ad click here; nothing is recorded. */
    public void setAdClick() {
    }

}
