/*
 * Shows a charging screen as a swipeable pager of two or three pages: a blank page, the battery
 * page and, above SDK 18, a notification-access page. The activity closes itself when the user
 * swipes to the blank page, when a finish broadcast arrives, or when a ChargeFinishEvent is
 * posted. onCreate registers a receiver, binds the remote battery service, registers on the
 * EventBus and broadcasts that charging started. onDestroy releases each of these and broadcasts a
 * discharge action. The bound service is kept in remoteService and is told an unlock time when the
 * screen is swiped away or when an outgoing launch is judged to be third-party.
 */
package com.fentedex.battery.activity.chargePanda;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils2;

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
import java.util.List;
import java.util.Set;

import unnamed.FragmentListPagerAdapter;
import unnamed.AppInfo;
import de.greenrobot.event.EventBus;
import unnamed.IBatteryService;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fentedex.battery.activity.fragment.BlankFragment;
import unnamed.NotificationAccessChecker;
import com.fentedex.battery.activity.fragment.QuickChargingBatteryFragment;
import unnamed.QuickChargeFragment2;
import unnamed.ChargeFinishEvent;

public class ChargePandaActivity extends BaseChargingFragmentActivity implements NotificationAccessChecker.PageCallback, QuickChargeFragment2.BatteryCallback {
	public static String pendingFrom = null;
	private ViewPager pager;
	private FragmentListPagerAdapter pagerAdapter;
	private MyBroadCasterReceiver chargeReceiver = new MyBroadCasterReceiver();
	private List<Fragment> pageFragments;
	/**
	 * Makes the settings-icon animation run only the first time page 2 is selected during this
	 * activity's life.
	 */
	public boolean settingsIconAnimated = false;
	/**
	 * Set to false when the user swipes to the blank page, just before the activity finishes.
	 */
	boolean isFirstLaunch = true;
	QuickChargingBatteryFragment batteryFragment;
	NotificationAccessChecker adFragment;
	private int lastPosition = -100;
	private RequestQueue requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_panda_charge);

		((PBApplication) getApplication()).initServerConfigurations();
		requestQueue = Volley.newRequestQueue(this);

		// A launch from the smart-lock notification logs an event and starts boost charging before
		// the pager is built.
		if ("smart_lock_notification_from".equals(getIntent().getStringExtra("from"))) {
			FlurryAgent.logEvent("open_charging");
			BatteryUtils.openBoostCharging(this);

		}

		pager = (ViewPager) this.findViewById(R.id.vp_viewpager);
		pageFragments = new ArrayList<Fragment>();
		// The page order is fixed at 0 blank, 1 battery and 2 notification access; the page
		// listener, goBack, gotoNotification, onBackPressed and onResume all rely on these
		// indices.
		pageFragments.add(new BlankFragment());

		batteryFragment = new QuickChargingBatteryFragment();
		batteryFragment.setBatteryCallBack(this);
		pageFragments.add(batteryFragment);
		// The notification-access page is added only above SDK 18, so on older versions the pager
		// has two pages and adFragment stays null.
		if (AppInfo.getAndroidSDKVersion() > 18) {
			adFragment = new NotificationAccessChecker();
			adFragment.init(this, this);
			pageFragments.add(adFragment);
		}

		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), pageFragments, this);
		pager.setAdapter(pagerAdapter);
		// The screen opens on the battery page, so swiping toward index 0 is what dismisses it.
		pager.setCurrentItem(1, true);
		// A limit of 3 keeps all pages created off-screen, so their receivers stay registered
		// until they are cancelled explicitly.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int clickPosition) {
				// Reaching the blank page closes the screen: both fragments' receivers are
				// cancelled, the service is told unlock time 0, and the activity finishes. A
				// failing service call is caught, so finish still runs.
				if (clickPosition == 0) {
					batteryFragment.cancelBroadcastReceiver();
					if (adFragment != null) {
						adFragment.cancelBroadcastReceiver();
					}
					isFirstLaunch = false;

					try {
						remoteService.updateUnLockTime(0);

					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
				} else if (clickPosition == 1) {
				} else if (clickPosition == 2) {
					// The priority ad is fetched again each time the notification page is
					// selected.
					adFragment.getPriorityAd();
					if (settingsIconAnimated == false) {
						settingsIconAnimated = true;
						adFragment.animationSettingsIcon();
					}
				}

			}
		});
		// MyBroadCasterReceiver finishes the activity when the finish-quick-charging action is
		// broadcast.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fentedex.battery.action_finish_quick_charging");
		registerReceiver(chargeReceiver, filter);

		Intent remote = new Intent(this, PowerBatteryRemoteService.class);
		// remoteService stays null until onServiceConnected runs, so early calls depend on null
		// checks or try blocks.
		bindService(remote, serviceConnection, Context.BIND_AUTO_CREATE);
		Intent broadcastIntent = new Intent("com.fentedex.common.action_charging");
		sendBroadcast(broadcastIntent);
		// The isRegistered check keeps EventBus from registering this activity twice, which it
		// rejects with an exception.
		if (!EventBus.getDefault()
				.isRegistered(this)) {
			EventBus.getDefault()
					.register(this);

		}
	}

	/**
	 * Requests tagged with this activity are cancelled, and the queue is stopped, in onDestroy.
	 */
	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	@Override
	public void goBack() {
		pager.setCurrentItem(1, true);
	}

	@Override
	public void gotoNotification() {
		pager.setCurrentItem(2, true);
	}

	/**
	 * Hides the status and navigation bars by OR-ing immersive flags into the view's current
	 * value. HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE_STICKY are added only from API 14, 16 and
	 * 18 respectively.
	 */
	public void hideSystemUiBarFromView(View view) {
		if (view != null) {
			int currentApiVersion = Build.VERSION.SDK_INT;
			final int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
			int currentVisibility = view.getWindowVisibility();
			// This is true when the IMMERSIVE_STICKY bit is not yet set in currentVisibility; when
			// it is already set, nothing is changed.
			boolean isVisible = (currentVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != currentVisibility;
			if (isVisible) {
				int newVisibility = currentVisibility | flags;
				if (currentApiVersion >= 14) {
					newVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
				if (currentApiVersion >= 16) {
					newVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				if (currentApiVersion >= 18) {
					newVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}
				view.setSystemUiVisibility(newVisibility);
			}

		}
	}

	@Override
	public void onBackPressed() {
		try {
			if (pager.getCurrentItem() == 2) {
				pager.setCurrentItem(1, true);
			}
			if (batteryFragment != null) {
				batteryFragment.colseSetting();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		((PBApplication) getApplication()).setScreenSaverActivity(null);
		// The receiver and the service binding made in onCreate are released here, before the
		// fragments' receivers, the Volley queue and the EventBus registration.
		unregisterReceiver(chargeReceiver);
		unbindService(serviceConnection);
		if (batteryFragment != null) {
			batteryFragment.lionAdShowFinished();
			batteryFragment.cancelBroadcastReceiver();
		}
		if (adFragment != null) {
			adFragment.cancelBroadcastReceiver();
		}

		try {
			if (requestQueue != null) {
				requestQueue.cancelAll(ChargePandaActivity.this);
				requestQueue.stop();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (EventBus.getDefault()
					.isRegistered(this)) {
				EventBus.getDefault()
						.unregister(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent broadcastIntent = new Intent("com.fentedex.common.action_discharge");
		sendBroadcast(broadcastIntent);
		super.onDestroy();
	}

	/**
	 * EventBus delivers this event on the main thread. The screen closes as it does for the finish
	 * broadcast, without calling the service.
	 */
	public void onEventMainThread(ChargeFinishEvent event) {
		if (batteryFragment != null) {
			batteryFragment.cancelBroadcastReceiver();
		}
		if (adFragment != null) {
			adFragment.cancelBroadcastReceiver();
		}
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// LocalService is started on every resume, not just once.
		startServices();
		try {
			pager.getCurrentItem();

			// This refreshes the ad when the user returns to page 2; with only two pages, index 2
			// is never current.
			if (pager.getCurrentItem() == 2) {
				adFragment.getPriorityAd();
			}

		} catch (Exception e) {
		}

		try {
			hideSystemUiBarFromView(getWindow().getDecorView());
		} catch (Exception e) {
		}

		try {
			ScreenLockDismissKeyguardActivity.closeItself();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		boolean isThirdPartActivity = (intent.getAction() != null);

		if (!isThirdPartActivity) {
			Bundle extras = intent.getExtras();

			// A null component, or null extras on a non-matching class, throws here, and the catch
			// treats the intent as not third-party. For example, an explicit intent with no extras
			// launches normally.
			try {
				String className = intent.getComponent()
						.getClassName();
				if (className != null && className.equals("com.facebook.ads.AudienceNetworkActivity")) {
					isThirdPartActivity = true;
				} else {
					Set<String> keySet = extras.keySet();
					for (String key : keySet) {
						if (!TextUtils.isEmpty(key)
								&& (key.contains("shouldCallOnOverlayOpened") || key.contains("com.google.android.gms.ads"))) {
							isThirdPartActivity = true;
							break;
						}

					}
				}

			} catch (Exception e) {
				isThirdPartActivity = false;

			}

		}

		if (isThirdPartActivity) {
			try {
				if (remoteService != null)
					remoteService.updateUnLockTime(1);

				// A failure here is only logged, so the launch can fail without any visible
				// result.
				if (DeviceUtils2.isInLockScreen(this)) {
					// on the lock screen the intent is handed over and launched via BlankActivity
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
		Intent localIntent = new Intent(this, LocalService.class);
		startService(localIntent);
	}

	/**
	 * Handles the finish-quick-charging broadcast by cancelling the fragments' receivers and then
	 * finishing.
	 */
	public class MyBroadCasterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			batteryFragment.cancelBroadcastReceiver();
			if (adFragment != null) {
				adFragment.cancelBroadcastReceiver();
			}
			finish();

		}

	}

	public IBatteryService remoteService = null;
	/**
	 * On connect, the binder is wrapped and the service is asked to update its charge-record
	 * state. On disconnect, the field is reset to null so that the null check in startActivity
	 * skips the service.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			remoteService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
			try {
				remoteService.updateChargeRecordState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			remoteService = null;
		}
	};

}
