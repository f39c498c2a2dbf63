/*
 * Plays the scale animation across the app icons one at a time: each end advances iconIndex and
 * starts the next icon. After index 9 it either posts message 2 to uiHandler or stops and loads a
 * fresh batch of icons.
 */
package com.fentedex.battery.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class BatterySaverActivity$13 implements Animation.AnimationListener {
   final BatterySaverActivity activity;

   BatterySaverActivity$13(BatterySaverActivity activity) {
      this.activity = activity;
   }

   public void onAnimationEnd(Animation animation) {
      activity.iconIndex++;
      // Indices up to 9 are read here, so appIcons must hold at least ten views; for example,
      // iconIndex 3 clears icon 2 and animates icon 3.
      if (activity.iconIndex < 10) {
         ((ImageView)activity.appIcons.get(activity.iconIndex - 1)).clearAnimation();
         ((ImageView)activity.appIcons.get(activity.iconIndex)).startAnimation(activity.iconScaleAnimation);
      } else if (activity.scanFinished) {
         activity.uiHandler.sendEmptyMessage(2);
      } else {
         BatterySaverActivity.finishIconAnimation(activity);
         activity.loadAppIcons();
      }

   }

   public void onAnimationRepeat(Animation animation) {
   }

   public void onAnimationStart(Animation animation) {
      if (activity.iconIndex < activity.appIcons.size()) {
         ((ImageView)activity.appIcons.get(activity.iconIndex)).setVisibility(View.VISIBLE);
      }

   }
}
