/*
 * Acts only when the inner ad's scale animation starts, and picks huaweiInnerLayout's visibility
 * from adState there. End, repeat and cancel are empty.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

/**
 * Sets the inner ad's visibility when the scale animation starts. It is visible only in state 4
 * and hidden (8) otherwise.
 */
final class SaveResultInnerAdScaleListener implements Animator.AnimatorListener {
    final SaveResultActivity activity;

    SaveResultInnerAdScaleListener(SaveResultActivity saveResultActivity) {
        this.activity = saveResultActivity;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        if (this.activity.adState == 1) {
            this.activity.huaweiInnerLayout.setVisibility(8);
        } else if (this.activity.adState == 4) {
            // Visibility is set before the first scale frame, so in state 4 the layout first
            // appears at whatever scale the update listener applies.
            this.activity.huaweiInnerLayout.setVisibility(0);
        } else {
            int i = this.activity.adState;
            this.activity.huaweiInnerLayout.setVisibility(8);
        }
    }
}
