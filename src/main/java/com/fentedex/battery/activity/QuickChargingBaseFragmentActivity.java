/*
 * Sets the display language and color theme for the activities that extend it, and reports their
 * lifecycle to Flurry analytics. On the first run it picks a language from the system locale and
 * saves it under "lion_language". On later runs it reads that saved value back. Either way, the
 * locale is forced into the app's resource configuration, and then one of ten styles is applied
 * from the stored "theme" index. A Flurry session opens in onStart and closes in onStop. Each
 * resume logs an event named after the activity and posts a PageViewEvent on the default EventBus.
 */
package com.fentedex.battery.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;

import java.util.Locale;

import de.greenrobot.event.EventBus;
import unnamed.PageViewEvent;
import unnamed.SharedPrefsProvider;

public class QuickChargingBaseFragmentActivity extends FragmentActivity {
	/**
	 * Stays -1 until onCreate parses the "theme" preference, and it is read only there.
	 */
	private int currentTheme = -1;

	/**
	 * Changes the Configuration returned by getResources() in place, then pushes it back with
	 * updateConfiguration, so resources loaded afterwards resolve against the given locale.
	 */
	private void applyLocale(Locale localeTemp) {
		Configuration config = getResources().getConfiguration();
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();

		config.locale = localeTemp;
		res.updateConfiguration(config, dm);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		try {
			Locale localeTemp = null;

			SharedPreferences localSettings = SharedPrefsProvider.getLocalSettingShared(this);
			if (!localSettings.contains("lion_language")) {
				// No saved language yet: derive it from the system locale and remember it
				Locale defLocale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
				// Country is checked before language. A device in TW or HK stores "TW" and gets
				// Locale.TAIWAN, and CN stores "CN". Chinese from any other country fails every
				// language test below and ends up as English.
				if (defLocale.getCountry().equals("TW") || defLocale.getCountry().equals("HK")) {
					SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "TW").commit();
					localeTemp = Locale.TAIWAN;
				} else if (defLocale.getCountry().equals("CN")) {
					SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "CN").commit();
					localeTemp = Locale.SIMPLIFIED_CHINESE;
				} else {
					// Each test is a substring match on the language code, and the first match in
					// this order wins. The value stored here is the one the else branch matches on
					// later runs, and any unlisted language is saved as "en".
					if (defLocale.getLanguage().contains("de")) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "de").commit();
						localeTemp = Locale.GERMAN;

					} else if ((defLocale.getLanguage().contains("pt"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "pt").commit();
						localeTemp = new Locale("pt");
					} else if ((defLocale.getLanguage().contains("ja"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "ja").commit();
						localeTemp = Locale.JAPANESE;
					} else if ((defLocale.getLanguage().contains("ru"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "ru").commit();
						localeTemp = new Locale("ru");
					} else if ((defLocale.getLanguage().contains("th"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "th").commit();
						localeTemp = new Locale("th");
					} else if ((defLocale.getLanguage().contains("es"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "es").commit();
						localeTemp = new Locale("es");
					} else if ((defLocale.getLanguage().contains("fr"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "fr").commit();
						localeTemp = new Locale("fr");
					} else if ((defLocale.getLanguage().contains("it"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "it").commit();
						localeTemp = new Locale("it");
					} else if ((defLocale.getLanguage().contains("in"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "in").commit();
						localeTemp = new Locale("in");
					} else if ((defLocale.getLanguage().contains("tr"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "tr").commit();
						localeTemp = new Locale("tr");
					} else if ((defLocale.getLanguage().contains("ko"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "ko").commit();
						localeTemp = new Locale("ko");
					} else if ((defLocale.getLanguage().contains("vi"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "vi").commit();
						localeTemp = new Locale("vi");
					} else if ((defLocale.getLanguage().contains("hi"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "hi").commit();
						localeTemp = new Locale("hi");
					} else if ((defLocale.getLanguage().contains("ar"))) {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "ar").commit();
						localeTemp = new Locale("ar");
					} else {
						SharedPrefsProvider.getLocalSettingShared(QuickChargingBaseFragmentActivity.this).edit().putString("lion_language", "en").commit();
						localeTemp = Locale.ENGLISH;
					}
				}

			} else {
				// The four Chinese spellings need an exact match, and the rest are matched by
				// substring in the same order as above. For example, a stored "pt" passes the
				// Chinese checks, fails "de" and matches "pt", giving new Locale("pt"). An
				// unrecognised value falls through to English.
				String sLanuageTemp=localSettings.getString("lion_language", "DEFAULT");
				if ((sLanuageTemp.equals("zh")))
					localeTemp = Locale.SIMPLIFIED_CHINESE;
				else if ((sLanuageTemp.equals("zh-TW")))
					localeTemp = Locale.TAIWAN;
				else if ((sLanuageTemp.equals("TW")))
					localeTemp = Locale.TAIWAN;
				else if ((sLanuageTemp.equals("CN")))
					localeTemp = Locale.SIMPLIFIED_CHINESE;
				else if ((sLanuageTemp.contains("de")))
					localeTemp = Locale.GERMAN;
				else if ((sLanuageTemp.contains("pt")))
					localeTemp = new Locale("pt");
				else if ((sLanuageTemp.contains("ja")))
					localeTemp = Locale.JAPANESE;
				else if ((sLanuageTemp.contains("ru")))
					localeTemp = new Locale("ru");
				else if ((sLanuageTemp.contains("th")))
					localeTemp = new Locale("th");
				else if ((sLanuageTemp.contains("es")))
					localeTemp = new Locale("es");
				else if ((sLanuageTemp.contains("fr")))
					localeTemp = new Locale("fr");
				else if ((sLanuageTemp.contains("it")))
					localeTemp = new Locale("it");
				else if ((sLanuageTemp.contains("in")))
					localeTemp = new Locale("in");
				else if ((sLanuageTemp.contains("tr")))
					localeTemp = new Locale("tr");
				else if ((sLanuageTemp.contains("ko")))
					localeTemp = new Locale("ko");
				else if ((sLanuageTemp.contains("vi")))
					localeTemp = new Locale("vi");
				else if ((sLanuageTemp.contains("hi")))
					localeTemp = new Locale("hi");
				else if ((sLanuageTemp.contains("ar")))
					localeTemp = new Locale("ar");
				else
					localeTemp = Locale.ENGLISH;
			}
			// Every branch above assigns localeTemp, so it is never null by this point.
			applyLocale(localeTemp);

		} catch (Exception e) {
			// If anything in the locale setup throws, the error is printed and the activity keeps
			// the system locale, but the theme setup below still runs.
			e.printStackTrace();
		}


		getApplication();
		SharedPreferences localSettingShared = SharedPrefsProvider.getLocalSettingShared(this);

		// The theme is stored as a numeric string and defaults to "0", the black style. An index
		// outside 0 to 9 matches no branch and leaves the theme already set for the activity.
		currentTheme = Integer.parseInt(localSettingShared.getString("theme", "0"));


		if (currentTheme == 0) {
			// setTheme is called after super.onCreate but before a subclass calls setContentView,
			// which is what lets the chosen style apply to the views it inflates.
			setTheme(R.style.AppTheme_black);
		} else if (currentTheme == 1) {
			setTheme(R.style.AppTheme_Navy_blue);
		} else if (currentTheme == 2) {
			setTheme(R.style.AppTheme_purple);
		} else if (currentTheme == 3) {
			setTheme(R.style.AppTheme_red);
		} else if (currentTheme == 4) {
			setTheme(R.style.AppTheme_Orange);
		} else if (currentTheme == 5) {
			setTheme(R.style.AppTheme_Light_blue);
		}else if (currentTheme == 6) {
			setTheme(R.style.AppTheme_Blue_and_gray);
		}else if (currentTheme == 7) {
			setTheme(R.style.AppTheme_Pink);
		}else if (currentTheme == 8) {
			setTheme(R.style.AppTheme_brown);
		}
		else if (currentTheme == 9) {
			setTheme(R.style.AppTheme_DarkSlateBlue);
		}
	}

	@Override
	public void onDestroy() {

		// Before the framework tears down the activity, its content is replaced with the view_null
		// layout.
		setContentView(R.layout.view_null);
		super.onDestroy();
	}

	/**
	 * Only delegates to the framework; nothing is paused here.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			PackageManager packageManager = getPackageManager();
			// getActivityInfo can throw when the component is not found. The empty catch below
			// swallows that, and any other error, so onPageView and the EventBus post still run.
			ActivityInfo ai = packageManager.getActivityInfo(getComponentName(), 0);
			String eventName = ai.loadLabel(packageManager).toString();
			String appName = getResources().getString(R.string.app_name);
			// When the activity has no label of its own, loadLabel returns the application label,
			// which equals app_name. In that case the simple class name is used instead:
			// "a.b.SettingsActivity" gives "SettingsActivity" after its last dot.
			if (eventName == null || "".equals(eventName) || appName.equals(eventName)) {
				String fullName = ai.name;
				eventName = fullName.substring(fullName.lastIndexOf(".") + 1);
			}
			FlurryAgent.logEvent(eventName);
		} catch (Exception e) {
		}
		FlurryAgent.onPageView();

		PageViewEvent pageViewEvent = new PageViewEvent();
		// A new PageViewEvent is posted on every resume, so subscribers see one event per time the
		// activity comes to the foreground.
		EventBus.getDefault().post(pageViewEvent);
	}

	@Override
	public void onStart() {
		// The Flurry session is opened here and closed in onStop, so each visible period of the
		// activity makes one start and end pair.
		FlurryAgent.onStartSession(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
