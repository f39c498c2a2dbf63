/*
 * Base for the app's fragment-hosting screens; it chooses the interface language and colour theme
 * when created and reports each resume as a page. onCreate resolves a Locale from the
 * "lion_language" preference, or from the device locale, which it then saves, and applies it to
 * Resources before choosing one of ten styles from the "theme" preference. onResume derives a page
 * name from the manifest label or class name and sends it to Flurry and UserPathRecorder, then
 * broadcasts a PageViewEvent. onStart and onStop bracket a Flurry session.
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
import com.fentedex.battery.util.UserPathRecorder;

import java.util.Locale;

import de.greenrobot.event.EventBus;
import unnamed.PageViewEvent;
import unnamed.SharedPrefsProvider;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Holds the parsed "theme" preference; it is -1 before onCreate.
	 */
	private int	themeIndex	= -1;

	/**
	 * Updates the shared Configuration's locale and reapplies it with the current display metrics;
	 * only resources resolved after this call use the new language.
	 */
	private void setLocale(Locale locale) {
		Configuration config = getResources().getConfiguration();
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		config.locale = locale;
		res.updateConfiguration(config, dm);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			SharedPreferences preferences = SharedPrefsProvider.getLocalSettingShared(this);
			Locale locale = null;

			// A previously saved language always beats the device setting, and reading it here
			// saves nothing.
			if (preferences.contains("lion_language")) {
				String language = preferences.getString("lion_language", "DEFAULT");
				// Exact comparisons handle "zh", "zh-TW", "TW" and "CN"; the rest are substring
				// tests in fixed order where the first hit wins, e.g. "de-AT" gives German and an
				// unknown code such as "en" falls to English.
				if (language.equals("zh")) {
					locale = Locale.SIMPLIFIED_CHINESE;
				} else if (language.equals("zh-TW")) {
					locale = Locale.TAIWAN;
				} else if (language.equals("TW")) {
					locale = Locale.TAIWAN;
				} else if (language.equals("CN")) {
					locale = Locale.SIMPLIFIED_CHINESE;
				} else if (language.contains("de")) {
					locale = Locale.GERMAN;
				} else if (language.contains("pt")) {
					locale = new Locale("pt");
				} else if (language.contains("ja")) {
					locale = Locale.JAPANESE;
				} else if (language.contains("ru")) {
					locale = new Locale("ru");
				} else if (language.contains("th")) {
					locale = new Locale("th");
				} else if (language.contains("es")) {
					locale = new Locale("es");
				} else if (language.contains("fr")) {
					locale = new Locale("fr");
				} else if (language.contains("it")) {
					locale = new Locale("it");
				} else if (language.contains("in")) {
					locale = new Locale("in");
				} else if (language.contains("tr")) {
					locale = new Locale("tr");
				} else if (language.contains("ko")) {
					locale = new Locale("ko");
				} else if (language.contains("vi")) {
					locale = new Locale("vi");
				} else if (language.contains("hi")) {
					locale = new Locale("hi");
				} else if (language.contains("ar")) {
					locale = new Locale("ar");
				} else {
					locale = Locale.ENGLISH;
				}
			} else {
				// With no saved language, the device's language and country are copied into a new
				// Locale and matched. The matching code is committed so later launches read it
				// back through the branch above.
				Locale cLocale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());

				// Country wins over language here: a Hong Kong or Taiwan device is saved as "TW"
				// and shown in traditional Chinese. A zh device in any other region falls through
				// to "en".
				if (cLocale.getCountry().equals("TW") || cLocale.getCountry().equals("HK")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "TW").commit();
					locale = Locale.TAIWAN;
				} else if (cLocale.getCountry().equals("CN")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "CN").commit();
					locale = Locale.SIMPLIFIED_CHINESE;
				} else if (cLocale.getLanguage().contains("de")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "de").commit();
					locale = Locale.GERMAN;
				} else if (cLocale.getLanguage().contains("pt")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "pt").commit();
					locale = new Locale("pt");
				} else if (cLocale.getLanguage().contains("ja")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ja").commit();
					locale = Locale.JAPANESE;
				} else if (cLocale.getLanguage().contains("ru")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ru").commit();
					locale = new Locale("ru");
				} else if (cLocale.getLanguage().contains("th")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "th").commit();
					locale = new Locale("th");
				} else if (cLocale.getLanguage().contains("es")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "es").commit();
					locale = new Locale("es");
				} else if (cLocale.getLanguage().contains("fr")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "fr").commit();
					locale = new Locale("fr");
				} else if (cLocale.getLanguage().contains("it")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "it").commit();
					locale = new Locale("it");
				} else if (cLocale.getLanguage().contains("in")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "in").commit();
					locale = new Locale("in");
				} else if (cLocale.getLanguage().contains("tr")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "tr").commit();
					locale = new Locale("tr");
				} else if (cLocale.getLanguage().contains("ko")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ko").commit();
					locale = new Locale("ko");
				} else if (cLocale.getLanguage().contains("vi")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "vi").commit();
					locale = new Locale("vi");
				} else if (cLocale.getLanguage().contains("hi")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "hi").commit();
					locale = new Locale("hi");
				} else if (cLocale.getLanguage().contains("ar")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ar").commit();
					locale = new Locale("ar");
				} else {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "en").commit();
					locale = Locale.ENGLISH;
				}
			}

			// Any exception from the preference read or the resource update is printed only, and
			// creation continues to the theme step.
			setLocale(locale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The stored string "0" to "9" selects a style; a missing key counts as "0", and any other
		// number leaves the theme untouched.
		this.themeIndex = Integer.parseInt(SharedPrefsProvider.getLocalSettingShared(this).getString("theme", "0"));

		// Must happen before the layout is inflated, since setTheme has no effect on views already
		// created.
		if (this.themeIndex == 0) {
			setTheme(R.style.AppTheme_black);
		} else if (this.themeIndex == 1) {
			setTheme(R.style.AppTheme_Navy_blue);
		} else if (this.themeIndex == 2) {
			setTheme(R.style.AppTheme_purple);
		} else if (this.themeIndex == 3) {
			setTheme(R.style.AppTheme_red);
		} else if (this.themeIndex == 4) {
			setTheme(R.style.AppTheme_Orange);
		} else if (this.themeIndex == 5) {
			setTheme(R.style.AppTheme_Light_blue);
		} else if (this.themeIndex == 6) {
			setTheme(R.style.AppTheme_Blue_and_gray);
		} else if (this.themeIndex == 7) {
			setTheme(R.style.AppTheme_Pink);
		} else if (this.themeIndex == 8) {
			setTheme(R.style.AppTheme_brown);
		} else if (this.themeIndex == 9) {
			setTheme(R.style.AppTheme_DarkSlateBlue);
		}

	}

	@Override
	public void onDestroy() {
		// Replaces the activity's views with the view_null layout before the framework's destroy
		// runs.
		setContentView(R.layout.view_null);
		super.onDestroy();
	}

	/**
	 * Called with a fragment name when the shown fragment changes; the call is passed straight to
	 * UserPathRecorder with this activity.
	 */
	public void onFragmentChange(String fragmentName) {
		UserPathRecorder.onFragmentChange(this, fragmentName);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			PackageManager pm = null;
			pm = this.getPackageManager();
			// getActivityInfo throws if the component cannot be resolved; the empty catch then
			// drops the event and path entry, but the code after the try still runs.
			ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
			String actLabel = info.loadLabel(pm).toString();
			String appName = this.getResources().getString(R.string.app_name);

			// Without its own label an activity reports the application label, so an empty label
			// or one equal to app_name is swapped for the class name.
			if (actLabel == null || "".equals(actLabel) || appName.equals(actLabel)) {
				String clsname = info.name;

				// With no dot, lastIndexOf returns -1 and substring(0) keeps the full name;
				// "a.b.SettingsActivity" yields "SettingsActivity".
				int last = clsname.lastIndexOf(".");

				String lastName = clsname.substring(last + 1);
				FlurryAgent.logEvent(lastName);
				// The same name logged to Flurry goes to UserPathRecorder, so both records line
				// up.
				UserPathRecorder.onPageResume(this, lastName);
			} else {
				FlurryAgent.logEvent(actLabel);
				UserPathRecorder.onPageResume(this, actLabel);
			}

		} catch (Exception e) {
		}

		// Reached on every resume, including when the label lookup above failed.
		FlurryAgent.onPageView();

		// Lets any subscriber on the default EventBus react to each resume.
		EventBus.getDefault().post(new PageViewEvent());
	}

	@Override
	public void onStart() {
		// Starts the Flurry session ahead of super.onStart; onStop ends it, keeping start and end
		// calls balanced.
		FlurryAgent.onStartSession(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
