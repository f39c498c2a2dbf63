/*
 * Shows a month-style grid of seven columns whose first row holds weekday names, followed by the
 * caller's CalendarDay entries. setView rebuilds the list and creates a new DayAdapter on each
 * call; the adapter styles each cell by dayType and chargeState and makes it open
 * ChargeRecordActivity with its date.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeRecordActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.CalendarDay;
import unnamed.BatteryUtils;

public class CalendarView extends GridView {
	private DayAdapter adapter;
	private Context context;
	private List<CalendarDay> days;

	public CalendarView(Context context) {
		super(context);
		this.context = context;
		setNumColumns(7);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setNumColumns(7);
	}

	/**
	 * The seven headers use dayType 0 and chargeState 0, so list entry i lands in row i / 7 + 1
	 * and column i % 7, with headers starting on Sunday.
	 */
	public void setView(List<CalendarDay> list) {
		this.days = new ArrayList<>();
		this.days.add(new CalendarDay(this.context.getString(R.string.Sun), 0, 0));
		this.days.add(new CalendarDay(this.context.getString(R.string.Mon), 0, 0));
		this.days.add(new CalendarDay(this.context.getString(R.string.Tue), 0, 0));
		this.days.add(new CalendarDay(this.context.getString(R.string.Wed), 0, 0));
		this.days.add(new CalendarDay(this.context.getString(R.string.Thu), 0, 0));
		this.days.add(new CalendarDay(this.context.getString(R.string.Fri), 0, 0));
		this.days.add(new CalendarDay(this.context.getString(R.string.Sat), 0, 0));
		this.days.addAll(list);
		this.adapter = new DayAdapter(this.context, this.days);
		setAdapter(this.adapter);
	}

	final class DayAdapter extends BaseAdapter {
		private Context context;
		private List<CalendarDay> days;
		private int dayColor;
		private int headerColor;
		private View itemView;
		private int selectedColor;

		public DayAdapter(Context context, List<CalendarDay> days) {
			this.context = context;
			this.days = days;
			this.dayColor = context.getResources().getColor(R.color.text_level0);
			this.selectedColor = context.getResources().getColor(R.color.text_level22a);
			this.headerColor = context.getResources().getColor(R.color.text_level0);
		}

		@Override
		public final int getCount() {
			if (this.days == null)
				return 0;
			else
				return this.days.size();
		}

		@Override
		public final Object getItem(int position) {
			// Cells are built from the list directly, so no item or id is exposed.
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0L;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {

			CalendarDay day = this.days.get(position);

			// Recycled cells are reused; a new one is inflated without a parent.
			if (convertView == null)
				convertView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.calendar_item_layout, null);
			this.itemView = convertView;
			TextView dayText = (TextView) this.itemView.findViewById(R.id.tv_calendar_data);
			int color;
			// dayType 0 shows the date text as is; 1 and any other value show
			// BatteryUtils.getDayFromDate of it, in selectedColor or dayColor.
			if (day.dayType == 0) {
				dayText.setText(day.date);
				color = this.headerColor;
			} else if (day.dayType == 1) {
				dayText.setText(BatteryUtils.getDayFromDate(day.date));
				color = this.selectedColor;
			} else {
				dayText.setText(BatteryUtils.getDayFromDate(day.date));
				color = this.dayColor;
			}
			dayText.setTextColor(color);
			// Unit 1 is density-independent pixels.
			dayText.setTextSize(1, 13.0F);
			View background = this.itemView.findViewById(R.id.v_calendar_data_bg);
			View spot = this.itemView.findViewById(R.id.v_calendar_data_spot);
			// Visibility 8 is GONE and 0 is VISIBLE; chargeState 1 or 3 shows the background and
			// switches the text colour, while values other than 0, 1 and 3 leave both views as the
			// recycled cell had them.
			if (day.chargeState == 0) {
				background.setVisibility(8);
				spot.setVisibility(8);
			} else if ((day.chargeState == 1) || (day.chargeState == 3)) {
				background.setVisibility(0);
				dayText.setTextColor(this.context.getResources().getColor(R.color.share_text_color));
				spot.setVisibility(8);
			}

			// The date is stored as the tag for the click listener to read back.
			this.itemView.setTag(day.date);
			// Both branches attach the same listener, so any cell, weekday headers included,
			// starts ChargeRecordActivity with its tag under the ChargeRecordDate extra.
			if (day.chargeState == 3)
				this.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View view) {
						Intent intent = new Intent();
						String date = (String) view.getTag();
						intent.setClass(DayAdapter.this.context, ChargeRecordActivity.class);
						intent.putExtra("ChargeRecordDate", date);
						DayAdapter.this.context.startActivity(intent);
					}
				});
			else
				this.itemView.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View view) {
						Intent intent = new Intent();
						String date = (String) view.getTag();
						intent.setClass(DayAdapter.this.context, ChargeRecordActivity.class);
						intent.putExtra("ChargeRecordDate", date);
						DayAdapter.this.context.startActivity(intent);
					}
				});

			return this.itemView;
		}
	}

}
