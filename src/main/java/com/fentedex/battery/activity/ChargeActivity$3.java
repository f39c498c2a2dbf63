/*
 * Ad listener that handles load results for the activity's admobLayout. On a load failure it
 * advances the shared adLoadIndex and calls loadAd again. On a successful load it shows
 * admobLayout only when nativeAdContainer is not visible, and records the outcome in isAdShowing.
 * The closed, left-application and opened callbacks do nothing.
 */
package com.fentedex.battery.activity;

import android.view.View;

import com.google.android.gms.ads.AdListener;

final class ChargeActivity$3 extends AdListener {

    final ChargeActivity activity;

    ChargeActivity$3(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdClosed() {

    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        try {
            // No retry starts once the activity is finishing, and any exception thrown while
            // retrying is swallowed.
            if (!this.activity.isFinishing()) {
                // move on to the next ad index and load again
                this.activity.adLoadIndex++;
                this.activity.loadAd(this.activity.adLoadIndex);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onAdLeftApplication() {
    }

    @Override
    public final void onAdLoaded() {
        this.activity.isAdShowing = true;
        // 0 is View.VISIBLE: if a native ad already fills its container, admobLayout stays hidden
        // and isAdShowing goes back to false, so only one ad shows at a time.
        if (this.activity.nativeAdContainer.getVisibility() == 0) {
            this.activity.admobLayout.setVisibility(View.GONE);
            this.activity.isAdShowing = false;
        } else {
            this.activity.admobLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onAdOpened() {
    }

}
