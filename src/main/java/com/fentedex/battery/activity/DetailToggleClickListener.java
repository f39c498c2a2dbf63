/*
 * Opens or closes the detail panel on each click, with detailExpanded as the open flag. Clicks are
 * ignored while panelAnimating is set, and the panel animator listeners set and clear that flag.
 */
package com.fentedex.battery.activity;

import android.view.View;

import com.fentedex.battery.R;

final class DetailToggleClickListener implements android.view.View.OnClickListener {
    final PowerSavingActivity activity;

    DetailToggleClickListener(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onClick(View view) {
        if (activity.detailExpanded) {
            if (!activity.panelAnimating) {
                activity.collapseDetailPanel();
                activity.detailExpanded = false;
                activity.detailIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_close_icon));
            } else {
                return;
            }
        } else if (!activity.panelAnimating) {
            activity.expandDetailPanel();
            activity.detailExpanded = true;
            // Only opening sets visibility here. Closing leaves the panel's visibility unchanged.
            activity.detailPanel.setVisibility(View.VISIBLE);
            activity.detailIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_open_icon));
        }
    }
}
