/*
 * Lists the running apps, minus the remote service's ignore-list packages, and lets the user stop
 * them in one step. Each resume either rebuilds the list on a worker thread, or empties it when a
 * save happened within the last ten minutes. SaveHandler then either shows the list or, when it is
 * empty, opens SaveResultActivity and finishes half a second later. A battery broadcast receiver
 * keeps the voltage, level and a minutes estimate current. The save button passes these, with the
 * selected apps, to PowerBoostWindow when the accessibility service is enabled, and otherwise
 * shows a permission dialog.
 */
package com.fentedex.battery.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.WhiteListBean;
import com.fentedex.battery.service.PowerBatteryAccessibilityService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppConsumptionAdapter;
import unnamed.AppPowerGroup;
import unnamed.ContentHolder;
import unnamed.DeviceUtils;
import unnamed.IBatteryService;
import unnamed.PowerBoostWindow;
import unnamed.PowerPermissionDialog;
import unnamed.AppPowerItem;
import unnamed.RunningAppUtil;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.CustomToast;

public class WidgetTwoSaveActivity extends BaseActivity implements View.OnClickListener, PowerPermissionDialog.PermissionActionListener {

    private List whiteListPkgNames;
    private ListView appList;
    private ArrayList<AppPowerItem> appItems = new ArrayList<AppPowerItem>();
    private View loadingLayout, bottomLayout, whiteListLayout,titleLayout;
    private ImageView whiteIcon,returnIcon;
    private BatteryBean pkgBatteryBean = null;
    private BatteryBean uidBatteryBean = null;
    private SaveHandler handler;
    private AppConsumptionAdapter adapter;

    private ArrayList<WhiteListBean> whiteListBeans = new ArrayList<WhiteListBean>();

    private boolean serviceBound = false;
    private IBatteryService remoteService = null;


    private double batteryVoltage = 0.0;
    private int remainMinutes = 0;
    private int batteryLevel = 0;
    private double batteryCapacity = 0.0;

    /**
     * Runs only on the worker thread started in onResume, so the sleeps never block the UI. The
     * loop sleeps at most 18 times, as i runs from 2 to 19. If the service never connects,
     * whiteListPkgNames keeps its earlier value, null on the first load, and that value is passed
     * to RunningAppUtil.
     */
    private List<AppPowerItem> getRunningAppList() {
        try {
            int i = 1;
            // wait up to about two seconds for the remote service to connect
            while (remoteService == null && ++i < 20) {

                SystemClock.sleep(100);
            }
            if (remoteService != null) {
                whiteListPkgNames = remoteService.findAllWhiteListPkgName();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return RunningAppUtil.getRunningAppData(this, whiteListPkgNames);
    }

    /**
     * Back always goes to Main2Activity with CLEAR_TOP, which closes activities stacked above an
     * existing instance. This screen then finishes instead of returning to whatever started it.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, Main2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title:

                onBackPressed();
                break;
            case R.id.ll_bottom:
                // Only items with isForeground set are kept. They are wrapped as one group of type
                // 0 for PowerBoostWindow. The whiteList built alongside them is not used further
                // here.
                ArrayList<AppPowerItem> runningAppInfoList = new ArrayList<AppPowerItem>();
                List<String> whiteList = new ArrayList<String>();
                for (int i = 0 ; i < appItems.size(); i++) {
                    AppPowerItem save = appItems.get(i);
                    if (save.isForeground) {
                        runningAppInfoList.add(save);
                        if (!TextUtils.isEmpty(save.packageName)) {
                            whiteList.add(save.packageName);
                        }
                    }
                }

                List<ContentHolder<AppPowerGroup>> groups = new ArrayList<>();
                ContentHolder<AppPowerGroup> holder = new ContentHolder<>();
                AppPowerGroup appPowerGroup = new AppPowerGroup();
                appPowerGroup.type = 0;
                appPowerGroup.items = runningAppInfoList;
                holder.setContent(appPowerGroup);
                groups.add(holder);

                // The empty check comes after the group is built. With no selected items, only the
                // toast appears and nothing else starts.
                if (runningAppInfoList.size() == 0) {
                    Toast.makeText(this, getString(R.string.activity_savebattery_no_item), Toast.LENGTH_LONG).show();
                    return;
                }


                // The battery figures passed here come from the latest battery broadcast. They
                // stay at their zero defaults if none has arrived yet.
                if (PowerBatteryAccessibilityService.isEnabled(this)) {
                    //杀死后台流程
                    PowerBoostWindow powerBoostWindow = new PowerBoostWindow(this, groups, batteryLevel, remainMinutes, batteryVoltage, true, remoteService);
                    powerBoostWindow.init();
                    powerBoostWindow.doBoost();

                    try {
                        // Stores the day in yyyy-MM-dd form under "is_daily_save_battery" once the
                        // boost has started. Locale.ENGLISH keeps the digits Latin on every device
                        // locale.
                        String datestring = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis());
                        SharedPrefsProvider.getLocalStatShared(this).edit().putString("is_daily_save_battery", datestring).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    PowerPermissionDialog powerPermissionDialog = new PowerPermissionDialog(this);
                    powerPermissionDialog.setListener(this);
                    powerPermissionDialog.show();
                }
                break;
            case R.id.ll_white:
                Intent intent = new Intent(this, AppIgnoreListActivity.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_two_save);
        appList = (ListView) findViewById(R.id.lv_app);
        bottomLayout = findViewById(R.id.ll_bottom);
        returnIcon = (ImageView) findViewById(R.id.iv_return);
        loadingLayout = findViewById(R.id.loading_layout);

        whiteListLayout = findViewById(R.id.ll_white);
        whiteIcon = (ImageView) findViewById(R.id.iv_white);
        titleLayout = findViewById(R.id.ll_title);
        BatteryUtils.setSvg(returnIcon, this, R.xml.back_icon, 24.0F);
        BatteryUtils.setSvg(whiteIcon, this, R.xml.add_icon, 24.0F);
        bottomLayout.setOnClickListener(this);
        whiteListLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);

        adapter = new AppConsumptionAdapter(appItems, this);
        appList.setAdapter(adapter);

        batteryCapacity = DeviceUtils.getBatteryCapacity(getApplication());

        handler = new SaveHandler(this);

        Intent intentPBService = new Intent(this, PowerBatteryRemoteService.class);
        bindService(intentPBService, serviceConnection, Context.BIND_AUTO_CREATE);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


    }

    /**
     * unbindService throws if the connection is not bound; the catch absorbs that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Registration happens only in onCreate, so the catch covers any later
            // pause.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The loading view stays up until SaveHandler receives message 1.
        loadingLayout.setVisibility(View.VISIBLE);
        appList.setVisibility(View.GONE);


        long lastSaveTime = SharedPrefsProvider.getLocalStatShared(this).getLong("last_save_battery_time", 0);

        // Ten minutes is 600,000 ms. A save 4 minutes earlier (240,000 ms) skips the scan. The
        // default of 0, used when no save was ever recorded, always triggers the scan.
        if (System.currentTimeMillis() - lastSaveTime <= 10 * 60 * 1000L) {
            appItems.clear();
            handler.sendEmptyMessage(1);
        } else {

            // Message 1 is sent only after every item has an icon. Apps whose icon cannot be found
            // get the system default app icon.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ArrayList<AppPowerItem> appLists = (ArrayList<AppPowerItem>) getRunningAppList();
                    appItems.clear();
                    if (appLists != null) {
                        appItems.addAll(appLists);
                    }
                    for (int i = 0; i < appItems.size(); i++) {
                        Drawable mDrawable = BatteryUtils.getPackageIcon(WidgetTwoSaveActivity.this, appItems.get(i).packageName);
                        if (mDrawable == null) {
                            mDrawable = getResources().getDrawable(android.R.drawable.sym_def_app_icon);

                        }
                        appItems.get(i).icon = mDrawable;
                    }

                    handler.sendEmptyMessage(1);

                }
            }).start();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (getIntent().hasExtra("from") && "widget_three".equals(getIntent().getStringExtra("from"))) {

            FlurryAgent.logEvent("BatteryWidgetThree_WidgetTwoSaveActivity");
        }
    }


    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Readings of 1000 or more are divided by 1000, readings of 10 to 999 by 100, and
                // readings below 10 are kept as they are. So 4200 and 420 both give 4.2, and 4
                // gives 4.0.
                int voltage = intent.getIntExtra("voltage", 0);
                // normalize the reported voltage to volts
                batteryVoltage = (voltage < 1000 ? (voltage < 10 ? ((double) voltage) / 1 : ((double) voltage) / 100) : ((double) voltage) / 1000);
                int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // This is the level as a percentage of EXTRA_SCALE, using integer division. With
                // scale 255, level 128 gives 12800 / 255 = 50.
                batteryLevel = (level * 100) / total;
                // This uses batteryLevel from this broadcast, updated just above. The result is
                // rounded down to whole tens, so 137 becomes 130.
                remainMinutes = (int) ((batteryCapacity) * batteryLevel / 100);
                remainMinutes = (remainMinutes / 10) * 10;
            }
        }
    };

    /**
     * serviceBound limits the two bean lookups to the first connection in this activity's life.
     * remoteService is replaced on every connect and is not cleared on disconnect.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
            if (!serviceBound) {
                serviceBound = true;
                try {
                    pkgBatteryBean = remoteService.findBatteryBeanByPkgName("com.fentedex.battery");
                    uidBatteryBean = remoteService.findBatteryBeanByUid(-1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    @Override
    public void opensystemsting() {
        if (PowerBatteryAccessibilityService.showAccessibilitySettings(this)) {
            try {
                CustomToast.makeText(this, "", 3500).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity alive. Message 1 means the list is ready; message 2 finishes the activity.
     */
    final class SaveHandler extends Handler {
        private WeakReference<WidgetTwoSaveActivity> activityRef = null;

        public SaveHandler(Activity activity) {
            activityRef = new WeakReference<WidgetTwoSaveActivity>(
                    (WidgetTwoSaveActivity) activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            final WidgetTwoSaveActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:

                    // The list is always empty within ten minutes of a save, because onResume
                    // cleared it. In that case this branch opens SaveResultActivity with save_time
                    // 0 and posts message 2 to finish this screen 500 ms later.
                    if (appItems.size() == 0) {
                        Intent intent = new Intent(WidgetTwoSaveActivity.this, SaveResultActivity.class);
                        intent.putExtra("save_time", 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        handler.sendEmptyMessageDelayed(2, 500L);
                        break;
                    }


                    activity.loadingLayout.setVisibility(View.GONE);
                    activity.appList.setVisibility(View.VISIBLE);
                    activity.adapter.notifyDataSetChanged();


                    break;
                case 2:

                    if (activity != null) {
                        try {
                            activity.finish();
                        } catch (Exception e) {

                        }
                    }
                    break;

            }
        }
    }
}
