package com.fentedex.battery.activity;

import android.animation.Animator;

/**
 * Keeps the activity's panelAnimating flag in step with a detail-panel animator, which
 * DetailToggleClickListener reads to ignore clicks. The flag is raised on start and cleared on
 * end, and onAnimationEnd also follows a cancel.
 */
final class PanelAnimationStateListener implements android.animation.Animator.AnimatorListener {
    final PowerSavingActivity activity;

    PanelAnimationStateListener(PowerSavingActivity powersavingactivity) {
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
