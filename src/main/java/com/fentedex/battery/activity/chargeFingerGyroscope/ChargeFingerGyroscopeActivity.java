/*
 * Runs a full-screen charging screen built from a three-page ViewPager: a blank page on the left,
 * the battery page in the middle where it opens, and a notification-access page on the right on
 * API 19 and up. Swiping to the blank page uploads the stored user path, tells the bound battery
 * service the screen was left with code 0, and finishes. The finish-action broadcast and a
 * ChargeFinishEvent on the EventBus also close it. onCreate registers the receiver, service
 * binding and EventBus subscription, and onDestroy releases them. Intents launched from here that
 * look like ad launches are rerouted through BlankActivity while the device is on the lock screen.
 */
package com.fentedex.battery.activity.chargeFingerGyroscope;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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
import unnamed.NotificationAccessChecker;
import unnamed.QuickChargeFragment;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.DeviceUtils2;
import unnamed.AppInfo;

/**
 * The battery fragment moves between pages 1 and 2 through gotoNotification and goBack, which it
 * reaches through the callback interfaces implemented here.
 */
public class ChargeFingerGyroscopeActivity extends BaseChargingFragmentActivity implements QuickChargeFragment.NotificationCallback, NotificationAccessChecker.PageCallback {
	private ViewPager viewPager;
	private FragmentListPagerAdapter pagerAdapter;
	private List<Fragment> pageFragments;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only lives for one activity
	 * instance.
	 */
	private MyBroadCasterReceiver finishReceiver = new MyBroadCasterReceiver();
	private RequestQueue requestQueue;
	public static String launchSource;
	NotificationAccessChecker notificationFragment;
	QuickChargeFragment batteryFragment;

	public boolean settingsIconAnimated = false;

	public class MyBroadCasterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The battery fragment always exists once onCreate ran, but the notification fragment
			// is null on API 18 and below, hence the check before stopping its receiver.
			batteryFragment.cancelBroadcastReceiver();
			if (null != notificationFragment)
			notificationFragment.cancelBroadcastReceiver();
			finish();
		}

	}

	@Override
	public void gotoNotification() {
		// Page 2 exists only when the notification fragment was added in onCreate, on API 19 or
		// later.
		viewPager.setCurrentItem(2, true);
	}

	@Override
	public void goBack() {
		viewPager.setCurrentItem(1, true);
	}

	boolean keepOpen = true;



	private int lastShowId = -100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_lightning);
		((PBApplication)getApplication()).initServerConfigurations();
		setContentView(R.layout.activity_quickcharge_screensaver);
		requestQueue = Volley.newRequestQueue(this);
		// Only a launch whose "from" extra equals this exact string logs the event and turns on
		// boost charging; a missing extra compares as not equal and skips it.
		if("smart_lock_notification_from".equals(getIntent().getStringExtra("from"))){
			FlurryAgent.logEvent("open_charging");
			//锁屏通知栏入口
			BatteryUtils.openBoostCharging(this);
		}


		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pageFragments = new ArrayList<Fragment>();
		// The list order fixes the page indexes used everywhere else: 0 is the blank page, 1 the
		// battery fragment, 2 the notification fragment.
		BlankFragment leftPageFragment = new BlankFragment();
		pageFragments.add(leftPageFragment);
		batteryFragment = new QuickChargeFragment();
		batteryFragment.setBatteryCallBack(this);	
		pageFragments.add(batteryFragment);
		// On API 18 and below the pager has only pages 0 and 1 and notificationFragment stays
		// null.
		if (AppInfo.getAndroidSDKVersion() <= 18) {
		} else {
			notificationFragment = new NotificationAccessChecker();
			notificationFragment.init(this, this);
			pageFragments.add(notificationFragment);
		}

		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), pageFragments, this);
		viewPager.setAdapter(pagerAdapter);
		// Opening on page 1 leaves the blank page to the left, so a single swipe to it acts as the
		// exit gesture.
		viewPager.setCurrentItem(1, true);
		// A limit of 3 is above the number of neighbours any page can have, so every fragment
		// stays alive while the user swipes.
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
				// Selecting page 0 is the exit path. The user path is uploaded first, while
				// userService may still be bound. The fragment receivers are then stopped and the
				// service gets unlock code 0, where startActivity sends 1. Only after that is the
				// activity finished.
				if (arg0 == 0) {
					uploadUserPathToServer();
					batteryFragment.cancelBroadcastReceiver();
					if (notificationFragment != null) {
						notificationFragment.cancelBroadcastReceiver();
					}
					keepOpen = false;

					// Any exception from the service call is caught and printed, so finish still
					// runs.
					try {
						userService.updateUnLockTime(0);
					} catch (Exception e) {
						e.printStackTrace();
					}

					finish();
				} else if (arg0 == 1) {
					batteryFragment.getPriorityAd();
					onFragmentChange("quick_charging_battery_fragment_old");
				} else if (arg0 == 2) {
					// The settings icon animates only the first time page 2 is shown in this
					// activity instance.
					if (!settingsIconAnimated) {
						settingsIconAnimated = true;
						notificationFragment.animationSettingsIcon();
					}
					onFragmentChange("quick_charging_notification_old");
				}

			}
		});

		// Any broadcast with this action reaches finishReceiver, which closes the screen.
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.fentedex.battery.action_finish_quick_charging");

		registerReceiver(finishReceiver, intent);

		Intent serviceIntent = new Intent(this, PowerBatteryRemoteService.class);
		// BIND_AUTO_CREATE creates the remote service if it is not running. userService stays null
		// until serviceConnection's onServiceConnected runs, which happens after this call
		// returns.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		Intent intentCharing = new Intent("com.fentedex.common.action_charging");
		// Pairs with the discharge broadcast sent in onDestroy, so listeners see one charging and
		// one discharge broadcast for each instance.
		sendBroadcast(intentCharing);

		// The check keeps a repeat registration of this subscriber from throwing.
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
		if (batteryFragment != null) {
			batteryFragment.cancelBroadcastReceiver();
		}
		if (null != notificationFragment){
		notificationFragment.cancelBroadcastReceiver();
		}


		try {
			if (requestQueue != null) {
				// cancelAll(this) drops only requests tagged with this activity before the queue
				// is stopped.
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

			// Any failure while stopping the GIF is swallowed so the discharge broadcast and
			// super.onDestroy still run.
			batteryFragment.stopGif();

		} catch (Exception ex) {
		}

		sendBroadcast(new Intent("com.fentedex.common.action_discharge"));
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		try {
			if (viewPager.getCurrentItem() == 2) {
				viewPager.setCurrentItem(1, true);
			}

			if (batteryFragment != null) {
				batteryFragment.colseSetting();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * EventBus delivers this on the main thread because of the onEventMainThread name. The
	 * fragment receivers are stopped before finishing, as in the other close paths.
	 */
	public void onEventMainThread(ChargeFinishEvent event) {
		if (batteryFragment != null) {
			batteryFragment.cancelBroadcastReceiver();
		}
		if (notificationFragment != null) {
			notificationFragment.cancelBroadcastReceiver();
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the local service is started again each time the screen comes
		// back.
		startServices();

		try {
			viewPager.getCurrentItem();
			if (viewPager.getCurrentItem() == 2) {
			}
		} catch (Exception ex) {

		}

		try {
			View metroView = getWindow().getDecorView();
			hideSystemUiBarFromView(metroView);
		} catch (Exception e) {

		}
		try {
			ScreenLockDismissKeyguardActivity.closeItself();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null before the binding completes and after a disconnect; startActivity checks it, while the
	 * page-0 path and uploadUserPathToServer rely on their catch blocks.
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
					// Extras with no key set leave isFromFaceBook false. A null bundle or null
					// component throws, and the empty catch keeps it false, so such intents start
					// normally.
					Set<String> set = bundle.keySet();
					Iterator<String> iterator = set.iterator();
					while (iterator.hasNext()) {
						String string = iterator.next();
						if (TextUtils.isEmpty(string))
							continue;
						// A key containing either marker counts as an ad launch and ends the scan.
						if (string.contains("shouldCallOnOverlayOpened") || string.contains("com.google.android.gms.ads")) {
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
				// On the lock screen the real intent is parked on the application object and
				// BlankActivity is started in its place. Any exception here is printed and the
				// intent is not started.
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

	public void uploadUserPathToServer() {

		// An empty or missing stored path skips the whole upload.
		String str = SharedPrefsProvider.getLocalStatShared(this).getString("user_operator_path", "");
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				JSONArray jsonArray = jsonObject.getJSONArray("operator");
				// Only the last operator entry and its last fragment are closed; an empty operator
				// array throws and the upload is skipped.
				JSONObject jsonObjectOperator = jsonArray.getJSONObject(jsonArray.length() - 1);

				JSONArray fragments = null;
				if (jsonObjectOperator.has("fragments")) {
					fragments = jsonObjectOperator.getJSONArray("fragments");
				}
				if (fragments != null && fragments.length() > 0) {
					JSONObject jsonObject2 = fragments.getJSONObject(fragments.length() - 1);
					if (!jsonObject2.has("end_time")) {
						jsonObject2.put("end_time", System.currentTimeMillis());
						// Durations are whole seconds by integer division: a start_time 125400 ms
						// before now gives 125400 / 1000 = 125.
						jsonObject2.put("operator_time", (System.currentTimeMillis() - jsonObject2.getLong("start_time")) / 1000);
					}

				}

				jsonObjectOperator.put("end_time", System.currentTimeMillis());
				jsonObjectOperator.put("operator_time", (System.currentTimeMillis() - jsonObjectOperator.getLong("start_time")) / 1000);

				jsonObject.put("app_end_time", System.currentTimeMillis());
				jsonObject.put("operator_time", (System.currentTimeMillis() - jsonObject.getLong("app_start_time")) / 1000);


				jsonObject.put("exit_type", "unlock_screen_old");

				// The stored path is cleared only after the send succeeds. Any failure before that
				// is swallowed and keeps the data for a later attempt.
				userService.sendUserPathToServer(jsonObject.toString());
				SharedPrefsProvider.getLocalStatShared(this).edit().putString("user_operator_path", "").commit();
			} catch (Exception e) {
			}
		}
	}

	public void hideSystemUiBarFromView(View target) {
		if (target == null) {
			return;
		}
		int currentApiVersion = Build.VERSION.SDK_INT;

		int flags = 0;
		// The starting value comes from getWindowVisibility, so a visible window starts from
		// View.VISIBLE, which is 0.
		int uiOptions = target.getWindowVisibility();
		boolean needsUpdate = false;

		flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
		if (currentApiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			flags = flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			// hide the status bar
			flags = flags | View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			flags = flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		// With a start value of 0, 0 | IMMERSIVE_STICKY differs from 0, so every collected flag is
		// added and applied.
		if ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != uiOptions) {
			uiOptions |= flags;
			needsUpdate = true;
		}
		if (needsUpdate) {
			target.setSystemUiVisibility(uiOptions);

		}
	}
}
