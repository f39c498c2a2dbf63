/*
 * Raises bottomAnimating at the start of the animation it listens to and lowers it at the end, so
 * taps on the option panel toggle are dropped in between.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class BatterySaverActivity$31 implements Animator.AnimatorListener {
    final BatterySaverActivity activity;

    BatterySaverActivity$31(BatterySaverActivity activity) {
        this.activity = activity;
    }

    /**
     * A cancel also ends in onAnimationEnd on an Animator, which clears the flag.
     */
    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
        activity.bottomAnimating = false;
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
        activity.bottomAnimating = true;
    }
}
