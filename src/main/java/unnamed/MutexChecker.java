/*
 * Decides whether another app earlier in a shared priority list already has swipe turned on. The
 * list is loaded once into a static cache from MutexListUtils, with each entry passed through
 * Decryptor.decrypt. Each earlier package's state is read through SwipeStateReader.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MutexChecker {

    /**
     * Filled once by loadMutexPackages and reused for the life of the process. hasMutexOn iterates
     * over a copy.
     */
    private static List<String> mutexPackages = new ArrayList();

    /**
     * Returns the cache when it already has entries; otherwise fills it while holding its own
     * lock.
     */
    private static List<String> loadMutexPackages() {
        if (!mutexPackages.isEmpty()) {
            return mutexPackages;
        }
        synchronized (mutexPackages) {
            for (String str : MutexListUtils.getMutexDefaultList()) {
                str = Decryptor.decrypt(str);
                mutexPackages.add(str);
            }
        }
        return mutexPackages;
    }

    // Only packages listed before the current one in the mutex list are checked.
    public static boolean hasMutexOn() {
        String pkgName = SwipeMenuManager.getInstance().getPkgName();
        List<String> mutexList = new ArrayList(loadMutexPackages());
        boolean mutexHasOn = false;
        // A package not in the list never conflicts. For list [a, b, c] and current package b,
        // only a is queried. True is returned as soon as one such package reports swipe on.
        if (!mutexList.contains(pkgName)) {
            if (DebugConfig.enabled) {
                Log.v("easy-swipe", "hasMutex: false, "+" not in mutex list");
            }
            return false;
        } else {
            for(String p : mutexList) {
                if (TextUtils.equals(p, pkgName)) {
                    break;
                }
                boolean isOn = isEasySwipeOn(p);
                if (DebugConfig.enabled) {
                    Log.v("easy-swipe", "isEasySwipeOn: "+ isOn + ", pkg: "+p);
                }
                if (isOn) {
                    mutexHasOn = true;
                    if (DebugConfig.enabled) {
                        Log.v("easy-swipe", "hasMutexOn: "+ p);
                    }
                    break;
                }
            }
        }
        return mutexHasOn;
    }

    /**
     * Uses the context held by SwipeMenuManager. SwipeStateReader reports any failure to read as
     * off.
     */
    public static boolean isEasySwipeOn(String packageName) {
        Context context = SwipeMenuManager.getInstance().getGlobalContext();
        return SwipeStateReader.isSwipeOn(context, packageName);
    }
}
