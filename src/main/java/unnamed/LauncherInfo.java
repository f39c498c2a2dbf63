/*
 * Static lookups on the given Context, each a direct read from its application info or package
 * manager.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/** This app as the easy-swipe panel shows and starts it: package, launcher activity, target SDK. */
public final class LauncherInfo {

    private LauncherInfo() {
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The launcher activity of the package, or null when it has none. */
    public static String getClassName(Context context, String packageName) {
        // The intent is null when the package has no launchable activity or isn't installed; the
        // component check covers an intent without an explicit class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        return launch.getComponent().getClassName();
    }
}
