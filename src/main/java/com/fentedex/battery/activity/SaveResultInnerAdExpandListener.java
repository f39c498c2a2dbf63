/*
 * Frames the step that grows adLayoutInner. At the start the layout is shown and huaweiInnerLayout
 * is hidden; at the end scaleInInnerAd runs the next step. Cancel does nothing, so a cancelled
 * animation still reaches scaleInInnerAd through onAnimationEnd.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class SaveResultInnerAdExpandListener implements android.animation.Animator.AnimatorListener
{
	final SaveResultActivity activity;

	SaveResultInnerAdExpandListener(SaveResultActivity activity1)
	{
		activity = activity1;
	}

	public final void onAnimationCancel(Animator animator)
	{
	}

	public final void onAnimationEnd(Animator animator)
	{
		// Moves on to the next step once this animation ends.
		SaveResultActivity.scaleInInnerAd(activity);
	}

	public final void onAnimationRepeat(Animator animator)
	{
	}

	public final void onAnimationStart(Animator animator)
	{
		// The inner ad layout is shown and the other inner layout is removed as the animation
		// starts.
		activity.adLayoutInner.setVisibility(0);
		activity.huaweiInnerLayout.setVisibility(8);
	}
}
