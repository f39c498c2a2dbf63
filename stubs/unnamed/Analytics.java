// Stand-in for the app's Flurry analytics wrapper: records nothing.
package unnamed;

import android.content.Context;

public class Analytics {
    public static void flurryFunction(String function, String clickFrom) {
    }

    public static void flurryChargingShowMode(Context context, int chargeShowId) {
    }

    public static void flurryFloatPermission(boolean granted) {
    }

    public static void MainPageType(String type) {
    }

    public static void MainQuitType(String type) {
    }

    public static void MainQuitTypeClicked(String type) {
    }
}
