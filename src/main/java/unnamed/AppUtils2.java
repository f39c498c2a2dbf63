/*
 * Static Android helpers that query the package manager, usage stats, activity manager and secure
 * settings, read channel and VIP markers from a local and a remote SharedPreferences store, open
 * system settings screens, and count daily showings of the smart lock ad. The methods keep no
 * instance state. The two smart lock methods share one JSON entry, "smart_lock_ad_show_info":
 * updateSmartLockAdShowTimes writes a date and a show count there, and isShouldLoadSmartLockAd
 * reads it back to decide whether another showing is allowed today. Many lookups catch their
 * exceptions and return a fallback such as "empty", "", 0, null or false instead of throwing.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public final class AppUtils2 {
    private static final Random random = new Random();

    /**
     * Returns str with the length of the first list entry cut off its front, once that entry
     * occurs anywhere in str; e.g. list ["/sdcard"] and "/sdcard/app" give "/app". The cut always
     * starts at index 0, whatever position the match was found at. When no entry matches, str
     * comes back unchanged.
     */
    public static String getAppRootDirFromFullPath(List<String> list, String str) {
        try {
            for (String str2 : list) {
                if (str.indexOf(str2) != -1) {
                    return str.substring(str2.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Looks up the channel in three steps: the "channel" key of the local stat preferences, then
     * "from", then the "channel" meta-data entry in this app's manifest. An empty result at each
     * step falls through to the next, and a failed meta-data read is caught and treated as empty.
     * An empty final value becomes the literal "empty".
     */
    public static String getChannel(Context context) {
        SharedPreferences sharedPreferences = SharedPrefsProvider.getLocalStatShared(context);
        String string = sharedPreferences.getString("channel", null);
        if (TextUtils.isEmpty(string)) {
            string = sharedPreferences.getString("from", null);
        }
        if (TextUtils.isEmpty(string)) {
            try {
                string = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .getString("channel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(string) ? "empty" : string;
    }

    /**
     * Runs the same three-step lookup as getChannel, but against the remote stat preferences.
     */
    public static String getChannelRemote(Context context) {
        SharedPreferences sharedPreferences = SharedPrefsProvider.getRemoteStatShared(context);
        String string = sharedPreferences.getString("channel", null);
        if (TextUtils.isEmpty(string)) {
            string = sharedPreferences.getString("from", null);
        }
        if (TextUtils.isEmpty(string)) {
            try {
                string = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                        .getString("channel");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(string)? "empty" : string;
    }

    /**
     * Returns the first install time in epoch milliseconds, or 0 when the package is not
     * installed.
     */
    public static long getInstallTimeByPackageName(Context context, String str, PackageManager packageManager) {
        try {
            return packageManager.getPackageInfo(str, PackageManager.GET_META_DATA).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The permissions the package asks for; null when it asks for none or is not installed. */
    public static String[] getAppPermissions(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The package's version name; "" when it is not installed. */
    public static String getVersionByPackageName(Context context, String packageName, PackageManager packageManager) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Maps each installed package name to its label, lower-cased when the label is non-empty. A
     * package whose label fails to load is printed and left out of the map.
     */
    public static Map<String, String> getInstalledAppMap(Context context) {
        Map<String, String> map = new HashMap<>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
            try {
                String valueOf = String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager));
                if (!TextUtils.isEmpty(valueOf)) {
                    valueOf = valueOf.toLowerCase();
                }
                map.put(packageInfo.packageName, valueOf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * The pid is wrapped in a one-element array because getProcessMemoryInfo takes a batch. Total
     * PSS comes in kilobytes, so it is multiplied by 1024 to give bytes; e.g. 2048 KB gives
     * 2097152.
     */
    public static long getMemorySizebyPid(Context context, int i) {
        int[] iArr = new int[]{i};
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(iArr)[0].getTotalPss() * 1024;
    }

    /**
     * Finds the most recently used package from usage stats over the last 200000 ms (200 s).
     * Entries are keyed by last-used time in a TreeMap, so lastKey is the newest, and for equal
     * timestamps the later entry in the list wins. A null list, an empty map or any failure gives
     * null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getProcessNew(Context context) {
        try {
            String str = null;
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTimeMillis = System.currentTimeMillis();
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, currentTimeMillis - 200000, currentTimeMillis);
            if (queryUsageStats != null) {
                SortedMap sortedMap = new TreeMap();
                for (UsageStats usageStats : queryUsageStats) {
                    sortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (sortedMap.isEmpty()) {
                    return null;
                }
                UsageStats usageStats2 = (UsageStats) sortedMap.get(sortedMap.lastKey());
                try {
                    // The hidden mLastEvent field is read by reflection. If that read fails, the
                    // package name is still returned rather than null.
                    str = usageStats2.getPackageName();
                    // last event 2 means the app was moved to the background
                    return 2 == ((Integer) usageStats2.getClass().getDeclaredField("mLastEvent").get(usageStats2)).intValue() ? null : str;
                } catch (Exception e) {
                    e.printStackTrace();
                    return str;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the sub-channel from the local stat preferences, or "" when it is unset.
     */
    public static String getSubChannel(Context context) {
        return SharedPrefsProvider.getLocalStatShared(context).getString("sub_ch", "");
    }

    /**
     * Picks a window type by platform: one fixed value on API 26 and up. Below that, it returns a
     * second value on MIUI when the popup check fails, and a third value in all other cases.
     */
    public static int getWinDowsType(Context paramContext)
    {
        if (Build.VERSION.SDK_INT >= 26) {
            return 2038;
        }
        if ((DeviceUtils2.isMiui()) && (!DeviceUtils2.isMiuiPopupAllowed(paramContext))) {
            return 2005;
        }
        return 2010;
    }

    /**
     * Returns true when any service of the package is guarded by BIND_INPUT_METHOD, the permission
     * that input method services require. It returns false for a package with no services or one
     * that is not installed.
     */
    public static boolean isInputMethodApp(Context context, String str) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ServiceInfo[] serviceInfoArr = packageManager.getPackageInfo(str, PackageManager.GET_SERVICES).services;
            if (serviceInfoArr != null) {
                for (int i = 0; i < serviceInfoArr.length; i++) {
                    if (serviceInfoArr[i].permission != null && serviceInfoArr[i].permission.equals(Manifest.permission.BIND_INPUT_METHOD)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * The secure setting holds colon-separated flattened component names. Each one is unflattened,
     * and entries that cannot be parsed are skipped. Matching is by package name only, so any
     * listener service of this app counts as enabled.
     */
    public static boolean isPermissionEnabled(Context context) {
        String packageName = context.getPackageName();
        String string = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(string)) {
            String[] split = string.split(":");
            for (int i = 0; i < split.length; i++) {
                ComponentName unflattenFromString = ComponentName.unflattenFromString(split[i]);
                if (unflattenFromString != null && TextUtils.equals(packageName, unflattenFromString.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false only when the stored date equals today's date string, ignoring case, and
     * show_times is at least 3. A missing entry, another day, or malformed JSON (caught) leaves it
     * true; e.g. today with count 2 gives true, and after one more update the count is 3, which
     * gives false.
     */
    public static boolean isShouldLoadSmartLockAd(Context context) {
        boolean z = true;
        try {
            String string = SharedPrefsProvider.getLocalStatShared(context).getString("smart_lock_ad_show_info", "");
            if (!TextUtils.isEmpty(string)) {
                JSONObject jSONObject = new JSONObject(string);
                String string2 = jSONObject.getString("date");
                int i = jSONObject.getInt("show_times");
                if (BatteryUtils.getDateStringForToday().equalsIgnoreCase(string2) && i >= 3) {
                    z = false;
                }
            }
            return z;
        } catch (Exception e) {
            e.printStackTrace();
            return z;
        }
    }

    /**
     * Tests the lowest bit of the application flags.
     */
    public static boolean isSystemApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & 1) != 0;
    }

    /**
     * Compares the first signing certificate of the package with that of the "android" package.
     * The passed PackageInfo must have been fetched with signatures; if it or its signatures are
     * null, the result is false.
     */
    public static boolean isThisASystemPackage(PackageManager packageManager, PackageInfo packageInfo) {
        try {
            PackageInfo packageInfo2 = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            return (packageInfo == null || packageInfo.signatures == null || !packageInfo2.signatures[0].equals(packageInfo.signatures[0])) ?
                    false : true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true while the application instance reports that it is in the foreground, or when
     * the local vip_info entry is non-empty.
     */
    public static boolean isVip(Context context) {
        String string = SharedPrefsProvider.getLocalStatShared(context).getString("vip_info", "");
        return PBApplication.getInstance().isInForeground || !TextUtils.isEmpty(string);
    }

    /**
     * Checks only the remote vip_info entry; foreground state plays no part here.
     */
    public static boolean isVipRemote(Context context) {
        return !TextUtils.isEmpty(SharedPrefsProvider.getRemoteStatShared(context).getString("vip_info", ""));
    }

    /**
     * On API 24 and up, opens the notification policy access screen only when access is not yet
     * granted. Unlike jumpToWriteSettingsActivity, it adds no FLAG_ACTIVITY_NEW_TASK.
     */
    public static void jumpToNotificationPloicy(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted()) {
                context.startActivity(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"));
            }
        }
    }

    /**
     * On API 23 and up, opens the write-settings screen aimed at this package through a "package:"
     * URI. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. On older versions it does
     * nothing.
     */
    public static void jumpToWriteSettingsActivity(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true below API 24 or when do-not-disturb policy access is granted. Otherwise it
     * shows the guide dialog with "no_disturbing" and returns false, so the caller can hold back
     * the action that needs the permission.
     */
    public static boolean saveModePermissionCheck(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || notificationManager.isNotificationPolicyAccessGranted()) {
            return true;
        }
        new PermissionGuildDialog(context, "no_disturbing").show();
        return false;
    }

    /**
     * Sends the share string as plain text through a system chooser titled "Share".
     */
    public static void sharePowerBatteryByURL(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_facebook_string));
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * The dialog is made non-cancelable, so the back key cannot dismiss it.
     */
    public static void showProRemindDialog(Context context) {
        ProRemindDialog proRemindDialog = new ProRemindDialog(context);
        proRemindDialog.setCancelable(false);
        proRemindDialog.show();
    }

    /**
     * Scans all launcher activities, and the last one belonging to the package sets the class
     * name. If none matches, the name stays null. Any exception while building or starting the
     * intent, including that case, is caught and printed, and nothing is launched.
     */
    public static void startAppWithPackageName(Context context, String str) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String activityName = null;
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
            for (int i = 0; i < queryIntentActivities.size(); i++) {
                ResolveInfo resolveInfo = queryIntentActivities.get(i);
                if (resolveInfo.activityInfo.packageName.equals(str)) {
                    activityName = resolveInfo.activityInfo.name;
                }
            }
            ComponentName componentName = new ComponentName(str, activityName);
            Intent intent2 = new Intent();
            intent2.setComponent(componentName);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored JSON and keeps show_times only if its date is today; otherwise counting
     * restarts from 0. It then writes today's date with count plus one, using a synchronous
     * commit; e.g. yesterday with 5 becomes today with 1. Malformed JSON throws before the write,
     * so nothing is saved.
     */
    public static void updateSmartLockAdShowTimes(Context context) {
        try {
            SharedPreferences localStatShared = SharedPrefsProvider.getLocalStatShared(context);
            String string = localStatShared.getString("smart_lock_ad_show_info", "");
            int i = 0;
            if (!TextUtils.isEmpty(string)) {
                JSONObject jSONObject = new JSONObject(string);
                String string2 = jSONObject.getString("date");
                if (BatteryUtils.getDateStringForToday().equalsIgnoreCase(string2)) {
                    i = jSONObject.getInt("show_times");
                }
            }
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("date", BatteryUtils.getDateStringForToday());
            jSONObject2.put("show_times", i + 1);
            localStatShared.edit().putString("smart_lock_ad_show_info", jSONObject2.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
