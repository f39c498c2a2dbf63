/*
 * Shows apps ranked by their share of a total. Each row gets an icon, a name, a percentage text
 * and a progress bar, all computed as 100 * size / totalValue, plus a stop area. The stop area
 * responds to clicks only when the entry has a package name and BatteryUtils reports the app as
 * running. A click then opens the app's details through PBApplication, and a toast appears if that
 * fails. Icons are looked up on first bind and cached on the entry.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.fentedex.battery.view.BatteryProgressBar;

import java.util.ArrayList;
import java.util.List;

public final class RankingAdapter extends BaseAdapter {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    List<AppEntry2> items = new ArrayList<AppEntry2>();
    long totalValue;

    public RankingAdapter(List<AppEntry2> list, Context ctr,long total) {
        super();
        items = list;
        context = ctr;
        totalValue = total;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final AppEntry2 getItem(int position) {
        // A null list yields a null item.
        return items != null ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppEntry2 entry = getItem(position);
        View view;
        if (convertView == null) {
            view = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.ranking_item, null);
        } else {
            view = convertView;
        }
        ImageView icon = (ImageView) view.findViewById(R.id.ranking_item_img);
        RelativeLayout mStop = (RelativeLayout) view.findViewById(R.id.stop_layout);
        TextView mStopButton = (TextView) view.findViewById(R.id.stop);
        TextView mBattery_percentage = (TextView) view.findViewById(R.id.percentage_text);
        BatteryProgressBar mProgressBar = (BatteryProgressBar) view.findViewById(R.id.ranking_battery_progress);

        // The division is done in floating point. For example, size 250 with totalValue 10000
        // gives 2.5, which is formatted as "2.50" into percent_s. A zero totalValue yields
        // Infinity or NaN rather than an exception.
        double percentage = (100.00 * items.get(position).size) / totalValue;
        
        String percentageStr = context.getString(R.string.percent_s, String.format("%.2f", percentage));
        
        if (entry.packageName != null) {
            // The icon is fetched once and stored on the entry, so later binds skip the lookup. A
            // null result falls back to the system default app icon.
            if (entry.icon == null) {
                entry.icon = BatteryUtils.getPackageIcon(context, entry.packageName);
            }
            if (entry.icon != null) {
                icon.setImageDrawable(entry.icon);
            } else {
                icon.setImageResource(android.R.drawable.sym_def_app_icon);
            }
        } else {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        TextView appName = (TextView) view.findViewById(R.id.name_text);
        appName.setText(entry.appName);
        
        // Shares at or below 0.01 show a 0.01 floor instead of "0.00". The floor is passed as a
        // number, not as the formatted string used otherwise.
        if (percentage <= 0.01) {
        	mBattery_percentage.setText(context.getString(R.string.percent_s, 0.01));
        } else {
        	mBattery_percentage.setText(percentageStr);
        }
        
        // The progress bar takes the same 100 * size / totalValue value, unformatted.
        double itemPercentage = (100.00 * items.get(position).size) / totalValue;
     
        mProgressBar.setProgress((float)itemPercentage);

        // The listener is set on every bind, and cleared in the two inactive cases, so a recycled
        // view never keeps a previous row's click handler.
        View.OnClickListener listener;
        if (entry.packageName == null) {
            // Entries without a package get the same colors as running apps but no click handler.
            mStop.setBackgroundColor(BatteryUtils.getIntColor(context, R.attr.bottom_button_bg));
            mStopButton.setTextColor(BatteryUtils.getIntColor(context, R.attr.attention_text_color));
            listener = null;
        } else if (BatteryUtils.isAppRunning(context, entry.packageName)) {
            mStop.setBackgroundColor(BatteryUtils.getIntColor(context, R.attr.bottom_button_bg));
            mStopButton.setTextColor(BatteryUtils.getIntColor(context, R.attr.attention_text_color));
            // The entry is tagged so the handler opens details for the row's current entry.
            mStop.setTag(entry);
            listener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppEntry2 entry = (AppEntry2) v.getTag();
                    // A false return means the details screen could not be opened.
                    if (!PBApplication.showInstalledAppDetails(context, entry.packageName, 0)) {
                        Toast.makeText(context, R.string.unable_open_details, Toast.LENGTH_LONG).show();
                    }
                }
            };
        } else {
            // Apps that are not running get the card background and dimmed text.
            mStop.setBackgroundColor(BatteryUtils.getIntColor(context, R.attr.card_background_bg));
            mStopButton.setTextColor(context.getResources().getColor(R.color.text_level50));
            listener = null;
        }
        mStop.setOnClickListener(listener);
        return view;
    }

}
