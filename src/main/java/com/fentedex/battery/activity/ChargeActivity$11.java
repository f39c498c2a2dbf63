/*
 * Click handler that logs the "open_charging" analytics event, asks BatteryUtils to open boost
 * charging for the owning activity, then hides the clicked view.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;

import android.view.View;

import com.flurry.android.FlurryAgent;

final class ChargeActivity$11 implements View.OnClickListener {
    final ChargeActivity activity;

    ChargeActivity$11(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FlurryAgent.logEvent("open_charging");
        BatteryUtils.openBoostCharging(this.activity);
        view.setVisibility(View.GONE);
    }
}
