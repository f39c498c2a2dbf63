/*
 * Gives Volley's ImageLoader an in-memory bitmap cache, keyed by the string the loader passes in.
 */
package com.fentedex.battery.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of the pictures Volley's ImageLoader fetched (at most 20 of them).
 */
public class ImageCache implements ImageLoader.ImageCache {
    /**
     * sizeOf is not overridden, so each bitmap counts as 1 and the limit is 20 bitmaps whatever
     * their size; the least recently used one is dropped first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
