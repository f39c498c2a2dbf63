/*
 * Ranks friends by CO2 through RankRowAdapter. This class supplies only the value text and a
 * setter for the scroll-to-end action.
 */
package com.fentedex.battery.sns.model.adapter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.fentedex.battery.R;
import com.fentedex.battery.sns.bean.RankEntry;
import com.fentedex.battery.sns.bean.RankUser;

import java.util.List;

/**
 * Friends ranked by the CO2 their saving kept out of the air (value: mg).
 */
public class CersRankAdapter extends RankRowAdapter {

    /** What the list does on reaching its end; by default nothing. */
    public interface ScrollToEndAction {
        /**
         * The empty default lets an implementation leave the method out.
         */
        default void onScrollToEnd() {
        }
    }

    /**
     * Redeclaring the method without a body makes implementers provide it.
     */
    public interface ScrollToEndListener extends ScrollToEndAction {
        void onScrollToEnd();
    }

    public CersRankAdapter(List<RankEntry> entries, Context context, boolean daily, RequestQueue requestQueue) {
        super(context, entries);
    }

    public void setScrollToEndAction(final ScrollToEndAction action) {
        // Wrapped in the Runnable that RankRowAdapter runs when the last row is bound; a later
        // call replaces the earlier action.
        scrollToEnd = new Runnable() {
            @Override
            public void run() {
                action.onScrollToEnd();
            }
        };
    }

    @Override
    String valueText(RankUser user) {
        // The raw value, then a space, then the unit_mg text.
        return user.value + " " + context.getString(R.string.unit_mg);
    }
}
