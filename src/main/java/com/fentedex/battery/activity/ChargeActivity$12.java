/*
 * Click handler that broadcasts an intent with action "action_remove_finish_charge_maintain", with
 * today's date from BatteryUtils under the "date" extra, then hides the clicked view.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;

import android.content.Intent;
import android.view.View;


final class ChargeActivity$12 implements View.OnClickListener {
    final ChargeActivity activity;

    ChargeActivity$12(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent("action_remove_finish_charge_maintain");
        intent.putExtra("date", BatteryUtils.getTodayDate());
        // The broadcast is sent through the owning activity's context, so any receiver registered
        // for this action string gets it.
        this.activity.sendBroadcast(intent);
        view.setVisibility(View.GONE);
    }
}
