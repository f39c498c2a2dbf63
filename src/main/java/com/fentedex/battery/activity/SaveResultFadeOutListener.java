/*
 * Chains the result view's fade-out to the fade-in: stage 4 is set at the start, and at the end
 * the result view is hidden and fadeInAnimator is started. Cancel does nothing, so a cancelled
 * fade-out still moves on through onAnimationEnd.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class SaveResultFadeOutListener implements android.animation.Animator.AnimatorListener
{
	final SaveResultActivity activity;

	SaveResultFadeOutListener(SaveResultActivity activity)
	{
		this.activity = activity;
	}

	public final void onAnimationCancel(Animator animator)
	{
	}

	public final void onAnimationEnd(Animator animator)
	{
		// The result view is removed from layout before the fade-in starts, so both views never
		// show at once.
		activity.resultView.setVisibility(8);
		activity.fadeInAnimator.start();
	}

	public final void onAnimationRepeat(Animator animator)
	{
	}

	public final void onAnimationStart(Animator animator)
	{
		// Stage marker 4 means this step has begun.
		activity.animationStage = 4;
	}
}
