/*
 * Binds BatteryDetailItemBean rows showing an icon, a name, a labelled usage text, a 1-based rank
 * and a stop button. The button is clickable only when the bean has a package name and that app is
 * running. A click opens the system app-details screen, then shows a CustomToast with the app's
 * name for 3500 ms, or a Toast if the screen cannot be opened. Rows without a package name use the
 * same active colours but have no handler, while rows for apps that are not running are dimmed.
 * The list must be an ArrayList because of the cast in the constructor.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.BatteryDetailItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 电量展示界面的ListView适配器
 */
public final class DeviceDetailAdapter extends BaseAdapter {
    private ArrayList<BatteryDetailItemBean> items;
    private Context context;

    /**
     * @param context             上下文
     * @param batteryApplicationItems 展示数据
     */
    public DeviceDetailAdapter(Context context, List<BatteryDetailItemBean> batteryApplicationItems) {
        // The list is stored by reference, and any list that is not an ArrayList fails here with
        // ClassCastException.
        this.items = (ArrayList)batteryApplicationItems;
        this.context = context;

    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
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
            convertView = inflater.inflate(R.layout.device_detail_consumption, null);
        }
        marginView = convertView.findViewById(R.id.margin_view);


        itemImage = (ImageView) convertView.findViewById(R.id.item_image);

        nameView = (TextView) convertView.findViewById(R.id.device_item_name);
        descView = (TextView) convertView.findViewById(R.id.device_item_desc);
        numberView =(TextView) convertView.findViewById(R.id.device_item_number);

        marginView.setVisibility(View.GONE);

        itemImage.setImageDrawable(bean.icon);
        nameView.setText(bean.name);
        // The usage is prefixed with the localized usage label. For example, a label "Usage" and a
        // usage of "12%" give "Usage: 12%".
        descView.setText(this.context.getResources().getString(R.string.usage_tag)+": "+bean.usage);
        numberView.setText(""+(position+1));
        RelativeLayout stopLayout = (RelativeLayout) convertView.findViewById(R.id.stop_layout);
        TextView txtStop =(TextView) convertView.findViewById(R.id.stop);
        // Each branch sets or clears the click listener, because a recycled view may still hold
        // the handler of an earlier row.
        if (TextUtils.isEmpty(bean.packageName)) {
            stopLayout.setBackgroundColor(BatteryUtils.getIntColor(context, R.attr.bottom_button_bg));
            txtStop.setTextColor(BatteryUtils.getIntColor(context, R.attr.attention_text_color));
            stopLayout.setOnClickListener(null);
        } else {
            // Whether the app is running is checked at each bind, so the button shows the state at
            // the moment the row was drawn.
            if (BatteryUtils.isAppRunning(context, bean.packageName)){
                stopLayout.setBackgroundColor(BatteryUtils.getIntColor(context,R.attr.bottom_button_bg));
                txtStop.setTextColor(BatteryUtils.getIntColor(context, R.attr.attention_text_color));
                // The bean is stored on the button so the shared handler knows which app it refers
                // to.
                stopLayout.setTag(bean);
                stopLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        BatteryDetailItemBean item = (BatteryDetailItemBean)v.getTag();
                        boolean result = PBApplication.showInstalledAppDetails(context,item.packageName,0);
                        // A false result means the details screen could not be opened.
                        if (!result) {
                            Toast.makeText(context,R.string.unable_open_details,Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // Any exception from CustomToast is caught and logged so the click
                                // does not crash.
                                CustomToast.makeText(context, item.name, 3500).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // An app that is not running gets dimmed colours and no handler.
                stopLayout.setBackgroundColor(BatteryUtils.getIntColor(context, R.attr.card_background_bg));
                txtStop.setTextColor(context.getResources().getColor(R.color.text_level50));
                stopLayout.setOnClickListener(null);
            }
        }

        return convertView;
    }
}
