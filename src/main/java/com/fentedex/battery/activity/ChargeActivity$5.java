/*
 * Callback for a loaded native content ad that hands the ad to the activity's showContentAd, and
 * ignores a null ad.
 */
package com.fentedex.battery.activity;

import com.google.android.gms.ads.formats.NativeContentAd;

final class ChargeActivity$5 implements NativeContentAd.OnContentAdLoadedListener {
    final ChargeActivity activity;

    ChargeActivity$5(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContentAdLoaded(NativeContentAd ad) {
        if (ad != null) {
            this.activity.showContentAd(ad);
        }
    }
}
