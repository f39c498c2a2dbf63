/*
 * Keeps a shared pool of loaded interstitial ads and refills it one ad at a time. A listener on
 * each new ad adds it to two lists when it loads, clears the loading flag on either outcome and
 * requests another after it is shown. showAd takes the next ad from the list for the requested
 * source and also removes it from the other list, keeping both in step; with nothing available it
 * starts a load and returns false.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class InterstitialAdManager {

    private static InterstitialAdManager instance;
    /**
     * Only events from the one ad class this manager creates are acted on.
     */
    AdWrapper.AdLoadListener adListener = new AdWrapper.AdLoadListener() {
        @Override
        public final void loadFailed(AdWrapper wrapper) {
            if (wrapper instanceof HuaweiInterstitialAd) {
                loading = false;
            }
        }

        /**
         * Ad loaded
         */
        @Override
        public final void loaded(AdWrapper wrapper) {
            if (wrapper instanceof HuaweiInterstitialAd) {
                huaweiAds.add((HuaweiInterstitialAd) wrapper);
                interstitialAds.add(wrapper);
                loading = false;
            }
        }

        @Override
        public final void showedAd(AdWrapper wrapper) {
            if (wrapper instanceof HuaweiInterstitialAd) {
                loadHuaweiInterstitial();
            }
        }
    };
    private Context context;
    private List<AdWrapper> interstitialAds;
    private List<HuaweiInterstitialAd> huaweiAds;
    private boolean loading;

    private InterstitialAdManager(Context context) {
        this.context = null;
        interstitialAds = null;
        huaweiAds = null;
        loading = false;

        this.context = context;
        interstitialAds = new ArrayList<AdWrapper>();
        huaweiAds = new ArrayList<HuaweiInterstitialAd>();
        loadAd();
    }

    private void loadHuaweiInterstitial() {
        Log.d("HUAWEI_AD", "loadHuaweiInterstitialAds: ");
        // The flag blocks a second request while one is pending, and a load starts only when the
        // typed list is empty, so at most one ad is held.
        if (loading) {
            return;
        }

        if (huaweiAds.size() == 0) {
            loading = true;
            AdWrapper ad = new HuaweiInterstitialAd(context);
            ad.loadListener = adListener;
            ad.loadAd();
        }
    }

    public static InterstitialAdManager initInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new InterstitialAdManager(context);
        return instance;
    }

    public final boolean hasInterstitialAds() {
        boolean bool;
        if (interstitialAds == null || interstitialAds.size() <= 0) {
            bool = false;
            loadAd();
        } else {
            bool = true;
        }
        return bool;
    }

    public final void loadAd() {
        loadHuaweiInterstitial();
    }

    public final boolean showAd(AdWrapper.AdSourceType type, AdWrapper.AdCloseListener listener) {
        AdWrapper ad = null;
        switch (type) {
            case OnlyHuawei:
                try {
                    // remove(0) on an empty list throws; the catch leaves ad null, which leads to
                    // a reload below.
                    ad = huaweiAds.remove(0);
                    interstitialAds.remove(ad);
                } catch (Throwable ignored) {
                }
                break;
            case All:
                try {
                    ad = interstitialAds.remove(0);
                    huaweiAds.remove(ad);
                } catch (Throwable ignored) {
                }
                break;
        }
        if (ad != null) {
            ad.closeListener = listener;
            return ad.showAd();
        } else {
            loadAd();
            return false;
        }
    }
}
