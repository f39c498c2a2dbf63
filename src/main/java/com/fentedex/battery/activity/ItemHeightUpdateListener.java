/*
 * Sets the current scan row's height to each animated integer while keeping its present width. It
 * replaces the row's layout params with new LinearLayout params every frame, so any margins or
 * weight the row had are not carried over.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;
import android.view.View;

final class ItemHeightUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final PowerSavingActivity activity;

    ItemHeightUpdateListener(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onAnimationUpdate(ValueAnimator valueanimator) {
        int i = ((View) activity.itemViews.get(activity.itemIndex)).getWidth();
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(i, ((Integer) valueanimator.getAnimatedValue()).intValue());
        ((View) activity.itemViews.get(activity.itemIndex)).setLayoutParams(layoutparams);
    }
}
