/*
 * Looks up the home launcher's package and the first foreground process for the given Context, and
 * returns "" instead of null, so callers can compare strings without null checks.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The home launcher's package and the package in the foreground.
 */
public final class ForegroundTracker {
    private final Context context;

    public ForegroundTracker(Context context) {
        this.context = context;
    }

    public final String getHomeLauncherPkg() {
        String launcher = ProcessManager.getLauncherPackageName(context);
        // A null launcher name from ProcessManager becomes "".
        return launcher == null ? "" : launcher;
    }

    /** The first foreground process, "" when none is. */
    public final String getCurrentPkg() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, so the loop is skipped then and "" is returned.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // Returns the process name unchanged, so a process named with a suffix such as
                    // ":remote" comes back with that suffix. The first foreground process in list
                    // order wins.
                    return process.processName;
                }
            }
        }
        return "";
    }
}
