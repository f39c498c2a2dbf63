/*
 * Fills a list view with one row per AppPowerItem, showing its name, icon, consumption rate and a
 * check mark. getView inflates a row once, caches its child views in an AppViewHolder kept as the
 * view tag, and refills them from the item on each call. Tapping a row's right area flips the
 * item's isForeground flag in the shared list and redraws, so the check icon follows the flag.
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

import java.util.ArrayList;
import java.util.List;

public final class AppConsumptionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AppPowerItem> items = null;

	/**
	 * The list is kept by reference and cast to ArrayList, so callers must pass an ArrayList, and
	 * changes they make to it appear on the next redraw.
	 */
	public AppConsumptionAdapter(List<AppPowerItem> list, Context paramContext) {
		this.items = (ArrayList) list;
		this.context = paramContext;
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int paramInt) {
		return this.items.get(paramInt);
	}

	@Override
	public final long getItemId(int paramInt) {
		return 0L;
	}

	@Override
	public final View getView(final int position, View view, final ViewGroup parent) {
		AppViewHolder localAppViewHolder = null;
		View localView = view;
		AppPowerItem localAppItem = (AppPowerItem) getItem(position);
		if (localView == null) {
			localView = ((LayoutInflater) parent.getContext().getSystemService("layout_inflater")).inflate(
					R.layout.item_widget_two_save, null);
			localAppViewHolder = new AppViewHolder();
			localAppViewHolder.checkView = (ImageView) localView.findViewById(R.id.iv_check);
			localAppViewHolder.iconView = (ImageView) localView.findViewById(R.id.iv_icon);
			localAppViewHolder.contentView = (TextView) localView.findViewById(R.id.tv_content);
			localAppViewHolder.titleView = (TextView) localView.findViewById(R.id.tv_title);
			localAppViewHolder.rightLayout = localView.findViewById(R.id.ll_right);
			localView.setTag(localAppViewHolder);
		} else {
			localAppViewHolder = (AppViewHolder) localView.getTag();
		}

		// label wins when it has text, otherwise appName is shown; the "" + prefix turns a null
		// name into the text "null" rather than throwing.
		if (TextUtils.isEmpty(localAppItem.label)) {
			localAppViewHolder.titleView.setText("" + localAppItem.appName);
		}else{
			localAppViewHolder.titleView.setText("" + localAppItem.label);
		}

		if (localAppItem.icon == null) {
			localAppViewHolder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
		} else {
			localAppViewHolder.iconView.setImageDrawable(localAppItem.icon);
		}
		if (localAppItem.isForeground) {
			BatteryUtils.setSvg(localAppViewHolder.checkView, context, R.xml.selected1_icon, 24);
		} else {
			BatteryUtils.setSvg(localAppViewHolder.checkView, context, R.xml.unselected_icon, 24);
		}
		// -1 marks an item with no known rate and shows "N/A"; any other value is a fraction, e.g.
		// 0.123 becomes " 12.3", which is passed to the percent_s string.
		if (localAppItem.percent == -1.0F) {
			localAppViewHolder.contentView.setText(this.context.getString(R.string.consumption_rate) + " N/A");
		} else {
			localAppViewHolder.contentView.setText(this.context.getString(R.string.consumption_rate)
					+ this.context.getString(R.string.percent_s, String.format(" %.1f", localAppItem.percent * 100.0F)));
		}
		
		// The position is stored on the view and read back at click time because recycled rows are
		// rebound here, so the listener toggles the item now shown.
		localAppViewHolder.rightLayout.setTag(position);
		localAppViewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int position = (Integer) view.getTag();
				AppPowerItem localAppItem = items.get(position);
				localAppItem.isForeground = (!localAppItem.isForeground);
				notifyDataSetChanged();
			}
		});
		return localView;
	}

	static final class AppViewHolder {
		public ImageView checkView;
		public TextView contentView;
		public ImageView iconView;
		public View rightLayout;
		public TextView titleView;
	}
}
