// Stand-in for Huawei HMS Ads' NativeAd; no instance is ever loaded.
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.Image;

public abstract class NativeAd {
    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract String getTitle();

    public abstract String getCallToAction();

    public abstract String getAdSource();

    public abstract Image getIcon();

    public abstract MediaContent getMediaContent();
}
