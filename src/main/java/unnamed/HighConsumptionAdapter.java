/*
 * Lists apps as rows showing a CPU percentage, a byte size, a label and an icon. Tapping a row's
 * detail area opens HighConsumptionDialog for that item. Tapping its check area flips the item's
 * isForeground flag and swaps the check icon. Both the fetched icon and the flag are stored on the
 * item objects, so they survive view recycling and later binds.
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

import com.fentedex.battery.R;

import java.util.List;

public final class HighConsumptionAdapter extends BaseAdapter {
    private Context context = null;

    private List<HighConsumptionItem> items = null;

    public HighConsumptionAdapter(Context context2, List<HighConsumptionItem> infos) {
        context = context2;
        items = infos;
    }

    public final int getCount() {
        return items.size();
    }

    public final HighConsumptionItem getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated without a parent; a recycled one is refilled below.
            convertView = ((LayoutInflater) parent.getContext().getSystemService("layout_inflater")).inflate(R.layout.high_consumption_item, null);

        }
        // percent is passed to percent_s as a Float, and lastUsed is shown as a byte size through
        // Formatter.formatFileSize.
        HighConsumptionItem highConsumptionItem = getItem(position);
        ((TextView) convertView.findViewById(R.id.cpu_info)).setText(context.getString(R.string.percent_s, new Object[]{Float.valueOf(highConsumptionItem.percent)}));
        ((TextView) convertView.findViewById(R.id.mem_info)).setText(Formatter.formatFileSize(context, highConsumptionItem.lastUsed));
        ((TextView) convertView.findViewById(R.id.appname_text)).setText("" + highConsumptionItem.label);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
        // The icon is fetched once and kept on the item. If the lookup returns null, the system
        // default app icon is shown and the lookup is tried again on the next bind.
        if (highConsumptionItem.icon2 == null) {
            highConsumptionItem.icon2 = BatteryUtils.getPackageIcon(context, highConsumptionItem.packageName);
        }
        if (highConsumptionItem.icon2 == null) {
            imageView.setImageResource(android.R.drawable.sym_def_app_icon);
        } else {
            imageView.setImageDrawable(highConsumptionItem.icon2);
        }
        View findViewById = convertView.findViewById(R.id.high_consumption_item_detail_layout);
        // The listeners read the item from the view tag, which is reset on every bind, so a
        // recycled row acts on the item it currently shows.
        findViewById.setTag(highConsumptionItem);
        findViewById.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                new HighConsumptionDialog(context, (HighConsumptionItem) view.getTag()).show();
            }
        });
        // The check icon reflects isForeground: selected1_icon when the flag is set,
        // unselected_icon otherwise.
        int i = R.xml.unselected_icon;
        TextView textView;
        if (highConsumptionItem.isForeground) {
            textView = (TextView) convertView.findViewById(R.id.stop_check_layout).findViewById(R.id.stop_check);
            i = R.xml.selected1_icon;
        } else {
            textView = (TextView) convertView.findViewById(R.id.stop_check_layout).findViewById(R.id.stop_check);
        }
        BatteryUtils.setSvg(textView, context, i, 24.0f);
        findViewById = convertView.findViewById(R.id.stop_check_layout);
        findViewById.setTag(highConsumptionItem);
        findViewById.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                HighConsumptionItem highConsumptionItem = (HighConsumptionItem) view.getTag();
                // XOR with true flips the flag. The icon is then looked up inside the clicked
                // check layout and set to match, and the next bind shows the same state because it
                // is stored on the item.
                highConsumptionItem.isForeground = highConsumptionItem.isForeground ^ true;
                TextView textView;
                Context context2;
                int i;
                if (highConsumptionItem.isForeground) {
                    textView = (TextView) view.findViewById(R.id.stop_check);
                    context2 = context;
                    i = R.xml.selected1_icon;
                } else {
                    textView = (TextView) view.findViewById(R.id.stop_check);
                    context2 = context;
                    i = R.xml.unselected_icon;
                }
                BatteryUtils.setSvg(textView, context2, i, 24.0f);
            }
        });
        return convertView;
    }
}
