/*
 * Fills the charge arc frame by frame and, on the final frame, chains a 1500 ms animator from 100
 * down to the fragment's batteryLevel, replacing progressAnimator.
 */
package unnamed;

import android.animation.ValueAnimator;

final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SaverFragment fragment;

    ProgressUpdateListener(SaverFragment saverFragment) {
        fragment = saverFragment;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        fragment.chargeArc.setProgress(Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
        // At level 100 nothing follows; e.g. at 65 the arc settles at 65.
        if (valueAnimator.getAnimatedFraction() >= 1 && fragment.batteryLevel != 100) {
            fragment.progressAnimator = ValueAnimator.ofFloat(100, fragment.batteryLevel);
            fragment.progressAnimator.setDuration(1500);
            fragment.progressAnimator.addUpdateListener(new ArcUpdateListener(fragment));
            fragment.progressAnimator.start();
        }
    }
}
