// Stand-in for the house-ad app wall's grid adapter: one cell per ad, its item text.
package com.fentedex.battery.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AppWallAdapter extends BaseAdapter {
    private final Context context;
    private final List ads;

    public AppWallAdapter(Context context, AppWallActivity activity, List ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        view.setText(String.valueOf(ads.get(position)));
        return view;
    }
}
