/*
 * Shows a full-screen charging screen as a three-page ViewPager: a blank page on the left, the
 * battery page in the middle where it opens, and a notification-access page on the right on API 19
 * and up. Its background color is read from the locally saved lock-show entry. Swiping to the
 * blank page uploads the stored user path, reports unlock code 0 to the bound battery service, and
 * finishes. The finish-action broadcast and a ChargeFinishEvent also close it. onCreate sets up
 * the receiver, service binding and EventBus subscription, and onDestroy tears them down. Ad-like
 * launches are rerouted through BlankActivity while the device is locked.
 */
package com.fentedex.battery.activity.chargeFullScGif;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseChargingFragmentActivity;
import com.fentedex.battery.activity.BlankActivity;
import com.fentedex.battery.activity.ScreenLockDismissKeyguardActivity;
import com.fentedex.battery.bean.LockShowBean;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChargeFinishEvent;
import de.greenrobot.event.EventBus;
import unnamed.FragmentListPagerAdapter;
import unnamed.IBatteryService;
import com.fentedex.battery.activity.fragment.BlankFragment;
import unnamed.LockShowManager;
import unnamed.LockShowUtils;
import unnamed.NotificationAccessChecker;
import unnamed.QuickChargeFragment2;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.DeviceUtils2;
import unnamed.AppInfo;

/**
 * The battery fragment switches between pages 1 and 2 through gotoNotification and goBack, which
 * it calls through the implemented callback interfaces.
 */
public class ChargeFullScGifActivity extends BaseChargingFragmentActivity implements QuickChargeFragment2.BatteryCallback, NotificationAccessChecker.PageCallback {
	private ViewPager viewPager;
	private FragmentListPagerAdapter pagerAdapter;
	private List<Fragment> pageFragments;
	/**
	 * Registered in onCreate and unregistered in onDestroy, once per instance.
	 */
	private MyBroadCasterReceiver finishReceiver =  new MyBroadCasterReceiver();
	private RequestQueue requestQueue;
	public static String launchSource;
	NotificationAccessChecker notificationFragment;
	QuickChargeFragment2 batteryFragment;

	public boolean settingsIconAnimated = false;

	public class MyBroadCasterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The notification fragment is null on API 18 and below, so only it is checked before
			// its receiver is stopped.
			batteryFragment.cancelBroadcastReceiver();
			if(null != notificationFragment){
				notificationFragment.cancelBroadcastReceiver();
			}

			finish();
		}

	}

	@Override
	public void gotoNotification() {
		// Page 2 exists only when the notification fragment was added, on API 19 or later.
		viewPager.setCurrentItem(2,true);
	}

	@Override
	public void goBack() {
		viewPager.setCurrentItem(1,true);
	}

	boolean keepOpen = true;

	private int lastShowId = -100;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_full_sc_gif);
		((PBApplication)getApplication()).initServerConfigurations();
		requestQueue = Volley.newRequestQueue(this);
		// Only this exact "from" value logs the event and starts boost charging; a missing extra
		// skips it.
		if("smart_lock_notification_from".equals(getIntent().getStringExtra("from"))){
			FlurryAgent.logEvent("open_charging");
			//锁屏通知栏入口
			BatteryUtils.openBoostCharging(this);
		}

		viewPager = (ViewPager) findViewById(R.id.vp_viewpager);
		// The saved show id defaults to -100 when nothing is stored, and it selects the local
		// lock-show entry.
		int showId = SharedPrefsProvider.getLocalStatShared(this).getInt("charge_show_id_version_1", -100);
		LockShowBean lockShowBean = LockShowUtils.getLockShowBeanFromID(LockShowManager.StatSource.LOCAL,this,showId);
		// The entry's imageUrl is passed to Color.parseColor as a color string; a null entry or
		// empty string keeps the layout's background.
		if (lockShowBean != null && !TextUtils.isEmpty(lockShowBean.imageUrl)){
			viewPager.setBackgroundColor(Color.parseColor(lockShowBean.imageUrl));
		}

		pageFragments = new ArrayList<Fragment>();
		// The list order fixes the page indexes: 0 blank, 1 battery fragment, 2 notification
		// fragment.
		BlankFragment leftPageFragment = new BlankFragment();
		pageFragments.add(leftPageFragment);
		batteryFragment = new QuickChargeFragment2();
		batteryFragment.setBatteryCallBack(this);
		pageFragments.add(batteryFragment);
		// On API 18 and below only pages 0 and 1 exist and notificationFragment stays null.
		if (AppInfo.getAndroidSDKVersion() <= 18){
		}
		else {
			notificationFragment = new NotificationAccessChecker();
			notificationFragment.init(this, this);
			pageFragments.add(notificationFragment);
		}


		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), pageFragments, this);
		viewPager.setAdapter(pagerAdapter);
		// Opening on page 1 puts the blank page to the left, so a swipe to it acts as the exit
		// gesture.
		viewPager.setCurrentItem(1,true);
		// A limit of 3 is above any page's neighbour count, so all fragments stay alive.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Page 0 is the exit path: upload the user path, stop the fragment receivers,
				// report unlock code 0 where startActivity reports 1, then finish.
				if(arg0 == 0) {
					uploadUserPathToServer();
					batteryFragment.cancelBroadcastReceiver();
					if(notificationFragment != null){
						notificationFragment.cancelBroadcastReceiver();}
					keepOpen = false;

					// A failing service call is caught and printed so finish still runs.
					try {
						userService.updateUnLockTime(0);
					} catch (Exception e) {
						e.printStackTrace();
					}

					finish();
				}else if(arg0 == 1){
					batteryFragment.getPriorityAd();
					onFragmentChange("quick_charging_battery_fragment_old");
				}else if(arg0 == 2){
					// Each time page 2 is selected, the notification page asks for its ad; the
					// settings icon animates only on the first visit.
					notificationFragment.getPriorityAd();
					if(!settingsIconAnimated){
						settingsIconAnimated = true;
						notificationFragment.animationSettingsIcon();
					}
					onFragmentChange("quick_charging_notification_old");
				}

			}
		});

		// Any broadcast with this action reaches finishReceiver and closes the screen.
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.fentedex.battery.action_finish_quick_charging");

		registerReceiver(finishReceiver, intent);

		Intent serviceIntent = new Intent(this, PowerBatteryRemoteService.class);
		// BIND_AUTO_CREATE creates the remote service if needed; userService stays null until
		// onServiceConnected runs.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		Intent intentCharing = new Intent("com.fentedex.common.action_charging");
		// Pairs with the discharge broadcast sent in onDestroy.
		sendBroadcast(intentCharing);

		// The check keeps a repeat registration from throwing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		onFragmentChange("quick_charging_battery_fragment_old");

	}

	@Override
	public void onDestroy(){
		((PBApplication) getApplication()).setScreenSaverActivity(null);
		unregisterReceiver(finishReceiver);
		unbindService(serviceConnection);
		if(batteryFragment != null){
			batteryFragment.cancelBroadcastReceiver();}
		if(null != notificationFragment){
			notificationFragment.cancelBroadcastReceiver();}


		try {
			if (requestQueue != null) {
				// cancelAll(this) drops only requests tagged with this activity before the queue
				// stops.
				requestQueue.cancelAll(this);
				requestQueue.stop();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {

			// Failures here are swallowed so the discharge broadcast and super.onDestroy still
			// run.
			batteryFragment.stopGif();

		} catch (Exception ex) {

		}

		sendBroadcast(new Intent("com.fentedex.common.action_discharge"));
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		try {
			if(viewPager.getCurrentItem() == 2){
				viewPager.setCurrentItem(1,true);
			}

			if(batteryFragment != null) {
				batteryFragment.colseSetting();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Delivered on the main thread because of the onEventMainThread name; receivers are stopped
	 * before finishing, as in the other close paths.
	 */
	public void onEventMainThread(ChargeFinishEvent event) {
		if (batteryFragment != null){
		batteryFragment.cancelBroadcastReceiver();
		}
		if (notificationFragment != null){
		notificationFragment.cancelBroadcastReceiver();
		}
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The local service is started again on every resume.
		startServices();

		try {
			viewPager.getCurrentItem();
			// Coming back to page 2 requests the notification page's ad again; the catch also
			// covers the missing fragment on older API levels.
			if(viewPager.getCurrentItem() == 2){
				notificationFragment.getPriorityAd();
			}
		}catch (Exception ex){

		}

		try {
			View metroView = getWindow().getDecorView();
			hideSystemUiBarFromView(metroView);
		}catch (Exception e){

		}
		try {
			// A failure while closing the keyguard activity is printed and does not stop the
			// resume.
			ScreenLockDismissKeyguardActivity.closeItself();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Null until the binding connects and after a disconnect; startActivity checks it, and the
	 * other users rely on their catch blocks.
	 */
	public IBatteryService userService = null;


	public ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			userService = IBatteryService.BatteryServiceStub.asInterface(service);
			try {
				// The first call on each new connection refreshes the charge record state.
				userService.updateChargeRecordState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			userService = null;
		}
	};

	@Override
	public void startActivity(Intent intent) {
		// any intent that carries an action takes the same route as an ad launch
		boolean isFromFaceBook = intent.getAction() != null;
		if (intent.getAction() == null) {
			Bundle bundle = intent.getExtras();
			try {
				String className = intent.getComponent().getClassName();
				if (className != null && className.equals("com.facebook.ads.AudienceNetworkActivity")) {
					isFromFaceBook = true;
				} else {
					// A null bundle or null component throws, and the empty catch leaves
					// isFromFaceBook false, so the intent starts normally.
					Set<String> set = bundle.keySet();
					Iterator<String> iterator = set.iterator();
					while (iterator.hasNext()) {
						String string = iterator.next();
						if (TextUtils.isEmpty(string))
							continue;
						// A key containing either marker marks the launch as an ad and ends the
						// scan.
						if (string.contains("shouldCallOnOverlayOpened")|| string.contains("com.google.android.gms.ads")) {
							isFromFaceBook = true;
							break;
						}
					}
				}

			} catch (Exception e) {
			}

		}
		if (isFromFaceBook) {
			try {
				if (null != userService)
					userService.updateUnLockTime(1);
				// While locked, the real intent is stored on the application and BlankActivity
				// starts instead; exceptions here are printed and the intent is not started.
				if (DeviceUtils2.isInLockScreen(this)) {
					((PBApplication) getApplication()).startIntent = intent;
					super.startActivity(new Intent(this, BlankActivity.class));
				} else {
					super.startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.startActivity(intent);
		}
	}

	protected void startServices() {
		Intent service = new Intent(this, LocalService.class);
		// API 26 and later need startForegroundService for a service started this way.
		if (Build.VERSION.SDK_INT >= 26) {
			startForegroundService(service);
		} else {
			startService(service);
		}
	}

	public void uploadUserPathToServer(){

		// An empty or missing stored path skips the upload.
		String str = SharedPrefsProvider.getLocalStatShared(this).getString("user_operator_path", "");
		if (!TextUtils.isEmpty(str)){
			try {
			JSONObject jsonObject = new JSONObject(str);
			JSONArray jsonArray = jsonObject.getJSONArray("operator");
			// Only the last operator entry and its last fragment are closed; an empty array throws
			// and the upload is skipped.
			JSONObject jsonObjectOperator = jsonArray.getJSONObject(jsonArray.length() -1);

			JSONArray fragments = null;
			if (jsonObjectOperator.has("fragments")){
				 fragments = jsonObjectOperator.getJSONArray("fragments");
			}
			if (fragments != null && fragments.length() > 0){
				JSONObject jsonObject2 = fragments.getJSONObject(fragments.length() -1);
				if (!jsonObject2.has("end_time")){
					jsonObject2.put("end_time",System.currentTimeMillis());
					// Whole seconds by integer division: 59999 ms since start_time gives 59.
					jsonObject2.put("operator_time",(System.currentTimeMillis()  - jsonObject2.getLong("start_time"))/1000);
				}

			}

			jsonObjectOperator.put("end_time", System.currentTimeMillis());
			jsonObjectOperator.put("operator_time",(System.currentTimeMillis()  - jsonObjectOperator.getLong("start_time"))/1000);

			jsonObject.put("app_end_time",System.currentTimeMillis());
			jsonObject.put("operator_time",(System.currentTimeMillis() - jsonObject.getLong("app_start_time"))/1000);



			jsonObject.put("exit_type","unlock_screen_old");

				// The stored path is cleared only after a successful send; any failure, including
				// a null userService, keeps it for later.
				userService.sendUserPathToServer(jsonObject.toString());
			SharedPrefsProvider.getLocalStatShared(this).edit().putString("user_operator_path","").commit();
		}catch (Exception e){
			}
	}
	}

	public void hideSystemUiBarFromView(View target) {
		if (target == null) {
			return;
		}
		int currentApiVersion = Build.VERSION.SDK_INT;

		int flags = 0;
		// getWindowVisibility returns View.VISIBLE, which is 0, for a shown window, and that is
		// the starting value.
		int uiOptions = target.getWindowVisibility();
		boolean needsUpdate = false;

		flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
		if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			flags = flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			flags = flags | View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			flags = flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		// From 0, OR-ing IMMERSIVE_STICKY changes the value, so all collected flags are added and
		// setSystemUiVisibility runs.
		if ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != uiOptions) {
			uiOptions |= flags;
			needsUpdate = true;
		}
		if (needsUpdate) {
			target.setSystemUiVisibility(uiOptions);

		}
	}
}
