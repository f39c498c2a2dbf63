/*
 * Update listener that moves flickerView vertically to each animated value, in pixels. The value
 * is cast to Integer, so it fits only an animator built with ValueAnimator.ofInt.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class CPUCoolerResultActivity$17
	implements ValueAnimator.AnimatorUpdateListener
{
	final CPUCoolerResultActivity activity;

	CPUCoolerResultActivity$17(
			CPUCoolerResultActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueanimator)
	{
		int i = ((Integer)valueanimator.getAnimatedValue()).intValue();
		((activity.flickerView)).setTranslationY(i);
	}
}
