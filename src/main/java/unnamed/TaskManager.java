/*
 * Answers from ActivityManager whether a package is alive. isInRunningProcessList matches a
 * process's name or any package that the process hosts. isInRunningService matches the package of
 * a running service's component. Both return false when the system gives no list.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Looks a package up among the running processes and running services.
 */
public final class TaskManager {
    private final ActivityManager activityManager;

    public TaskManager(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public final boolean isInRunningProcessList(String packageName) {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process counts if its name equals the package or if its pkgList holds the
                // package.
                if (process.processName != null && process.processName.equals(packageName)) {
                    return true;
                }
                if (process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(packageName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final boolean isInRunningService(String packageName) {
        // Integer.MAX_VALUE asks for every running service rather than a first few.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                // A null package name never matches, so the method returns false for it.
                if (service.service != null && packageName != null
                        && packageName.equals(service.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
