/*
 * Slides the detail panel by setting its top margin to each animated Integer and reapplying the
 * params, which requests a new layout on every frame. Other margins are reset to zero.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class PanelMarginUpdateListener2 implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final PowerSavingActivity activity;

    PanelMarginUpdateListener2(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onAnimationUpdate(ValueAnimator valueanimator) {
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) activity.detailPanel.getLayoutParams();
        layoutparams.setMargins(0, ((Integer) valueanimator.getAnimatedValue()).intValue(), 0, 0);
        activity.detailPanel.setLayoutParams(layoutparams);
    }
}
