/*
 * Shows a three-page charging screen and keeps it in step with battery and screen events. onCreate
 * builds the pages, opens on the middle one, registers one receiver for five actions and binds the
 * remote battery service; onDestroy undoes both. The receiver passes battery changes to the skin,
 * stops the show on screen off and refreshes the level on screen on. Swiping to page 0 ends the
 * activity through unLock, which first reports to the service when it is bound. The
 * NotificationCallback methods only move the pager or update the skin's count.
 */
package com.fentedex.battery.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.LockShowBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.ScreenLockNotificationView;
import com.fentedex.battery.view.screenLock.ScreenLockBlankView;
import com.fentedex.battery.view.screenLock.ScreenLockDefault;
import com.fentedex.battery.view.screenLock.ScreenLockRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.IBatteryService;
import unnamed.LockShowManager;
import unnamed.LockShowUtils;
import unnamed.NotificationCallback;
import unnamed.SharedPrefsProvider;

/**
 * Charging screen in the selected charge show's skin: the pager holds the unlock page at 0, the
 * skin view (ScreenLockRelativeLayout.createView for the style of "charge_show_id_version_1") at 1
 * and the notifications at 2. The skin views read remoteService, remoteScreenOn and adsEnabled.
 */
public class QuickChargingNewActivity extends BaseChargingActivity implements NotificationCallback {
    /**
     * Null until onServiceConnected runs and again after a disconnect, so every use has to check
     * it or catch the failure.
     */
    public IBatteryService remoteService = null;
    /**
     * Starts true, is overwritten by the service's value on connect, and is then tracked by the
     * screen on and off broadcasts.
     */
    public boolean remoteScreenOn = true;
    public boolean adsEnabled = false;
    private ViewPager pager;
    private ScreenLockRelativeLayout skinView;
    private ScreenLockNotificationView notificationView;
    /**
     * The adapter hands out these same view instances, so each page is built once and only
     * attached or detached as the pager scrolls.
     */
    private final List<View> pages = new ArrayList<>();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            try {
                // Both calls are remote; if the first throws, updateChargeRecordState is skipped,
                // and remoteService stays set either way.
                remoteScreenOn = remoteService.isRemoteScreenOn();
                remoteService.updateChargeRecordState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    };

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // skinView is assigned in onCreate before the receiver is registered, so it is
                // never null here.
                skinView.onBatteryChanged(intent);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                remoteScreenOn = true;
                // Registering a null receiver returns the last sticky battery intent without
                // subscribing, which gives the current level at the moment the screen comes on.
                Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (battery != null) {
                    // The level is turned into a percentage by multiplying before dividing, which
                    // keeps integer precision: level 45 with scale 50 gives 45 * 100 / 50 = 90. A
                    // missing scale defaults to 100, so the level passes through unchanged.
                    int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    skinView.updateWhenScreenOn(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                remoteScreenOn = false;
                skinView.stopChargeShow();
            } else if ("com.fentedex.battery.action_finish_quick_charging".equals(action)) {
                finish();
            } else if ("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE".equals(action)) {
                if (notificationView != null) {
                    notificationView.refreshUi();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickcharge_screensaver);
        // When the key is absent the id is -100. If no bean or no view comes back for the id,
        // ScreenLockDefault is used, so skinView is never null after this block.
        int id = SharedPrefsProvider.getLocalStatShared(this).getInt("charge_show_id_version_1", -100);
        LockShowBean bean = LockShowUtils.getLockShowBeanFromID(LockShowManager.StatSource.LOCAL, this, id);
        skinView = bean == null ? null : ScreenLockRelativeLayout.createView(this, bean.styleName);
        if (skinView == null) {
            skinView = new ScreenLockDefault(this);
        }
        skinView.setOnNotifyClickListener(this);
        pages.add(new ScreenLockBlankView(this));
        pages.add(skinView);
        notificationView = new ScreenLockNotificationView(this, this);
        pages.add(notificationView);

        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The items are the page views themselves, so an identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The stored view is added instead of inflating a new one, and destroyItem removes
                // it again, so a page is never in the container twice.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The jump is made before the page listener is added, so it is never reported to
        // onPageSelected.
        pager.setCurrentItem(1, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The unlock page closes the screen, as on QuickChargingActivity.
                if (position == 0) {
                    unLock();
                }
            }
        });

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.fentedex.battery.action_finish_quick_charging");
        filter.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
        // The battery broadcast is sticky, so the receiver gets the current state right after
        // registering, when skinView is already built.
        registerReceiver(batteryReceiver, filter);
        // BIND_AUTO_CREATE starts the service if it is not running; until the connection arrives,
        // unLock skips the remote report.
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        skinView.refreshAdOnResume();
        try {
            // A failure while closing the keyguard activity is only logged, so resuming never
            // fails because of it.
            ScreenLockDismissKeyguardActivity.closeItself();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        skinView.refreshAdOnPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen: from either side page it returns to the skin and then
        // closes the skin's setting layout. Leaving goes through unLock or the finish broadcast.
        if (pager.getCurrentItem() != 1) {
            pager.setCurrentItem(1, true);
        }
        skinView.dismissSettingLayout();
    }

    @Override
    protected void onDestroy() {
        // Both calls share one try, so if unregistering throws, the unbind is skipped. The skin
        // and the notification view are released either way.
        try {
            unregisterReceiver(batteryReceiver);
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinView.destoryVideo();
        skinView.release();
        notificationView.release();
        super.onDestroy();
    }

    @Override
    public void unLock() {
        try {
            if (remoteService != null) {
                // An unlock time of 0 is reported before finishing; a remote failure is logged and
                // finish still runs.
                remoteService.updateUnLockTime(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void notificationComeback() {
        pager.setCurrentItem(1, true);
    }

    @Override
    public void updateNotificationNum(int notificationNum) {
        skinView.setNotifyNum(notificationNum);
    }

    @Override
    public void gotoNotification() {
        // Index 2 is the notification page, the last one added in onCreate.
        pager.setCurrentItem(2, true);
    }
}
