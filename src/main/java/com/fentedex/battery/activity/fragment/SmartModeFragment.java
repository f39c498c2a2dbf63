/*
 * Summary screen for two automatic switching rules, one by time of day and one by battery level,
 * each shown as on or off with its details. onActivityCreated obtains the two schedule DAOs.
 * onResume reloads both schedules and redraws the texts each time the fragment returns, including
 * after the screens opened from onClick close. The time rule is the first selected TimeSchedule
 * after sorting, and the power rule is the stored item with id 1. Each rule is shown with the name
 * of the SaveMode it points to.
 */
package com.fentedex.battery.activity.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.ScheduleByPowerActivity;
import com.fentedex.battery.activity.ScheduleByTimeActivity;
import com.fentedex.battery.data.dao.DaoFactory;
import com.fentedex.battery.data.dao.PowerScheduleDao;
import com.fentedex.battery.data.dao.SaveModeDao;
import com.fentedex.battery.data.dao.TimeScheduleDao;
import com.fentedex.battery.model.PowerSchedule;
import com.fentedex.battery.model.SaveMode;
import com.fentedex.battery.model.TimeSchedule;
import com.fentedex.battery.util.ModeUtils;

import java.util.Collections;
import java.util.List;

public class SmartModeFragment extends Fragment implements OnClickListener {
	private LinearLayout onTimeLayout;
	private LinearLayout lowPowerLayout;
	private TextView onTimeRangeLabel;
	private TextView onTimeStatusText;
	private TextView onTimeStartText;
	private TextView onTimeEndText;
	private TextView onTimeModeText;
	private TextView lowPowerDescText;
	private TextView lowPowerStatusText;
	private TextView lowPowerPercentText;
	private TextView lowPowerModeText;

	private TimeScheduleDao scheduleTimeDao;
	private PowerScheduleDao schedulePowerDao;
	/**
	 * Null when no time schedule is selected; SharedOnTimeOffOn branches on this.
	 */
	private TimeSchedule activeTimeSchedule = null;
	private PowerSchedule activePowerSchedule = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View layout = inflater.inflate(R.layout.fragment_smart_model, null);
		onTimeLayout = (LinearLayout) layout.findViewById(R.id.Smart_relat_on_time);
		lowPowerLayout = (LinearLayout) layout.findViewById(R.id.Smart_relat_low);

		// Both rows share this fragment as click listener; onClick tells them apart by view id.
		onTimeLayout.setOnClickListener(this);
		lowPowerLayout.setOnClickListener(this);

		onTimeRangeLabel = (TextView) layout.findViewById(R.id.Smart_text_on_time2);
		onTimeStartText = (TextView) layout.findViewById(R.id.Smart_text_on_time1);
		onTimeEndText = (TextView) layout.findViewById(R.id.Smart_text_on_time3);
		onTimeModeText = (TextView) layout.findViewById(R.id.Smart_text_on_time4);
		onTimeStatusText = (TextView) layout.findViewById(R.id.Smart_text_off_on);

		lowPowerDescText = (TextView) layout.findViewById(R.id.smart_low_text);
		lowPowerPercentText = (TextView) layout.findViewById(R.id.smart_low_text2);
		lowPowerModeText = (TextView) layout.findViewById(R.id.smart_low_text3);
		lowPowerStatusText = (TextView) layout.findViewById(R.id.smart_low_text_off_on);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		scheduleTimeDao = (TimeScheduleDao) DaoFactory.getInstance().createItemDao(7);
		schedulePowerDao = (PowerScheduleDao) DaoFactory.getInstance().createItemDao(8);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		List modeSchedules = scheduleTimeDao.findAllItems();
		// Sorting first means that when several schedules are selected, the one the comparator
		// puts first is shown.
		Collections.sort(modeSchedules, ModeUtils.ScheduleTimeModeCompare());
		activeTimeSchedule = null;
		for (int i = 0; i < modeSchedules.size(); i++) {
			TimeSchedule s = (TimeSchedule) modeSchedules.get(i);
			if (s.isSelected()) {
				activeTimeSchedule = s;
				break;
			}
		}
		// Always read as item id 1; the code below reads its fields directly, so a row with that
		// id must exist.
		activePowerSchedule = schedulePowerDao.findItemById(1L);
		// Must run after activeTimeSchedule is chosen above, since it branches on that field.
		SharedOnTimeOffOn();
		if (activePowerSchedule.enabled) {
			lowPowerStatusText.setText(R.string.on);
			lowPowerStatusText.setTextColor(Color.parseColor("#31BE1D"));

			lowPowerPercentText.setVisibility(View.VISIBLE);
			lowPowerModeText.setVisibility(View.VISIBLE);

			int level = activePowerSchedule.powerLevel;
			Resources res = getResources();
			String mode = res.getString(R.string.SmartModeFragment_power_lower_than);
			// Resolves the schedule's modeId to a SaveMode from storage, then to a display name
			// through ModeUtils.
			String modeName = ModeUtils.getModeName(getActivity(), ((SaveModeDao) DaoFactory.getInstance().createItemDao(6)).findItemById(activePowerSchedule.modeId));
			String f_level_perent = level + "%";
			SpannableStringBuilder s = new SpannableStringBuilder(f_level_perent);
			// Highlights up to the first 3 characters, such as "15%"; a shorter text like "5%" is
			// highlighted in full.
			s.setSpan(new ForegroundColorSpan(Color.parseColor ("#31BE1D")), 0,Math.min(3, f_level_perent.length()),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			lowPowerDescText.setText(mode);
			lowPowerPercentText.setText(s);
			lowPowerModeText.setText(" - " + modeName);
		} else {
			// When off, the percent and mode texts are hidden and the generic battery-level
			// description is shown.
			lowPowerStatusText.setText(R.string.off);
			lowPowerDescText.setText(R.string.Smart_mode_according_to_battery_level);

			lowPowerStatusText.setTextColor(Color.parseColor("#FAFAFA"));
			lowPowerPercentText.setVisibility(View.GONE);
			lowPowerModeText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Smart_relat_on_time :
				startActivity(new Intent(getActivity(), ScheduleByTimeActivity.class));
				break;
			case R.id.Smart_relat_low :
				startActivity(new Intent(getActivity(), ScheduleByPowerActivity.class));
				break;
		}
	}

	/**
	 * When a time schedule is selected, shows the rule as on with its details; otherwise shows off
	 * with the generic label and hides the three detail texts. SharedOnTimeData is only reached
	 * with a non-null activeTimeSchedule.
	 */
	public void SharedOnTimeOffOn() {
		if (activeTimeSchedule != null) {
			onTimeStatusText.setText(R.string.on);
			onTimeStatusText.setTextColor(Color.parseColor("#31BE1D"));
			SharedOnTimeData();
		} else {
			onTimeStatusText.setText(R.string.off);
			onTimeRangeLabel.setText(R.string.Smart_mode_based_on_time_of_day);
			onTimeStatusText.setTextColor(Color.parseColor("#FAFAFA"));
			onTimeStartText.setVisibility(View.GONE);
			onTimeEndText.setVisibility(View.GONE);
			onTimeModeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes the detail texts visible, resolves the schedule's mode to a name and writes start and
	 * end as HH:MM.
	 */
	public void SharedOnTimeData() {
		onTimeStartText.setVisibility(View.VISIBLE);
		onTimeEndText.setVisibility(View.VISIBLE);
		onTimeModeText.setVisibility(View.VISIBLE);

		SaveMode mode = ((SaveModeDao) DaoFactory.getInstance().createItemDao(6)).findItemById(activeTimeSchedule.getWithin());
		// Type 1 is always the default mode. Type 0 maps ids 1 to 4 to the prolong, general, sleep
		// and default strings, and other ids to the stored name. Any other type uses the stored
		// name. For example, type 0 with id 3 shows the sleep string.
		String modeName = mode.type == 1
				? getString(R.string.default_mode)
				: mode.type == 0
						? (mode.id == 1
								? getString(R.string.prolong)
								: (mode.id == 2
										? getString(R.string.general)
										: (mode.id == 3 ? getString(R.string.sleep) : (mode.id == 4
												? getString(R.string.default_mode)
												: mode.name))))
						: mode.name;
		int w_hour = activeTimeSchedule.getStarthour();
		int w_minute = activeTimeSchedule.getStartmin();
		int e_hour = activeTimeSchedule.getEndhour();
		int e_minute = activeTimeSchedule.getEndmin();
		// Zero-pads values below 10 so each part has two digits: hour 7 and minute 5 give 07:05.
		String w_hour_s = w_hour < 10 ? "0"+w_hour : ""+w_hour;
		String w_minute_s = w_minute < 10 ? "0"+w_minute : ""+w_minute;
		String e_hour_s = e_hour< 10 ? "0"+e_hour : ""+e_hour;
		String e_minute_s = e_minute < 10 ? "0"+e_minute : ""+e_minute;
		String startTime = w_hour_s+":"+w_minute_s;
		String endTime = e_hour_s+":"+e_minute_s;
		SpannableStringBuilder startTimes = new SpannableStringBuilder(startTime);
		// 5 is the length of the HH:MM text, so the whole time is colored.
		startTimes.setSpan(new ForegroundColorSpan(Color.parseColor("#31BE1D")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder endTimes = new SpannableStringBuilder(endTime);
		endTimes.setSpan(new ForegroundColorSpan(Color.parseColor("#31BE1D")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		onTimeStartText.setText(startTimes);
		// The same label shows the generic description when the rule is off and the word between
		// start and end when it is on.
		onTimeRangeLabel.setText(" " + getResources().getString(R.string.To) + " ");
		onTimeEndText.setText(endTimes);
		onTimeModeText.setText(" - " + modeName);
	}
}
