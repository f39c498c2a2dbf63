/*
 * Sets the current option view's height each frame from the animator's Integer value, keeping the
 * view's current width.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

final class BatterySaverActivity$16 implements ValueAnimator.AnimatorUpdateListener {
   final BatterySaverActivity activity;

   BatterySaverActivity$16(BatterySaverActivity activity) {
      this.activity = activity;
   }

   public void onAnimationUpdate(ValueAnimator animator) {
      // Each frame installs a new LinearLayout.LayoutParams, so margins or weight set earlier on
      // this view are dropped; optionIndex must point at an existing view.
      int width = ((View)activity.optionViews.get(activity.optionIndex)).getWidth();
      int height = ((Integer)animator.getAnimatedValue()).intValue();
      ((View)activity.optionViews.get(activity.optionIndex)).setLayoutParams(new LinearLayout.LayoutParams(width, height));
   }
}
