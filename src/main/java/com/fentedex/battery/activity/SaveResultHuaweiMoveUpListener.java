/*
 * When the animation it listens to ends, posts enableBack on the activity 1000 ms later. Start,
 * repeat and cancel do nothing, and a cancelled animation still ends here.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.os.Handler;

final class SaveResultHuaweiMoveUpListener implements android.animation.Animator.AnimatorListener
{
	final SaveResultActivity activity;

	SaveResultHuaweiMoveUpListener(SaveResultActivity activity1)
	{
		activity = activity1;
	}

	public final void onAnimationCancel(Animator animator)
	{
	}

	public final void onAnimationEnd(Animator animator)
	{
		(new Handler()).postDelayed(new Runnable() {

			public final void run()
			{
				SaveResultActivity.enableBack(activity);
			}
		}, 1000L);
	}

	public final void onAnimationRepeat(Animator animator)
	{
	}

	public final void onAnimationStart(Animator animator)
	{
	}
}
