/*
 * Copies each animated integer into progressValue and shows it as the counter text.
 * ItemAnimatorListener later forces both values to 100 when the last row starts.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class ProgressCounterUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final PowerSavingActivity activity;

    ProgressCounterUpdateListener(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void onAnimationUpdate(ValueAnimator valueanimator) {
        activity.progressValue = ((Integer) valueanimator.getAnimatedValue()).intValue();
        activity.progressText.setText((new StringBuilder()).append(activity.progressValue).toString());
    }
}
