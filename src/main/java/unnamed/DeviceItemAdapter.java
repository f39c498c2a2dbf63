/*
 * Lists BatteryDetailItemBean entries in device_item rows, each showing the item's icon resource,
 * name and usage text. A null list is treated as empty. Because getItem returns null, getView
 * reads the row data straight from the list by position.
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

import java.util.List;

public final class DeviceItemAdapter extends BaseAdapter {

	private Context context;
	private List<BatteryDetailItemBean> items;

	public DeviceItemAdapter(Context context, List<BatteryDetailItemBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public final int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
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

			// Inflating with a null parent means the layout's root layout parameters are not
			// applied.
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.device_item, null);

		}

		ImageView imageView = (ImageView)convertView.findViewById(R.id.item_image);
		// iconResId is a drawable resource id set directly on the ImageView.
		imageView.setImageResource(items.get(position).iconResId);
		TextView nameView = (TextView) convertView.findViewById(R.id.device_item_name);
		TextView descView = (TextView) convertView.findViewById(R.id.device_item_desc);
		nameView.setText(items.get(position).name);
		descView.setText(items.get(position).usage);

		return convertView;
	}
}
