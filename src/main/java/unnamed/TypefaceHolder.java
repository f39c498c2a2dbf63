/*
 * Keeps one process-wide Typeface loaded from an asset path. init must run before getTypeface,
 * which throws IllegalStateException while none is loaded, and a later init replaces the held
 * Typeface.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * holder of Typeface
 */
public final class TypefaceHolder {
    private static Typeface typeface;

    public static Typeface getTypeface() {
        if (typeface==null) {
            throw new IllegalStateException();
        }
        return typeface;
    }

    public static void init(AssetManager assetManager, String path) {
        typeface = Typeface.createFromAsset(assetManager, path);
    }
}
