/*
 * Shows the smart-mode screen: a time-of-day schedule row, a battery-level schedule row and a
 * charging monitor row. Each onResume starts a thread that waits for the host SaverActivity's
 * remoteService to be set, then sends message 1 to refreshHandler. refreshHandler asks the service
 * for the selected time schedule and the battery schedule, and writes on/off states, times,
 * percent and mode names into the views. Those views are found in onCreateView, so it must run
 * before any refresh. Clicks open the schedule editors or turn on boost charging.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.SaverActivity;
import com.fentedex.battery.activity.ScheduleByPowerActivity;
import com.fentedex.battery.activity.ScheduleByTimeActivity;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.SchedulePowerMode;
import com.fentedex.battery.bean.ScheduleTimeMode;

import java.util.Collections;
import java.util.List;

/**
 * 智能模式
 * 
 */
public final class SmartModeFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView by casting the host, so the fragment needs a SaverActivity. Its
     * remoteService supplies all schedule data read here.
     */
    public SaverActivity activity;

    /**
     * 根据时间段
     */
    private LinearLayout onTimeLayout;

    /**
     * 根据电量百分比
     */
    private LinearLayout lowLayout;

    /**
     * 充电哨兵
     */
    private View chargingMonitorLayout;

    private ImageView chargingMonitorImage;

    private ScheduleTimeMode timeMode = null;

    private SchedulePowerMode powerMode = null;

    private TextView toLabel, onOffStatusText, startTimeText, endTimeText, modeNameText, lowText, lowStatusText,
            lowPercentText, lowModeText;

    private int stateFlag = 0;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The charging monitor row logs a FlurryAgent event, asks BatteryUtils to turn on boost
     * charging, then hides the row once that reports on. The two schedule rows open their editors,
     * and onResume reloads the texts on return.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.smart_charging_monitor_linear:
            FlurryAgent.logEvent("open_charging");
            BatteryUtils.openBoostCharging(getActivity());
            if (BatteryUtils.isOpenBoostChargingLocal(getActivity())) {
                chargingMonitorLayout.setVisibility(View.GONE);
            } else {
                chargingMonitorLayout.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.Smart_relat_on_time:
            if (getActivity() != null) {
                intent = new Intent(getActivity(), ScheduleByTimeActivity.class);
                startActivity(intent);
            }
            break;

        case R.id.Smart_relat_low:
            if (getActivity() != null) {
                intent = new Intent(getActivity(), ScheduleByPowerActivity.class);
                startActivity(intent);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_smart_model, null);
        activity = (SaverActivity) getActivity();

        onTimeLayout = (LinearLayout) view.findViewById(R.id.Smart_relat_on_time);
        lowLayout = (LinearLayout) view.findViewById(R.id.Smart_relat_low);
        chargingMonitorLayout = view.findViewById(R.id.smart_charging_monitor_linear);
        chargingMonitorLayout.setOnClickListener(this);
        chargingMonitorImage = (ImageView) view.findViewById(R.id.smart_charging_monitor_img);
        BatteryUtils.setSvg(chargingMonitorImage, getActivity(), R.xml.charging_icon, 40.0F);

        onTimeLayout.setOnClickListener(this);
        lowLayout.setOnClickListener(this);

        toLabel = (TextView) view.findViewById(R.id.Smart_text_on_time2);
        startTimeText = (TextView) view.findViewById(R.id.Smart_text_on_time1);

        endTimeText = (TextView) view.findViewById(R.id.Smart_text_on_time3);

        modeNameText = (TextView) view.findViewById(R.id.Smart_text_on_time4);
        onOffStatusText = (TextView) view.findViewById(R.id.Smart_text_off_on);

        lowText = (TextView) view.findViewById(R.id.smart_low_text);

        lowPercentText = (TextView) view.findViewById(R.id.smart_low_text2);

        lowModeText = (TextView) view.findViewById(R.id.smart_low_text3);

        lowStatusText = (TextView) view.findViewById(R.id.smart_low_text_off_on);
        // Hidden at start only when boost charging already reports as on, as after a click on the row.
        chargingMonitorLayout.setVisibility(BatteryUtils.isOpenBoostChargingLocal(getActivity()) ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Polls every 20 ms on a background thread and keeps looping until the service reference
     * appears. It then hands off to refreshHandler so view updates happen on the handler's thread.
     */
    private Runnable waitForServiceTask = new Runnable() {

        @Override
        public void run() {
            while (activity.remoteService == null) {
                SystemClock.sleep(20);
            }
            refreshHandler.sendEmptyMessage(1);
        }

    };

    /**
     * Message 1 reloads both schedules. Time modes are sorted by the ScheduleFormatter comparator,
     * and the first selected one in that order becomes timeMode. When none is selected, timeMode
     * stays null and the off state is shown. The battery-level schedule is read as record id 1.
     */
    private Handler refreshHandler = new Handler() {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                List<ScheduleTimeMode> timeModeList;
                // Any exception, such as a RemoteException or a null result, stops the refresh at
                // that point and is printed. Views already changed keep their new text.
                try {
                    // 时间段
                    timeModeList = activity.remoteService.findAllScheduleTimeModes();
                    Collections.sort(timeModeList, ScheduleFormatter.ScheduleTimeModeCompare());
                    timeMode = null;
                    for (int i = 0; i < timeModeList.size(); i++) {
                        ScheduleTimeMode mode = timeModeList.get(i);
                        if (mode.isSelected()) {
                            timeMode = mode;
                            break;
                        }
                    }

                    // 电量百分比
                    powerMode = activity.remoteService.findSchedulePowerMode(1L);

                    SharedOnTimeOffOn();
                    // When enabled, this shows on in the attention colour. When disabled, it shows
                    // off, restores the default caption and hides the percent and mode texts
                    // below.
                    if (powerMode.enabled) {
                        lowStatusText.setText(R.string.on);
                        lowStatusText.setTextColor(BatteryUtils.getIntColor(getActivity(), R.attr.attention_text_color));
                    } else {
                        lowStatusText.setText(R.string.off);
                        lowText.setText(R.string.Smart_mode_according_to_battery_level);
                        lowStatusText.setTextColor(getResources().getColor(R.color.text_level0));
                    }
                    if (getActivity() != null && powerMode.enabled) {
                        lowPercentText.setVisibility(View.VISIBLE);
                        lowModeText.setVisibility(View.VISIBLE);
                        // The threshold comes from startHour and the saver mode id from within.
                        // The shown mode name comes from ScheduleFormatter for the bean found by
                        // that id.
                        int percent = powerMode.startHour;
                        String one = getResources().getString(R.string.SmartModeFragment_power_lower_than);
                        long modeId = powerMode.within;
                        SaverModeBean bean = activity.remoteService.findSaverModeById(modeId);
                        String modeName = ScheduleFormatter.getModeName(getActivity(), bean);

                        SpannableStringBuilder percentSsb = new SpannableStringBuilder(getContext().getString(
                                R.string.percent_s, percent));
                        // Colours up to the first three characters, e.g. "20%" and "5%" entirely,
                        // and "100" without the sign for 100.
                        percentSsb.setSpan(new ForegroundColorSpan(BatteryUtils.getIntColor(getActivity(),
                                R.attr.attention_text_color)), 0, Math.min(3, percentSsb.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        lowText.setText(one);
                        lowPercentText.setText(percentSsb);
                        lowModeText.setText(" - " + modeName);
                    } else if (!powerMode.enabled) {

                        lowPercentText.setVisibility(View.GONE);
                        lowModeText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Reads timeMode without a null check, so it is only called from SharedOnTimeOffOn when
     * timeMode is set. The saver mode lookup can throw RemoteException.
     */
    @SuppressWarnings("deprecation")
    public void SharedOnTimeData() throws RemoteException {
        if (getActivity() != null) {
            startTimeText.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.VISIBLE);
            modeNameText.setVisibility(View.VISIBLE);

            SaverModeBean bean = activity.remoteService.findSaverModeById(timeMode.getWithin());

            String modeName = "";
            // type 1 always shows the default-mode label. With flag 0, ids 1 to 4 map to
            // built-in labels and other ids use the stored name; any other flag uses the stored
            // name.
            if (bean.type == 1) {
                modeName = getString(R.string.default_mode);
            } else if (bean.type == 0) {
                if (bean.id == 1) {
                    modeName = getString(R.string.prolong);
                } else if (bean.id == 2) {
                    modeName = getString(R.string.general);
                } else if (bean.id == 3) {
                    modeName = getString(R.string.sleep);
                } else if (bean.id == 4) {
                    modeName = getString(R.string.default_mode);
                } else {
                    modeName = bean.name;
                }
            } else {
                modeName = bean.name;
            }
            int startHour = timeMode.getStarthour();
            int startMin = timeMode.getStartmin();
            int endHour = timeMode.getEndhour();
            int endMin = timeMode.getEndmin();
            // Pads each part to two digits, so 7:05 to 22:30 gives "07:05" and "22:30". The colour
            // span over characters 0 to 5 then covers the whole time.
            String startHourStr = (startHour < 10) ? ("0" + startHour) : (startHour + "");
            String startMinStr = (startMin < 10) ? ("0" + startMin) : (startMin + "");
            String endHourStr = (endHour < 10) ? ("0" + endHour) : (endHour + "");
            String endMinStr = (endMin < 10) ? ("0" + endMin) : (endMin + "");

            SpannableStringBuilder startSsb = new SpannableStringBuilder(startHourStr + ":" + startMinStr);
            startSsb.setSpan(new ForegroundColorSpan(BatteryUtils.getIntColor(getActivity(), R.attr.attention_text_color)), 0, 5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder endSsb = new SpannableStringBuilder(endHourStr + ":" + endMinStr);
            endSsb.setSpan(new ForegroundColorSpan(BatteryUtils.getIntColor(getActivity(), R.attr.attention_text_color)), 0, 5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            startTimeText.setText(startSsb);
            // Restores the separator, because the off state in SharedOnTimeOffOn writes a caption
            // into this same view.
            toLabel.setText(" " + getResources().getString(R.string.To) + " ");
            endTimeText.setText(endSsb);
            modeNameText.setText(" - " + modeName);

        }

    }

    /**
     * With a selected time mode, this shows on plus the schedule details. Otherwise it shows off,
     * puts the time-of-day caption into toLabel, and hides the start, end and mode texts.
     */
    public void SharedOnTimeOffOn() throws RemoteException {
        if (timeMode != null) {
            onOffStatusText.setText(R.string.on);
            onOffStatusText.setTextColor(BatteryUtils.getIntColor(getActivity(), R.attr.attention_text_color));
            SharedOnTimeData();
        } else {
            onOffStatusText.setText(R.string.off);
            toLabel.setText(R.string.Smart_mode_based_on_time_of_day);
            onOffStatusText.setTextColor(getResources().getColor(R.color.text_level0));
            startTimeText.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
            modeNameText.setVisibility(View.GONE);
        }

    }

    /**
     * A new waiting thread starts on every resume, so values edited in either schedule editor show
     * on return. Each thread ends after sending one message.
     */
    @Override
    public void onResume() {
        super.onResume();

        new Thread(waitForServiceTask).start();

    }

}
