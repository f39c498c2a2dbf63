/*
 * Shows app rows with an icon, a title and a check box drawn from each SelectableItemBean's
 * checked flag. It only draws rows; it handles no clicks, so changing checked elsewhere and
 * refreshing the list updates the box. getItem returns null.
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

public final class NotificationSettingAdapter extends BaseAdapter {
    private List<SelectableItemBean> items;
    private Context context;

    public NotificationSettingAdapter(Context context, List<SelectableItemBean> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // A null list gives zero rows.
        if (items == null) return 0;
        else return items.size();
    }
    @Override
    public final Object getItem(int position) {
        return null;
    }
    @Override
    public final long getItemId(int position) {
        return 0;
    }
    /**
     * No holder is used, so each bind looks up the child views again on new and recycled rows.
     */
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View item;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.notification_setting_item, null);
        } else {
            item = convertView;
        }
        SelectableItemBean itemBean = items.get(position);
        ImageView iconView =(ImageView)item.findViewById(R.id.app_icon);
        TextView iconBack = (TextView) item.findViewById(R.id.check_box);
        TextView nameView =(TextView)item.findViewById(R.id.app_name);
        nameView.setText(itemBean.title);

        // A missing icon falls back to the default system app icon.
        if (itemBean.icon == null) {
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        } else {
            iconView.setImageDrawable(itemBean.icon);
        }

        // The checked state is drawn as the background of a TextView, using the selected or
        // un_selected drawable.
        iconBack.setBackgroundResource(itemBean.checked ? R.drawable.selected : R.drawable.un_selected);
        return item;
    }
}
