/*
 * Update listener that fades resultView by setting its alpha to the animated Float. Any exception,
 * such as a value that is not a Float, is caught and ignored.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class CPUCoolerResultActivity$2
	implements ValueAnimator.AnimatorUpdateListener
{
	final CPUCoolerResultActivity activity;

	CPUCoolerResultActivity$2(
			CPUCoolerResultActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueanimator)
	{
		try {
			float f = ((Float)valueanimator.getAnimatedValue()).floatValue();
			(activity.resultView).setAlpha(f);
		} catch(Exception e) {}
	}
}
