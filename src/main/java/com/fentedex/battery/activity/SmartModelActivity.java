/*
 * Shows a summary of the two smart schedules, one by time of day and one by battery level. Each
 * has an on or off label and, when on, the times or threshold and the name of the saver mode it
 * switches to. loadSchedules reads the first selected time schedule and the power schedule stored
 * under id 1 into fields. SharedOnTimeOffOn and refreshPowerStatus then render those fields, so
 * they must run after it, and InitView must have bound the views before any of them. Tapping a row
 * opens that schedule's editor. onResume repeats the load and render, so changes made there show
 * on return.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SchedulePowerMode;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.ScheduleTimeMode;
import unnamed.ItemDaoFactory;
import unnamed.SaverModeDao;
import unnamed.ScheduleTimeModeDao;
import unnamed.SchedulePowerModeDao;
import unnamed.ScheduleFormatter;

public class SmartModelActivity extends BaseActivity implements android.view.View.OnClickListener {
    private ScheduleTimeMode     timeSchedule   = null;
    private SchedulePowerMode    powerSchedule  = null;
    private TextView         startTimeText;
    private TextView         endTimeText;
    private TextView         timeModeText;
    private TextView         timeStatusText;
    private TextView         toText;
    private TextView         lowStatusText;
    private TextView         lowPercentText;
    private TextView         lowModeText;
    private TextView         lowLevelText;
    private LinearLayout     scheduleTimeLayout;
    private LinearLayout     powerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_smart_model);
        InitView();
        loadSchedules();
        SharedOnTimeOffOn();
        refreshPowerStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSchedules();
        SharedOnTimeOffOn();
        refreshPowerStatus();
    }

    /**
     * The first selected time schedule (null when none is on) and the single power schedule, row 1.
     */
    private void loadSchedules() {
        // Reset first, so a time schedule that was turned off elsewhere stops showing on resume.
        timeSchedule = null;
        for (ScheduleTimeMode s : ((ScheduleTimeModeDao) ItemDaoFactory.getInstance().createItemDao(7)).findAllItems()) {
            if (s.isSelected()) {
                timeSchedule = s;
                break;
            }
        }
        powerSchedule = ((SchedulePowerModeDao) ItemDaoFactory.getInstance().createItemDao(8)).findItemById(1);
    }

    /**
     * Binds every view the render methods write to; it must run before loadSchedules' results are
     * displayed.
     */
    public void InitView() {
        findViewById(R.id.imgReturn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	 finish();

            }
        });
        scheduleTimeLayout = (LinearLayout) findViewById(R.id.Smart_relat_on_time);
        powerLayout = (LinearLayout) findViewById(R.id.Smart_relat_low);
        scheduleTimeLayout.setOnClickListener(SmartModelActivity.this);
        powerLayout.setOnClickListener(SmartModelActivity.this);
        toText = (TextView) findViewById(R.id.Smart_text_on_time2);
        startTimeText = (TextView) findViewById(R.id.Smart_text_on_time1);
        endTimeText = (TextView) findViewById(R.id.Smart_text_on_time3);
        timeModeText = (TextView) findViewById(R.id.Smart_text_on_time4);
        timeStatusText = (TextView) findViewById(R.id.Smart_text_off_on);
        lowLevelText = (TextView) findViewById(R.id.smart_low_text);
        lowPercentText = (TextView) findViewById(R.id.smart_low_text2);
        lowModeText = (TextView) findViewById(R.id.smart_low_text3);
        lowStatusText = (TextView) findViewById(R.id.smart_low_text_off_on);
    }

    @Override
    public void onClick(View v) {
        // Each row opens its editor; the summary refreshes in onResume when the user comes back.
        switch (v.getId()) {
        case R.id.Smart_relat_on_time:
            Intent intent = new Intent(this, AddScheduleByTimeActivity.class);
			startActivity(intent);
            break;
        case R.id.Smart_relat_low:
            
            Intent intent2 = new Intent(this, ScheduleByPowerActivity.class);
            startActivity(intent2);

            break;

        default:
            break;
        }

    }

    /**
     * When no time schedule is selected, toText shows the explanatory label and the time and mode
     * views are hidden. The on branch makes them visible again in SharedOnTimeData.
     */
    public void SharedOnTimeOffOn() {
        if (timeSchedule != null) {
            timeStatusText.setText(R.string.on);
            timeStatusText.setTextColor(Color.parseColor("#31BE1D"));
            SharedOnTimeData();
        } else {
            timeStatusText.setText(R.string.off);
            toText.setText(R.string.Smart_mode_based_on_time_of_day);
            timeStatusText.setTextColor(Color.parseColor("#FAFAFA"));
            startTimeText.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
            timeModeText.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a non-null timeSchedule, so it is called only from the on branch of SharedOnTimeOffOn.
     */
    public void SharedOnTimeData() {
        startTimeText.setVisibility(View.VISIBLE);
        endTimeText.setVisibility(View.VISIBLE);
        timeModeText.setVisibility(View.VISIBLE);
        String modeName;
        String startHourString;
        String startMinString;
        String endHourString;
        String endMinString;

        SaverModeDao modeDao = (SaverModeDao) ItemDaoFactory.getInstance().createItemDao(6);
        SaverModeBean mode = modeDao.findItemById(timeSchedule.getWithin());
        // Type 1 modes and the type 0 mode with id 4 show the localized default mode name. Type 0
        // modes with ids 1 to 3 get their own localized names. Every other mode shows its stored
        // name.
        if (mode.type == 1) {
            modeName = getString(R.string.default_mode);
        } else if (mode.type == 0) {
            if (mode.id == 1) {
                modeName = getString(R.string.prolong);
            }else if (mode.id == 2) {
                modeName = getString(R.string.general);
            }else if (mode.id == 3) {
                modeName = getString(R.string.sleep);

            }else if (mode.id ==4) {
                modeName = getString(R.string.default_mode);
            }else {
                modeName = mode.name;
            }
        } else {
            modeName = mode.name;
        }

        int startHour = timeSchedule.getStarthour();
        int startMin = timeSchedule.getStartmin();
        int endHour = timeSchedule.getEndhour();
        int endMin = timeSchedule.getEndmin();

        // Values below 10 get a leading zero, so 7 and 5 become "07:05". That makes five
        // characters, so the spans below over 0..5 color the whole time.
        startHourString = (startHour < 10 ? "0" + startHour : "" + startHour);
        startMinString = (startMin < 10 ? "0" + startMin : "" + startMin);
        endHourString = (endHour < 10 ? "0" + endHour : "" + endHour);
        endMinString = (endMin < 10 ? "0" + endMin : "" + endMin);

        SpannableStringBuilder startTime = new SpannableStringBuilder(startHourString + ":" + startMinString);
        startTime.setSpan(new ForegroundColorSpan(Color.parseColor("#31BE1D")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder endTime = new SpannableStringBuilder(endHourString + ":" + endMinString);
        endTime.setSpan(new ForegroundColorSpan(Color.parseColor("#31BE1D")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        startTimeText.setText(startTime);
        toText.setText(getResources().getString(R.string.To));
        endTimeText.setText(endTime);
        timeModeText.setText(" - " + modeName);
    }

    private void refreshPowerStatus() {

        // startHour holds the battery percent threshold and outer holds the id of the mode to
        // switch to.
        if (powerSchedule.enabled) {
            lowStatusText.setText(R.string.on);
            lowStatusText.setTextColor(Color.parseColor("#31BE1D"));
            lowPercentText.setVisibility(View.VISIBLE);
            lowModeText.setVisibility(View.VISIBLE);

            int percent = powerSchedule.startHour;
            String lower =getResources().getString(R.string.SmartModeFragment_power_lower_than);
            SaverModeDao saveModeDao = (SaverModeDao) ItemDaoFactory.getInstance().createItemDao(6);
            SaverModeBean mode = saveModeDao.findItemById(powerSchedule.outer);
            // The mode's display name comes from ScheduleFormatter rather than from the type and
            // id checks used for the time schedule.
            String mode_name = ScheduleFormatter.getModeName(this, mode);

            String percentText = percent + "%";

            SpannableStringBuilder percentSpn = new SpannableStringBuilder(percentText);
            // The span covers the whole text, so percents of any digit count such as "5%" or "20%"
            // are colored.
            percentSpn.setSpan(new ForegroundColorSpan(Color.parseColor("#31BE1D")), 0, percentText.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lowLevelText.setText(lower);
            lowPercentText.setText(percentSpn);
            lowModeText.setText(" - " + mode_name);
        } else {
            // When the power schedule is off, the level text shows the explanatory label and the
            // percent and mode views are hidden until it is on again.
            lowStatusText.setText(R.string.off);
            lowLevelText.setText(R.string.Smart_mode_according_to_battery_level);
            lowStatusText.setTextColor(Color.parseColor("#FAFAFA"));
            lowPercentText.setVisibility(View.GONE);
            lowModeText.setVisibility(View.GONE);
        }

    }
}
