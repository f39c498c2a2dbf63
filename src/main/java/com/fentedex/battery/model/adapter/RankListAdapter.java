package com.fentedex.battery.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.SocialAccountHelper;
import com.fentedex.battery.bean.RankUserInfo;

import java.util.List;

/**
 * Rows of the saver ranking. The list mixes RankUserInfo rows with the markers "total_cers" (the
 * header: how many are ranked), "partition" (a gap before this device's part of the ranking) and
 * "no_user_data" (this device has no place yet), and the ad objects; an ad without content shows
 * nothing.
 */
public class RankListAdapter extends BaseAdapter {
    private final Context context;
    private List items;
    private final boolean loggedIn;
    private final SocialAccountHelper socialHelper;
    private final boolean hasUserData;
    private final int totalCount;

    public RankListAdapter(Context context, List items, boolean loggedIn, SocialAccountHelper socialHelper,
                           boolean hasUserData, int totalCount) {
        this.context = context;
        this.items = items;
        this.loggedIn = loggedIn;
        this.socialHelper = socialHelper;
        this.hasUserData = hasUserData;
        this.totalCount = totalCount;
    }

    public void setData(List items) {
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
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        Object item = items.get(position);
        if ("total_cers".equals(item)) {
            text.setText(context.getString(R.string.rank_total_users, totalCount));
        } else if ("partition".equals(item)) {
            text.setText("...");
        } else if ("no_user_data".equals(item)) {
            text.setText(R.string.rank_no_user_data);
        } else if (item instanceof RankUserInfo) {
            RankUserInfo user = (RankUserInfo) item;
            String name = user.name == null || user.name.length() == 0 ? user.deviceId : user.name;
            text.setText(context.getString(R.string.rank_row_saved, user.rank, name, (int) (user.saveTime / 60000)));
            if (user.highlighted) {
                text.setTextColor(Color.parseColor("#31BE1D"));
            }
        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }
}
