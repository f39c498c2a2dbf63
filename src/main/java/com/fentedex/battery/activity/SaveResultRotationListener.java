/*
 * Links the rotation step to the twinkle pulse and then to the result fade. At the start the
 * rotation view is shown and stage 2 is set. At the end a new 800 ms scale animator is built for
 * the twinkle view. When that animator starts, it also runs the rotate_anim2 view animation and
 * sets stage 3. When it ends, it hides the twinkle view and calls startResultFadeAnimation. A
 * fresh animator is made on every end, so the pulse runs once each time the rotation ends.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fentedex.battery.R;

final class SaveResultRotationListener implements android.animation.Animator.AnimatorListener
{
	final SaveResultActivity activity;

	SaveResultRotationListener(SaveResultActivity activity1)
	{
		activity = activity1;
	}

	public final void onAnimationCancel(Animator animator)
	{
	}

	public final void onAnimationEnd(Animator animator)
	{
		// The twinkle view becomes visible before the pulse starts, so its first frames can be
		// seen.
		activity.twinkleView.setVisibility(0);
		// The scale goes 0 to 1 and back to 0 over 800 ms, so the view grows and then shrinks
		// away.
		ValueAnimator scaleAnimator = ValueAnimator.ofFloat(new float[] {
			0.0F, 1.0F, 0.0F
		});
		scaleAnimator.setDuration(800L);
		scaleAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {

			public final void onAnimationUpdate(ValueAnimator valueanimator)
			{
				Float scale = (Float)valueanimator.getAnimatedValue();
				activity.twinkleView.setScaleX(scale.floatValue());
				activity.twinkleView.setScaleY(scale.floatValue());
			}
		});
		scaleAnimator.addListener(new android.animation.Animator.AnimatorListener() {

			public final void onAnimationCancel(Animator animator)
			{
			}

			public final void onAnimationEnd(Animator animator)
			{
				// Visibility 8 is View.GONE; it hides the view once the pulse is over, before the
				// next step runs.
				activity.twinkleView.setVisibility(8);
				SaveResultActivity.startResultFadeAnimation(activity);
			}

			public final void onAnimationRepeat(Animator animator)
			{
			}

			public final void onAnimationStart(Animator animator)
			{
				// A rotation runs alongside the scale pulse, starting at the same moment.
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim2);
				// The rotation is a view Animation, separate from scaleAnimator, so its length
				// comes from the resource and not from the 800 ms set here.
				activity.twinkleView.startAnimation(animation);
				// Stage 3 follows stage 2, which the outer listener sets on its start.
				activity.animationStage = 3;
			}
		});
		scaleAnimator.start();
	}

	public final void onAnimationRepeat(Animator animator)
	{
	}

	public final void onAnimationStart(Animator animator)
	{
		// The rotation view is shown at the start, so its alpha-driven fade-in is visible.
		activity.rotationView.setVisibility(0);
		activity.animationStage = 2;
	}
}
