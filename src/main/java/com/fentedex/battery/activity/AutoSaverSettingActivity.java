/*
 * Shows a settings screen with one switch for the auto saver and keeps the switch in step with the
 * stored setting. Setup inflates the layout, draws the back and charging icons through
 * BatteryUtils.setSvg, and sets the switch from BatteryUtils.isOpenAutoSaverLocal. A tap on the
 * title bar closes the screen. A tap on the switch goes to settingSmartLock, which flips the
 * stored setting, redraws the switch and logs a Flurry event.
 */
package com.fentedex.battery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.view.SwitchView;

import unnamed.BatteryUtils;

public class AutoSaverSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private LinearLayout titleBack;
    private ImageView chargingImage;
    private SwitchView smartLockSwitch;
    private boolean created = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smart_setting_title_back:
                finish();
                break;
            case R.id.smart_lock_switch_view:
                settingSmartLock();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the locale and theme chosen by BaseActivity are in place
        // before the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_saver_setting);
        created = true;
        backImage = (ImageView) findViewById(R.id.smart_setting_back_img);
        BatteryUtils.setSvg(backImage ,AutoSaverSettingActivity.this , R.xml.back_icon , 24.0F);
        titleBack = (LinearLayout) findViewById(R.id.smart_setting_title_back);
        titleBack.setOnClickListener(this);
        chargingImage = (ImageView) findViewById(R.id.smart_lock_setting_img);
        BatteryUtils.setSvg(chargingImage ,AutoSaverSettingActivity.this , R.xml.charging_icon , 24.0F);
        smartLockSwitch = (SwitchView) findViewById(R.id.smart_lock_switch_view);
        smartLockSwitch.setOnClickListener(this);

        if (BatteryUtils.isOpenAutoSaverLocal(this)) {
            smartLockSwitch.setOpened(true);
        } else {
            smartLockSwitch.setOpened(false);
        }
    }

    /**
     * The new state is the opposite of the stored flag, not of what the switch shows. For example,
     * if the flag reads open, closeAutoSaver runs, the switch shows off, and 'AutoSaver-close' is
     * logged.
     */
    public void settingSmartLock() {
        String log;
        if (BatteryUtils.isOpenAutoSaverLocal(this)) {
            BatteryUtils.closeAutoSaver(this);
            smartLockSwitch.setOpened(false);
            log = "AutoSaver-close";
        } else {
            BatteryUtils.openAutoSaver(this);
            smartLockSwitch.setOpened(true);
            log = "AutoSaver-open";
        }
        FlurryAgent.logEvent(log);
    }
}
