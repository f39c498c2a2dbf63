/*
 * On every frame of the pulse animator, copies the animated value (0.1 to 1.3) to both scale axes
 * of the energy image and sets its alpha.
 */
package unnamed;

import android.animation.ValueAnimator;

class ScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    private final QuickChargeFragment fragment;

    ScaleAnimatorListener(QuickChargeFragment quickChargeFragment) {

        fragment = quickChargeFragment;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        float val = (Float) animation.getAnimatedValue();
        fragment.energyBgImage.setScaleY(val);
        fragment.energyBgImage.setScaleX(val);
        // Alpha is capped at 0.3 and only drops in the last 30% of each cycle: fraction 0.5 gives
        // 0.3, and fraction 0.9 gives 0.1.
        float alpha = (float) Math.min((1.0f - animation.getAnimatedFraction()), 0.3);
        fragment.energyBgImage.setAlpha(alpha);
    }
}
