/*
 * Base of the ranking adapters. It holds the entries and builds every row, leaving subclasses only
 * valueText. Subclasses may set scrollToEnd, which getView runs whenever it binds the last
 * position. Each entry shows either a user, with this device's row coloured, or an ad's title.
 */
package com.fentedex.battery.sns.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.sns.bean.RankEntry;
import com.fentedex.battery.sns.bean.RankUser;

import java.util.List;

/**
 * Rows of the friends rankings: "No.rank name value"; the row of this device is green, an ad row
 * shows the ad's title. The last row tells the scroll-to-end listener.
 */
abstract class RankRowAdapter extends BaseAdapter {
    final Context context;
    private final List<RankEntry> entries;
    /**
     * Set by the subclasses' setters; while it is null, reaching the end does nothing.
     */
    Runnable scrollToEnd;

    RankRowAdapter(Context context, List<RankEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    /** The ranked value of one user as shown, with its unit. */
    abstract String valueText(RankUser user);

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return entries == null ? 0 : entries.size();
    }

    @Override
    public RankEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row each call means the green set for this device never carries over to another
        // user's row.
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        RankEntry entry = getItem(position);
        if (entry.user != null) {
            RankUser user = entry.user;
            // A null or empty name falls back to androidId.
            String name = user.name == null || user.name.length() == 0 ? user.androidId : user.name;
            text.setText(context.getString(R.string.sns_rank_row, user.rank, name, valueText(user)));
            if (entry.isMe) {
                text.setTextColor(Color.parseColor("#31BE1D"));
            }
        } else if (entry.nativeAd != null) {
            text.setText(entry.nativeAd.getAdTitle());
        }
        // Fires each time the last row is bound, e.g. position 9 of 10 entries, so scrolling away
        // and back fires it again; with one entry, the first row fires it.
        if (position == getCount() - 1 && scrollToEnd != null) {
            scrollToEnd.run();
        }
        return view;
    }

    /** Saved seconds as minutes. */
    static String minutes(Context context, String seconds) {
        // The cast truncates: "150" gives 2.5, shown as 2 minutes; a null or non-numeric string
        // makes parseDouble throw.
        return (long) (Double.parseDouble(seconds) / 60) + " " + context.getString(R.string.time_minute);
    }
}
