/*
 * Receives the HMS native ad requested in ChargingFragment.onCreateView. When the fragment still
 * has a view, it stores the ad on the fragment, inflates a native ad view and fills it through
 * AdViewHelper. It then swaps that view into the fragment's ad container, shows the ad layout and
 * counts the showing through AppUtils2.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;
import com.fentedex.battery.R;

final class HuaweiAdLoadedListener implements NativeAd.NativeAdLoadedListener {

    HuaweiAdLoadedListener(ChargingFragment chargingFragment) {
        this.chargingFragment = chargingFragment;
    }
    final ChargingFragment chargingFragment;

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // Called when an ad is successfully loaded.
        Log.d("HUAWEI_AD", "onNativeAdLoaded: ");
        // An ad that arrives after the fragment's view is gone is dropped without being stored or
        // counted.
        if (chargingFragment.getView() != null) {
            chargingFragment.nativeAd = nativeAd;
            chargingFragment.chargingAdLayout.setVisibility(View.VISIBLE);
            chargingFragment.huaweiAdContainer = (LinearLayout) chargingFragment.getView().findViewById(R.id.layout_huawei);
            NativeView nativeView = (NativeView) chargingFragment.getLayoutInflater().inflate(R.layout.huawei_quickcharging_native_ad, null);
            AdViewHelper.populateHuaweiNativeAdView(nativeAd, nativeView);
            // Clearing first keeps only one ad view in the container when more than one load
            // completes.
            chargingFragment.huaweiAdContainer.removeAllViews();
            chargingFragment.huaweiAdContainer.addView(nativeView);
            chargingFragment.huaweiAdContainer.setVisibility(View.VISIBLE);
            AppUtils2.updateSmartLockAdShowTimes(chargingFragment.getActivity());
        }
    }

}
