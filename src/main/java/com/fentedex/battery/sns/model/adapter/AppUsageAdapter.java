/*
 * Adapts a list of WeeklyDetailsActivity.AppUsageItem to one-line rows. Each app is named through
 * DailyUsageAdapter.appName, and its consumption is formatted to one decimal.
 */
package com.fentedex.battery.sns.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.sns.activity.WeeklyDetailsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The week's apps with the days they were used and the mAh they consumed.
 */
public class AppUsageAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied: changes to the caller's list show after notifyDataSetChanged.
     */
    private final ArrayList<WeeklyDetailsActivity.AppUsageItem> items;
    private final Context context;

    public AppUsageAdapter(ArrayList<WeeklyDetailsActivity.AppUsageItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WeeklyDetailsActivity.AppUsageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated on every call; convertView is never reused.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        WeeklyDetailsActivity.AppUsageItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(context.getString(R.string.sns_app_usage_row,
                DailyUsageAdapter.appName(context, item.packageName), item.usageDays,
                context.getString(R.string.util_mAh, new DecimalFormat("0.0").format(item.consumeMah))));
        return view;
    }
}
