/*
 * Listens to a result-screen animation and moves the activity's animationState from 5 at start to
 * 6 at end. At start it also shows resultInfoLayout. At end it calls access$2100 when
 * sessionCounter is positive; otherwise it shows resultScroll and runs access$2200 after 800 ms.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;

final class CPUCoolerResultActivity$5 implements Animator.AnimatorListener {
    final /* synthetic */ CPUCoolerResultActivity activity;

    CPUCoolerResultActivity$5(CPUCoolerResultActivity activity) {
        this.activity = activity;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        this.activity.animationState = 6;
        // A sessionCounter of zero or below falls through to the scroll reveal and the delayed
        // call.
        if (this.activity.sessionCounter > 0) {
            CPUCoolerResultActivity.access$2100(this.activity);
            return;
        }
        this.activity.resultScroll.setVisibility(View.VISIBLE);
        (new Handler()).postDelayed(new Runnable() {

            public final void run() {
                CPUCoolerResultActivity.access$2200(CPUCoolerResultActivity$5.this.activity);
            }
        }, 800L);
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
        this.activity.animationState = 5;
        this.activity.resultInfoLayout.setVisibility(View.VISIBLE);
    }
}
