/*
 * Binds BatteryDetailItemBean entries from a list into recycled device_item rows, each with an
 * icon, a name and a time area. getView picks one of three time displays for each item: the item's
 * own timeText, a "detecting" message when hours and minutes are both zero, or zero-padded hour
 * and minute fields. Each visibility the row depends on is set again on every bind, because a
 * recycled view keeps whatever its previous item left.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.BatteryDetailItemBean;

import java.util.List;

public final class BatteryDetailAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so later changes show after notifyDataSetChanged; a
	 * null list makes getCount throw.
	 */
	private List<BatteryDetailItemBean> items = null;
	private Context context;

	public BatteryDetailAdapter(Context context, List<BatteryDetailItemBean> list) {
		items = list;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final BatteryDetailItemBean getItem(int paramInt) {
		return items.get(paramInt);
	}

	@Override
	public final long getItemId(int paramInt) {
		return 0;
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {

		if (paramView == null) {
			paramView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.device_item, null);

		}

		BatteryDetailItemBean item = getItem(paramInt);
		TextView nameView = (TextView) paramView.findViewById(R.id.device_item_name);
		nameView.setText(item.name);

		TextView descView = (TextView) paramView.findViewById(R.id.device_item_desc);

		// The margin view is hidden on every bind.
		paramView.findViewById(R.id.margin_view).setVisibility(View.GONE);

		ImageView imageView = (ImageView) paramView.findViewById(R.id.item_image);
		imageView.setImageResource(item.iconResId);

		imageView.setVisibility(View.VISIBLE);

		descView.setVisibility(View.VISIBLE);

		nameView.setVisibility(View.VISIBLE);

		// A non-empty timeText takes priority over hours and minutes; the numeric fields are
		// consulted only when it is null or empty.
		if (TextUtils.isEmpty(item.timeText)) {
			if (item.hours == 0 && item.minutes == 0) {
				descView.setVisibility(View.VISIBLE);
				paramView.findViewById(R.id.linear_time).setVisibility(View.GONE);
				descView.setText(R.string.detecting);

			} else {
				descView.setVisibility(View.GONE);

				paramView.findViewById(R.id.linear_time).setVisibility(View.VISIBLE);

				TextView hourView = (TextView) paramView.findViewById(R.id.text_hour);
				TextView minuteView = (TextView) paramView.findViewById(R.id.text_minute);
				// Single digits are padded to two places: hours 3 and minutes 5 show as "03" and
				// "05", while 12 stays "12".
				hourView.setText((item.hours < 10 ? "0" : "") + item.hours);
				minuteView.setText((item.minutes < 10 ? "0" : "") + item.minutes);
			}
		} else {
			descView.setVisibility(View.VISIBLE);
			descView.setText(item.timeText);
			paramView.findViewById(R.id.linear_time).setVisibility(View.GONE);
		}

		return paramView;
	}
}
