/*
 * getRunningAppData passes every running process and then every running service through
 * addIfStoppable. Both passes share the same listed set and result list, so the first source that
 * names a package wins. The "save_battery_cache" preference links the other two methods:
 * saveAppCacheToSharePre appends entries, and getRecentlySavedPackages reads them back to exclude
 * recently stopped packages. The two CPU readers keep no state and return cumulative tick counts,
 * so a usage figure needs two samples of each.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the running apps a save may stop, and samples CPU time from /proc. The list skips the
 * white list, packages stopped in the last 15 minutes (the "save_battery_cache" entries), system
 * uids (below 10000), system and input-method packages, the must-ignore packages, Google packages
 * and this app's own packages. Running processes come first, then running services; each package
 * is listed once. Like the screens' own scans, an item keeps the pid in uid too.
 */
public final class RunningAppUtil {

    /**
     * 15 minutes, that is 15 × 60 × 1000 = 900000 ms.
     */
    private static final long CACHE_MILLIS = 15 * 60 * 1000L;

    public static List<AppPowerItem> getRunningAppData(Context context, List<String> whiteList) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // The cache is read once per call, so an entry that ages out during the scan still
        // excludes its packages for this scan.
        List<String> recentlySaved = getRecentlySavedPackages(context);
        List<AppPowerItem> result = new ArrayList<AppPowerItem>();
        Set<String> listed = new HashSet<String>();

        // These are process names, which match the package name only for an app's main process.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                addIfStoppable(context, pm, process.processName, process.pid, whiteList, recentlySaved, listed, result);
            }
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                addIfStoppable(context, pm, service.service.getPackageName(), service.pid, whiteList, recentlySaved, listed, result);
            }
        }
        return result;
    }

    // A process name that is no package name (such as "pkg:remote") makes the lookups throw; the
    // process is then skipped.
    private static void addIfStoppable(Context context, PackageManager pm, String pkgName, int pid,
                                       List<String> whiteList, List<String> recentlySaved,
                                       Set<String> listed, List<AppPowerItem> result) {
        // Because of the listed check, a package already seen among the processes is not added
        // again from the services. For example, com.x seen as process pid 100 and as a service
        // yields one item, with pid 100.
        if (pkgName == null || listed.contains(pkgName)
                || (whiteList != null && whiteList.contains(pkgName)) || recentlySaved.contains(pkgName)) {
            return;
        }
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            // Uids below 10000 belong to the system rather than to installed apps.
            if (appInfo.uid < 10000) {
                return;
            }
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            // The lowercase copy is used only for the substring tests, so "Fentedex" also matches
            // "fentedex".
            String lower = pkgName.toLowerCase();
            if (AppUtils2.isThisASystemPackage(pm, packageInfo) || AppUtils2.isSystemApp(packageInfo)
                    || lower.contains("fentedex") || AppUtils2.isInputMethodApp(context, pkgName)
                    || IgnoreListConfig.getMustIgnoreSysPkg().contains(pkgName)
                    || lower.contains("com.google.android")) {
                return;
            }
            AppPowerItem item = new AppPowerItem();
            item.packageName = pkgName;
            item.processName = pkgName;
            item.appName = appInfo.loadLabel(pm).toString();
            item.label = item.appName;
            item.pid = pid;
            item.uid = pid;
            // A package is marked listed only after all filters pass, so a package that was
            // filtered out is checked again if it shows up a second time.
            listed.add(pkgName);
            result.add(item);
        } catch (Exception e) {
        }
    }

    // Entries hold a time ("key_time") and comma-joined packages ("key_package").
    private static List<String> getRecentlySavedPackages(Context context) {
        List<String> packages = new ArrayList<String>();
        try {
            JSONArray cache = new JSONArray(SharedPrefsProvider.getLocalStatShared(context).getString("save_battery_cache", "[]"));
            long now = System.currentTimeMillis();
            for (int i = 0; i < cache.length(); i++) {
                JSONObject entry = cache.getJSONObject(i);
                // A negative age (an entry stamped later than now) is ignored. For example, an
                // entry saved at 10:00 and read at 10:14 is 840000 ms old and excluded; at 10:15
                // it is 900000 ms old and no longer excluded.
                long age = now - entry.getLong("key_time");
                if (age >= 0 && age < CACHE_MILLIS) {
                    packages.addAll(Arrays.asList(entry.getString("key_package").split(",")));
                }
            }
        } catch (Exception e) {
            // A malformed entry ends the loop, but the packages gathered before it are still
            // returned.
            e.printStackTrace();
        }
        return packages;
    }

    /**
     * Appends one cache entry of the time and the packages joined by commas; the array is written
     * back even when building the entry fails.
     */
    public static void saveAppCacheToSharePre(Context context, long time, List<String> packages) {
        JSONArray cache;
        try {
            // A stored value that cannot be parsed is replaced by a new array, so its old entries
            // are dropped.
            cache = new JSONArray(SharedPrefsProvider.getLocalStatShared(context).getString("save_battery_cache", "[]"));
        } catch (Exception e) {
            cache = new JSONArray();
        }
        try {
            StringBuilder sb = new StringBuilder();
            // Packages are joined by hand: ["a","b"] gives "a,b", and an empty list gives "". Old
            // entries are never removed here; only the reader filters by age.
            for (int i = 0; i < packages.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(packages.get(i));
            }
            JSONObject entry = new JSONObject();
            entry.put("key_time", time);
            entry.put("key_package", sb.toString());
            cache.put(entry);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when the entry failed to build, so the array read above is always written
            // back; commit writes synchronously.
            SharedPrefsProvider.getLocalStatShared(context).edit().putString("save_battery_cache", cache.toString()).commit();
        }
    }

    /**
     * The sum of the user, nice, system, idle, iowait, irq and softirq ticks of the "cpu" line of
     * /proc/stat; 0 when it can't be read.
     */
    public static long getTotalCpuTime() {
        try {
            // Only the first line is read, which is the aggregate "cpu" line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 2048);
            String line = reader.readLine();
            reader.close();
            // The line is trimmed and split on runs of whitespace because the aggregate line has
            // extra spaces after "cpu", and fields[0] is that label. For example, "cpu  100 5 50
            // 800 10 1 2 0" sums to 968.
            String[] fields = line.trim().split("\\s+");
            long total = 0;
            // Stops at the seventh number or at the end of a short line, so any later columns are
            // not counted.
            for (int i = 1; i <= 7 && i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            return total;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The utime, stime, cutime and cstime ticks (fields 14 to 17) of /proc/&lt;pid&gt;/stat; 0 for no
     * pid or when it can't be read.
     */
    public static long getAppCpuTime(int pid) {
        if (pid <= 0) {
            return 0;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 2048);
            String line = reader.readLine();
            reader.close();
            // Indexes 13 to 16 of the split line are fields 14 to 17 when counted from 1.
            String[] fields = line.split(" ");
            // Index 16 needs at least 17 fields; a shorter line, or any read or parse error, falls
            // through to 0.
            if (fields.length > 16) {
                return Long.parseLong(fields[13]) + Long.parseLong(fields[14]) + Long.parseLong(fields[15]) + Long.parseLong(fields[16]);
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
