/*
 * Refills scannedPackages with the package names of installed user apps, then sends message -1 to
 * uiHandler.
 */
package com.fentedex.battery.activity;

import android.content.pm.PackageInfo;

import java.util.Iterator;
import java.util.List;

final class BatterySaverActivity$2 implements Runnable {
   final BatterySaverActivity activity;

   BatterySaverActivity$2(BatterySaverActivity activity) {
      this.activity = activity;
   }

   public void run() {
      // Any exception is only printed, and message -1 is then not sent, so that run gives the UI
      // no signal.
      try {
         List apps = activity.getInstalledUserApps();
         activity.scannedPackages.clear();
         Iterator iterator = apps.iterator();

         while(iterator.hasNext()) {
            PackageInfo info = (PackageInfo)iterator.next();
            activity.scannedPackages.add(info.packageName);
         }

         activity.uiHandler.sendEmptyMessage(-1);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
