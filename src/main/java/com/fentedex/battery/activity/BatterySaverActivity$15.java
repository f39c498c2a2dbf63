/*
 * Chains the slide-in of the option views: each end moves optionIndex on and animates the next
 * view. After the last one it starts the center circle change, whose callbacks post messages 1 and
 * 2 to titleHandler.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.view.View;

import com.fentedex.battery.R;
import com.fentedex.battery.view.ScanCircleCenterView;

final class BatterySaverActivity$15 implements android.animation.Animator.AnimatorListener {
   final BatterySaverActivity activity;

   BatterySaverActivity$15(BatterySaverActivity activity) {
      this.activity = activity;
   }

   public void onAnimationCancel(Animator animator) {
   }

   public void onAnimationEnd(Animator animator) {
      activity.optionIndex++;
      // With three option views, the ends at index 0 and 1 start views 1 and 2; the end at index 2
      // makes optionIndex 3 and falls through to the circle.
      if (activity.optionIndex < activity.optionViews.size()) {
         ((View)activity.optionViews.get(activity.optionIndex)).startAnimation(activity.slideInAnimation);
      } else {
         ScanCircleCenterView centerView = (ScanCircleCenterView)activity.findViewById(R.id.sccv_center);
         centerView.setCircleChangeListener(new com.fentedex.battery.view.ScanCircleCenterView.CircleChangeListener() {
            public final void onCircleIsFull() {
               activity.titleHandler.sendEmptyMessage(1);
            }

            public final void onFinish() {
               activity.titleHandler.sendEmptyMessage(2);
            }
         });
         centerView.startChange();
      }

   }

   public void onAnimationRepeat(Animator animator) {
   }

   public void onAnimationStart(Animator animator) {
      // Pins the progress at 100 as the last view starts, whatever value the progress animator
      // last set.
      if (activity.optionIndex == activity.optionViews.size() - 1) {
         activity.scanPercent = 100;
         activity.scanProgress.setText("100");
      }

   }
}
