/*
 * Opens the visible part of the result sequence. The flicker view is shown when its animation
 * begins, and when that animation ends, startRotationAnimation begins the rotation step. Cancel
 * and repeat do nothing.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;

final class SaveResultFlickerRiseListener implements android.animation.Animator.AnimatorListener
{
	final SaveResultActivity activity;

	SaveResultFlickerRiseListener(SaveResultActivity activity1)
	{
		activity = activity1;
	}

	public final void onAnimationCancel(Animator animator)
	{
	}

	public final void onAnimationEnd(Animator animator)
	{
		// Hands control to the next step of the result sequence when this animation ends.
		SaveResultActivity.startRotationAnimation(activity);
	}

	public final void onAnimationRepeat(Animator animator)
	{
	}

	public final void onAnimationStart(Animator animator)
	{
		// Visibility 0 is View.VISIBLE; the flicker view only appears once this animation actually
		// starts.
		activity.flickerView.setVisibility(0);
		// Stage marker set to 1 at start; later listeners raise it to 2, 3, 4, 5 and 6 as the
		// sequence advances.
		activity.animationStage = 1;
	}
}
