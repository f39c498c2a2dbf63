/*
 * Static helpers that each read one fact: ActivityManager memory figures, the local time, the
 * install time, or a version number from an assets file or the local stat preferences. The two
 * shortcut setups share addShortcut, which requests the shortcut from ShortcutManager on API 26
 * and later, or broadcasts the launcher's install intent before that. It then sets a per-shortcut
 * flag in the local stat preferences, so each shortcut is added once unless forced.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.ShortCutOfQuickSavingActivity;
import com.fentedex.battery.activity.ShortCutOfSaverModeActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.TimeZone;

/**
 * Memory totals (bytes), the two home-screen shortcuts and the junk-rule database version.
 */
public final class MemoryUtils {

    /**
     * Asks ActivityManager to fill a new MemoryInfo, so each getter takes a fresh snapshot.
     */
    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    /** The total of the :base process's view, kept for the screens that ask the remote side. */
    public static long getTotalMemoryRemote(Context context) {
        // Returns the same device total as getTotalMemory, read in whichever process calls it.
        return getTotalMemory(context);
    }

    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    /** Now in the local time zone, in ms: divided by a day it counts local days. */
    public static long getCurrTimeZoneMillis() {
        long now = System.currentTimeMillis();
        // getOffset(now) includes daylight saving at this instant: in UTC+2 it adds 7,200,000 ms,
        // so dividing by 86,400,000 moves to the next day at local midnight.
        return now + TimeZone.getDefault().getOffset(now);
    }

    /** When this app was first installed, in ms. */
    public static long getPBInstallTime(Context context) {
        return AppUtils2.getInstallTimeByPackageName(context, context.getPackageName(), context.getPackageManager());
    }

    public static void setUpQuickSavingShortCut(Context context) {
        setUpQuickSavingShortCut(context, false);
    }

    /** Adds the quick-saving shortcut once; force adds it again. */
    public static void setUpQuickSavingShortCut(Context context, boolean force) {
        addShortcut(context, force, "quick_saving_shortcut", ShortCutOfQuickSavingActivity.class,
                R.string.app_name);
    }

    public static void setUpSaverModeShortCut(Context context) {
        setUpSaverModeShortCut(context, false);
    }

    public static void setUpSaverModeShortCut(Context context, boolean force) {
        addShortcut(context, force, "saver_mode_shortcut", ShortCutOfSaverModeActivity.class,
                R.string.app_name);
    }

    private static void addShortcut(Context context, boolean force, String key, Class<?> target,
                                    int label) {
        SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(context);
        // When the flag is already set and force is false, nothing is done.
        if (!force && sp.getBoolean(key, false)) {
            return;
        }
        Intent intent = new Intent(context, target).setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // ShortcutManager exists from API 26; older launchers take the INSTALL_SHORTCUT
            // broadcast instead.
            if (Build.VERSION.SDK_INT >= 26) {
                ShortcutManager manager = context.getSystemService(ShortcutManager.class);
                // The preference key doubles as the shortcut id.
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, key)
                        .setShortLabel(context.getString(label))
                        .setIcon(Icon.createWithResource(context, context.getApplicationInfo().icon))
                        .setIntent(intent).build();
                if (manager.isRequestPinShortcutSupported()) {
                    manager.requestPinShortcut(shortcut, null);
                } else {
                    // A launcher that can't pin gets it as a dynamic shortcut instead.
                    manager.addDynamicShortcuts(Collections.singletonList(shortcut));
                }
            } else {
                Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                add.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(label));
                // Asks the launcher not to add a second icon with the same name and intent.
                add.putExtra("duplicate", false);
                context.sendBroadcast(add);
            }
            // Reached only when nothing threw, so a failed attempt leaves the flag unset and is
            // tried again on the next call.
            sp.edit().putBoolean(key, true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The version number written in the assets file (first line), 0 if unreadable. */
    public static int getDbversionAssets(Context context, String file) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(file)))) {
            // A missing file, an empty file (readLine gives null) or a non-numeric first line all
            // throw and give 0; spaces are trimmed, so " 7 " reads as 7.
            return Integer.parseInt(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The version of the junk-rule database last copied out of the assets. */
    public static int getLionRuledbSP_CacheDbversion(Context context) {
        // 0 when the version was never written.
        return SharedPrefsProvider.getLocalStatShared(context).getInt("lion_ruledb_version", 0);
    }
}
