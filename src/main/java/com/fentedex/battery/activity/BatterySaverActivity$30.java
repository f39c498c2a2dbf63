/*
 * Applies the animator's Integer value as optimizeContainer's top margin on each frame, zeroing
 * the other margins; the cast fails unless the container's parent gives it RelativeLayout params.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

final class BatterySaverActivity$30 implements ValueAnimator.AnimatorUpdateListener {
    final BatterySaverActivity activity;

    BatterySaverActivity$30(BatterySaverActivity activity) {
        this.activity = activity;
    }

    public void onAnimationUpdate(ValueAnimator animator) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.optimizeContainer.getLayoutParams();
        layoutParams.setMargins(0, ((Integer) animator.getAnimatedValue()).intValue(), 0, 0);
        activity.optimizeContainer.setLayoutParams(layoutParams);
    }
}
