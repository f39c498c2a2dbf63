/*
 * Adapts a raw list of BatteryStat rows to two-line system list items. Row views are reused, and
 * every time is formatted with one SimpleDateFormat.
 */
package com.fentedex.battery.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.battery.model.database.BatteryStat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the battery_stat dump: the recorded state over the time it was recorded.
 */
public class Database1Adapter extends BaseAdapter {
    private final Context context;
    /**
     * Raw list: every element must be a BatteryStat, or the cast in getView throws
     * ClassCastException.
     */
    private final List items;
    /**
     * One formatter per adapter, used only from getView; it uses the device's locale and time
     * zone, to the second.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public Database1Adapter(Context context, List items) {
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
        // The position doubles as the id, since rows carry no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; otherwise convertView's two text
            // views are reused.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // text2 hands the long to Date, which reads it as epoch milliseconds.
        BatteryStat stat = (BatteryStat) items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(stat.state);
        // findAllItems puts the row's timestamp into duration.
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(format.format(new Date(stat.duration)));
        return convertView;
    }
}
