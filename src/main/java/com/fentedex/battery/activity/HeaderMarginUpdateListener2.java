/*
 * Moves the header panel on each frame by setting its top margin to the animator's Integer value
 * and reapplying the params, which requests a new layout. Other margins are reset to zero.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class HeaderMarginUpdateListener2 implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final PowerSavingActivity activity;

    HeaderMarginUpdateListener2(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onAnimationUpdate(ValueAnimator valueanimator) {
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) activity.headerPanel.getLayoutParams();
        layoutparams.setMargins(0, ((Integer) valueanimator.getAnimatedValue()).intValue(), 0, 0);
        activity.headerPanel.setLayoutParams(layoutparams);
    }
}
