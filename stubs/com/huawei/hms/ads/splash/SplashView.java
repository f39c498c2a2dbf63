// Stand-in for Huawei HMS Ads' SplashView: a load reports "no ad" (onAdFailedToLoad), nothing is shown.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.huawei.hms.ads.AdParam;

public class SplashView extends RelativeLayout {
    /** HMS's error code for "no ad" (AdParam.ErrorCode.NO_AD). */
    private static final int NO_AD = 3;

    public abstract static class SplashAdLoadListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdDismissed() {
        }
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFocusType(int audioFocusType) {
    }

    public void setLogoResId(int resId) {
    }

    public void setMediaNameResId(int resId) {
    }

    /**
     * Ignores the ad id, orientation and request; HMS would fetch and show a splash ad instead of
     * failing.
     */
    public void load(String adId, int orientation, AdParam adParam, final SplashAdLoadListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(NO_AD);
            }
        });
    }
}
