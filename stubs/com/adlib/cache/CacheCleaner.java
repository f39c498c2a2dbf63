// Stand-in for the ad library's CacheCleaner: it keeps no cache, so there is nothing to clean.
package com.adlib.cache;

import android.content.Context;

public class CacheCleaner {
    public static void cleanCacheAsync(Context context) {
    }
}
