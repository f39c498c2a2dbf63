/*
 * Runs a one-tap battery saving pass and shows its result, then fades in a result panel after 500
 * ms. When the launching intent asks for cleaning, it binds a remote battery service and listens
 * for battery broadcasts to keep voltage, level and remaining capacity current. A worker thread
 * then builds a list of running user apps, and a main-thread Handler either finishes at once or
 * starts a second thread. That thread estimates saved time per app from the service's usage
 * records, stops each app and posts back to show hours and minutes, add them to a stored running
 * total and record a result through the service. Fields such as remoteService, runningProcesses,
 * savedMillis and the battery values are written on one thread and read on another, and the
 * Handler's message order keeps those reads after the writes.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.AppUtils2;
import unnamed.SharedPrefsProvider;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.BatterySaverResultBean;
import com.fentedex.battery.model.database.WhiteListBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.IBatteryService;
import unnamed.AppPowerItem;
import unnamed.TimeTracker;
import unnamed.IgnoreListConfig;
import unnamed.AppUtils;

/**
 * A pulsing "calculating" view runs until the Handler cancels it, and its cancel callback swaps in
 * the time panel.
 */
public class WidgetOneResultActivity extends Activity {
	View calculateLayout;
	View timeLayout;
	boolean isDoClean = false;
	private TextView calculatingText;
	/**
	 * Estimated saved milliseconds summed by killTask on a worker thread; the Handler reads it
	 * only after MESSAGE_HIDE_PROGRESS, which killTask posts after its loop.
	 */
	private long savedMillis = 0;
	/**
	 * Battery percent, remaining capacity rounded down to a multiple of 10, and voltage in volts,
	 * all set by batteryReceiver and read by killTask; they stay 0 until the first broadcast
	 * arrives.
	 */
	private int batteryLevel = 0;
	private int remainingCapacity = 0;
	private double voltage = 0;
	/**
	 * Design capacity read once in onCreate, before the receiver is registered, so every broadcast
	 * scales against it.
	 */
	private double batteryCapacity = 0;
	private View resultLayout;
	private TextView hourText;
	private TextView minuteText;
	private TextView hourUnitText;
	private TextView minuteUnitText;
	private TextView savingResultDesc;
	/**
	 * Null until the worker thread in onCreate assigns it; MESSAGE_KILL_PROC is sent only after
	 * that assignment, so the Handler and killTask see a filled list.
	 */
	private ArrayList<AppPowerItem> runningProcesses;
	private ObjectAnimator pulseAnimator;
	private ResultHandler resultHandler;
	/**
	 * Message codes for the Handler: scale in the result panel, run or skip the kill pass, and
	 * show the final figures.
	 */
	private static final int MESSAGE_SHOW_PROGRESS = 1;
	private static final int MESSAGE_KILL_PROC = 3;
	private static final int MESSAGE_HIDE_PROGRESS = 5;
	/**
	 * Null until onServiceConnected runs; getCleanableProcesses blocks on it, and killTask uses it
	 * without a check because it runs only after that wait.
	 */
	private IBatteryService remoteService = null;

	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, final Intent intent) {
			// Battery-changed is a sticky broadcast, so registering in onCreate delivers the
			// current state right away, ahead of the kill pass.
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				final int voltageTemp = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

				// Voltage is normalised by its size: 4200 is read as millivolts (4.2 V), 420 as
				// hundredths (4.2 V), and a single digit such as 4 as whole volts (4.0 V).
				if (voltageTemp < 1000) {
					if (voltageTemp >= 10) {
						voltage = voltageTemp / 100D;

					} else {
						voltage = voltageTemp / 1D;
					}
				} else {
					voltage = voltageTemp / 1000D; // mV->V
				}
				final int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				final int curLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				// Integer percent of the reported scale: level 45 of scale 100 gives 45, and level
				// 90 of scale 200 also gives 45.
				batteryLevel = (curLevel * 100) / batteryScale;

				// This uses batteryLevel from this broadcast, updated just above.
				remainingCapacity = (int) (batteryCapacity * batteryLevel / 100);
				// Worked example: capacity 2850 at 47 percent gives 1339 after the int cast, and
				// this step drops it to 1330.
				remainingCapacity = remainingCapacity / 10 * 10;
			}
		}
	};

	/**
	 * Static and holding the activity only weakly, so delayed messages don't keep a destroyed
	 * activity alive; if it has been collected, the message is ignored.
	 */
	public static final class ResultHandler extends Handler {

		private WeakReference<WidgetOneResultActivity> activityRef;

		public ResultHandler(Activity activity) {
			activityRef = new WeakReference<WidgetOneResultActivity>((WidgetOneResultActivity) activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			final WidgetOneResultActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
			case MESSAGE_SHOW_PROGRESS:
				// Makes the result panel visible and grows and fades it from 0 to 1 together over
				// one second.
				activity.resultLayout.setVisibility(View.VISIBLE);
				ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
				va.setDuration(1000L);
				va.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public final void onAnimationUpdate(ValueAnimator animation) {
						float updatedAnimatedValue = ((Float) animation.getAnimatedValue()).floatValue();
						activity.resultLayout.setScaleX(updatedAnimatedValue);
						activity.resultLayout.setScaleY(updatedAnimatedValue);
						activity.resultLayout.setAlpha(updatedAnimatedValue);

					}
				});
				va.start();
				// The listener is attached after start, and all four of its callbacks are empty.
				va.addListener(new AnimatorListener() {

					@Override
					public final void onAnimationStart(Animator paramAnimator) {
					}

					@Override
					public final void onAnimationRepeat(Animator paramAnimator) {
					}

					@Override
					public final void onAnimationEnd(Animator paramAnimator) {
					}

					@Override
					public final void onAnimationCancel(Animator paramAnimator) {
					}
				});
				break;
			// Reached 500 ms after the cleanable list is built. A non-empty list hands off to
			// killTask, which later posts MESSAGE_HIDE_PROGRESS. An empty list resets saved time
			// to 0 and finishes here.
			case MESSAGE_KILL_PROC:
				if (activity.runningProcesses.size() <= 0) {
					activity.savedMillis = 0;
					if (activity.savedMillis > 0) {
						activity.savingResultDesc.setText(R.string.activity_result_saved_time);
						activity.findViewById(R.id.linear_time).setVisibility(View.VISIBLE);
						long tmp = activity.savedMillis / 1000;
						activity.saveTotalTime(activity.getTotalTime() + tmp);
						long hour = tmp / 3600;
						long rest = tmp % 3600;
						long min;
						// minutes are rounded up
						if (rest % 60 != 0) {
							min = rest / 60 + 1;
						} else {
							min = rest / 60;
						}
						TextView hourHtv = (TextView) activity.findViewById(R.id.text_hour);
						TextView minHtv = (TextView) activity.findViewById(R.id.text_minute);
						hourHtv.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
						minHtv.setText(min < 10 ? "0" + min : String.valueOf(min));
					} else {
						activity.savingResultDesc.setText(R.string.activity_result_optimized);
						activity.findViewById(R.id.linear_time).setVisibility(View.GONE);
					}
					if (activity.remoteService != null) {
						// A result record is saved only when the service is bound, saved time is
						// positive and a stored location JSON exists.
						String info = SharedPrefsProvider.getLocalStatShared(activity).getString("location_address", "");
						if (!TextUtils.isEmpty(info)) {
							if (activity.savedMillis > 0) {
								try {
									JSONObject infoJson = new JSONObject(info);
									String cityName = infoJson.getString("city");
									String cityCode = infoJson.getString("city_code");
									String countryName = infoJson.getString("country");
									String countryCode = infoJson.getString("country_code");
									BatterySaverResultBean bsrb = new BatterySaverResultBean();
									long time = System.currentTimeMillis();
									bsrb.duration = time / 1000;
									bsrb.savedTime = activity.getTotalTime();
									bsrb.startTime = activity.savedMillis / 1000;
									bsrb.packageName = cityName;
									bsrb.appName = cityCode;
									bsrb.iconPath = countryName;
									bsrb.summary = countryCode;
									bsrb.level = 0;
									bsrb.detail = BatteryUtils.getDateStringForToday2();

									activity.remoteService.saveBatterySaverResult(bsrb);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Cancelling the pulse runs its onAnimationCancel, which fades out the
					// calculating view and slides in the time panel.
					activity.pulseAnimator.cancel();
					return;
				} else {
					new Thread(activity.killTask).start();
					return;
				}

			// Posted by killTask once every listed package has been handled, whether or not its
			// steps threw.
			case MESSAGE_HIDE_PROGRESS:
				if (activity.savedMillis > 0) {
					activity.savingResultDesc.setText(R.string.activity_result_saved_time);
					activity.findViewById(R.id.linear_time).setVisibility(View.VISIBLE);
					long tmp = activity.savedMillis / 1000;
					// Adds this run's seconds to the stored total before the record below reads
					// getTotalTime, so the record carries the updated total.
					activity.saveTotalTime(activity.getTotalTime() + tmp);
					// Worked example: 3,725,000 ms gives tmp 3725 s, hour 1 and rest 125; 125 % 60
					// is 5, so min becomes 3 and the panel shows "01" and "03".
					long hour = tmp / 3600;
					long rest = tmp % 3600;
					long min;
					// minutes are rounded up
					if (rest % 60 != 0) {
						min = rest / 60 + 1;
					} else {
						min = rest / 60;
					}
					
					TextView hourHtv = (TextView) activity.findViewById(R.id.text_hour);
					TextView minHtv = (TextView) activity.findViewById(R.id.text_minute);
					// Values under 10 get a leading zero, giving two-digit text; values of 100 or
					// more show in full.
					hourHtv.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
					minHtv.setText(min < 10 ? "0" + min : String.valueOf(min));
				} else {
					activity.savingResultDesc.setText(R.string.activity_result_optimized);
					activity.findViewById(R.id.linear_time).setVisibility(View.GONE);
				}

				if (activity.remoteService != null) {
					// Any missing key in the stored JSON throws JSONException, which the catch
					// swallows, so no record is written.
					String info = SharedPrefsProvider.getLocalStatShared(activity).getString("location_address", "");
					if (!TextUtils.isEmpty(info)) {
						if (activity.savedMillis > 0) {
							try {
								JSONObject infoJson = new JSONObject(info);
								String cityName = infoJson.getString("city");
								String cityCode = infoJson.getString("city_code");
								String countryName = infoJson.getString("country");
								String countryCode = infoJson.getString("country_code");
								// Fields are filled as the code assigns them: duration holds the
								// current epoch seconds, savedTime the new running total,
								// startTime this run's seconds, the four text fields take the city
								// and country values, and detail takes today's date string.
								BatterySaverResultBean bsrb = new BatterySaverResultBean();
								long time = System.currentTimeMillis();
								bsrb.duration = time / 1000;
								bsrb.savedTime = activity.getTotalTime();
								bsrb.startTime = activity.savedMillis / 1000;
								bsrb.packageName = cityName;
								bsrb.appName = cityCode;
								bsrb.iconPath = countryName;
								bsrb.summary = countryCode;
								bsrb.level = 0;
								bsrb.detail = BatteryUtils.getDateStringForToday2();

								activity.remoteService.saveBatterySaverResult(bsrb);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				activity.pulseAnimator.cancel();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on a background thread over runningProcesses. For each package it derives a usage share
	 * from the service, adds a clamped saved-time estimate, then tries several ways to stop the
	 * package. A remote failure skips that package's estimate and stop, and the loop goes on.
	 */
	private Runnable killTask = new Runnable() {

		@Override
		final public void run() {
			for (int i = 0; i < runningProcesses.size(); i++) {
				String pkgName = runningProcesses.get(i).packageName;
				try {
					BatteryBean bb = remoteService.findBatteryBeanByPkgName(pkgName);
					BatteryBean lionBb = remoteService.findBatteryBeanByPkgName("com.fentedex.battery");
					// The records come from three lookups: by the listed package, by this app's
					// own package, and by uid -1. Their startTime field serves as the usage amount
					// in the share below.
					BatteryBean usbFlatBb = remoteService.findBatteryBeanByUid(-1);
					float percent = 0;
					// share of the total usage, leaving out this app's own usage when known
					if (usbFlatBb != null && bb != null) {
						if (lionBb == null) {
							percent = bb.startTime / (float) usbFlatBb.startTime;
						} else {
							if (usbFlatBb.startTime > 0) {
								percent = bb.startTime / (float) (usbFlatBb.startTime - lionBb.startTime);
							}
						}
					}
					// A 0/0 division yields NaN, and it is reset to 0 here so it never reaches
					// savedMillis.
					if (Float.isNaN(percent)) {
						percent = 0;
					}
					// The estimate is usable time times the share, then clamped. For example,
					// 400000 × 0.075 = 30000 adds 30000 / 3 = 10000. Anything under 20000, 0
					// included, adds 20000, and anything over 100000 adds 100000.
					float csm = DeviceUtils.getUsableTime(WidgetOneResultActivity.this, batteryLevel, remainingCapacity, voltage) * percent;
					if (csm > 100000) {
						savedMillis = savedMillis + 100000;
					} else if (csm < 20000) {
						savedMillis = savedMillis + 20000;
					} else {
						savedMillis = (long) (savedMillis + csm / 3);
					}
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					try {
						// Four stop attempts run in order: restartPackage, forceStopPackage
						// through reflection, since it is not in the public ActivityManager API, a
						// kill signal, and killBackgroundProcesses. The first one that throws ends
						// the sequence, but the saved time already added is kept.
						am.restartPackage(pkgName);
						Method method = am.getClass().getDeclaredMethod("forceStopPackage", new Class[] { String.class });
						method.setAccessible(true);
						method.invoke(am, new Object[] { pkgName });

						amKillProcess(pkgName);

						am.killBackgroundProcesses(pkgName);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					
				}

			}
			// Always sent after the loop, so the result panel and pulse cancel run even if every
			// package failed.
			resultHandler.sendEmptyMessage(MESSAGE_HIDE_PROGRESS);
		}
	};

	/**
	 * Builds the list in two passes: running app processes first, then packages with running
	 * services not already added. Each pass skips whitelisted, system, input-method and
	 * must-ignore packages, plus names containing this app's package word. It blocks until the
	 * service binds, so it must not run on the main thread.
	 */
	private List<AppPowerItem> getCleanableProcesses() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		final PackageManager pm = getPackageManager();
		final List<AppPowerItem> cleanableApps = new ArrayList<AppPowerItem>();
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		Set<String> cacheAppSet = new HashSet<String>();
		List<String> whiteListCache = new ArrayList<String>();
		try {
			// wait until the remote service is bound
			while(remoteService == null)
				SystemClock.sleep(100);
			List<WhiteListBean> whiteListBeans = remoteService.findAllWhiteList();
			for(WhiteListBean wlb: whiteListBeans){
				whiteListCache.add(wlb.getPackageinfo());
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		if (procInfos != null) {
			for (int i = 0; i < procInfos.size(); i++) {
				int pid = procInfos.get(i).pid;
				// The process name is used as the package name. A process named with a suffix
				// fails getPackageInfo, and the empty catch skips it.
				String pkgName = procInfos.get(i).processName;
				try {
					if (whiteListCache.size() > 0 && whiteListCache.contains(pkgName)) {
						continue;
					}
					PackageInfo packageinfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
					if (AppUtils2.isThisASystemPackage(pm, packageinfo)) {
						continue;
					}
					ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);

					if (!pkgName.toLowerCase().contains("fentedex") && !AppUtils2.isInputMethodApp(this, procInfos.get(i).processName) &&
							!IgnoreListConfig.getMustIgnoreSysPkg().contains(procInfos.get(i).processName)) {
						AppPowerItem appInfo = new AppPowerItem();
						appInfo.packageName = pkgName;
						appInfo.label = applicationInfo.loadLabel(pm).toString();
						appInfo.pid = pid;
						cacheAppSet.add(appInfo.packageName);
						cleanableApps.add(appInfo);
					}
				} catch (Exception e) {
				}
			}
		}

		// This pass adds packages that have a running service but no app process entry, and stores
		// the service's pid.
		List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo rsi : runningServices) {
			int pid = rsi.pid;
			String pkgName = rsi.service.getPackageName();
			if (whiteListCache.size() > 0 && whiteListCache.contains(pkgName)) {
				continue;
			}
			try {
				PackageInfo packageinfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
				if (AppUtils2.isThisASystemPackage(pm, packageinfo)) {
					continue;
				}
				if (pkgName.toLowerCase().contains("fentedex") || AppUtils2.isInputMethodApp(this, pkgName)) {
					continue;
				}
				if (IgnoreListConfig.getMustIgnoreSysPkg().contains(pkgName)) {
					continue;
				}
				// cacheAppSet holds every package added so far, so a package found in both passes
				// appears once.
				if (cacheAppSet.contains(pkgName)) {
					continue;
				}

				ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);

				AppPowerItem app = new AppPowerItem();

				app.label = applicationInfo.loadLabel(pm).toString();
				app.packageName = pkgName;
				app.pid = pid;

				cacheAppSet.add(app.packageName);

				cleanableApps.add(app);
			} catch (Exception e) {
			}
		}
		return cleanableApps;
	}

	/**
	 * set the language
	 */
	private void setLocale(Locale l) {
		// Changes the locale of this activity's resources, so strings the code sets after this
		// call resolve in the chosen language.
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		configuration.locale = l;
		resources.updateConfiguration(configuration, dm);

	}

	/**
	 * Compares each running process name exactly with the given string and sends a kill signal to
	 * each matching pid.
	 */
	public void amKillProcess(String proName) {
		int pid;

		ActivityManager acm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = acm.getRunningAppProcesses();

		for (Iterator i = procInfos.iterator(); i.hasNext();) {
			ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) i.next();
			if (appProcess.processName.equals(proName)) {
				pid = appProcess.pid;
				Process.sendSignal(pid, Process.SIGNAL_KILL);
			}

		}
	}

	/**
	 * The stored running total in seconds, 0 when nothing is saved yet; saveTotalTime writes the
	 * same key.
	 */
	public Long getTotalTime() {
		SharedPreferences sharedPreferences = this.getSharedPreferences("total_save_time_sf", MODE_PRIVATE);
		return sharedPreferences.getLong("total_save_time", 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_one_result);

		try {
			SharedPreferences settingSP = SharedPrefsProvider.getLocalSettingShared(this);
			Locale locale = Locale.ENGLISH;
			// A stored setting is matched first against exact codes, then by substring in this
			// order, so "zh-TW" maps to Taiwan. A value that matches nothing keeps English.
			if (settingSP.contains("lion_language")) {
				String lang = settingSP.getString("lion_language", "DEFAULT");
				if (lang.equals("zh")) {
					locale = Locale.SIMPLIFIED_CHINESE;
				} else if (lang.equals("zh-TW")) {
					locale = Locale.TAIWAN;
				} else if (lang.equals("TW")) {
					locale = Locale.TAIWAN;
				} else if (lang.equals("CN")) {
					locale = Locale.SIMPLIFIED_CHINESE;
				} else if (lang.contains("de")) {
					locale = Locale.GERMAN;
				} else if (lang.contains("pt")) {
					locale = new Locale("pt");
				} else if (lang.contains("ja")) {
					locale = Locale.JAPANESE;
				} else if (lang.contains("ru")) {
					locale = new Locale("ru");
				} else if (lang.contains("th")) {
					locale = new Locale("th");
				} else if (lang.contains("es")) {
					locale = new Locale("es");
				} else if (lang.contains("fr")) {
					locale = new Locale("fr");
				} else if (lang.contains("it")) {
					locale = new Locale("it");
				} else if (lang.contains("in")) {
					locale = new Locale("in");
				} else if (lang.contains("tr")) {
					locale = new Locale("tr");
				} else if (lang.contains("ko")) {
					locale = new Locale("ko");
				} else if (lang.contains("vi")) {
					locale = new Locale("vi");
				} else if (lang.contains("hi")) {
					locale = new Locale("hi");
				} else if (lang.contains("ar")) {
					locale = new Locale("ar");
				} else if (lang.contains("en")) {
					locale = Locale.ENGLISH;
				}
			} else {
				// judge the language by system
				Locale language = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
				if (language.getCountry().equals("TW") || language.getCountry().equals("HK")) {
					locale = Locale.TAIWAN;
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "TW").commit();
				} else if (language.getCountry().equals("CN")) {
					locale = Locale.SIMPLIFIED_CHINESE;
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "CN").commit();
				} else if (language.getLanguage().contains("de")) {
					locale = Locale.GERMAN;
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "de").commit();
				}else if (language.getLanguage().contains("pt")) {
					locale = new Locale("pt");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "pt").commit();
				}else if (language.getLanguage().contains("ru")) {
					locale = new Locale("ru");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ru").commit();
				}else if (language.getLanguage().contains("ja")) {
					locale = Locale.JAPANESE;
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ja").commit();
				}else if (language.getLanguage().contains("th")) {
					locale = new Locale("th");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "th").commit();
				}else if (language.getLanguage().contains("es")) {
					locale = new Locale("es");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "es").commit();
				}else if (language.getLanguage().contains("fr")) {
					locale = new Locale("fr");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "fr").commit();
				}else if (language.getLanguage().contains("it")) {
					locale = new Locale("it");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "it").commit();
				}else if (language.getLanguage().contains("in")) {
					locale = new Locale("in");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "in").commit();
				}else if (language.getLanguage().contains("tr")) {
					locale = new Locale("tr");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "tr").commit();
				}else if (language.getLanguage().contains("ko")) {
					locale = new Locale("ko");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ko").commit();
				}else if (language.getLanguage().contains("vi")) {
					locale = new Locale("vi");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "vi").commit();
				}else if (language.getLanguage().contains("hi")) {
					locale = new Locale("hi");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "hi").commit();
				}else if (language.getLanguage().contains("ar")) {
					locale = new Locale("ar");
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "ar").commit();
				}else {
					locale = Locale.ENGLISH;
					SharedPrefsProvider.getLocalSettingShared(this).edit().putString("lion_language", "en").commit();
				}
			}
			setLocale(locale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The layout was inflated before setLocale, so the labels below are set again explicitly
		// to pick up the chosen language.
		resultLayout = findViewById(R.id.result_ll);
		this.calculateLayout = findViewById(R.id.ll_calute);
		this.timeLayout = findViewById(R.id.linear_time);
		this.hourText = ((TextView) this.findViewById(R.id.text_hour));
		this.minuteText = ((TextView) this.findViewById(R.id.text_minute));
		this.savingResultDesc = ((TextView) this.findViewById(R.id.quick_saving_result_desc_tv));
		this.hourUnitText = ((TextView) this.findViewById(R.id.text_hour_unit));
		this.minuteUnitText = ((TextView) this.findViewById(R.id.text_minute_unit));
		this.calculatingText = ((TextView) this.findViewById(R.id.tv_calculating));
		this.calculatingText.setText(R.string.calculating);
		hourUnitText.setText(R.string.main_text_hour_unit);
		minuteUnitText.setText(R.string.main_text_minute_unit);

		// Created before any thread or delayed message that posts to it.
		resultHandler = new ResultHandler(this);
		// Pulses the calculating view's alpha 1 → 0.5 → 1 every 1.5 s with no end, until the
		// Handler or onDestroy cancels it.
		pulseAnimator = ObjectAnimator.ofFloat(calculateLayout, "alpha", 1f, 0.5f, 1f);
		pulseAnimator.setDuration(1500);
		pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
		pulseAnimator.addListener(new AnimatorListener() {

			@Override
			public final void onAnimationStart(Animator paramAnimator) {
			}

			@Override
			public final void onAnimationRepeat(Animator paramAnimator) {
			}

			@Override
			public final void onAnimationEnd(Animator paramAnimator) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// Fades from the current alpha to 0. The 1000 ms set here is replaced by the 800
				// ms set where it starts.
				ValueAnimator va = ValueAnimator.ofFloat(calculateLayout.getAlpha(), 0f);
				va.setDuration(1000);
				va.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public final void onAnimationUpdate(ValueAnimator animation) {
						float updatedAnimatedValue = ((Float) animation.getAnimatedValue()).floatValue();
						calculateLayout.setAlpha(updatedAnimatedValue);
					}
				});
				va.addListener(new AnimatorListener() {

					@Override
					public final void onAnimationStart(Animator paramAnimator) {
					}

					@Override
					public final void onAnimationRepeat(Animator paramAnimator) {
					}

					@Override
					public final void onAnimationEnd(Animator animation) {
						// Slides the time panel in from 350 px to the right over 800 ms, then
						// hides the calculating view and shows the panel.
						ObjectAnimator anim = ObjectAnimator.ofFloat(timeLayout, "translationX", 350f, 0f);
						anim.setDuration(800);
						anim.start();

						calculateLayout.setVisibility(View.GONE);
						timeLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public final void onAnimationCancel(Animator paramAnimator) {
					}
				});
				va.setDuration(800).start();

			}
		});
		this.batteryCapacity = DeviceUtils.getBatteryCapacity((PBApplication) getApplication());

		// isDoClean defaults to false when the extra is absent.
		if (getIntent().hasExtra("isDoClean")) {
			isDoClean = getIntent().getBooleanExtra("isDoClean", false);
		}
		if (isDoClean) {
			// Binding, the battery receiver and the pulse all start before the worker thread, and
			// the thread waits in getCleanableProcesses until the binding completes.
			bindService(new Intent(this, PowerBatteryRemoteService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
			IntentFilter batteryFilter = new IntentFilter();
			batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(this.batteryReceiver, batteryFilter);
			pulseAnimator.start();
			new Thread(new Runnable() {
				@Override
				public final void run() {
					runningProcesses = (ArrayList<AppPowerItem>) getCleanableProcesses();
					// The list is assigned before this message is queued, so MESSAGE_KILL_PROC
					// always sees it.
					resultHandler.sendEmptyMessageDelayed(MESSAGE_KILL_PROC, 500);
				}
			}).start();
		}else{
			// Without cleaning, only the optimized text is shown, and both the time and
			// calculating panels are hidden.
			savingResultDesc.setText(R.string.activity_result_optimized);
			this.timeLayout.setVisibility(View.GONE);
			this.calculateLayout.setVisibility(View.GONE);
		}
		// Sent on both paths, so the result panel always scales in after 500 ms.
		resultHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 500);

	}

	@Override
	protected void onDestroy() {
		// Each teardown step has its own try, so a failed unbind or unregister, as on the no-clean
		// path where neither was done, doesn't skip the steps after it.
		try {
			if (pulseAnimator != null && pulseAnimator.isRunning()) {
				pulseAnimator.cancel();
			}
		} catch (Exception e) {
		}
		try {
			this.unbindService(this.serviceConnection);
		} catch (Exception e) {
		}
		try {
			this.unregisterReceiver(this.batteryReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Overwrites the stored total with the given value; callers pass the old total plus the new
	 * seconds. commit writes it at once, and a TimeTracker with the value is posted on the default
	 * EventBus. Returns false if any step throws.
	 */
	public Boolean saveTotalTime(long time) {
		try {
			SharedPreferences sharedPreferences = this.getSharedPreferences("total_save_time_sf", MODE_PRIVATE);
			Editor spe = sharedPreferences.edit();
			spe.putLong("total_save_time", time);
			spe.commit();
			TimeTracker tt = new TimeTracker();
			tt.setTime(time);
			EventBus.getDefault().post(tt);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the binder to the service interface. Setting this field releases the wait
			// in getCleanableProcesses, and nothing clears it on disconnect.
			remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {

		}

	};

}
