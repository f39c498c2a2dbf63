package unnamed;

import android.content.Context;

/**
 * Counters kept for the rating prompt: how many cleans were run, and how many times the prompt
 * was shown for the installed version (counted per version code).
 */
public final class CleanStats {

    public static int getCleanTimes(Context context) {
        return SharedPrefsProvider.getLocalStatShared(context).getInt("clean_times", 0);
    }

    public static void setCleanTimes(Context context, int times) {
        SharedPrefsProvider.getLocalStatShared(context).edit().putInt("clean_times", times).commit();
    }

    public static int getShowTimesByVersion(Context context) {
        return SharedPrefsProvider.getLocalStatShared(context)
                .getInt("rating_show_times_" + AppInfo.getApkVersion(context), 0);
    }
}
