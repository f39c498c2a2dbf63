// Stand-in for Huawei HMS Ads' Image (a native ad's icon); no ad is ever loaded.
package com.huawei.hms.ads;

import android.graphics.drawable.Drawable;

public abstract class Image {
    public abstract Drawable getDrawable();
}
