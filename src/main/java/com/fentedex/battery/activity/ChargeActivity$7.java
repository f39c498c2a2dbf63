/*
 * Callback for a loaded native app-install ad that hands the ad to the activity's
 * showAppInstallAd, and ignores a null ad.
 */
package com.fentedex.battery.activity;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

final class ChargeActivity$7 implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    final ChargeActivity activity;

    ChargeActivity$7(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        if (ad != null) {
            this.activity.showAppInstallAd(ad);
        }
    }
}
