/*
 * A setting row with a title, an icon and an arrow image, all found after inflation, with setters
 * for the title and icon.
 */
package com.quick.easyswipe.swipe.common.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

public class PreferenceTitle
        extends SwipePreference {
    private ImageView arrowView;
    private ImageView iconView;
    private TextView titleView;

    public PreferenceTitle (Context paramContext) {
        this(paramContext, null);
    }

    public PreferenceTitle (Context paramContext, AttributeSet paramAttributeSet) {
        this(paramContext, paramAttributeSet, 0);
    }

    public PreferenceTitle (Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields are null until this runs, so the setters must be called only after inflation;
        // a layout without these ids also leaves them null.
        this.titleView = ((TextView) findViewById(R.id.preference_title));

        this.iconView = ((ImageView) findViewById(R.id.preference_icon));
        this.arrowView = ((ImageView) findViewById(R.id.preference_arraw));
    }

    public void setIcon(Drawable d) {
        // The icon becomes visible whenever a drawable is supplied, even if the layout starts with
        // it hidden.
        this.iconView.setVisibility(View.VISIBLE);
        this.iconView.setImageDrawable(d);
    }

    public void setTitle(int paramInt) {
        // Goes through getResources rather than the context, then uses the String overload.
        setTitle(getResources().getString(paramInt));
    }

    public void setTitle(String paramString) {
        this.titleView.setText(paramString);
    }
}
