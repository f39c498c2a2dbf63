package com.fentedex.battery.activity;

import android.animation.Animator;

/**
 * Raises panelAnimating when its panel animator starts and clears it when it ends, so detail
 * toggles are ignored while it runs. A cancel needs no handling because onAnimationEnd follows it.
 */
final class PanelAnimationStateListener2 implements android.animation.Animator.AnimatorListener {
    final PowerSavingActivity activity;

    PanelAnimationStateListener2(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        activity.panelAnimating = false;
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
        activity.panelAnimating = true;
    }
}
