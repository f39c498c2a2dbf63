/*
 * Chains one shared Animation across the icon views. Each end clears the animation from the icon
 * just finished and starts it on the next, until ten icons have run. After that it either sends a
 * message to the handler or ends the icon scan and moves to the next step.
 */
package com.fentedex.battery.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class IconAnimationListener implements Animation.AnimationListener {
    final PowerSavingActivity activity;

    IconAnimationListener(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onAnimationEnd(Animation animation) {
        activity.currentIconIndex = 1 + activity.currentIconIndex;
        // Animates the first ten icons one after another
        if (activity.currentIconIndex < 10) {
            ((ImageView) activity.iconViews.get(activity.currentIconIndex - 1)).clearAnimation();
            ((ImageView) activity.iconViews.get(activity.currentIconIndex)).startAnimation(activity.iconAnimation);
        } else if (activity.finishRequested) {
            activity.handler.sendEmptyMessage(2);
        } else {
            activity.finishIconScan();
            activity.startNextScanStep();
        }
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
        // The index can already be past the list, so it is bounds-checked before the view is
        // shown.
        if (activity.currentIconIndex < activity.iconViews.size()) {
            ((ImageView) activity.iconViews.get(activity.currentIconIndex)).setVisibility(View.VISIBLE);
        }
    }
}
