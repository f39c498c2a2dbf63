package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsProvider {

    public static synchronized SharedPreferences getLocalSettingShared(Context context) {
        // Mode 0 is MODE_PRIVATE. These file names identify existing stored data, so renaming one
        // starts with an empty store.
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
}
