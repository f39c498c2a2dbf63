/*
 * Click handler that builds a new ChargeDialog for the owning activity, passing 0 as its second
 * argument, and shows it on each click.
 */
package com.fentedex.battery.activity;

import android.view.View;

import com.fentedex.battery.view.dialog.ChargeDialog;

final class ChargeActivity$14 implements View.OnClickListener {
    final ChargeActivity activity;

    ChargeActivity$14(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        new ChargeDialog(this.activity, 0).show();
    }
}
