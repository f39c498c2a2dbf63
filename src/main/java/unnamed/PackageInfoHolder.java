/*
 * Holds a label and sort order for an app entry, plus a helper that finds the package an Intent
 * targets.
 */
package unnamed;

import android.content.Intent;

public class PackageInfoHolder {
   public CharSequence label;
    public int order;

    public static String getPackageName(Intent intent) {
        String packageName;
        // An explicit package wins, then the component's package; a null intent, or one with
        // neither, yields "".
        if (intent != null) {
            packageName = intent.getPackage();
            if (packageName == null && intent.getComponent() != null) {
                return intent.getComponent().getPackageName();
            }
            if (packageName != null) {
                return packageName;
            }
        }
        packageName = "";
        return packageName;
    }
}
