// Stand-in for the Huawei HMS Ads native-ad view binder: the ad stand-ins never load a native
// ad, so there is nothing to bind; it only hands the ad to its view.
package unnamed;

import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

public class AdViewHelper {
    public static void populateHuaweiNativeAdView(NativeAd nativeAd, NativeView nativeView) {
        nativeView.setNativeAd(nativeAd);
    }
}
