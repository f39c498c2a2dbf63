/*
 * Listener for the result fade-out. On start it sets animationState to 4. On end it hides
 * resultView (8 is View.GONE) and starts the activity's fadeInAnimator, which must already be
 * assigned by then.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class CPUCoolerResultActivity$3
	implements Animator.AnimatorListener
{
	final CPUCoolerResultActivity activity;

	CPUCoolerResultActivity$3(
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
		(activity.resultView).setVisibility(8);
		(activity.fadeInAnimator).start();
	}

	@Override
	public final void onAnimationRepeat(Animator animator1)
	{
	}

	@Override
	public final void onAnimationStart(Animator animator1)
	{
		activity.animationState = 4;
	}
}
