/*
 * Takes a loaded Huawei native ad and, unless the activity is finishing, stores it both on the
 * activity and on the app object through setHuaweiNativeAd.
 */
package com.fentedex.battery.activity;

import android.util.Log;

import com.huawei.hms.ads.nativead.NativeAd;

final class BatterySaverActivity$39 implements NativeAd.NativeAdLoadedListener {
    final BatterySaverActivity activity;

    BatterySaverActivity$39(BatterySaverActivity activity) {
        this.activity = activity;
    }

    public void onNativeAdLoaded(NativeAd ad) {
        Log.d("HUAWEI_AD", "onNativeAdLoaded: ");
        if (!activity.isFinishing()) {
            activity.nativeAd = ad;
            activity.app.setHuaweiNativeAd(ad);
        }

    }
}
