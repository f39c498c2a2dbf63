/*
 * Keeps the activity's headerAnimating flag in step with a header animator, which
 * ExpandClickListener reads to ignore clicks. The flag is raised on start and cleared on end; a
 * cancel is followed by onAnimationEnd, which clears it.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class HeaderAnimationStateListener implements android.animation.Animator.AnimatorListener {
    final PowerSavingActivity activity;

    HeaderAnimationStateListener(PowerSavingActivity powersavingactivity) {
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
