/*
 * Lighter charge-finished screen that binds the same battery service and shows only the last
 * session's average rate in mAh/min. It also offers a back row, a toggled settings item, and an OK
 * button that opens the charge record list with a "from" extra. On resume, if the service is
 * already connected and reports the screen on while the device is not on the lock screen, the
 * content slides up from below once. The binding is started before setContentView; the connection
 * callback arrives on the main thread after onCreate has found the rate view.
 */
package com.fentedex.battery.activity.charging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseQuitGuideActivity;
import com.fentedex.battery.activity.ChargeRecordActivity;
import com.fentedex.battery.activity.SettingsActivity;
import com.fentedex.battery.model.database.ChargeRecordBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.fontutil.FontIconDrawable;

import java.math.BigDecimal;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import de.greenrobot.event.EventBus;
import unnamed.IBatteryService;
import unnamed.ScreenEvent;

public class ChargingFinishActivityNews extends BaseQuitGuideActivity implements View.OnClickListener {

    private IBatteryService remoteService;
    private View chargeBackView;
    private double batteryCapacityRatio;
    private TextView chargeAverageText;
    private boolean showAdButtonFlash;
    private View settingLayout;
    private TextView settingText;
    private ImageView settingImage;
    private View contentLayout;
    /**
     * Ensures the slide-in animation runs at most once per activity instance.
     */
    private boolean slideShown = false;
    private View okButton;

    public ServiceConnection remoteServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
            try {
                ChargeRecordBean bean = remoteService.getLastChargeRecord();
                double chargeAverage = 0.00;
                batteryCapacityRatio = DeviceUtils.getBatteryCapacity(ChargingFinishActivityNews.this) / 100.0;
                // Same formula as the detailed screen: capacity per percent times level gained,
                // divided by session minutes. A 3000 mAh battery going from 50% to 90% in 60
                // minutes gives 30*40/60 = 20.0. When the minutes are zero, the infinite or NaN
                // value makes new BigDecimal throw NumberFormatException. The fallback then shows
                // the level gain times the ratio.
                chargeAverage = batteryCapacityRatio * (bean.endLevel - bean.startLevel) / ((bean.endTime - bean.startTime) / 1000 / 60);
                try {
                    BigDecimal b = new BigDecimal(chargeAverage);
                    double d2 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    chargeAverageText.setText(d2 + "mAh/min");
                } catch (NumberFormatException nbe) {
                    chargeAverage = batteryCapacityRatio * (bean.endLevel - bean.startLevel);
                    BigDecimal b = new BigDecimal(chargeAverage);
                    double d2 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    chargeAverageText.setText(d2 + "mAh/min");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * One listener serves four views and dispatches on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_charge_back:
                finish();
                break;
            case R.id.setting_text:
                Intent intent = new Intent(ChargingFinishActivityNews.this, SettingsActivity.class);
                startActivity(intent);
                settingText.setVisibility(View.GONE);
                break;
            case R.id.setting_layout:
                // The return and the break here end the method the same way; the popup is shown if
                // hidden and hidden otherwise.
                if (settingText.getVisibility() == View.GONE) {
                    settingText.setVisibility(View.VISIBLE);
                    return;
                }
                settingText.setVisibility(View.GONE);
                break;
            case R.id.btn_ok:
                Intent intent1 = new Intent(this, ChargeRecordActivity.class);
                // Tags the launch with a "from" extra of "chargingFinish" for the record screen.
                intent1.putExtra("from", "chargingFinish");
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bindService(new Intent(ChargingFinishActivityNews.this, PowerBatteryRemoteService.class), remoteServiceConnection, Context.BIND_AUTO_CREATE);
        setContentView(R.layout.activity_charging_finish_news);
        contentLayout = findViewById(R.id.rl_content);
        chargeAverageText = (TextView) findViewById(R.id.tv_charge_average);
        chargeBackView = findViewById(R.id.ll_charge_back);
        chargeBackView.setOnClickListener(this);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        settingImage = (ImageView) findViewById(R.id.setting_img);
        FontIconDrawable mIcon = FontIconDrawable.inflate(this,
                R.xml.more_icon);
        mIcon.setTextColor(getResources().getColor(R.color.text_level0));
        mIcon.setTextSize(BatteryUtils.dpToPx(this, 24));
        settingImage.setImageDrawable(mIcon);
        settingText = (TextView) findViewById(R.id.setting_text);
        settingText.setOnClickListener(this);
        settingLayout = findViewById(R.id.setting_layout);
        settingLayout.setOnClickListener(this);

        showAdButtonFlash = BatteryUtils.isShowAdButtonFlash(ChargingFinishActivityNews.this);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        try {
            unbindService(remoteServiceConnection);
        } catch (Exception e) {

        }
    }

    /**
     * The service may not be connected yet on the first resume, and then nothing happens. A later
     * resume with the service connected can still start the slide. The animation moves the content
     * from one full height of itself below its place up to its place over 600 ms, and fillAfter
     * keeps the final position. Any exception, including RemoteException, skips the animation
     * quietly.
     */
    @SuppressWarnings("unused")
    @Override
    public void onResume() {
        super.onResume();
        if (remoteService != null) {
            try {
                if (remoteService.isRemoteScreenOn() && !DeviceUtils2.isInLockScreen(ChargingFinishActivityNews.this) && !slideShown) {
                    slideShown = true;
                    TranslateAnimation mAnimation = new TranslateAnimation(
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                    mAnimation.setDuration(600);
                    mAnimation.setFillAfter(true);
                    contentLayout.startAnimation(mAnimation);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Empty subscriber; EventBus 2 refuses to register a class that has no onEvent methods, so
     * this one is what lets the registration in onCreate succeed.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ScreenEvent event) {
    }
}
