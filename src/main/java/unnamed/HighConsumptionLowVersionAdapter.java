/*
 * Lists apps as rows showing a CPU percentage, a byte size, a timestamp, four energy figures, a
 * label and an icon. Each energy figure is a localized prefix followed by formatEnergy applied to
 * one item field: usageTime, bgTime, wakelockTime and wifiTime, in that order. The stop button
 * opens the system's installed-app details for the item's package and shows a toast when that
 * fails.
 */
package unnamed;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;

import java.util.List;

public final class HighConsumptionLowVersionAdapter extends BaseAdapter {
    private List<HighConsumptionItem> items = null;

    private Context context = null;

    public HighConsumptionLowVersionAdapter(Context context, List<HighConsumptionItem> infos) {
        this.context = context;
        this.items = infos;
    }

    /**
     * Under 900 the value is printed raw with an "mJ" suffix. Under 900000 it is divided by 1000
     * and shown as J, so 1500 becomes "1.5J". Larger values are divided by 1000000 and labelled
     * kJ with grouping, so 2000000 becomes "2.0kJ".
     */
    private static String formatEnergy(long uJ) {
        // At the boundaries, 899 gives "899mJ", 900 gives "0.9J", 899999 gives "900.0J" after
        // rounding, and 900000 gives "0.9kJ". String.format uses the default locale, so the
        // decimal and grouping marks follow that locale.
        return uJ < 900 ? uJ + "mJ" : uJ < 900000 ? String.format("%.1fJ", Double.valueOf(((double) uJ) / 1000.0d)) : String.format("%,.1fkJ", Double.valueOf(((double) uJ) / 1000000.0d));
    }

    public final int getCount() {
        return this.items.size();
    }

    public final HighConsumptionItem getItem(int position) {
        return this.items.get(position);
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) parent.getContext().getSystemService("layout_inflater")).inflate(R.layout.high_consumption_item_low_version, null);
        }
        // percent is passed to percent_s as a Float, and lastUsed is shown as a byte size. gpsTime
        // is formatted with a pattern that contains a line break, so the date and the time take
        // two lines.
        HighConsumptionItem highConsumptionItem = getItem(position);
        ((TextView) convertView.findViewById(R.id.cpu_info_low_version)).setText(this.context.getString(R.string.percent_s, new Object[]{Float.valueOf(highConsumptionItem.percent)}));
        ((TextView) convertView.findViewById(R.id.mem_info_low_version)).setText(Formatter.formatFileSize(this.context, highConsumptionItem.lastUsed));
        ((TextView) convertView.findViewById(R.id.time_info_low_version)).setText(BatteryUtils.getTimeString(highConsumptionItem.gpsTime, "MM/dd/yyyy \nHH:mm:ss"));
        ((TextView) convertView.findViewById(R.id.current_info_low_version)).setText(this.context.getString(R.string.consume_now) + formatEnergy(highConsumptionItem.usageTime));
        ((TextView) convertView.findViewById(R.id.ten_mins_info_low_version)).setText(this.context.getString(R.string.consume_10min) + formatEnergy(highConsumptionItem.bgTime));
        ((TextView) convertView.findViewById(R.id.hour_info_low_version)).setText(this.context.getString(R.string.consume_hour) + formatEnergy(highConsumptionItem.wakelockTime));
        ((TextView) convertView.findViewById(R.id.total_info_low_version)).setText(this.context.getString(R.string.consume_total) + formatEnergy(highConsumptionItem.wifiTime));
        ((TextView) convertView.findViewById(R.id.appname_text_low_version)).setText("" + highConsumptionItem.label);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon_low_version);
        // The icon is fetched once and kept on the item; a null lookup shows the system default
        // app icon and is retried on the next bind.
        if (highConsumptionItem.icon2 == null) {
            highConsumptionItem.icon2 = BatteryUtils.getPackageIcon(this.context, highConsumptionItem.packageName);
        }
        if (highConsumptionItem.icon2 == null) {
            imageView.setImageResource(android.R.drawable.sym_def_app_icon);
        } else {
            imageView.setImageDrawable(highConsumptionItem.icon2);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.stop_low_version);
        // The tag is reset on every bind, so a recycled button acts on the item it now shows.
        textView.setTag(highConsumptionItem);
        textView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                HighConsumptionItem highConsumptionItem = (HighConsumptionItem) view.getTag();
                // A false return means the details screen could not be opened. The toast then uses
                // duration 1, which is Toast.LENGTH_LONG.
                if (!PBApplication.showInstalledAppDetails(HighConsumptionLowVersionAdapter.this.context, highConsumptionItem.packageName, 0)) {
                    Toast.makeText(HighConsumptionLowVersionAdapter.this.context, R.string.unable_open_details, 1).show();
                }
            }
        });
        return convertView;
    }
}
