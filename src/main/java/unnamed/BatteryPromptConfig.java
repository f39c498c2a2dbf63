/*
 * Decides for each prompt whether the server has switched it on. It passes the prompt's mode, the
 * shared day range and that prompt's saved close time to BatteryUtils.isServerOpen. Mode 0, the
 * default, leaves every prompt off.
 */
package unnamed;

import android.content.Context;

import java.io.Serializable;

/**
 * Server configuration that switches the low-battery, charge-complete and slow-charge prompts on:
 * per prompt, mode 1 always, mode 2 once a random number of days in [minRandomDays,
 * maxRandomDays] has passed since the user closed that prompt.
 */
public final class BatteryPromptConfig implements Serializable {
    public int lowBatteryMode = 0;
    public int chargingFinishMode = 0;
    public int chargingSlowlyMode = 0;
    public int minRandomDays = 2;
    public int maxRandomDays = 4;

    public final boolean isOpenLowBattery(Context context) {
        return isOpen(context, lowBatteryMode, "low_battery_close_time");
    }

    public final boolean isOpenCharingFinish(Context context) {
        return isOpen(context, chargingFinishMode, "charging_finish_close_time");
    }

    public final boolean isOpenCharingSlowly(Context context) {
        return isOpen(context, chargingSlowlyMode, "charging_slowly_close_time");
    }

    private boolean isOpen(Context context, int mode, String closeTimeKey) {
        // A prompt that was never closed reads 0, which isServerOpen never opens under mode 2. n
        // is drawn anew on each call, so with the defaults it may be 2, 3 or 4.
        return BatteryUtils.isServerOpen(context, mode, minRandomDays, maxRandomDays,
                SharedPrefsProvider.getLocalSettingShared(context).getLong(closeTimeKey, 0L));
    }
}
