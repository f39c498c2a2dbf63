/*
 * Plain adapter over FriendRankBean. It writes one friend_rank_row line per bean, with rank, fbId
 * and consume in that order, and reuses recycled rows.
 */
package com.fentedex.battery.sns.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.sns.bean.FriendRankBean;

import java.util.List;

/**
 * The friends' consumption ranking of the PB center: a row per friend with the rank, the
 * Facebook id and the mAh consumed.
 */
public class FriendRankAdapter extends BaseAdapter {
    private final Context context;
    private final List<FriendRankBean> ranks;

    public FriendRankAdapter(Context context, List<FriendRankBean> ranks) {
        this.context = context;
        this.ranks = ranks;
    }

    @Override
    public int getCount() {
        // No null check here, so the list passed in must not be null.
        return ranks.size();
    }

    @Override
    public Object getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids do not follow a friend when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused; the text is set on every call, so the old row's content is
            // replaced.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        FriendRankBean bean = ranks.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(context.getString(R.string.friend_rank_row, bean.rank, bean.fbId, bean.consume));
        return convertView;
    }
}
