/*
 * Listener for the flicker slide that starts the next stage of the result animation. On start it
 * shows flickerView and sets animationState to 1. On end it builds a 400 ms rotation from 0 to 45,
 * driven by the CPUCoolerResultActivity$19 update listener and followed by the
 * CPUCoolerResultActivity$20 listener.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

final class CPUCoolerResultActivity$18
	implements Animator.AnimatorListener
{
	final CPUCoolerResultActivity activity;

	CPUCoolerResultActivity$18(
			CPUCoolerResultActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAnimationCancel(Animator animator1)
	{
	}

	@Override
	public final void onAnimationEnd(Animator animator1)
	{
		ValueAnimator animator = ValueAnimator.ofInt(new int[] {
				0, 45 });
		animator.setDuration(400L);
		// A tension of 5 makes the value run past 45 before it settles, so the rotation stops with
		// a spring.
		animator.setInterpolator(new OvershootInterpolator(5F));
		animator.addUpdateListener(new CPUCoolerResultActivity$19(
			activity));
		animator.addListener(new CPUCoolerResultActivity$20(
			activity));
		animator.start();
	}

	@Override
	public final void onAnimationRepeat(Animator animator1)
	{
	}

	@Override
	public final void onAnimationStart(Animator animator1)
	{
		(activity.flickerView).setVisibility(View.VISIBLE);
		activity.animationState = 1;
	}
}
