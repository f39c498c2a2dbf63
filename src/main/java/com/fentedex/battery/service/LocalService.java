/*
 * Runs in the app's own process as a foreground service. It starts and binds
 * PowerBatteryRemoteService and acts as the bridge between the UI and that remote binder. When the
 * binding arrives, onServiceConnected replays every stored setting from the local shared
 * preferences into IBatteryService, so the remote side starts in the same state. After that,
 * EventBus events posted by the rest of the app are forwarded as remote calls, and a broadcast
 * receiver copies values sent back by the remote side into the stats preferences. The shared state
 * is the remoteService field: it is null until the connection arrives and again after a
 * disconnect, so each forwarding handler either checks it or relies on its catch block.
 */
package com.fentedex.battery.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.WindowManager;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.Main2Activity;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdManager;
import de.greenrobot.event.EventBus;
import android.support.v4.app.NotificationCompat;
import unnamed.IBatteryService;
import unnamed.AutoSaveBatteryConfig;
import unnamed.SwipeSetting;
import unnamed.ChargeDialogEvent;
import unnamed.ChargeDialog;
import unnamed.LockSettingDialog;
import unnamed.NotificationSettingsDialog;
import unnamed.AppUsageNotificationEvent;
import unnamed.LockSettingEvent;
import unnamed.AutoSaverEvent;
import unnamed.MarketInfoEvent;
import unnamed.ChargingSkinEvent;
import unnamed.ChargeCompleteEvent;
import unnamed.ChargeCompleteVoiceEvent;
import unnamed.ChargeSlowlyEvent;
import unnamed.AvgChargingSpeedEvent;
import unnamed.JunkCleanClickEvent;
import unnamed.LocaleConfig;
import unnamed.NotificationSwitch;
import unnamed.ValueChangedEvent;
import unnamed.ScreenSwitch;
import unnamed.TemperatureAction;
import unnamed.PageViewEvent;
import unnamed.MainResumeEvent;
import unnamed.ReferrerEvent;
import unnamed.SwipeEnabledEvent;
import unnamed.TimeTracker;
import unnamed.LabelItem;
import unnamed.NotificationSettingsEvent;
import unnamed.PowerSwitch;
import unnamed.TypeHolder;
import unnamed.VibrateSwitch;
import unnamed.ForceStopEvent;
import unnamed.VipInfoEvent;
import unnamed.UserOperatorPathEvent;
import unnamed.JunkManager;
import unnamed.ProcessManager;
import unnamed.WhiteListManager;
import unnamed.LockerPreferences;
import unnamed.PriorityListManager;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.DeviceUtils2;
import unnamed.AppInfo;

public class LocalService extends Service {

	/**
	 * The three managers are created in onCreate and released through their unregister methods in
	 * onDestroy; they are null before that, which onDestroy checks for.
	 */
	private JunkManager          powerMonitor = null;
	private ProcessManager chargeMonitor = null;
	private WhiteListManager     userPkgManager = null;
	
	/**
	 * Binder proxy to the remote service. It is written by the connection callbacks on the main
	 * thread and read from EventBus background threads.
	 */
	private IBatteryService remoteService;
	/**
	 * Each setting below is pushed inside its own try, so a failure in one does not stop the
	 * others from reaching the remote side.
	 */
	private ServiceConnection remoteConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the raw binder into a callable proxy; the null check guards the
			// whole replay.
			remoteService = IBatteryService.BatteryServiceStub.asInterface((IBinder) service);
			if (remoteService != null) {
				try {
					// Resolve the language code; on first run it is derived from the system locale and stored
					String lang = null;
					SharedPreferences settings = SharedPrefsProvider.getLocalSettingShared(LocalService.this);
					if (settings.contains("lion_language")) {
						String temp = settings.getString("lion_language", "DEFAULT");
						// A stored value maps to a code through this chain in order. For example,
						// "zh-TW" equals neither "zh" nor "CN", so it lands on "TW", and "pt-BR"
						// contains "pt", so it gives "pt". Anything unmatched, such as "en", gives
						// "en". Because contains is used, the first listed code found anywhere in
						// the string wins.
						if (temp.equals("zh") || temp.equals("CN")) {
							lang = "CN";
						} else if (temp.equals("zh-TW") || temp.equals("TW")) {
							lang = "TW";
						} else if (temp.contains("de")) {
							lang = "de";
						} else if (temp.contains("pt")) {
							lang = "pt";
						} else if (temp.contains("ja")) {
							lang = "ja";
						} else if (temp.contains("ru")) {
							lang = "ru";
						} else if (temp.contains("th")) {
							lang = "th";
						} else if (temp.contains("es")) {
							lang = "es";
						} else if (temp.contains("fr")) {
							lang = "fr";
						} else if (temp.contains("it")) {
							lang = "it";
						} else if (temp.contains("in")) {
							lang = "in";
						} else if (temp.contains("tr")) {
							lang = "tr";
						} else if (temp.contains("ko")) {
							lang = "ko";
						} else if (temp.contains("vi")) {
							lang = "vi";
						} else if (temp.contains("hi")) {
							lang = "hi";
						} else if (temp.contains("ar")) {
							lang = "ar";
						} else {
							lang = "en";
						}

					} else {
						// Country is checked before language. Any language with country TW or HK
						// becomes "TW", and country CN becomes "CN"; only other countries fall
						// through to the language checks. For example, language "ko" with country
						// "KR" stores and uses "ko". Later connections then read the stored code
						// through the branch above.
						Locale current = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
						if (current.getCountry().equals("TW") || current.getCountry().equals("HK")) {
							lang = "TW";
							settings.edit().putString("lion_language","TW").commit();
						} else if (!current.getCountry().equals("CN")) {
							if (current.getLanguage().contains("de")) {
								lang = "de";
								settings.edit().putString("lion_language","de").commit();

							} else if (current.getLanguage().contains("pt")) {
								lang = "pt";
								settings.edit().putString("lion_language","pt").commit();

							} else if (current.getLanguage().contains("ja")) {
								lang = "ja";
								settings.edit().putString("lion_language","ja").commit();

							} else if (current.getLanguage().contains("ru")) {
								lang = "ru";
								settings.edit().putString("lion_language","ru").commit();

							} else if (current.getLanguage().contains("th")) {
								lang = "th";
								settings.edit().putString("lion_language","th").commit();

							} else if (current.getLanguage().contains("es")) {
								lang = "es";
								settings.edit().putString("lion_language","es").commit();

							} else if (current.getLanguage().contains("fr")) {
								lang = "fr";
								settings.edit().putString("lion_language","fr").commit();

							} else if (current.getLanguage().contains("ar")) {
								lang = "ar";
								settings.edit().putString("lion_language","ar").commit();

							} else if (current.getLanguage().contains("it")) {
								lang = "it";
								settings.edit().putString("lion_language","it").commit();

							} else if (current.getLanguage().contains("in")) {
								lang = "in";
								settings.edit().putString("lion_language","in").commit();

							} else if (current.getLanguage().contains("tr")) {
								lang = "tr";
								settings.edit().putString("lion_language","tr").commit();

							} else if (current.getLanguage().contains("ko")) {
								lang = "ko";
								settings.edit().putString("lion_language","ko").commit();

							}else if (current.getLanguage().contains("vi")) {
								lang = "vi";
								settings.edit().putString("lion_language","vi").commit();

							}else if (current.getLanguage().contains("hi")) {
								lang = "hi";
								settings.edit().putString("lion_language","hi").commit();

							} else {
								settings.edit().putString("lion_language","en").commit();
								lang = "en";
							}
						} else {
							lang = "CN";
							settings.edit().putString("lion_language",
									"CN").commit();
						}
					}
					// Sent once per connection; later language changes arrive through the
					// LocaleConfig handler.
					remoteService.updateLanguage(lang);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				try{
					SharedPreferences settings = SharedPrefsProvider.getLocalSettingShared(LocalService.this);
					// Only pushed when the user has a stored choice; with no key the remote
					// service keeps its own default.
					if(settings.contains("boost_charging")){
						boolean globle_power = settings.getBoolean("boost_charging", true);
						if(globle_power){
							remoteService.setBoostChargingSwitcher(true);
						}else{
							remoteService.setBoostChargingSwitcher(false);
						}
					}
				}catch(Exception e){
					
				}
				
				try{
					
					SharedPreferences settings = SharedPrefsProvider.getLocalSettingShared(LocalService.this);
					// When the server-side auto saver config is absent, the stored choice wins.
					// With no stored choice, the saver is turned on and remembered only for
					// languages ko, ja, pt, it or de; for any other language nothing is sent.
					AutoSaveBatteryConfig rc_auto_saver = BatteryUtils.getLocalServerConfigration(LocalService.this).autoSaveBatteryConfig;
					
					if(rc_auto_saver == null){
						if(settings.contains("auto_saver")){
							if(settings.getBoolean("auto_saver", false)){
								remoteService.setAutoSaverSwitcher(true);
							}else{
								remoteService.setAutoSaverSwitcher(false);
							}
						}else{
							Locale current = new Locale(Locale
									.getDefault().getLanguage(), Locale.getDefault()
											.getCountry());
							
							if(current.getLanguage().toLowerCase().contains("ko")
									|| current.getLanguage().toLowerCase().contains("ja")
									|| current.getLanguage().toLowerCase().contains("pt")
									|| current.getLanguage().contains("it")
									|| current.getLanguage().toLowerCase().contains("de")){
								settings.edit().putBoolean("auto_saver", true).commit();
								remoteService.setAutoSaverSwitcher(true);

							}
						}
					}else{
						// A config that says to open overrides the stored choice and writes true.
						// Otherwise the stored choice is tried first, then the language default,
						// then the config's isDefaultOpen flag.
						if(rc_auto_saver.isOpenAutoSaveBattery(LocalService.this)){
							settings.edit().putBoolean("auto_saver", true).commit();
							remoteService.setAutoSaverSwitcher(true);
						}else{
							if(settings.contains("auto_saver")){
								if(settings.getBoolean("auto_saver", false)){
									remoteService.setAutoSaverSwitcher(true);
								}else{
									remoteService.setAutoSaverSwitcher(false);
								}
							}else{
								Locale current = new Locale(Locale
										.getDefault().getLanguage(), Locale.getDefault()
												.getCountry());

								if(current.getLanguage().toLowerCase().contains("ko")
										|| current.getLanguage().toLowerCase().contains("ja")
										|| current.getLanguage().toLowerCase().contains("pt")
										|| current.getLanguage().contains("it")
										|| current.getLanguage().toLowerCase().contains("de")){
									settings.edit().putBoolean("auto_saver", true).commit();
									remoteService.setAutoSaverSwitcher(true);
								}else if(rc_auto_saver.isDefaultOpen()){
									settings.edit().putBoolean("auto_saver", true).commit();
									remoteService.setAutoSaverSwitcher(true);
								}
								
							}
						}
					}
					
				}catch(Exception e){
					
				}
				
				// The presence of the flag key, not its value, triggers a resend. The base_stat
				// and main_stat broadcasts remove these keys, so later connections skip the
				// resend.
				if (SharedPrefsProvider.getLocalStatShared(LocalService.this).contains("base_has_send")) {
					try {
						remoteService.sendBaseData();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				if (SharedPrefsProvider.getLocalStatShared(LocalService.this).contains("main_has_send")) {
					try {
						remoteService.sendMainData();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				try{
					SharedPreferences shared = SharedPrefsProvider.getLocalStatShared(LocalService.this);
					
					// Sent when either key exists; a missing one is sent as an empty string.
					if(shared.contains("battery_capacity") || shared.contains("model_name")){
						String batteryCapacity = shared.getString("battery_capacity", "");
						String modelName = shared.getString("model_name", "");
						remoteService.setBatteryCapacity(batteryCapacity, modelName);
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
				
				try {
					SharedPreferences pref_referrer = SharedPrefsProvider.getLocalStatShared(LocalService.this);
					// The channel key gates the whole set; the other three referrer fields fall
					// back to empty strings.
					if (pref_referrer.contains("channel")) {
						String referrer = pref_referrer.getString("channel", "");
						String safereffer = pref_referrer.getString("referrer", "");
						String subch = pref_referrer.getString("sub_ch", "");
						String from = pref_referrer.getString("from", "");
						remoteService.setReferrerPramas(referrer, safereffer, subch, from);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Runs after the boost charging switch above has been pushed, so an opening here
				// overrides it with true.
				initSmartLockStatus();
				
				try {
					
					// LION_FAMILY is read from the ad manager's own preferences file rather than
					// the app's settings, and is skipped when empty.
					SharedPreferences adSetting = getApplicationContext().getSharedPreferences("ADMANAGER", Context.MODE_PRIVATE);
					String lionFamily = adSetting.getString("LION_FAMILY", "");
					if(!TextUtils.isEmpty(lionFamily)){
						remoteService.updateLionFamilyAd(lionFamily);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					
					String server_configrations = SharedPrefsProvider.getLocalStatShared(LocalService.this).getString("server_configurations", "");
					if(!TextUtils.isEmpty(server_configrations)){
						remoteService.updateServerConfigurations(server_configrations);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					
					SharedPreferences settings = SharedPrefsProvider.getLocalSettingShared(LocalService.this);
					
					// Each prompt switch is pushed as stored. A missing key is first written as
					// false, so the settings and the remote side agree from then on.
					if(settings.contains("low_battery_prompt")){
						boolean lowBattery = settings.getBoolean("low_battery_prompt", false);
						remoteService.setLowBattery(lowBattery);
					}else{
						settings.edit().putBoolean("low_battery_prompt", false).commit();
						remoteService.setLowBattery(false);
					}
					
					if(settings.contains("charge_complete_prompt")){
						boolean chargeComplete = settings.getBoolean("charge_complete_prompt", false);
						remoteService.setChargeComplete(chargeComplete);
					}else{
						settings.edit().putBoolean("charge_complete_prompt", false).commit();
						remoteService.setChargeComplete(false);
					}
					
					if(settings.contains("charge_slowly_prompt")){
						boolean chargesSlowly = settings.getBoolean("charge_slowly_prompt", false);
						remoteService.setChargeSlowly(chargesSlowly);
					}else{
						settings.edit().putBoolean("charge_slowly_prompt", false).commit();
						remoteService.setChargeSlowly(false);
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				}
								
				try {
					
					// The default is "0", so the remote side gets "0" on first run; only an
					// explicitly stored empty string is skipped.
					String avg_charging_speed = SharedPrefsProvider.getLocalStatShared(LocalService.this).getString("avg_charging_speed", "0");
					if(!TextUtils.isEmpty(avg_charging_speed)){
						remoteService.updateAvgChargingSpeed(avg_charging_speed);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				try {
					
					// Sync the charge show list cache between the remote service and the local copy, whichever is newer
					SharedPreferences settings = SharedPrefsProvider.getLocalStatShared(LocalService.this);
					// For example, remote version 5 with local 3 copies the remote list into the
					// local cache and records 5. Local 4 with remote 2 pushes the local cache,
					// tagged 4, to the remote side. Equal versions copy nothing. The selected show
					// id and type are sent in every case, as -100 and "default" when none is
					// stored.
					int market_version = remoteService.getLocalMarketVersion();
					int show_market_version = settings.getInt("local_lock_show_market_version", 0);
					if(market_version > show_market_version){
						String lockshowlist_cache = remoteService.getMarketData();
						if(!TextUtils.isEmpty(lockshowlist_cache)){
							settings.edit().putString("lock_show_list_cache_version_1", lockshowlist_cache).commit();
							settings.edit().putInt("local_lock_show_market_version", market_version).commit();
						}
						
					}else if(show_market_version > market_version){
						String lockshowlist_cache =  settings.getString("lock_show_list_cache_version_1", "");
						if(!TextUtils.isEmpty(lockshowlist_cache)){
							remoteService.setChargeShowListCache(show_market_version, lockshowlist_cache);
						}
					}
					String market_type = settings.getString("charge_show_type_version_1", "default");
					int market_chargeid = settings.getInt("charge_show_id_version_1", -100);
					remoteService.setChargeShowData(market_chargeid, market_type);

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					SharedPreferences settings = SharedPrefsProvider.getLocalSettingShared(LocalService.this);
					boolean toolbarColor = settings.getBoolean("toolbar_color_is_white",true);
					boolean toolbarStyle = settings.getBoolean("toolbar_style_is_new",true);
					remoteService.updateToolbarStyle(toolbarColor, toolbarStyle);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try{
					SharedPreferences settings = LockerPreferences.getLocalSettingShared(LocalService.this);
					// The lock starts only when usage access is granted and the locker is enabled.
					// Mode, password and the locked list are pushed before startApplock, so the
					// lock begins with the current configuration.
					if(DeviceUtils2.isAppUsageOpen(LocalService.this) && settings.getBoolean("locker_enable", false)) {
						int lock_mode = settings.getInt("locker_setting_locker_mode", 0);
						String password = settings.getString("locker_password", "");
						remoteService.updateApplockMode(lock_mode, password);
						
						String lock_list = settings.getString("locked_apps", "");
						remoteService.updateApplockList(lock_list);
						
						remoteService.startApplock();
					}
				}catch(Exception e){
					
				}
				
				if(LockerPreferences.getLocalSettingShared(LocalService.this).getBoolean("locker_enable", false)){
					try {
							
						// The priority list is sent as a JSON array string, so entries x and y
						// arrive as ["x","y"]; a null or empty list sends nothing.
						String[] applocks = {"APPLOCK_AD"};
						PBApplication application = (PBApplication) getApplication();
						PriorityListManager priority_manager = PriorityListManager.initInstance(getApplicationContext(),application);
						List<String> apps = priority_manager.getPriorityList(getApplicationContext(), applocks[0]);
						if(apps != null && apps.size() > 0){
							JSONArray array = new JSONArray();
							for (String S : apps) {
								array.put(S);
							}
							remoteService.updateApplockAdPriority(array.toString());
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				
				try{
					
					// Sent even when empty; later skin changes arrive through ChargingSkinEvent.
					String chargingSkin = SharedPrefsProvider.getLocalSettingShared(LocalService.this).getString("charging_skin", "");
					remoteService.updateBatterySkin(chargingSkin);
								
				}catch (Exception e) {
					
				}
				
				try{
					
					SharedPreferences settings = SharedPrefsProvider.getLocalSettingShared(LocalService.this);
					SwipeSetting swipeSetting = BatteryUtils.getLocalSwipeSetting(LocalService.this);
					
					// With forceClose off, a force-open setting always writes true and restarts
					// the swipe. Otherwise a stored choice is honoured, and a missing one is
					// opened only when defaultOpen is set; with neither, nothing is sent.
					if (swipeSetting.forceClose) {
						// Switch the swipe off once, remembering that it was force stopped
						boolean isForce = SharedPrefsProvider.getLocalStatShared(LocalService.this).getBoolean("is_force_stopped", false);
						boolean swipeStatus = settings.getBoolean("swipe_status", false);
						if (!isForce) {
							SharedPreferences shared = SharedPrefsProvider.getLocalStatShared(LocalService.this);

							if (settings.contains("swipe_status") && swipeStatus) {
								shared.edit().putBoolean("is_force_stopped", true).commit();
								settings.edit().putBoolean("swipe_status", false).commit();
								SharedPrefsProvider.getLocalStatShared(LocalService.this).edit().putLong("last_close_swipe_time", 0).commit();
								remoteService.updateSwipeStatus(false);
							}
						}
					} else {
						if (!swipeSetting.isForceOpenSwipe(LocalService.this)) {
							if (settings.contains("swipe_status")) {
								if (settings.getBoolean("swipe_status", false)) {
									remoteService.restartSwipe();
								} else {
									remoteService.updateSwipeStatus(false);
								}
							} else if (swipeSetting.defaultOpen) {
								settings.edit().putBoolean("swipe_status", true).commit();
								remoteService.restartSwipe();
							}
						} else {
							settings.edit().putBoolean("swipe_status", true).commit();
							remoteService.restartSwipe();
						}
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}

                try {
                    String vipInfo = SharedPrefsProvider.getLocalStatShared(LocalService.this).getString("vip_info", "");
                    // Pushed on every connection, including an empty string when no VIP info is
                    // stored.
                    remoteService.updateVipInfo(vipInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the proxy makes the null-checking handlers skip their calls until the
			// binding comes back, which BIND_AUTO_CREATE lets the system do on its own.
			remoteService = null;
		}
	};

	/**
	 * Handles the actions registered in onCreate and mostly copies extras from the remote side
	 * into the stats preferences. All branches share one catch, so a bad intent is logged and
	 * ignored.
	 */
	private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				String action = intent.getAction();
                if ("com.fentedex.battery.ACTION_BATTERY_POWER_CHANGED".equals(action)) {
					if (remoteService != null) {
						double avgcharging_credee;
						try {
							// Stores the remote average milli power as a string under last_power;
							// a failed call leaves the previous value in place.
							avgcharging_credee = remoteService.getAverMilliPower();
							SharedPrefsProvider.getLocalStatShared(LocalService.this).edit().putString("last_power", String.valueOf(avgcharging_credee)).commit();
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch(NullPointerException e){
							e.printStackTrace();
						}

					}
				} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
					// Ends the whole process on a system locale change, so the next start resolves
					// the language again.
					System.exit(0);
				} else if ("com.fentedex.battery.base_stat".equals(action)) {
					SharedPrefsProvider.getLocalStatShared(LocalService.this).edit().remove("base_has_send").commit();
				} else if ("com.fentedex.battery.main_stat".equals(action)) {
					SharedPrefsProvider.getLocalStatShared(LocalService.this).edit().remove("main_has_send").commit();

				}
				
				else if("syn_isfinish_action".equals(action)){
					// Missing extras store false for the finish flag and 0 for its time.
					SharedPrefsProvider.getLocalStatShared(context).edit().putBoolean("trickle_is_finish", intent.getBooleanExtra("isfinish_extra", false)).commit();
					SharedPrefsProvider.getLocalStatShared(context).edit().putLong("trickle_finish_time", intent.getLongExtra("finish_time_extra", 0l)).commit();
				}else if("update_countdown_action".equals(action)){
					// A missing countdown extra stores 2.
					SharedPrefsProvider.getLocalStatShared(context).edit().putInt("trickle_TIME", intent.getIntExtra("countdown_extra", 2)).commit();
				}else if("get_ad_list_complement".equals(action)){
					String s = intent.getStringExtra("ad_list");
					SharedPrefsProvider.getLocalStatShared(context).edit().putString("ad_list", s).commit();
				}else if("sync_location".equals(action)){
					String s = intent.getStringExtra("location_address");
					SharedPrefsProvider.getLocalStatShared(context).edit().putString("location_address", s).commit();
				}
				
				else if(Intent.ACTION_USER_PRESENT.equals(action)){
					PBApplication app = (PBApplication) getApplication();
					// A launch intent saved on the application is started once after unlock and
					// then cleared. NEW_TASK is required because it is started from a service
					// context.
					if(app.startIntent != null){
						startActivity(app.startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						app.startIntent = null;
					}
				}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && AppInfo.isNetworkConnected(LocalService.this)){
					
					// When the network comes back, ads are reloaded if either the DEFAULT or the
					// LION_FAMILY data is not ready.
					PBApplication application = (PBApplication) getApplication();
					boolean adReq = AdManager.getInstance(getApplicationContext()).isDataOK("DEFAULT");
					boolean lionFamily = AdManager.getInstance(getApplicationContext()).isDataOK("LION_FAMILY");
				
					if(!adReq || !lionFamily){
						application.initLionAd(true);
					}
					
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			// On API 26 and later the channel must exist before the foreground notification is
			// posted, and startForeground runs here before the remote service is started. Any
			// failure in this block is swallowed.
			if(Build.VERSION.SDK_INT>=26){
				String CHANNEL_ID = "328";
        		CharSequence name = "powerbatterylocal";
        		int importance = NotificationManager.IMPORTANCE_DEFAULT;
        		NotificationChannel mChannel=new NotificationChannel(CHANNEL_ID, name, importance);
        		mChannel.enableLights(false);
        		mChannel.setShowBadge(false);
        		mChannel.setSound(null,null);
        		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(mChannel); 
                showForegroundNotification();
			}
		} catch (Exception e) {
		
		}
		
		// The managers are created before the remote service starts; onDestroy releases them.
		powerMonitor = JunkManager.initInstance(this);
		chargeMonitor = ProcessManager.getInstance(this);
		userPkgManager = WhiteListManager.getInstance(this);
		Intent use = new Intent(this, PowerBatteryRemoteService.class);
        // From API 26 a background start must use startForegroundService. Binding right after with
        // BIND_AUTO_CREATE keeps the remote service alive while bound, and onServiceConnected then
        // receives its binder.
        if(Build.VERSION.SDK_INT>=26){
        	startForegroundService(use);
		}else{
			startService(use);
		}
		bindService(use, remoteConnection, Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fentedex.battery.ACTION_BATTERY_POWER_CHANGED");
		filter.addAction("com.fentedex.battery.base_stat");
		filter.addAction("com.fentedex.battery.main_stat");
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction("syn_isfinish_action");
		filter.addAction("update_countdown_action");
		filter.addAction("get_ad_list_complement");
		filter.addAction("sync_location");
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The maximum priority only affects ordered broadcasts.
		filter.setPriority(Integer.MAX_VALUE);
		// API 33 and later take an export flag; with NOT_EXPORTED, only this app's broadcasts and
		// protected system broadcasts are delivered.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(eventReceiver, filter);
		}
		// The guard keeps the service registered with the default EventBus only once.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

	}

	@Override
	public void onDestroy() {
		// Undoes onCreate: first EventBus, then the receiver, then the binding, and finally the
		// three managers.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		unregisterReceiver(eventReceiver);
		unbindService(remoteConnection);
		if (powerMonitor != null) {
			powerMonitor.unregister();
		}
		if (chargeMonitor != null) {
			chargeMonitor.unregister();
		}
		if (userPkgManager != null) {
			userPkgManager.unRegister();
		}
		super.onDestroy();
	}

	/**
	 * Handlers named onEventAsync run on EventBus background threads, so their binder calls never
	 * block the main thread. Each checks remoteService because events can arrive before the
	 * connection or after a disconnect.
	 */
	public void onEventAsync(AppUsageNotificationEvent event) {
		try {
			if (remoteService != null) {
				remoteService.setAPPUargeNotification(event.isSwitcher());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(AutoSaverEvent event) {
		try {
			if (remoteService != null) {
				remoteService.setAutoSaverSwitcher(event.isSwitcher());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(MarketInfoEvent event) {
		try {
			if (remoteService != null) {
				remoteService.setBatteryCapacity(event.batteryCapacity, event.modelName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * There is no null check here: before the connection the call throws a NullPointerException,
	 * which the catch logs, and the change is dropped. The skin is read from settings rather than
	 * from the event.
	 */
	public void onEventAsync(ChargingSkinEvent event) {
		try {
			String chargingSkin = SharedPrefsProvider.getLocalSettingShared(LocalService.this).getString("charging_skin", "");
			remoteService.updateBatterySkin(chargingSkin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(ChargeCompleteEvent event) {
		try {
			if (remoteService != null) {
				remoteService.setChargeComplete(event.isSwitcher());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(ChargeCompleteVoiceEvent event) {
		try {
			if (remoteService != null) {
				remoteService.setChargeCompleteNotificationVoice(event.isSwitcher());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(ChargeSlowlyEvent event) {
		try {
			if (remoteService != null) {
				remoteService.setChargeSlowly(event.isSwitcher());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(AvgChargingSpeedEvent event) {

		try {
			if (remoteService != null) {
				remoteService.updateAvgChargingSpeed(event.avgChargingSpeed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without a connection the NullPointerException is caught and logged, so the click time is not
	 * recorded.
	 */
	public void onEventAsync(JunkCleanClickEvent event) {
		try {
			remoteService.updateLatestJunkCleanClickTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(LocaleConfig event) {
		try {
			if (remoteService != null) {
				remoteService.updateLanguage(event.language);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(NotificationSwitch event) {

		try {
			if (remoteService != null) {
				remoteService.setLowBattery(event.isSwitcher());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only asks the remote side to refresh its notification; nothing from the event is read.
	 */
	public void onEventAsync(ValueChangedEvent event) {
		try {
			if (remoteService != null) {
				remoteService.notificationRefresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(ScreenSwitch event) {
		try {
			if (remoteService != null) {
				remoteService.setNotificationSwitcher(event.isSwitcher());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(TemperatureAction event) {
		try {
			if (remoteService != null) {
				remoteService.setOverHeatActionTemperature(event.getActionTemperature());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes false to base_has_send. Because onServiceConnected checks only whether the key
	 * exists, base data is also resent on the next connection unless the base_stat broadcast
	 * removes the key first.
	 */
	public void onEventAsync(PageViewEvent event) {
		SharedPrefsProvider.getLocalStatShared(LocalService.this).edit().putBoolean("base_has_send", false).commit();
		try {
			if (remoteService != null) {
				remoteService.sendBaseData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the main flag, so the next connection resends main data unless the main_stat
	 * broadcast removes it first.
	 */
	public void onEventAsync(MainResumeEvent event) {
		SharedPrefsProvider.getLocalStatShared(LocalService.this).edit().putBoolean("main_has_send", true).commit();
		try {
			if (remoteService != null) {
				remoteService.sendMainData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(ReferrerEvent event) {
		try {
			if (remoteService != null) {
				SharedPreferences settings = SharedPrefsProvider.getLocalStatShared(LocalService.this);
				remoteService.setReferrerPramas(settings.getString("channel", ""),
												settings.getString("referrer", ""),
												settings.getString("sub_ch", ""),
												settings.getString("from", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like the other handlers without a null check, this does nothing but log when the service is
	 * not yet connected.
	 */
	public void onEventAsync(SwipeEnabledEvent event) {
		try {
			remoteService.restartSwipe();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(TimeTracker event) {
		try {
			if (remoteService != null) {
				remoteService.saveTotalTime(event.getTime());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The event's label is forwarded as the whole server configurations string.
	 */
	public void onEventAsync(LabelItem event) {
		try {
			if (remoteService != null) {
				remoteService.updateServerConfigurations(event.label);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(PowerSwitch event) {

		try {
			if (remoteService != null) {
				remoteService.setBoostChargingSwitcher(event.isSwitcher());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(TypeHolder event) {
		try {
			if (remoteService != null) {
				remoteService.setTemperatureUnit(event.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(VibrateSwitch event) {
		try {
			if (remoteService != null) {
				remoteService.setTimeFormat(event.isSwitcher());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEventAsync(ForceStopEvent event) {
		try {
			remoteService.updateSwipeStatus(event.swipeStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onEventMainThread handlers run on the UI thread, which dialog creation needs. A service has
	 * no activity window, so the dialog uses an overlay window type: TYPE_APPLICATION_OVERLAY from
	 * O, TYPE_SYSTEM_ALERT before it. Both need the draw-over-apps permission.
	 */
	public void onEventMainThread(ChargeDialogEvent event) {
		ChargeDialog mChargeDialog = new ChargeDialog(this);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mChargeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}else {
			mChargeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		mChargeDialog.show();
	
	}

	/**
	 * Delegates to the whitelist manager, which is set only in onCreate, so this must not be
	 * called before the service is created.
	 */
	public Set<String> getUnIgnoreUserPkgfromManager() {
		return userPkgManager.getUnIgnoreUserPkgSet();
	}

	public void onEventMainThread(LockSettingEvent event) {
		LockSettingDialog lockSettingDialog = new LockSettingDialog(this);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			lockSettingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}else {
			lockSettingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}

		lockSettingDialog.show();
	}

	public void onEventMainThread(NotificationSettingsEvent event) {
		NotificationSettingsDialog notificationSettingsDialog = new NotificationSettingsDialog(this);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationSettingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}else {
			notificationSettingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		notificationSettingsDialog.show();
	}

	/**
	 * Keeps trying on each call until showBoostChargingOpen sets smart_lock_setting_update_status;
	 * after that, the first check stops every later call. Missing or malformed JSON keys throw,
	 * and the catch logs them.
	 */
	public void initSmartLockStatus() {
		try {
			SharedPreferences shared = SharedPrefsProvider.getLocalStatShared(LocalService.this);
			boolean status_update = shared.getBoolean("smart_lock_setting_update_status", false);
			String declareconfig = shared.getString("server_configurations", "");
			if (!status_update && !TextUtils.isEmpty(declareconfig)) {
				JSONObject json = new JSONObject(declareconfig);
				if (json.has("smart_lock")) {
					JSONObject smart_lock = json.getJSONObject("smart_lock");
					int status = smart_lock.getInt("status");
					// status 1 opens at once; status 2 opens after a random number of days since install
					if (1 == status) {
						showBoostChargingOpen();
					} else if (2 == status) {
						if (smart_lock.has("conditions")) {
							int random_day = 0;
							JSONObject conditions = smart_lock.getJSONObject("conditions");
							int from_days = conditions.getInt("from_days");
							int to_days = conditions.getInt("to_days");
							// Picks a day between from_days and to_days inclusive: from 3 to 7
							// gives nextInt(5) + 3, so 3 to 7. A new day is drawn on every call
							// until the opening succeeds. If to_days is below from_days, nextInt
							// gets a non-positive bound and throws, which the catch logs.
							random_day = new Random().nextInt(to_days - from_days + 1) + from_days;
							if (BatteryUtils.getInstallDateBetweenNow(LocalService.this) >= random_day) {
								showBoostChargingOpen();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Broadcasts the change, then persists boost_charging as true so later connections push it. It
	 * records when this happened and marks the smart lock update as done before telling the remote
	 * service, so these writes stick even if the remote call throws.
	 */
	private void showBoostChargingOpen() throws RemoteException {
		boolean value = true;
		Intent intent = new Intent("com.fentedex.battery.boost_chargine_status");
		intent.putExtra("boostChargingOpen", value);
		sendBroadcast(intent);
		SharedPreferences shared = SharedPrefsProvider.getLocalStatShared(LocalService.this);
		SharedPrefsProvider.getLocalSettingShared(LocalService.this).edit().putBoolean("boost_charging", true).commit();
		shared.edit().putLong("com.fentedex.battery.smart_lock_dialog_last_visible", System.currentTimeMillis()).commit();
		shared.edit().putBoolean("smart_lock_setting_update_status", true).commit();
        remoteService.setBoostChargingSwitcher(value);
	}


	public void onEventAsync(VipInfoEvent event) {
		try {
			if (remoteService != null) {
				String vipInfo = SharedPrefsProvider.getLocalStatShared(LocalService.this).getString("vip_info", "");
				remoteService.updateVipInfo(vipInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored path is cleared only after sendUserPathToServer returns, so a failed send keeps
	 * it for the next event.
	 */
	public void onEventAsync(UserOperatorPathEvent event) {
		try {
			SharedPreferences shared = SharedPrefsProvider.getLocalStatShared(LocalService.this);
			String path = shared.getString("user_operator_path", "");
			if(!TextUtils.isEmpty(path) && remoteService != null){
				remoteService.sendUserPathToServer(path);
				shared.edit().putString("user_operator_path","").commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeats startForeground on every start command, so the notification stays attached on
		// API 26 and later.
		if(Build.VERSION.SDK_INT>=26){
			showForegroundNotification();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds the persistent notification on the channel created in onCreate; tapping it opens
	 * Main2Activity. FLAG_UPDATE_CURRENT refreshes any existing pending intent with the same
	 * request code instead of creating a second one.
	 */
	private void showForegroundNotification(){
		NotificationCompat.Builder builder;
		if(Build.VERSION.SDK_INT>=26){
            String CHANNEL_ID = "328";
			builder = new NotificationCompat.Builder(this,CHANNEL_ID);
		}else{
			builder = new NotificationCompat.Builder(this);
		}
        builder.setSmallIcon(R.drawable.about_logo);
        builder.setContentText(getString(R.string.running));
        Intent i = new Intent(this,Main2Activity.class);
        PendingIntent intent = PendingIntent.getActivity(this, 16, i, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(intent);
		Notification create = builder.build();
		startForeground(674,create);
	}
}
