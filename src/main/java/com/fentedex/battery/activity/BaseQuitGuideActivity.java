/*
 * Base for plain, non-fragment screens. It sets the interface language on creation and reports
 * each resume to Flurry and the event bus. onCreate reads the "lion_language" preference, or
 * derives a code from the device locale and saves it, and applies the matching Locale through
 * setLocale. Unlike the fragment bases, it sets no theme and sends nothing to UserPathRecorder.
 * onStart and onStop wrap a Flurry session around the visible period.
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

public class BaseQuitGuideActivity extends Activity {
	private boolean	guideShown		= false;
	private boolean	exitRequested	= false;
	private boolean	backPressed		= false;
	/**
	 * Set on each resume to the label or class name that was logged.
	 */
	private String	pageName;

	/**
	 * Sets the locale on the shared Configuration and reapplies it with the current display
	 * metrics, so later string and layout lookups use that language.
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

		try {
			SharedPreferences preferences = SharedPrefsProvider.getLocalSettingShared(this);

			// A saved language is applied directly here, and nothing is written back.
			if (preferences.contains("lion_language")) {
				String language = preferences.getString("lion_language", "DEFAULT");
				// Here "zh" maps to Locale.TAIWAN, as "zh-TW" and "TW" do, while "CN" gives
				// simplified Chinese; the remaining substring tests stop at the first hit, and an
				// unmatched code ends in English.
				if (language.equals("zh")) {
					setLocale(Locale.TAIWAN);
				} else if (language.equals("zh-TW")) {
					setLocale(Locale.TAIWAN);
				} else if (language.equals("TW")) {
					setLocale(Locale.TAIWAN);
				} else if (language.equals("CN")) {
					setLocale(Locale.SIMPLIFIED_CHINESE);
				} else if (language.contains("de")) {
					setLocale(Locale.GERMAN);
				} else if (language.contains("pt")) {
					setLocale(new Locale("pt"));
				} else if (language.contains("ja")) {
					setLocale(Locale.JAPANESE);
				} else if (language.contains("ru")) {
					setLocale(new Locale("ru"));
				} else if (language.contains("th")) {
					setLocale(new Locale("th"));
				} else if (language.contains("es")) {
					setLocale(new Locale("es"));
				} else if (language.contains("fr")) {
					setLocale(new Locale("fr"));
				} else if (language.contains("it")) {
					setLocale(new Locale("it"));
				} else if (language.contains("in")) {
					setLocale(new Locale("in"));
				} else if (language.contains("tr")) {
					setLocale(new Locale("tr"));
				} else if (language.contains("ko")) {
					setLocale(new Locale("ko"));
				} else if (language.contains("vi")) {
					setLocale(new Locale("vi"));
				} else if (language.contains("hi")) {
					setLocale(new Locale("hi"));
				} else if (language.contains("ar")) {
					setLocale(new Locale("ar"));
				} else {
					setLocale(Locale.ENGLISH);
				}
			} else {
				// With no saved language, the device locale is matched and the resulting code is
				// committed, so the next onCreate takes the saved-language branch.
				Locale cLocale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());

				// Country is checked before language, so zh_HK and zh_TW save "TW" and get
				// Locale.TAIWAN. A device language that matches nothing, such as nl, saves "en".
				if (cLocale.getCountry().equals("TW") || cLocale.getCountry().equals("HK")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "TW").commit();
					setLocale(Locale.TAIWAN);
				} else if (cLocale.getCountry().equals("CN")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "CN").commit();
					setLocale(Locale.SIMPLIFIED_CHINESE);
				} else if (cLocale.getLanguage().contains("de")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "de").commit();
					setLocale(Locale.GERMAN);
				} else if (cLocale.getLanguage().contains("pt")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "pt").commit();
					setLocale(new Locale("pt"));
				} else if (cLocale.getLanguage().contains("ru")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ru").commit();
					setLocale(new Locale("ru"));
				} else if (cLocale.getLanguage().contains("ja")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ja").commit();
					setLocale(Locale.JAPANESE);
				} else if (cLocale.getLanguage().contains("th")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "th").commit();
					setLocale(new Locale("th"));
				} else if (cLocale.getLanguage().contains("es")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "es").commit();
					setLocale(new Locale("es"));
				} else if (cLocale.getLanguage().contains("fr")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "fr").commit();
					setLocale(new Locale("fr"));
				} else if (cLocale.getLanguage().contains("it")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "it").commit();
					setLocale(new Locale("it"));
				} else if (cLocale.getLanguage().contains("in")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "in").commit();
					setLocale(new Locale("in"));
				} else if (cLocale.getLanguage().contains("tr")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "tr").commit();
					setLocale(new Locale("tr"));
				} else if (cLocale.getLanguage().contains("ko")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ko").commit();
					setLocale(new Locale("ko"));
				} else if (cLocale.getLanguage().contains("vi")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "vi").commit();
					setLocale(new Locale("vi"));
				} else if (cLocale.getLanguage().contains("hi")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "hi").commit();
					setLocale(new Locale("hi"));
				} else if (cLocale.getLanguage().contains("ar")) {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ar").commit();
					setLocale(new Locale("ar"));
				} else {
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "en").commit();
					setLocale(Locale.ENGLISH);
				}
			}
		} catch (Exception e) {
			// A failure in reading preferences or updating resources is only printed, and the
			// activity keeps whatever locale it already had.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Replaces the content with the view_null layout before the framework teardown.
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
		try {
			PackageManager pm = null;
			pm = this.getPackageManager();
			// If this lookup throws, the empty catch skips the Flurry event and leaves pageName
			// unchanged, but the page view and event post below still run.
			ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
			String actLabel = info.loadLabel(pm).toString();
			String appName = this.getResources().getString(R.string.app_name);

			// An empty label, or one equal to app_name (which is what an activity without its own
			// label shows), is replaced by the class name.
			if (actLabel == null || "".equals(actLabel) || appName.equals(actLabel)) {
				String clsname = info.name;

				// lastIndexOf is -1 when there is no dot, so substring(0) returns the whole class
				// name; "x.y.GuideActivity" gives "GuideActivity".
				int last = clsname.lastIndexOf(".");

				String lastName = clsname.substring(last + 1);
				FlurryAgent.logEvent(lastName);
				pageName = lastName;
			} else {
				FlurryAgent.logEvent(actLabel);
				pageName = actLabel;
			}

		} catch (Exception e) {
		}

		// Counts a Flurry page view on every resume.
		FlurryAgent.onPageView();

		// Notifies default EventBus subscribers of the resume.
		EventBus.getDefault().post(new PageViewEvent());
	}

	@Override
	protected void onStart() {
		// Opens the Flurry session before super.onStart; onStop closes it, so the calls come in
		// pairs.
		FlurryAgent.onStartSession(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
