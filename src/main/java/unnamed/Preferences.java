/*
 * Wraps one of two shared-preference files, chosen at construction, and turns resource ids into
 * keys and defaults on every read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock screen's settings, read by string-resource key: the key is the resource's text, and a
 * default is another resource. Type 1 reads the app lock's own settings, any other type the
 * settings written during the lock's setup guide.
 */
public final class Preferences {

    private final Context context;
    private final SharedPreferences prefs;

    public Preferences(Context context, int type) {
        this.context = context;
        // Any type other than 1, including 0 or a negative value, selects the guide settings.
        prefs = type == 1 ? LockerPreferences.getLocalSettingShared(context)
                : LockerPreferences.getGuideSettingShared(context);
    }

    /** null when unset. */
    public String getString(int keyRes) {
        return prefs.getString(context.getString(keyRes), null);
    }

    public String getString(int keyRes, int defRes) {
        return prefs.getString(context.getString(keyRes), context.getString(defRes));
    }

    public boolean getBoolean(int keyRes, int defBoolRes) {
        // The default comes from a boolean resource, not from a string.
        return prefs.getBoolean(context.getString(keyRes), context.getResources().getBoolean(defBoolRes));
    }

    /** The stored text as a number; the default's number when unset or not a number. */
    public int parseInt(int keyRes, int defRes) {
        try {
            // A stored "abc" falls back to the default resource's number; if that text is not a
            // number either, the second parse throws.
            return Integer.parseInt(getString(keyRes, defRes));
        } catch (NumberFormatException e) {
            return Integer.parseInt(context.getString(defRes));
        }
    }

    /** The lock mode the app lock stores: 0 for a pattern, 1 for a PIN. */
    public int getCurrentLockTypeInt() {
        // Read by a literal key rather than a resource, defaulting to 0 when unset.
        return prefs.getInt("locker_setting_locker_mode", 0);
    }
}
