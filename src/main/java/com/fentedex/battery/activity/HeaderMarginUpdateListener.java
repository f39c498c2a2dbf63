/*
 * Slides the header panel by writing each animated integer into the top margin of its
 * RelativeLayout params and reapplying them every frame. The animator must supply Integer values,
 * and left, right and bottom margins are forced to zero.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class HeaderMarginUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final PowerSavingActivity activity;

    HeaderMarginUpdateListener(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onAnimationUpdate(ValueAnimator valueanimator) {
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) activity.headerPanel.getLayoutParams();
        layoutparams.setMargins(0, ((Integer) valueanimator.getAnimatedValue()).intValue(), 0, 0);
        activity.headerPanel.setLayoutParams(layoutparams);
    }
}
