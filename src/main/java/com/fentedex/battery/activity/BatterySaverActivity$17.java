/*
 * Follows the slide of the current option view: at its start the loading spinner gives way to the
 * finished mark, and at its end headerAnimator starts.
 */
package com.fentedex.battery.activity;

import android.view.View;
import android.view.animation.Animation;

import com.fentedex.battery.R;

final class BatterySaverActivity$17 implements Animation.AnimationListener {
   final BatterySaverActivity activity;

   BatterySaverActivity$17(BatterySaverActivity activity) {
      this.activity = activity;
   }

   public void onAnimationEnd(Animation animation) {
      activity.headerAnimator.start();
   }

   public void onAnimationRepeat(Animation animation) {
   }

   public void onAnimationStart(Animation animation) {
      ((View)activity.optionViews.get(activity.optionIndex)).findViewById(R.id.laoding_progress).setVisibility(View.GONE);
      ((View)activity.optionViews.get(activity.optionIndex)).findViewById(R.id.optimize_fin).setVisibility(View.VISIBLE);
   }
}
