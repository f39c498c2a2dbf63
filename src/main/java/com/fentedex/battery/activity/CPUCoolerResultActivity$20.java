/*
 * Listener for the rotation stage that runs the rest of the result animation. On start it shows
 * rotationView and sets animationState to 2. On end it shows twinkleView and plays an 800 ms scale
 * pulse, while a rotate_anim2 view animation spins the view and animationState is 3. When the
 * pulse ends it hides twinkleView, shows resultView and builds two 800 ms animators stored on the
 * activity. fadeOutAnimator fades resultView, and its CPUCoolerResultActivity$3 listener then
 * starts fadeInAnimator, which fades resultInfoLayout in.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fentedex.battery.R;

final class CPUCoolerResultActivity$20
	implements Animator.AnimatorListener
{
	final CPUCoolerResultActivity activity;

	CPUCoolerResultActivity$20(
			CPUCoolerResultActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAnimationCancel(Animator animator)
	{
	}

	@Override
	public final void onAnimationEnd(Animator animator)
	{
		(activity.twinkleView).setVisibility(View.VISIBLE);
		// Three keyframes make the view grow to full size at the midpoint, 400 ms in, and shrink
		// back to nothing by 800 ms.
		ValueAnimator valueanimator = ValueAnimator.ofFloat(new float[] {
				0.0F, 1.0F, 0.0F });
		valueanimator.setDuration(800L);
		valueanimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public final void onAnimationUpdate(ValueAnimator valueanimator1)
			{
				float f = ((Float)valueanimator1.getAnimatedValue()).floatValue();
				(activity.twinkleView).setScaleX(f);
				(activity.twinkleView).setScaleY(f);
			}

		});
		valueanimator.addListener(new Animator.AnimatorListener() {

			@Override
			public final void onAnimationCancel(Animator animator1)
			{
			}

			@Override
			public final void onAnimationEnd(Animator animator1)
			{
				(activity.twinkleView).setVisibility(View.GONE);
				(activity.resultView).setVisibility(View.VISIBLE);
				activity.fadeOutAnimator = ValueAnimator.ofFloat(new float[] {
						1.0F, 0.0F });
				(activity.fadeOutAnimator).addUpdateListener(new CPUCoolerResultActivity$2(
					activity));
				(activity.fadeOutAnimator).addListener(new CPUCoolerResultActivity$3(
					activity));
				(activity.fadeOutAnimator).setDuration(800L);
				// fadeInAnimator must be assigned before fadeOutAnimator starts, because the
				// CPUCoolerResultActivity$3 listener reads this field when the fade-out ends and
				// starts it.
				activity.fadeInAnimator = ValueAnimator.ofFloat(new float[] {
						0.0F, 1.0F });
				(activity.fadeInAnimator).addUpdateListener(new CPUCoolerResultActivity$4(
					activity));
				(activity.fadeInAnimator).addListener(new CPUCoolerResultActivity$5(
					activity));
				(activity.fadeInAnimator).setDuration(800L);
				(activity.fadeOutAnimator).start();
			}

			@Override
			public final void onAnimationRepeat(Animator animator1)
			{
			}

			@Override
			public final void onAnimationStart(Animator animator1)
			{
				// This older view Animation runs on the same view alongside the scale pulse;
				// neither waits for the other.
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim2);
				(activity.twinkleView).startAnimation(animation);
				activity.animationState = 3;
			}

		});
		valueanimator.start();
	}

	@Override
	public final void onAnimationRepeat(Animator animator)
	{
	}

	@Override
	public final void onAnimationStart(Animator animator)
	{
		(activity.rotationView).setVisibility(View.VISIBLE);
		activity.animationState = 2;
	}
}
