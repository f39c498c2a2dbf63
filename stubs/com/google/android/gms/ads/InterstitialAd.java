// Stand-in for Google Mobile Ads' (pre-v19) InterstitialAd: never loaded, so show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Listener is dropped; no callback fires.
     */
    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
