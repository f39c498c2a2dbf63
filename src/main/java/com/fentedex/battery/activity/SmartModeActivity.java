/*
 * Shows a screen summarizing two automatic battery-saver schedules: one by time of day and one by
 * battery level. Each appears as an on/off label with details, and tapping a section opens its
 * editor screen. After the views are looked up, the activity binds to PowerBatteryRemoteService.
 * Once connected, it keeps the IBatteryService proxy, and loadSchedules fills selectedTimeMode and
 * powerMode. SharedOnTimeOffOn and updatePowerModeView then render from those fields, asking the
 * service for the chosen saver mode to build the detail text. onResume repeats the load once a
 * proxy exists, so edits made in the editor screens show on return.
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.SchedulePowerMode;
import com.fentedex.battery.bean.ScheduleTimeMode;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.Collections;
import java.util.List;

import unnamed.IBatteryService;
import unnamed.ScheduleFormatter;
import unnamed.BatteryUtils;

public class SmartModeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout onTimeLayout;
    private LinearLayout lowPowerLayout;
    private LinearLayout backLayout;
    private TextView onTimeToText;
    private TextView onTimeSwitchText;
    private TextView onTimeStartText;
    private TextView onTimeEndText;
    private TextView onTimeModeText;
    private TextView lowPowerTitleText;
    private TextView lowPowerSwitchText;
    private TextView lowPowerPercentText;
    private TextView lowPowerModeText;

    /**
     * Null means no time schedule is marked selected, which SharedOnTimeOffOn shows as off; it is
     * reset to null at the start of each load.
     */
    private ScheduleTimeMode selectedTimeMode = null;
    /**
     * Battery-level schedule fetched under id 1; its startHour field holds the percentage
     * threshold and outer holds the saver mode id.
     */
    private SchedulePowerMode powerMode = null;
    /**
     * Null until onServiceConnected runs; onResume checks it so that no service call is made
     * before the binding completes.
     */
    public IBatteryService batteryService = null;

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Loads right away because the first onResume runs before this callback and skips
            // loading while the proxy is still null.
            batteryService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
            loadSchedules();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    private long timestamp = 0L;

    /**
     * Reads both schedules from the service and redraws both sections. Any exception, including a
     * RemoteException from the binder, is only printed and the views keep their previous content.
     * The time section is drawn first, so if it throws, the power section is not redrawn.
     */
    private void loadSchedules() {
        try {
            List<ScheduleTimeMode> timeModes = batteryService.findAllScheduleTimeModes();
            // Sorting before the search means that when several time modes are selected, the first
            // one in the comparator's order is shown.
            Collections.sort(timeModes, ScheduleFormatter.ScheduleTimeModeCompare());
            selectedTimeMode = null;
            for (int i1 = 0; i1 < timeModes.size(); i1++) {
                ScheduleTimeMode t = timeModes.get(i1);
                if (t.isSelected()) {
                    selectedTimeMode = t;
                    break;
                }
            }
            powerMode = batteryService.findSchedulePowerMode(1L);
            SharedOnTimeOffOn();
            updatePowerModeView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The on branch needs another service lookup for the mode name, so its RemoteException
     * propagates to loadSchedules.
     */
    private void updatePowerModeView() throws RemoteException {
        if (powerMode.enabled) {
            lowPowerSwitchText.setText(R.string.on);
            lowPowerSwitchText.setTextColor(Color.parseColor("#31BE1D"));
            updatePowerModeDetails();
        } else {
            lowPowerSwitchText.setText(R.string.off);
            lowPowerTitleText.setText(R.string.Smart_mode_according_to_battery_level);
            lowPowerSwitchText.setTextColor(Color.parseColor("#FAFAFA"));
            lowPowerPercentText.setVisibility(View.GONE);
            lowPowerModeText.setVisibility(View.GONE);
        }
    }

    private void updatePowerModeDetails() throws RemoteException {
        lowPowerPercentText.setVisibility(View.VISIBLE);
        lowPowerModeText.setVisibility(View.VISIBLE);
        // startHour is used as the battery-level threshold placed in the percent text.
        int level = powerMode.startHour;
        String title = getResources().getString(R.string.SmartModeFragment_power_lower_than);
        // outer is the id of the saver mode applied below the threshold; ScheduleFormatter turns
        // it into a display name.
        SaverModeBean saverMode = batteryService.findSaverModeById(powerMode.outer);
        String modeName = ScheduleFormatter.getModeName(SmartModeActivity.this, saverMode);
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.percent_s, level));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#31BE1D"));
        // Colors up to the first three characters of the formatted level text, such as "20%"; a
        // one-digit level such as "5%" is colored whole.
        ssb.setSpan(colorSpan, 0, Math.min(3, ssb.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lowPowerTitleText.setText(title);
        lowPowerPercentText.setText(ssb);
        lowPowerModeText.setText(" - " + modeName);
    }

    /**
     * Needs a non-null selectedTimeMode; in this class it is called only from SharedOnTimeOffOn
     * after that check.
     */
    public void SharedOnTimeData() throws RemoteException {
        String modeName = "";
        onTimeStartText.setVisibility(View.VISIBLE);
        onTimeEndText.setVisibility(View.VISIBLE);
        onTimeModeText.setVisibility(View.VISIBLE);
        SaverModeBean st = batteryService.findSaverModeById(selectedTimeMode.getWithin());
        // A type of 1 always shows the default mode name; with 0, ids 1 to 4 map to fixed
        // localized names and any other id falls back to the stored name, as does any other flag
        // value.
        if (st.type == 1) {
            modeName = getString(R.string.default_mode);
        } else if (st.type == 0) {
            if (st.id == 1L) {
                modeName = getString(R.string.prolong);
            } else if (st.id == 2L) {
                modeName = getString(R.string.general);
            } else if (st.id == 3L) {
                modeName = getString(R.string.sleep);
            } else if (st.id == 4L) {
                modeName = getString(R.string.default_mode);
            } else {
                modeName = st.name;
            }
        } else {
            modeName = st.name;
        }

        int startHour = selectedTimeMode.getStarthour();
        int startMin = selectedTimeMode.getStartmin();
        int endHour = selectedTimeMode.getEndhour();
        int endMin = selectedTimeMode.getEndmin();
        // Values under 10 get a leading zero, so hour 7 and minute 5 give "07:05". The fixed span
        // end of 5 below relies on that five-character length.
        final String ss = startHour < 10 ? "0" + String.valueOf(startHour) : String.valueOf(startHour);
        final String mm = startMin < 10 ? "0" + String.valueOf(startMin) : String.valueOf(startMin);
        final String se = endHour < 10 ? "0" + String.valueOf(endHour) : String.valueOf(endHour);
        final String me = endMin < 10 ? "0" + String.valueOf(endMin) : String.valueOf(endMin);
        SpannableStringBuilder ssbStart = new SpannableStringBuilder(ss + ":" + mm);
        ssbStart.setSpan(new ForegroundColorSpan(Color.parseColor("#31BE1D")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssbEnd = new SpannableStringBuilder(se + ":" + me);
        ssbEnd.setSpan(new ForegroundColorSpan(Color.parseColor("#31BE1D")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        onTimeStartText.setText(ssbStart);
        // In the on state this view is the separator between the two times; the off branch of
        // SharedOnTimeOffOn reuses it for the section headline.
        onTimeToText.setText(" " + getResources().getString(R.string.To) + " ");
        onTimeEndText.setText(ssbEnd);
        onTimeModeText.setText(" - " + modeName);
    }

    /**
     * The off branch hides the start, end and mode views and turns the separator view into the
     * headline, so turning back on must make them visible again, as SharedOnTimeData does.
     */
    public void SharedOnTimeOffOn() throws RemoteException {
        if (selectedTimeMode != null) {
            onTimeSwitchText.setText(R.string.on);
            onTimeSwitchText.setTextColor(Color.parseColor("#31BE1D"));
            SharedOnTimeData();
        } else {
            onTimeSwitchText.setText(R.string.off);
            onTimeToText.setText(R.string.Smart_mode_based_on_time_of_day);
            onTimeSwitchText.setTextColor(Color.parseColor("#FAFAFA"));
            onTimeStartText.setVisibility(View.GONE);
            onTimeEndText.setVisibility(View.GONE);
            onTimeModeText.setVisibility(View.GONE);
        }
    }

    /**
     * The editor screens are started without extras; their changes show up here through the reload
     * in onResume.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smart_mode_back:
                finish();
                break;
            case R.id.Smart_relat_on_time:
                Intent intent1 = new Intent(SmartModeActivity.this, ScheduleByTimeActivity.class);
                startActivity(intent1);
                break;
            case R.id.Smart_relat_low:
                Intent intent2 = new Intent(SmartModeActivity.this, ScheduleByPowerActivity.class);
                startActivity(intent2);
                break;
        }
    }

    private TextView backIconText;
    private int flag = 0;

    /**
     * The views must be looked up before bindService, because the connection callback writes to
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_model);
        backIconText = findViewById(R.id.img_back_smart);
        BatteryUtils.setSvg(backIconText, this, R.xml.back_icon, 24.0F);
        backLayout = findViewById(R.id.smart_mode_back);
        backLayout.setOnClickListener(this);
        onTimeLayout = findViewById(R.id.Smart_relat_on_time);
        lowPowerLayout = findViewById(R.id.Smart_relat_low);
        onTimeLayout.setOnClickListener(this);
        lowPowerLayout.setOnClickListener(this);
        onTimeToText = findViewById(R.id.Smart_text_on_time2);
        onTimeStartText = findViewById(R.id.Smart_text_on_time1);
        onTimeEndText = findViewById(R.id.Smart_text_on_time3);
        onTimeModeText = findViewById(R.id.Smart_text_on_time4);
        onTimeSwitchText = findViewById(R.id.Smart_text_off_on);
        lowPowerTitleText = findViewById(R.id.smart_low_text);
        lowPowerPercentText = findViewById(R.id.smart_low_text2);
        lowPowerModeText = findViewById(R.id.smart_low_text3);
        lowPowerSwitchText = findViewById(R.id.smart_low_text_off_on);
        // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
        // onDestroy.
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until the service is bound; after that, each return to this screen reloads
        // both schedules.
        if (batteryService != null) {
            loadSchedules();
        }
    }
}
