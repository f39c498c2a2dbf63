/*
 * Click listener that opens ChargeShowActivity2. The held activity serves as both the Intent's
 * context and the caller of startActivity.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.view.View;

final class CPUCoolerResultActivity$14 implements View.OnClickListener {
	final CPUCoolerResultActivity activity;

	CPUCoolerResultActivity$14(
			CPUCoolerResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, ChargeShowActivity2.class);
		activity.startActivity(intent);
	}

}
