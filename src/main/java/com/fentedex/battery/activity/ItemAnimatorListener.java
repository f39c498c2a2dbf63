/*
 * Animates the scan rows one at a time: each time a row's animator ends, itemIndex advances and
 * the next row gets itemAnimation. After the last row, the center circle view is wired to send
 * messages 1 and 2 to uiHandler and then started.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.view.View;

import com.fentedex.battery.R;
import com.fentedex.battery.view.ScanCircleCenterView;

final class ItemAnimatorListener implements android.animation.Animator.AnimatorListener {
    final PowerSavingActivity activity;

    ItemAnimatorListener(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        activity.itemIndex = 1 + activity.itemIndex;
        if (activity.itemIndex < activity.itemViews.size()) {
            ((View) activity.itemViews.get(activity.itemIndex)).startAnimation(activity.itemAnimation);
        } else {
            ScanCircleCenterView scancirclecenterview = (ScanCircleCenterView) activity.findViewById(R.id.sccv_center);
            // The listener is registered before startChange, so callbacks from this run reach
            // uiHandler.
            scancirclecenterview.setCircleChangeListener(new ScanCircleCenterView.CircleChangeListener() {

                @Override
                public final void onCircleIsFull() {
                    activity.uiHandler.sendEmptyMessage(1);
                }

                @Override
                public final void onFinish() {
                    activity.uiHandler.sendEmptyMessage(2);
                }

            });
            scancirclecenterview.startChange();
        }
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
        // Snaps the counter to 100 as the last row starts. For example, with 5 rows this happens
        // when itemIndex is 4.
        if (activity.itemIndex == -1 + activity.itemViews.size()) {
            activity.progressValue = 100;
            activity.progressText.setText("100");
        }
    }
}
