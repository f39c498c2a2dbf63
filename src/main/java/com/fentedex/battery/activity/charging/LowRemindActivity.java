/*
 * Shows a low-battery screen with the live battery percentage, today's charge graph, the apps
 * still running and the device settings that drain power, and fills an ad slot from a ranked list
 * of ad sources. Binding to PowerBatteryRemoteService drives the data side: once connected, a
 * worker thread gathers running apps and setting counts and posts back to the main-thread handler
 * to fill the layout, while the graph is built directly. The battery receiver updates the
 * percentage and closes the screen when charging starts while the screen is not in the foreground.
 * Ads are requested by loadAdByPriority, and each failure callback raises adFailCount and tries
 * the next source.
 */
package com.fentedex.battery.activity.charging;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.SharedPrefsProvider;
import unnamed.IgnoreListConfig;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.activity.BatterySaverActivity;
import com.fentedex.battery.activity.ConsumptionHomeActivity;
import com.fentedex.battery.activity.SettingsActivity;
import com.fentedex.battery.activity.Main2Activity;
import com.fentedex.battery.bean.BatteryPowerBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.fontutil.FontIconDrawable;
import com.fentedex.battery.view.PowerGraph;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils2;
import unnamed.BitmapCache;
import unnamed.PriorityListManager;
import unnamed.AdRequestHelper;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import unnamed.IBatteryService;
import unnamed.AppPowerItem;
import unnamed.OffsetPair;

public class LowRemindActivity extends BaseActivity {
	private View closeButton, loadingLayout;
	private TextView appCountText,switchCountText;
	private TextView batteryLevelText;
	private View batteryPowerLayout,runningAppLayout;
	private TextView fixNowButton;
	private ImageView appIcon1,appIcon2,appIcon3,appIcon4,appIcon5,settingIcon1,settingIcon2,settingIcon3,settingIcon4,settingIcon5;
	private View appIconLayout,switchIconLayout;
	private View settingText,settingLayout;
	private ImageView settingImg;
	/**
	 * Written by the worker thread in initRunningAppData and read on the main thread in
	 * initRunningAppLayout; the handler message sent after the write orders the two.
	 */
	private List<AppPowerItem> runningApps;
	/**
	 * Counts each drain reason plus one extra when boost charging is off, so it can be larger than
	 * optimizeReasons.size().
	 */
	private int optimizeCount;
	/**
	 * Reason keys in check order, rebuilt on each getOptimizeCount call; only the first five get
	 * an icon.
	 */
	private List<String> optimizeReasons;
	private IBatteryService powerService;
	/**
	 * Fetched once from the remote service and then reused; it stays null, and the fetch is
	 * retried on the next load, if the remote call fails.
	 */
	private List<String> whiteListPackages;
	
	private boolean showAdFlash;
	
	/**
	 * Ad source names tried in order, where adFailCount is the index of the source currently being
	 * tried.
	 */
	private List<String> adPriorityList=null;
	LinearLayout nativeAdContainer;
	private LinearLayout facebookAdView;	
	private NativeAd facebookAd;
	private AdChoicesView adChoicesView;
	FrameLayout admobContainer;		
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private LinearLayout baiduContainer;
	private LinearLayout baiduAdView;	
	/**
	 * The only message the handler acts on; it asks for the running-app section to be filled in on
	 * the main thread.
	 */
	private static final int MSG_SHOW_CHARGE_APPS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because initView looks up every view by id and
		// attaches click listeners.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_low_remind);
		initView();
		showAdFlash=BatteryUtils.isShowAdButtonFlash(this);	
		// A sticky battery broadcast is delivered on registration, so the percentage is filled in
		// right away and does not stay at "N/A" until the level next changes.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, filter);
		// The running-app list and the graph both wait for this binding, because
		// onServiceConnected is the point where they start.
		bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection,
				BIND_AUTO_CREATE);
		// Reads the configured order for this placement; any exception leaves the list null so the
		// fallback below applies.
		try {
			PriorityListManager adManager=PriorityListManager.initInstance(getApplicationContext(), (PBApplication)getApplication());
			adPriorityList=adManager.getPriorityList(getApplicationContext(), "LOW_BATTERY_AD");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no usable config, admob is tried first and baidu second.
		if(adPriorityList==null||adPriorityList.size()==0){
			adPriorityList=new ArrayList<String>();
			adPriorityList.add("admob");			
			adPriorityList.add("baidu");
		}
		nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// Because a parent is passed, the layout is attached to nativeAdContainer and the
		// container itself is returned, so later id lookups in facebookAdView search the whole
		// container.
		facebookAdView=(LinearLayout) inflater.inflate(R.layout.facebook_shortcut_quick_save_ads, nativeAdContainer);
		
		baiduContainer = (LinearLayout) findViewById(R.id.layout_baidu);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// Same as above: baiduAdView is baiduContainer with the baidu layout attached inside it.
		baiduAdView=(LinearLayout) inflater.inflate(R.layout.baidu_shortcut_quick_save_ads, baiduContainer);		
		
		
		// Starting at index 0 means the first source in adPriorityList is requested first.
		adFailCount=0;
		loadAdByPriority(adFailCount);
	}
	/**
	 * Fires on every battery change while the activity is registered; the isFinishing check stops
	 * updates to a screen that is closing.
	 */
	BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing() && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) { // 监听电量的变化
				int scale = intent.getIntExtra("scale", 0);
				int level = intent.getIntExtra("level", 100); // 获得当前电量
				// Converts the raw level to a percentage, for example level 45 with scale 50 gives
				// 100*45/50 = 90.
				int quantity = 100 * level / scale;
				batteryLevelText.setText(String.valueOf(quantity));
				int status = intent.getIntExtra("status",
						BatteryManager.BATTERY_STATUS_UNKNOWN); // 状态有：充电中、放电中、充满、未充电等
				if (BatteryManager.BATTERY_STATUS_CHARGING == status) {
					// Closes only when charging and not in the foreground, so a user who is
					// looking at the screen is not interrupted.
					if (!resumed) {
						finish();
					}
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, Main2Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Created on the main thread during construction, so it runs messages on the main looper; this
	 * is what lets the worker thread hand results to view code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SHOW_CHARGE_APPS:
				initRunningAppLayout();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs the slow process scan and settings checks off the main thread; any exception is printed
	 * and no message is sent, so the loading layout stays visible.
	 */
	public void initRunningAppData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					runningApps = loadRunningApps();
					optimizeCount = getOptimizeCount();
					Message msg = handler.obtainMessage(MSG_SHOW_CHARGE_APPS);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Must run on the main thread, after initRunningAppData has set runningApps, optimizeCount and
	 * optimizeReasons.
	 */
	public void initRunningAppLayout() {
		// The count text shows every collected app, although only the first five get icons below.
		appCountText.setText(getString(R.string.main_page_consumption_apps,runningApps.size()));
		if (runningApps.size() > 0) {
			// Indexes past 4 match no branch, so with eight apps the text says 8 but five icons
			// are set.
			for (int i = 0; i < runningApps.size(); i++) {
				AppPowerItem bean = runningApps.get(i);
				if (i == 0) {
					appIcon1.setImageDrawable(BatteryUtils.getPackageIcon(this,bean.packageName));
				} else if (i == 1) {
					appIcon2.setImageDrawable(BatteryUtils.getPackageIcon(this,bean.packageName));
				} else if (i == 2) {
					appIcon3.setImageDrawable(BatteryUtils.getPackageIcon(this,bean.packageName));
				} else if (i == 3) {
					appIcon4.setImageDrawable(BatteryUtils.getPackageIcon(this,bean.packageName));
				} else if (i == 4) {
					appIcon5.setImageDrawable(BatteryUtils.getPackageIcon(this,bean.packageName));
				}
			}
		} else {
			appIconLayout.setVisibility(View.GONE);
		}
		// The shown number includes the boost-charging point, which has no icon.
		switchCountText.setText(optimizeCount + " " + getString(R.string.consumption_options));
		if (optimizeCount > 0) {
			// Icons follow optimizeReasons, not optimizeCount, so when only boost charging counts
			// the number is 1 and no icon changes.
			for (int i = 0; i < optimizeReasons.size(); i++) {
				String type = optimizeReasons.get(i);
				if (i == 0) {
					// Each key matches a string added in getOptimizeCount, spelled the same way; a
					// key that matches no branch leaves that slot's icon unchanged.
					if ("lightness".equals(type)) {
						settingIcon1.setImageResource(R.drawable.settings_app_screen_low);
					} else if ("timeout".equals(type)) {
						settingIcon1.setImageResource(R.drawable.settings_app_screentimeout_15s);
					} else if ("bluetoolth".equals(type)) {
						settingIcon1.setImageResource(R.drawable.settings_app_bluetooth_off);
					} else if ("syn".equals(type)) {
						settingIcon1.setImageResource(R.drawable.settings_app_sync_off);
					} else if ("mobiledata".equals(type)) {
						settingIcon1.setImageResource(R.drawable.settings_app_mobile_off);
					}
				} else if (i == 1) {
					if ("lightness".equals(type)) {
						settingIcon2.setImageResource(R.drawable.settings_app_screen_low);
					} else if ("timeout".equals(type)) {
						settingIcon2.setImageResource(R.drawable.settings_app_screentimeout_15s);
					} else if ("bluetoolth".equals(type)) {
						settingIcon2.setImageResource(R.drawable.settings_app_bluetooth_off);
					} else if ("syn".equals(type)) {
						settingIcon2.setImageResource(R.drawable.settings_app_sync_off);
					} else if ("mobiledata".equals(type)) {
						settingIcon2.setImageResource(R.drawable.settings_app_mobile_off);
					}
				} else if (i == 2) {
					if ("lightness".equals(type)) {
						settingIcon3.setImageResource(R.drawable.settings_app_screen_low);
					} else if ("timeout".equals(type)) {
						settingIcon3.setImageResource(R.drawable.settings_app_screentimeout_15s);
					} else if ("bluetoolth".equals(type)) {
						settingIcon3.setImageResource(R.drawable.settings_app_bluetooth_off);
					} else if ("syn".equals(type)) {
						settingIcon3.setImageResource(R.drawable.settings_app_sync_off);
					} else if ("mobiledata".equals(type)) {
						settingIcon3.setImageResource(R.drawable.settings_app_mobile_off);
					}
				} else if (i == 3) {
					if ("lightness".equals(type)) {
						settingIcon4.setImageResource(R.drawable.settings_app_screen_low);
					} else if ("timeout".equals(type)) {
						settingIcon4.setImageResource(R.drawable.settings_app_screentimeout_15s);
					} else if ("bluetoolth".equals(type)) {
						settingIcon4.setImageResource(R.drawable.settings_app_bluetooth_off);
					} else if ("syn".equals(type)) {
						settingIcon4.setImageResource(R.drawable.settings_app_sync_off);
					} else if ("mobiledata".equals(type)) {
						settingIcon4.setImageResource(R.drawable.settings_app_mobile_off);
					}
				} else if (i == 4) {
					if ("lightness".equals(type)) {
						settingIcon5.setImageResource(R.drawable.settings_app_screen_low);
					} else if ("timeout".equals(type)) {
						settingIcon5.setImageResource(R.drawable.settings_app_screentimeout_15s);
					} else if ("bluetoolth".equals(type)) {
						settingIcon5.setImageResource(R.drawable.settings_app_bluetooth_off);
					} else if ("syn".equals(type)) {
						settingIcon5.setImageResource(R.drawable.settings_app_sync_off);
					} else if ("mobiledata".equals(type)) {
						settingIcon5.setImageResource(R.drawable.settings_app_mobile_off);
					}
				}
			}
		} else {
			switchIconLayout.setVisibility(View.GONE);
		}
		// The loading view is hidden only here, so it stays up until the worker's message is
		// handled.
		loadingLayout.setVisibility(View.GONE);
		runningAppLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the list of user apps with running processes or services, leaving out white-listed,
	 * recently cleaned, system, input-method and fixed-ignore packages.
	 */
	private List<AppPowerItem> loadRunningApps() {
		// Entries older than 15 minutes are pruned first, so only packages cleaned within that
		// window are excluded.
		cleanAppCache(15, this);
		List<String> clearAppCaches = parsePackageNames(getSaveAppCache(this));
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = getPackageManager();
		List<AppPowerItem> list = new ArrayList<AppPowerItem>();
		List<RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
		Set<String> appNameSet = new HashSet<String>();
		PackageInfo packageInfo = null;
		// Needs powerService to be set, which holds because this runs only after
		// onServiceConnected.
		if (whiteListPackages == null) {
			try {
				whiteListPackages = powerService.findAllWhiteListPkgName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < apps.size(); i++) {
			int pid = apps.get(i).pid;
			String pkname = apps.get(i).processName;
			// Process names that are not installed package names throw in the lookups and are
			// skipped by the empty catch.
			try {
				packageInfo = packageManager.getPackageInfo(pkname, PackageManager.GET_SIGNATURES);
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkname, 0);
				String appName = applicationInfo.loadLabel(packageManager).toString();
				if (((whiteListPackages != null && whiteListPackages.size() > 0 && whiteListPackages
								.contains(pkname))
						|| clearAppCaches.contains(pkname)
						|| AppUtils2.isThisASystemPackage(packageManager, packageInfo)
						|| AppUtils2.isSystemApp(packageInfo)
						|| pkname.toLowerCase().contains("examplevendor")
						|| AppUtils2.isInputMethodApp(this, pkname)
						|| IgnoreListConfig.getMustIgnoreSysPkg().contains(pkname) || pkname
							.toLowerCase().contains("com.google.android"))) {
					// ignored: white-listed, recently cleaned, system or own packages
				} else {
					AppPowerItem dto = new AppPowerItem();
					dto.packageName = apps.get(i).processName;
					dto.appName = appName;
					dto.pid = pid;
					dto.selected = true;
					// The added item carries package, label and pid; each kept package is recorded
					// in appNameSet so the service pass does not add it again.
					AppPowerItem bean=new AppPowerItem();
					bean.packageName=pkname;
					bean.appName=appName;
					bean.pid=pid;
					appNameSet.add(bean.packageName);
					list.add(bean);
				}
			} catch (Exception e) {}
		}
		// Also picks up apps that only have a running service, with the same filters except the
		// isSystemApp check.
		List<RunningServiceInfo> runningService = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (int i = 0; i < runningService.size(); i++) {
			int pid = runningService.get(i).pid;
			String pkname = runningService.get(i).service.getPackageName();
			try {
				ApplicationInfo info = packageManager.getApplicationInfo(pkname, 0);
				packageInfo = packageManager.getPackageInfo(pkname, PackageManager.GET_SIGNATURES);
				String appName = info.loadLabel(packageManager).toString();
				// A package already taken from the process list fails the appNameSet test, so each
				// package appears at most once from this pass.
				if (((whiteListPackages != null && whiteListPackages.size() > 0 && whiteListPackages
						.contains(pkname))
						|| clearAppCaches.contains(pkname)
						|| AppUtils2.isThisASystemPackage(packageManager, packageInfo)
						|| pkname.toLowerCase().contains("examplevendor")
						|| AppUtils2.isInputMethodApp(this, pkname)
						|| IgnoreListConfig.getMustIgnoreSysPkg().contains(pkname) || pkname
							.toLowerCase().contains("com.google.android"))) {
					// ignored: white-listed, recently cleaned, system or own packages
				} else if (!appNameSet.contains(pkname)) {
					AppPowerItem dto = new AppPowerItem();
					dto.appName = appName;
					dto.packageName = pkname;
					dto.pid = pid;
					dto.selected = true;
					AppPowerItem bean=new AppPowerItem();
					bean.appName=appName;
					bean.packageName=pkname;
					bean.pid=pid;
					appNameSet.add(bean.packageName);
					list.add(bean);
				}
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * Called on the worker thread; each check that finds a draining setting adds 1 and records a
	 * key for the icons.
	 */
	public int getOptimizeCount() {
		optimizeReasons = new ArrayList<String>();
		boolean systemLight = false;
		// Brightness below 70 counts as a reason, for example 50 adds "lightness" and 80 does not.
		systemLight = DeviceUtils.GetLightness(this) >= 70;
		int screenOffTimeout = DeviceUtils.getScreenOffTimeout(this);
		boolean isBluetoolthOpen = DeviceUtils.getBluetoothStatus();
		boolean isSynOpen = DeviceUtils.getSyncStatus(this);
		int count = 0;
		if (!systemLight) {
			count = count + 1;
			optimizeReasons.add("lightness");
		}
		// The timeout is in milliseconds: 60000 is over 30000 and counts, while exactly 30000 does
		// not.
		if (screenOffTimeout > 30 * 1000) {
			count = count + 1;
			optimizeReasons.add("timeout");
		}
		if (isBluetoolthOpen) {
			count = count + 1;
			optimizeReasons.add("bluetoolth");
		}
		if (isSynOpen) {
			count = count + 1;
			optimizeReasons.add("syn");
		}
		// The mobile data state is checked only on API level 19 and below.
		if (Build.VERSION.SDK_INT<=19&&DeviceUtils.getMobileDataState(this, null)) {
			count = count + 1;
			optimizeReasons.add("mobiledata");
		}
		// Adds to the count without adding a reason key, which is why the count can be larger than
		// the icon list.
		if(!BatteryUtils.isOpenBoostChargingLocal(this)){
			count=count+1;
		}
		return count;
	}
	
	/**
	 * Collects every name from each entry's comma-separated key_package value, for example
	 * "a.b,c.d" gives "a.b" and "c.d"; a malformed entry stops parsing and the names gathered so
	 * far are returned.
	 */
	private static List<String> parsePackageNames(JSONArray jsonArray) {
        List<String> packageNames = new ArrayList<String>();
        try {
            for(int i=0;i<jsonArray.length();i++){
                JSONObject item = jsonArray.getJSONObject(i);
                String packages = item.getString("key_package");
                String[] pkgs = packages.split(",");
                for(int j=0;j<pkgs.length;j++){
                    packageNames.add(pkgs[j]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageNames;
    }
	
	/**
	 * Keeps entries whose age is at least 0 and below the limit, writes the pruned array back, and
	 * returns it; on any exception the stored value is left as it was.
	 */
	public static JSONArray cleanAppCache(int minute,Context context){
        // Computed in int and then widened; for 15 minutes it is 15*60*1000 = 900000 ms.
        long cacheTime = minute*60*1000;
        JSONArray newJosnArray = new JSONArray();
        try {
            JSONArray pkgList = getSaveAppCache(context);
            for(int i=0;i<pkgList.length();i++){
                JSONObject item = pkgList.getJSONObject(i);
                long time = item.getLong("key_time");
                long nowTime = System.currentTimeMillis();
                // An entry from 10 minutes ago (600000 ms) is kept and one from 20 minutes ago is
                // dropped; a timestamp in the future gives a negative age and is dropped as well.
                if(nowTime-time<cacheTime&&(nowTime-time)>=0){
                    newJosnArray.put(item);
                }
            }
            // commit writes synchronously, so the following getSaveAppCache call in
            // loadRunningApps reads the pruned list.
            SharedPrefsProvider.getLocalStatShared(context).edit().putString("save_battery_cache", newJosnArray.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newJosnArray;
    }
	
	/**
	 * Never returns null: a missing or unparsable stored string causes a caught exception and an
	 * empty array.
	 */
	public static JSONArray getSaveAppCache(Context context){
        JSONArray array = null;
        try {
            String jsonArrayString = SharedPrefsProvider.getLocalStatShared(context)
                    .getString("save_battery_cache", "");
            array = new JSONArray(jsonArrayString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(array==null){
            array = new JSONArray();
        }
        return array;
    }
	
	@Override
	protected void onResume() {
		// The flag lets the battery receiver tell whether the screen is in the foreground.
		resumed = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}
	/**
	 * True only between onResume and onPause or onStop; read by batteryReceiver.
	 */
	private boolean resumed;

	@Override
	protected void onStop() {
		resumed = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Each call is wrapped because unregistering or unbinding something that is not registered
		// or bound throws.
		try {
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
		}
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
		}
		// requestQueue exists only after a baidu ad has been shown; this cancels its requests
		// tagged with this activity.
		if(requestQueue!=null)
        	requestQueue.cancelAll(this);
		super.onDestroy();
	}
	private PowerGraph powerGraph;

	/**
	 * Runs on the main thread from onServiceConnected; a null list from the service leaves the
	 * graph untouched, and any exception is only printed.
	 */
	public void setPowerGraph() {
		try {
			if (powerService != null) {
				final List<BatteryPowerBean> tempList = powerService.getTodayPower();
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
				SimpleDateFormat minuitFormat = new SimpleDateFormat("mm", Locale.ENGLISH);
				SimpleDateFormat dateFormat2 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				final List<OffsetPair> list = new ArrayList<OffsetPair>();
				if (tempList != null) {
					for (int i = 0; i < tempList.size(); i++) {
						long time = tempList.get(i).timestamp;
						// Points with future timestamps are dropped.
						if (time <= System.currentTimeMillis()) {
							String timeString = dateFormat.format(time);
							String minuitString = minuitFormat.format(time);
							OffsetPair point = new OffsetPair();
							// Converts the time of day into minutes since midnight, for example
							// 14:35 gives 14*60+35 = 875, on the graph's x axis.
							point.offsetX = Float.parseFloat(timeString) * 60 + Float.parseFloat(minuitString);
							point.offsetY = tempList.get(i).percentage;
							list.add(point);
						}
					}
					// Pads the series up to now before handing it to the graph.
					makeEmptyPoint(list);
					powerGraph.setPointList(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * If the last point is more than 30 minutes before now, adds a point at the current minute
	 * with the same percentage, so the line reaches the present. Example: last point at 600
	 * (10:00) and now 10:45 = 645; 600 < 615, so (645, same level) is added.
	 */
	public void makeEmptyPoint(List<OffsetPair> pointList){
		if(pointList.size()>0){
			SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
			SimpleDateFormat minuitFormat = new SimpleDateFormat("mm", Locale.ENGLISH);
			float nowHour= Float.parseFloat(hourFormat.format(System.currentTimeMillis()))*60;
			float hourAndMinutes=nowHour+Float.parseFloat(minuitFormat.format(System.currentTimeMillis()));
			
			OffsetPair lastPoint=pointList.get(pointList.size()-1);
			if(lastPoint.offsetX<hourAndMinutes-30){
				OffsetPair newPoint=new OffsetPair();
				newPoint.offsetX=hourAndMinutes;
				newPoint.offsetY=lastPoint.offsetY;
				pointList.add(newPoint);
			}
		}
	}
	
	/**
	 * Looks up all views and sets their click actions; the lookups must come before any code that
	 * fills these views.
	 */
	public void initView() {
		closeButton = findViewById(R.id.close_btn);
		loadingLayout = findViewById(R.id.loading_layout);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		batteryLevelText = (TextView) findViewById(R.id.current_level);
		// Placeholder shown until the first battery broadcast arrives.
		batteryLevelText.setText("N/A");
		powerGraph = (PowerGraph) findViewById(R.id.power_graph);
		batteryPowerLayout = findViewById(R.id.battery_power_layout);
		batteryPowerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LowRemindActivity.this,ConsumptionHomeActivity.class);
				startActivity(intent);
			}
		});
		fixNowButton = (TextView) findViewById(R.id.fix_now);
		fixNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LowRemindActivity.this,BatterySaverActivity.class);
				// The extras tell BatterySaverActivity where it was opened from.
				intent.putExtra("from", "lowBatteryPage");
				intent.putExtra("click_from", "LowRemindActivity");
				startActivity(intent);
			}
		});
		runningAppLayout=findViewById(R.id.running_app_layout);
		appCountText=(TextView) findViewById(R.id.app_count);
		switchCountText=(TextView) findViewById(R.id.switch_count);
		appIcon1=(ImageView) findViewById(R.id.app_icon1);
		appIcon2=(ImageView) findViewById(R.id.app_icon2);
		appIcon3=(ImageView) findViewById(R.id.app_icon3);
		appIcon4=(ImageView) findViewById(R.id.app_icon4);
		appIcon5=(ImageView) findViewById(R.id.app_icon5);
		appIconLayout=findViewById(R.id.app_icon_layout);
		
		settingIcon1=(ImageView) findViewById(R.id.setting_icon1);
		settingIcon2=(ImageView) findViewById(R.id.setting_icon2);
		settingIcon3=(ImageView) findViewById(R.id.setting_icon3);
		settingIcon4=(ImageView) findViewById(R.id.setting_icon4);
		settingIcon5=(ImageView) findViewById(R.id.setting_icon5);
		switchIconLayout=findViewById(R.id.switch_icon_layout);
		settingText=findViewById(R.id.setting_text);
		// Opening settings also hides the pop-up text that settingLayout shows.
		settingText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LowRemindActivity.this,SettingsActivity.class);
				startActivity(intent);
				settingText.setVisibility(View.GONE);
			}
		});
		settingLayout=findViewById(R.id.setting_layout);
		// Each tap toggles the settings text between shown and hidden.
		settingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(settingText.getVisibility()==View.GONE){
					settingText.setVisibility(View.VISIBLE);
				}else{
					settingText.setVisibility(View.GONE);
				}
			}
		});
		settingImg=(ImageView) findViewById(R.id.setting_img);
		// The "more" icon is a font glyph, tinted and sized to 24dp here.
		FontIconDrawable drawable = FontIconDrawable.inflate(this, R.xml.more_icon);
		drawable.setTextColor(getResources().getColor(R.color.text_level0));
		drawable.setTextSize(BatteryUtils.dpToPx(this, 24));
		settingImg.setImageDrawable(drawable);
	}
	
	/**
	 * Public field bound in onCreate and unbound in onDestroy.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Both data loads start here because each needs powerService; the list work goes to a
			// worker thread, while the graph is built on the main thread.
			powerService = IBatteryService.BatteryServiceStub.asInterface(service);
			initRunningAppData();
			setPowerGraph();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect, setPowerGraph and the white-list fetch see null.
			powerService = null;
		}
	};
	
	
	/**
	 * Reload Ad if failed
	 */
	final class FacebookAdListener implements com.facebook.ads.AdListener {
		/**
		 * Acts only on the ad from the latest request; a result from an older NativeAd instance
		 * fails the identity check and is ignored.
		 */
		@Override
		public void onAdLoaded(Ad ad) {
			if (facebookAd != null && facebookAd == ad) {
				if (isFinishing())
	                return;
				setAdShow();
				View adLayout=findViewById(R.id.low_remind_ad_layout);
				if (nativeAdContainer!=null&&adLayout!=null) {
					adLayout.setVisibility(View.VISIBLE);
					nativeAdContainer.setVisibility(View.VISIBLE);
					// Detaches views registered by any earlier load before the slot is filled
					// again.
					facebookAd.unregisterView();
					inflateAd(facebookAd, facebookAdView);
					facebookAd.setOnTouchListener(new View.OnTouchListener() {
			            @Override
			            public boolean onTouch(View v, MotionEvent event) {
			                int eid = event.getAction();
			                if (eid == MotionEvent.ACTION_DOWN) {
			                    v.getId();
			                }
			                return false;
			            }
			        });
				}
			}
		}

		@Override
		public void onAdClicked(Ad ad) {			
			setAdClick();
		}

		/**
		 * Moves to the next source in adPriorityList; nothing happens once the activity is
		 * finishing.
		 */
		@Override
		public void onError(Ad ad, com.facebook.ads.AdError error) {
			try{
				if(isFinishing()) return;
				adFailCount++;
				loadAdByPriority(adFailCount);
			}catch(Exception e){}
		}

		@Override
		public void onLoggingImpression(Ad ad) {
		}
	}
	/**
	 * Fills the title, body and button, sizes the media view from the cover image, adds the
	 * ad-choices icon, and registers the whole view for clicks last.
	 */
	public void inflateAd(NativeAd nativeAd, View adView) {
		nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eid = event.getAction();
                if (eid == MotionEvent.ACTION_DOWN) {
                    v.getId();
                }
                return false;
            }
        });
		// Create native UI using the ad metadata.
		
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
		MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
		Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
		FrameLayout frameLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
		
		// Setting the Text
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());

		// Size the media view from the cover image.
		NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
		// Uses the cover image's aspect ratio to set the media height.
		int imageWidth = adCoverImage.getWidth();
        int imageHeight = adCoverImage.getHeight();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		android.view.Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
        int width = dm.widthPixels - BatteryUtils.dpToPx(this,16) ;
        int height = dm.heightPixels;
        // The height is the cover ratio applied to the width, capped at a third of screen height.
        // Example: width 1080 minus 16dp at density 3 (48) = 1032, cover 1200x627 gives
        // 1032/1200*627 = 539, and the cap is 1920/3 = 640, so the height is 539.
        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(width, Math.min((int) (((double) width / imageWidth) * imageHeight), height / 3)));
		nativeAdMedia.setNativeAd(nativeAd);
        
        // The ad-choices icon is pinned 24dp by 24dp to the top-right corner of the image frame.
        adChoicesView = new AdChoicesView(LowRemindActivity.this, nativeAd, true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(BatteryUtils.dpToPx(this, 24),
                BatteryUtils.dpToPx(this, 24));  // size of adChoicesView in dp
        layoutParams.gravity = Gravity.RIGHT|Gravity.TOP;
        // Each call adds another icon to the same frame.
        frameLayout.addView(adChoicesView, layoutParams);
        
		nativeAd.registerViewForInteraction(adView);
	}	

	/**
	 * Shows a loaded baidu ad and hides the facebook and admob containers, so only one ad is
	 * visible; it does nothing if either container is missing from the layout.
	 */
	public void inflateAdBaidu(DuNativeAd nativeAd, View adView) {
		// Create native UI using the ad metadata.
		View adLayout=findViewById(R.id.low_remind_ad_layout);
		if (baiduContainer!=null&&adLayout!=null){
			adLayout.setVisibility(View.VISIBLE);
			// A new queue and loader are created for each shown ad; onDestroy cancels this queue's
			// requests.
			requestQueue = Volley.newRequestQueue(this);
	    	imageLoader = new ImageLoader(requestQueue, new BitmapCache());
	    	baiduContainer.setVisibility(View.VISIBLE);
			if(nativeAdContainer!=null) nativeAdContainer.setVisibility(View.GONE);
			if(admobContainer!=null) admobContainer.setVisibility(View.GONE);
			TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
			TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
			NetworkImageView nativeAdMedia = (NetworkImageView) adView.findViewById(R.id.nativeAdImage);
			Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

			String imgUrl=nativeAd.getImageUrl();
			String iconUrl=nativeAd.getIconUrl();
			String title=nativeAd.getTitle();
			String desc=nativeAd.getShortDesc();
			String btnStr=nativeAd.getCallToAction();
			String appID=nativeAd.getSource();

			// Setting the Text
			nativeAdCallToAction.setText(nativeAd.getCallToAction());
			nativeAdCallToAction.setVisibility(View.VISIBLE);
			nativeAdTitle.setText(nativeAd.getTitle());
			nativeAdBody.setText(nativeAd.getShortDesc());
			
			// The placeholder is shown until the remote image loads, or if it fails.
			nativeAdMedia.setDefaultImageResId(R.drawable.ic_charge_show_placeholder);
			nativeAdMedia.setImageUrl(nativeAd.getImageUrl(), imageLoader);
			
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
			android.view.Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			int width = dm.widthPixels;
	        // Uses a 1.91:1 width-to-height ratio, for example width 1080 gives a height of 565.
	        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(width/1.91)));

			// Clicks on the ad view are reported through BaiduAdListener.onClick.
			nativeAd.registerViewForInteraction(adView);

		}
	}
	
    /**
     * Uses the baiduAd field rather than the callback argument, so it shows the most recently
     * created ad.
     */
    final class BaiduAdListener implements DuAdListener {

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            // Switches to the main thread before touching views.
            runOnUiThread(new Runnable() {
				public void run() {
					setAdShow();
					inflateAdBaidu(baiduAd, baiduAdView);
				}
			});
        }
        
        /**
         * Leaves adFailCount unchanged, so no source after this one in adPriorityList is tried.
         */
        @Override
        public void onError(DuNativeAd ad, AdError error) {
        }
        
        @Override
        public void onClick(DuNativeAd ad) {				
				setAdClick();
        }
    }
    /**
     * Time of the last request per source. These start at 0 in each new activity, so each source's
     * first request is never held back; later ones wait 10 minutes for facebook and 2 minutes for
     * the others.
     */
    private long admobLoadTime=0;
	private long facebookLoadTime=0;
	private long adxLoadTime=0;
	private long baiduLoadTime=0;
	
	private DuNativeAd baiduAd=null;
	int adFailCount=0;
	/**
	 * Requests an ad from adPriorityList[failCount]; failure callbacks raise adFailCount and call
	 * back here. With the default [admob, baidu], an admob failure moves to index 1 (baidu), and a
	 * later index past the end returns at once.
	 */
	private void loadAdByPriority(int failCount){
		try{
			// Stops the chain once every source has been tried.
			if(failCount>=adPriorityList.size())
				return;
			String priority="admob";
			try{
				priority=adPriorityList.get(failCount);
			}catch(Exception e){}
			if("facebook".equalsIgnoreCase(priority)){
				// Within 10 minutes of the last facebook request, the request is skipped and
				// nothing moves on to the next source.
				if(System.currentTimeMillis()-facebookLoadTime>10*60*1000){
					String fbAdId=BatteryUtils.getFbAdId(this,"LOW_BATTERY_AD", "YOUR_FACEBOOK_PLACEMENT_ID");
					facebookAd=new NativeAd(this, fbAdId);
					facebookAd.setAdListener(new FacebookAdListener());
					facebookAd.loadAd(NativeAd.MediaCacheFlag.ALL);
					facebookLoadTime=System.currentTimeMillis();
				}
			}else if("adx".equalsIgnoreCase(priority)){
				if(System.currentTimeMillis()-adxLoadTime>2*60*1000){
					AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADX_AD_UNIT_ID");
					// OnAppInstallAdLoadedListener implementation.
					AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
						@Override
						public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
							if(appInstallAd!=null&&!isFinishing()){
								// Show the app install ad.	
								setAdShow();							
								// The install ad replaces any admob view already in the slot, but
								// stays hidden while the facebook container is visible.
								admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
								View adLayout=findViewById(R.id.low_remind_ad_layout);							
								if (admobContainer!=null&&adLayout!=null) {
									adLayout.setVisibility(View.VISIBLE);
									com.google.android.gms.ads.formats.NativeAppInstallAdView adView = (com.google.android.gms.ads.formats.NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.admob_shortcut_appinstall_native_ad, null);
									adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
									adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
									adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
									adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
									adView.setImageView(adView.findViewById(R.id.appinstall_image));
									
									((TextView)adView.getHeadlineView()).setText(appInstallAd.getHeadline());
									((TextView)adView.getBodyView()).setText(appInstallAd.getBody());
									((Button)adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
									List<com.google.android.gms.ads.formats.NativeAd.Image> images = appInstallAd.getImages();
									if (images.size() > 0) {
										((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
									}	
									
									
									adView.setNativeAd(appInstallAd);
									admobContainer.removeAllViews();
									admobContainer.addView(adView);
									if(nativeAdContainer!=null&&nativeAdContainer.getVisibility()==View.VISIBLE) admobContainer.setVisibility(View.GONE);
									else admobContainer.setVisibility(View.VISIBLE);
								}
							}
						}
					}).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
						@Override
						public void onContentAdLoaded(NativeContentAd contentAd) {
							if(contentAd!=null&&!isFinishing()){							
								setAdShow();
								// Show the content ad.
								admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
								View adLayout=findViewById(R.id.low_remind_ad_layout);							
								if (admobContainer!=null&&adLayout!=null) {
									adLayout.setVisibility(View.VISIBLE);
									NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.admob_shortcut_content_native_ad, null);
									adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
									adView.setImageView(adView.findViewById(R.id.adcontent_image));
									adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
									adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
									
									((TextView)adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
									((TextView)adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
									((TextView)adView.getCallToActionView()).setText(contentAd.getCallToAction());			
									List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
									if (images.size() > 0) {
										((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
									}
									
									
									adView.setNativeAd(contentAd);
									admobContainer.removeAllViews();
									admobContainer.addView(adView);
									if(nativeAdContainer!=null&&nativeAdContainer.getVisibility()==View.VISIBLE) admobContainer.setVisibility(View.GONE);
									else admobContainer.setVisibility(View.VISIBLE);
								}
							}
						}
					}).withAdListener(new AdListener() {
					// Advances to the next source in the list.
					@Override
					public void onAdFailedToLoad(int errorCode) {
						// Try the next ad source.
						adFailCount++;
						loadAdByPriority(adFailCount);
					}
					@Override
					public void onAdOpened(){
						super.onAdOpened();
						setAdClick();					
					}
					}).build();
					adLoader.loadAd(AdRequestHelper.getAdRequestBuilder().build());
					adxLoadTime=System.currentTimeMillis();
				}
			}else if("admob".equalsIgnoreCase(priority)){
				// The shared loadAdmobAd path is used; its time stamp is set as soon as the
				// request is sent.
				if(System.currentTimeMillis()-admobLoadTime>2*60*1000){
					loadAdmobAd();
					admobLoadTime=System.currentTimeMillis();
				}
			}else if("baidu".equalsIgnoreCase(priority)){
				if(System.currentTimeMillis()-baiduLoadTime>2*60*1000){
					// Results and clicks arrive through BaiduAdListener.
					baiduAd = new DuNativeAd(this, 140813, 1);
			        baiduAd.setMobulaAdListener(new BaiduAdListener());
			        baiduAd.load();
					baiduLoadTime=System.currentTimeMillis();
				}
			}else if("none".equalsIgnoreCase(priority)){				
				// A "none" entry hides the facebook container and ends the chain.
				if(nativeAdContainer!=null)
					nativeAdContainer.setVisibility(View.GONE);
				
			}else{
				// An unrecognised name falls back to an admob request without the 2-minute wait,
				// and stamps facebookLoadTime.
				loadAdmobAd();
				facebookLoadTime=System.currentTimeMillis();
			}
		}catch(Exception e){}
	}
	
	/**
	 * Builds an admob loader for either install or content ads, using the placement id configured
	 * for LOW_BATTERY_AD, and places whichever type returns into layout_admob.
	 */
	private void loadAdmobAd(){
		AdLoader.Builder builder = new AdLoader.Builder(this, BatteryUtils.getAdmobAdId(this,"LOW_BATTERY_AD", "YOUR_ADMOB_AD_UNIT_ID"));
		// OnAppInstallAdLoadedListener implementation.
		AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
				if(appInstallAd!=null&&!isFinishing()){
					// Show the app install ad.		
					setAdShow();				
					admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
					View adLayout=findViewById(R.id.low_remind_ad_layout);							
					if (admobContainer!=null&&adLayout!=null) {
						adLayout.setVisibility(View.VISIBLE);
						com.google.android.gms.ads.formats.NativeAppInstallAdView adView = (com.google.android.gms.ads.formats.NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.admob_shortcut_appinstall_native_ad, null);
						adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
						adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
						adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
						adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
						adView.setImageView(adView.findViewById(R.id.appinstall_image));
						
						((TextView)adView.getHeadlineView()).setText(appInstallAd.getHeadline());
						((TextView)adView.getBodyView()).setText(appInstallAd.getBody());
						((Button)adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
						List<com.google.android.gms.ads.formats.NativeAd.Image> images = appInstallAd.getImages();
						if (images.size() > 0) {
							((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
						}	
						
						adView.setNativeAd(appInstallAd);
						admobContainer.removeAllViews();
						admobContainer.addView(adView);
						// The facebook container wins when both are visible, so the admob slot is
						// kept hidden.
						if(nativeAdContainer!=null&&nativeAdContainer.getVisibility()==View.VISIBLE) admobContainer.setVisibility(View.GONE);
						else admobContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		}).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd contentAd) {
				if(contentAd!=null&&!isFinishing()){
					// Show the content ad.	
					setAdShow();				
					admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
					View adLayout=findViewById(R.id.low_remind_ad_layout);							
					if (admobContainer!=null&&adLayout!=null) {
						adLayout.setVisibility(View.VISIBLE);
						NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.admob_shortcut_content_native_ad, null);
						adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
						adView.setImageView(adView.findViewById(R.id.adcontent_image));
						adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
						adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
						
						((TextView)adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
						((TextView)adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
						((TextView)adView.getCallToActionView()).setText(contentAd.getCallToAction());			
						List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
						if (images.size() > 0) {
							((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
						}
						
						
						adView.setNativeAd(contentAd);
						admobContainer.removeAllViews();
						admobContainer.addView(adView);
						if(nativeAdContainer!=null&&nativeAdContainer.getVisibility()==View.VISIBLE) admobContainer.setVisibility(View.GONE);
						else admobContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		})
		.withAdListener(new AdListener() {
			// Failure hands control back to loadAdByPriority with the next index.
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Try the next ad source.
				adFailCount++;
				loadAdByPriority(adFailCount);
			}
			@Override
			public void onAdOpened(){
				super.onAdOpened();
				// An opened ad is counted as a click.
				setAdClick();				
			}
		}).build();
		adLoader.loadAd(AdRequestHelper.getAdRequestBuilder().build());
	}
}
