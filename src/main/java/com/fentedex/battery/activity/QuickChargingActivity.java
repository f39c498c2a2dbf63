/*
 * Full-screen charging screen built as a ViewPager. Page 0 is blank, page 1 holds the charging
 * fragment and is where the pager opens, and page 2 is a notification access page added only when
 * the SDK version is above 18. Swiping to page 0, a
 * com.fentedex.battery.action_finish_quick_charging broadcast or a ChargeFinishEvent on EventBus
 * all close it. On create it binds PowerBatteryRemoteService to read the screen state and update
 * the charge record, and broadcasts a charging action. On destroy it undoes these registrations
 * and broadcasts a discharge action.
 */
package com.fentedex.battery.activity;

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

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.BatteryUtils;
import unnamed.ChargingFragment;
import unnamed.ChargeFinishEvent;
import de.greenrobot.event.EventBus;
import unnamed.FragmentListPagerAdapter;
import unnamed.IBatteryService;
import unnamed.NotificationAccessChecker;
import com.fentedex.battery.activity.fragment.BlankFragment;

public class QuickChargingActivity extends BaseChargingFragmentActivity implements ChargingFragment.NotificationCallback, NotificationAccessChecker.PageCallback {
    private List<Fragment> fragments;
    private ViewPager pager;
    private FragmentListPagerAdapter pagerAdapter;
    private ChargingFragment chargingFragment;
    private NotificationAccessChecker screenSaverFragment;
    private ChargingStopReceiver stopReceiver = new ChargingStopReceiver();
    public boolean settingsAnimated = false;
    public boolean screenOn = false;
    public IBatteryService remoteService = null;
    /**
     * remoteService is null before connect and after disconnect, which is why its callers wrap
     * remote calls in try blocks.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            try {
                // Each remote call has its own try, so a failure reading the screen state still
                // lets the charge record update.
                screenOn = remoteService.isRemoteScreenOn();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                remoteService.updateChargeRecordState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Index 2 exists only when the notification access page was added in initViewPager.
     */
    public void gotoNotification() {
        pager.setCurrentItem(2, true);
    }

    @Override
    public void goBack() {
        pager.setCurrentItem(1, true);
    }


    /**
     * Returns early when the value already holds IMMERSIVE_STICKY, since (x | F) == x is true only
     * if every bit of F is set in x. Otherwise it adds a base set of layout and immersive flags,
     * then hide-navigation, fullscreen and immersive-sticky, each behind its own SDK check.
     */
    public void hideSystemUiBarFromView(final View view) {
        if (view == null)
            return;
        int currentSystemUiVisibility = view.getWindowVisibility();
        if ((currentSystemUiVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == currentSystemUiVisibility)
            return;
        int systemUiVisibility = currentSystemUiVisibility
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Page order matters: onPageSelected, goBack and onBackPressed rely on index 0 being the blank
     * close page and index 1 the charging page.
     */
    protected void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new BlankFragment());
        chargingFragment = new ChargingFragment();
        chargingFragment.setBatteryCallBack(this);
        fragments.add(chargingFragment);

        // Example: on SDK 18 only two pages exist, so page 2 can never be selected and
        // screenSaverFragment stays null.
        if (AppInfo.getAndroidSDKVersion() > 18) {
            screenSaverFragment = new NotificationAccessChecker();
            screenSaverFragment.init(this, this);
            fragments.add(screenSaverFragment);
        }
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, this);
        pager.setAdapter(pagerAdapter);

        // Opens on the charging page so the blank page to its left can be reached by a swipe.
        pager.setCurrentItem(1, true);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Landing on the blank page closes the screen, after cancelling the fragment
                // receivers and resetting the unlock time to 0.
                if (arg0 == 0) {
                    chargingFragment.cancelBroadcastReceiver();
                    if (screenSaverFragment != null) {
                        screenSaverFragment.cancelBroadcastReceiver();
                    }
                    try {
                        remoteService.updateUnLockTime(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                } else if (arg0 == 2 && !settingsAnimated) {
                    settingsAnimated = true;
                    screenSaverFragment.animationSettingsIcon();
                }
            }

        });
    }

    /**
     * super is never called, so back never closes this screen; from page 2 it returns to the
     * charging page, and the charging fragment's settings are closed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (pager.getCurrentItem() == 2) {
                pager.setCurrentItem(1, true);
            }
            if (null != chargingFragment) {
                chargingFragment.colseSetting();
            }
        } catch (Exception e) {
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PBApplication) getApplication()).initServerConfigurations();

        setContentView(R.layout.activity_quickcharge_screensaver);
        String action = "smart_lock_notification_from";
        Intent intent = getIntent();
        String from = intent.getStringExtra("from");
        if (action.equals(from)) { // 锁屏推送打开加强充电
            BatteryUtils.openBoostCharging(this);
        }
        // pager must be found before initViewPager, which sets its adapter.
        pager = (ViewPager) findViewById(R.id.viewpager);
        initViewPager();

        IntentFilter chargingFilter = new IntentFilter();
        chargingFilter.addAction("com.fentedex.battery.action_finish_quick_charging");
        // Registered here and unregistered in onDestroy; ChargingStopReceiver closes the screen on
        // this action.
        registerReceiver(stopReceiver, chargingFilter);
        Intent intent1 = new Intent(this, PowerBatteryRemoteService.class);
        bindService(intent1, serviceConnection, Context.BIND_AUTO_CREATE);

        Intent chargingIntent = new Intent("com.fentedex.common.action_charging");
        sendBroadcast(chargingIntent);

        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onDestroy() {
        ((PBApplication) getApplication()).setScreenSaverActivity(null);
        unregisterReceiver(stopReceiver);
        unbindService(serviceConnection);
        if (chargingFragment != null) {
            chargingFragment.cancelBroadcastReceiver();

        }
        if (screenSaverFragment != null) {
            screenSaverFragment.cancelBroadcastReceiver();
        }

        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Pairs with the charging broadcast sent in onCreate.
        Intent chargingIntent = new Intent("com.fentedex.common.action_discharge");
        sendBroadcast(chargingIntent);

        super.onDestroy();
    }


    /**
     * A ChargeFinishEvent from anywhere in the app closes this screen.
     */
    public void onEventMainThread(ChargeFinishEvent loadConfigSuc) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; from Android O, LocalService is started with
        // startForegroundService because background service starts are restricted there.
        startServices();
        try {
            // Reapplied on each resume so the screen returns to full screen after being covered.
            hideSystemUiBarFromView(getWindow().getDecorView());
        } catch (Exception e) {
        }
        try {
            // Any exception from closing ScreenLockDismissKeyguardActivity is printed and ignored.
            ScreenLockDismissKeyguardActivity.closeItself();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startServices() {
        try {
            Intent intent = new Intent(QuickChargingActivity.this, LocalService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class so it can reach the fragments and finish this activity; like the page-0
     * swipe, it cancels the fragment receivers before closing.
     */
    final class ChargingStopReceiver extends BroadcastReceiver {

        public final void onReceive(Context context, Intent intent) {
            chargingFragment.cancelBroadcastReceiver();
            if (screenSaverFragment != null) {
                screenSaverFragment.cancelBroadcastReceiver();
            }
            finish();
        }
    }
}
