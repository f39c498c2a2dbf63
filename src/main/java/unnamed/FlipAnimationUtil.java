/*
 * Slides a ViewFlipper to its next child. Each call builds new out and in animations, sets them on
 * the flipper and then calls showNext, so they replace any animations set before.
 */
package unnamed;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Turns a ViewFlipper to its next child with a slide.
 */
public final class FlipAnimationUtil {

    public enum FlipDirection {
        LEFT_RIGHT
    }

    /**
     * For a parent 1080 px wide, the in-animation starts 1080 px to the right and ends at 0, while
     * the out-animation moves the shown child from 0 to 1080 px to the left. Both last the given
     * number of milliseconds.
     */
    public static void flipTransition(ViewFlipper viewFlipper, FlipDirection direction, long duration) {
        // LEFT_RIGHT: the shown child leaves to the left and the next one comes in from the right.
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        out.setDuration(duration);
        in.setDuration(duration);
        // The accelerating curve starts slowly and ends fast.
        out.setInterpolator(new AccelerateInterpolator());
        in.setInterpolator(new AccelerateInterpolator());
        // The animations must be set before showNext, because showNext plays whatever animations
        // the flipper holds at that moment.
        viewFlipper.setOutAnimation(out);
        viewFlipper.setInAnimation(in);
        // After the last child, showNext wraps around to the first.
        viewFlipper.showNext();
    }
}
