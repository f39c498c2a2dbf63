// Stand-in for the ad code's request glue (test devices, targeting) around Google Mobile Ads:
// it gives a plain AdRequest builder.
package com.fentedex.battery.util;

import com.google.android.gms.ads.AdRequest;

public final class AdRequestUtil {
    public static AdRequest.Builder getAdRequestBuilder() {
        return new AdRequest.Builder();
    }
}
