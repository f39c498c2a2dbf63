/*
 * Update listener for the 0 to 45 rotation stage. It sets rotationView's angle to the value and
 * its alpha to value / 45: 0 gives a clear view, 18 gives 0.4 and 45 gives full opacity.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class CPUCoolerResultActivity$19
	implements ValueAnimator.AnimatorUpdateListener
{
	final CPUCoolerResultActivity activity;

	CPUCoolerResultActivity$19(
			CPUCoolerResultActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueanimator)
	{
		int i = ((Integer)valueanimator.getAnimatedValue()).intValue();
		(activity.rotationView).setRotation(i);
		(activity.rotationView).setAlpha((float)i / 45F);
	}
}
