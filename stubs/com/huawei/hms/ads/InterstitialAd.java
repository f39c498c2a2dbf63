// Stand-in for Huawei HMS Ads' InterstitialAd: a load reports "no ad" (onAdFailed), nothing is shown.
package com.huawei.hms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam adParam) {
        final AdListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onAdFailed(AdParam.NO_AD);
            }
        });
    }

    /**
     * Always false here; the real ad returns true once a load succeeded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
