/*
 * Lets the user preview and pick a charging-screen style, then stores the choice in shared
 * preferences. The styles are a default, three flash-LED modes, and a downloaded GIF animation.
 * onCreate wires the views, reads the saved style and builds the ad priority lists. onResume
 * restores a cached download list and starts a native-ad load. The download button fetches the
 * list and runs one zip download on a single-thread executor. That download reports progress,
 * success or failure as messages to UiHandler, and saving makes the handler open the result screen
 * five seconds later. Each ad loader walks its priority list by a counter that advances one entry
 * per failure.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.SharedPrefsProvider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Pinkamena;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import unnamed.IBatteryService;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeLightning.ChargingShowResultActivity;
import com.fentedex.battery.bean.LockShowBean;
import unnamed.ResponseCallback;
import unnamed.LockShowManager;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import unnamed.PriorityListManager;
import com.fentedex.battery.util.AdNetworkUtil;
import com.fentedex.battery.util.AdRequestUtil;
import unnamed.LockShowUtils;
import com.fentedex.battery.view.BatteryChargeProgressBar;
import com.fentedex.battery.view.CircleProgressView;
import com.fentedex.battery.view.GifView;
import unnamed.ChargeShowLeaveDialog;
import com.fentedex.battery.view.dialog.SaveSuccessDialog;
import com.fentedex.battery.view.flashled.FlashLedView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NeonLightsActivity extends BaseActivity implements View.OnClickListener {
    // UI handler
    UiHandler                  uiHandler;
    /**
     * Single thread, so downloads queued here run one at a time. Its shutdown state, set in
     * onDestroy, is what UiHandler and the runnable check to drop late work.
     */
    private ExecutorService    executor;

    private TextView           saveText;
    private TextView           gifText;

    /**
     * Scrolled to the start when default is picked and to its full width for download, so the
     * tapped item stays in view.
     */
    private HorizontalScrollView bottomScroll;
    // 电池充电动画的充电百分比文字
    private TextView           capacityText;
    // 电池充电循环线条
    private BatteryChargeProgressBar chargeProgressBar;
    private FlashLedView       flashLedView;
    private GifView            gifView;
    private View               gifLayout;
    private View               backButton;
    private View               defaultButton;
    private View               oneButton;
    private View               twoButton;
    private View               threeButton;
    private View               downloadButton;
    private View               batteryLayout;
    ImageView                  downloadSmallImage;
    private ImageView          backImage;
    ImageView                  lightImage;
    private ImageView          defaultImage;
    private ImageView          oneImage;
    private ImageView          twoImage;
    private ImageView          threeImage;

    /**
     * Currently previewed style: -100 for default, 8, 9 or 10 for the LED modes, 101 for the
     * downloaded GIF. onBackPressed compares it with the stored value to decide whether to ask
     * about saving.
     */
    int                        chargeShowType;
    /**
     * Download progress ring. It is shown or hidden by onResume, the list callback and UiHandler.
     */
    CircleProgressView         circleProgress;

    /**
     * True only while the list request from the download button is in flight, so repeated taps do
     * not start a second request.
     */
    boolean                    downloading       = false;
    /**
     * Only element 0 is ever downloaded or played. It is filled from the cached string in onResume
     * or from the network response.
     */
    ArrayList<LockShowBean>    lockShowList      = new ArrayList<LockShowBean>();
    /**
     * Start of the current download. The success message is delayed so that the ring stays up for
     * about 8 seconds in total.
     */
    private long               downloadStartTime = 0;
    /**
     * Volatile because the runnable resets it on the executor thread while UiHandler writes it on
     * the main thread.
     */
    private volatile int       progress          = 0;
    /**
     * The "from" extra. "toolbar" makes leaving reopen Main2Activity, and the value is forwarded
     * to the result screen.
     */
    private String             fromSource;

    /**
     * Non-null while a download is in progress; startDownload sets it and UiHandler clears it on
     * messages 2 and 3. Both onClick and onResume check it before acting.
     */
    LockShowUtils.DownloadState downloadTask;

    /**
     * Container for the Facebook native ad; it is hidden when an AdMob ad or "none" takes its
     * place.
     */
    LinearLayout adContainer;
    /**
     * Outer ad area, made visible by whichever native ad loads first.
     */
    View         adLayout;

    /**
     * Entries name a network, "facebook", "admob" or "none"; any other name falls back to a
     * default per loader.
     */
    private List<String>       priorityList;
    /**
     * Order of networks tried for the interstitial started with a download.
     */
    private List<String>       interstitialPriorityList;
    /**
     * Order of networks tried for the result-screen ad preloaded on save.
     */
    private List<String>       resultPriorityList;
    /**
     * Index into priorityList for the select-screen native ad. It is reset in onResume and
     * incremented by each native load failure.
     */
    int interstitialErrorCount = 0;
    /**
     * Index into interstitialPriorityList. It is reset in startDownload and incremented by each
     * interstitial failure from either network.
     */
    private int bannerErrorCount = 0;
    /**
     * Created once by inflateAd and kept, so later ads do not add a second AdChoices icon.
     */
    private AdChoicesView      adChoicesView;
    private LinearLayout       fbBannerView;
    /**
     * Replaced on every loadFbNativeAd call; FbNativeAdListener ignores callbacks for any earlier
     * instance.
     */
    private NativeAd           fbNativeAd;
    /**
     * Handed to the application object once it loads, so it outlives this screen.
     */
    private NativeAd           fbResultAd;
    /**
     * Built in loadInterstitialByPriority and destroyed and cleared when dismissed.
     */
    private InterstitialAd fbInterstitialAd = null;
    /**
     * Shared by every Facebook interstitial. A failure moves on to the next network in the
     * interstitial list.
     */
    private InterstitialAdListener fbInterstitialListener = new InterstitialAdListener()
    {

        @Override
        public void onAdLoaded(Ad ad) {
            // Acts only while a download is pending; saveSettings and the success message clear
            // the flag.
            if (ad != null && pendingAdShow) {
                Pinkamena.DianePieNull();
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Each error advances the index by one, and the loader returns once the index reaches
            // the list size. Example: with [facebook, admob], a Facebook failure tries admob at 1;
            // an AdMob failure gives 2 and stops.
            bannerErrorCount++;
            loadInterstitialByPriority(bannerErrorCount);//加载另外一个广告
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Releases the ad after it is dismissed, and any exception is swallowed. The next
            // download builds a fresh instance.
            try{
                fbInterstitialAd.destroy();
                fbInterstitialAd = null;
            }catch(Exception ex){}
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    /**
     * Time of the last AdMob native load; loads within 120000 ms (2 minutes) of it are skipped.
     */
    private long admobLoadTime = 0L;
    /**
     * Time of the last Facebook native load; loads within 600000 ms (10 minutes) of it are
     * skipped.
     */
    private long fbLoadTime = 0L;
    /**
     * Holds the AdMob interstitial; both the admob branch and the fallback branch of
     * loadInterstitialByPriority build it.
     */
    private com.google.android.gms.ads.InterstitialAd admobBannerAd;
    /**
     * Shared by every AdMob interstitial, and shares the failure counter with the Facebook
     * listener.
     */
    com.google.android.gms.ads.AdListener admobListener=  new com.google.android.gms.ads.AdListener() {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Same advance rule as the Facebook listener. The chain ends after every entry has
            // failed once.
            bannerErrorCount++;
            loadInterstitialByPriority(bannerErrorCount);//加载另外一个广告
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            setAdShow();
            // Nothing further happens unless a download is still pending.
            if (pendingAdShow) {
                Pinkamena.DianePie();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            setAdClick();
        }
    };

    FrameLayout                admobContainer;

    /**
     * Set by startDownload, cleared by saveSettings and by the download-success message. It gates
     * both interstitial load callbacks.
     */
    private boolean            pendingAdShow     = false;

    /**
     * Null until the bind in onCreate connects and again after a disconnect; callers must allow
     * for null.
     */
    IBatteryService batteryService = null;
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the raw binder into the service interface used by the rest of the activity.
            batteryService = IBatteryService.BatteryServiceStub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            batteryService = null;
        }
    };

    /**
     * Static and holding only a weak reference, so messages delayed by up to 8 or 5 seconds do not
     * hold the activity itself.
     */
    static final class UiHandler extends Handler {
        public UiHandler(NeonLightsActivity activity) {
            activityRef = new WeakReference<NeonLightsActivity>(activity);
        }

        public WeakReference<NeonLightsActivity> activityRef;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NeonLightsActivity activity = activityRef.get();
            // Drops the message once the activity is gone or onDestroy has shut the executor down.
            // This keeps views of a finished activity untouched.
            if (null == activity || activity.executor.isShutdown()) {
                return;
            }
            // what 1 is a progress update from the download, with the percentage in arg1.
            if (1 == msg.what) {
                if (null != activity) {
                    // Only values above 20 and up to 90 move the ring. Example: arg1 = 50 sets it
                    // to 50, while arg1 = 10 or 95 leaves it as is.
                    if (msg.arg1 > 20 && msg.arg1 <= 90) {
                        activity.progress = msg.arg1;
                        activity.circleProgress.setProgress(activity.progress);
                    }
                    if (activity.circleProgress.getVisibility() == View.GONE) {
                        activity.circleProgress.setVisibility(View.VISIBLE);
                    }
                }
            } else if (2 == msg.what) {
                if (null != activity) {
                    activity.downloadTask = null;
                    activity.circleProgress.setVisibility(View.GONE);
                    activity.downloadSmallImage.setVisibility(View.GONE);
                    activity.pendingAdShow = false;
                    activity.playGif(msg.getData().getString("path"));
                    activity.chargeShowType = 101;//101代表下载的特殊动画
                    activity.updateStyle();
                }
            } else if (3 == msg.what) {
                if (null != activity) {
                    activity.downloadTask = null;
                    activity.circleProgress.setVisibility(View.GONE);
                    activity.downloadSmallImage.setVisibility(View.VISIBLE);
                    activity.lightImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.light_white));
                    activity.circleProgress.setProgress(0);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            } else if (4 == msg.what) {
                if (null != activity) {
                    Intent it = new Intent(activity, ChargingShowResultActivity.class);
                    it.putExtra("from", activity.fromSource);
                    activity.startActivity(it);
                    activity.finish();
                }
            }
        }
    }

    /**
     * Runs one download on the single-thread executor. lockShow.priority names the per-item folder under
     * <root>/lockShow/.
     */
    public final class LockShowDownloadRunnable implements Runnable {
        private LockShowBean lockShow;
        /**
         * Holds the return value of requestSaveZIPFile; true takes the success path below and
         * false posts message 3.
         */
        private volatile boolean cancelled;

        public LockShowDownloadRunnable(LockShowBean lockShowBean) {
            this.lockShow = lockShowBean;
        }
        @Override
        public void run() {
            // Builds "<root>/lockShow/<priority>/". For a priority of 3 this is
            // "<root>/lockShow/3/", so each item gets its own folder.
            String root = LockShowUtils.getRootPath(NeonLightsActivity.this) + File.separator;
            String rootPath = root + "lockShow";
            String filePath = rootPath + File.separator + lockShow.priority + File.separator;
            // Runs on the executor thread until the request returns. uiHandler and downloadTask
            // are passed so that progress can reach the UI.
            cancelled = LockShowUtils.requestSaveZIPFile(uiHandler, downloadTask, filePath, "source.zip");

            // Resets shared progress for the next download, whatever the result.
            progress = 0;
            // The activity was destroyed mid-download; posting now would only be dropped by the
            // handler.
            if (executor.isShutdown()) {
                return;
            }
            if (cancelled) {
                // Pads the success message so that about 8 seconds pass from the button tap.
                // Example: a download done after 3000 ms gives a delay of 5000; one after 10000 ms
                // gives -2000, clamped to 0.
                long interval = System.currentTimeMillis() - downloadStartTime;
                long delay = 8000L - interval;
                if (delay < 0) {
                    delay = 0;
                } else if (delay >= 8000L) {
                    delay = 8000L;
                }
                Message message = Message.obtain();
                message.what = 2;
                // The GIF is expected inside the extracted folder "lockShow_source_file" under the
                // item's folder.
                String mRootPath = filePath + "lockShow_source_file" + File.separator;
                String gifPath = mRootPath + "charge_lightning.gif";
                Bundle bundle = new Bundle();
                bundle.putString("path", gifPath);
                message.setData(bundle);
                uiHandler.sendMessageDelayed(message, delay);
            } else {
                // Failure: message 3 resets the download UI on the main thread.
                uiHandler.sendEmptyMessage(3);
            }
        }

    }

    /**
     * Requires lockShowList to be non-empty. downloadTask is set before the runnable is queued, so
     * onClick and onResume see the download as running at once.
     */
    void startDownload() {
        downloadTask = new LockShowUtils.DownloadState(lockShowList.get(0));
        LockShowDownloadRunnable runnable = new LockShowDownloadRunnable(lockShowList.get(0));
        executor.execute(runnable);

        // Arms the interstitial callbacks and starts its priority chain from the first entry.
        pendingAdShow = true;
        bannerErrorCount = 0;
        loadInterstitialByPriority(bannerErrorCount);//加载插屏广告
    }

    /**
     * Handles the Facebook native ad on the select screen: it shows it in adContainer and hides
     * the AdMob container.
     */
    final class FbNativeAdListener implements AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                // No retry once the activity is finishing. Otherwise the next network in
                // priorityList is tried.
                if(!isFinishing()) {
                    interstitialErrorCount++;
                    loadAdByPriority(interstitialErrorCount);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Skips callbacks from an ad that a newer loadFbNativeAd call has already replaced.
            if (fbNativeAd == null || fbNativeAd != ad)
                return;

            setAdShow();
            if (adLayout != null) {
                adLayout.setVisibility(View.VISIBLE);
            }

            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
                // Only one network's native ad is visible at a time.
                if (admobContainer != null)
                    admobContainer.setVisibility(View.GONE);

                // Clears any earlier registration before inflateAd registers the view again.
                fbNativeAd.unregisterView();
                inflateAd(fbNativeAd, fbBannerView);

                // Returns false, so touches still reach the ad's own click handling.
                fbNativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            switch (v.getId()) {
                            default:
                                break;
                            }
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            setAdClick();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Index into resultPriorityList; saveSettings resets it and each result-ad failure increments
     * it.
     */
    private int resultErrorCount = 0;
    /**
     * Preloads the result-screen ad. On load it is only handed to the application object, not
     * shown here.
     */
    final class FbResultAdListener implements AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                // Failure moves on to the next entry of resultPriorityList.
                resultErrorCount++;
                loadResultAdByPriority(resultErrorCount);
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Ignores callbacks for an ad other than the most recent fbResultAd.
            if (fbResultAd == null || fbResultAd != ad)
                return;

            ((PBApplication) getApplication()).setFacebookChargingShowResultNativeAd(fbResultAd);
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Tries the native ad named at index in priorityList. Failure callbacks call this again with
     * index + 1 until the list runs out, and any exception is swallowed.
     */
    private void loadAdByPriority(int index) {
        try{
            // Stops the chain once every entry has been tried.
            if(index >= priorityList.size()) {
                return;
            }

            // Facebook is used if the lookup throws.
            String adId = "facebook";
            try{
                adId = priorityList.get(index);
            }catch(Exception ex){}
            if("facebook".equalsIgnoreCase(adId)) {
                // At most one Facebook native load every 10 minutes. Example: if the app resumes 5
                // minutes after a load, nothing is requested and the current ad stays.
                if (System.currentTimeMillis() - fbLoadTime > 600000) {
                    loadFbNativeAd();
                    fbLoadTime = System.currentTimeMillis();
                }
            }else
            if("admob".equalsIgnoreCase(adId)) {
                // At most one AdMob native load every 2 minutes.
                if (System.currentTimeMillis() - admobLoadTime > 120000) {
                    // Accepts either an app-install or a content ad, and each has its own layout
                    // below.
                    new AdLoader.Builder(this, BatteryUtils.getAdmobAdId(this, "CHARGING_SHOW_SELECT", "ADMOB_SELECT_NATIVE_AD_UNIT_ID"))
                            .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                @Override
                                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                                    if (appInstallAd != null) {
                                        setAdShow();
                                        if (adLayout != null) {
                                            adLayout.setVisibility(View.VISIBLE);
                                        }
                                        // Looked up on every load, so the field is null until the
                                        // first AdMob ad arrives; FbNativeAdListener checks for
                                        // that.
                                        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
                                        if (admobContainer != null) {
                                            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.admob_charging_show_select_banner_appinstall_native_ad, null);
                                            adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
                                            adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
                                            adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
                                            adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

                                            ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
                                            ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
                                            ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
                                            ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

                                            adView.setNativeAd(appInstallAd);
                                            // Replaces any ad shown before instead of stacking
                                            // them.
                                            admobContainer.removeAllViews();
                                            admobContainer.addView(adView);
                                            admobContainer.setVisibility(View.VISIBLE);

                                            // Hides the Facebook container so only this ad shows.
                                            if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                                                adContainer.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                                @Override
                                public void onContentAdLoaded(NativeContentAd contentAd) {
                                    if (contentAd != null) {
                                        setAdShow();
                                        if (adLayout != null) {
                                            adLayout.setVisibility(View.VISIBLE);
                                        }
                                        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
                                        if (admobContainer != null) {
                                            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.admob_charging_show_select_banner_content_native_ad, null);
                                            adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
                                            adView.setImageView(adView.findViewById(R.id.adcontent_image));
                                            adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
                                            adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

                                            ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
                                            ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
                                            ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

                                            List<com.google.android.gms.ads.formats.NativeAd.Image> coverImage = contentAd.getImages();
                                            // Content ads may have no images; in that case the
                                            // image view keeps its layout default.
                                            if (coverImage.size() > 0) {
                                                ((ImageView) adView.getImageView()).setImageDrawable(coverImage.get(0).getDrawable());
                                            }

                                            adView.setNativeAd(contentAd);
                                            admobContainer.removeAllViews();
                                            admobContainer.addView(adView);
                                            admobContainer.setVisibility(View.VISIBLE);

                                            if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                                                adContainer.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }).withAdListener(new com.google.android.gms.ads.AdListener() {

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    // Same retry rule as the Facebook native listener, on the same
                                    // counter.
                                    if (!isFinishing()) {
                                        interstitialErrorCount++;
                                        loadAdByPriority(interstitialErrorCount);
                                    }
                                }

                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                    setAdClick();
                                }
                            }).build();

                    AdRequestUtil.getAdRequestBuilder().build();
                    Pinkamena.DianePie();
                    // Marks the load time that the 2-minute throttle above checks.
                    admobLoadTime = System.currentTimeMillis();
                }
            }else
            if("none".equalsIgnoreCase(adId)) { // 不展示广告
                // "none" hides only the Facebook container; the AdMob container keeps whatever it
                // showed.
                hideAdContainer();
            }else{
                // Unknown names are treated like "facebook", with the same 10-minute throttle.
                if (System.currentTimeMillis() - fbLoadTime > 600000) {
                    loadFbNativeAd();
                    fbLoadTime = System.currentTimeMillis();
                }
            }

        }catch(Exception ex){
        }
    }

    /**
     * Picks the interstitial network at index in interstitialPriorityList. It has no time
     * throttle, so each download starts a fresh request.
     */
    private void loadInterstitialByPriority(int index) {
        try{
            if(index >= interstitialPriorityList.size()) {
                return;
            }
            // AdMob is used if the lookup throws.
            String adId = "admob";
            try{
                adId = interstitialPriorityList.get(index);
            }catch(Exception ex){}
            if("facebook".equalsIgnoreCase(adId)) {
                // Each call builds a new ad; the old one is replaced without being destroyed.
                fbInterstitialAd = new InterstitialAd(this, "FB_INTERSTITIAL_PLACEMENT_ID");
                fbInterstitialAd.setAdListener(fbInterstitialListener);
                Pinkamena.DianePie();
            }else
            if("admob".equalsIgnoreCase(adId)) {
                admobBannerAd = new com.google.android.gms.ads.InterstitialAd(this);
                admobBannerAd.setAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT_ID");
                admobBannerAd.setAdListener(admobListener);
                new AdRequest.Builder().build();
                Pinkamena.DianePie();
            }else
            if("none".equalsIgnoreCase(adId)) { // 不展示广告
                hideAdContainer();
            }else{
                admobBannerAd = new com.google.android.gms.ads.InterstitialAd(this);
                admobBannerAd.setAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT_ID");
                admobBannerAd.setAdListener(admobListener);
                new AdRequest.Builder().build();
                Pinkamena.DianePie();
            }

        }catch(Exception ex){
        }
    }

    /**
     * Leaves at once if the previewed style equals the stored one. Otherwise a dialog offers to
     * save or to close. Example: stored -100, user picked 9, so the dialog shows.
     */
    @Override
    public void onBackPressed() {
        // -100 when nothing has been saved, the same default onCreate uses.
        int oldChargeShowType = SharedPrefsProvider.getLocalStatShared(this).getInt("charge_show_type_version_1", -100);

        if (chargeShowType != oldChargeShowType) {
            ChargeShowLeaveDialog.ChargeShowLeaveListener listener = new ChargeShowLeaveDialog.ChargeShowLeaveListener() {
                @Override
                public void close() {
                    // Opened from the toolbar, so the main screen is started before closing.
                    if ("toolbar".equals(fromSource)) {
                        Intent intent = new Intent(NeonLightsActivity.this, Main2Activity.class);
                        startActivity(intent);
                    }
                    finish();
                }

                @Override
                public void onSave() {
                    // Saving does not finish here; message 4 closes the screen 5 seconds later.
                    saveSettings();
                }
            };
            new ChargeShowLeaveDialog(this, listener).show();
        } else {
            if ("toolbar".equals(fromSource)) {
                Intent intent = new Intent(NeonLightsActivity.this, Main2Activity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neon_lights);
        // Paired with unbindService in onDestroy; batteryService stays null until the connection
        // callback runs.
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);

        Intent intent = getIntent();
        fromSource = intent.getStringExtra("from");
        bottomScroll = (HorizontalScrollView)findViewById(R.id.ll_bottom);
        gifText = (TextView)findViewById(R.id.tv_gif);
        gifLayout = findViewById(R.id.rl_gif);
        lightImage = (ImageView)findViewById(R.id.iv_light);
        downloadSmallImage = (ImageView)findViewById(R.id.iv_download_small);
        batteryLayout = findViewById(R.id.rl_battery);
        gifView = (GifView)findViewById(R.id.gif);
        saveText = (TextView)findViewById(R.id.tv_save);
        downloadButton = findViewById(R.id.ll_download);
        circleProgress = (CircleProgressView)findViewById(R.id.ab);
        capacityText = (TextView)findViewById(R.id.text_current_activity_charge);
        backButton = findViewById(R.id.ll_back);
        defaultButton = findViewById(R.id.ll_default);
        oneButton = findViewById(R.id.ll_one);
        twoButton = findViewById(R.id.ll_two);
        threeButton = findViewById(R.id.ll_three);
        backImage = (ImageView)findViewById(R.id.iv_back);
        oneImage = (ImageView)findViewById(R.id.iv_one);
        twoImage = (ImageView)findViewById(R.id.iv_two);
        threeImage = (ImageView)findViewById(R.id.iv_three);
        defaultImage = (ImageView)findViewById(R.id.iv_default);
        flashLedView = (FlashLedView)findViewById(R.id.fv);
        chargeProgressBar = (BatteryChargeProgressBar)findViewById(R.id.battery_charge_progress_activity_charge);

        saveText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        BatteryUtils.setSvg(backImage, this, R.xml.back_icon, 24);
        // Fixed preview values, not the real battery level.
        capacityText.setText(getString(R.string.current_capacity, "88%"));
        gifText.setText(getString(R.string.current_capacity, "88%"));
        chargeProgressBar.setProgress(80);
        chargeProgressBar.startCharging();
        flashLedView.startAnim();

        // The executor and handler must exist before any click or onResume can reach startDownload
        // or post messages.
        executor = Executors.newSingleThreadExecutor();
        uiHandler = new UiHandler(this);

        // Restores the last saved style, so the preview opens on it.
        chargeShowType = SharedPrefsProvider.getLocalStatShared(this).getInt("charge_show_type_version_1", -100);
        updateStyle();

        try{
            // Any exception leaves the list null, and the default below then applies.
            priorityList = PriorityListManager.initInstance(getApplicationContext(), (PBApplication) getApplication()).getPriorityList(getApplicationContext(), "CHARGING_SHOW_SELECT");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Default order when the manager gives nothing: Facebook first, then AdMob.
        if(priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<String>();
            priorityList.add("facebook");
            priorityList.add("admob");
        }
        adLayout = findViewById(R.id.ad_layout);
        adContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root given, inflate attaches the layout to adContainer and returns adContainer
        // itself, so fbBannerView is that container.
        fbBannerView = (LinearLayout) inflater.inflate(R.layout.facebook_charging_show_select_banner_ads, adContainer);

        // Nothing assigns resultPriorityList before this point, so it always gets the
        // Facebook-then-AdMob default.
        if(resultPriorityList == null || resultPriorityList.size() == 0) {
            resultPriorityList = new ArrayList<String>();
            resultPriorityList.add("facebook");
            resultPriorityList.add("admob");
        }

        try{
            interstitialPriorityList = PriorityListManager.initInstance(getApplicationContext(), (PBApplication) getApplication()).getPriorityList(getApplicationContext(), "CHARGING_SHOW_LOADGING_INTERSTITIAL");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Default interstitial order when the manager gives nothing or throws.
        if(interstitialPriorityList == null || interstitialPriorityList.size() == 0) {
            interstitialPriorityList = new ArrayList<String>();
            interstitialPriorityList.add("facebook");
            interstitialPriorityList.add("admob");
        }
    }

    /**
     * Same walk as loadAdByPriority, but for the result-screen ad. It has no throttle, and "none"
     * simply ends the chain.
     */
    private void loadResultAdByPriority(int index) {
        try{
            if(index >= resultPriorityList.size()) {
                return;
            }

            String adId = "facebook";
            try{
                adId = resultPriorityList.get(index);
            }catch(Exception ex){}
            if("facebook".equalsIgnoreCase(adId)) {
                loadFbResultAd();
            }else
            if("admob".equalsIgnoreCase(adId)) {
                loadAdmobResultAd();
            }else
            if("none".equalsIgnoreCase(adId)) { // 不展示广告
            }else{
                // For unknown names, AdNetworkUtil chooses between the two networks.
                if (AdNetworkUtil.isShowFB(this)) {
                    loadFbResultAd();
                } else {
                    loadAdmobResultAd();
                }
            }

        }catch(Exception ex){
        }
    }

    /**
     * Hides only the Facebook container; the outer ad layout and the AdMob container are left as
     * they are.
     */
    private void hideAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each call replaces fbNativeAd, which makes the listener's identity check discard callbacks
     * from older instances.
     */
    private void loadFbNativeAd() {
        fbNativeAd = new NativeAd(this, BatteryUtils.getFbAdId(this, "CHARGING_SHOW_SELECT", "FB_SELECT_NATIVE_PLACEMENT_ID"));
        fbNativeAd.setAdListener(new FbNativeAdListener());
        Pinkamena.DianePie();
    }

    /**
     * The placement id comes from BatteryUtils for the result screen, with the quoted default.
     */
    private void loadFbResultAd() {
        fbResultAd = new NativeAd(this, BatteryUtils.getFbAdId(this, "CHARGING_SHOW_RESULT", "FB_RESULT_NATIVE_PLACEMENT_ID"));
        fbResultAd.setAdListener(new FbResultAdListener());
        Pinkamena.DianePie();
    }

    /**
     * Stores whichever format loads on the application object. A failure moves on to the next
     * entry of resultPriorityList.
     */
    private void loadAdmobResultAd() {
        new AdLoader.Builder(this, BatteryUtils.getAdmobAdId(this, "CHARGING_SHOW_RESULT", "ADMOB_RESULT_NATIVE_AD_UNIT_ID"))
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        if (appInstallAd != null) {
                            setAdShow();
                            ((PBApplication) getApplication()).setAdmobChargingShowResultInstallAd(appInstallAd);
                        }
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        if (contentAd != null) {
                            setAdShow();
                            ((PBApplication) getApplication()).setAdmobChargingShowResultContentAd(contentAd);
                        }
                    }
                }).withAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        resultErrorCount++;
                        loadResultAdByPriority(resultErrorCount);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        setAdClick();
                    }
                }).build();

        AdRequestUtil.getAdRequestBuilder().build();
        Pinkamena.DianePie();
    }

    /**
     * The GIF view plays from a file path; callers pass the extracted GIF location.
     */
    private void playGif(String path) {
        gifView.setGifPath(path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
            onBackPressed();
            break;
        case R.id.tv_save:
            saveSettings();
            break;
        case R.id.ll_default:
            // Default sits at the left end of the bar.
            bottomScroll.scrollTo(0, 0);
            chargeShowType = -100;
            updateStyle();
            break;
        case R.id.ll_one:
            chargeShowType = 8;
            updateStyle();
            break;
        case R.id.ll_two:
            chargeShowType = 9;
            updateStyle();
            break;
        case R.id.ll_three:
            chargeShowType = 10;
            updateStyle();
            break;
        case R.id.ll_download:
            FlurryAgent.logEvent("ChargingShow-Download");
            // Download sits at the right end of the bar.
            bottomScroll.scrollTo(bottomScroll.getWidth(), 0);
            // No list yet: it is fetched first, and a download starts only if item 0 is not
            // already on disk.
            if (lockShowList.size() == 0) {// 获取锁屏
                // A list request is already running; a second tap does nothing.
                if (downloading) {
                    return;
                }
                circleProgress.setProgress(0);
                downloadStartTime = System.currentTimeMillis();
                Toast.makeText(NeonLightsActivity.this, R.string.downloading, Toast.LENGTH_LONG).show();
                circleProgress.startAndAnimation();
                downloading = true;
                LockShowManager manager = new LockShowManager(NeonLightsActivity.this);
                manager.getAllLockShowList(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        try {
                            IBatteryService batteryService = NeonLightsActivity.this.batteryService;
                            // Cleared before refilling so a later success does not append
                            // duplicates.
                            if (lockShowList.size() > 0) {
                                lockShowList.clear();
                            }
                            lockShowList.addAll(LockShowUtils.resolveList(responseInfo));
                            if (lockShowList.size() > 0) {
                                // File already present: the progress UI is hidden, but the
                                // selected style is not changed.
                                if (LockShowUtils.checkZip(NeonLightsActivity.this, lockShowList.get(0))) { // 假如文件已经存在
                                    circleProgress.setVisibility(View.GONE);
                                    downloadSmallImage.setVisibility(View.GONE);

                                    if (NeonLightsActivity.this.chargeShowType == 101) {
                                        lightImage.setImageDrawable(getResources().getDrawable(R.drawable.light_green));
                                    } else {
                                        lightImage.setImageDrawable(getResources().getDrawable(R.drawable.light_white));
                                    }
                                } else {
                                    // Skips starting a second download if one is already running.
                                    if (downloadTask == null) {
                                        startDownload();
                                    }
                                }
                            } else {
                                // Empty response: the ring is reset and nothing is downloaded.
                                circleProgress.setProgress(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared even after an exception, so the button works again.
                        downloading = false;
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        try {
                            downloading = false;
                            // Routed through message 3 so the failure UI is set on the main
                            // thread.
                            uiHandler.sendEmptyMessage(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {// 点击下载按钮
                // A download is already running, so the tap is ignored.
                if (downloadTask != null) {
                    break;
                }
            // List known but the zip is not on disk, so the progress UI restarts and the download
            // begins.
            if (!LockShowUtils.checkZip(this, lockShowList.get(0))) { // 如果没有下载
                circleProgress.setProgress(0);
                downloadStartTime = System.currentTimeMillis();
                Toast.makeText(NeonLightsActivity.this, R.string.downloading, Toast.LENGTH_LONG).show();
                circleProgress.startAndAnimation();
                startDownload();
            } else {// 直接切换选择为闪电
                // Already downloaded: the GIF style is selected right away without any network
                // use.
                chargeShowType = 101;
                playGif(LockShowUtils.getLocalFilePath(NeonLightsActivity.this, lockShowList.get(0).priority));
                updateStyle();
                lightImage.setImageDrawable(getResources().getDrawable(R.drawable.light_green));
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Each branch highlights one button, sets the green or white icons and picks the preview. LED
     * modes show the LED and battery, 101 shows only the GIF, and any other value, -100 included,
     * shows the battery alone.
     */
    private void updateStyle() {
        if (this.chargeShowType == 8) {
            defaultButton.setBackgroundColor(0);
            oneButton.setBackgroundColor(getResources().getColor(R.color.charge_show_bottom_click));
            twoButton.setBackgroundColor(0);
            threeButton.setBackgroundColor(0);
            downloadButton.setBackgroundColor(0);
            lightImage.setImageDrawable(getResources().getDrawable(R.drawable.light_white));
            defaultImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_default_white));
            oneImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_one_green));
            twoImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_two_white));
            threeImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_three_white));

            batteryLayout.setVisibility(View.VISIBLE);
            flashLedView.setVisibility(View.VISIBLE);
            gifLayout.setVisibility(View.GONE);

            // Passes the same numbers 8, 9 and 10 straight to the LED view as its flash type.
            setFVStyle(flashLedView, 8);
        } else if (this.chargeShowType == 9) {
            defaultButton.setBackgroundColor(0);
            oneButton.setBackgroundColor(0);
            twoButton.setBackgroundColor(getResources().getColor(R.color.charge_show_bottom_click));
            threeButton.setBackgroundColor(0);
            downloadButton.setBackgroundColor(0);
            lightImage.setImageDrawable(getResources().getDrawable(R.drawable.light_white));
            defaultImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_default_white));
            oneImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_one_white));
            twoImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_two_green));
            threeImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_three_white));
            
            flashLedView.setVisibility(View.VISIBLE);
            batteryLayout.setVisibility(View.VISIBLE);
            gifLayout.setVisibility(View.GONE);

            setFVStyle(flashLedView, 9);
        } else if (this.chargeShowType == 10) {
            defaultButton.setBackgroundColor(0);
            oneButton.setBackgroundColor(0);
            twoButton.setBackgroundColor(0);
            downloadButton.setBackgroundColor(0);
            lightImage.setImageDrawable(getResources().getDrawable(R.drawable.light_white));
            threeButton.setBackgroundColor(getResources().getColor(R.color.charge_show_bottom_click));
            defaultImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_default_white));
            oneImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_one_white));
            twoImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_two_white));
            threeImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_three_green));

            flashLedView.setVisibility(View.VISIBLE);
            batteryLayout.setVisibility(View.VISIBLE);
            gifLayout.setVisibility(View.GONE);

            setFVStyle(flashLedView, 10);
        } else if (this.chargeShowType == 101) {
            defaultButton.setBackgroundColor(0);
            oneButton.setBackgroundColor(0);
            twoButton.setBackgroundColor(0);
            threeButton.setBackgroundColor(0);
            lightImage.setImageDrawable(getResources().getDrawable(R.drawable.light_green));
            downloadButton.setBackgroundColor(getResources().getColor(R.color.charge_show_bottom_click));
            defaultImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_default_white));
            oneImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_one_white));
            twoImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_two_white));
            threeImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_three_white));

            // Hidden with INVISIBLE, so the LED view keeps its space while the GIF layout shows.
            flashLedView.setVisibility(View.INVISIBLE);
            batteryLayout.setVisibility(View.GONE);
            gifLayout.setVisibility(View.VISIBLE);

        } else {
            defaultButton.setBackgroundColor(getResources().getColor(R.color.charge_show_bottom_click));
            oneButton.setBackgroundColor(0);
            twoButton.setBackgroundColor(0);
            threeButton.setBackgroundColor(0);
            downloadButton.setBackgroundColor(0);
            lightImage.setImageDrawable(getResources().getDrawable(R.drawable.light_white));
            defaultImage.setImageDrawable(getResources().getDrawable(R.drawable.lockshow_default));
            oneImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_one_white));
            twoImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_two_white));
            threeImage.setImageDrawable(getResources().getDrawable(R.drawable.neon_lights_three_white));

            flashLedView.setVisibility(View.INVISIBLE);
            batteryLayout.setVisibility(View.VISIBLE);
            gifLayout.setVisibility(View.GONE);

            defaultButton.setBackgroundColor(getResources().getColor(R.color.charge_show_bottom_click));
            defaultImage.setImageDrawable(getResources().getDrawable(R.drawable.lockshow_default));
        }
    }

    /**
     * Applies the mode number to the LED view unchanged.
     */
    public static void setFVStyle(FlashLedView fv, int mode) {
        fv.setFlashType(mode);
    }


    /**
     * Clears pendingAdShow so a late interstitial load shows nothing, then stores the style. It
     * preloads the result ad from the first entry and queues message 4.
     */
    private void saveSettings() {
        pendingAdShow = false;
        FlurryAgent.logEvent("ChargingShow-Save");
        putValueToSharepreference(this, chargeShowType);
        new SaveSuccessDialog(NeonLightsActivity.this).show();
        resultErrorCount = 0;
        loadResultAdByPriority(resultErrorCount);
        // Gives the success dialog and the result-ad preload 5 seconds before the result screen
        // opens.
        uiHandler.sendEmptyMessageDelayed(4, 5000);
    }

    /**
     * The executor is shut down first, so UiHandler and a running download see it and stop
     * touching views. Unbinding is wrapped because it can throw if no binding is active.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        shutdown();
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
    }

    /**
     * Fills the Facebook layout with title, body and call-to-action, and adds the AdChoices icon
     * once. It then registers adView so the ad network tracks taps on it.
     */
    public void inflateAd(NativeAd ad, View adView) {
        ad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (v.getId()) {
                    default:
                        break;
                    }
                }
                return false;
            }
        });
        // Views are looked up inside adView, which here is adContainer holding the inflated
        // layout.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        RelativeLayout adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.ad_layout);

        // Setting the Text.
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdBody.setText(ad.getAdBody());
        // An empty body hides its view so the layout collapses.
        if (TextUtils.isEmpty(ad.getAdBody())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }

        ad.getAdIcon();
        Pinkamena.DianePie();

        // 添加AdChoice icon
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, ad, true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BatteryUtils.dpToPx(this, 16), BatteryUtils.dpToPx(this, 16));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adChoicesContainer.addView(adChoicesView, layoutParams);
        }

        // Wire up the View 注册adview到fb广告
        ad.registerViewForInteraction(adView);
    }


    /**
     * apply() writes in the background, so the value is readable from the same preferences object
     * at once.
     */
    public void putValueToSharepreference(Context context, int type) {
        SharedPrefsProvider.getLocalStatShared(context).edit()
                .putInt("charge_show_type_version_1", type)
                .apply();
    }

    /**
     * Rebuilds the download badge from the cached list unless a download is running, then restarts
     * the native-ad chain.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The cached list is an empty string when nothing was stored, which skips parsing.
        String lockShowCacheString = SharedPrefsProvider.getLocalStatShared(this).getString("lock_show_list_cache_version_1", "");
        boolean needDownload = true;
        // While a download is running, the progress UI set by UiHandler is left untouched.
        if (downloadTask == null) {
            if (!TextUtils.isEmpty(lockShowCacheString)) {
                lockShowList.addAll(LockShowUtils.resolveList(lockShowCacheString));
                // Cached list with its zip on disk: no download is needed, and the GIF is loaded
                // for a later switch to style 101.
                if (lockShowList.size() > 0 && LockShowUtils.checkZip(this, lockShowList.get(0))) {
                    needDownload = false;
                    circleProgress.setProgress(0);
                    playGif(LockShowUtils.getLocalFilePath(this, lockShowList.get(0).priority));
                } else {
                    circleProgress.setProgress(0);
                }
            } else {
                circleProgress.setProgress(0);
            }
        }

        // Shows the download badge and progress ring when the item still has to be fetched.
        if (needDownload) {
            circleProgress.setVisibility(View.VISIBLE);
            downloadSmallImage.setVisibility(View.VISIBLE);
            lightImage.setImageDrawable(getResources().getDrawable(R.drawable.light_white));
        } else {
            circleProgress.setVisibility(View.GONE);
            downloadSmallImage.setVisibility(View.GONE);
            // Green only when the downloaded style is the one selected.
            if (chargeShowType == 101) {
                lightImage.setImageDrawable(getResources().getDrawable(R.drawable.light_green));
            } else {
                lightImage.setImageDrawable(getResources().getDrawable(R.drawable.light_white));
            }
        }

        // Restarts from the first network. The load-time throttles keep frequent resumes from
        // sending new requests.
        interstitialErrorCount = 0;
        loadAdByPriority(interstitialErrorCount);
    }

    // 取消执行的任务
    public void shutdown() {
        try {
            // Interrupts a running download and marks the executor shut down, which the handler
            // and runnable check before touching the UI.
            executor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
