/*
 * Update listener that resizes adLayoutInner to the animator's current integer value on every
 * frame.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

final class MemoryBoostResultActivity$6
  implements ValueAnimator.AnimatorUpdateListener
{
  final MemoryBoostResultActivity activity;

  MemoryBoostResultActivity$6(MemoryBoostResultActivity paramMemoryBoostResultActivity)
  {
    this.activity = paramMemoryBoostResultActivity;
  }
  
  public final void onAnimationUpdate(ValueAnimator paramValueAnimator)
  {
    int i = ((Integer)paramValueAnimator.getAnimatedValue()).intValue();
    // Width -1 is MATCH_PARENT, so only the height follows the animation, e.g. an animated value
    // of 300 gives a full-width, 300-pixel-tall layout.
    this.activity.adLayoutInner.setLayoutParams(new LinearLayout.LayoutParams(-1, i));
  }
}
