/*
 * Keeps the rating-prompt counters in the local-stat SharedPreferences, with no state held in this
 * class. Writes use commit, so they finish before the call returns, and their result is ignored.
 */
package unnamed;

import android.content.Context;

/**
 * Counters kept for the rating prompt: how many cleans were run, and how many times the prompt
 * was shown for the installed version (counted per version code).
 */
public final class CleanStats {

    public static int getCleanTimes(Context context) {
        // Returns 0 when no clean was ever recorded.
        return SharedPrefsProvider.getLocalStatShared(context).getInt("clean_times", 0);
    }

    public static void setCleanTimes(Context context, int times) {
        // Overwrites the stored count, so callers must pass the new total, for example the old
        // value plus one.
        SharedPrefsProvider.getLocalStatShared(context).edit().putInt("clean_times", times).commit();
    }

    public static int getShowTimesByVersion(Context context) {
        // Because the key includes the APK version, an upgrade starts a fresh count at 0, while
        // the old version's key stays in the file.
        return SharedPrefsProvider.getLocalStatShared(context)
                .getInt("rating_show_times_" + AppInfo.getApkVersion(context), 0);
    }

    public static void addShowTimesByVersion(Context context) {
        // Reads the current count through getShowTimesByVersion and writes it back plus one, so 2
        // becomes 3.
        SharedPrefsProvider.getLocalStatShared(context).edit()
                .putInt("rating_show_times_" + AppInfo.getApkVersion(context), getShowTimesByVersion(context) + 1).commit();
    }

    /** Whether the rating prompt was shown once already. */
    public static boolean isShownedRating(Context context) {
        // Returns false until setRatingHasShown has been called.
        return SharedPrefsProvider.getLocalStatShared(context).getBoolean("rating_has_shown", false);
    }

    public static void setRatingHasShown(Context context) {
        // Only ever writes true; nothing in this class sets the flag back.
        SharedPrefsProvider.getLocalStatShared(context).edit().putBoolean("rating_has_shown", true).commit();
    }

    /** Whether the user still lets the rating prompt show (until turned off, yes). */
    public static boolean getIsAgreeShowDialog(Context context) {
        // Returns true when the key was never written.
        return SharedPrefsProvider.getLocalStatShared(context).getBoolean("rating_agree_show_dialog", true);
    }
}
