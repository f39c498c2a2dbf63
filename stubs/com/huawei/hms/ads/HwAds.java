// Stand-in for Huawei HMS Ads' HwAds: initialising does nothing.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    public static void init(Context context) {
    }
}
