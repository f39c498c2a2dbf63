/*
 * Update listener that applies the animator's current float to innerAdLayout as a uniform X and Y
 * scale, but only while the activity's adMode equals 4; for every other mode each frame is
 * ignored.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class MemoryBoostResultActivity$8
  implements ValueAnimator.AnimatorUpdateListener
{
  final MemoryBoostResultActivity activity;

  MemoryBoostResultActivity$8(MemoryBoostResultActivity paramMemoryBoostResultActivity)
  {
    this.activity = paramMemoryBoostResultActivity;
  }
  
  public final void onAnimationUpdate(ValueAnimator paramValueAnimator)
  {
    float f = ((Float)paramValueAnimator.getAnimatedValue()).floatValue();
    if (this.activity.adMode != 1 && this.activity.adMode == 4)
    {
      this.activity.innerAdLayout.setScaleX(f);
      this.activity.innerAdLayout.setScaleY(f);
    }
  }
}
