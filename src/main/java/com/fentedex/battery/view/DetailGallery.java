/*
 * Only forwards the two constructors; scrolling and flinging are the platform Gallery's own
 * behaviour.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The app wall's "top 3" gallery, which AppWallActivity slides on by a fling every few seconds.
 */
public class DetailGallery extends Gallery {

    public DetailGallery(Context context) {
        super(context);
    }

    public DetailGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
