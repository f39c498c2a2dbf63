/*
 * Builds a personal-center screen from two sources: a bound remote battery service and a cached
 * Facebook session. Once the service connects, it fills a header with today's usage, saved time
 * and CERs, and it builds a vertical list of cards for daily and weekly reports, PK entries, an
 * invite card or a welcome card. After the cards are built, one native ad is placed at index 1 of
 * that list. The ad comes from networks taken in priority order, and the next network is tried
 * when one fails or gives no answer within three seconds. Facebook login results feed a friend
 * lookup, and the friends' device data is cached in shared preferences and broadcast to other
 * components.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.ProfilePictureView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import unnamed.IBatteryService;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.activity.HistoryDailyReportActivity;
import com.fentedex.battery.activity.MainActivity;
import com.fentedex.battery.manager.RequestCallback;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.bean.DailyReportInfo;
import com.fentedex.battery.sns.bean.TodayPowerConsume;
import com.fentedex.battery.sns.bean.WeekReportInfo;
import com.fentedex.battery.sns.client.DeviceDataClient;
import com.fentedex.battery.sns.facebook.FacebookHelper;
import com.fentedex.battery.sns.facebook.FbIdSender;
import com.fentedex.battery.sns.model.database.CenterMessageBean;
import unnamed.PriorityListManager;
import com.fentedex.battery.util.AdRequestHelper;
import com.fentedex.battery.util.CerUtil;
import unnamed.DeviceInfo;
import unnamed.AppInfo;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header tiles, the about button and the profile picture, so
 * all of them go through the one onClick switch below.
 */
public class HistoryNewsActivity extends BaseActivity implements View.OnClickListener {
    private CallbackManager callbackManager;
    /**
     * Facebook login callback registered by onLogoClicked. Cancel and error do nothing, so the
     * header keeps showing the login prompt.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {

        }

        @Override
        public void onSuccess(LoginResult loginResult) {

            // Passes true so that the header name and picture are refreshed from the profile JSON
            // that requestFBFriendData has just cached.
            requestFBFriendData(HistoryNewsActivity.this, true);
        }
    };
    private TextView userNameView;
    private TextView todayConsumeView;
    private TextView todaySaverView;
    private TextView todaySaverUnitView;
    private TextView todayCersView;
    /**
     * Holds every card. Invite and PK cards go in by index, and ads are always inserted at, or
     * replaced at, index 1.
     */
    LinearLayout reportsLayout;
    private TextView aboutIcon;
    private ProfilePictureView profilePictureView;
    private RequestQueue requestQueue;
    /**
     * A single intent shared by the ranking and introduce clicks. Each branch calls setClass to
     * change its target before starting it, and no extras are added, so nothing carries over
     * between clicks.
     */
    private Intent rankIntent = new Intent();

    private LayoutInflater inflater;
    /**
     * Null until onServiceConnected runs, and set back to null when the remote process dies.
     */
    public IBatteryService remoteService;
    private List<CenterMessageBean> reports;
    private TextView titleView;
    private LinearLayout aboutLayout;

    private ScrollView contentLayout;
    private LinearLayout backIconLayout;
    private RelativeLayout profileLayout;
    private String androidId;
    private TodayPowerConsume todayPowerConsume;
    /**
     * Created on the main thread in onCreate, so the message that initHeadViewData sends from its
     * worker thread is handled on the UI thread.
     */
    private MessageHandler handler;

    private int retryCount = 0;
    /**
     * True when the intent carries either the daily notification extra or a "from" extra. It
     * changes the analytics event in onResume and where onBackPressed goes.
     */
    private boolean fromNotification;

    private NativeAd facebookAd;
    /**
     * Time of the last Facebook ad request. loadAd skips Facebook until more than 10 minutes have
     * passed since then.
     */
    private long lastFacebookAdTime = 0;
    /**
     * Time of the last AdMob request. loadAd skips AdMob until more than 2 minutes have passed
     * since then.
     */
    private long lastAdmobAdTime = 0;

    /**
     * Returns false only when the text parses as a JSON array with at least one element. A blank
     * string, an object string or anything that fails to parse counts as empty.
     */
    private static boolean isEmptyJsonArray(String result) {
        boolean empty = true;
        try {
            JSONArray deviceData = new JSONArray(result);
            if (deviceData.length() > 0) {
                empty = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return empty;
    }

    /**
     * Ad network names in the order they are tried. Each entry is matched case-insensitively in
     * loadAd.
     */
    private List<String> adPriorityList;

    /**
     * Sets up the views and the header from cached data, starts the friend lookup and binds the
     * battery service. The report cards and ads wait for the service connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView because the layout contains a Facebook
        // profile picture widget and the access token is read further down.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }
        setContentView(R.layout.activity_history_news);

        try {
            /** facebook or admob */
            PriorityListManager mAdConfigManager = PriorityListManager.initInstance(getApplicationContext(), (PBApplication) getApplication());
            adPriorityList = mAdConfigManager.getPriorityList(getApplicationContext(), "COMMUNITY_NATIVE_AD");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When no configuration is available, Facebook is tried first and AdMob second.
        if (null == adPriorityList || adPriorityList.size() == 0) {
            adPriorityList = new ArrayList<>();
            adPriorityList.add("facebook");
            adPriorityList.add("admob");
        }

        // The queue must exist before requestFBFriendData, because its success path sends the
        // Facebook id and friend queries through it.
        requestQueue = Volley.newRequestQueue(this);
        requestFBFriendData(this, false);

        contentLayout = (ScrollView) findViewById(R.id.content_layout);

        reportsLayout = (LinearLayout) findViewById(R.id.reports_layout);
        View headerView = findViewById(R.id.header_layout);
        profilePictureView = (ProfilePictureView) headerView
                .findViewById(R.id.profile_picture);
        profileLayout = (RelativeLayout) headerView.findViewById(R.id.relat_profile_picture);
        profileLayout.setOnClickListener(this);
        userNameView = (TextView) headerView.findViewById(R.id.user_name);
        todayConsumeView = (TextView) headerView
                .findViewById(R.id.today_consume_value);
        todaySaverView = (TextView) headerView
                .findViewById(R.id.today_saver_value);
        todaySaverUnitView = (TextView) headerView
                .findViewById(R.id.today_saver_unit);
        todayCersView = (TextView) headerView
                .findViewById(R.id.today_cers_value);
        headerView.findViewById(R.id.consume_layout)
                .setOnClickListener(this);
        headerView.findViewById(R.id.saver_layout).setOnClickListener(
                this);
        headerView.findViewById(R.id.cers_layout).setOnClickListener(this);
        // With no token the header shows the login prompt. Otherwise it shows the name and id from
        // the cached profile JSON. If either key is missing, a JSONException is caught and the
        // layout's default text stays.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            profilePictureView.setProfileId("");
            userNameView.setText(getString(R.string.facebook_is_login));
        } else {
            String fbInfoJson = SharedPrefsProvider.getLocalStatShared(this).getString(
                    "friend_info_fb",
                    null);
            try {
                if (fbInfoJson != null) {
                    JSONObject info = new JSONObject(fbInfoJson);
                    String fbid = info.getString("id");
                    String name = info.getString("name");
                    userNameView.setText(name);
                    profilePictureView.setProfileId(fbid);
                } else {
                    profilePictureView.setProfileId("");
                    userNameView.setText(getString(R.string.facebook_is_login));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View titleLayout = findViewById(R.id.battery_center_title);

        aboutLayout = (LinearLayout) titleLayout
                .findViewById(R.id.linear_about);
        aboutLayout.setOnClickListener(this);
        aboutLayout.setVisibility(View.VISIBLE);
        aboutIcon = (TextView) titleLayout.findViewById(R.id.about_img);
        BatteryUtils.setSvg(aboutIcon, HistoryNewsActivity.this, R.xml.about_icon, 24.0F);

        TextView backIcon = (TextView) titleLayout.findViewById(R.id.image_back_center);
        BatteryUtils.setSvg(backIcon, HistoryNewsActivity.this, R.xml.back_icon, 24.0F);

        titleView = (TextView) titleLayout
                .findViewById(R.id.tv_center_title);
        titleView.setText(R.string.personalCenter);
        backIconLayout = (LinearLayout) titleLayout.findViewById(R.id.img_back_icon);
        backIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Kept for matching this device inside report data and passed to MeActivity.
        androidId = AppInfo.getAndroidID(HistoryNewsActivity.this);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Everything list-related happens in onServiceConnected. The loading icon stays visible
        // until that callback completes.
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);

        // Needed by onLogoClicked to register the login callback and by onActivityResult to
        // deliver the login result.
        callbackManager = CallbackManager.Factory.create();
        // Service callbacks are posted to the main thread after onCreate returns, so the handler
        // is set before initHeadViewData can use it.
        handler = new MessageHandler(HistoryNewsActivity.this);

        // Either extra marks the launch as coming from a notification. Their values are never
        // read.
        if (getIntent().hasExtra("extra_daily_click_app_usage_notification") || getIntent().hasExtra("from")) {
            fromNotification = true;
        } else {
            fromNotification = false;
        }
        FlurryAgent.logEvent("进入个人中心主页");

    }

    /**
     * Starts one Facebook native ad request and arms a 3000 ms timeout. The two flags are reset
     * first so that outcomes from an earlier attempt cannot affect this one.
     */
    private void loadFacebookAd() {
        facebookAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        facebookAd.setAdListener(new FacebookAdListener());

        facebookAdLoaded = false;
        facebookAdTimedOut = false;
        facebookAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        // give up on the facebook ad after 3 seconds and try the next network
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timeout only acts if neither onAdLoaded nor onError has set
                // facebookAdLoaded. Setting facebookAdTimedOut makes both callbacks ignore a late
                // answer, so the ad chain moves forward exactly once.
                if (!facebookAdLoaded && !HistoryNewsActivity.this.isFinishing()) {
                    facebookAdTimedOut = true;
                    adFailureIndex++;
                    loadAd(adFailureIndex);
                }
            }
        }, 3000);
    }

    /**
     * Reacts to the outcome of the current Facebook request. A load replaces any ad in slot 1, and
     * an error moves to the next network in the priority list.
     */
    final class FacebookAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            // Once the timeout has fired, the fallback is already running, so a late error must
            // not move the index again.
            if (facebookAdTimedOut)
                return;
            try {
                if (!HistoryNewsActivity.this.isFinishing()) {
                    // Marking the request as handled stops the pending timeout from also calling
                    // loadAd and skipping a network.
                    facebookAdLoaded = true;
                    adFailureIndex++;
                    loadAd(adFailureIndex);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            // loadFacebookAd replaces facebookAd on each call, so callbacks from an older NativeAd
            // instance are ignored here.
            if (facebookAd != null && facebookAd == ad) {
                if (facebookAdTimedOut)
                    return;
                facebookAdLoaded = true;

                // An ad is only added when at least one card exists. With cards [invite, daily,
                // weekly], any tagged ad at index 1 is removed first and the new one gives
                // [invite, ad, daily, weekly]. An empty list drops the ad.
                if (reportsLayout != null && reportsLayout.getChildCount() > 0) {
                    if (reportsLayout.getChildCount() > 1 && (AD_TYPE.equals(reportsLayout.getChildAt(1).getTag()) || ADMOB_CONTENT_TYPE.equals(reportsLayout.getChildAt(1).getTag()) || ADMOB_INSTALL_TYPE.equals(reportsLayout.getChildAt(1).getTag()))) {
                        reportsLayout.removeViewAt(1);
                    }
                    addFBAd(facebookAd);
                }
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    }

    /**
     * View tags that let every ad path recognize an existing ad at index 1 and remove it before
     * inserting a new one.
     */
    private static final String AD_TYPE = "BANNER_AD_TYPE";
    private static final String ADMOB_CONTENT_TYPE = "BANNER_AD_ADMOB_CONTENT_TYPE";
    private static final String ADMOB_INSTALL_TYPE = "BANNER_AD_ADMOB_INSTALL_TYPE";

    /**
     * Cleared when a request starts. It is set to true on load or on failure so that the 3000 ms
     * timeout knows the request has already been answered.
     */
    boolean facebookAdLoaded = false;
    boolean admobAdLoaded = false;
    /**
     * Set by the Facebook timeout so that a late load or error is ignored.
     */
    boolean facebookAdTimedOut = false;
    /**
     * Set by the AdMob timeout so that late AdMob ads or failures are ignored.
     */
    boolean adsCancelled = false;
    /**
     * Position in adPriorityList of the network being tried. Each failure or timeout increments it
     * and calls loadAd again.
     */
    int adFailureIndex = 0;

    /**
     * Tries the network at adIndex. With ["facebook", "admob"], index 0 requests Facebook. A
     * Facebook error or timeout goes to index 1 and AdMob. An AdMob failure goes to index 2, which
     * is past the end, so the chain stops. An entry still within its throttle window neither loads
     * nor advances the index.
     */
    final void loadAd(final int adIndex) {
        try {
            // Reaching the end of the list, including when it is empty, ends the chain without an
            // ad.
            if (adIndex >= adPriorityList.size()) {
                return;
            }

            String type;
            try {
                type = adPriorityList.get(adIndex);
            } catch (Exception e) {
                type = "facebook";
            }
            // Facebook is rate limited to one request per 10 minutes, that is 600,000 ms since the
            // last request.
            if ("facebook".equalsIgnoreCase(type)) {
                if (System.currentTimeMillis() - lastFacebookAdTime > 10L * 60 * 1000) {
                    loadFacebookAd();
                    lastFacebookAdTime = System.currentTimeMillis();
                }
            } else if ("admob".equalsIgnoreCase(type)) {
                // AdMob is rate limited to one request per 2 minutes, that is 120,000 ms.
                if (System.currentTimeMillis() - lastAdmobAdTime > 2L * 60 * 1000) {
                    // Both app-install and content formats are registered. Whichever one the
                    // network returns is placed at index 1.
                    AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_AD_UNIT_ID");
                    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            if (ad != null) {
                                // The timeout has already moved on to the next network, so this ad
                                // is discarded instead of being shown.
                                if (adsCancelled) {
                                    return;
                                }
                                admobAdLoaded = true;
                                if (reportsLayout != null && reportsLayout.getChildCount() > 0) {
                                    if (reportsLayout.getChildCount() > 1 && (AD_TYPE.equals(reportsLayout.getChildAt(1).getTag()) || ADMOB_CONTENT_TYPE.equals(reportsLayout.getChildAt(1).getTag()) || ADMOB_INSTALL_TYPE.equals(reportsLayout.getChildAt(1).getTag())))
                                        reportsLayout.removeViewAt(1);
                                    addAdmInstallAd(ad);
                                }
                            }
                        }
                    });
                    builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            if (ad != null) {
                                if (adsCancelled) {
                                    return;
                                }
                                admobAdLoaded = true;
                                if (reportsLayout != null && reportsLayout.getChildCount() > 0) {
                                    if (reportsLayout.getChildCount() > 1 && (AD_TYPE.equals(reportsLayout.getChildAt(1).getTag()) || ADMOB_CONTENT_TYPE.equals(reportsLayout.getChildAt(1).getTag()) || ADMOB_INSTALL_TYPE.equals(reportsLayout.getChildAt(1).getTag())))
                                        reportsLayout.removeViewAt(1);
                                    addAdmContentAd(ad);
                                }
                            }
                        }
                    });
                    // A failure marks the request as answered and tries the next network, unless
                    // the timeout has already done so.
                    AdLoader admobLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            if (adsCancelled) {
                                return;
                            }
                            admobAdLoaded = true;
                            adFailureIndex++;
                            loadAd(adFailureIndex);
                        }
                    }).build();
                    com.google.android.gms.ads.AdRequest adRequest = AdRequestHelper.getAdRequestBuilder().build();
                    // Reset just before loading, so that a cancel from an earlier AdMob attempt
                    // does not suppress this one.
                    admobAdLoaded = false;
                    adsCancelled = false;
                    admobLoader.loadAd(adRequest);
                    // If neither an ad nor a failure arrives within 3000 ms, the request is
                    // cancelled and the next network is tried.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!admobAdLoaded && !isFinishing()) {
                                adsCancelled = true;
                                adFailureIndex++;
                                loadAd(adFailureIndex);
                            }
                        }
                    }, 3000);
                    // The timestamp is taken when the request starts, not when it succeeds, so a
                    // failed AdMob request still blocks AdMob for 2 minutes.
                    lastAdmobAdTime = System.currentTimeMillis();
                }
            } else if (!"none".equalsIgnoreCase(type)) {
                if (System.currentTimeMillis() - lastFacebookAdTime > 10L * 60 * 1000) {
                    loadFacebookAd();
                    lastFacebookAdTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Binds a content ad's headline, body, call to action, first image and logo into its view,
     * then inserts it at index 1. setNativeAd is called after the asset views are assigned so the
     * SDK can track them.
     */
    public void addAdmContentAd(NativeContentAd ad) {
        NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.admob_center_list_large_content_native_ad, null);
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

        // Only the first image is shown. With no images, the layout's default image view stays as
        // it is.
        List<Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // When the ad has no logo the logo view is removed from the layout, and when it has one
        // the view is shown again.
        Image logoImg = ad.getLogo();
        if (logoImg == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImg.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(ad);

        // The same 8 dp bottom margin used for every card, so the ad lines up with the reports.
        LinearLayout.LayoutParams fbLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fbLayoutParam.bottomMargin = BatteryUtils.dpToPx(this, 8);
        adView.setTag(ADMOB_CONTENT_TYPE);
        reportsLayout.addView(adView, 1, fbLayoutParam);
    }

    /**
     * Binds an app-install ad. Unlike the content ad, its call to action is a Button and its icon
     * is always set. It is then inserted at index 1 with the install tag.
     */
    public void addAdmInstallAd(NativeAppInstallAd ad) {
        NativeAppInstallAdView adView = (NativeAppInstallAdView) inflater.inflate(R.layout.admob_center_list_large_appinstall_native_ad, null);
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));


        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
        List<Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(ad);

        LinearLayout.LayoutParams fbLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fbLayoutParam.bottomMargin = BatteryUtils.dpToPx(this, 8);
        adView.setTag(ADMOB_INSTALL_TYPE);
        reportsLayout.addView(adView, 1, fbLayoutParam);

    }

    /**
     * Builds a Facebook native ad card with icon, title, body, a scaled cover image and an
     * AdChoices badge, and inserts it at index 1 tagged AD_TYPE.
     */
    public void addFBAd(NativeAd ad) {

        View adViewNew = inflater.inflate(R.layout.facebook_center_list_native_ads, null);

        ImageView adIconView = (ImageView) adViewNew.findViewById(R.id.nativeAdIcon);
        TextView adTitleView = (TextView) adViewNew.findViewById(R.id.nativeAdTitle);
        TextView adBodyView = (TextView) adViewNew.findViewById(R.id.nativeAdBody);
        MediaView adMediaView = (MediaView) adViewNew.findViewById(R.id.nativeAdMedia);
        Button adButtonView = (Button) adViewNew.findViewById(R.id.nativeAdCallToAction);
        FrameLayout adChoiceFrameLayout = (FrameLayout) adViewNew.findViewById(R.id.layout_fb_image);

        adButtonView.setText(ad.getAdCallToAction());
        adButtonView.setVisibility(View.VISIBLE);
        adTitleView.setText(ad.getAdTitle());
        adBodyView.setText(ad.getAdBody());

        // The icon is downloaded and set asynchronously by the SDK, so the card may show without
        // it at first.
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIconView);

        NativeAd.Image adMedia = ad.getAdCoverImage();
        int mediaWidth = adMedia.getWidth();
        int mediaHeight = adMedia.getHeight();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The media width is the screen width minus 32 dp of horizontal padding. On a 1080 px
        // screen at density 3 this is 1080 - 96 = 984 px.
        int screenWidth = outMetrics.widthPixels - BatteryUtils.dpToPx(this, 32);
        int screenHeight = outMetrics.heightPixels;
        // The cover's aspect ratio is kept. A 1200x628 cover at 984 px wide gives 984 / 1200 * 628
        // = 514.96, truncated to 514 px. A zero width gives an infinite ratio, which the int cast
        // turns into Integer.MAX_VALUE before the clamp.
        int adHeight = (int) ((double) screenWidth / mediaWidth * mediaHeight);
        // The height is capped at a third of the screen. On a 1920 px screen a 600x800 cover would
        // be 1312 px high and is clamped to 640.
        if (adHeight > screenHeight / 3) {
            adHeight = screenHeight / 3;
        }
        adMediaView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, adHeight));
        adMediaView.setNativeAd(ad);
        // The AdChoices badge is a 24 dp square pinned to the top-right corner of the image frame.
        AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                BatteryUtils.dpToPx(this, 24), BatteryUtils.dpToPx(this, 24));
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        adChoiceFrameLayout.addView(adChoicesView, layoutParams);
        // Registering the whole card makes every part of it clickable as the ad.
        ad.registerViewForInteraction(adViewNew);

        LinearLayout.LayoutParams fbLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fbLayoutParam.bottomMargin = BatteryUtils.dpToPx(this, 8);
        adViewNew.setTag(AD_TYPE);
        reportsLayout.addView(adViewNew, 1, fbLayoutParam);
    }

    /**
     * Cancels pending Volley requests tagged with this activity and unbinds the service. A failed
     * unbind is swallowed so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        requestQueue.cancelAll(this);

        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
        }
        super.onDestroy();

    }

    /**
     * Logs the entry source on every resume, not only on first launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (fromNotification) {
            FlurryAgent.logEvent("CenterMessage-fromNotification");
        } else {
            FlurryAgent.logEvent("CenterMessage-fromMain");
        }
    }

    /**
     * A notification launch goes to MainActivity with CLEAR_TOP, which removes any activities
     * above an existing MainActivity, and then finishes. Other launches use the normal back
     * behavior.
     */
    @Override
    public void onBackPressed() {
        if (fromNotification) {
            Intent intent = new Intent(HistoryNewsActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Puts the PK invitation card at index 0, above every other card. Its badge shows until the
     * card is first clicked, and the preference defaults to true.
     */
    public void addInvitePk() {
        final View cardView = inflater.inflate(R.layout.invitation_pk_item, null);
        boolean isShowBadge = SharedPrefsProvider.getLocalStatShared(this).getBoolean(
                "com.fentedex.battery.invite_pk_card_badge_show", true);
        final View badgeView = cardView.findViewById(R.id.first_card_badge_view);
        if (isShowBadge) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
        // The click clears the badge both on screen and in preferences, so it stays hidden on
        // later visits, and then opens the weekly saver ranking marked as coming from the invite.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("PK欢迎界面点击");
                badgeView.setVisibility(View.GONE);
                SharedPrefsProvider.getLocalStatShared(HistoryNewsActivity.this).edit()
                        .putBoolean("com.fentedex.battery.invite_pk_card_badge_show", false).commit();
                Intent intent = new Intent(HistoryNewsActivity.this, WeekSaverRankActivity.class);
                intent.putExtra("from", "from_invite_pk");
                startActivity(intent);
            }
        });
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.bottomMargin = BatteryUtils.dpToPx(this, 8);

        reportsLayout.addView(cardView, 0, layoutParam);
    }

    /**
     * Adds the PK entry card at the given index. onServiceConnected passes 1 when a daily report
     * card was added and 0 when none was. The card has two targets: ongoing PK details and the
     * weekly saver ranking.
     */
    public void addPkCard(int position) {
        View cardView = inflater.inflate(R.layout.pk_entrance, null);


        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        View pkHistoryLayout = cardView.findViewById(R.id.ll_pk_history);
        pkHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("查看正在进行的PK");
                Intent intent = new Intent(HistoryNewsActivity.this, PkConductActivity.class);
                startActivity(intent);

            }
        });

        View pkingLayout = cardView.findViewById(R.id.ll_pking);

        pkingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryNewsActivity.this, WeekSaverRankActivity.class);
                intent.putExtra("from", "from_invite_pk");
                startActivity(intent);
            }
        });


        layoutParam.bottomMargin = BatteryUtils.dpToPx(this, 8);

        reportsLayout.addView(cardView, position, layoutParam);
    }

    /**
     * Only works with a current Facebook token. It fetches the user's profile, and the friends
     * list when that permission is granted. It then sends the id to the server until the sent flag
     * is true, refreshes the friends' device data when due, caches the profile, and optionally
     * updates the header.
     */
    public void requestFBFriendData(final Context context, final boolean refreshLoginStatus) {
        final FacebookHelper facebookHelper = new FacebookHelper(context);
        if (AccessToken.getCurrentAccessToken() != null) {

            String[] permissions;
            // The friends field is only requested when the user_friends permission was granted.
            // Otherwise only the name is read.
            if (facebookHelper.isExistFBPermission("user_friends")) {
                permissions = new String[]{"friends", "name"};
            } else {
                permissions = new String[]{"name"};
            }

            facebookHelper.getFBUserInfo(new FacebookHelper.FacebookUserInfoCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // The user's own id is added to the friend id list, so the device query
                        // also covers the user's own devices.
                        List<String> ids = FacebookHelper.getFBIDList(jsonObject);
                        String myId = jsonObject.getString("id");
                        ids.add(myId);
                        String fidString = FacebookHelper.getFidString(ids);

                        if (!SharedPrefsProvider.getLocalStatShared(HistoryNewsActivity.this).getBoolean(
                                "send_facebook_id_finished", false)) {
                            String name = jsonObject.getString("name");
                            FbIdSender fbIdSender = FbIdSender.getInstance(HistoryNewsActivity.this);

                            double batteryCapacity = DeviceUtils.getBatteryCapacity((PBApplication) HistoryNewsActivity.this.getApplication());
                            fbIdSender.sendFbIdToServer(requestQueue, myId, name, batteryCapacity, HistoryNewsActivity.this);
                        }
                        // 每隔2小时请求一次
                        if (isEmptyJsonArray(SharedPrefsProvider.getLocalStatShared(context).getString(
                                "friend_info_deviceid", ""))) {
                            // With no usable cached array, whether missing, unparseable or empty,
                            // the device data is requested at once without the time check.
                            requestFriendDeviceID(fidString, HistoryNewsActivity.this);
                        } else {
                            long lastReqTime = SharedPrefsProvider.getLocalStatShared(context).getLong(
                                    "time_request_android_id", 0);
                            // nextInt(30) gives 0 to 29 extra minutes, which spreads refreshes
                            // out.
                            int random = new Random().nextInt(30);
                            // The refresh threshold is 120 minutes plus the random minutes. With
                            // random 17 that is 137 * 60,000 = 8,220,000 ms. The largest value,
                            // 8,940,000, still fits in an int.
                            if (System.currentTimeMillis() - lastReqTime > (120 * 60 * 1000) + random * 60 * 1000) {
                                requestFriendDeviceID(fidString, HistoryNewsActivity.this);
                            }
                        }

                        // Cached for the header and for requestFriendDeviceID, which reads the
                        // name and id from it when it adds a self entry.
                        SharedPrefsProvider.getLocalStatShared(context).edit().putString(
                                "friend_info_fb",
                                jsonObject.toString()).commit();
                        // Only the login callback passes true. onCreate has already drawn the
                        // header from the earlier cache.
                        if (refreshLoginStatus) {
                            updateLoginStatus();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onfail(String msg) {

                }
            }, permissions);

        }
    }

    /**
     * Fetches the friends' device data. A non-empty reply is cached, broadcast and timestamped. An
     * empty reply or a failure changes nothing, so the next requestFBFriendData call asks again
     * without waiting.
     */
    public void requestFriendDeviceID(String fidString, final Context context) {
        DeviceDataClient.getFriendsDeviceData(this, requestQueue,
                fidString, SharedPrefsProvider.getLocalStatShared(HistoryNewsActivity.this), this, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        if (!isEmptyJsonArray(result)) {
                            // This is a plain substring test on the raw JSON text. When this
                            // device's Android id does not appear, a self entry is appended so the
                            // user always appears among the friends.
                            if (!result.contains(AppInfo.getAndroidID(context))) {

                                JSONArray deviceInfo = null;
                                try {
                                    String facebookJson = SharedPrefsProvider.getLocalStatShared(
                                            context).getString("friend_info_fb", "");
                                    double batteryCapacity = DeviceUtils
                                            .getBatteryCapacity((PBApplication) getApplication());
                                    // If the cached profile is missing or is not a JSON object,
                                    // this throws and deviceInfo becomes null, so the server reply
                                    // is stored unchanged.
                                    JSONObject facebook = new JSONObject(facebookJson);
                                    String nickName = "";
                                    String fbId = "";
                                    if (facebook.has("name")) {
                                        nickName = facebook.getString("name");
                                    }
                                    if (facebook.has("id")) {
                                        fbId = facebook.getString("id");
                                    }
                                    long cumulativeSaveTime = getSharedPreferences("total_save_time_sf",
                                            Context.MODE_PRIVATE).getLong("total_save_time", 0);
                                    deviceInfo = new JSONArray(result);
                                    JSONObject jSONObject = new JSONObject();
                                    jSONObject.put("android_id", AppInfo.getAndroidID(context));
                                    // The self entry always reports avg_power as 1000. The
                                    // capacity and cumulative save time are read from the device
                                    // and from preferences.
                                    jSONObject.put("avg_power", 1000);
                                    jSONObject.put("battery", batteryCapacity);
                                    jSONObject.put("cumulative_save_time", cumulativeSaveTime);
                                    jSONObject.put("fb_id", fbId);
                                    jSONObject.put("model_code", DeviceInfo.getDeviceModel());
                                    jSONObject.put("nickname", nickName);
                                    deviceInfo.put(jSONObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    deviceInfo = null;
                                }

                                // The result is replaced only when the self entry was built.
                                // Otherwise the original reply is kept.
                                if (deviceInfo != null && deviceInfo.length() > 0) {
                                    result = deviceInfo.toString();
                                }
                            }
                            // Cached so that the report cards and the 2-hour check in
                            // requestFBFriendData can use it.
                            SharedPrefsProvider.getLocalStatShared(context).edit().putString(
                                    "friend_info_deviceid", result)
                                    .commit();
                            // Broadcasts the same JSON that was just cached, so listeners receive
                            // the merged list.
                            Intent intent = new Intent(
                                    "syn_deviceid_friend_info");
                            intent.putExtra("extra_deviceid_friend_info", result);
                            context.sendBroadcast(intent);
                            // The timestamp is written only after a non-empty reply, which is what
                            // the refresh interval in requestFBFriendData is measured from.
                            SharedPrefsProvider.getLocalStatShared(context).edit().putLong(
                                    "time_request_android_id",
                                    System.currentTimeMillis()).commit();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                    }
                });
    }

    /**
     * Redraws the header from the cached profile JSON. A missing cache shows the login prompt.
     * Missing keys throw, are caught, and leave the previous text.
     */
    public void updateLoginStatus() {
        String fbInfoJson = SharedPrefsProvider.getLocalStatShared(this).getString(
                "friend_info_fb",
                null);
        try {
            if (fbInfoJson != null) {
                JSONObject info = new JSONObject(fbInfoJson);
                String fbid = info.getString("id");
                String name = info.getString("name");
                userNameView.setText(name);
                profilePictureView.setProfileId(fbid);
            } else {
                profilePictureView.setProfileId("");
                userNameView.setText(getString(R.string.facebook_is_login));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the welcome card when there are no reports and no PK. Clicking it opens the
     * introduction and turns off its badge preference.
     */
    public void addWelcome() {
        View card = inflater.inflate(R.layout.welcome_item_layout_new, null);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView fistentertime = (TextView) card.findViewById(R.id.fistentertime);
        // If the first-launch time was never stored, the current time is shown, so the date is
        // today.
        long time = SharedPrefsProvider.getLocalStatShared(HistoryNewsActivity.this).getLong("first_center_launch_time", System.currentTimeMillis());
        Date date = new Date(time);
        // Two-digit month, two-digit day and four-digit year separated by dots, with English
        // digits whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("MM.dd.yyyy", Locale.ENGLISH);
        String timeString = format.format(date);
        fistentertime.setText(getString(R.string.the_date_join_pb, timeString));


        boolean welcomeIsShowBadge = SharedPrefsProvider.getLocalSettingShared(this).getBoolean(
                "com.fentedex.battery.first_card_badge_view_visible", false);
        View welcomeMsgCardBadge = card.findViewById(R.id.first_card_badge_view);
        welcomeMsgCardBadge.setVisibility(welcomeIsShowBadge ? View.VISIBLE : View.GONE);

        // The badge state lives in the settings preferences, not the stat preferences used by the
        // other cards.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏第一个欢迎消息卡片的小红点
                SharedPrefsProvider.getLocalSettingShared(HistoryNewsActivity.this).edit()
                        .putBoolean("com.fentedex.battery.first_card_badge_view_visible", false).commit();
                View cardBadgeView = card.findViewById(R.id.first_card_badge_view);
                cardBadgeView.setVisibility(View.GONE);

                Intent intent = new Intent(HistoryNewsActivity.this, IntroduceActivity.class);
                startActivity(intent);


                SharedPrefsProvider.getLocalSettingShared(HistoryNewsActivity.this).edit()
                        .putBoolean("com.fentedex.battery.first_card_badge_view_visible", false).commit();
            }
        });

        boolean welcomeMessageIsShowBadge = SharedPrefsProvider.getLocalSettingShared(this).getBoolean(
                "com.fentedex.battery.first_card_badge_view_visible", true);
        View cardBadgeView = card.findViewById(R.id.first_card_badge_view);
        cardBadgeView.setVisibility(welcomeMessageIsShowBadge ? View.VISIBLE : View.INVISIBLE);
        layoutParam.bottomMargin = BatteryUtils.dpToPx(this, 8);
        // Added without an index, so it goes at the end of the list.
        reportsLayout.addView(card, layoutParam);
    }

    /**
     * Builds a daily report card. The report is resolved against this device and the cached friend
     * device data, and tapping the upper part opens DailyReportActivity with the resolved report.
     */
    public void addDailyReport(final CenterMessageBean bean) {
        final View card = inflater.inflate(R.layout.daily_news_item_layout_new, null);
        TextView reportDate = (TextView) card.findViewById(R.id.report_date);
        reportDate.setText(bean.date);

        TextView reportTime = (TextView) card.findViewById(R.id.report_time);
        // Assumes a time of at least three characters with the separator at position 2. For
        // "09:30" it shows "09" + ":" + "30".
        reportTime.setText(getString(R.string.updateAt) + bean.time.substring(0, 2) + ":" + bean.time.substring(3));

        String userDevices = SharedPrefsProvider.getLocalStatShared(this).getString(
                "friend_info_deviceid", "");
        // The cached friend device JSON is parsed and its "devices" map is passed along, so
        // DeviceDataClient can pick this device's entry.
        Map<String, Object> resultMap = DeviceDataClient.getUserDeviceInfo(userDevices);
        Map<String, Object> myDevices = (Map<String, Object>) resultMap.get("devices");

        DailyReportInfo reportBean = DeviceDataClient.getDailyReportInfo(
                androidId, bean.data, myDevices);
        reportBean.id = bean.id;

        // The device's own usage value is preferred when this device was found in the data.
        // Otherwise the report-level usage is used.
        double todayUseValue = reportBean.deviceData == null ? reportBean.usage : Double.valueOf(reportBean.deviceData.usage);


        ((TextView) card.findViewById(R.id.tv_today_usage)).setText(String.valueOf(todayUseValue));
        if (reportBean.deviceData != null) {
            // Saved time above 180 is shown divided by 60 as minutes, so 240 shows 4 minutes.
            // Values up to 180 are shown as seconds. Without device data, dashes replace the
            // numbers.
            if (reportBean.deviceData.saveTime > 180) {
                ((TextView) card.findViewById(R.id.tv_today_saved)).setText(String.valueOf(reportBean.deviceData.saveTime / 60));
                ((TextView) card.findViewById(R.id.tv_today_saved_unit)).setText(getString(R.string.time_minute));
            } else {
                ((TextView) card.findViewById(R.id.tv_today_saved)).setText(String.valueOf(reportBean.deviceData.saveTime));
                ((TextView) card.findViewById(R.id.tv_today_saved_unit)).setText(R.string.time_second);
            }
            ((TextView) card.findViewById(R.id.tv_today_cers)).setText(String.valueOf(reportBean.deviceData.cers));
        } else {
            ((TextView) card.findViewById(R.id.tv_today_saved)).setText("--");
            ((TextView) card.findViewById(R.id.tv_today_saved_unit)).setText(getString(R.string.time_second));
            ((TextView) card.findViewById(R.id.tv_today_cers)).setText("--");
        }

        // hasBadge is set by onServiceConnected from the service's badge count.
        if (bean.hasBadge) {
            card.findViewById(R.id.daily_badge_view).setVisibility(View.VISIBLE);
        } else {
            card.findViewById(R.id.daily_badge_view).setVisibility(View.INVISIBLE);
        }

        // The resolved report is stored on the clicked view as a tag, and the listener reads it
        // back to send as an extra.
        card.findViewById(R.id.ll_up_part).setTag(R.id.tag_report_bean, reportBean);
        card.findViewById(R.id.ll_up_part).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean.hasBadge) {
                    bean.hasBadge = false;
                    card.findViewById(R.id.daily_badge_view).setVisibility(View.INVISIBLE);

                    // The first click clears the badge on screen and in the bean. The broadcast
                    // lets other components drop their daily-report badge.
                    Intent intent = new Intent("action_remove_daily_report");
                    sendBroadcast(intent);
                }
                DailyReportInfo data = (DailyReportInfo) v.getTag(R.id.tag_report_bean);
                Intent intent = new Intent();
                intent.putExtra("data", data);
                intent.putExtra("date", bean.date);


                // Only the analytics event depends on whether the card is for today. Both cases
                // open the same screen.
                if (bean.date.equals(BatteryUtils.getDateStringForToday2())) {
                    FlurryAgent.logEvent("CenterMessage-TodayDaily");
                } else {
                    FlurryAgent.logEvent("CenterMessage-PreviousDaily");
                }

                intent.setClass(HistoryNewsActivity.this, DailyReportActivity.class);
                startActivity(intent);
            }
        });
        card.findViewById(R.id.rl_history_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HistoryNewsActivity.this, HistoryDailyReportActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.bottomMargin = BatteryUtils.dpToPx(this, 8);
        reportsLayout.addView(card, layoutParam);
    }

    /**
     * Builds a weekly report card with a summary line and a badge. Tapping it opens
     * WeeklyDetailsActivity with the resolved WeekReportInfo.
     */
    public void addWeeklyReport(final CenterMessageBean bean) {
        final View card = inflater.inflate(R.layout.weekly_news_item_layout_new, null);

        String userDevices = SharedPrefsProvider.getLocalStatShared(this).getString(
                "friend_info_deviceid", "");
        Map<String, Object> resultMap = DeviceDataClient.getUserDeviceInfo(userDevices);
        Map<String, Object> myDevices = (Map<String, Object>) resultMap.get("devices");

        WeekReportInfo weekReportBean = DeviceDataClient
                .getWeekReportInfo(
                        androidId, bean.data, myDevices);
        weekReportBean.id = bean.id;
        double LastWeekTotalSaveTime = weekReportBean.lastWeekSaveTime;

        TextView reportDate = (TextView) card.findViewById(R.id.report_date);
        reportDate.setText(bean.date);
        TextView reportTime = (TextView) card.findViewById(R.id.report_time);
        reportTime.setText(getString(R.string.updateAt) + bean.time.substring(0, 2) + ":" + bean.time.substring(3));


        // The summary needs both the week data and this device's data. Without them it is hidden
        // rather than shown with missing values.
        if (weekReportBean.weekData != null && weekReportBean.deviceData != null) {
            // One decimal place, so a saved time of 12.34 is shown as "12.3".
            DecimalFormat df = new DecimalFormat("0.0");
            // Active days are the report's days minus the inactive ones, so 7 days with 2 inactive
            // gives 5.
            int openAppDays = weekReportBean.days.size() - weekReportBean.inactiveDays;
            String ceRs = CerUtil.getCERs(this, weekReportBean.deviceData.saveTime, weekReportBean.deviceData.battery, 1.181);
            TextView introductionView = (TextView) card.findViewById(R.id.report_introduction);
            introductionView.setText(Html
                    .fromHtml(getString(
                            R.string.weekly_news_introduce,
                            "" + df.format(LastWeekTotalSaveTime), openAppDays
                                    + "", ceRs)));
            card.findViewById(R.id.report_introduction).setVisibility(View.VISIBLE);
        } else {
            card.findViewById(R.id.report_introduction).setVisibility(View.GONE);
        }

        if (bean.hasBadge) {
            card.findViewById(R.id.week_badge_view).setVisibility(View.VISIBLE);
        } else {
            card.findViewById(R.id.week_badge_view).setVisibility(View.INVISIBLE);
        }

        // The whole card carries the report, unlike the daily card, where only the upper part
        // does.
        card.setTag(R.id.tag_report_bean_week, weekReportBean);
        card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bean.hasBadge) {
                    bean.hasBadge = false;
                    card.findViewById(R.id.week_badge_view).setVisibility(View.INVISIBLE);

                    // As with daily reports, the first click clears the badge and broadcasts its
                    // removal.
                    Intent intent = new Intent("action_remove_weekly_report");
                    sendBroadcast(intent);
                }
                WeekReportInfo data = (WeekReportInfo) v.getTag(R.id.tag_report_bean_week);
                Intent intent = new Intent();
                intent.setClass(HistoryNewsActivity.this, WeeklyDetailsActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("data", data);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.bottomMargin = BatteryUtils.dpToPx(this, 8);
        reportsLayout.addView(card, layoutParam);
    }

    /**
     * Drives everything that needs the service. It starts the header fetch and location, records
     * the first entry time, optionally uploads today's data, rebuilds the card list, starts the ad
     * chain from the top and finally reveals the content.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            /***
             * 这个回调是远程service启动绑定完成后调用的回调。service是这个IBinder对象
             */
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            // Runs on its own worker thread and posts back through the handler, so the card
            // building below does not wait for it.
            initHeadViewData();
            try {

                remoteService.startLocation();
                long currentTime = System.currentTimeMillis();
                // Written only on the first visit, because contains() keeps later visits from
                // overwriting it.
                if (!SharedPrefsProvider.getLocalStatShared(HistoryNewsActivity.this).contains("first_pb_center_in_time")) {
                    SharedPrefsProvider.getLocalStatShared(HistoryNewsActivity.this).edit().putLong(
                            "first_pb_center_in_time", currentTime).commit();
                }
                //存储第一次进来PBCenter的时间
                if (remoteService.getRemoteFirestEnterPBCenterTime() == 0) {
                    // The service keeps its own first-entry time, which is set only while it is
                    // still 0.
                    remoteService.saveFirestEnterPBCenterTime(currentTime);
                }

                // Today's data is uploaded only when the user has sharing turned on in the
                // service.
                boolean isShareInfoEnabled = remoteService.getCenterShareInfoStatus();
                if (isShareInfoEnabled) {
                    // The upload runs on a separate thread, so the remote call does not block the
                    // UI thread. Its errors are printed and ignored.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                remoteService.sendTodayDataToServerForPBCenter();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                // Only whether each count is positive is used below, not the exact number.
                int weeklyReportBadgeNumber = remoteService.getWeeklyReportBadgeNumber();
                int dailyReportBadgeNumber = remoteService.getDailyReportBadgeNumber();
                reports = remoteService.getNewReports();
                // A reconnect calls this again, so the old cards are cleared to avoid duplicates.
                if (reportsLayout != null && reportsLayout.getChildCount() > 0) {
                    reportsLayout.removeAllViews();
                }

                // The PK flag is read from preferences and decides whether the PK card or the
                // invite card appears.
                boolean isPK = SharedPrefsProvider.getLocalStatShared(HistoryNewsActivity.this).getBoolean("is_have_pk", false);
                // Report or PK cards are built when either exists. Otherwise only the welcome card
                // is used.
                if ((reports != null && reports.size() > 0) || isPK) {
                    boolean isShowPK = false;
                    // Type 1 adds a daily card and type 2 a weekly card. Other types are skipped.
                    // Cards follow the service's order.
                    for (int i = 0; reports != null && i < reports.size(); i++) {
                        CenterMessageBean bean = reports.get(i);
                        if (1 == bean.type) {
                            isShowPK = true;
                            // A positive count badges every card of that type. With a count of 1
                            // and three daily reports, all three show a badge.
                            if (dailyReportBadgeNumber > 0) {
                                bean.hasBadge = true;
                            }
                            addDailyReport(bean);
                        } else if (2 == bean.type) {
                            if (weeklyReportBadgeNumber > 0) {
                                bean.hasBadge = true;
                            }
                            addWeeklyReport(bean);
                        }
                    }
                    // The PK card goes after the first card when a daily report was added, and at
                    // the top otherwise.
                    if (isPK) {
                        if (isShowPK) {
                            addPkCard(1);
                        } else {
                            addPkCard(0);
                        }
                    }
                } else {
                    addWelcome();
                }
                // Without a PK the invite card is inserted at index 0, above any report or welcome
                // card.
                if (!isPK) {
                    addInvitePk();
                }

                // Restarting at index 0 makes every connection begin with the highest-priority
                // network.
                adFailureIndex = 0;
                loadAd(adFailureIndex);

                // Reached only when nothing above has thrown. An exception leaves the loading icon
                // showing and the content hidden.
                findViewById(R.id.loading_icon).setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the reference is cleared. Cards already built stay on screen.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            /***
             * 这个回调是远程进程被kill the时候执行
             */
            remoteService = null;
        }

    };

    /**
     * Each ranking tile logs its own event and opens its ranking screen. The profile tile either
     * starts a login or opens the user's page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saver_layout:
                FlurryAgent.logEvent("CenterMessage-SaverRanking");
                rankIntent.setClass(this, WeekSaverRankActivity.class);
                startActivity(rankIntent);
                break;
            case R.id.consume_layout:
                FlurryAgent.logEvent("CenterMessage-ConsumeRanking");
                rankIntent.setClass(this, WeekConsumeRankActivity.class);
                startActivity(rankIntent);
                break;
            case R.id.cers_layout:
                FlurryAgent.logEvent("CenterMessage-CERsRanking");
                rankIntent.setClass(this, WeekCersRankActivity.class);
                startActivity(rankIntent);
                break;
            case R.id.linear_about:
                FlurryAgent.logEvent("CenterMessage-introduce");
                rankIntent.setClass(this, IntroduceActivity.class);
                startActivity(rankIntent);
                break;
            case R.id.relat_profile_picture:
                onLogoClicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login result comes back through this method and must be forwarded for loginCallback
        // to run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no token it starts a Facebook login asking for user_friends. With a token it opens
     * MeActivity with this device's id.
     */
    public void onLogoClicked() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean loggedIn = accessToken != null;

        if (!loggedIn) {
            LoginManager loginManager = LoginManager.getInstance();
            // The callback is registered on the shared LoginManager at each click, just before
            // login starts.
            loginManager.registerCallback(callbackManager, loginCallback);
            loginManager.logInWithReadPermissions(this,
                    Arrays.asList("user_friends"));
        } else {
            Intent intent = new Intent(this, MeActivity.class);
            intent.putExtra("androidId", androidId);
            startActivity(intent);
        }

    }

    /**
     * Updates the header views with today's power consumption.
     */
    public final class MessageHandler extends Handler {

        /**
         * The activity ref.
         */
        WeakReference<HistoryNewsActivity> activityRef = null;

        /**
         * Instantiates a new message handler.
         *
         * @param activity the activity
         */
        public MessageHandler(HistoryNewsActivity activity) {
            // Keeps only a weak reference to the activity.
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Handles only message 2, which initHeadViewData sends after todayPowerConsume has been
         * set. Any other message is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    todayConsumeView.setText(todayPowerConsume.consume);
                    // Saved time above 300 is shown as minutes, so 420 shows 7. Values up to 300
                    // are shown as seconds, so 300 shows "300".
                    todaySaverView.setText(String
                            .valueOf(todayPowerConsume.saveTime > 300 ? todayPowerConsume.saveTime / 60
                                    : todayPowerConsume.saveTime));
                    todaySaverUnitView
                            .setText(getString(todayPowerConsume.saveTime > 300 ? R.string.time_minute
                                    : R.string.time_second));
                    todayCersView.setText(String.valueOf(todayPowerConsume.cers));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reads today's consumption from the remote service on a worker thread and hands it to the UI
     * thread through message 2.
     */
    public void initHeadViewData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // If the service is not connected this throws, the exception is printed, and
                    // the header keeps its previous values.
                    todayPowerConsume = remoteService.getTodayPowerConsume();
                    // The field is written before the message is sent, so handleMessage sees the
                    // new value.
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }
}
