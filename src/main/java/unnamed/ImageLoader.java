/*
 * Turns an installed app's icon into a bitmap of a given pixel size and keeps it, keyed by package
 * name, in one shared LRU cache. On a cache miss, loadImage loads the icon from the package
 * manager, falls back to the system default app icon, draws it onto a new bitmap and stores the
 * result. The short overload asks for a 40 dp square.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

public class ImageLoader {
    private static ImageLoader instance;
    private long maxCacheSize = Runtime.getRuntime().maxMemory();
    /**
     * The budget is one eighth of the VM heap limit in bytes, because sizeOf counts bytes; with a
     * 256 MB limit, 32 MB of bitmaps fit before the least recently used ones are evicted.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (this.maxCacheSize / 8)) {
        protected final void entryRemoved(boolean paramAnonymousBoolean, String paramAnonymousString, Bitmap paramAnonymousBitmap1, Bitmap paramAnonymousBitmap2) {
            super.entryRemoved(paramAnonymousBoolean, paramAnonymousString, paramAnonymousBitmap1, paramAnonymousBitmap2);
        }

        protected final int sizeOf(String paramAnonymousString, Bitmap paramAnonymousBitmap) {
            return paramAnonymousBitmap.getByteCount();
        }
    };

    private static Drawable loadAppIcon(Context paramContext, String packageName) {
        try {
            PackageManager packageManager = paramContext.getPackageManager();
            // Throws NameNotFoundException for a package that is not installed; the catch turns
            // that into null, so the caller draws the default icon instead.
            ApplicationInfo localApplicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return localApplicationInfo.loadIcon(packageManager);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    public static ImageLoader getInstance() {
        synchronized (ImageLoader.class) {
            if (instance == null)
                instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Keeps the first bitmap stored for a key; a later put for the same package is dropped.
     */
    public void addBitmapToMemoryCache(String paramString, Bitmap paramBitmap) {
        if (getBitmapFromMemCache(paramString) == null) {
            this.cache.put(paramString, paramBitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String paramString) {
        return this.cache.get(paramString);
    }

    public Bitmap loadImage(String packageName, Context paramContext) {
        int i = BatteryUtils.dpToPx(paramContext, 40);
        int j = BatteryUtils.dpToPx(paramContext, 40);
        return loadImage(packageName, paramContext, i, j);
    }

    public Bitmap loadImage(String paramString, Context paramContext, int paramInt1, int paramInt2) {
        // The key is only the package name, so a later call asking for a different size gets the
        // bitmap cached at the first size.
        Bitmap localBitmap = getBitmapFromMemCache(paramString);
        if (localBitmap == null) {
            Object drawable = loadAppIcon(paramContext, paramString);
            if (drawable == null) {
                drawable = paramContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
            // Icons with any transparency get ARGB_4444 to keep alpha, while opaque ones use
            // RGB_565, which has no alpha channel; both take 2 bytes per pixel.
            localBitmap = Bitmap.createBitmap(paramInt1, paramInt2, ((Drawable) drawable).getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);
            Canvas localCanvas = new Canvas(localBitmap);
            ((Drawable) drawable).setBounds(0, 0, paramInt1, paramInt2);
            ((Drawable) drawable).draw(localCanvas);
            addBitmapToMemoryCache(paramString, localBitmap);
        }

        return localBitmap;
    }
}
