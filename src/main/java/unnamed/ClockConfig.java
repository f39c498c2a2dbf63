/*
 * Passes the server mode, the day range and the stored first sync time to
 * BatteryUtils.isServerOpen, which makes the decision.
 */
package unnamed;

import android.content.Context;

import java.io.Serializable;

/**
 * Server configuration that switches the smart lock (boost charging) on: mode 1 always, mode 2
 * once a random number of days in [minRandomDays, maxRandomDays] has passed since the first
 * server time kept for it.
 */
public final class ClockConfig implements Serializable {
    public int mode = 0;
    /**
     * The defaults give a window of 2 to 4 days.
     */
    public int minRandomDays = 2;
    public int maxRandomDays = 4;

    public final boolean isOpenSmartLock(Context context) {
        return BatteryUtils.isServerOpen(context, mode, minRandomDays, maxRandomDays,
                SharedPrefsProvider.getLocalStatShared(context)
                        .getLong("sync_server_time_for_quickcharing_first", 0L));
    }
}
