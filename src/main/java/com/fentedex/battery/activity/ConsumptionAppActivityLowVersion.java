/*
 * Same screen as its parent, with only the adapter changed.
 */
package com.fentedex.battery.activity;

import android.widget.BaseAdapter;

import unnamed.HighConsumptionLowVersionAdapter;

/** ConsumptionAppActivity for systems before Jelly Bean, with the older list rows. */
public class ConsumptionAppActivityLowVersion extends ConsumptionAppActivity {

    @Override
    protected BaseAdapter createAdapter() {
        // Called from the parent's onCreate after apps is filled.
        return new HighConsumptionLowVersionAdapter(this, apps);
    }
}
