/*
 * Copies the progress animator's Integer value into scanPercent and the progress text on every
 * frame, so the stored percent and the label stay equal.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class BatterySaverActivity$19 implements ValueAnimator.AnimatorUpdateListener {
    final BatterySaverActivity activity;

    BatterySaverActivity$19(BatterySaverActivity activity) {
        this.activity = activity;
    }

    public void onAnimationUpdate(ValueAnimator animator) {
        activity.scanPercent = ((Integer) animator.getAnimatedValue()).intValue();
        activity.scanProgress.setText(activity.scanPercent + "");
    }
}
