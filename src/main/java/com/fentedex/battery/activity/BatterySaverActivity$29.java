/*
 * Keeps bottomAnimating true while the animation it listens to runs; the option panel toggle
 * ignores taps while this flag is set.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class BatterySaverActivity$29 implements Animator.AnimatorListener {
    final BatterySaverActivity activity;

    BatterySaverActivity$29(BatterySaverActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing is needed on cancel, since an Animator calls onAnimationEnd after cancelling, and
     * that resets the flag.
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
