/*
 * Expands or collapses the header on a click and swaps the arrow icon. Clicks that arrive while
 * headerAnimating is set are dropped, so a new animation does not start during one already
 * running.
 */
package com.fentedex.battery.activity;

import android.view.View;

import com.fentedex.battery.R;

final class ExpandClickListener implements android.view.View.OnClickListener {
    final PowerSavingActivity activity;

    ExpandClickListener(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onClick(View view) {
        if (!activity.expanded) {
            if (!activity.headerAnimating) {
                // Here the flag changes before the animation call, while the collapse branch
                // changes it first as well.
                activity.expanded = true;
                activity.expandHeader();
                activity.expandIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_open_icon));
            } else {
                return;
            }
        } else if (!activity.headerAnimating) {
            activity.expanded = false;
            activity.collapseHeader();
            activity.expandIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_close_icon));
        }
    }
}
