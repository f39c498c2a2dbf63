/*
 * Gives named access to four private SharedPreferences stores, for local and remote settings and
 * statistics, plus single-value helpers on the local stat store.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsProvider {

    public static synchronized SharedPreferences getLocalSettingShared(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; these getters synchronize on the class, so two of them
        // never run at once.
        return context.getSharedPreferences("com.fentedex.battery_preferences", 0);
    }

    public static synchronized SharedPreferences getLocalStatShared(Context context) {
        return context.getSharedPreferences("local_stat_preferences", 0);
    }

    public static synchronized SharedPreferences getRemoteSettingShared(Context context) {
        return context.getSharedPreferences("remote_setting_preferences", 0);
    }

    public static synchronized SharedPreferences getRemoteStatShared(Context context) {
        return context.getSharedPreferences("remote_stat_preferences", 0);
    }

    // Single values of the local stat store, as the out-of-app popup screens keep them.

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getLocalStatShared(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getLocalStatShared(context).getInt(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value but a crash before the write can lose it.
        getLocalStatShared(context).edit().putBoolean(key, value).apply();
    }

    public static void setInt(Context context, String key, int value) {
        getLocalStatShared(context).edit().putInt(key, value).apply();
    }

    public static void setLong(Context context, String key, long value) {
        getLocalStatShared(context).edit().putLong(key, value).apply();
    }
}
