/*
 * Builds the lists of apps shown on the app-lock screens by asking the PackageManager for launcher
 * activities and installed packages, and wraps each one in an AppEntry with a type code.
 * getAllElements first collects the locked packages from whichever settings store has the locker
 * enabled. It then runs the system pass before the launcher pass, and both passes remove the
 * packages they claim from that locked list, so the order decides which pass gets a package.
 * getApplockAppList resets the apps and appSet fields, runs the launcher-only load that fills
 * them, then sorts the result and hands it to the listener. The other methods return fixed
 * package-name lists or filter them by what is installed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.fentedex.battery.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AppListManager {
    /**
     * Filled only by loadLauncherApps, from appSet; it stays null until getApplockAppList runs.
     */
    private List<AppEntry> apps;
    /**
     * Gathers entries during loadLauncherApps so that entries AppEntry counts as equal collapse
     * before they are copied into apps.
     */
    private Set<AppEntry> appSet;
    private Context context = null;
    private PackageManager packageManager = null;

    public AppListManager(Context paramContext) {
        this.context = paramContext;
        this.packageManager = paramContext.getPackageManager();
    }

    /**
     * Needs appSet and apps to be non-null, which getApplockAppList ensures. Every launcher
     * activity except this app's own becomes a type-1 entry. Packages on the important list are
     * marked hidden and ordered by their index there; for example, com.facebook.orca gets order 2.
     * Any exception is swallowed and leaves apps as it was before the call.
     */
    private void loadLauncherApps() {
        try {
            Intent localIntent = new Intent("android.intent.action.MAIN");
            localIntent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> dataList = this.packageManager.queryIntentActivities(localIntent, 0);
            List<String> arrayList1 = getImportantApps();
            getSystemApps();
            for (ResolveInfo localResolveInfo : dataList) {
                // Skips this app's own launcher activity, so the app is never listed among the
                // apps it can lock.
                if (this.context.getPackageName().equals(localResolveInfo.activityInfo.packageName))
                    continue;
                AppEntry appEntry = new AppEntry(localResolveInfo.loadLabel(this.packageManager).toString(), localResolveInfo.activityInfo, 1);
                if (arrayList1.contains(appEntry.pkgName)) {
                    appEntry.order = arrayList1.indexOf(appEntry.pkgName);
                    appEntry.hidden = true;
                } else {
                    appEntry.hidden = false;
                }
                this.appSet.add(appEntry);
            }
            this.apps = new ArrayList<AppEntry>(this.appSet);
        } catch (Exception e) {
        }
    }

    /**
     * Adds entries for the system UI, the first installer package found and each common system
     * app. A package in unActiveApps becomes a locked entry (type 8, flag true) and is removed
     * from that list; any other package becomes type 4. Header entries of type 9 and 5 are added
     * once the matching flag is set. Exceptions are printed, and the entries added so far stay in
     * appList.
     */
    private void addSystemApps(Collection<AppEntry> appList, List<String> unActiveApps) {
        List<String> arrayList;
        List<ApplicationInfo> installedApplicationInfos;
        PackageManager packageManager;
        boolean hasLockedApp = false;
        boolean hasOtherApps = false;
        arrayList = getSystemCommonApps();
        try {
            packageManager = context.getPackageManager();
            installedApplicationInfos = packageManager.getInstalledApplications(0);
            // These flags keep the system UI and the installer to one entry each, even when both
            // installer packages are installed.
            boolean systemUIProcessed = false;
            boolean pkgInstallerProcessed = false;
            for (ApplicationInfo applicationInfo : installedApplicationInfos) {
                if (!systemUIProcessed && "com.android.systemui".equals(applicationInfo.packageName)) {
                    if (!unActiveApps.contains("com.android.systemui")) {
                        appList.add(new AppEntry(context.getString(R.string.applist_app_sysui), applicationInfo, 4));
                        systemUIProcessed = true;
                        hasOtherApps = true;
                    } else {
                        unActiveApps.remove("com.android.systemui");
                        appList.add(new AppEntry(context.getString(R.string.applist_app_sysui), applicationInfo, 8, true));
                        systemUIProcessed = true;
                        hasLockedApp = true;
                    }
                } else if (!pkgInstallerProcessed && getInstallerApps().contains(applicationInfo.packageName)) {
                    if (!unActiveApps.contains(applicationInfo.packageName)) {
                        appList.add(new AppEntry(context.getString(R.string.applist_app_pkginstaller), applicationInfo, 4));
                        pkgInstallerProcessed = true;
                        hasOtherApps = true;
                    } else {
                        unActiveApps.remove(applicationInfo.packageName);
                        appList.add(new AppEntry(context.getString(R.string.applist_app_pkginstaller), applicationInfo, 8, true));
                        pkgInstallerProcessed = true;
                        hasLockedApp = true;
                    }
                } else if (arrayList.contains(applicationInfo.packageName)) {
                    // Removing the matched name from the local list keeps each common app to a
                    // single entry.
                    arrayList.remove(applicationInfo.packageName);
                    if (!unActiveApps.contains(applicationInfo.packageName)) {
                        appList.add(new AppEntry(applicationInfo.loadLabel(packageManager).toString(), applicationInfo, 4));
                        hasOtherApps = true;
                    } else {
                        // After this removal, the later launcher pass in getAllElements no longer
                        // sees the package as locked. A launcher activity from the same package
                        // then falls through to the important or ordinary branch.
                        unActiveApps.remove(applicationInfo.packageName);
                        appList.add(new AppEntry(applicationInfo.loadLabel(packageManager).toString(), applicationInfo, 8, true));
                        hasLockedApp = true;
                    }
                }
                if (hasLockedApp) {
                    appList.add(new AppEntry(context.getString(R.string.locked_apps), 9));
                }
                if (hasOtherApps) {
                    appList.add(new AppEntry(context.getString(R.string.applist_tit_system), 5));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts every launcher activity except this app's own into one of three groups, in this
     * priority: locked (type 8), important (type 6, ordered by its index in getImportantApps) or
     * ordinary (type 1). Afterwards it appends a header of type 9, 7 or 3 for each group that
     * gained an entry. If appList.add returns false, an equal entry was already present, so no
     * flag is set.
     */
    private void addLauncherApps(Collection<AppEntry> appList, List<String> unActiveApps) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> launchableApps = packageManager.queryIntentActivities(intent, 0);
        List<String> importantApps = getImportantApps();

        boolean hasLockedApps = false;
        boolean hasImportantApps = false;
        boolean hasOtherApps = false;

        for (ResolveInfo appInfo : launchableApps) {
            if (context.getPackageName().equals(appInfo.activityInfo.packageName)) {
                continue;
            }

            if (unActiveApps.contains(appInfo.activityInfo.packageName)) {
                // The package leaves unActiveApps only when the add succeeds. After that, further
                // launcher activities of the same package fall through to the important or
                // ordinary branch.
                if (appList.add(new AppEntry(appInfo.loadLabel(packageManager).toString(), appInfo.activityInfo, 8, true))) {
                    unActiveApps.remove(appInfo.activityInfo.packageName);
                    hasLockedApps = true;
                }
            } else if (importantApps.contains(appInfo.activityInfo.packageName)) {
                if (appList.add(new AppEntry(appInfo.loadLabel(packageManager).toString(),
                        appInfo.activityInfo,
                        6,
                        importantApps.indexOf(appInfo.activityInfo.packageName),
                        false))) {
                    hasImportantApps = true;
                }
            } else if (appList.add(new AppEntry(appInfo.loadLabel(packageManager).toString(), appInfo.activityInfo, 1, false))) {
                hasOtherApps = true;
            }
        }

        if (hasLockedApps) {
            appList.add(new AppEntry(context.getString(R.string.locked_apps), 9));
        }
        if (hasImportantApps) {
            appList.add(new AppEntry(context.getString(R.string.applist_tit_important), 7));
        }
        if (hasOtherApps)
            appList.add(new AppEntry(context.getString(R.string.installed_apps), 3));
    }

    /**
     * Reads locker_enable from the local settings first. The guide settings are checked only when
     * the local store has it off, and if both are off no app is treated as locked. A set gathers
     * the entries so duplicates collapse, and the copy is sorted by AppEntry's own ordering.
     */
    public final List<AppEntry> getAllElements() {
        Set<AppEntry> allAppEntries = new HashSet<>();
        List<String> unActiveApps = new ArrayList<>();

        if (LockerPreferences.getLocalSettingShared(context).getBoolean("locker_enable", false)) {
            List<String> localLockedApps = getLockedApps();
            unActiveApps.addAll(localLockedApps);
        } else if (LockerPreferences.getGuideSettingShared(context).getBoolean("locker_enable", false)) {
            List<String> guidLockedApps = getGuidLockedApps();
            unActiveApps.addAll(guidLockedApps);
        }

        // The system pass must run first, because it removes the locked system packages it claims
        // from unActiveApps before the launcher pass reads that list.
        addSystemApps(allAppEntries, unActiveApps);
        addLauncherApps(allAppEntries, unActiveApps);

        List<AppEntry> sortedEntries = new ArrayList<>(allAppEntries);
        Collections.sort(sortedEntries);

        return sortedEntries;
    }

    /**
     * Recreates apps and appSet before loading, since loadLauncherApps adds to appSet and would
     * otherwise keep entries from an earlier call. The listener is called synchronously, on the
     * calling thread.
     */
    public final void getApplockAppList(AppLoadListener requestListener) {
        apps = new ArrayList<>();
        appSet = new HashSet<>();
        loadLauncherApps();
        Collections.sort(this.apps);
        requestListener.onLoadFinish(this.apps);
    }

    /**
     * Walks the important list in order and keeps the first five installed packages. For example,
     * if only entries 0, 2, 3, 5 and 6 are installed, those five are returned and the rest are not
     * checked. It returns fewer than five when fewer are installed.
     */
    public final List<String> getExist5ImportantApps() {
        List<String> localArrayList = new ArrayList<String>();
        List<String> importantApps = getImportantApps();
        for (int i = 0; i < importantApps.size(); i++) {
            if (AppUtils.isAppInstalled(this.context, importantApps.get(i)))
                localArrayList.add(importantApps.get(i));
            if (localArrayList.size() == 5)
                break;
        }
        return localArrayList;
    }

    /**
     * Applies the same installed-app filter without the cap of five and keeps the order of
     * getImportantApps.
     */
    public final List<String> getExistImportantApps() {
        List<String> localArrayList = new ArrayList<String>();
        List<String> importantApps = getImportantApps();
        for (int i = 0; i < importantApps.size(); i++) {
            if (AppUtils.isAppInstalled(this.context, importantApps.get(i)))
                localArrayList.add(importantApps.get(i));
        }
        return localArrayList;
    }

    /**
     * Reads the locked list from the guide settings store; getLockedApps reads it from the local
     * store.
     */
    public final List<String> getGuidLockedApps() {
        return BatteryUtils.getLockedApp(LockerPreferences.getGuideSettingShared(this.context));
    }

    /**
     * Each name's index in this list becomes the order value of its important entry, so inserting
     * a name shifts the order of every name after it.
     */
    public final List<String> getImportantApps() {
        List<String> arrayList = new ArrayList<String>();
        arrayList.add("com.whatsapp");
        arrayList.add("com.facebook.katana");
        arrayList.add("com.facebook.orca");
        arrayList.add("jp.naver.line.android");
        arrayList.add("com.android.mms");
        arrayList.add("com.android.contacts");
        arrayList.add("com.sec.android.gallery3d");
        arrayList.add("com.instagram.android");
        arrayList.add("com.facebook.lite");
        arrayList.add("com.android.gallery3d");
        arrayList.add("com.google.android.gm");
        arrayList.add("com.viber.voip");
        arrayList.add("com.imo.android.imoim");
        arrayList.add("com.bbm");
        arrayList.add("com.tencent.mm");
        arrayList.add("com.snapchat.android");
        arrayList.add("com.samsung.android.messaging");
        arrayList.add("com.zing.zalo");
        arrayList.add("com.twitter.android");
        arrayList.add("com.kakao.talk");
        arrayList.add("com.samsung.android.contacts");
        arrayList.add("com.google.android.apps.photos");
        arrayList.add("com.vkontakte.android");
        arrayList.add("com.facebook.mlite");
        arrayList.add("org.telegram.messenger");
        arrayList.add("com.yahoo.mobile.client.android.mail");
        arrayList.add("com.google.android.apps.messaging");
        arrayList.add("com.verizon.messaging.vzmsgs");
        arrayList.add("com.motorola.MotGallery2");
        arrayList.add("com.google.android.talk");
        arrayList.add("com.immomo.momo");
        arrayList.add("com.tencent.mobileqq");
        arrayList.add("com.tencent.mobileqqi");
        return arrayList;
    }

    public final List<String> getInstallerApps() {
        List<String> arrayList = new ArrayList<String>();
        arrayList.add("com.android.packageinstaller");
        arrayList.add("com.google.android.packageinstaller");
        return arrayList;
    }

    public final List<String> getLockedApps() {
        return BatteryUtils.getLockedApp(LockerPreferences.getLocalSettingShared(this.context));
    }

    /**
     * Combines the common apps, both installer names and the system UI package into a new list on
     * each call.
     */
    public final List<String> getSystemApps() {
        List<String> arrayList = new ArrayList<String>();
        arrayList.addAll(getSystemCommonApps());
        arrayList.addAll(getInstallerApps());
        arrayList.add("com.android.systemui");
        return arrayList;
    }

    public final List<String> getSystemCommonApps() {
        List<String> arrayList = new ArrayList<String>();
        arrayList.add("com.android.dialer");
        arrayList.add("com.android.settings");
        return arrayList;
    }

    public interface AppLoadListener {
        void onLoadFinish(List<AppEntry> apps);
    }
}
