/*
 * Rebuilds packageNames from getInstalledPackages, keeping the name of every package in list
 * order. It then sends message -1 to the handler to signal that the list is filled.
 */
package com.fentedex.battery.activity;

import android.content.pm.PackageInfo;

import java.util.Iterator;
import java.util.List;

final class PackageLoadRunnable implements Runnable{
    final PowerSavingActivity activity;

    PackageLoadRunnable(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void run() {
        List packageInfos = activity.getInstalledPackages();
        activity.packageNames.clear();
        PackageInfo packageInfo;
        // The add in the loop's update part runs after each pass of the body, so each name is
        // added right after its PackageInfo is fetched.
        for(Iterator iterator = packageInfos.iterator(); iterator.hasNext(); activity.packageNames.add(packageInfo.packageName)){
            packageInfo = (PackageInfo)iterator.next();
        }

        activity.handler.sendEmptyMessage(-1);
    }
}
