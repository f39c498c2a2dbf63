/*
 * Click listener that forwards a tap to the activity's onBackPressed, which does nothing until the
 * result animation has finished.
 */
package com.fentedex.battery.activity;

import android.view.View;

final class CPUCoolerResultActivity$15 implements View.OnClickListener {
	final CPUCoolerResultActivity activity;

	CPUCoolerResultActivity$15(
			CPUCoolerResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.onBackPressed();
	}

}
