/*
 * Merges the guide's lock settings into the locker settings, marks the lock enabled and shows how
 * many apps are now locked. It then binds the remote service, whose connection callback pushes
 * mode, password and app list into it. Both Back and the OK button return to Main2Activity. The
 * preferences are committed in onCreate before binding, so the callback reads the merged values.
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import unnamed.BatteryUtils;
import unnamed.IBatteryService;
import unnamed.LockerPreferences;

/**
 * Last page of the app lock setup: the lock is switched on in the service for the chosen apps.
 * After the setup guide ("from" = "lock_guide") the guide's apps and PIN or pattern become the
 * locker's own settings first; a locker store without a password takes the guide's as well.
 */
public class AppLockResultActivity extends BaseActivity {
    /**
     * Locker settings store, set in onCreate before bindService so the connection callback can
     * read it.
     */
    private SharedPreferences localPrefs;
    private IBatteryService remoteService = null;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            try {
                // If enableApplock throws, updateApplockList is skipped as well; both failures are
                // only printed.
                remoteService.enableApplock(localPrefs.getInt("locker_setting_locker_mode", 0),
                        localPrefs.getString("locker_password", ""));
                remoteService.updateApplockList(localPrefs.getString("locked_apps", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_result);
        localPrefs = LockerPreferences.getLocalSettingShared(this);
        SharedPreferences guidePrefs = LockerPreferences.getGuideSettingShared(this);
        SharedPreferences.Editor editor = localPrefs.edit();
        // The app list is taken from the guide only when arriving from the guide; otherwise the
        // locker keeps its own list.
        if ("lock_guide".equals(getIntent().getStringExtra("from"))) {
            editor.putString("locked_apps", guidePrefs.getString("locked_apps", ""));
        }
        // Example: opened from elsewhere with a stored password, the locker keeps its own mode and
        // password; with an empty stored password it takes the guide's mode and password instead.
        if ("lock_guide".equals(getIntent().getStringExtra("from"))
                || TextUtils.isEmpty(localPrefs.getString("locker_password", ""))) {
            editor.putInt("locker_setting_locker_mode", guidePrefs.getInt("locker_setting_locker_mode", 0))
                    .putString("locker_password", guidePrefs.getString("locker_password", ""));
        }
        // The single commit writes every edit above together with locker_enable.
        editor.putBoolean("locker_enable", true).commit();

        ((TextView) findViewById(R.id.applock_result_text)).setText(
                getString(R.string.applock_result_locked, BatteryUtils.getLockedApp(localPrefs).size()));
        findViewById(R.id.applock_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Main2Activity.class);
        // CLEAR_TOP drops every screen stacked above an existing Main2Activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // unbindService throws when the connection is not bound; that exception is ignored.
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
