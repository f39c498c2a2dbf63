// Stand-in for Facebook Audience Network's NativeAd under its obfuscated name `j` (d = MediaCacheFlag.ALL).
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class j extends NativeAd {
    public static final EnumSet<MediaCacheFlag> d = MediaCacheFlag.ALL;

    public j(Context context, String placementId) {
        super(context, placementId);
    }
}
