/*
 * Sets topAnimating for the span of the animation it listens to, so the auto-scan toggle returns
 * early until the animation ends.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class BatterySaverActivity$27 implements android.animation.Animator.AnimatorListener {
   final BatterySaverActivity activity;

   BatterySaverActivity$27(BatterySaverActivity activity) {
      this.activity = activity;
   }

   /**
    * A cancelled Animator still reaches onAnimationEnd, so the flag is cleared without any code
    * here.
    */
   public void onAnimationCancel(Animator animator) {
   }

   public void onAnimationEnd(Animator animator) {
      activity.topAnimating = false;
   }

   public void onAnimationRepeat(Animator animator) {
   }

   public void onAnimationStart(Animator animator) {
      activity.topAnimating = true;
   }
}
