/*
 * Sets the fragment's charge arc to each frame's animated value, parsed through its string form,
 * for the settle-down animation.
 */
package unnamed;

import android.animation.ValueAnimator;

final class ArcUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SaverFragment fragment;

    ArcUpdateListener(SaverFragment saverFragment) {
        fragment = saverFragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        fragment.chargeArc.setProgress(Float.parseFloat(valueAnimator.getAnimatedValue().toString()));
    }
}
