/*
 * Adapter for a day's DailyUsageItem rows. It also holds appName, which AppUsageAdapter uses too
 * to turn package names into labels.
 */
package com.fentedex.battery.sns.model.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.sns.bean.DailyUsageItem;

import java.util.List;

/**
 * A day's apps ranked by the power they consumed: "app name  N mAh" (the package name when the
 * app is not installed).
 */
public class DailyUsageAdapter extends BaseAdapter {
    private final Context context;
    private final List<DailyUsageItem> items;

    public DailyUsageAdapter(Context context, List<DailyUsageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public DailyUsageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated on every call; convertView is never reused.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        DailyUsageItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(context.getString(R.string.sns_usage_row,
                appName(context, item.packageName), context.getString(R.string.util_mAh, item.consume)));
        return view;
    }

    /**
     * Asks PackageManager for the installed app's label; for a package that is not installed
     * NameNotFoundException is thrown, and the package name itself is shown. The lookup runs every
     * time a row is bound.
     */
    static String appName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
