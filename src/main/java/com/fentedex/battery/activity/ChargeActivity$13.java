/*
 * Touch listener that forwards each touch event to the activity's gestureDetector.
 */
package com.fentedex.battery.activity;

import android.view.MotionEvent;
import android.view.View;

final class ChargeActivity$13 implements View.OnTouchListener {
    final ChargeActivity activity;

    ChargeActivity$13(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        // Returning true marks every event as consumed, so the touched view's own touch handling
        // does not run.
        return true;
    }
}
