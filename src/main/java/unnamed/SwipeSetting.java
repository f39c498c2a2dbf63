/*
 * Decides whether the swipe panel is forced open: forceClose vetoes it, otherwise
 * BatteryUtils.isServerOpen judges mode and the day range against the stored time the user last
 * closed the panel.
 */
package unnamed;

import android.content.Context;

import java.io.Serializable;

/**
 * Server configuration of the edge-swipe panel: on by default, forced off once (forceStop), or
 * forced on: mode 1 always, mode 2 once a random number of days in [minRandomDays,
 * maxRandomDays] has passed since the user last closed it.
 */
public final class SwipeSetting implements Serializable {
    public boolean defaultOpen = false;
    public boolean forceClose = false;
    public boolean forceStop = false;
    public int mode = 0;
    public int minRandomDays = 2;
    public int maxRandomDays = 4;

    public final boolean isForceOpenSwipe(Context context) {
        // A user who never closed the panel has no "last_close_swipe_time" stored, so 0 is passed.
        return !forceClose && BatteryUtils.isServerOpen(context, mode, minRandomDays, maxRandomDays,
                SharedPrefsProvider.getLocalStatShared(context).getLong("last_close_swipe_time", 0L));
    }
}
