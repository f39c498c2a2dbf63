// Stand-in for Facebook Audience Network's MediaView: an empty view, there is never an ad to show.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the ad; the real view shows its media.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
