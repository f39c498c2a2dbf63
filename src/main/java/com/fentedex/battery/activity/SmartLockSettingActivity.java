/*
 * Turns boost charging on or off with a single switch. onCreate draws the icons and sets the
 * switch from the stored boost-charging state, and onClick routes taps on the back layout or the
 * switch by view id. Each switch tap toggles the stored state in settingSmartLock, updates the
 * switch to match and logs a Flurry event.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.SharedPrefsProvider;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.view.SwitchView;

import unnamed.PromoAdInfo;
import unnamed.AdManager;
import unnamed.AppUtils;
import unnamed.LockScreenAdDialog;

public class SmartLockSettingActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backImage,chargingIconImage;

    private LinearLayout backTitleLayout;

    private SwitchView smartLockSwitch;

    /**
     * Limits the lock screen ad to one attempt per activity instance; it is cleared at the first
     * qualifying switch-off even when no ad is returned.
     */
    private boolean lockScreenAdShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lock_setting);
        lockScreenAdShown = true;
        backImage = (ImageView)findViewById(R.id.smart_setting_back_img);
        BatteryUtils.setSvg(backImage,this, R.xml.back_icon,24f);

        backTitleLayout = (LinearLayout)findViewById(R.id.smart_setting_title_back);
        backTitleLayout.setOnClickListener(this);

        chargingIconImage = (ImageView)findViewById(R.id.smart_lock_setting_img);
        BatteryUtils.setSvg(chargingIconImage,this, R.xml.charging_icon,24f);

        smartLockSwitch = (SwitchView) findViewById(R.id.smart_lock_switch_view);
        smartLockSwitch.setOnClickListener(this);
        if(BatteryUtils.isOpenBoostChargingLocal(this)){
            smartLockSwitch.setOpened(true);
        }else{
            smartLockSwitch.setOpened(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.smart_setting_title_back:
                finish();
                break;
            case R.id.smart_lock_switch_view:
                settingSmartLock();
                break;
        }
    }

    public void settingSmartLock(){
        // The choice comes from the stored state, not from what the switch shows, and the switch
        // is set to match after each change. Closing also stores today's date and zeroes the
        // dialog display count, the same bookkeeping the settings screen does when boost_charging
        // is unchecked.
        if(BatteryUtils.isOpenBoostChargingLocal(this)){
            BatteryUtils.closeBoostCharging(this);
            smartLockSwitch.setOpened(false);
            FlurryAgent.logEvent("SmartLockSetting-close");
            SharedPreferences sp = SharedPrefsProvider.getLocalSettingShared(this);
            sp.edit().putString("close_smart_lock_date", BatteryUtils.getDateStringForToday()).commit();
            sp.edit().putInt("com.fentedex.battery.smart_lock_dialog_display_count",0).commit();
            if(BatteryUtils.isShowLockScreenAd(this) && lockScreenAdShown){
                lockScreenAdShown = false;
                PromoAdInfo boostadinfo = AdManager.getInstance(this).getAd("SCREENLOCK_AD");
                if (boostadinfo != null) {
                    LockScreenAdDialog sld = new LockScreenAdDialog(this, boostadinfo);
                    sld.setCanceledOnTouchOutside(false);
                    sld.show();
                }
            }
        }else{
            BatteryUtils.openBoostCharging(this);
            smartLockSwitch.setOpened(true);
            FlurryAgent.logEvent("SmartLockSetting-open");
        }
    }
}
