/*
 * Binds HighConsumptionItem entries to grid cells showing an icon, a name, a labelled figure for
 * today's power and a selection mark. Child views are looked up once per inflated cell and kept in
 * an OverheatViewHolder in the view tag. Icons are loaded from the package name only when missing,
 * then cached on the item.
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

import java.util.ArrayList;
import java.util.List;

public final class OverheatGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with its argument, so a null argument makes
     * getCount throw.
     */
    private List<HighConsumptionItem> items = new ArrayList<>();

    public OverheatGridAdapter(Context context, List<HighConsumptionItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final HighConsumptionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public final View getView(int position, View view,
                              ViewGroup gridView) {
        OverheatViewHolder viewHolder = null;
        HighConsumptionItem item = getItem(position);
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.over_heating_grid_item, null);
            viewHolder = new OverheatViewHolder();
            viewHolder.blankView =  view.findViewById(R.id.blank_view);
            viewHolder.nameView = (TextView) view.findViewById(R.id.overheat_grid_item_name);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.overheat_grid_item_icon);
            viewHolder.selectView = (ImageView) view.findViewById(R.id.overheat_grid_item_select);
            viewHolder.bottomLine = view.findViewById(R.id.bottom_line_view);
            viewHolder.descView = (TextView) view.findViewById(R.id.overheat_grid_item_desc);
            view.setTag(viewHolder);
        } else {
            viewHolder = (OverheatViewHolder) view.getTag();
        }

        // The icon is cached on the item after the first successful lookup. A null result shows
        // the default icon and the lookup runs again on the next bind.
        if (item.icon == null) {
            item.icon = BatteryUtils.getPackageIcon(context, item.packageName);
        }

        if (item.icon != null) {
            viewHolder.iconView.setImageDrawable(item.icon);
        } else {
            viewHolder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        // Falls back to the package name when the item has no label.
        if (item.label == null) {
            viewHolder.nameView.setText(item.packageName);
        } else {
            viewHolder.nameView.setText(item.label);
        }

        // The mark follows isForeground, so it shows the item's state rather than a selection
        // stored in this adapter.
        if (item.isForeground) {
            BatteryUtils.setSvg(viewHolder.selectView, context, R.xml.selected1_icon, 24);
        } else {
            BatteryUtils.setSvg(viewHolder.selectView, context, R.xml.unselected_icon, 24);
        }

        // Example: a usage label "Usage" and a todayPower of 35 show "Usage: 35".
        viewHolder.descView.setText(context.getResources().getString(R.string.usage_tag)+": "+item.todayPower);
        // The bottom divider is hidden on every cell.
        viewHolder.bottomLine.setVisibility(View.GONE);


        return view;
    }

    /**
     * Each field is filled once when its cell is inflated and is reused when the cell is recycled.
     */
    final class OverheatViewHolder {
        public View blankView;
        public TextView nameView;
        public TextView descView;
        public ImageView iconView;
        public ImageView selectView;
        public View bottomLine;
    }
}
