/*
 * Fills the native ad layout with the stored ad's title, body and call-to-action text, then
 * registers the screen for the ad's clicks.
 */
package com.fentedex.battery.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;

/**
 * Shows the native ad that the older home loaded (kept in PBApplication) full screen, as an
 * interstitial; without an ad it closes at once.
 */
public class FBNativeInterstitialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAd ad = ((PBApplication) getApplication()).getMainAd();
        // Checked before setContentView, so a missing ad closes the page without drawing anything.
        if (ad == null) {
            finish();
            return;
        }
        setContentView(R.layout.facebook_native_ads);
        ((TextView) findViewById(R.id.nativeAdTitle)).setText(ad.getAdTitle());
        ((TextView) findViewById(R.id.nativeAdBody)).setText(ad.getAdBody());
        ((TextView) findViewById(R.id.nativeAdCallToAction)).setText(ad.getAdCallToAction());
        // The whole content root is registered, so a tap anywhere on the page counts as an ad
        // interaction.
        ad.registerViewForInteraction(findViewById(android.R.id.content));
    }
}
