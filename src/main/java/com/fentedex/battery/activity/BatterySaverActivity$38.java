/*
 * Dismisses the guide overlay on click by hiding all three guide masks and the advanced mask
 * together; this listener never shows them again.
 */
package com.fentedex.battery.activity;

import android.view.View;

final class BatterySaverActivity$38 implements View.OnClickListener {
   final BatterySaverActivity activity;

   BatterySaverActivity$38(BatterySaverActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      activity.guideMask1.setVisibility(View.GONE);
      activity.guideMask2.setVisibility(View.GONE);
      activity.guideMask3.setVisibility(View.GONE);
      activity.advancedMask.setVisibility(View.GONE);
   }
}
