/*
 * Marks the current row as done when its animation starts, hiding the loading view and showing the
 * finished view. It starts scanAnimator when that animation ends, so the next step follows only
 * after the row shows as done.
 */
package com.fentedex.battery.activity;

import android.view.View;
import android.view.animation.Animation;

import com.fentedex.battery.R;

final class ItemDoneListener implements android.view.animation.Animation.AnimationListener {
    final PowerSavingActivity activity;

    ItemDoneListener(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onAnimationEnd(Animation animation) {
        activity.scanAnimator.start();
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
        ((View) activity.itemViews.get(activity.itemIndex)).findViewById(R.id.laoding_progress).setVisibility(View.GONE);
        ((View) activity.itemViews.get(activity.itemIndex)).findViewById(R.id.optimize_fin).setVisibility(View.VISIBLE);
    }
}
