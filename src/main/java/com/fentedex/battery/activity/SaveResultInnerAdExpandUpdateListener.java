/*
 * Sets adLayoutInner's height to the animated int on every frame; a value of 300 gives a
 * full-width layout 300 pixels tall.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;

final class SaveResultInnerAdExpandUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener
{
	final SaveResultActivity activity;

	SaveResultInnerAdExpandUpdateListener(SaveResultActivity activity1)
	{
		activity = activity1;
	}

	public final void onAnimationUpdate(ValueAnimator valueanimator)
	{
		int i = ((Integer)valueanimator.getAnimatedValue()).intValue();
		// -1 is MATCH_PARENT, so the width fills the parent while the height follows the animated
		// value on every frame.
		android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(-1, i);
		activity.adLayoutInner.setLayoutParams(layoutparams);
	}
}
