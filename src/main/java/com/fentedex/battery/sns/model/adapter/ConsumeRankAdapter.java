/*
 * Ranks friends by consumption through RankRowAdapter, with the value shown through util_mAh. It
 * has no scroll-to-end setter of its own, so reaching the end does nothing unless scrollToEnd is
 * set from within the package.
 */
package com.fentedex.battery.sns.model.adapter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.fentedex.battery.R;
import com.fentedex.battery.sns.bean.RankEntry;
import com.fentedex.battery.sns.bean.RankUser;

import java.util.List;

/**
 * Friends ranked by the power they consumed (value: mAh).
 */
public class ConsumeRankAdapter extends RankRowAdapter {

    public ConsumeRankAdapter(Context context, List<RankEntry> entries, RequestQueue requestQueue) {
        super(context, entries);
    }

    @Override
    String valueText(RankUser user) {
        return context.getString(R.string.util_mAh, user.value);
    }
}
