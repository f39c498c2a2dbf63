/*
 * Drives the step that fades in the result info layout and picks what follows it. The layout is
 * shown at the start. At the end, adState chooses between moving the ad layout up and showing the
 * scroll view with back re-enabled 800 ms later. loadNextAd runs at the end in both cases.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.os.Handler;

final class SaveResultFadeInListener implements android.animation.Animator.AnimatorListener
{
	final SaveResultActivity activity;

	SaveResultFadeInListener(SaveResultActivity activity1)
	{
		activity = activity1;
	}

	public final void onAnimationCancel(Animator animator)
	{
	}

	public final void onAnimationEnd(Animator animator)
	{
		// Stage 6 marks the end of this step; stage 5 was set when it started.
		activity.animationStage = 6;
		// A positive animState skips the delayed reveal; zero or a negative value shows the scroll
		// view and runs the next step 800 ms later.
		if (activity.adState > 0)
		{
			SaveResultActivity.moveHuaweiLayoutUp(activity);
		} else
		{
			// 0 is View.VISIBLE.
			activity.resultScroll.setVisibility(0);
			(new Handler()).postDelayed(new Runnable() {

				public final void run()
				{
					SaveResultActivity.enableBack(activity);
				}
			}, 800L);
		}
		// This runs on both branches, and right away, before the delayed runnable fires.
		SaveResultActivity.loadNextAd(activity);
	}

	public final void onAnimationRepeat(Animator animator)
	{
	}

	public final void onAnimationStart(Animator animator)
	{
		activity.animationStage = 5;
		// The layout is made visible at the start so that its alpha animation can be seen.
		activity.resultInfoLayout.setVisibility(0);
	}
}
