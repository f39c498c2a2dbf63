/*
 * Loads and shows an HMS interstitial ad, trying the ids in adIds in order. loadAd requests the id
 * at adIndex; on failure the listener moves to the next id and calls loadAd again. Once the ids
 * run out, loadFailed is reported. A successful load promotes the pending ad to loadedAd, which
 * showAd then displays.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;

import java.util.ArrayList;

public final class HuaweiInterstitialAd
        extends AdWrapper {

    /**
     * Set only in onAdLoaded, so a request still in flight does not replace the ad that showAd
     * uses.
     */
    InterstitialAd loadedAd = null;
    InterstitialAd loadingAd = null;

    public HuaweiInterstitialAd(Context context){
        this.context = context;

        initAdList();
    }

    public final void initAdList(){
        adIds = new ArrayList<>();
        adIds.add("YOUR_HUAWEI_AD_ID");
    }

    AdListener adListener = new AdListener(){
        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();

            Log.d("HUAWEI_AD", "onAdLoaded: ");

            loadedAd = loadingAd;

            if(loadListener != null){
                loadListener.loaded(HuaweiInterstitialAd.this);
            }
        }

        @Override
        public void onAdFailed(final int errorCode) {
            super.onAdFailed(errorCode);

            Log.d("HUAWEI_AD", "onAdFailed: " + errorCode);

            // Moving the index before retrying means each id is tried once; when adIndex passes
            // the last id, loadAd reports loadFailed instead of sending a request.
            adIndex++;
            loadAd();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();

            Log.d("HUAWEI_AD", "onAdImpression: ");
        }

        @Override
        public void onAdLeave() {
            super.onAdLeave();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            // Closing reports showedAd to the load listener first, then closedAd to the close
            // listener.
            if(loadListener != null){
                loadListener.showedAd(HuaweiInterstitialAd.this);
            }

            // 广告关闭回调。
            if(closeListener != null){
                closeListener.closedAd(HuaweiInterstitialAd.this);
            }
        }
    };

    @Override
    public final void loadAd(){
        Log.d("HUAWEI_AD", "HuaweiInterstitialWrapper loadAd: ");

        if(adIndex < adIds.size()) {
            String adId = adIds.get(adIndex);

            loadingAd = new InterstitialAd(context);
            loadingAd.setAdId(adId);

            loadingAd.setAdListener(adListener);
            // 构造广告请求对象，配置广告请求，调用接口加载广告。
            AdParam adParam = new AdParam.Builder().build();
            loadingAd.loadAd(adParam);
        } else {
            if(loadListener != null){
                loadListener.loadFailed(this);
            }
        }
    }

    @Override
    public final boolean showAd(){
        // Returns false when nothing has loaded yet or the ad is no longer loaded, so the caller
        // can fall back.
        if(loadedAd != null && loadedAd.isLoaded()) {
            loadedAd.show();
            return true;
        }

        return false;
    }
}
