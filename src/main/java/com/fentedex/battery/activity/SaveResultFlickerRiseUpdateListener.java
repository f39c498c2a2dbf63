/*
 * Uses the animator's integer value as the flicker view's vertical translation on every frame; a
 * value of -40 puts the view 40 pixels above its laid-out position.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

/**
 * Moves the flicker view by the animated offset, which goes from 0 to a negative value, so the
 * view rises.
 */
final class SaveResultFlickerRiseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SaveResultActivity activity;

    SaveResultFlickerRiseUpdateListener(SaveResultActivity saveResultActivity) {
        this.activity = saveResultActivity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator has to produce Integer values, or this cast fails.
        int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.activity.flickerView.setTranslationY((float) intValue);
    }
}
