/*
 * Ad listener whose only override handles a load failure by incrementing the activity's shared
 * adLoadIndex and calling loadAd.
 */
package com.fentedex.battery.activity;

import com.google.android.gms.ads.AdListener;

final class ChargeActivity$6 extends AdListener {
    final ChargeActivity activity;

    ChargeActivity$6(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // The index is incremented before loadAd, so each failure moves on to the next index
        // instead of repeating the same one.
        this.activity.adLoadIndex++;
        this.activity.loadAd(this.activity.adLoadIndex);
    }
}
