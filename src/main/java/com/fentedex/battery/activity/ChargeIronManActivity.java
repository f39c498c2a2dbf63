/*
 * Runs a full-screen charging screen that the user dismisses by swiping to an empty first page.
 * Its pages are an empty page, the charging page in the middle, and on SDK versions above 18 a
 * third page built from NotificationAccessChecker. On creation it registers a finish receiver,
 * binds to the battery service and starts an endless fade loop on the light mask. It broadcasts a
 * charging action on start and a discharge action in onDestroy, which also undoes each
 * registration made in onCreate.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import android.view.View;
import android.widget.ImageView;

import unnamed.IBatteryService;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import unnamed.NotificationAccessChecker;
import com.fentedex.battery.activity.fragment.BlankFragment;
import com.fentedex.battery.activity.fragment.QuickChargingBatteryFragment;
import unnamed.FragmentListPagerAdapter;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import unnamed.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class ChargeIronManActivity extends BaseChargingFragmentActivity implements NotificationAccessChecker.PageCallback {
	ImageView chargeLightMask;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	/**
	 * Guards hideAnima and showAnima so visibility is only changed on a real state change; because
	 * it starts true, showAnima does nothing until hideAnima has run once.
	 */
	private boolean maskVisible=true;
	ValueAnimator fadeInAnimator;
	ValueAnimator fadeOutAnimator;
	QuickChargingBatteryFragment settingFragment;
	/**
	 * Set the first time page 2 is selected, so the settings icon animation plays at most once per
	 * activity instance.
	 */
	public boolean settingsIconAnimated=false;
	private ImageView chargeLightBg;
	NotificationAccessChecker animationFragment;
	/**
	 * Stays null until onServiceConnected runs and becomes null again on disconnect; the page-0
	 * handler calls it inside a try/catch, so a null here is caught there.
	 */
	public IBatteryService remoteService = null;
	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the raw binder in the service interface before the first remote call; a
			// RemoteException is only printed, and the connection is still kept.
			remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
			try {
				/** update charge record state **/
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
	private FinishReceiver finishReceiver=new FinishReceiver();

	public void hideAnima() {
		if (maskVisible) {
			chargeLightMask.setVisibility(View.INVISIBLE);
			maskVisible=false;
		}
	}

	/**
	 * Builds low-profile, stable-layout and immersive flags, adding hide-navigation, fullscreen
	 * and immersive-sticky only when the SDK check for each passes; nothing is applied when the
	 * value read already has the sticky bit set.
	 */
	public void hideSystemUiBarFromView(View view) {
		if (view != null) {
			int flags = view.getWindowVisibility();
			if ((flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != flags) {
				int uiOptions = flags | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE;
				if (Build.VERSION.SDK_INT >= 14) {
					uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
				if (Build.VERSION.SDK_INT >= 16) {
					uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
				if (Build.VERSION.SDK_INT >= 18) {
					uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}
				view.setSystemUiVisibility(uiOptions);
			}
		}
	}


	@Override
	public void onBackPressed() {
		// Does not call super, so Back never closes this screen: from page 2 it slides back to
		// page 1, then asks the charging fragment to close its setting, printing any failure.
		try {
			if (viewPager.getCurrentItem()==2) {
				viewPager.setCurrentItem(1,true);
			}
			if (settingFragment!=null) {
				settingFragment.colseSetting();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_iron_man);
		chargeLightBg =(ImageView) findViewById(R.id.img_charge_light_bg);
		chargeLightMask=(ImageView) findViewById(R.id.img_charge_light_mask);
		viewPager=(ViewPager) findViewById(R.id.vp_iron_man);
		fragments=new ArrayList<Fragment>();
		// Page indices are relied on elsewhere: 0 is the dismiss page, 1 the charging page, 2 the
		// optional extra page, used by onPageSelected, onBackPressed and goBack.
		fragments.add(new BlankFragment());
		settingFragment = new QuickChargingBatteryFragment();
		fragments.add(settingFragment);
		// The third page exists only above SDK 18, so position 2 can only be selected when
		// animationFragment has been created.
		if(AppInfo.getAndroidSDKVersion()>18){
			animationFragment = new NotificationAccessChecker();
			animationFragment.init(this,this);
			fragments.add(animationFragment);
		}
		FragmentListPagerAdapter adapter=new FragmentListPagerAdapter(getSupportFragmentManager(), fragments,this);
		viewPager.setAdapter(adapter);
		// Starts on the middle page so a swipe toward page 0 is available as the dismiss gesture.
		viewPager.setCurrentItem(1,true);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Reaching the empty page stops the fragment's receiver, sends an unlock time of 0
				// to the service and finishes; a missing or failed service call is printed and
				// does not block finish().
				if(position==0){
					settingFragment.cancelBroadcastReceiver();
					try{
						remoteService.updateUnLockTime(0);
					}catch(Exception e){
						e.printStackTrace();
					}
					finish();
					return;
				}
				if(position==2){
					if(!settingsIconAnimated){
						settingsIconAnimated=true;
						animationFragment.animationSettingsIcon();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		
		// Registered here and unregistered in onDestroy; a matching broadcast runs FinishReceiver.
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.fentedex.battery.action_finish_quick_charging");
		registerReceiver(finishReceiver, intentFilter);
		
		// BIND_AUTO_CREATE creates the service if needed; remoteService is filled in later,
		// asynchronously, by the connection callback.
		bindService(new Intent(this,PowerBatteryRemoteService.class), serviceConnection , Context.BIND_AUTO_CREATE);

		// The two animators restart each other from onAnimationEnd, forming an endless loop: each
		// waits 1.5 s and then fades for 3 s, so one full out-and-in cycle takes 9 s.
		fadeInAnimator= ValueAnimator.ofFloat(0f,1f);
		fadeOutAnimator= ValueAnimator.ofFloat(1f,0f);
		fadeInAnimator.setStartDelay(1500);
		fadeOutAnimator.setStartDelay(1500);
		fadeInAnimator.setDuration(3000);
		fadeOutAnimator.setDuration(3000);
		fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				chargeLightMask.setAlpha((Float) animator.getAnimatedValue());
			}

		});
		fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				chargeLightMask.setAlpha((Float) animator.getAnimatedValue());
			}

		});
		fadeInAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				fadeOutAnimator.start();
			}
			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		fadeOutAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				fadeInAnimator.start();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		// The loop begins with the fade-out, so the mask first goes from alpha 1 to 0.
		fadeOutAnimator.start();

		sendBroadcast(new Intent("com.fentedex.common.action_charging"));
	}
	
	@Override
	public void onDestroy() {
		((PBApplication)getApplication()).setScreenSaverActivity(null);
		unregisterReceiver(finishReceiver);
		unbindService(serviceConnection);
		// Listeners are removed before cancel because cancel() also fires onAnimationEnd, which
		// would otherwise start the other animator again after the screen is gone.
		fadeInAnimator.removeAllListeners();
		fadeOutAnimator.removeAllListeners();
		fadeInAnimator.cancel();
		fadeOutAnimator.cancel();
		if (settingFragment!=null) {
			settingFragment.cancelBroadcastReceiver();
		}
		sendBroadcast(new Intent("com.fentedex.common.action_discharge"));
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reapplied on every resume so the bars are hidden again after the screen returns to
			// the foreground.
			hideSystemUiBarFromView(this.getWindow().getDecorView());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			viewPager.getCurrentItem();
			viewPager.getCurrentItem();
		}catch(Exception err){
			err.printStackTrace();
		}
		
		try {
			// Closes the keyguard-dismiss screen each time this one resumes; any failure is only
			// printed.
			ScreenLockDismissKeyguardActivity.closeItself();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showAnima(){
		if (!maskVisible) {
			chargeLightMask.setVisibility(View.VISIBLE);
			maskVisible=true;
		}
	}
	/**
	 * Stops the charging fragment's own receiver before finishing so it is not left registered.
	 */
	public final class FinishReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			settingFragment.cancelBroadcastReceiver();
			finish();
		}
	}

	@Override
	public void goBack() {
		// Called through the page callback to return from the extra page to the charging page.
		viewPager.setCurrentItem(1,true);
	}
}
