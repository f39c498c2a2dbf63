/*
 * Moves optimizeContainer vertically by setting its top margin to the animator's Integer value
 * each frame; its params must be RelativeLayout.LayoutParams, and the left, right and bottom
 * margins are forced to 0.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

final class BatterySaverActivity$28 implements ValueAnimator.AnimatorUpdateListener {
    final BatterySaverActivity activity;

    BatterySaverActivity$28(BatterySaverActivity activity) {
        this.activity = activity;
    }

    public void onAnimationUpdate(ValueAnimator animator) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.optimizeContainer.getLayoutParams();
        layoutParams.setMargins(0, ((Integer) animator.getAnimatedValue()).intValue(), 0, 0);
        activity.optimizeContainer.setLayoutParams(layoutParams);
    }
}
