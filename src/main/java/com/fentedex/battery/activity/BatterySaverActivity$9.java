/*
 * Toggles the selection of the app power group stored in the clicked view's tag and redraws its
 * check mark as a 24-size SVG.
 */
package com.fentedex.battery.activity;

import unnamed.AppUtils2;

import android.view.View;
import android.widget.ImageView;

import com.fentedex.battery.R;

import unnamed.AppPowerGroup;
import unnamed.BatteryUtils;

final class BatterySaverActivity$9 implements View.OnClickListener {
   final BatterySaverActivity activity;

   BatterySaverActivity$9(BatterySaverActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      AppPowerGroup group = (AppPowerGroup)view.getTag();
      // Only selecting a group of type 3 or 4 needs AppUtils2.saveModePermissionCheck to pass;
      // deselecting, or selecting any other type, goes ahead without it.
      if (!group.selected && (group.type == 3 || group.type == 4) && !AppUtils2.saveModePermissionCheck(activity)) {
         return;
      }

      group.selected = group.selected ^ true;
      if (group.selected) {
         BatteryUtils.setSvg((ImageView)view.findViewById(R.id.check), activity, R.xml.selected1_icon, 24.0F);
      } else {
         BatteryUtils.setSvg((ImageView)view.findViewById(R.id.check), activity, R.xml.unselected_icon, 24.0F);
      }

   }
}
