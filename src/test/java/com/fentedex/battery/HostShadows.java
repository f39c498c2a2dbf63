/*
 * Wraps the super call of each override in a synchronized block on one lock, so reads of the
 * shadowed package manager and usage stats are serialized against the test-side changes to them. A
 * worker's query and a test's install or grant then never overlap, whichever shadow each goes
 * through, as long as both sides reach the state through these overrides.
 */
package com.fentedex.battery;

import android.app.ApplicationPackageManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The app's worker threads (the lock guide's and the locker's usage-access polls, the lock
 * monitor's timer) ask the package manager and the usage stats while a test installs an app or
 * grants usage access. A phone answers them through binders; Robolectric keeps both in plain
 * collections, which a read during a test's change ends with a ConcurrentModificationException
 * that kills the worker. These shadows (robolectric.properties) take one lock for the reads the
 * workers make and the changes the tests make.
 */
public final class HostShadows {

    /**
     * Static, so every shadow instance in the test process takes the same monitor.
     */
    private static final Object LOCK = new Object();

    private HostShadows() {
    }

    @Implements(UsageStatsManager.class)
    public static class UsageStatsManagerShadow extends ShadowUsageStatsManager {
        @Implementation
        @Override
        protected List<UsageStats> queryUsageStats(int intervalType, long beginTime, long endTime) {
            synchronized (LOCK) {
                return super.queryUsageStats(intervalType, beginTime, endTime);
            }
        }

        @Override
        public void addUsageStats(int intervalType, UsageStats stats) {
            // The test-side writer takes the same lock, so a worker's queryUsageStats waits until
            // the stats are added.
            synchronized (LOCK) {
                super.addUsageStats(intervalType, stats);
            }
        }
    }

    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class PackageManagerShadow extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
            synchronized (LOCK) {
                return super.queryIntentActivities(intent, flags);
            }
        }

        @Override
        public void addResolveInfoForIntent(Intent intent, ResolveInfo info) {
            synchronized (LOCK) {
                super.addResolveInfoForIntent(intent, info);
            }
        }

        @Override
        public void installPackage(PackageInfo packageInfo) {
            // Guarded for the same reason as addResolveInfoForIntent: a test calls it while
            // workers may be querying.
            synchronized (LOCK) {
                super.installPackage(packageInfo);
            }
        }
    }
}
