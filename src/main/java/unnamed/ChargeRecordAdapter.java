/*
 * Renders ChargeRecordBean charge sessions as rows showing the clock-time slot, the session length
 * and the start and end battery levels, plus two fixed icons. The static helpers turn millisecond
 * timestamps and durations into text and can also be called on their own. getView inflates or
 * reuses a row, keeps it in currentView and fills it from the record at that position; getItem
 * yields nothing, so rows are read straight from the records list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.model.database.ChargeRecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ChargeRecordAdapter extends BaseAdapter {

	private Context context;
	private List<ChargeRecordBean> records;

	/**
	 * Holds only the row most recently built or reused by getView.
	 */
	private View currentView = null;

	public ChargeRecordAdapter(Context context, List<ChargeRecordBean> records) {
		this.context = context;
		this.records = records;
	}

	/**
	 * Splits a millisecond duration into whole hours and leftover whole minutes, dropping seconds.
	 * For example, 5,400,000 ms gives hour 1 and minute (5,400,000 - 3,600,000) / 60,000 = 30, so
	 * the text is "1" + hour unit + "30" + minute unit; 1,500,000 ms gives hour 0, so the text is
	 * only "25" + minute unit.
	 */
	public static String getMinAndHourFrom(Context context, long millSecond) {

		long hour = millSecond / 1000 / 60 / 60;

		long minute = (millSecond - hour * 1000 * 60 * 60) / 60 / 1000;

		String minuteTxt = (hour > 0 ? (hour + context.getString(R.string.main_text_hour_unit)) : "") + minute + context.getString(R.string.main_text_minute_unit);

		return minuteTxt;
	}

	public static String getTimeHMString(long time) {

		// HH is the 24-hour clock and the device's default time zone applies; Locale.ENGLISH keeps
		// the digits Latin whatever the user's locale.
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

		String timeStr = timeFormat.format(new Date(time));

		return timeStr;
	}

	public static String getTimeSlot(ChargeRecordBean cr) {

		long duration = cr.endTime - cr.startTime;

		long minutes = duration / 1000 / 60;

		// duration truncated to whole minutes
		long timeDuration = minutes * 60 * 1000;

		String startTime = getTimeHMString(cr.startTime);

		// The end shown is the start plus the duration cut to whole minutes, not the recorded end.
		// For example, a start of 10:00:50 and an end of 10:05:20 give 270 s, which is 4 minutes,
		// so the end becomes 10:04:50 and the slot reads "10:00 ~ 10:04".
		String endTime = getTimeHMString((timeDuration + cr.startTime));

		String slot = startTime + " ~ " + endTime;

		return slot;
	}

	@Override
	public final int getCount() {
		// A null records list counts as empty, which keeps getView from being asked for rows it
		// would read from null.
		if (this.records == null) {
			return 0;
		}

		return this.records.size();
	}

	@Override
	public final Object getItem(int position) {

		return null;
	}

	@Override
	public final long getItemId(int position) {

		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			currentView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.charge_record_item, null);

		}
		else {

			currentView = convertView;
		}

		ChargeRecordBean cr = this.records.get(position);

		TextView tv_slot = (TextView) currentView.findViewById(R.id.tv_charge_time);

		tv_slot.setText(getTimeSlot(cr));

		TextView tv_time_length = (TextView) currentView.findViewById(R.id.tv_charge_continue);

		tv_time_length.setText(getMinAndHourFrom(context, (cr.endTime - cr.startTime)));

		TextView tv_power = (TextView) currentView.findViewById(R.id.tv_charge_power_change);

		// The start and end levels are passed as format arguments to the battery_from_to string
		// resource.
		tv_power.setText(this.context.getString(R.string.battery_from_to, cr.startLevel, cr.endLevel));

		ImageView change_record_power_img = (ImageView) currentView.findViewById(R.id.change_record_power_img);

		BatteryUtils.setSvg(change_record_power_img, context, R.xml.usage_icon, 24);

		ImageView record_power_change = (ImageView) currentView.findViewById(R.id.record_power_change);

		BatteryUtils.setSvg(record_power_change, context, R.xml.today_usage_icon, 24);

		return currentView;
	}

}
