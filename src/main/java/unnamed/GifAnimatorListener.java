/*
 * Shows the fragment's energy background image when the pulse animator starts and hides it when
 * the animator ends, which also follows a cancel; cancel and repeat callbacks do nothing.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

class GifAnimatorListener implements Animator.AnimatorListener {

    private final QuickChargeFragment fragment;

    GifAnimatorListener(QuickChargeFragment quickChargeFragment) {

        fragment = quickChargeFragment;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        fragment.energyBgImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        fragment.energyBgImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {

    }


}
