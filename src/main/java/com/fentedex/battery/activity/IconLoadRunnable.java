package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.AppPowerItem;

/**
 * Fills iconCache with the next batch of app icons, continuing from iconIndex; slots beyond the
 * app list are set to null.
 */
final class IconLoadRunnable implements Runnable {
    final PowerSavingActivity activity;

    IconLoadRunnable(PowerSavingActivity powersavingactivity) {
        activity = powersavingactivity;
    }

    public final void run() {
        for(int i = 0; i < activity.iconCache.length; ++i) {
            if(activity.iconIndex < activity.appInfos.size()) {
                activity.iconCache[i] = BatteryUtils.getPackageIcon(activity, ((AppPowerItem)activity.appInfos.get(activity.iconIndex)).packageName);
                ++activity.iconIndex;
                // Fires once, on the slot where the last icon loads; later slots and batches
                // load nothing and do not fire it again.
                if(activity.iconIndex == activity.appInfos.size()) {
                    activity.onAllIconsLoaded();
                }
            }else {
                activity.iconCache[i] = null;
            }
        }

        // Message 111 goes after the whole batch, even when some slots are null.
        activity.iconHandler.sendEmptyMessage(111);
    }
}
