/*
 * Animator listener that makes innerAdLayout visible when its animation starts, only when the
 * activity's adMode equals 4; the end, cancel and repeat callbacks do nothing.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class MemoryBoostResultActivity$9
  implements Animator.AnimatorListener
{
  final MemoryBoostResultActivity activity;

  MemoryBoostResultActivity$9(MemoryBoostResultActivity paramMemoryBoostResultActivity)
  {
    this.activity = paramMemoryBoostResultActivity;
  }
  
  public final void onAnimationCancel(Animator paramAnimator) {}
  
  public final void onAnimationEnd(Animator paramAnimator) {}
  
  public final void onAnimationRepeat(Animator paramAnimator) {}
  
  public final void onAnimationStart(Animator paramAnimator)
  {
    if (this.activity.adMode != 1 && this.activity.adMode == 4) {
      // 0 is View.VISIBLE, so the view is shown before the first frame of its animation.
      this.activity.innerAdLayout.setVisibility(0);
    }
  }
}
