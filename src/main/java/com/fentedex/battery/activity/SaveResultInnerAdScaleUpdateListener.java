/*
 * Applies the animated float to both scaleX and scaleY of huaweiInnerLayout, so it keeps its
 * aspect ratio. The state test matches SaveResultInnerAdScaleListener, so the layout is scaled
 * only in the state in which that listener makes it visible.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

/**
 * Scales the inner ad from 0 to 1 when a Huawei ad is showing. In any other state the updates are
 * ignored.
 */
final class SaveResultInnerAdScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SaveResultActivity activity;

    SaveResultInnerAdScaleUpdateListener(SaveResultActivity saveResultActivity) {
        this.activity = saveResultActivity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // The test comes down to adState == 4, since a value of 1 already fails the second part.
        if (this.activity.adState != 1 && this.activity.adState == 4) {
            this.activity.huaweiInnerLayout.setScaleX(floatValue);
            this.activity.huaweiInnerLayout.setScaleY(floatValue);
        }
    }
}
