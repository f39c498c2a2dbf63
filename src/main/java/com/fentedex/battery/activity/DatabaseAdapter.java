/*
 * Adapts a raw list of BatteryBean rows to two-line system list items, joining fields into plain
 * strings with no formatting.
 */
package com.fentedex.battery.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.battery.model.database.BatteryBean;

import java.util.List;

/**
 * Rows of the battery_usage dump: uid and name over the current and total energy.
 */
public class DatabaseAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Every element must be a BatteryBean; the cast in getView throws otherwise.
     */
    private final List items;

    public DatabaseAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Fields are joined by plain concatenation, so a null field prints as "null". Example:
        // startTime 5 and duration 30 show as "5 / 30".
        BatteryBean bean = (BatteryBean) items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.type + " " + bean.packageName + " " + bean.title);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(bean.startTime + " / " + bean.duration);
        return convertView;
    }
}
