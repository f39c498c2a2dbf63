/*
 * Animator listener that waits one second after its animation ends and then calls
 * MemoryBoostResultActivity.access$2400 on the stored activity; the cancel, repeat and start
 * callbacks do nothing.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.os.Handler;

final class MemoryBoostResultActivity$5
  implements Animator.AnimatorListener
{
  final MemoryBoostResultActivity activity;

  MemoryBoostResultActivity$5(MemoryBoostResultActivity paramMemoryBoostResultActivity)
  {
    this.activity = paramMemoryBoostResultActivity;
  }
  
  public final void onAnimationCancel(Animator paramAnimator) {}
  
  public final void onAnimationEnd(Animator paramAnimator)
  {
    // The no-argument Handler is bound to the looper of the thread delivering onAnimationEnd, so
    // the delayed call runs on that same thread.
    new Handler().postDelayed(new Runnable()
    {
      public final void run()
      {
        MemoryBoostResultActivity.access$2400(MemoryBoostResultActivity$5.this.activity);
      }
    }, 1000L);
  }
  
  public final void onAnimationRepeat(Animator paramAnimator) {}
  
  public final void onAnimationStart(Animator paramAnimator) {}
}
