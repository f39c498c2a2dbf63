/*
 * Returns four private SharedPreferences stores, one per fixed file name: local settings, remote
 * settings, remote statistics and guide settings. Each getter is static synchronized, so
 * concurrent callers take turns on the class lock.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class LockerPreferences {

    /**
     * Every call asks the Context again by file name instead of holding a field, so nothing here
     * needs initialising first.
     */
    public static synchronized SharedPreferences getLocalSettingShared(Context ctx) {
        return ctx.getSharedPreferences("com.fentedex.battery.locker_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferences getRemoteSettingShared(Context ctx) {
        return ctx.getSharedPreferences("com.fentedex.battery.locker_remote_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferences getRemoteStatShared(Context ctx) {
        return ctx.getSharedPreferences("com.fentedex.battery.locker_remote_stat_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferences getGuideSettingShared(Context ctx) {
        return ctx.getSharedPreferences("com.fentedex.battery.locker_guide_preferences", Context.MODE_PRIVATE);
    }
}
