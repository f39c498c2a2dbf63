/*
 * Ranks friends by saved time through RankRowAdapter. Seconds are converted with
 * RankRowAdapter.minutes, and the screen can set a listener for reaching the end of the list.
 */
package com.fentedex.battery.sns.model.adapter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.fentedex.battery.sns.bean.RankEntry;
import com.fentedex.battery.sns.bean.RankUser;

import java.util.List;

/**
 * Friends ranked by the battery time they saved (value: seconds), shown in minutes.
 */
public class SaverRankAdapter extends RankRowAdapter {

    /** What the list does on reaching its end; by default nothing. */
    public interface ScrollToEndListener {
        default void onScrollToEnd() {
        }
    }

    public SaverRankAdapter(Context context, List<RankEntry> entries, boolean daily, RequestQueue requestQueue) {
        super(context, entries);
    }

    /**
     * Wrapped in the Runnable that RankRowAdapter runs when the last row is bound; a later call
     * replaces the earlier listener.
     */
    public void setScrollToEndAction(final ScrollToEndListener listener) {
        scrollToEnd = new Runnable() {
            @Override
            public void run() {
                listener.onScrollToEnd();
            }
        };
    }

    @Override
    String valueText(RankUser user) {
        // For example, "600" seconds is shown as 10 followed by the time_minute text.
        return minutes(context, user.value);
    }
}
