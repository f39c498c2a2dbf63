/*
 * Holds lists of app shortcuts and fills the home list from the package manager's home-screen
 * activities. addHomePackage(Context) queries activities in the HOME category, wraps each one in
 * an AppShortcut and passes it to addHomePackage(AppShortcut), which keeps at most one entry.
 * Reads go through removeRepeat, which returns a new list with one shortcut per package. Access to
 * homeApps is guarded by locking on that list itself, while allApps is read without a lock.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppListHolder {

    public ArrayList<AppShortcut> allApps;

    public ArrayList<AppShortcut> systemApps;

    public ArrayList<AppShortcut> userApps;

    public ArrayList<AppShortcut> launchableApps;

    public ArrayList<AppShortcut> homeApps;

    public AppListHolder() {
        // Initial capacity for allApps and systemApps only; it does not limit their size.
        int count = 42;

        this.allApps = new ArrayList<>(count);
        this.systemApps = new ArrayList<>(count);
        this.userApps = new ArrayList<>();
        this.launchableApps = new ArrayList<>();
        this.homeApps = new ArrayList<>();
    }


    /**
     * Returns activities answering ACTION_MAIN with CATEGORY_HOME that accept default-only
     * matching. Any exception or a null result gives an empty list, so callers never get null.
     */
    private static List<ResolveInfo> queryHomeActivities(Context context) {
        List<ResolveInfo> appList = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            appList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            // fall back to an empty list
        }

        if (null == appList) {
            appList = new ArrayList<>();
        }

        return appList;
    }


    /**
     * Keeps one shortcut per package name, skipping null items and items without a component or
     * intent. A later item overwrites an earlier one with the same package, so [A(pkg x), B(pkg
     * y), C(pkg x)] yields C and B. Output order follows HashMap iteration, not input order, and
     * an exception returns whatever was collected so far.
     */
    public static ArrayList<AppShortcut> removeRepeat(List<AppShortcut> data) {
        ArrayList<AppShortcut> arrayList = new ArrayList<>();
        try {
            if (null != data && data.size() > 0) {
                Map<String, AppShortcut> mMap = new HashMap<>();
                for (AppShortcut item : data) {
                    if (null != item && item.component != null && item.intent != null) {
                        mMap.put(item.component.getPackageName(), item);
                    }
                }
                if (mMap.isEmpty()) {
                    return arrayList;
                }
                for (AppShortcut item : mMap.values()) {
                    arrayList.add(item);
                }
            }
        } catch (Exception e) {
            // return what was collected so far
        }
        return arrayList;
    }

    /**
     * Keeps homeApps at zero or one entry. A shortcut whose component is already present is
     * ignored; otherwise the list is cleared and the new shortcut becomes its only element.
     */
    public final void addHomePackage(AppShortcut appShortcut) {
        synchronized (this.homeApps) {
            ArrayList<AppShortcut> arrayList = this.homeApps;
            ComponentName componentName = appShortcut.component;
            int i = 0;
            int length = arrayList.size();
            boolean z = false;
            while (i < length) {
                if (arrayList.get(i).component.equals(componentName)) {
                    z = true;
                    break;
                } else {
                    i++;
                }
            }
            if (z) {
                return;
            }
            if (this.homeApps.size() > 0) {
                this.homeApps.clear();
            }
            this.homeApps.add(appShortcut);

        }
    }

    /**
     * Each added shortcut replaces the previous one unless it matches. After the loop, homeApps
     * therefore holds the component of the last resolved activity. Failures are swallowed and
     * leave the list as it was at that point.
     */
    public final void addHomePackage(Context context) {
        try {
            final List<ResolveInfo> appList = queryHomeActivities(context);
            final List<ResolveInfo> list = AppUtils.removeRepeat(appList);
            if (list.size() > 0) {
                for (ResolveInfo resolveInfo : list) {
                    addHomePackage(new AppShortcut(context.getPackageManager(), resolveInfo));
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Unlike getHomeApps, this takes no lock. It returns a new deduplicated list, not allApps
     * itself.
     */
    public final ArrayList<AppShortcut> getAllApps() {
        return removeRepeat(allApps);
    }

    public final ArrayList<AppShortcut> getHomeApps() {
        ArrayList<AppShortcut> arrayList;
        // Locks the same list that addHomePackage uses, so the copy never sees a half-finished
        // clear-and-add.
        synchronized (this.homeApps) {
            arrayList = removeRepeat(this.homeApps);
        }
        return arrayList;
    }
}
