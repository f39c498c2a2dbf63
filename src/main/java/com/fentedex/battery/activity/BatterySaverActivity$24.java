/*
 * Moves appGrid vertically by setting its top margin to the animator's Integer value each frame;
 * the cast requires appGrid to sit in a RelativeLayout.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

final class BatterySaverActivity$24 implements ValueAnimator.AnimatorUpdateListener {
   final BatterySaverActivity activity;

   BatterySaverActivity$24(BatterySaverActivity activity) {
      this.activity = activity;
   }

   public void onAnimationUpdate(ValueAnimator animator) {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)activity.appGrid.getLayoutParams();
      layoutParams.setMargins(0, ((Integer)animator.getAnimatedValue()).intValue(), 0, 0);
      activity.appGrid.setLayoutParams(layoutParams);
   }
}
