/*
 * Shows one cpu_boost_item row for each AppStats entry, with an app icon, a name and a CPU
 * percentage, reusing recycled rows when they are given.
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

import java.util.List;

public final class CpuUsageAdapter extends BaseAdapter {

	/**
	 * A null list makes getCount throw; nothing here guards against it.
	 */
	private List<AppStats> items = null;

	private Context context;

	public CpuUsageAdapter(Context paramContext, List<AppStats> paramList) {
		this.items = paramList;
		this.context = paramContext;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final AppStats getItem(int paramInt) {
		return items.get(paramInt);
	}

	@Override
	public final long getItemId(int paramInt) {
		return 0;
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		AppStats localAppStats = getItem(paramInt);
		if (paramView == null) {
			paramView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cpu_boost_item, null);
		}
		// The icon is looked up through BatteryUtils.getPackageIcon with the entry's label field,
		// and the name text shows its packageName field. percent is cast to int before the "%" is
		// added, which truncates: 12.9 shows as "12%".
		ImageView icon = ((ImageView) paramView.findViewById(R.id.img_app_ic));
		icon.setImageDrawable(BatteryUtils.getPackageIcon(context, localAppStats.label));

		((TextView) paramView.findViewById(R.id.txt_app_name)).setText(localAppStats.packageName);
		((TextView) paramView.findViewById(R.id.txt_cpu_usage)).setText((int) localAppStats.percent + "%");
		return paramView;
	}
}
