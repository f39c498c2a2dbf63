package com.fentedex.battery.activity.fragment;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/** Shows the quick-charging page's Facebook ad once it loads; a failed load leaves the page as it is. */
final class NativeAdListener implements AdListener {
    private final QuickChargingBatteryFragment fragment;

    NativeAdListener(QuickChargingBatteryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Only the fragment's current ad is shown, and only while its page is still alive.
        if (fragment.nativeAd == ad && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.adLoaded = true;
            fragment.adContainer.setVisibility(View.VISIBLE);
            fragment.inflateAd(fragment.nativeAd, fragment.nativeAdView);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
