/*
 * Runs a charging screen saver as a horizontal pager that opens on the charging page, with an
 * empty page to its left and, above SDK 18, a notification-access page to its right. Swiping to
 * the empty page closes out the user's stored session record, sends it through the bound remote
 * battery service and finishes the activity. A finish broadcast or a ChargeFinishEvent also stops
 * both fragments' receivers and finishes. The remote service handle arrives asynchronously through
 * serviceConnection, so its uses are either null-checked or wrapped in a catch. Activity launches
 * are intercepted so that ad launches made while the lock screen shows go through BlankActivity.
 */
package com.fentedex.battery.activity.ChargeLightning;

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

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import unnamed.IBatteryService;
import unnamed.QuickChargingFragment;
import com.fentedex.battery.activity.fragment.BlankFragment;
import unnamed.NotificationAccessChecker;
import unnamed.ChargeFinishEvent;
import unnamed.FragmentListPagerAdapter;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.DeviceUtils2;
import unnamed.AppInfo;

public class ChargeLightningActivity extends BaseChargingFragmentActivity implements QuickChargingFragment.BatteryCallBack, NotificationAccessChecker.PageCallback {

	private ViewPager viewPager;
	private List<Fragment> fragments;
	private FragmentListPagerAdapter pagerAdapter;
	private int lastPage = -100;
	private MyBroadCasterReceiver finishReceiver = new MyBroadCasterReceiver();
    private RequestQueue adRequestQueue;
    public static String launchSource;

    /**
     * Handles the finish-quick-charging action registered in onCreate. chargingFragment is used
     * unchecked here because onCreate creates it before registering this receiver.
     */
    public class MyBroadCasterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            chargingFragment.cancelBroadcastReceiver();
            if (notificationFragment != null) {
                notificationFragment.cancelBroadcastReceiver();
            }

            finish();
        }
    }

    /**
     * Extra visibility flags are ORed into the value read from the view only when bit 0x1000 is
     * not already set in it. Each newer flag is added only on the SDK level that defines it (14,
     * 16 or 18). A null view returns without effect.
     */
    public void hideSystemUiBarFromView(View mDecorView){
        if (mDecorView == null) return;
        int curUiVisibility = mDecorView.getWindowVisibility();
        boolean immersiveSticky = (0x00001000 | curUiVisibility) != curUiVisibility;
        if (immersiveSticky) {
            int immersiveStickyCode = curUiVisibility | 0x00000F00 | 0x00000001 | 0x00000800;
            if (android.os.Build.VERSION.SDK_INT >= 14) {
                immersiveStickyCode |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                immersiveStickyCode |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            if (android.os.Build.VERSION.SDK_INT >= 18) {
                immersiveStickyCode |= 0x00001000;
            }
            curUiVisibility = immersiveStickyCode;
            mDecorView.setSystemUiVisibility(curUiVisibility);
        }

    }

    @Override
    public void gotoNotification() {
        viewPager.setCurrentItem(2, true);
    }

    /**
     * super.onBackPressed is never called, so Back never leaves the screen saver. From the
     * notification page it returns to the charging page, and in every case it asks the charging
     * fragment to close its settings. Any exception is swallowed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (viewPager.getCurrentItem() == 2) {
                viewPager.setCurrentItem(1, true);
            }
            if (chargingFragment != null) {
                chargingFragment.colseSetting();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Pages are added in a fixed order that the page listener, gotoNotification and goBack rely
     * on: 0 empty, 1 charging, 2 notification access. An extra "from" equal to
     * "smart_lock_notification_from" also logs an event and turns on boost charging.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_lightning);
		// 初始化网络配置
        ((PBApplication)getApplication()).initServerConfigurations();

		setContentView(R.layout.activity_quickcharge_screensaver);

        adRequestQueue = Volley.newRequestQueue(this);

        String from = getIntent().getStringExtra("from");

        if ("smart_lock_notification_from".equals(from)) {
            FlurryAgent.logEvent("open_charging");
            BatteryUtils.openBoostCharging(this);
        }

		viewPager = (ViewPager) findViewById(R.id.viewpager);
        
		fragments = new ArrayList<Fragment>();

        BlankFragment locker =  new BlankFragment();
        fragments.add(locker);

		chargingFragment = new QuickChargingFragment();
        chargingFragment.setBatteryCallBack(this);
		fragments.add(chargingFragment);

        // When the SDK level is 18 or lower, notificationFragment stays null and the pager has
        // only two pages.
        if (AppInfo.getAndroidSDKVersion() > 18) {
            notificationFragment =  new NotificationAccessChecker();
            notificationFragment.init(this, this);
            fragments.add(notificationFragment);
        }
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, this);

		viewPager.setAdapter(pagerAdapter);//设置adapter的接口
		viewPager.setCurrentItem(1, true);
		// A limit of 3 keeps every page attached, so the fragments are not recreated as the user
		// swipes.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {


                if (position == 0) {
                    // swiping to the first page unlocks and closes the screen saver
                    uploadUserPathToServer();
                    chargingFragment.cancelBroadcastReceiver();
                    if (notificationFragment != null) {
                        notificationFragment.cancelBroadcastReceiver();
                    }

					lockScreenShowing = false;
					// remoteService may still be null if the connection has not arrived yet, so
					// this call is wrapped in a catch. finish() runs either way.
					try {
						remoteService.updateUnLockTime(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finish();
				} else if(position == 1){
                    chargingFragment.getPriorityAd();
                    onFragmentChange("quick_charging_battery_fragment_old");
				} else if (position == 2) {

                    // notificationFragment is used unchecked here because position 2 exists only
                    // when that page was added. settingsIconAnimated makes the icon animation play
                    // at most once per activity instance.
                    notificationFragment.getPriorityAd();
                    if (!settingsIconAnimated) {
                        settingsIconAnimated = true;
                        notificationFragment.animationSettingsIcon();
                    }
                    onFragmentChange("quick_charging_notification_old");
                }
			}
		});

		// The receiver, the service binding and the EventBus registration made here are each
		// undone in onDestroy. The charging broadcast sent here pairs with the discharge broadcast
		// sent there.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fentedex.battery.action_finish_quick_charging");
		registerReceiver(finishReceiver, filter);
		Intent intentPBService = new Intent(this, PowerBatteryRemoteService.class);
		bindService(intentPBService, serviceConnection, Context.BIND_AUTO_CREATE);
		sendBroadcast(new Intent("com.fentedex.common.action_charging"));
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

        // The page listener was attached after setCurrentItem(1), so it never reported the
        // starting page; this call reports it explicitly.
        onFragmentChange("quick_charging_battery_fragment_old");
	}

	/**
	 * Teardown mirrors onCreate. Pending Volley requests tagged with this activity are cancelled
	 * and the queue stopped. The steps most likely to fail each sit in their own catch, so one
	 * failure does not skip the rest. The discharge broadcast is sent last, just before super.
	 */
	@Override
	public void onDestroy() {
        ((PBApplication)getApplication()).setScreenSaverActivity(null);
		unregisterReceiver(finishReceiver);
		unbindService(serviceConnection);

        if (chargingFragment !=null) {
			chargingFragment.cancelBroadcastReceiver();
		}

        if (notificationFragment !=null) {
            notificationFragment.cancelBroadcastReceiver();
        }

        try {
            if (adRequestQueue != null) {
                adRequestQueue.cancelAll(this);
                adRequestQueue.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

		try {
			if(EventBus.getDefault().isRegistered(this)){
				EventBus.getDefault().unregister(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			chargingFragment.stopGif();
		} catch (Exception e) {
		}

		sendBroadcast(new Intent("com.fentedex.common.action_discharge"));
		super.onDestroy();
	}

	/**
	 * Closes the screen the same way MyBroadCasterReceiver does, on the main thread.
	 */
	public void onEventMainThread(ChargeFinishEvent event) {
		if ( chargingFragment !=null) {
			chargingFragment.cancelBroadcastReceiver();
		}

        if ( notificationFragment !=null) {
            notificationFragment.cancelBroadcastReceiver();
        }
		finish();
	}

	/**
	 * The page-2 ad refresh, hiding the system bars and closing ScreenLockDismissKeyguardActivity
	 * each have a separate catch, so a failure in one does not stop the others.
	 */
	@Override
	public void onResume() {
		super.onResume();

        startServices();

        try {
            viewPager.getCurrentItem();
            if (viewPager.getCurrentItem() == 2) {
                notificationFragment.getPriorityAd();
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

	QuickChargingFragment chargingFragment;
    /**
     * Null when the SDK level is 18 or lower.
     */
    NotificationAccessChecker notificationFragment;
    public boolean settingsIconAnimated = false;
	/**
	 * Starts true and is cleared only when the user leaves through page 0.
	 */
	boolean lockScreenShowing = true;

    public IBatteryService remoteService = null;
    /**
     * On connect, stores the binder proxy and at once asks the service to update its charge record
     * state. On disconnect, the handle goes back to null.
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
        public void onServiceDisconnected(ComponentName componentName) {
            remoteService = null;
        }
    };

    @Override
    public void goBack() {
        viewPager.setCurrentItem(1, true);
    }

    /**
     * From Android O on, a service started while the app may be in the background must go through
     * startForegroundService. The platform then expects that service to enter the foreground
     * promptly.
     */
    protected void startServices() {

        Intent intent = new Intent(this, LocalService.class);
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        } else {
            startService(intent);
        }

    }

    /**
     * Closes out the JSON stored under "user_operator_path". The last "operator" entry, and the
     * last entry of its "fragments" if that has no end_time yet, get an end_time in milliseconds
     * and an operator_time in whole seconds; a start_time 65,400 ms earlier yields 65. The root
     * gets the same fields plus exit_type and is sent through remoteService. Only after that is
     * the stored string cleared, so a parse error, a missing key or a null service (all swallowed)
     * leaves the record in place.
     */
    public void uploadUserPathToServer() {

        String jsonPath = SharedPrefsProvider.getLocalStatShared(this).getString("user_operator_path", "");
        if (!TextUtils.isEmpty(jsonPath)) {

            try {
                JSONObject root = new JSONObject(jsonPath);
                JSONArray operatorArray;
                operatorArray = root.getJSONArray("operator");
                JSONObject level1 = operatorArray.getJSONObject(operatorArray.length() - 1);
                JSONArray fragmentsArray = null ;
                if (level1.has("fragments")) {
                    fragmentsArray = level1.getJSONArray("fragments");
                }

                if (fragmentsArray != null && fragmentsArray.length() > 0) {
                    JSONObject level2 = fragmentsArray.getJSONObject(fragmentsArray.length() - 1);
                    if (!level2.has("end_time")) {
                        level2.put("end_time", System.currentTimeMillis());
                        level2.put("operator_time", ( System.currentTimeMillis() - level2.getLong("start_time")) / 1000);
                    }
                }

                level1.put("end_time", System.currentTimeMillis());
                level1.put("operator_time", ( System.currentTimeMillis() - level1.getLong("start_time")) / 1000);
                root.put("app_end_time", System.currentTimeMillis());
                root.put("operator_time", ( System.currentTimeMillis() - root.getLong("app_start_time")) / 1000);
                root.put("exit_type", "unlock_screen_old");
                remoteService.sendUserPathToServer(root.toString());
                SharedPrefsProvider.getLocalStatShared(this).edit().putString("user_operator_path", "").commit();

            } catch (Exception e) {

            }
        }

    }

	/**
	 * An intent counts as systemIntent when it has an action, when its component is one particular
	 * ad network activity, or when any extra key contains one of two ad-related fragments. An
	 * intent with no component or no extras falls into the catch and counts as ordinary. A flagged
	 * launch calls updateUnLockTime(1). While the lock screen shows, the intent is parked in the
	 * application's startIntent and BlankActivity is started instead. Errors are logged and that
	 * launch is dropped.
	 */
	@Override
	public void startActivity(Intent intent) {
		boolean systemIntent = (intent.getAction() == null ? false : true);

        if (!systemIntent) {
            Bundle extras = intent.getExtras();
            try {
                String cp = intent.getComponent().getClassName();
                if (cp != null && cp.equals("com.facebook.ads.AudienceNetworkActivity")) {
                    systemIntent = true;
                } else {
                    // ad intents are recognized by their extras
                    Iterator<String> iterator = extras.keySet().iterator();
                    String key;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        if ( !TextUtils.isEmpty(key) && (key.contains("shouldCallOnOverlayOpened") || key.contains("com.google.android.gms.ads"))) {
                            systemIntent = true;
                            break;
                        }
                    }
                }
            } catch ( Exception e) {
                systemIntent = false;
            }
        }

		if (systemIntent) {
			try {

				if(remoteService!=null) remoteService.updateUnLockTime(1);

	    		if(DeviceUtils2.isInLockScreen(this)){
	    			((PBApplication)getApplication()).startIntent = intent;
	    			super.startActivity(new Intent(this, BlankActivity.class));
	    			return;
	    		}
	    		else{
	    			super.startActivity(intent);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.startActivity(intent);
		}
	}




}
