/*
 * Lists installed apps so the user can tick which ones to lock, then saves the chosen package
 * names to preferences and to the remote service. onCreate starts a background load, binds the
 * service, listens for screen unlock and, on API 21+ without usage access, asks for it. A
 * main-thread Handler takes three messages: 0 when the list is loaded, 1 to save after the polling
 * thread sees access granted, and 2 five seconds after a save to open the result screen. The flags
 * settingsReturned, userPresent and remindShown link the permission polling thread, onResume and
 * back navigation.
 */
package com.fentedex.battery.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.AppEntry;
import unnamed.Analytics;
import unnamed.AppListManager;
import unnamed.ConfirmAppDialog;
import unnamed.ConfirmDialog;
import unnamed.DeviceUtils2;
import de.greenrobot.event.EventBus;
import unnamed.IBatteryService;
import unnamed.LockAppListAdapter;
import unnamed.LockerPreferences;
import unnamed.LockSettingEvent;
import unnamed.SavePicProgressDialog;
import unnamed.UsagePermissionDialog;

public class AppLockerActivity extends BaseActivity implements View.OnClickListener {

    private ListView appListView;
    private List<AppEntry> appInfos;
    private LockAppListAdapter appAdapter;
    private View loadingView, contentView;
    private ConfirmDialog confirmDialog;
    private UsagePermissionDialog permissionDialog;
    private ConfirmAppDialog confirmAppDialog;
    private AppListManager appLoader;
    private String targetPackage;

    /**
     * This is the index of the first priority-6 entry found by initData, or -1 when there is none.
     * The target package is moved to it and the list scrolls to it.
     */
    private int lockedIndex = -1;

    /**
     * Holds the ticked packages: it starts with the entries loaded as hidden, then the adapter
     * listener adds and removes names. lockedApps is the previously saved list that isNeedRemind
     * compares against.
     */
    private List<String> selectedApps;
    private List<String> lockedApps;
    private SavePicProgressDialog loadingDialog;

    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlocking the screen sets userPresent, which ends the polling loop in
            // checkBoostPermission.
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                userPresent = true;
            }
        }
    };

    private LockAppListAdapter.LockActionListener appChangeListener = new LockAppListAdapter.LockActionListener() {
        @Override
        public void addApp(String pkgName) {
            selectedApps.add(pkgName);
        }

        @Override
        public void removeApp(String pkgName) {
            selectedApps.remove(pkgName);
        }
    };

    private IBatteryService remoteService = null;
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            // The adapter is given the service only once it is connected.
            appAdapter.setmRemoteService(remoteService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                appAdapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                // The list scrolls only when a package was passed in, because initData moved that
                // package to lockedIndex.
                if (!TextUtils.isEmpty(targetPackage) && lockedIndex >= 0) {
                    appListView.setSelection(lockedIndex);
                }
                break;

            case 1:
                // The polling thread posts this message so that the save runs on the main thread.
                saveLockedApps();
                break;
            case 2:
                // This is posted five seconds after a save shows the progress dialog.
                if (null != loadingDialog && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Intent i = new Intent(AppLockerActivity.this, AppLockResultActivity.class);
                startActivity(i);
                finish();
                break;
            default:
                break;

            }
        };

    };

    private ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {

        @Override
        public void onConfirm() {
            confirmDialog.dismiss();
            saveLockedApps();
        }

        @Override
        public void onCancel() {
            // Cancelling drops the unsaved selection and returns to the main screen with
            // CLEAR_TOP.
            confirmDialog.dismiss();
            Intent i = new Intent(AppLockerActivity.this, Main2Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    };

    private UsagePermissionDialog.ConfirmDialogListener permissionListener = new UsagePermissionDialog.ConfirmDialogListener() {

        @Override
        public void onConfirm() {
            permissionDialog.dismiss();
            Intent intent = new Intent(AppLockerActivity.this, AppUsagePermissionActivity.class);
            startActivity(intent);
            // settingsReturned makes onResume set userPresent when the user comes back.
            // userPresent is reset first so the new polling thread actually loops.
            settingsReturned = true;
            userPresent = false;
            checkBoostPermission();
            EventBus.getDefault().post(new LockSettingEvent());
        }

        @Override
        public void onCancel() {
            permissionDialog.dismiss();
        }
    };

    /**
     * Both buttons lead back to the main screen; the dialog's result is not used here.
     */
    private ConfirmAppDialog.EamilDialogCallback appDialogListener = new ConfirmAppDialog.EamilDialogCallback() {

        @Override
        public void ok(AppEntry info, ImageView iconView) {
            Intent i = new Intent(AppLockerActivity.this, Main2Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        @Override
        public void cancel() {
            Intent i = new Intent(AppLockerActivity.this, Main2Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    };

    private boolean settingsReturned = false;
    private boolean userPresent = false;
    private boolean remindShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_locker);
        Analytics.flurryFunction("App Lock界面", getIntent().getStringExtra("click_from"));
        targetPackage = getIntent().getStringExtra("package_name");
        appInfos = new ArrayList<>();

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.setting_btn).setOnClickListener(this);

        loadingView = findViewById(R.id.loading);
        contentView = findViewById(R.id.rl_content);
        appListView = (ListView) findViewById(R.id.app_list);
        appAdapter = new LockAppListAdapter(this, appInfos, appChangeListener);
        appListView.setAdapter(appAdapter);

        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        initData();

        Intent remoteServiceIntent = new Intent(AppLockerActivity.this, PowerBatteryRemoteService.class);
        bindService(remoteServiceIntent, serviceConnection, BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Maximum priority asks for the unlock broadcast to be delivered as early as possible.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(userPresentReceiver, filter);

        // The usage-access check applies only on API 21 and above.
        if (!DeviceUtils2.isAppUsageOpen(getApplicationContext()) && Build.VERSION.SDK_INT >= 21) {
            permissionDialog = new UsagePermissionDialog(this, permissionListener);
            permissionDialog.show();
        }
    }

    // Polls until usage access is granted, then reopens the permission screen and saves
    public void checkBoostPermission() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop ends when userPresent becomes true, through unlock, onResume after the
                // settings visit, or access being found here.
                while (!userPresent) {
                    if (DeviceUtils2.isAppUsageOpen(getApplicationContext())) {

                        Intent intent = new Intent(AppLockerActivity.this, AppUsagePermissionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                        startActivity(intent);
                        // Setting the flag stops any further loop, and message 1 makes the handler
                        // call saveLockedApps on the main thread.
                        userPresent = true;
                        handler.sendEmptyMessage(1);
                        break;
                    }
                }
            }
        }).start();
    }

    public void initData() {
        appLoader = new AppListManager(this);
        lockedApps = appLoader.getLockedApps();
        selectedApps = new ArrayList<>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The list the adapter already holds is filled on this thread, and the adapter
                // learns of it only through message 0.
                appInfos.addAll(appLoader.getAllElements());

                AppEntry removedEntry = null;
                for (int i = 0; i < appInfos.size(); i++) {
                    AppEntry info = appInfos.get(i);
                    if (info.hidden) {
                        selectedApps.add(info.pkgName);
                    }

                    // Only the first priority-6 entry is recorded.
                    if (info.priority == 6 && lockedIndex < 0) {
                        lockedIndex = i;
                    }

                    if (!TextUtils.isEmpty(targetPackage) && info.pkgName.equals(targetPackage)) {
                        removedEntry = info;
                    }
                }

                // The target app is moved to lockedIndex. For example, with lockedIndex 5 and the
                // target at 12, it is removed and reinserted at 5, and entries 5 to 11 shift to 6
                // to 12.
                if (null != removedEntry && lockedIndex >= 0) {
                    appInfos.remove(removedEntry);
                    appInfos.add(lockedIndex, removedEntry);
                }

                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * A reminder is needed when the locker was never enabled or the selection differs from the
     * saved list. For example, saved [a, b] and selected [a, c] are the same size, but c is
     * missing from the saved list, so the result is true.
     */
    public boolean isNeedRemind() {
        SharedPreferences settingPref = LockerPreferences.getLocalSettingShared(this);
        boolean alreadyPin = settingPref.getBoolean("locker_enable", false);
        boolean needRemind = alreadyPin == false;
        if (!needRemind) {
            if (lockedApps.size() != selectedApps.size()) {
                needRemind = true;
            } else {
                for (int i = 0; i < selectedApps.size(); i++) {
                    if (!lockedApps.contains(selectedApps.get(i))) {
                        needRemind = true;
                    }
                }
            }
        }
        return needRemind;
    }

    @Override
    public void onBackPressed() {
        if (isNeedRemind()) {
            confirmDialog = new ConfirmDialog(this, confirmListener);
            confirmDialog.show();
        } else {
            String email = LockerPreferences.getLocalSettingShared(this).getString("locker_email", "");
            // With nothing unsaved and no email on record, the email dialog is shown on the first
            // back press only; remindShown lets the next press leave.
            if (TextUtils.isEmpty(email) && !remindShown) {

                if (null == confirmAppDialog) {
                    confirmAppDialog = new ConfirmAppDialog(this, appDialogListener, null, null, remoteService);
                }
                confirmAppDialog.show();
                remindShown = true;
            } else {
                Intent i = new Intent(AppLockerActivity.this, Main2Activity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            onBackPressed();
            break;
        case R.id.save_btn:
            saveLockedApps();
            break;

        case R.id.setting_btn:
            Intent intent = new Intent(this, AppLockerSettingsActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Each teardown step has its own try, so one failing step does not skip the others.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
        }

        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ((LoadingView) loadingView.findViewById(R.id.lv)).stopAnimation();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after the permission flow ends the polling thread.
        if (settingsReturned) {
            userPresent = true;
        }

        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
    }

    public void saveLockedApps() {

        // Without usage access the save is blocked and the permission dialog is reused. A later
        // grant triggers the save again through polling.
        if (!DeviceUtils2.isAppUsageOpen(getApplicationContext()) && Build.VERSION.SDK_INT >= 21) {
            if (permissionDialog == null)
                permissionDialog = new UsagePermissionDialog(this, permissionListener);
            permissionDialog.show();
        } else {

            try {

                // The selection is stored as a JSON string array, e.g. ["a","b"], in preferences
                // and sent to the service.
                JSONArray array = new JSONArray();
                for (int i = 0; i < selectedApps.size(); i++) {
                    array.put(selectedApps.get(i));
                }
                SharedPreferences settingPref = LockerPreferences.getLocalSettingShared(this);
                settingPref.edit().putString("locked_apps", array.toString()).commit();
                settingPref.edit().putBoolean("locker_enable", true).commit();

                // Preferences are written even when the service is not connected; only the service
                // update is skipped.
                if (remoteService != null) {
                    int type = settingPref.getInt("locker_setting_locker_mode", 0);
                    String pwd = settingPref.getString("locker_password", "");
                    remoteService.enableApplock(type, pwd);
                    remoteService.updateApplockList(array.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null == loadingDialog) {
                loadingDialog = new SavePicProgressDialog(this);
                loadingDialog.setContent(" " + getString(R.string.saving) + "...");
            }

            // The delayed finish is posted only when the dialog is newly shown, so a second Save
            // while it is showing queues no extra message.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();

                handler.sendEmptyMessageDelayed(2, 5000);
            }
        }
    }
}
