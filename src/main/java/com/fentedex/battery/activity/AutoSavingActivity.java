/*
 * Runs a one-shot battery-saving pass. A background thread collects running non-system apps that
 * may be stopped, the main-thread handler adds device-setting suggestions and picks the app list,
 * and then those apps are force-stopped one at a time while their icons fly into a spinning
 * graphic. Handler messages drive the flow in this order: MSG_INIT_PHONE_STATE, MSG_INIT_DATA,
 * SHOW_ICON for each app, SHOW_RESULT and HIDE_OLD_ICON. Estimated gained time builds up in
 * savedTimeMillis, powerSaveTime and powerSaveOffset as each app is stopped, and showSavingResult
 * turns those totals into the result screen and persisted statistics. Stopped packages are cached
 * in shared preferences with a timestamp so that they are skipped for 15 minutes, and the bound
 * remote service supplies the whitelist and the per-app battery records.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.BatterySaverResultBean;
import com.fentedex.battery.model.database.WhiteListBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppPowerGroup;
import unnamed.AppPowerItem;
import unnamed.AppUtils2;
import unnamed.AutoSaveBatteryConfig;
import unnamed.BatteryUtils;
import unnamed.CleanStats;
import unnamed.ContentHolder;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import de.greenrobot.event.EventBus;
import unnamed.IBatteryService;
import unnamed.IgnoreListConfig;
import unnamed.ScreenEvent;
import unnamed.SharedPrefsProvider;
import unnamed.SimpleRecord;
import unnamed.TaskResultWrapper;
import unnamed.TimeTracker;

public class AutoSavingActivity extends BaseShortcutActivity implements Handler.Callback {
	/**
	 * Message codes handled by handleMessage; SHOW_ICON and SHOW_RESULT are posted from the icon
	 * animation thread, and HIDE_OLD_ICON from the rotation listener.
	 */
	private static final int SHOW_ICON = 10;
	private static final int SHOW_RESULT = 11;
	private static final int MSG_INIT_DATA = 1;
	private static final int MSG_INIT_PHONE_STATE = 2;
	private static final int HIDE_OLD_ICON = 13;
	LinearLayout resultLayout;
	private RelativeLayout rootLayout;
	private ImageView innerRotationImage;
	private ImageView outerRotationImage;
	/**
	 * Set only when the user opens PowerSavingActivity from the result card; onDestroy checks it
	 * to decide whether to end the whole process.
	 */
	boolean launchedPowerSaver;
	/**
	 * Filled on the onCreate background thread with the killable-app group (count 0), then
	 * extended on the main thread with the settings group (count 1) before MSG_INIT_DATA reads it.
	 */
	List<TaskResultWrapper> resultGroups = null;
	Handler handler = new Handler(this);
	IBatteryService remoteService = null;
	RelativeLayout rotationBgLayout;
	private boolean resetFlag = false;
	private TextView settingText;
	View closeLayout = null;
	boolean animationDone = false;
	TextView resultDescText;

	/**
	 * Set by SHOW_RESULT and polled by the rotation animator on each repeat; the loading graphic
	 * gives way to the result only after this becomes true.
	 */
	boolean resultReady;

	private LinearLayout nativeAdContainer;
	View settingLayout;
	View powerSaveLayout;
	private boolean serviceBound;
	TextView recommendPowerSaverText;

	/**
	 * powerSaveTime minus powerSaveOffset is the extra time shown on the power-saver
	 * recommendation; killNextApp adds to both, using different clamps.
	 */
	long powerSaveTime;
	long powerSaveOffset;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			AutoSavingActivity.this.remoteService = IBatteryService.BatteryServiceStub.asInterface(binder);
			AutoSavingActivity.this.serviceBound = true;
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			AutoSavingActivity.this.remoteService = null;
			AutoSavingActivity.this.serviceBound = false;
		}
	};

	/**
	 * Default geometry for the icon burst; onCreate replaces centerX, centerY and orbitRadius with
	 * values derived from the screen and the rotation layout.
	 */
	private int centerX = 300;
	private int centerY = 400;
	private int orbitRadius = 200;
	private int bubbleX = 300;
	private int bubbleY = 400;
	private int bubbleSize = 80;
	/**
	 * After MSG_INIT_DATA this is the same list object as the selected group's items; killNextApp
	 * removes from its head until it is empty.
	 */
	List<AppPowerItem> pendingApps = new ArrayList<>();
	/**
	 * Collects the label of each animated app, one per line.
	 */
	StringBuffer appNamesBuffer = new StringBuffer();
	List<ContentHolder<AppPowerGroup>> selectedItems = null;

	int batteryLevel = 0;
	long savedTimeMillis = 0;
	double batteryVoltage = 0;
	int estimatedPercent = 0;
	private double batteryCapacity = 0;

	/**
	 * Keeps batteryVoltage, batteryLevel and estimatedPercent current for killNextApp's
	 * usable-time estimate.
	 */
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
				int i = intent.getIntExtra("voltage", 0);
				// Raw voltage is normalised to volts by magnitude: 4200 becomes 4.2 (millivolts),
				// 420 becomes 4.2 (divided by 100), and 4 stays 4.0.
				if (i < 1000) {
					if (i >= 10) {
						AutoSavingActivity.this.batteryVoltage = (i / 100.0D);
					} else {
						AutoSavingActivity.this.batteryVoltage = (i / 1.0D);
					}
				} else {
					AutoSavingActivity.this.batteryVoltage = (i / 1000.0D);
				}
				int j = intent.getIntExtra("scale", 0);
				int k = intent.getIntExtra("level", 100);
				// Level is scaled to a percentage, for example level 45 at scale 100 gives 45.
				AutoSavingActivity.this.batteryLevel = (k * 100 / j);
				// This uses batteryLevel from this broadcast, updated just above.
				AutoSavingActivity.this.estimatedPercent = ((int) (AutoSavingActivity.this.batteryCapacity * AutoSavingActivity.this.batteryLevel / 100.0D));
				// Integer division rounds down to a multiple of ten, for example capacity 2915 at
				// 45% gives 1311, which becomes 1310.
				AutoSavingActivity.this.estimatedPercent = (AutoSavingActivity.this.estimatedPercent / 10 * 10);
			}
		}
	};

	/**
	 * Blocks until the remote service is connected, so it must run off the main thread:
	 * onServiceConnected is delivered on the main thread and would never run if this loop held it.
	 */
	final List<AppPowerItem> getKillableApps() {
		// Drops cache entries older than 15 minutes before the cache is reread, so only recently
		// stopped packages end up in recentSaved.
		pruneRecentCache(this);
		JSONArray tempArray = getCachedJsonArray(this);
		List<String> recentSaved = parsePackageNames(tempArray);

		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		PackageManager packageManager = getPackageManager();
		List<AppPowerItem> killableApps = new ArrayList<>();

		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
		Set packageSet = new HashSet();
		List whitePackages = new ArrayList();

		try {
			// Polls every 100 ms until onServiceConnected sets remoteService; if the whitelist
			// call fails, the list stays empty and no package is skipped as whitelisted.
			while (remoteService == null) {
				SystemClock.sleep(100);
			}
			List whiteList = remoteService.findAllWhiteList();
			Iterator iterator = whiteList.iterator();
			while (iterator.hasNext()) {
				whitePackages.add(((WhiteListBean) iterator.next()).getPackageinfo());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (runningAppProcesses != null) {
			for (int i = 0; i < runningAppProcesses.size(); i++) {
				int pid = runningAppProcesses.get(i).pid;
				String processName = runningAppProcesses.get(i).processName;

				// Process names that are not installed package names, such as names with a process
				// suffix, make getPackageInfo throw, and the empty catch skips them.
				try {
					if (whitePackages.size() > 0 && whitePackages.contains(processName)) {
						continue;
					}
					if (recentSaved.contains(processName)) {
						continue;
					}
					// Only non-system packages pass; the pid is stored in the uid field of each
					// item.
					if (!(AppUtils2.isThisASystemPackage(packageManager, packageManager.getPackageInfo(processName, PackageManager.GET_SIGNATURES)))) {
						ApplicationInfo applicationInfo = packageManager.getApplicationInfo(processName, 0);
						// Packages containing "fentedex", input methods and the must-ignore system
						// packages are always kept.
						if (!processName.toLowerCase().contains("fentedex") && !AppUtils2.isInputMethodApp(this, runningAppProcesses.get(i).processName) && !IgnoreListConfig.getMustIgnoreSysPkg().contains(runningAppProcesses.get(i).processName)) {
							AppPowerItem appPowerItem = new AppPowerItem();
							appPowerItem.packageName = processName;
							appPowerItem.label = applicationInfo.loadLabel(packageManager).toString();
							appPowerItem.uid = pid;
							packageSet.add(appPowerItem.packageName);
							killableApps.add(appPowerItem);
						}
					}
				} catch (Exception e) {
				}
			}
		}

		// Running services add packages that have no visible app process; packageSet stops a
		// package found in the first loop from being added twice.
		Iterator iterator = activityManager.getRunningServices(Integer.MAX_VALUE).iterator();

		int pid;
		String serviceName;
		while (iterator.hasNext()) {
			ActivityManager.RunningServiceInfo runningServiceInfo = (ActivityManager.RunningServiceInfo) iterator.next();
			pid = runningServiceInfo.pid;
			serviceName = runningServiceInfo.service.getPackageName();

			if (whitePackages.size() > 0 && whitePackages.contains(serviceName)) {
				continue;
			}

			if (recentSaved.contains(serviceName)) {
				continue;
			}

			try {
				if (!(AppUtils2.isThisASystemPackage(packageManager, packageManager.getPackageInfo(serviceName, PackageManager.GET_SIGNATURES)))) {
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(serviceName, 0);
					if (!serviceName.toLowerCase().contains("fentedex") && !AppUtils2.isInputMethodApp(this, serviceName) && !IgnoreListConfig.getMustIgnoreSysPkg().contains(serviceName)) {
						if (packageSet.contains(serviceName)) {
							continue;
						}
						AppPowerItem appPowerItem = new AppPowerItem();
						appPowerItem.label = applicationInfo.loadLabel(packageManager).toString();
						appPowerItem.packageName = serviceName;
						appPowerItem.uid = pid;
						packageSet.add(appPowerItem.packageName);
						killableApps.add(appPowerItem);
					}
				}
			} catch (Exception e) {
			}
		}

		return killableApps;
	}

	/**
	 * Each cache entry holds a comma-joined package list under "key_package"; entries are split
	 * back into single names, and a malformed entry stops parsing but keeps the names already
	 * collected.
	 */
	private static List<String> parsePackageNames(JSONArray array) {
		List<String> packages = new ArrayList<>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				String name = jsonObject.getString("key_package");
				String[] names = name.split(",");
				for (int j = 0; j < names.length; j++) {
					packages.add(names[j]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packages;
	}

	// Keeps only cache entries saved within the last 15 minutes
	private static JSONArray pruneRecentCache(Context context) {
		JSONArray validNames = new JSONArray();
		try {
			JSONArray array = getCachedJsonArray(context);
			for (int i = 0; i < array.length(); i++) {
				JSONObject node = array.getJSONObject(i);
				long lastTime = node.getLong("key_time");
				long diff = System.currentTimeMillis() - lastTime;
				if (diff >= 15 * 60 * 1000 || diff < 0) {
				} else {
					validNames.put(node);
				}
			}
			SharedPrefsProvider.getLocalStatShared(context).edit().putString("save_battery_cache", validNames.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return validNames;
	}

	/**
	 * Falls back to an empty array when the stored string is missing or unparsable, so callers
	 * never get null; the default "" fails to parse and takes this path.
	 */
	static JSONArray getCachedJsonArray(Context context) {
		JSONArray array = null;
		try {
			String arrayString = SharedPrefsProvider.getLocalStatShared(context).getString("save_battery_cache", "");
			array = new JSONArray(arrayString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (array == null) {
			array = new JSONArray();
		}
		return array;
	}

	/**
	 * Appends one entry stamped with the current time holding the package names joined by commas,
	 * for example ["a","b"] becomes "a,b". The finally block saves the array even if building the
	 * entry failed.
	 */
	static void recordSavingSession(AutoSavingActivity activity, List list) {
		long cacheTime = System.currentTimeMillis();
		JSONArray array = getCachedJsonArray(activity);
		try {
			JSONObject JSONObject = new JSONObject();
			StringBuffer packageListBuffer = new StringBuffer();
			for (int i1 = 0; i1 < list.size(); i1++) {
				packageListBuffer.append((String) list.get(i1));
				if (i1 != list.size() - 1) {
					packageListBuffer.append(",");
				}
			}
			JSONObject.put("key_time", cacheTime);
			JSONObject.put("key_package", packageListBuffer.toString());
			array.put(JSONObject);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SharedPrefsProvider.getLocalStatShared(activity).edit().putString("save_battery_cache", array.toString()).commit();
		}
	}

	/**
	 * Shrinks the rotation background to nothing over 500 ms after a 400 ms delay, then brings
	 * this activity to the front and fills in the result screen.
	 */
	static void hideRotationBg(final AutoSavingActivity activity) {
		activity.rotationBgLayout.animate().scaleX(0).scaleY(0).setDuration(500).setStartDelay(400).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				activity.rotationBgLayout.setVisibility(View.GONE);
				Intent intent = new Intent(activity, AutoSavingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				activity.startActivity(intent);
				showSavingResult(activity);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		}).start();
	}

	/**
	 * Runs on its own thread. The Thread.sleep calls space the SHOW_ICON messages 400 ms apart,
	 * and the last app also queues SHOW_RESULT one second later. The list is copied first so the
	 * loop walks its own list while killNextApp removes from pendingApps.
	 */
	static void animateAppIcons(final AutoSavingActivity activity) {
		if (activity.pendingApps != null && activity.pendingApps.size() > 0) {
			ArrayList<AppPowerItem> tempList = new ArrayList<>(activity.pendingApps);
			for (int i = 0; i < tempList.size(); i++) {

				AppPowerItem powerItem = tempList.get(i);
				// Random point on the circle of orbitRadius around the center
				activity.bubbleX = (int) (Math.random() * 2 * activity.orbitRadius) + (activity.centerX - activity.orbitRadius);
				// y is chosen so the point lies on the circle: with radius 200, centerX 300 and x
				// 420, dx is 120 and y is sqrt(40000 - 14400) = 160, placed above or below centerY
				// at random.
				activity.bubbleY = (int) Math.sqrt(activity.orbitRadius * activity.orbitRadius - (activity.bubbleX - activity.centerX) * (activity.bubbleX - activity.centerX));

				if (Math.random() * 2 >= 1) {
					activity.bubbleY = -activity.bubbleY + activity.centerY;
				} else {
					activity.bubbleY = activity.bubbleY + activity.centerY;
				}

				activity.appNamesBuffer.append(powerItem.label).append("\n");
				if (powerItem.icon == null) {
					powerItem.icon = BatteryUtils.getPackageIcon(activity, powerItem.packageName);
				}

				// The layout size starts at bubbleSize but is then set to 40 dp; the margins place
				// the icon at the chosen point, and SHOW_ICON later translates it toward the
				// center.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.bubbleSize, activity.bubbleSize);
				params.topMargin = activity.bubbleY;
				params.leftMargin = activity.bubbleX;
				params.width = BatteryUtils.dpToPx(activity, 40);
				params.height = BatteryUtils.dpToPx(activity, 40);

				ImageView imageView = new ImageView(activity);
				imageView.setImageDrawable(powerItem.icon);
				imageView.setLayoutParams(params);
				Message msg = new Message();
				msg.obj = imageView;
				msg.what = SHOW_ICON;
				msg.arg1 = activity.bubbleX;
				msg.arg2 = activity.bubbleY;
				activity.handler.sendMessageDelayed(msg, 400);
				if (i == tempList.size() - 1) {
					activity.handler.sendEmptyMessageDelayed(SHOW_RESULT, 1000);
				}
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			// With nothing to animate, the result still appears after two seconds.
			activity.handler.sendEmptyMessageDelayed(SHOW_RESULT, 2000);
		}
	}

	static void markDailySave(AutoSavingActivity activity) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		String dateString = sdf.format(System.currentTimeMillis());
		SharedPrefsProvider.getLocalStatShared(activity).edit().putString("is_daily_save_battery", dateString).commit();
	}

	/**
	 * Stops one app per call and reschedules itself every 200 ms on the main looper until
	 * pendingApps is empty. The outer catch also ends the chain if the list or the service is
	 * gone.
	 */
	static void killNextApp(AutoSavingActivity activity) {
		try {
			AppPowerItem powerItem = activity.pendingApps.remove(0);
			BatteryBean batteryBean = activity.remoteService.findBatteryBeanByPkgName(powerItem.packageName);
			BatteryBean batteryKeeperBean = activity.remoteService.findBatteryBeanByPkgName("com.fentedex.battery");
			// The uid -1 record serves as the total. This app's share is removed from the
			// denominator when it has a record, so percent is the app's fraction of the remaining
			// usage.
			BatteryBean totalBatteryBean = activity.remoteService.findBatteryBeanByUid(-1);
			float percent = 0.0F;

			if (totalBatteryBean != null && batteryBean != null) {
				if (batteryKeeperBean == null) {
					percent = ((float) batteryBean.startTime) / ((float) totalBatteryBean.startTime);
				} else if (totalBatteryBean.startTime > 0) {
					percent = ((float) batteryBean.startTime) / ((float) (totalBatteryBean.startTime - batteryKeeperBean.startTime));
				}
			}

			if (Float.isNaN(percent)) {
				percent = 0.0F;
			}
			float extraTime = DeviceUtils.getUsableTime(activity, activity.batteryLevel, activity.estimatedPercent, activity.batteryVoltage);
			// The clamps keep each app's contribution within a fixed band. An extraTime of 60000
			// adds 20000 to the saved time and 90000 to powerSaveTime, while 150000 adds 100000
			// and 225000.
			extraTime = percent * extraTime;
			if (extraTime > 100000) {
				activity.savedTimeMillis += 100000L;
				activity.powerSaveOffset += 100000L;
			} else if (extraTime < 20000) {
				activity.savedTimeMillis += 20000L;
				activity.powerSaveOffset += 20000L;
			} else {
				activity.savedTimeMillis += extraTime / 3;
				activity.powerSaveOffset += extraTime / 3;
			}

			if (extraTime > 300000) {
				activity.powerSaveTime += 450000;
			} else if (extraTime < 90000) {
				activity.powerSaveTime += 90000;
			} else {
				activity.powerSaveTime += extraTime * 3 / 2;
			}
			String packageName = powerItem.packageName;
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
			// Several stop methods are tried in sequence; the first one that throws skips the
			// rest, and the exception is only logged.
			try {
				activityManager.restartPackage(packageName);
				Method forceStopMethod = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
				forceStopMethod.setAccessible(true);
				forceStopMethod.invoke(activityManager, packageName);
				activity.amKillProcess(packageName);
				activityManager.killBackgroundProcesses(packageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (activity.pendingApps.size() > 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						killNextApp(activity);
					}
				}, 200);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Must run on the main thread because it changes views; hideRotationBg calls it from an
	 * animator callback.
	 */
	static void showSavingResult(final AutoSavingActivity activity) {
		if (PowerSavingActivity.isSupportAccessibility()) {
			if (activity.resultGroups != null && activity.resultGroups.size() > 0) {
				activity.powerSaveLayout.setVisibility(View.VISIBLE);
				// The difference is shown as hours and minutes and clamped at zero; in the 150000
				// example above it is 225000 minus 100000, or 125000.
				long totalTime = activity.powerSaveTime - activity.powerSaveOffset;
				if (totalTime > 0) {
				} else {
					totalTime = 0;
				}
				long[] longs = BatteryUtils.getHMStringByTime(totalTime);
				String str = "";
				if (longs[0] > 0) {
					str = str + longs[0] + activity.getString(R.string.main_text_hour_unit);
				}
				if (longs[1] > 0) {
					str = str + longs[1] + activity.getString(R.string.main_text_minute_unit);
				}
				activity.recommendPowerSaverText.setText(activity.getString(R.string.recommend_power_saver, str));
			} else {
				activity.powerSaveLayout.setVisibility(View.GONE);
			}
		} else {
			activity.powerSaveLayout.setVisibility(View.GONE);
		}

		if (activity.savedTimeMillis > 0) {
			activity.resultDescText.setText(R.string.activity_result_saved_time);
			activity.findViewById(R.id.linear_time).setVisibility(View.VISIBLE);
			// The saved time in seconds is added to the stored lifetime total. Minutes round up:
			// 3725 s shows "01" hours and "03" minutes, because the 125 leftover seconds give 2
			// minutes and the remainder adds 1.
			long savedSince = activity.savedTimeMillis / 1000;
			activity.saveTotalTime(activity.getTotalTime() + savedSince);
			final long hour = savedSince / 3600;
			long minute = savedSince % 3600;
			if (minute % 60 != 0) {
				minute = minute / 60 + 1;
			} else {
				minute = minute / 60;
			}
			TextView hourText = (TextView) activity.findViewById(R.id.text_hour);
			TextView minuteText = (TextView) activity.findViewById(R.id.text_minute);
			hourText.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
			minuteText.setText(minute < 10 ? "0" + minute : String.valueOf(minute));
		} else {
			activity.resultDescText.setText(R.string.activity_result_optimized);
			activity.findViewById(R.id.linear_time).setVisibility(View.GONE);
		}
		// A result record is stored only when a saved location exists and time was actually saved;
		// the bean's fields receive the location strings and the times exactly as assigned below.
		if (activity.remoteService != null) {
			SharedPreferences results = SharedPrefsProvider.getLocalStatShared(activity);
			String string = results.getString("location_address", "");
			if (!TextUtils.isEmpty(string) && activity.savedTimeMillis > 0) {
				try {
					JSONObject object = new JSONObject(string);
					String city = object.getString("city");
					String city_code = object.getString("city_code");
					String country = object.getString("country");
					String country_code = object.getString("country_code");
					BatterySaverResultBean result = new BatterySaverResultBean();
					result.duration = System.currentTimeMillis() / 1000;
					result.savedTime = activity.getTotalTime();
					result.startTime = (activity.savedTimeMillis / 1000);
					result.packageName = city;
					result.appName = city_code;
					result.iconPath = country;
					result.summary = country_code;
					result.level = 0;
					result.detail = BatteryUtils.getDateStringForToday2();
					activity.remoteService.saveBatterySaverResult(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (activity.resultLayout == null) {
			activity.resultLayout = (LinearLayout) activity.findViewById(R.id.result_ll);
		}
		activity.resultLayout.setVisibility(View.VISIBLE);
		// The property name is only a carrier for the 0 to 1 value; the update listener applies it
		// to scale and alpha.
		ObjectAnimator animator = ObjectAnimator.ofFloat(activity.resultLayout, "zhy", 0f, 1f);
		animator.setDuration(500);
		animator.start();
		if (activity.closeLayout != null) {
			activity.closeLayout.setVisibility(View.VISIBLE);
		}
		// From here on, back and return navigation is allowed to close the screen.
		activity.animationDone = true;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float fraction = (float) valueAnimator.getAnimatedValue();
				activity.resultLayout.setScaleX(fraction);
				activity.resultLayout.setScaleY(fraction);
				activity.resultLayout.setAlpha(fraction);
			}
		});
		final AutoSaveBatteryConfig autoBatterySaverSetting = BatteryUtils.getLocalAutoBatterySaverSetting(activity);
		// In forced mode the screen closes by itself after lastState milliseconds.
		if (autoBatterySaverSetting.forced) {
			int gap = autoBatterySaverSetting.lastState;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			}, gap);
		}
	}

	/**
	 * Sends SIGKILL to each running process whose name exactly matches the package name; processes
	 * of the same package with other names are left alone.
	 */
	public void amKillProcess(String pkgName) {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		int i = 0;
		if (processes.size() <= 0) {
			return;
		}
		while (true) {
			int j = processes.size();
			if (i >= j) {
				break;
			}
			if (((ActivityManager.RunningAppProcessInfo) processes.get(i)).processName.equals(pkgName)) {
				android.os.Process.sendSignal(((ActivityManager.RunningAppProcessInfo) processes.get(i)).pid, android.os.Process.SIGNAL_KILL);
			}
			i += 1;
		}
	}

	/**
	 * Lifetime saved seconds, stored by saveTotalTime in its own preferences file; the default is
	 * 0.
	 */
	public Long getTotalTime() {
		SharedPreferences sharedPreferences = this.getSharedPreferences("total_save_time_sf", 0);
		long l = sharedPreferences.getLong("total_save_time", 0);
		return Long.valueOf(l);
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
			// Groups with count 0 give their single holder, and groups with count 1 give only
			// holders marked selected; the settings holders from initPhoneState start unselected.
			case MSG_INIT_DATA: {
				// 分类
				selectedItems = new ArrayList<>();
				for (TaskResultWrapper auto_group : resultGroups) {
					if (((SimpleRecord) auto_group.getContent()).count == 0) {
						selectedItems.add(auto_group.getItems().get(0));
					} else if (((SimpleRecord) auto_group.getContent()).count == 1) {
						for (ContentHolder<AppPowerGroup> item : auto_group.items) {
							if (item.getContent().selected) {
								selectedItems.add(item);
							}
						}
					}
				}
				List<AppPowerItem> appPowerItems = null;
				// Only the first selected holder is used, and only when its type is 0 (the
				// killable-app group); its list becomes pendingApps directly, not as a copy.
				if (selectedItems != null && selectedItems.size() > 0) {
					if (selectedItems.get(0).getContent().type == 0) {
						appPowerItems = selectedItems.get(0).getContent().items;
						pendingApps = appPowerItems;
					}

				}

				// The application object gets a copy taken before killNextApp starts removing
				// entries.
				if (pendingApps != null && pendingApps.size() > 0) {
					ArrayList<AppPowerItem> powerItems = new ArrayList<>();
					powerItems.addAll(pendingApps);
					((PBApplication) getApplicationContext()).setBatterySaverAppBeans(powerItems);
					appPowerItems = null;
					if (selectedItems.get(0).getContent().type == 0) {
						appPowerItems = selectedItems.get(0).getContent().items;
					}

					if (appPowerItems != null && appPowerItems.size() > 0) {
						int showTimesByVersion = CleanStats.getShowTimesByVersion(this);
						// The clean counter is raised only while the per-version show count is
						// below 3.
						if (showTimesByVersion < 3) {
							int cleanTimes = CleanStats.getCleanTimes(this);
							cleanTimes++;
							CleanStats.setCleanTimes(this, cleanTimes);
						}
					}

					// After 200 ms the session is recorded, the daily marker and last-save time
					// are stored, and the kill chain starts, while the icon thread animates the
					// same apps in parallel.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (pendingApps.size() > 0) {
								List<String> tempNames = new ArrayList<>();
								for (AppPowerItem powerItem : pendingApps) {
									tempNames.add(powerItem.packageName);
								}
								markDailySave(AutoSavingActivity.this);
								recordSavingSession(AutoSavingActivity.this, tempNames);
								killNextApp(AutoSavingActivity.this);
								SharedPrefsProvider.getLocalStatShared(AutoSavingActivity.this).edit().putLong("last_save_battery_time", System.currentTimeMillis()).commit();
							} else {
								markDailySave(AutoSavingActivity.this);
							}
						}
					}, 200);
					new Thread(new Runnable() {
						@Override
						public void run() {
							animateAppIcons(AutoSavingActivity.this);
						}
					}).start();
				} else {
					((PBApplication) getApplicationContext()).setBatterySaverAppBeans(null);
					// With no apps to stop, the application's app list is cleared and the result
					// follows after two seconds.
					handler.sendEmptyMessageDelayed(SHOW_RESULT, 2000);
				}

				break;
			}
			case MSG_INIT_PHONE_STATE: {
				// Runs on the main thread after the background scan; it appends one count-1 group
				// holding a holder for each suggestion, then continues to MSG_INIT_DATA.
				List<AppPowerGroup> appPowerGroups = initPhoneState();
				if (appPowerGroups != null && appPowerGroups.size() > 0) {
					ArrayList<AppPowerGroup> powerGroups = new ArrayList<>();
					powerGroups.addAll(appPowerGroups);

					((PBApplication) getApplicationContext()).setBatterySaverItemBeans(powerGroups);

					TaskResultWrapper tResultWrapper = new TaskResultWrapper();
					SimpleRecord simpleRecord = new SimpleRecord();
					tResultWrapper.setContent(simpleRecord);
					simpleRecord.count = 1;
					for (AppPowerGroup phoneItem : appPowerGroups) {
						new ContentHolder<AppPowerGroup>();
						ContentHolder<AppPowerGroup> appPowerGroupContentHolder = new ContentHolder<AppPowerGroup>();
						appPowerGroupContentHolder.setContent(phoneItem);
						tResultWrapper.add(appPowerGroupContentHolder);
					}
					resultGroups.add(tResultWrapper);
				} else {
					((PBApplication) getApplicationContext()).setBatterySaverItemBeans(null);
				}

				handler.sendEmptyMessage(MSG_INIT_DATA);
				break;
			}

			// Adds the prepared icon and moves it from its point on the circle to the center while
			// fading it out over 400 ms.
			case SHOW_ICON: {
				ImageView imageView = (ImageView) message.obj;
				rootLayout.addView(imageView);
				ObjectAnimator animX = ObjectAnimator.ofFloat(imageView, "translationX", 0f, (centerX - message.arg1));
				ObjectAnimator animY = ObjectAnimator.ofFloat(imageView, "translationY", 0f, (centerY - message.arg2));

				ObjectAnimator anim3 = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0f);
				AnimatorSet animSet = new AnimatorSet();
				animSet.play(animX).with(animY).with(anim3);
				animSet.setDuration(400);
				animSet.start();
				break;
			}
			case SHOW_RESULT: {
				resultReady = true;
				break;
			}
			// Ends the rotation animator that reported the repeat, one second after the background
			// started to shrink.
			case HIDE_OLD_ICON: {
				Animator animator = (Animator) message.obj;
				animator.end();
				break;
			}
		}
		return false;
	}

	/**
	 * Adds an unselected suggestion whose type depends on the condition: 6 when mobile data is on
	 * (API 19 and lower only), 4 when automatic brightness is off, 3 when the screen timeout is
	 * over 30 seconds, and 5 when sync is on.
	 */
	public List<AppPowerGroup> initPhoneState() {
		List<AppPowerGroup> appPowerGroups = new ArrayList<>();
		boolean fg = DeviceUtils.isAutoBrightness(this);
		int settingsScreenOff = DeviceUtils.getScreenOffTimeout(this);
		DeviceUtils.getBluetoothStatus();
		boolean syncStatus = DeviceUtils.getSyncStatus(this);
		if (Build.VERSION.SDK_INT <= 19) {
			boolean fg5 = DeviceUtils.getMobileDataState(this, null);
			if (fg5) {
				AppPowerGroup appPowerGroup = new AppPowerGroup();
				appPowerGroup.selected = false;
				appPowerGroup.type = 6;
				appPowerGroups.add(appPowerGroup);
			}
		}

		if (!fg) {
			AppPowerGroup appPowerGroup = new AppPowerGroup();
			appPowerGroup.selected = false;
			appPowerGroup.type = 4;
			appPowerGroups.add(appPowerGroup);
		}
		if (settingsScreenOff > 30000) {
			AppPowerGroup appPowerGroup = new AppPowerGroup();
			appPowerGroup.selected = false;
			appPowerGroup.type = 3;
			appPowerGroups.add(appPowerGroup);
		}
		if (syncStatus) {
			AppPowerGroup appPowerGroup = new AppPowerGroup();
			appPowerGroup.selected = false;
			appPowerGroup.type = 5;
			appPowerGroups.add(appPowerGroup);
		}
		return appPowerGroups;
	}

	@Override
	public void onBackPressed() {
		if (settingLayout != null && settingLayout.getVisibility() == View.VISIBLE) {
			settingLayout.setVisibility(View.GONE);
			return;
		}
		if (animationDone) {
			finish();
			System.exit(0);
		} else {
			Toast.makeText(this, R.string.auto_saving_not_back, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_saving);

		// Both flags are reset because this activity also relaunches itself with BROUGHT_TO_FRONT
		// after the background animation.
		resetFlag = false;
		animationDone = false;

		recommendPowerSaverText = (TextView) findViewById(R.id.tv_recommend_power_saver);
		powerSaveLayout = findViewById(R.id.ll_power_save);
		powerSaveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AutoSavingActivity.this, PowerSavingActivity.class);
				AutoSavingActivity.this.startActivity(intent);
				launchedPowerSaver = true;
				finish();
			}
		});

		rootLayout = (RelativeLayout) findViewById(R.id.root_rl);
		innerRotationImage = (ImageView) findViewById(R.id.rotation_inner_iv);
		outerRotationImage = (ImageView) findViewById(R.id.rotation_outer_iv);
		rotationBgLayout = (RelativeLayout) findViewById(R.id.rotation_bg_rl);
		resultLayout = (LinearLayout) findViewById(R.id.result_ll);
		resultDescText = (TextView) findViewById(R.id.quick_saving_result_desc_tv);
		closeLayout = findViewById(R.id.close_layout);
		if (closeLayout != null) {
			closeLayout.setVisibility(View.GONE);
		}
		// The close button toggles the settings panel; it stays hidden until showSavingResult
		// reveals it.
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int vis = settingLayout.getVisibility();
				if (vis == View.GONE) {
					settingLayout.setVisibility(View.VISIBLE);
				} else {
					settingLayout.setVisibility(View.GONE);
				}
			}
		});
		findViewById(R.id.imgReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (animationDone) {
					finish();
				} else {
					Toast.makeText(AutoSavingActivity.this, R.string.auto_saving_not_back, Toast.LENGTH_SHORT).show();
				}
			}
		});
		settingLayout = findViewById(R.id.setting_layout);
		settingText = (TextView) findViewById(R.id.setting_text);
		settingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFinishing()) {
					Intent intent = new Intent(AutoSavingActivity.this, AutoSaverSettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					AutoSavingActivity.this.startActivity(intent);
					settingLayout.setVisibility(View.GONE);
				}
			}
		});

		nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);

		Intent service = new Intent(this, PowerBatteryRemoteService.class);
		// The connection arrives asynchronously; getKillableApps waits for it on the scan thread.
		bindService(service, serviceConnection, BIND_AUTO_CREATE);

		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Capacity is read before registering, because the sticky battery broadcast can be
		// delivered right after registration and its estimate needs the capacity.
		batteryCapacity = DeviceUtils.getBatteryCapacity(this);
		registerReceiver(batteryReceiver, batteryFilter);

		// The scan runs off the main thread because getKillableApps blocks until the service
		// binds; the handler then continues the flow on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				resultGroups = new ArrayList<>();
				TaskResultWrapper tResultWrapper;
				SimpleRecord simpleRecord;
				ContentHolder<AppPowerGroup> appPowerGroupContentHolder;

				List<AppPowerItem> killableApps = getKillableApps();
				if (killableApps != null && killableApps.size() > 0) {
					tResultWrapper = new TaskResultWrapper();
					simpleRecord = new SimpleRecord();
					simpleRecord.count = 0;
					tResultWrapper.setContent(simpleRecord);

					AppPowerGroup appPowerGroup = new AppPowerGroup();
					appPowerGroup.type = 0;
					appPowerGroup.items = killableApps;

					appPowerGroupContentHolder = new ContentHolder<AppPowerGroup>();
					appPowerGroupContentHolder.setContent(appPowerGroup);
					tResultWrapper.add(appPowerGroupContentHolder);
					resultGroups.add(tResultWrapper);
				}
				handler.sendEmptyMessage(MSG_INIT_PHONE_STATE);
			}
		}).start();

		DisplayMetrics dm = DeviceUtils2.getScreenMetrics(this);
		int maxWeight = dm.widthPixels;
		orbitRadius = BatteryUtils.dpToPx(this, 100);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rotationBgLayout.getLayoutParams();
		rotationBgLayout.setVisibility(View.VISIBLE);

		// Centers are offset by half the bubble size: with topMargin 100, width 400 and bubbleSize
		// 80, centerY is 260, and a 1080-pixel-wide screen gives a centerX of 500.
		centerY = params.topMargin + params.width / 2 - bubbleSize / 2;
		centerX = maxWeight / 2 - bubbleSize / 2;

		ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(innerRotationImage, "rotation", 0.0F, 720.0F);
		rotateAnim.setInterpolator(new LinearInterpolator());
		// Each 3-second repeat checks resultReady, so the result can appear up to one cycle after
		// SHOW_RESULT arrives.
		rotateAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animator) {
				super.onAnimationRepeat(animator);
				if (resultReady) {
					hideRotationBg(AutoSavingActivity.this);
					Message msg = new Message();
					msg.obj = animator;
					msg.what = HIDE_OLD_ICON;
					handler.sendMessageDelayed(msg, 1000);
				}
			}
		});
		rotateAnim.setDuration(3000);
		rotateAnim.setRepeatCount(20);
		rotateAnim.setRepeatMode(-1);
		rotateAnim.start();
		Animation outerAnim = AnimationUtils.loadAnimation(this, R.anim.shortcut_quicksaving_outer_img);
		outerAnim.setInterpolator(new LinearInterpolator());
		outerRotationImage.setAnimation(outerAnim);
		EventBus.getDefault().register(this);
	}

	/**
	 * The process is ended unless the user moved on to PowerSavingActivity, which needs the
	 * process to keep running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceBound) {
			unbindService(serviceConnection);
			if (this.remoteService != null) {
				remoteService = null;
			}
			serviceBound = false;
		}
		unregisterReceiver(batteryReceiver);
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!launchedPowerSaver) {
			System.exit(0);
		}
	}

	/**
	 * Called on the main thread for each posted ScreenEvent; it hides the ad area, and a missing
	 * view is ignored.
	 */
	public void onEventMainThread(ScreenEvent event) {
		try {
			findViewById(R.id.shortcut_ad_layout).setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stores the new lifetime total and posts it as a TimeTracker event; it returns FALSE if any
	 * step throws.
	 */
	public Boolean saveTotalTime(long totalTime) {
		Boolean bool;
		try {
			SharedPreferences.Editor editor = getSharedPreferences("total_save_time_sf", 0).edit();
			editor.putLong("total_save_time", totalTime);
			editor.commit();
			TimeTracker timeEvent = new TimeTracker();
			timeEvent.setTime(totalTime);
			EventBus.getDefault().post(timeEvent);
			bool = Boolean.TRUE;
		} catch (Exception e) {
			bool = Boolean.FALSE;
		}
		return bool;
	}
}
