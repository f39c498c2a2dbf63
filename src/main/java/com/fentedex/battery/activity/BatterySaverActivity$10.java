/*
 * Toggles the optimize option panel on each tap, using resultShown to choose the action. One tap
 * hides the option views; the next shows them and makes optimizeContainer visible. Taps are
 * ignored while bottomAnimating is set.
 */
package com.fentedex.battery.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.battery.R;

final class BatterySaverActivity$10 implements View.OnClickListener {
    final BatterySaverActivity activity;

    BatterySaverActivity$10(BatterySaverActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (activity.resultShown) {
            if (activity.bottomAnimating) {
                return;
            }

            BatterySaverActivity.hideOptionViews(activity);
            activity.resultShown = false;
            // The icon is swapped only after the flag flips, so the close or open drawable always
            // matches the new resultShown value.
            activity.optimizeStateIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_close_icon));
        } else {
            if (activity.bottomAnimating) {
                return;
            }

            BatterySaverActivity.showOptionViews(activity);
            activity.resultShown = true;
            activity.optimizeContainer.setVisibility(View.VISIBLE);
            activity.optimizeStateIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.item_open_icon));
        }


    }
}
