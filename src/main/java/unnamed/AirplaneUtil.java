/*
 * Reads the device's airplane-mode setting and picks the matching on or off icon, so a toggle tile
 * can show the current state.
 */
package unnamed;

import com.fentedex.battery.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;

public final class AirplaneUtil {
    public static boolean getAirplaneMode(Context context) {
        // A missing setting defaults to 0, so a device without the value reads as airplane mode
        // off.
        int isAirplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        return isAirplaneMode == 1;
    }

    public static BitmapDrawable getDrawableState(Context paramContext) {
        if (getAirplaneMode(paramContext)) {
            return (BitmapDrawable) paramContext.getResources().getDrawable(R.drawable.swipe_ic_airplane_mode_on);
        }
        return (BitmapDrawable) paramContext.getResources().getDrawable(
                R.drawable.swipe_ic_airplane_mode_off);
    }
}
