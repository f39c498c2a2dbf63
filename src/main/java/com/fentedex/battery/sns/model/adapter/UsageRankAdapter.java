/*
 * Takes a bare list of RankUser and wraps each user in a RankEntry, so that RankRowAdapter can
 * show them; this list never holds ad rows. Values are shown through util_mAh.
 */
package com.fentedex.battery.sns.model.adapter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.fentedex.battery.R;
import com.fentedex.battery.sns.bean.RankEntry;
import com.fentedex.battery.sns.bean.RankUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A day's friends ranked by the power they used (value: mAh).
 */
public class UsageRankAdapter extends RankRowAdapter {

    public UsageRankAdapter(Context context, ArrayList<RankUser> users, RequestQueue requestQueue) {
        super(context, entries(users));
    }

    private static List<RankEntry> entries(List<RankUser> users) {
        // Null stays null, which RankRowAdapter counts as zero rows.
        if (users == null) {
            return null;
        }
        List<RankEntry> entries = new ArrayList<RankEntry>();
        for (RankUser user : users) {
            // One entry per user, keeping the order of the list.
            entries.add(new RankEntry(user));
        }
        return entries;
    }

    @Override
    String valueText(RankUser user) {
        return context.getString(R.string.util_mAh, user.value);
    }
}
