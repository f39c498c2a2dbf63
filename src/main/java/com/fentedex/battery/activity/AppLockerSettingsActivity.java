/*
 * Lets the user choose when apps get locked again, open the passcode and email screens, and flip
 * two locker switches. onCreate wires every row to the single onClick, loads the local locker
 * preferences and binds PowerBatteryRemoteService. onResume then redraws the radio icons and
 * switches from those preferences. For each setting that goes to the service, onClick makes the
 * service call first. Only when that call returns does it change the screen, the field and the
 * stored value, so the three stay in step with what the service accepted.
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.SwitchView;

import unnamed.BatteryUtils;
import unnamed.IBatteryService;
import unnamed.LockerPreferences;

/**
 * Settings screen for the app locker. Each setting is written to the local locker preferences, and
 * the two lock-timing choices and the two switches are also sent to the bound service.
 */
public class AppLockerSettingsActivity extends BaseActivity implements View.OnClickListener {
    private View backBtn;
    private ImageView backImg;
    private ImageView mode1Img;
    private ImageView mode2Img;
    private ImageView mode3Img;
    private View btnScreenOff;
    private View btnScreenOff5min;
    private View btnUponExit;
    private View btnChangePwd;
    private View btnChangeEmail;
    private View btnUnlockAllApps;
    private SwitchView switchUnlockAllApps;
    private View btnInvisiblePattern;
    private SwitchView switchInvisiblePattern;
    /**
     * Current switch states (this one and invisiblePattern). They are loaded in onResume and
     * flipped in onClick only after the service call returns.
     */
    private boolean unlockAllApps;
    private boolean invisiblePattern;
    private SharedPreferences localPrefs;
    /**
     * applockService stays null until this callback runs. Until then the timing buttons and switches throw
     * inside their try blocks, and nothing is saved or changed on screen.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            applockService = IBatteryService.BatteryServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };
    /**
     * Remote interface obtained from the IBatteryService stub and used for every change that
     * reaches the service.
     */
    private IBatteryService applockService = null;

    @Override
    public void onClick(View v) {
        // One handler serves every clickable row and dispatches on the view id.
        switch (v.getId()) {
            case R.id.locker_setting_back:
                onBackPressed();
                break;
            // Order matters here. If updateApplockCondition throws, the catch breaks out before
            // setModeIcons and the commit, so the stored condition never gets ahead of the
            // service.
            case R.id.btn_screen_off:
                try {
                    applockService.updateApplockCondition(0);
                    setModeIcons(0);
                    localPrefs.edit().putInt("locker_setting_locker_condition", 0).commit();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case R.id.btn_screen_off_5min:
                try {
                    applockService.updateApplockCondition(1);
                    setModeIcons(1);
                    localPrefs.edit().putInt("locker_setting_locker_condition", 1).commit();
                    break;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    break;
                }
            // Condition 2 is stored and shown locally only. No service call is made, so this
            // choice takes effect on screen even while the service is unbound.
            case R.id.btn_upon_exit:
                setModeIcons(2);
                localPrefs.edit().putInt("locker_setting_locker_condition", 2).commit();
                break;
            // Both rows just open their screens, and nothing here waits for a result.
            case R.id.btn_change_passcode:
                startActivity(new Intent(this, ApplockModifyPasswordActivity.class));
                break;
            case R.id.btn_change_email:
                startActivity(new Intent(this, AppLockerEmailActivity.class));
                break;
            // The service is told the negated state, so current false sends true. Only if that
            // call returns does the code below flip the switch, commit the new value and update
            // unlockAllApps. A failure breaks out with everything unchanged.
            case R.id.btn_unlock_all_apps:
                try {
                    applockService.updateApplockOnceAllApp(!unlockAllApps);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    break;
                }
                if (unlockAllApps) {
                    switchUnlockAllApps.setOpened(false);
                    localPrefs.edit().putBoolean("locker_setting_unlocker_all_apps", false).commit();
                    unlockAllApps = false;
                } else {
                    switchUnlockAllApps.setOpened(true);
                    localPrefs.edit().putBoolean("locker_setting_unlocker_all_apps", true).commit();
                    unlockAllApps = true;
                }
                break;
            // Same toggle sequence as above for the invisible-pattern setting, through
            // updateApplockVisiablePattern.
            case R.id.btn_invisible_pattern:
                try {
                    applockService.updateApplockVisiablePattern(!invisiblePattern);
                } catch (Exception e4) {
                    e4.printStackTrace();
                    break;
                }
                if (invisiblePattern) {
                    switchInvisiblePattern.setOpened(false);
                    localPrefs.edit().putBoolean("locker_setting_invisible_pattern", false).commit();
                    invisiblePattern = false;
                } else {
                    switchInvisiblePattern.setOpened(true);
                    localPrefs.edit().putBoolean("locker_setting_invisible_pattern", true).commit();
                    invisiblePattern = true;
                }
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_locker_setting);
        backBtn = findViewById(R.id.locker_setting_back);
        backBtn.setOnClickListener(this);
        backImg = (ImageView) findViewById(R.id.locker_setting_back_img);
        // Every radio icon starts as checked here. onResume follows onCreate and replaces them
        // with the stored selection, but a stored value outside 0 to 2 would leave them all
        // checked.
        BatteryUtils.setSvg(backImg, this, R.xml.back_icon, 24.0f);
        mode1Img = (ImageView) findViewById(R.id.locker_mode_1);
        BatteryUtils.setSvg(mode1Img, this, R.xml.radio_check_icon, 24.0f);
        mode2Img = (ImageView) findViewById(R.id.locker_mode_2);
        BatteryUtils.setSvg(mode2Img, this, R.xml.radio_check_icon, 24.0f);
        mode3Img = (ImageView) findViewById(R.id.locker_mode_3);
        BatteryUtils.setSvg(mode3Img, this, R.xml.radio_check_icon, 24.0f);
        btnScreenOff = findViewById(R.id.btn_screen_off);
        btnScreenOff.setOnClickListener(this);
        btnScreenOff5min = findViewById(R.id.btn_screen_off_5min);
        btnScreenOff5min.setOnClickListener(this);
        btnUponExit = findViewById(R.id.btn_upon_exit);
        btnUponExit.setOnClickListener(this);
        btnChangePwd = findViewById(R.id.btn_change_passcode);
        btnChangePwd.setOnClickListener(this);
        btnChangeEmail = findViewById(R.id.btn_change_email);
        btnChangeEmail.setOnClickListener(this);
        btnUnlockAllApps = findViewById(R.id.btn_unlock_all_apps);
        btnUnlockAllApps.setOnClickListener(this);
        switchUnlockAllApps = (SwitchView) findViewById(R.id.switch_unlock_all_apps);
        btnInvisiblePattern = findViewById(R.id.btn_invisible_pattern);
        btnInvisiblePattern.setOnClickListener(this);
        switchInvisiblePattern = (SwitchView) findViewById(R.id.switch_invisible_pattern);
        localPrefs = LockerPreferences.getLocalSettingShared(this);
        // BIND_AUTO_CREATE starts the service if needed. The interface arrives later, through
        // serviceConnection.
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinding is wrapped so that a failure, such as a connection that was never registered,
        // does not stop super.onDestroy from running.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the icons and both switches show the stored values after
        // returning from another screen. A missing condition defaults to 0, and missing switches
        // default to off.
        setModeIcons(localPrefs.getInt("locker_setting_locker_condition", 0));
        unlockAllApps = localPrefs.getBoolean("locker_setting_unlocker_all_apps", false);
        switchUnlockAllApps.setOpened(unlockAllApps);
        invisiblePattern = localPrefs.getBoolean("locker_setting_invisible_pattern", false);
        switchInvisiblePattern.setOpened(invisiblePattern);
    }

    /**
     * Marks one of the three radio icons as checked for mode 0, 1 or 2; any other value returns
     * without touching them.
     */
    private void setModeIcons(int mode) {
        switch (mode) {
            case 0:
                BatteryUtils.setSvg(mode1Img, this, R.xml.radio_check_icon, 24.0f);
                BatteryUtils.setSvg(mode2Img, this, R.xml.radio_uncheck_icon, 24.0f);
                BatteryUtils.setSvg(mode3Img, this, R.xml.radio_uncheck_icon, 24.0f);
                return;
            case 1:
                BatteryUtils.setSvg(mode1Img, this, R.xml.radio_uncheck_icon, 24.0f);
                BatteryUtils.setSvg(mode2Img, this, R.xml.radio_check_icon, 24.0f);
                BatteryUtils.setSvg(mode3Img, this, R.xml.radio_uncheck_icon, 24.0f);
                return;
            case 2:
                BatteryUtils.setSvg(mode1Img, this, R.xml.radio_uncheck_icon, 24.0f);
                BatteryUtils.setSvg(mode2Img, this, R.xml.radio_uncheck_icon, 24.0f);
                BatteryUtils.setSvg(mode3Img, this, R.xml.radio_check_icon, 24.0f);
                return;
            default:
                return;
        }
    }
}
