/*
 * Update listener that sets resultInfoLayout's alpha to the animated Float and ignores any
 * exception. The activity attaches it to fadeInAnimator's 0 to 1 sweep.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class CPUCoolerResultActivity$4
	implements ValueAnimator.AnimatorUpdateListener
{
	final CPUCoolerResultActivity activity;

	CPUCoolerResultActivity$4(
			CPUCoolerResultActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueanimator)
	{
		try {
			float f = ((Float)valueanimator.getAnimatedValue()).floatValue();
			(activity.resultInfoLayout).setAlpha(f);
		} catch(Exception e) { }
	}
}
