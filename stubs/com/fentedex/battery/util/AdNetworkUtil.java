// Stand-in for the ad code's network chooser (Facebook Audience Network or Google AdMob for a
// placement with no network named): it always picks Facebook, whose stand-in reports no ad.
package com.fentedex.battery.util;

import android.content.Context;

public class AdNetworkUtil {

    public static boolean isShowFB(Context context) {
        return true;
    }
}
