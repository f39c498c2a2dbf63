/*
 * Moves the detail panel on each frame by writing the animator's Integer value into the top margin
 * of its RelativeLayout params and reapplying them. Left, right and bottom margins are forced to
 * zero.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class PanelMarginUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final PowerSavingActivity activity;

    PanelMarginUpdateListener(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onAnimationUpdate(ValueAnimator valueanimator) {
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) activity.detailPanel.getLayoutParams();
        layoutparams.setMargins(0, ((Integer) valueanimator.getAnimatedValue()).intValue(), 0, 0);
        activity.detailPanel.setLayoutParams(layoutparams);
    }
}
