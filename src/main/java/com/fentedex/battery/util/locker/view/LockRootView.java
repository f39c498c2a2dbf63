/*
 * Root layout that hands each key event it dispatches to one stored listener before normal
 * dispatch, ignoring the listener's return value so children still receive the event.
 */
package com.fentedex.battery.util.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class LockRootView extends RelativeLayout {

    private OnKeyListener keyListener;

    public LockRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        if (keyListener != null) {
            keyListener.onKey(this, event.getKeyCode(), event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Stores the listener without calling super; only dispatchKeyEvent reads this field.
     */
    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        this.keyListener = listener;
    }
}
