// Stand-in for Huawei HMS Ads' AdParam (an ad request).
package com.huawei.hms.ads;

public class AdParam {
    /** HMS's error code for "no ad" (AdParam.ErrorCode.NO_AD), reported by every load here. */
    static final int NO_AD = 3;

    private AdParam() {
    }

    public static final class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
