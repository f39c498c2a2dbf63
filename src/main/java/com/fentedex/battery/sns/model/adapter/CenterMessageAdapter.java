/*
 * Lists CenterMessageBean reports in the platform's two-line row: the date on top, and beneath it
 * the updateAt label followed by the update time.
 */
package com.fentedex.battery.sns.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.sns.model.database.CenterMessageBean;

import java.util.ArrayList;

/**
 * Rows of the report history: the day a report covers over the time it was updated.
 */
public class CenterMessageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<CenterMessageBean> reports;

    public CenterMessageAdapter(Context context, ArrayList<CenterMessageBean> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The bean's own id is returned, so ids follow reports rather than positions.
        return reports.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; both texts are set on every call, so no stale content
        // survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        CenterMessageBean bean = reports.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.date);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(context.getString(R.string.updateAt) + bean.time);
        return convertView;
    }
}
