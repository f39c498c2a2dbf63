/*
 * Per-frame update listener for an activity animation: each frame it unboxes the animated value as
 * a Float, reads the animated fraction, and reads the activity's sessionCounter.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class CPUCoolerResultActivity$6 implements ValueAnimator.AnimatorUpdateListener {
    final /* synthetic */ CPUCoolerResultActivity activity;

    CPUCoolerResultActivity$6(CPUCoolerResultActivity activity) {
        this.activity = activity;
    }

    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float f = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        float f2 = valueAnimator.getAnimatedFraction();
        int i = this.activity.sessionCounter;
    }
}
