/*
 * Sets resultView's alpha to the animator's current float on every frame; 1 leaves the view opaque
 * and 0 makes it fully transparent.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class SaveResultFadeOutUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener
{
	final SaveResultActivity activity;

	SaveResultFadeOutUpdateListener(SaveResultActivity activity1)
	{
		activity = activity1;
	}

	public final void onAnimationUpdate(ValueAnimator valueanimator)
	{
		try
		{
			Float float1 = (Float)valueanimator.getAnimatedValue();
			// Any failure in the cast or alpha update is swallowed so that one bad frame cannot
			// stop the animation.
			activity.resultView.setAlpha(float1.floatValue());
		}
		catch (Exception exception)
		{
		}
	}
}
