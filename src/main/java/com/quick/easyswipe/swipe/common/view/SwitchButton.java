/*
 * Adds nothing to the platform Switch; its two constructors let it be built in code or inflated
 * from XML.
 */
package com.quick.easyswipe.swipe.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of an easy-swipe preference row.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
