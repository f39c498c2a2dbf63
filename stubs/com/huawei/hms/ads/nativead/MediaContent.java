// Stand-in for Huawei HMS Ads' MediaContent of a native ad.
package com.huawei.hms.ads.nativead;

public interface MediaContent {
}
