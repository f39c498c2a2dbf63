/*
 * Keeps topAnimating true while the animation it is attached to runs, and the auto-scan toggle
 * drops taps while the flag is set.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class BatterySaverActivity$25 implements android.animation.Animator.AnimatorListener {
   final BatterySaverActivity activity;

   BatterySaverActivity$25(BatterySaverActivity activity) {
      this.activity = activity;
   }

   /**
    * Cancel needs no work, because an Animator also calls onAnimationEnd after a cancel, and that
    * clears the flag.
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
