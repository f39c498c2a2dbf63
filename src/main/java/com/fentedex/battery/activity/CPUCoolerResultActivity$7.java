/*
 * Listener for another result-screen animation whose only effect is at its end, where it posts
 * access$2200 on the activity to run 1000 ms later; start, repeat and cancel do nothing.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.os.Handler;

final class CPUCoolerResultActivity$7 implements Animator.AnimatorListener {
    final /* synthetic */ CPUCoolerResultActivity activity;

    CPUCoolerResultActivity$7(CPUCoolerResultActivity activity) {
        this.activity = activity;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    /**
     * Cancelling an Animator also calls onAnimationEnd, so a cancelled animation still schedules
     * the delayed call.
     */
    public final void onAnimationEnd(Animator animator) {
        (new Handler()).postDelayed(new Runnable() {

            public final void run() {
                CPUCoolerResultActivity.access$2200(CPUCoolerResultActivity$7.this.activity);
            }
        }, 1000L);
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
    }
}
