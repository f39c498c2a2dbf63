/*
 * Receives a loaded HMS native ad for the fragment and, only while the fragment still has a view,
 * stores it, shows the ad area, fills a freshly inflated native ad view through AdViewHelper and
 * puts it in place of the container's previous content.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;
import com.fentedex.battery.R;

final class HuaweiAdListener implements NativeAd.NativeAdLoadedListener {
    final SaverFragment fragment;

    HuaweiAdListener(SaverFragment saverFragment) {
        fragment = saverFragment;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        Log.d("HUAWEI_AD", "onNativeAdLoaded: ");
        // Without a view the ad is dropped and not stored.
        if (fragment.getView() != null) {
            fragment.nativeAd = nativeAd;
            fragment.adLayout.setVisibility(View.VISIBLE);

            fragment.huaweiAdContainer = fragment.getView().findViewById(R.id.layout_huawei);
            NativeView nativeView = (NativeView) fragment.getLayoutInflater().inflate(R.layout.huawei_common_native_ad, null);
            AdViewHelper.populateHuaweiNativeAdView(nativeAd, nativeView);
            fragment.huaweiAdContainer.removeAllViews();
            fragment.huaweiAdContainer.addView(nativeView);
            fragment.huaweiAdContainer.setVisibility(View.VISIBLE);
        }
    }
}
