/*
 * Runs inside a remote service as one shared instance that registers a broadcast receiver and a
 * 30-minute repeating alarm. It reacts to each heartbeat broadcast by refreshing the launcher
 * badge and the lock-screen market data, and may raise junk-clean, CPU-cooling or memory-boost
 * prompts. The heartbeat counter, shared by the receiver and updateOptimizableBadge, decides which
 * checks run on a given tick. sendBaseData and sendMainData post a signed JSON device report at
 * most once per day of year, each on a background thread behind its own flag. On success, or when
 * today's report already went out, they broadcast a completion action. Create the instance with
 * initInstance and release it with unregister.
 */
package unnamed;

import com.android.volley.RequestQueue;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class BatteryNotificationManager {
    private static BatteryNotificationManager instance;
    /**
     * Computed once when the class loads, as the boot clock at that moment plus 10,000 ms. An
     * instance built later reuses this value, so its first trigger time may already be past, and
     * the alarm then fires right away.
     */
    private static final long firstAlarmTime = SystemClock.elapsedRealtime() + 10000;
    /**
     * Each flag is set before its upload thread starts and cleared at the end of that thread's
     * run. A second call for the same report therefore does nothing while one is in flight.
     */
    private boolean mainDataSending = false;
    private boolean baseDataSending = false;
    private boolean reservedFlag = false;
    private boolean promotionOpen = false;
    private boolean reservedState = false;
    /**
     * Cleared in the constructor and by the app-usage broadcast when the
     * app_usage_notification_type setting is on, which is the default.
     */
    private boolean usageNotificationPending = false;
    private AlarmManager alarmManager = null;
    private int reservedCount = 0;
    private String lastText  = "";
    private RequestQueue requestQueue ;

    /**
     * Advanced once per heartbeat, at the end of the heartbeat branch. Every check earlier in that
     * branch, and updateOptimizableBadge, sees the value from before the increment.
     */
    private int heartBeatCount = 0;//心跳计数器
    private int reservedIndex = -1;
    /**
     * Dispatches on the action string for the three actions registered in the constructor; any
     * other action falls through and does nothing.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver(){
    	public final void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
    	{
    		String str = paramAnonymousIntent.getAction();
    		// Heartbeat path. The badge and lock-market refresh run on every tick, and only then
    		// do the time-gated prompt checks follow.
    		if (str.equals("com.fentedex.battery_HeartBeatAction")) {
    			//更新优化角标
    			BatteryNotificationManager.this.updateOptimizableBadge();
    			BatteryNotificationManager.this.initLockShowMarket();
    			try{
    				// The first heartbeat that finds no stored time only seeds it with now. The
    				// junk prompt therefore cannot appear until at least three days after that.
    				long time = SharedPrefsProvider.getRemoteStatShared(service).getLong("latest_junk_clean_clicked_time",0L);
    				if(time == 0L){
    					SharedPrefsProvider.getRemoteStatShared(service).edit().putLong("latest_junk_clean_clicked_time", System.currentTimeMillis()).apply();
    				} else{
    					long notifyTime = SharedPrefsProvider.getRemoteStatShared(service).getLong("latest_junk_clean_notify_clicked", 0L);
    					long currentTime = System.currentTimeMillis();
    					String timeString = BatteryUtils.getTimeHMString(currentTime);
    					int hourOfDay = Integer.valueOf(timeString.split(":")[0]);
    					long timeOffset = currentTime - time;
    					long notifyOffset = currentTime - notifyTime;
    					// The hour is the number before the first colon of the time string and
    					// must be 9 through 20 inclusive. At least 259,200,000 ms (3 days) must
    					// have passed since the stored time and 86,400,000 ms (1 day) since the
    					// last notify click. For example, 4.5 days since the stored time gives
    					// days = 4 after integer division.
    					if(hourOfDay <= 20 && hourOfDay >= 9 && (timeOffset >= 259200000L && notifyOffset >= 86400000L)){
							int days = (int) (timeOffset / (24 * 60 * 60 * 1000L));
							BatteryNotificationManager.this.service.showJunkCleanNotify(days);
						}
    				}


				}catch (Exception e){
					e.printStackTrace();
				}
				// Runs on non-zero even counts, so every second heartbeat, about hourly with the
				// 30-minute alarm. It only runs between hours 8 and 23 inclusive, and at most once
				// per calendar day, since the date key is stored only when the popup is shown.
				if(heartBeatCount != 0 && heartBeatCount % 2 == 0){
					Calendar calendar = Calendar.getInstance();
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					if(hour <= 23 && hour >= 8){
						final String date = BatteryUtils.getDateStringForToday();
						String compareString = SharedPrefsProvider.getRemoteStatShared(service).getString("cpu_cooling_notification_date", "");
						if(!date.equals(compareString)){
							// A reading of 50 or more triggers the prompt. Below that the day
							// stays open and is checked again on the next even heartbeat.
							int temp = DeviceUtils.getCpuTemp(service, LockShowManager.StatSource.REMOTE);
							if(temp >= 50){
								Context context = BatteryNotificationManager.this.service;
								LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View view = inflater.inflate(R.layout.notification_cooling_down,null);
								// The second builder argument, 2 here and 1 for the memory popup,
								// is passed through as is. The popup stays up for 15,000 ms. Its
								// views are filled after build but before wantShow hands it to the
								// service.
								TopNotification notification = new TopNotification.Builder(BatteryNotificationManager.this.service, 2)
										.setContentView(view)
										.setShowTime(15000L)
										.enableGenericMotion(true)
										.gravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
										.setAnimId(R.style.top_notification_anim_style)
										.setOnEventListener(new TopNotification.OnEventListener(){
											@Override
											public void onShow() {
												// The date is stored on show rather than on build,
												// so a popup that the service never displays leaves
												// the day open for another try.
												SharedPrefsProvider.getRemoteStatShared(service).edit().putString("cpu_cooling_notification_date", date).apply();
											}

											@Override
											public void onHide() {

											}

											@Override
											public void onTouch() {
												// Starting an activity from a service context needs
												// FLAG_ACTIVITY_NEW_TASK. The extras tell
												// SplashActivity that the launch came from this
												// popup.
												Intent intent = new Intent(BatteryNotificationManager.this.service,SplashActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra("from", "toolbar");
												intent.putExtra("toolbar_type", 17);
												BatteryNotificationManager.this.service.startActivity(intent);
											}
										})
										.build();
								TextView tvTemp = (TextView) view.findViewById(R.id.tv_notification_cpu_cooling_optimize);
								TextView tvContent = (TextView) view.findViewById(R.id.tv_notification_cpu_cooling_content);
								String msg = BatteryNotificationManager.this.service.getString(R.string.notification_cpu_cooling_down);
								tvContent.setText(msg);
								tvTemp.setText(BatteryNotificationManager.this.service.getString(R.string.battery_cool_right_now));
								BatteryNotificationManager.this.service.wantShow(notification);
							}
						}
					}
				}


				// Same cadence, hour window and once-per-day rule as the cooling check, kept under
				// its own date key, so both popups can be queued on the same tick.
				if(heartBeatCount != 0 && heartBeatCount % 2 == 0){
					Calendar calendar = Calendar.getInstance();
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					if(hour <= 23 && hour >= 8){
						final String currentDate = BatteryUtils.getDateStringForToday();
						String compareDate = SharedPrefsProvider.getRemoteStatShared(service).getString("memory_boost_notification_date","");
						if(!currentDate.equals(compareDate)){
							// Stays 0 if reading memory throws, which keeps the prompt off.
							int ramUseRatio = 0;
							try {
								float ramUse = MemoryUtils.getTotalMemoryRemote(service) - MemoryUtils.getAvailMemory(service);
								// Used share as a rounded percent. For example, total 4000 and
								// available 800 give used 3200, then 0.8 × 100 = 80, which is
								// above 75 and shows the prompt.
								ramUseRatio = (int) Math.round(ramUse / MemoryUtils.getTotalMemoryRemote(service) * 1.0 * 100);
							} catch (Exception e) {
							}
							if(ramUseRatio > 75){
								Context context = BatteryNotificationManager.this.service;
								LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View view = inflater.inflate(R.layout.notification_memory_boost,null);
								TextView tvContent = (TextView) view.findViewById(R.id.tv_notification_memory_boost_content);
								TextView tvRight = (TextView) view.findViewById(R.id.tv_notification_memory_boost_optimize);
								// The text shows the free share instead: 80 percent used gives
								// 20%, placed into an HTML string resource.
								tvContent.setText(Html.fromHtml(BatteryNotificationManager.this.service.getString(R.string.notification_memory_boost, 100 - ramUseRatio + "%")));
								tvRight.setText(BatteryNotificationManager.this.service.getString(R.string.bt_main_RamBoost));
								TopNotification tp = new TopNotification.Builder(BatteryNotificationManager.this.service, 1)
										.setContentView(view)
										.setShowTime(15000L)
										.enableGenericMotion(true)
										.gravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
										.setAnimId(R.style.top_notification_anim_style)
										.setOnEventListener(new TopNotification.OnEventListener(){
											@Override
											public void onShow() {
												SharedPrefsProvider.getRemoteStatShared(service).edit().putString("memory_boost_notification_date", currentDate).apply();
											}

											@Override
											public void onHide() {

											}

											@Override
											public void onTouch() {
												Intent intent = new Intent(BatteryNotificationManager.this.service, SplashActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra("from", "toolbar");
												intent.putExtra("toolbar_type", 18);
												BatteryNotificationManager.this.service.startActivity(intent);
											}
										})
										.build();
								BatteryNotificationManager.this.service.wantShow(tp);
							}
						}
					}
				}
				// Incremented after every check, so on the first heartbeat all checks see 0.
				heartBeatCount++;
    		} else if (str.equals("com.fentedex.battery_app_usage_notifacation")) {
    			// The usage broadcast only clears the pending flag, and only while the setting is
    			// on; it reads true when unset.
    			if (SharedPrefsProvider.getRemoteSettingShared(BatteryNotificationManager.this.service).getBoolean("app_usage_notification_type", true)) {
    				BatteryNotificationManager.this.usageNotificationPending = false;
    			}
    		} else {
    			// Saves the friend device id from the broadcast extra with a synchronous commit. A
    			// missing extra stores null.
    			if (str.equals("syn_deviceid_friend_info")) {
    				String friendId = paramAnonymousIntent.getStringExtra("extra_deviceid_friend_info");
    				SharedPrefsProvider.getRemoteStatShared(BatteryNotificationManager.this.service).edit().putString("friend_info_deviceid", friendId).commit();
    				return;
    			}
    		}
    	}
    };
    /**
     * Set once in the constructor. It serves as the Context for preferences, receivers, broadcasts
     * and popups, and is reached from the anonymous classes above.
     */
    PowerBatteryRemoteService service;

    /**
     * The receiver is registered before the alarm is armed, so the first heartbeat has a listener.
     * Request code 24 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later construction
     * replaces the earlier alarm rather than adding another. ELAPSED_REALTIME does not wake the
     * device, so a heartbeat due during sleep is delivered on the next wake. The interval is
     * 1,800,000 ms.
     */
    private BatteryNotificationManager(PowerBatteryRemoteService service) {
        this.service = service;
        this.usageNotificationPending = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fentedex.battery_HeartBeatAction");
        filter.addAction("com.fentedex.battery_app_usage_notifacation");
        filter.addAction("syn_deviceid_friend_info");
        this.service.registerReceiver(this.eventReceiver, filter);
        Intent intent = new Intent("com.fentedex.battery_HeartBeatAction");
        this.alarmManager = (AlarmManager) this.service.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.service, 24, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, firstAlarmTime, 30 * 60 * 1000, pendingIntent);
        mainDataSending = false;
        baseDataSending = false;
        int sdkVersion = Build.VERSION.SDK_INT;
        requestQueue = service.getQueue();
    }

    /**
     * Returns the existing instance when there is one and ignores the service passed in. A new
     * instance is built only after unregister clears the field. There is no synchronization, so
     * calls should come from one thread.
     */
    public static BatteryNotificationManager initInstance(PowerBatteryRemoteService service) {
        if (instance != null) {
            return instance;
        }
        instance = new BatteryNotificationManager(service);
        return instance;
    }

    /**
     * Called on every heartbeat, but does nothing unless more than 14,400,000 ms (4 hours) have
     * passed since the stored update time. The server call runs on a new thread. The time is
     * stored only when the server returns a positive version, so a failed or zero answer leaves
     * the update due at the next heartbeat.
     */
    public final void initLockShowMarket() {

        long time = SharedPrefsProvider.getRemoteStatShared(this.service).getLong("last_update_lock_show_market_time", 0l);
        if (System.currentTimeMillis() - time > 4 * 60 * 60 * 1000l) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    int version = LockerServerApi.getLockShowMarketVersion(service);

                    SharedPreferences statShared = SharedPrefsProvider.getRemoteStatShared(service);
                    if (version > 0) {
                        //将服务端的版本号写入配置
                        statShared.edit().putInt("server_lock_show_market_version", version).commit();
                        //有更新
                        statShared.edit().putBoolean("charge_show_is_new", true).commit();
                        //服务端版本号比本地版本号新时拉取列表
                        int localVersion = statShared.getInt("local_lock_show_market_version", 0);
                        // The list is fetched only when the server version is newer than
                        // local_lock_show_market_version. charge_show_is_new is already set for
                        // any positive version, even one equal to the local value.
                        if (version > localVersion) {
                            LockShowManager lockerManager = new LockShowManager(service);
                            lockerManager.getLockShowList(version, statShared);
                        }

                        //记录此次更新时间
                        statShared.edit().putLong("last_update_lock_show_market_time", System.currentTimeMillis()).commit();

                    }
                }
            }).start();
        }
    }


    public final boolean isPromotionOpen() {
        return this.promotionOpen;
    }

    /**
     * Reports at most once per day of year, keyed by used_day_base. If today is already recorded,
     * it skips the network and only broadcasts base_stat.
     */
    public final void sendBaseData() {
        int i = SharedPrefsProvider.getRemoteStatShared(this.service).getInt("used_day_base", 0);
        if (i != BatteryUtils.getTodayDayInYear()) {
            if (!this.baseDataSending) {
                baseDataSending = true;
                new Thread(new Runnable() {
                    public final void run() {
                        // A stored day of 0 means no base report has succeeded yet, so the first
                        // one waits 15 seconds before collecting data.
                        if (SharedPrefsProvider.getRemoteStatShared(service).getInt("used_day_base", 0) == 0) {
                            SystemClock.sleep(15000);
                        }

                        JSONObject jsonObject = new JSONObject();
                        String android_id = Secure.getString(service.getContentResolver(), "android_id");
                        Application app = service.getApplication();
                        try {
                            jsonObject.put("aid", android_id);
                            SharedPreferences shared = SharedPrefsProvider.getRemoteStatShared(service);
                            String marked = shared.getString("from", "");
                            String sub_ch = AppUtils2.getChannelRemote(service);
                            jsonObject.put("sub_ch", shared.getString("sub_ch", ""));

                            String localReferrer = shared.getString("referrer", "");
                            jsonObject.put("ch", sub_ch);

                            // The advertising id is sent only when the user has not limited ad
                            // tracking. If the lookup throws, an empty id with ad_tracking false
                            // is sent instead.
                            try {
                                AdIdHelper.AdIdInfo idInfo = AdIdHelper.getAdvertisingIdInfo(service);
                                String gaid;
                                boolean isLimit = idInfo.isLimitAdTrackingEnabled();
                                if (!isLimit) {
                                    gaid = idInfo.getId();
                                } else {
                                    gaid = "";
                                }
                                jsonObject.put("gaid", gaid);
                                jsonObject.put("ad_tracking", !isLimit);
                            } catch (Exception e) {
                                jsonObject.put("gaid", "");
                                jsonObject.put("ad_tracking", false);
                            }

                            // The from value is fixed on the first report. An empty stored value
                            // becomes the channel, or the literal "empty" when the channel is also
                            // empty, and is saved so that later reports send the same value.
                            if (!TextUtils.isEmpty(marked)) {
                            } else {
                                if (TextUtils.isEmpty(sub_ch)) {
                                    marked = "empty";
                                } else {
                                    marked = sub_ch;
                                }
                                shared.edit().putString("from", marked).commit();
                            }
                            jsonObject.put("from", marked);
                            if (!"".equals(localReferrer))
                                jsonObject.put("referrer", localReferrer);

                            try {
                                AdIdHelper.AdIdInfo idInfo = AdIdHelper.getAdvertisingIdInfo(service);
                                String gaid;
                                boolean isLimit = idInfo.isLimitAdTrackingEnabled();
                                if (!isLimit) {
                                    gaid = idInfo.getId();
                                } else {
                                    gaid = "";
                                }
                                jsonObject.put("gaid", gaid);
                                jsonObject.put("ad_tracking", !isLimit);
                            } catch (Exception e) {
                                jsonObject.put("gaid", "");
                                jsonObject.put("ad_tracking", false);
                            }

                            jsonObject.put("type", "aid_sig_base");
                            jsonObject.put("client", 4);
                            PackageManager pm = service.getPackageManager();
                            try {
                                PackageInfo pi = pm.getPackageInfo(service.getApplication().getPackageName(), 0);
                                jsonObject.put("ver", pi.versionCode);
                            } catch (NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            jsonObject.put("model", DeviceInfo.getDeviceModel());
                            jsonObject.put("osver", DeviceInfo.getOSVersion());

                            HttpPost httpPost = new HttpPost("https://analysis.example/api.php");
                            List<NameValuePair> list = new ArrayList<>();
                            list.add(new BasicNameValuePair("data", jsonObject.toString()));
                            // The signature is the MD5 of the JSON text wrapped in fixed prefix
                            // and suffix strings. The data field must be the exact string that was
                            // hashed, so no put may come after this line.
                            String sig = BatteryUtils.MD5Encode("<SIG_PREFIX>" + jsonObject.toString() + "<SIG_SUFFIX>");
                            list.add(new BasicNameValuePair("sig", sig));
                            try {
                                httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
                                HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                                // Success means HTTP 200 with a body of exactly "0". On success
                                // the day of year is stored, which stops further sends today, and
                                // base_stat is broadcast. Any other answer leaves the day
                                // unchanged, so the next call retries.
                                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                    String result = EntityUtils.toString(httpResponse.getEntity());
                                    if (result.equals("0")) {
                                        shared.edit().putInt("used_day_base", BatteryUtils.getTodayDayInYear()).commit();

                                        service.sendBroadcast(new Intent("com.fentedex.battery.base_stat"));
                                    }
                                }
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after success and after caught failures alike, which allows
                        // later calls to start a new attempt.
                        baseDataSending = false;
                    }
                }).start();
            }
        } else {
            // Already reported today, so the broadcast goes out at once and listeners are not left
            // waiting.
            service.sendBroadcast(new Intent("com.fentedex.battery.base_stat"));
        }
    }

    /**
     * Same daily pattern as sendBaseData, keyed by used_day with its own guard flag. It has no
     * from marker, adds a new_user field and broadcasts main_stat.
     */
    public final void sendMainData() {
        int i = SharedPrefsProvider.getRemoteStatShared(this.service).getInt("used_day", 0);

        if (i != BatteryUtils.getTodayDayInYear()) {
            if (!this.mainDataSending) {
                mainDataSending = true;
                new Thread(new Runnable() {
                    public final void run() {
                        if (SharedPrefsProvider.getRemoteStatShared(service).getInt("used_day", 0) == 0) {
                            SystemClock.sleep(15000);
                        }
                        JSONObject jsonObject = new JSONObject();
                        String android_id = Secure.getString(service.getContentResolver(), "android_id");
                        try {
                            jsonObject.put("aid", android_id);
                            SharedPreferences shared = SharedPrefsProvider.getRemoteStatShared(service);
                            String channel = AppUtils2.getChannelRemote(service);
                            jsonObject.put("sub_ch", shared.getString("sub_ch", ""));
                            String referrer = shared.getString("referrer", "");
                            jsonObject.put("ch", channel);

                            try {
                                AdIdHelper.AdIdInfo idInfo = AdIdHelper.getAdvertisingIdInfo(service);
                                String gaid;
                                boolean isLimit = idInfo.isLimitAdTrackingEnabled();
                                if (!isLimit) {
                                    gaid = idInfo.getId();
                                } else {
                                    gaid = "";
                                }
                                jsonObject.put("gaid", gaid);
                                jsonObject.put("ad_tracking", !isLimit);
                            } catch (Exception e) {
                                jsonObject.put("gaid", "");
                                jsonObject.put("ad_tracking", false);
                            }

                            if (!"".equals(referrer))
                                jsonObject.put("referrer", referrer);

                            try {
                                AdIdHelper.AdIdInfo idInfo = AdIdHelper.getAdvertisingIdInfo(service);
                                String gaid;
                                boolean isLimit = idInfo.isLimitAdTrackingEnabled();
                                if (!isLimit) {
                                    gaid = idInfo.getId();
                                } else {
                                    gaid = "";
                                }
                                jsonObject.put("gaid", gaid);
                                jsonObject.put("ad_tracking", !isLimit);
                            } catch (Exception e) {
                                jsonObject.put("gaid", "");
                                jsonObject.put("ad_tracking", false);
                            }

                            long firstLaunchTime = SharedPrefsProvider.getRemoteStatShared(service).getLong("first_launch_time", 0);
                            boolean isNewUser = SharedPrefsProvider.getRemoteStatShared(service).getBoolean("is_new_user", true);

                            // new_user is 1 only while is_new_user is still true, a first launch
                            // time is stored and less than 86,400,000 ms have passed since it. For
                            // example, a first launch 5 hours ago gives 1 and one 30 hours ago
                            // gives 0.
                            if ((!isNewUser) || (firstLaunchTime == 0) || (System.currentTimeMillis() - firstLaunchTime >= 24 * 60 * 60 * 1000)) {
                                jsonObject.put("new_user", 0);
                            }else {
                                jsonObject.put("new_user", 1);
                            }

                            jsonObject.put("type", "aid_sig");
                            jsonObject.put("client", 4);
                            PackageManager pm = service.getPackageManager();
                            try {
                                PackageInfo pi = pm.getPackageInfo(service.getPackageName(), 0);
                                jsonObject.put("ver", pi.versionCode);
                            } catch (NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            jsonObject.put("model", DeviceInfo.getDeviceModel());
                            jsonObject.put("osver", DeviceInfo.getOSVersion());

                            HttpPost httpPost = new HttpPost("https://analysis.example/api.php");
                            List<NameValuePair> list = new ArrayList<>();
                            list.add(new BasicNameValuePair("data", jsonObject.toString()));
                            String sig = BatteryUtils.MD5Encode("<SIG_PREFIX>" + jsonObject.toString() + "<SIG_SUFFIX>");
                            list.add(new BasicNameValuePair("sig", sig));
                            try {
                                httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
                                HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                    String result = EntityUtils.toString(httpResponse.getEntity());
                                    if (result.equals("0")) {
                                        // After success the referrer is cleared so it is sent only
                                        // once, and is_new_user becomes false so later reports
                                        // send new_user 0.
                                        shared.edit().putInt("used_day", BatteryUtils.getTodayDayInYear()).commit();

                                        shared.edit().putString("referrer", "").commit();
                                        shared.edit().putBoolean("is_new_user", false).commit();

                                        service.sendBroadcast(new Intent("com.fentedex.battery.main_stat"));
                                    }
                                }
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mainDataSending = false;
                    }
                }).start();
            }
        } else {
            service.sendBroadcast(new Intent("com.fentedex.battery.main_stat"));
        }
    }

    /**
     * Clears the singleton first, so the next initInstance builds a fresh instance. Unregistering
     * a receiver that is not registered throws, and the exception is swallowed, so a second call
     * is harmless. The repeating alarm set in the constructor is not cancelled here.
     */
    public final void unregister() {
        instance = null;
        try {
            service.unregisterReceiver(this.eventReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Called at the start of each heartbeat, before the counter advances. It therefore acts on
     * counts 0, 4, 8 and so on: the first heartbeat, then every fourth, about every two hours. It
     * also requires more than 1,440,000 ms since last_remove_optimize_badge. A key that was never
     * set reads as 0, so that time test passes the first time.
     */
    public final void updateOptimizableBadge() {
        if(heartBeatCount % 4 == 0){
            long currentTime = System.currentTimeMillis();
            long latestRemoveTime = SharedPrefsProvider.getRemoteStatShared(service).getLong("last_remove_optimize_badge", 0L);
            long offset = currentTime - latestRemoveTime;
            if(offset > 24*60*1000){
                service.getShortcutBadgeManager().updateOptimizableBadge();
            }
        }
    }

}
