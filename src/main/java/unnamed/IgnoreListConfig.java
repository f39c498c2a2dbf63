/*
 * Builds the fixed lists that tell the savers and the junk scan what to leave alone. Every getter
 * builds a new collection on each call, so a caller may add or remove entries without changing
 * what the next caller gets. getIgnoreSysPkg starts from a fresh copy of the must-ignore set and
 * adds every installed app flagged as a system app.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Packages the savers never stop or list, and folders the junk scan leaves alone.
 */
public final class IgnoreListConfig {

    /** The system parts and this app: stopping them would break the phone or the app. */
    public static Set<String> getMustIgnoreSysPkg() {
        // A new mutable set on each call, which getIgnoreSysPkg then extends in place.
        return new HashSet<>(Arrays.asList("android", "system", "com.android.systemui",
                "com.android.phone", "com.android.settings", "com.android.providers.settings",
                "com.android.providers.telephony", "com.android.providers.contacts",
                "com.android.providers.media", "com.android.server.telecom",
                "com.android.inputmethod.latin", "com.android.launcher", "com.android.launcher3",
                "com.google.android.gms", "com.google.android.gsf", "com.android.vending",
                "com.android.bluetooth", "com.android.nfc", "com.fentedex.battery"));
    }

    /** Packages that run all the time and are not shown in the running-app lists. */
    public static Set<String> getIgnore_NoShow_Pkg() {
        return new HashSet<>(Arrays.asList("com.android.keychain", "com.android.externalstorage",
                "com.android.defcontainer", "com.android.shell", "com.android.location.fused",
                "com.google.android.gms.persistent", "com.android.smspush",
                "com.android.printspooler", "com.android.wallpaper", "com.android.musicfx"));
    }

    /** Every installed system app plus the must-ignore packages. */
    public static Set<String> getIgnoreSysPkg(Context context) {
        Set<String> set = getMustIgnoreSysPkg();
        try {
            // Flag 0 asks only for basic package data. The FLAG_SYSTEM test also matches system
            // apps that the user has updated, since those keep the flag.
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                if (info.applicationInfo != null
                        && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    set.add(info.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return set;
    }

    /** Folders of the system and of music/photos that the junk scan never reports. */
    public static List<String> getIgnoreFolderList() {
        // Each entry starts with a separator and has none at the end; the list is new and mutable
        // on each call.
        return new ArrayList<>(Arrays.asList("/Android/obb", "/DCIM", "/Pictures", "/Music",
                "/Movies", "/Download", "/Documents", "/Ringtones", "/Alarms", "/Notifications"));
    }
}
