/*
 * Drives appGrid's top margin from the animator's Integer value on each frame, leaving the other
 * margins at 0; appGrid's params must be RelativeLayout.LayoutParams or the cast fails.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

final class BatterySaverActivity$26 implements ValueAnimator.AnimatorUpdateListener {
   final BatterySaverActivity activity;

   BatterySaverActivity$26(BatterySaverActivity activity) {
      this.activity = activity;
   }

   public void onAnimationUpdate(ValueAnimator animator) {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)activity.appGrid.getLayoutParams();
      layoutParams.setMargins(0, ((Integer)animator.getAnimatedValue()).intValue(), 0, 0);
      activity.appGrid.setLayoutParams(layoutParams);
   }
}
