/*
 * Uses the animated int as the rotation view's angle in degrees and derives its alpha from the
 * same value, so spinning and fading in happen together.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class SaveResultRotationUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener
{
	final SaveResultActivity activity;

	SaveResultRotationUpdateListener(SaveResultActivity activity1)
	{
		activity = activity1;
	}

	public final void onAnimationUpdate(ValueAnimator valueanimator)
	{
		int i = ((Integer)valueanimator.getAnimatedValue()).intValue();
		activity.rotationView.setRotation(i);
		// Alpha rises with the angle: 0 degrees gives 0, 45 gives 1, and 90 would give 2.
		activity.rotationView.setAlpha((float)i / 45F);
	}
}
