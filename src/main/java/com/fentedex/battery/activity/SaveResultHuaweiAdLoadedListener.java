/*
 * Takes the native ad once loading completes, stores it on the activity and chooses where it goes
 * from how far the result animation has got.
 */
package com.fentedex.battery.activity;

import android.util.Log;
import android.view.View;

import com.huawei.hms.ads.nativead.NativeAd;

/**
 * Handles a loaded Huawei ad. While animationStage is below 6 it goes into the top overlay and the
 * result scroll becomes INVISIBLE, so it keeps its size. From stage 6 on it goes inside the list.
 * Ads that arrive after finishing are dropped.
 */
final class SaveResultHuaweiAdLoadedListener implements NativeAd.NativeAdLoadedListener {
    final SaveResultActivity activity;

    SaveResultHuaweiAdLoadedListener(SaveResultActivity saveResultActivity) {
        this.activity = saveResultActivity;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        Log.d("HUAWEI_AD", "onNativeAdLoaded: ");
        // A late ad for a finishing activity is neither stored nor shown, so no view of a closing
        // screen is touched.
        if (!this.activity.isFinishing()) {
            this.activity.nativeAd = nativeAd;
            // setAdShow is called before either placement branch, so it runs for every ad accepted
            // here.
            this.activity.setAdShow();
            // Stage 6 is set when the result info fade-in ends, so below 6 the result sequence is
            // still running.
            if (this.activity.animationStage < 6) {
                this.activity.showHuaweiAd(nativeAd);
                this.activity.resultScroll.setVisibility(View.INVISIBLE);
                return;
            }
            SaveResultActivity.showHuaweiAdInner(this.activity, nativeAd);
        }
    }
}
