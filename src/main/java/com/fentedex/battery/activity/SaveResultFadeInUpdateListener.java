/*
 * Copies the animated float onto resultInfoLayout's alpha on every frame of the animator it is
 * attached to.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class SaveResultFadeInUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener
{
	final SaveResultActivity activity;

	SaveResultFadeInUpdateListener(SaveResultActivity activity1)
	{
		activity = activity1;
	}

	public final void onAnimationUpdate(ValueAnimator valueanimator)
	{
		try
		{
			Float alpha = (Float)valueanimator.getAnimatedValue();
			// Exceptions are ignored so that a cast or view failure in one frame cannot stop the
			// animation.
			activity.resultInfoLayout.setAlpha(alpha.floatValue());
		}
		catch (Exception exception)
		{
		}
	}
}
