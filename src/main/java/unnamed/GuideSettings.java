/*
 * Sets one boolean flag per guide type in the local stat preferences, so a guide counts as shown
 * once its flag is true.
 */
package unnamed;

import android.content.Context;

import com.fentedex.battery.view.GuideMask;

/**
 * Records which first-run guides have been shown, under the "guide_type_*" flags that
 * Main2Activity and QuitGuideActivity read to pick the next guide.
 */
public class GuideSettings {

    public static void updateGuideType(Context context, GuideMask.GuideType type) {
        String key;
        switch (type) {
            case BatterySave:
                key = "guide_type_battery_saver";
                break;
            case JunkClean:
                key = "guide_type_battery_clean";
                break;
            case ChargeShow:
                key = "guide_type_charging_show";
                break;
            case AppLock:
                key = "guide_type_app_lock";
                break;
            // Any other GuideType writes nothing, so those guides never get a flag.
            default:
                return;
        }
        // commit writes synchronously, so a read made right after this call already sees true.
        SharedPrefsProvider.getLocalStatShared(context).edit().putBoolean(key, true).commit();
    }
}
