/*
 * Places huaweiLayout at the animated float as an absolute Y position within its parent, not as an
 * offset, so the animator's start and end values are positions.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class SaveResultHuaweiMoveUpUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener
{
	final SaveResultActivity activity;

	SaveResultHuaweiMoveUpUpdateListener(SaveResultActivity activity1)
	{
		activity = activity1;
	}

	public final void onAnimationUpdate(ValueAnimator valueanimator)
	{
		// The animator has to produce Float values, or this cast fails.
		float f = ((Float)valueanimator.getAnimatedValue()).floatValue();
		// The return value is discarded; the call has no effect here.
		valueanimator.getAnimatedFraction();
		// Only animState 4 moves the layout; state 1 and every other value leave it where it is.
		if (activity.adState != 1)
		{
			if (activity.adState == 4)
			{
				activity.huaweiLayout.setY(f);
				return;
			}
		}
	}
}
