/*
 * Fills recycled device_item rows from a list of BatteryDetailItemBean, showing each item's icon
 * drawable, name and powerText. The shared margin view is hidden on every bind.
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
import com.fentedex.battery.bean.BatteryDetailItemBean;

import java.util.ArrayList;
import java.util.List;

public final class BatteryDetailListAdapter extends BaseAdapter {

	private ArrayList<BatteryDetailItemBean> items;
	private Context context;

	public BatteryDetailListAdapter(Context context, List<BatteryDetailItemBean> list) {
		// The list passed in must be an ArrayList or a subclass of it; any other List
		// implementation makes this cast throw ClassCastException.
		items = (ArrayList<BatteryDetailItemBean>) list;
		this.context = context;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int paramInt) {
		return items.get(paramInt);
	}

	@Override
	public final long getItemId(int paramInt) {
		return 0;
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {

		// getItem is declared to return Object, so this cast relies on the list holding only
		// BatteryDetailItemBean.
		BatteryDetailItemBean item = (BatteryDetailItemBean) getItem(paramInt);

		if (paramView == null) {

			paramView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.device_item, null);

		}

		View marginView = paramView.findViewById(R.id.margin_view);

		ImageView imageView = (ImageView) paramView.findViewById(R.id.item_image);

		TextView titleView = (TextView) paramView.findViewById(R.id.device_item_name);

		TextView descView = (TextView) paramView.findViewById(R.id.device_item_desc);

		paramView.findViewById(R.id.linear_time);

		marginView.setVisibility(View.GONE);

		// The icon comes from a Drawable held on the bean, not from a resource id.
		imageView.setImageDrawable(item.icon);

		titleView.setText(item.name);

		descView.setText(item.powerText);

		return paramView;
	}

}
