/*
 * Binds a list of BatteryDetailItemBean to ranked rows showing an icon, a name, a usage text and a
 * 1-based position number. The constructor casts the list to ArrayList, so any other List type
 * throws ClassCastException. No view holder is used, so every bind looks up the child views again.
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

public final class DeviceConsumptionAdapter extends BaseAdapter
{
    private ArrayList<BatteryDetailItemBean> items;
    private Context context;

    public DeviceConsumptionAdapter(Context context, List<BatteryDetailItemBean> batteryApplicationItems) {
        // The list is stored, not copied, so changes the caller makes appear after
        // notifyDataSetChanged.
        this.items   = (ArrayList) batteryApplicationItems;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // A null list passed to the constructor makes this throw.
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        TextView descView;
        TextView numberView;
        ImageView itemImage;
        View marginView;


        final BatteryDetailItemBean bean = (BatteryDetailItemBean) getItem(position);

        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.device_item_consumption, null);
         }

        marginView = convertView.findViewById(R.id.margin_view);


        itemImage = (ImageView) convertView.findViewById(R.id.item_image);

        nameView = (TextView) convertView.findViewById(R.id.device_item_name);
        descView = (TextView) convertView.findViewById(R.id.device_item_desc);
        numberView =(TextView) convertView.findViewById(R.id.device_item_number);


        // The margin spacer is always hidden in this list.
        marginView.setVisibility(View.GONE);

        itemImage.setImageDrawable(bean.icon);
        nameView.setText(bean.name);
        descView.setText(bean.usage);
        // Position 0 shows "1", so the number is the row's rank in list order.
        numberView.setText(""+(position+1));


        return convertView;
    }


}
