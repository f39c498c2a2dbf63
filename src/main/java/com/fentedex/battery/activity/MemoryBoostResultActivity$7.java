/*
 * Animator listener that makes adLayoutInner visible as its animation starts and calls
 * MemoryBoostResultActivity.access$2600 on the stored activity when it ends; cancel and repeat do
 * nothing.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class MemoryBoostResultActivity$7
  implements Animator.AnimatorListener
{
  final MemoryBoostResultActivity activity;

  MemoryBoostResultActivity$7(MemoryBoostResultActivity paramMemoryBoostResultActivity)
  {
    this.activity = paramMemoryBoostResultActivity;
  }
  
  public final void onAnimationCancel(Animator paramAnimator) {}
  
  public final void onAnimationEnd(Animator paramAnimator)
  {
    MemoryBoostResultActivity.access$2600(this.activity);
  }
  
  public final void onAnimationRepeat(Animator paramAnimator) {}
  
  public final void onAnimationStart(Animator paramAnimator)
  {
    // 0 is View.VISIBLE, so the layout shows before the first animated frame is drawn.
    this.activity.adLayoutInner.setVisibility(0);
  }
}
