/*
 * Holds two server switches for the smart-lock page; the field defaults stand when the server
 * omits a key, because the reader sets only keys it finds. The getters ignore their context.
 */
package unnamed;

import android.content.Context;

import java.io.Serializable;

/**
 * Server configuration of the smart-lock (charging lock screen) page: whether it shows while the
 * phone charges and while it runs on battery.
 */
public final class BatteryConfig implements Serializable {
    public boolean showWhenCharging = true;
    public boolean showWhenDischarging = false;

    public final boolean isShowWhenCharging(Context context) {
        return showWhenCharging;
    }

    public final boolean isShowWhenDischarging(Context context) {
        return showWhenDischarging;
    }
}
