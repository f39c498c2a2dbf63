/*
 * Shows a charging summary for MagicType.M_CS from the BatteryInfo instance: elapsed charging time
 * as hh:mm:ss, the charge gained as a percentage, and the current temperature put through the
 * Celsius-to-Fahrenheit formula. onCreate records timestamps, bumps "CSP_NUMBER" and fills the
 * text views once. It may also hide the close button for a server-configured delay. Four views are
 * routed to the single onClick, which closes the screen or opens, handles and dismisses the CS_S
 * toggle menu.
 */
package com.example.lakes.externaldemonstrate.externalactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import unnamed.BatteryInfo;
import unnamed.MagicManager;
import unnamed.SharedPrefsProvider;
import com.fentedex.battery.R;
import unnamed.TaskExecutor;

public class CSActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 充电状态 充电时间tv
     */
    private TextView chargeTimeText;
    /**
     * 充电状态 电量增加tv
     */
    private TextView chargingText;
    /**
     * 充电状态 温度状态tv
     */
    private TextView temperatureText;
    /**
     * 时间格式化
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");
    /**
     * 电池信息
     */
    private BatteryInfo batteryInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_activity_chargstatus);
        featureType = MagicManager.MagicType.M_CS;
        batteryInfo = BatteryInfo.getInstance(this);
        SharedPrefsProvider.setLong(this, "TIM_ATSCS", System.currentTimeMillis());
        SharedPrefsProvider.setLong(this, "TIM_LTSSUHP", System.currentTimeMillis());
        int sNumberP = SharedPrefsProvider.getInt(this, "CSP_NUMBER", 0);
        SharedPrefsProvider.setInt(this, "CSP_NUMBER", ++sNumberP);
        //初始化充电操作临界点的时间，电量，温度
        chargeTimeText = (TextView) findViewById(R.id.tv_charg_time);
        chargingText = (TextView) findViewById(R.id.tv_charging);
        temperatureText = (TextView) findViewById(R.id.tv_charging_temperature);
        //初始化时间格式
        long time = batteryInfo.getChargingTime();
        // Splits milliseconds into parts: 3,723,000 gives h=1, m=2, s=3, shown as 01:02:03. The
        // "00" pattern pads to two digits but does not cap hours, so 100 hours or more prints
        // three digits.
        int h = (int) (time / (1 * 60 * 60 * 1000));
        int m = (int) ((time % (1 * 60 * 60 * 1000)) / (1 * 60 * 1000));
        int s = (int) ((time % (1 * 60 * 1000)) / (1 * 1000));
        chargeTimeText.setText(timeFormat.format(h) + ":" + timeFormat.format(m) + ":" + timeFormat.format(s));
        //充电增加电量显示
        chargingText.setText(batteryInfo.getChargingIncrement() + "%");
        //当前温度转成华氏度显示
        DecimalFormat df = new DecimalFormat("#.##");
        // A nonzero value is rounded to at most two decimals, so 36.5 gives 97.7. Zero skips
        // DecimalFormat and concatenates the raw double, so it shows 32.0 rather than 32.
        if (batteryInfo.getCurrentTemperature() != 0)
            temperatureText.setText(df.format((batteryInfo.getCurrentTemperature() * 1.8) + 32) + " \u2109");
        else
            temperatureText.setText((batteryInfo.getCurrentTemperature() * 1.8) + 32 + " \u2109");
        int mRandomDelay = MagicManager.getInstance().getServerConfig(featureType).randomDelay;
        int mBiasPer = MagicManager.getInstance().getServerConfig(featureType).biasPercent;
        // Hidden with probability biasPercent/100 and shown again after randomDelay, the same gate
        // the other two activities use.
        if ((100 * Math.random()) < mBiasPer) {
            findViewById(R.id.layout_close).setVisibility(View.GONE);
            TaskExecutor.scheduleTaskOnUiThread(mRandomDelay, new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.layout_close).setVisibility(View.VISIBLE);
                }
            });
        }
        // All four views share this listener, so onClick must handle each of these ids.
        findViewById(R.id.layout_close).setOnClickListener(this);
        findViewById(R.id.layout_charging_more).setOnClickListener(this);
        findViewById(R.id.layout_menu_charging_disable).setOnClickListener(this);
        findViewById(R.id.ll_charging_switch).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by id, and ids not registered in onCreate never arrive. A tap on
        // ll_charging_switch only hides the menu when it is open.
        int i=v.getId();
        if (i==R.id.layout_close) {
            hideActivity(this, this, MagicManager.CloseType.M_CLOSE);
        } else if (i==R.id.layout_charging_more) {
            findViewById(R.id.layout_menu_charging_disable).setVisibility(View.VISIBLE);
        } else if (i==R.id.layout_menu_charging_disable) {
            // CS_S is read as true when unset. Switching it off passes false to onFeatureDisabled
            // and stores LCSSCENE_TIME; switching it back on passes true.
            if (SharedPrefsProvider.getBoolean(this, "CS_S", true)) {
                SharedPrefsProvider.setBoolean(this, "CS_S", false);
                ((TextView) findViewById(R.id.tv_menu_quick_charging_disable)).
                        setText(getResources().getString(R.string.enable));
                MagicManager.getInstance().getMagicOccurCallback().onFeatureDisabled(featureType, false);
                SharedPrefsProvider.setLong(this, "LCSSCENE_TIME", System.currentTimeMillis());
            } else {
                ((TextView) findViewById(R.id.tv_menu_quick_charging_disable)).
                        setText(getResources().getString(R.string.disable));
                MagicManager.getInstance().getMagicOccurCallback().onFeatureDisabled(featureType, true);
                SharedPrefsProvider.setBoolean(this, "CS_S", true);
            }
            //隐藏弹出的菜单
            findViewById(R.id.layout_menu_charging_disable).setVisibility(View.GONE);
        } else if (i==R.id.ll_charging_switch) {
            //点击其他区域时隐藏更多菜单
            if (findViewById(R.id.layout_menu_charging_disable).getVisibility() == View.VISIBLE)
                findViewById(R.id.layout_menu_charging_disable).setVisibility(View.GONE);
        }
    }
}
