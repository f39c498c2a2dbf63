/*
 * Reads LogConfig.enabled on each call, so turning it on takes effect at once; entries use the tag
 * "magic".
 */
package unnamed;

import android.util.Log;

/** Error log of the out-of-app popups, written only while logging is on. */
public final class LogUtils {

    public static void error(Throwable e) {
        if (LogConfig.enabled) {
            Log.e("magic", e.getMessage(), e);
        }
    }
}
