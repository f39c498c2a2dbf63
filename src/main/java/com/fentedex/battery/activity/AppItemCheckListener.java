/*
 * Flips the tapped row's selection flag and swaps its check icon to match. The row's tag object
 * holds the selection state; the icon only mirrors it.
 */
package com.fentedex.battery.activity;

import android.view.View;
import android.widget.ImageView;

import com.fentedex.battery.R;

import unnamed.AppPowerGroup;
import unnamed.BatteryUtils;

final class AppItemCheckListener implements android.view.View.OnClickListener {
    final PowerSavingActivity activity;

    AppItemCheckListener(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    @Override
    public void onClick(View item) {
        // The row's tag must be an AppPowerGroup. Any other tag fails the cast, and a null tag
        // fails on the field access.
        AppPowerGroup appPowerGroup = (AppPowerGroup)item.getTag();
        appPowerGroup.selected = !appPowerGroup.selected;

        if(appPowerGroup.selected) {
            BatteryUtils.setSvg((ImageView)item.findViewById(R.id.check), activity, R.xml.selected1_icon, 24F);
        }else {
            BatteryUtils.setSvg((ImageView)item.findViewById(R.id.check), activity, R.xml.unselected_icon, 24F);
        }
    }
}
