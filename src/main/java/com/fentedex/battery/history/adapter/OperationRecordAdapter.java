package com.fentedex.battery.history.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.battery.history.data.HistoryRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the operation history: what was done and to which mode, above the time it was done.
 */
public class OperationRecordAdapter extends BaseAdapter {
    private final Context context;
    private final List records;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public OperationRecordAdapter(Context context, List records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        HistoryRecord record = (HistoryRecord) records.get(position);
        String name = record.getMode_name() == null ? "" : ": " + record.getMode_name();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(record.getDescription() + name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(format.format(new Date(record.getTimestamp())));
        return convertView;
    }
}
