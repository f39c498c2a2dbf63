/*
 * Caches decoded bitmaps by request URL for Volley's ImageLoader, with an LruCache that drops the
 * least recently used images once their byte total passes the limit.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for Volley's ImageLoader: the images of the last 10 MB, counted in bytes.
 */
public class BitmapCache implements ImageLoader.ImageCache {
    /**
     * The limit is 10,485,760 bytes and is measured in sizeOf units; without the sizeOf override
     * each entry would count as 1.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Gives each bitmap's pixel-buffer size, so a bitmap with 400 row bytes and 100 rows
            // counts 40,000 bytes toward the limit.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
