/*
 * Toggles the auto-scan section on click. autoScanEnabled chooses whether to hide or show its
 * items, and the title icon switches between the close and open drawables to match.
 */
package com.fentedex.battery.activity;

import android.view.View;

import com.fentedex.battery.R;

final class BatterySaverActivity$8 implements View.OnClickListener {
    final BatterySaverActivity activity;

    BatterySaverActivity$8(BatterySaverActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Taps that arrive while topAnimating is set are dropped in either branch, so a second tap
        // cannot start a reverse slide mid-animation.
        if (activity.autoScanEnabled) {
            if (activity.topAnimating) {
                return;
            }

            activity.autoScanEnabled = false;
            BatterySaverActivity.hideAutoScanItems(activity);
            activity.appTitleIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_close_icon));
        } else {
            if (activity.topAnimating) {
                return;
            }

            activity.autoScanEnabled = true;
            BatterySaverActivity.showAutoScanItems(activity);
            activity.appTitleIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_open_icon));
        }


    }
}
