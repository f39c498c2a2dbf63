/*
 * A Volley NetworkImageView that always scales its picture with FIT_CENTER and fits its bounds to
 * the picture's aspect ratio.
 */
package com.fentedex.battery.util;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image that keeps the picture's own size (fitted inside the view, not cropped).
 */
public class OriginalNetworkImageView extends NetworkImageView {

    public OriginalNetworkImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    public OriginalNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These run after the super constructor, so they override any scaleType or
        // adjustViewBounds given in XML.
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
