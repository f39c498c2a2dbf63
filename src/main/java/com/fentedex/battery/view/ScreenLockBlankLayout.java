/*
 * Fills itself with the content of the blank_layout resource. Every constructor inflates that
 * resource and adds it as the only child, stretched to match this layout in both directions.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fentedex.battery.R;

public class ScreenLockBlankLayout extends RelativeLayout{
    public ScreenLockBlankLayout(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root ignores the layout parameters on the resource's root element,
        // so the MATCH_PARENT params added below set its size.
        View blankLayout = inflater.inflate(R.layout.blank_layout, null);
        addView(blankLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public ScreenLockBlankLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View blankLayout = inflater.inflate(R.layout.blank_layout, null);
        addView(blankLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Same inflation as the other constructors; the attribute and style values apply only to this
     * outer layout.
     */
    public ScreenLockBlankLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        View blankLayout = inflater.inflate(R.layout.blank_layout, null);
        addView(blankLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
