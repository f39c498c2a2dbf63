// Stand-in for Facebook Audience Network's InterstitialAd: never loads, never shows anything.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * The listener is dropped; the real ad calls it back.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }

    public void destroy() {
    }
}
