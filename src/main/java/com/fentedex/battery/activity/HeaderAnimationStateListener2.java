/*
 * Raises headerAnimating when its header animator starts and clears it when it ends, so header
 * clicks are ignored while it runs. A cancel needs no handling because onAnimationEnd follows it.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class HeaderAnimationStateListener2 implements android.animation.Animator.AnimatorListener {
    final PowerSavingActivity activity;

    HeaderAnimationStateListener2(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        activity.headerAnimating = false;
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
        activity.headerAnimating = true;
    }
}
