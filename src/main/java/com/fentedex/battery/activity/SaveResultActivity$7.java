package com.fentedex.battery.activity;

import android.animation.Animator;
import android.os.Handler;

final class SaveResultActivity$7 implements android.animation.Animator.AnimatorListener
{
	final SaveResultActivity activity;

	SaveResultActivity$7(SaveResultActivity activity1)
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
