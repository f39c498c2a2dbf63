/*
 * Sortable list entry for either an app, keyed by its package name, or a plain titled item, keyed
 * by title when the package name is empty. Sorting puts higher priority first, then entries with
 * an assigned order in ascending order ahead of unordered ones, then titles alphabetically.
 * Equality and hashing use the same package-or-title key.
 */
package unnamed;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;

/**
 * 应用项（类）
 */
public final class AppEntry implements Comparable<AppEntry> {

    public String title;

    public String pkgName;
    public int priority;

    public int order = -1;
    public boolean hidden = false;
    private PackageItemInfo packageInfo;

    /**
     * The empty package name makes isApp false, so this entry is keyed by its title.
     */
    public AppEntry(String title, int priority) {
        this(title, "", priority);
    }

    public AppEntry(String title, ActivityInfo activityInfo, int priority, int order, boolean hidden) {
        this(title, activityInfo, priority, hidden);
        this.order = order;
    }

    public AppEntry(String title, PackageItemInfo packageInfo, int priority) {
        this(title, packageInfo, priority, false);
    }

    public AppEntry(String title, PackageItemInfo packageInfo, int priority, boolean hidden) {
        this(title, packageInfo.packageName, priority);
        this.hidden = hidden;
        this.packageInfo = packageInfo;
    }

    public AppEntry(String title, String pkgName, int priority) {
        this.title = title;
        packageInfo = null;
        this.pkgName = pkgName;
        this.priority = priority;
    }

    /**
     * Example: priorities 5 and 3 give 3 - 5 = -2, so the priority-5 entry sorts first. At equal
     * priority an order of -1 counts as unset and sorts after any set order; equal orders with a
     * null title on either side compare as 0.
     */
    public final int compareTo(AppEntry another) {
        if (priority != another.priority) {
            return another.priority - priority;
        } else if (order != another.order) {
            if (order == -1) {
                return 1;
            } else if (another.order == -1) {
                return -1;
            }
            return order - another.order;
        } else if (title != null && another.title != null) {
            return title.compareTo(another.title);
        }
        return 0;
    }

    /**
     * An app entry never equals a non-app entry; apps match on pkgName, others on title, and a
     * null key matches nothing.
     */
    public final boolean equals(Object object) {
        if (!(object != null && object instanceof AppEntry) || isApp() != ((AppEntry) object).isApp()) {
            return false;
        } else if (!isApp()) {
            return (title != null && title.equals(((AppEntry) object).title));
        }
        return (pkgName != null && pkgName.equals(((AppEntry) object).pkgName));
    }

    /**
     * The prefix makes a title and a package name with the same text hash different source
     * strings.
     */
    public final int hashCode() {
        return new StringBuilder()
                .append(isApp() ? "bypkgname" : "bytitle")
                .append(isApp() ? pkgName : title)
                .toString().hashCode();
    }

    public final boolean isApp() {
        return pkgName != null && pkgName.length() > 0;
    }
}
