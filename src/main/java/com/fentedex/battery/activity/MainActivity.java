/*
 * Runs the main screen of a battery app. It shows the battery level, temperature, voltage,
 * estimated capacity and charge or discharge time from ACTION_BATTERY_CHANGED broadcasts. It also
 * offers a row of quick toggles for system settings, and receivers and content observers re-read
 * each toggle's state after it changes. The activity binds to an IBatteryService that supplies
 * protection status, badge counts, the app whitelist, per-app power usage and saved update info,
 * and the update check starts only once that connection exists. A worker thread counts stoppable
 * apps and posts the count to uiHandler, which animates the optimize badge and may swap in a saver
 * card. Native ads are loaded by walking a priority list of ad networks, moving to the next entry
 * on error or timeout.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import unnamed.AppUtils;
import unnamed.SharedPrefsProvider;

import de.greenrobot.event.EventBus;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.flurry.android.FlurryAgent;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import unnamed.IBatteryService;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.bean.OverheatAppInfo;
import unnamed.AppPowerItem;
import unnamed.MainResumeEvent;
import unnamed.NotificationInfoReporter;
import com.fentedex.battery.provider.observer.HapticFeedbackObserver;
import com.fentedex.battery.service.LocalService;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.activity.HistoryNewsActivity;
import com.fentedex.battery.sns.facebook.FacebookHelper;
import com.fentedex.battery.sns.facebook.FbIdSender;
import unnamed.PriorityListManager;
import com.fentedex.battery.util.AdRequestHelper;
import com.fentedex.battery.util.CerUtil;
import unnamed.DeviceInfo;
import com.fentedex.battery.util.FlurryStatUtil;
import unnamed.AppUtils2;
import unnamed.IgnoreListConfig;
import com.fentedex.battery.util.fontutil.FontIconDrawable;
import com.fentedex.battery.util.pull2refresh.PullToRefreshBase;
import com.fentedex.battery.util.pull2refresh.PullToRefreshBase.Mode;
import com.fentedex.battery.util.pull2refresh.PullToRefreshScrollView;
import unnamed.UpdateManager;
import unnamed.AppInfo;
import com.fentedex.battery.view.BatteryBigProgressBar;
import com.fentedex.battery.view.CircleProgressView;
import com.fentedex.battery.view.FlashView;
import unnamed.ChargeShowEnterDialog;
import unnamed.UpdateDownloadDialog;
import unnamed.NewVersionDialog;
import unnamed.UpdateDialog;
import unnamed.RateHelper;
import unnamed.CleanStats;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback for mainHandler, where message 16 opens the install dialog, and
 * View.OnClickListener for the toggle row and the charge-monitor card. The other buttons are wired
 * in onCreate by passing AQuery a method name, so the public onX(View) methods below are found by
 * name at runtime. Any rename must be matched in those clicked(...) calls.
 */
public class MainActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    /**
     * AQuery bound to this activity. It binds click handlers by method name and sets the tinted
     * icon drawables, and onDestroy clears it.
     */
    private AQuery viewQuery = null;

    private View chargeMonitorLayout, optimizeButton;
    private ImageView chargeMonitorImage;
    /**
     * These four views are package-private and are written by batteryReceiver on every battery
     * broadcast. onDestroy nulls them together with the other views.
     */
    TextView capacityText = null;
    TextView temperatureText = null;
    TextView voltageText = null;
    TextView percentText = null;
    private ImageView capacityImage, temperatureImage, voltageImage;
    private TextView optimizeText;

    BatteryBigProgressBar batteryProgress = null;
    CircleProgressView circleProgress = null;

    private ImageView batteryBottomImage;
    private ImageView historyImage;
    private ProfilePictureView profilePicture;
    private ProfilePictureView titleProfilePicture;
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private TextView userNameText, titleFbNameText;
    private ImageView wlanImage, mobileDataImage, brightnessImage, ringImage, vibrateImage, gpsImage, bluetoothImage,
            airplaneImage, rotationImage, dataSyncImage, timeoutImage, feedbackImage;
    private TextView wlanText, mobileDataText, brightnessText, ringText, vibrateText, gpsText, bluetoothText,
            airplaneText, rotationText, dataSyncText, timeoutText, feedbackText, protectBtnText;
    private TextView hourText = null;
    private TextView minuteText = null;
    private TextView hourUnitText = null;
    private TextView chargingStatusText;
    private TextView optimizeCountText;
    private LinearLayout timeLayout;
    private TextView completeText;

    /**
     * Cached states of the quick toggles, read by the init* methods. Each *StatusChange method
     * flips its cached value, so the next tap knows which way to switch without asking the system
     * again. Receivers and observers call init* to bring the cache back in line with real changes.
     */
    private int wifiState;
    private int screenTimeout;
    private boolean mobileDataOn;
    private boolean ringOn;
    private boolean vibrateOn;
    private int brightnessLevel;
    private boolean autoBrightness;
    private boolean rotationOn;
    // 1 while the bluetooth toggle accepts clicks, 0 while a switch is in progress
    private int bluetoothToggleState = 1;
    private boolean syncOn;
    private boolean hapticOn;

    DrawerLayout drawerLayout;

    /**
     * Watches the auto-rotate setting. startObserver runs in every onResume and stopObserver in
     * onDestroy.
     */
    private RotationObserver rotationObserverHolder;
    private HapticFeedbackObserver hapticObserver;
    private com.google.firebase.analytics.FirebaseAnalytics analytics;

    /**
     * Badge counts read from the service on connect and on each resume. A count above zero shows
     * the matching badge view; zero or less hides it as INVISIBLE, so the layout keeps its space.
     */
    private int dailyBadgeNumber = 0;
    private int todayUsageBadgeNumber = 0;
    /**
     * Text from the service that is checked with isTodayDate. When it contains today's date
     * string, the charge badge is shown.
     */
    private String finishChargeMaintain = "";

    /**
     * Filled on the loader thread by getCleanableApps. onBatteryCooler passes it to
     * OverHeatingActivity as a Serializable extra, so it holds whatever the most recent scan
     * produced.
     */
    private List<OverheatAppInfo> overheatList = null;

    /**
     * True while loadAppsRunnable is running, so that onResume does not start a second scan thread
     * on top of one still in progress.
     */
    private boolean loadingApps = false;

    /**
     * Stays null until onServiceConnected. Most callers skip their work while it is null, but
     * getCleanableApps polls every 100 ms until it is set, which is one reason that method must
     * stay off the main thread.
     */
    private IBatteryService powerService;
    private TextView protectStatusText = null;
    PullToRefreshScrollView scrollView;
    /**
     * Pull-to-refresh bookkeeping for the interstitial flow. fbHandled is set by whichever
     * interstitial callback (either network) ends the refresh, and admobHandled by the 6-second
     * timeout. Each side checks the other's flag, so onRefreshComplete runs once per pull.
     */
    boolean admobHandled = false;
    boolean fbHandled = false;

    /**
     * Battery capacity in mAh, reloaded in every onResume before batteryReceiver is registered.
     * The receiver multiplies it by the current percentage to show the remaining mAh.
     */
    private double batteryCapacity = 0.0;
    /**
     * Set by batteryReceiver: true for both CHARGING and FULL status, and false for every other
     * status, including unknown.
     */
    private boolean chargingFlag = false;
    private final long backPressInterval = 2000L;
    /**
     * Ordered ad network names for the main page. The index into the list is adRetryCount, and
     * each failure or timeout moves to the next entry. onCreate replaces a missing or empty list
     * with [facebook, admob].
     */
    private List<String> adPriorityList;

    /**
     * Service binding callback. On connect it stores the proxy, starts the update check and
     * refreshes the protection status and the three badges. A disconnect leaves powerService as it
     * is.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Turns the raw binder into the IBatteryService proxy used everywhere else in the
            // activity.
            powerService = IBatteryService.BatteryServiceStub.asInterface(binder);
            // The update check starts here and not in onCreate because checkUpdateRunnable's
            // sideload path asks powerService for the saved update info and downloads through it.
            if (powerService != null && protectStatusText != null) {
                new Thread(checkUpdateRunnable).start();
                try {
                    if (powerService.getProtectStatus()) {
                        // Theme attributes let each skin supply its own enabled and disabled
                        // colours. The second argument of getColor is the fallback when the theme
                        // does not define the attribute, and the TypedArray must be recycled after
                        // reading.
                        TypedArray ta = getTheme().obtainStyledAttributes(new int[]{R.attr.main_enable_color});
                        int color = ta.getColor(0, getResources().getColor(R.color.battery_green_light));
                        ta.recycle();
                        protectStatusText.setText(R.string.protecting);
                        protectStatusText.setTextColor(color);
                        protectBtnText.setText(R.string.view_first_card);
                        protectBtnText.setTextColor(color);
                    } else {
                        TypedArray ta = getTheme().obtainStyledAttributes(new int[]{R.attr.main_disable_color});
                        int color = ta.getColor(0, getResources().getColor(R.color.battery_orange));
                        ta.recycle();
                        protectStatusText.setText(R.string.unprotected);
                        protectStatusText.setTextColor(color);
                        protectBtnText.setText(R.string.enable);
                        protectBtnText.setTextColor(color);
                    }

                    // The status text stays hidden in the layout until the first successful
                    // service read sets its text and colour.
                    protectStatusText.setVisibility(View.VISIBLE);
                    dailyBadgeNumber = powerService.getDailyReportBadgeNumber();
                    if (dailyBadgeNumber > 0) {
                        findViewById(R.id.daily_badge_view).setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE, so a badge toggling on and off does not
                        // shift the neighbouring items.
                        findViewById(R.id.daily_badge_view).setVisibility(View.INVISIBLE);
                    }
                    todayUsageBadgeNumber = powerService.getTodayUsageBadgeNumber();
                    if (todayUsageBadgeNumber > 0) {
                        findViewById(R.id.title_badge_view).setVisibility(View.VISIBLE);
                        findViewById(R.id.today_usage_badge_view).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.title_badge_view).setVisibility(View.INVISIBLE);
                        findViewById(R.id.today_usage_badge_view).setVisibility(View.INVISIBLE);
                    }

                    finishChargeMaintain = powerService.getFinishChargeMaintain();
                    if (isTodayDate(finishChargeMaintain)) {
                        findViewById(R.id.charge_badge_view).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.charge_badge_view).setVisibility(View.INVISIBLE);
                    }

                    // Asks the service to report device info. This is the last step in the try
                    // block, so it is skipped whenever an earlier remote call throws.
                    powerService.uploadDeviceInfoToServer();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private long lastBackPressTime = 0;
    private Handler mainHandler;
    private long lastFbAdTime = 0;

    /**
     * Starts an ad load from the network at index priority in adPriorityList. Each network has its
     * own throttle: Facebook loads at most once per 10 minutes, and admob and adx each at most
     * once per 2 minutes (both go through loadAdmobNativeAd). "none" hides the native container,
     * and any unknown name falls back to Facebook. Error and timeout callbacks call this again
     * with adRetryCount plus one. Example: with [facebook, admob], a Facebook error calls index 1
     * (admob), and an admob failure calls index 2, which returns because 2 ≥ size.
     */
    private void loadAdByPriority(int priority) {
        try {
            // An index past the end of the list ends the fallback chain. The catch also ends the
            // chain if the list cannot be read.
            if (priority >= adPriorityList.size()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        // Default entry, used if reading the list entry throws.
        String admobID_ = "facebook";
        try {
            try {
                admobID_ = adPriorityList.get(priority);
            } catch (Exception e) {
            }
            if ("facebook".equalsIgnoreCase(admobID_)) {
                // 10*60*1000 = 600000 ms. The timestamp is taken when the load starts, not when it
                // succeeds, so a retry chain that returns to Facebook within ten minutes starts no
                // new load.
                if (System.currentTimeMillis() - lastFbAdTime > 10 * 60 * 1000) {
                    loadFbMainAd();
                    lastFbAdTime = System.currentTimeMillis();

                }
            } else if ("admob".equalsIgnoreCase(admobID_)) {
                if (System.currentTimeMillis() - lastAdmobTime > 2 * 60 * 1000) {
                    String id = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
                    // getAdmobAdId resolves the unit id for the MAIN_PAGE slot, with the literal
                    // as its default.
                    id = BatteryUtils.getAdmobAdId(this, "MAIN_PAGE", id);
                    loadAdmobNativeAd(id);
                    lastAdmobTime = System.currentTimeMillis();

                }
            } else if ("adx".equalsIgnoreCase(admobID_)) {
                if (System.currentTimeMillis() - lastAdxTime > 2 * 60 * 1000) {
                    String id = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
                    id = BatteryUtils.getAdmobAdId(this, "MAIN_PAGE", id);
                    loadAdmobNativeAd(id);
                    lastAdxTime = System.currentTimeMillis();

                }
            } else if ("none".equalsIgnoreCase(admobID_)) {
                // "none" in the list turns the main native slot off. Nothing further is loaded,
                // and the chain stops here.
                if (nativeAdContainer != null)
                    nativeAdContainer.setVisibility(View.GONE);

            } else {
                // An unrecognised network name is handled as Facebook, under the same 10-minute
                // throttle.
                if (System.currentTimeMillis() - lastFbAdTime > 10 * 60 * 1000) {
                    loadFbMainAd();
                    lastFbAdTime = System.currentTimeMillis();

                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Callbacks for the main-page Facebook native ad. They work together with the 10-second
     * timeout posted by loadFbMainAd: a callback that arrives after the timeout fired is ignored,
     * and a callback that arrives first sets fbLoaded so the timeout does nothing.
     */
    final class MainAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            // The timeout has already moved the chain to the next network, so handling this error
            // too would skip an entry.
            if (fbTimedOut) {
                return;
            }
            try {
                if (!isFinishing()) {
                    // Marking the ad as loaded even on error stops the pending timeout from also
                    // calling loadAdByPriority.
                    fbLoaded = true;
                    adRetryCount++;
                    loadAdByPriority(adRetryCount);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // loadFbMainAd creates a new NativeAd on each load, so a late callback from an older
            // ad object is dropped by the identity check.
            if ((mainFbAd != null) && (mainFbAd == ad) && !fbTimedOut) {
                fbLoaded = true;

                if (nativeAdContainer != null) {

                    // The Facebook ad takes precedence, so any AdMob view already shown in its own
                    // container is hidden.
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    if (admobContainer != null)
                        admobContainer.setVisibility(View.GONE);
                    // Unregisters the previous interaction binding first, because inflateAd
                    // registers nativeAdView again for this ad.
                    mainFbAd.unregisterView();
                    inflateAd(mainFbAd, nativeAdView);
                    try {
                        FlurryStatUtil.flurryAdLoadStat(MainActivity.this, 0, 1);
                    } catch (Exception e) {
                    }

                    // The listener returns false, so touches are not consumed and the ad's own
                    // click handling still runs.
                    mainFbAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                int id = v.getId();
                            }
                            return false;
                        }
                    });
                }

            }
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Callbacks for the Facebook interstitial started by a pull-to-refresh. They do nothing once
     * the 6-second timeout has set admobHandled; otherwise they set fbHandled so the timeout does
     * nothing later.
     */
    final class InterstitialAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            if (!admobHandled) {
                fbHandled = true;
                scrollView.onRefreshComplete();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // On success the ad object is handed to FBNativeInterstitialActivity through
            // PBApplication.setMainAd, not through the Intent. Any failure while starting that
            // activity is ignored.
            if (!admobHandled) {
                fbHandled = true;
                scrollView.onRefreshComplete();
                if ((interstitialFbAd != null) && (interstitialFbAd == ad)) {
                    try {
                        ((PBApplication) getApplication()).setMainAd(interstitialFbAd);
                        Intent intent = new Intent(MainActivity.this, FBNativeInterstitialActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }

            }
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /**
     * Sets up the whole screen in order. It initialises the SDKs, inflates the layout and handles
     * the Facebook login state, then sets up the ad slots, the toggle row, the handlers and the
     * worker runnables. After that it tints the icons, routes the launch extras and binds the
     * service. Views must be found before the handlers and runnables that touch them can run, and
     * the service binding comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // Volley queue shared with FbIdSender. onDestroy cancels the requests tagged with this
        // activity.
        requestQueue = Volley.newRequestQueue(this);
        // Passes the launch intent through onNewIntent, the same entry point used for intents
        // delivered later.
        onNewIntent(getIntent());

        // Read once here. showButtonFlashAnimation returns immediately when this is false, so the
        // ad button never flashes.
        showAdFlash = BatteryUtils.isShowAdButtonFlash(this);

        try {
            // Conversion report. Any failure is ignored so it cannot stop startup.
            AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", false);
        } catch (Exception e) {
        }

        // Zero lets the first Facebook load pass the 10-minute throttle in loadAdByPriority
        // straight away.
        lastFbAdTime = 0;
        // The Facebook SDK is initialised before setContentView inflates the LoginButton and
        // ProfilePictureView widgets, which depend on it.
        FacebookSdk.sdkInitialize(this);
        AppsFlyerLib.getInstance().setImeiData(DeviceInfo.getIMEI(getBaseContext()));
        AppsFlyerLib.getInstance().setAndroidIdData(
                android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");

        // Collects login results. onActivityResult forwards every result to it so the LoginButton
        // callback fires.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_main);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
        // The pull gesture is disabled in the layout's scroll view, while refreshListener stays
        // attached for any refresh that is triggered.
        scrollView.setMode(Mode.DISABLED);
        scrollView.setOnRefreshListener(refreshListener);
        profilePicture = (ProfilePictureView) findViewById(R.id.profile_picture);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        userNameText = (TextView) findViewById(R.id.user_name);
        loginButton.setReadPermissions("user_friends");
        titleFbNameText = (TextView) findViewById(R.id.tv_facebook_name_title);
        titleProfilePicture = (ProfilePictureView) findViewById(R.id.profile_picture_title);
        try {
            // A successful login fetches the profile through synUserInfo, which caches it, updates
            // the header and sends the id to the server. Cancel and error leave the screen
            // unchanged.
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    synUserInfo();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {

                }
            });

            // If already logged in, a missing cached profile is fetched. Otherwise the cached id
            // and name are sent, but only while send_facebook_id_finished is false; the token
            // tracker below resets that flag on logout.
            if (AccessToken.getCurrentAccessToken() != null) {
                String fbJsonObjString = SharedPrefsProvider.getLocalStatShared(this).getString("friend_info_fb", "");
                if (TextUtils.isEmpty(fbJsonObjString)) {
                    synUserInfo();
                } else {
                    boolean isSend = SharedPrefsProvider.getLocalStatShared(this).getBoolean("send_facebook_id_finished", false);
                    if (!isSend) {
                        try {
                            JSONObject jsonObject = new JSONObject(fbJsonObjString);
                            String mFbId = jsonObject.getString("id");
                            String mFbName = jsonObject.getString("name");
                            FbIdSender fibIdSender = FbIdSender.getInstance(this);
                            double batteryCapacity = DeviceUtils.getBatteryCapacity((PBApplication) getApplication());
                            fibIdSender.sendFbIdToServer(requestQueue, mFbId, mFbName, batteryCapacity, this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Reacts only to logout, when the new token is null. It clears the profile views and
            // resets the sent flag, so the next login sends the id again.
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    if (currentAccessToken == null) {
                        updateFacebookProfile(false);
                        SharedPrefsProvider.getLocalStatShared(MainActivity.this).edit().putBoolean("send_facebook_id_finished", false).commit();
                    }
                }
            };
            accessTokenTracker.startTracking();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Priority list configured for the MAIN_PAGE slot. An exception leaves the field null,
            // which the fallback below replaces.
            adPriorityList = PriorityListManager.initInstance(getApplicationContext(), (PBApplication) getApplication()).getPriorityList(
                    getApplicationContext(), "MAIN_PAGE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adPriorityList == null || adPriorityList.size() == 0) {
            adPriorityList = new ArrayList<String>();
            adPriorityList.add("facebook");
            adPriorityList.add("admob");
        }
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        // LayoutInflater.inflate with a non-null root attaches the layout to that root and returns
        // the root. So nativeAdView is the container itself, and inflateAd searches the whole
        // container for its child views.
        nativeAdView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.facebook_native_ads, nativeAdContainer);
        // Reads every toggle's current state and paints its icon and text. This must follow
        // setContentView because each init* method looks up its views.
        init();

        bottomAdContainer = (LinearLayout) findViewById(R.id.nativeAdBottomContainer);
        bottomAdView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.facebook_native_ads, bottomAdContainer);
        // The bottom ad is loaded once per activity instance, unlike the main ad, which onResume
        // reloads through the priority chain.
        bottomFbAd = new NativeAd(this, "YOUR_FB_BOTTOM_PLACEMENT_ID");
        bottomFbAd.setAdListener(new BottomAdListener());
        bottomFbAd.loadAd();

        initListerner();
        // mainHandler uses this activity as its Handler.Callback, so its messages end up in
        // handleMessage below.
        mainHandler = new Handler(this);
        registerBroadcast();
        rotationObserverHolder = new RotationObserver(new Handler());
        app = (PBApplication) getApplication();
        // Main-thread handler for the worker threads: 2 re-enables the Bluetooth toggle, 18
        // delivers the stoppable-app count, 12 and 13 show update dialogs, and 999 updates
        // download progress. Messages that arrive while the activity is finishing are dropped so
        // no dialog opens on a closing window.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 2:
                        bluetoothToggleState = 1;
                        break;
                    case 18:
                        // The count arrives boxed as an Integer in msg.obj from loadAppsRunnable.
                        // The badge shows settings issues plus stoppable apps: for example, 3 from
                        // getOptimizeCount and 4 apps animate from 3 to 7 over 800 ms.
                        int cleanableApps = (Integer) msg.obj;
                        int cacheNumb = getOptimizeCount();
                        if (optimizeCountText != null) {
                            int alreadyShow = cacheNumb + cleanableApps;

                            if (alreadyShow <= 0) {
                                optimizeCountText.setVisibility(View.GONE);
                            } else {
                                optimizeCountText.setVisibility(View.VISIBLE);
                                // Starts from cacheNumb because onResume has already shown the
                                // settings-only count, so the number only counts upward.
                                ValueAnimator animator = ValueAnimator.ofInt(cacheNumb, alreadyShow);
                                animator.setDuration(800);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        if (optimizeCountText != null) {
                                            Integer httpRequestNumber = (Integer) animation.getAnimatedValue();
                                            optimizeCountText.setText(String.valueOf(httpRequestNumber));
                                        }
                                    }
                                });
                                animator.start();
                            }

                        }

                        // Only the app count is passed on. The saver card logic ignores the
                        // settings issues.
                        updateMainUi(cleanableApps);
                        break;
                    case 12:
                        // A Play update is available. Its version is stored under
                        // new_version_introduce, so message 13 will not show the introduction
                        // again for the same version.
                        updateDialog = new UpdateDialog(MainActivity.this);
                        updateDialog.setListener(updateDialogListener);

                        updateDialog.show();
                        updateDialog.setDescription(apkUpdater.getUpdateInfo().getTitle(), apkUpdater.getUpdateInfo().getDescription());
                        int verCode = apkUpdater.getUpdateInfo().getNewestVersion();

                        SharedPrefsProvider.getLocalStatShared(MainActivity.this).edit().putInt("new_version_introduce", verCode).commit();
                        break;
                    case 13:
                        // The introduction dialog is shown only when the updater has both a title
                        // and a description, and the version it introduces is stored so it appears
                        // once.
                        if (apkUpdater != null && !TextUtils.isEmpty(apkUpdater.getUpdateInfo().getTitle())
                                && !TextUtils.isEmpty(apkUpdater.getUpdateInfo().getDescription())) {
                            NewVersionDialog nuDialog = new NewVersionDialog(MainActivity.this, false);
                            nuDialog.show();
                            nuDialog.setTv_title(apkUpdater.getUpdateInfo().getTitle());
                            nuDialog.setTv_content(apkUpdater.getUpdateInfo().getDescription());
                            SharedPrefsProvider.getLocalStatShared(MainActivity.this).edit().putInt("new_version_introduce", apkUpdater.getUpdateInfo().getNewestVersion()).commit();
                        }
                        break;

                    case 999:
                        // Progress tick posted every 500 ms by progressRunnable for the download
                        // dialog created by updaterDialogListener.
                        downloadDialog.setProgress(apkUpdater.getProgress());
                        break;
                }
                super.handleMessage(msg);
            }
        };

        viewQuery = new AQuery(this);

        protectStatusText = (TextView) findViewById(R.id.protect_status_text);
        protectBtnText = (TextView) findViewById(R.id.protect_btn_text);
        timeLayout = (LinearLayout) findViewById(R.id.linear_time);
        completeText = (TextView) findViewById(R.id.text_complete);
        hourText = (TextView) findViewById(R.id.text_hour_activity_main);
        hourUnitText = (TextView) findViewById(R.id.text_hour_unit_activity_main);
        minuteText = (TextView) findViewById(R.id.text_minute_activity_main);
        capacityText = (TextView) findViewById(R.id.capacity_value);

        temperatureText = (TextView) findViewById(R.id.temperature_value);
        voltageText = (TextView) findViewById(R.id.voltage_value);
        capacityImage = (ImageView) findViewById(R.id.capacity_img);

        temperatureImage = (ImageView) findViewById(R.id.temperature_img);
        voltageImage = (ImageView) findViewById(R.id.voltage_img);
        // The three stat icons are SVG resources rendered at 24 by BatteryUtils.setSvg.
        BatteryUtils.setSvg(capacityImage, this, R.xml.usage_icon, 24);
        BatteryUtils.setSvg(temperatureImage, this, R.xml.temperature_icon, 24);
        BatteryUtils.setSvg(voltageImage, this, R.xml.voltage_icon, 24);

        percentText = (TextView) findViewById(R.id.volume_persentage);

        batteryProgress = (BatteryBigProgressBar) findViewById(R.id.progressbig);
        batteryBottomImage = (ImageView) findViewById(R.id.battery_bottom);
        historyImage = (ImageView) findViewById(R.id.history_record);
        chargingStatusText = (TextView) findViewById(R.id.text_ischarge);

        optimizeButton = findViewById(R.id.optimize_button);
        optimizeCompleteText = (TextView) findViewById(R.id.text_optimize_complete);

        optimizeCountText = (TextView) findViewById(R.id.optimize_image);
        optimizeText = (TextView) findViewById(R.id.optimize_text);

        chargeMonitorLayout = findViewById(R.id.ll_charge_monitor);
        chargeMonitorImage = (ImageView) findViewById(R.id.iv_charge_monitor);
        BatteryUtils.setSvg(chargeMonitorImage, this, R.xml.charging_icon, 24);

        chargeMonitorLayout.setOnClickListener(this);
        mainCard = findViewById(R.id.main_card);
        saverCard = findViewById(R.id.main_saver_card);
        saverAppsText = (TextView) findViewById(R.id.main_saver_card_apps_text);
        saverButton = (TextView) findViewById(R.id.main_saver_card_saver_btn);

        // optimizeAnima runs before the first layout pass, when getWidth still returns 0, so the
        // slide runs from -500 px to translationX 0.
        optimizeAnima();
        // Runs getCleanableApps off the main thread, since it may block waiting for the service
        // and walks PackageManager data. The result size is posted to uiHandler as message 18, and
        // loadingApps brackets the run so onResume does not start a second thread.
        loadAppsRunnable = new Runnable() {
            @Override
            public void run() {
                loadingApps = true;
                Message msg = new Message();
                msg.what = 18;
                msg.obj = getCleanableApps().size();
                uiHandler.sendMessage(msg);
                loadingApps = false;
            }
        };

        // re-enables the bluetooth toggle two seconds after a switch
        trickleRunnable = new Runnable() {
            // The two-second sleep runs on the worker thread started by blueToothStatusChange.
            // Only the message is handled on the main thread, where case 2 sets
            // bluetoothToggleState back to 1.
            @Override
            public void run() {

                Message msg = new Message();
                msg.what = 2;
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                uiHandler.sendMessage(msg);

            }
        };

        // Runs on a worker thread once the service connects. For Play builds it either posts 12
        // (update available) or 13 (introduce the installed version). For other builds it compares
        // the updater's newest version with the update info saved in the service. Depending on the
        // result it downloads through the service or posts 16, which asks to install a file
        // already downloaded.
        checkUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                SharedPreferences fileSharedPreferences = getSharedPreferences("firstlaunch", 0);
                Locale systemLocale = getResources().getConfiguration().locale;
                apkUpdater = new UpdateManager(MainActivity.this, fileSharedPreferences, uiHandler, updaterDialogListener, systemLocale);
                if (apkUpdater.getUpdateInfo().isGooglePlay()) {
                    if (apkUpdater.isUpdatable()) {
                        uiHandler.sendEmptyMessage(12);
                    } else {
                        // The introduction shows when the installed version differs from the last
                        // version introduced (-1 if none was ever stored) and the updater says it
                        // should be shown.
                        int currentVersion = AppInfo.getApkVersion(MainActivity.this);
                        int updateVersion = SharedPrefsProvider.getLocalStatShared(MainActivity.this).getInt("new_version_introduce", -1);
                        if (currentVersion != updateVersion && apkUpdater.isShowUpdateInfo()) {
                            uiHandler.sendEmptyMessage(13);
                        }
                    }
                } else {
                    try {
                        String jsonString = "";
                        // Fixed location of a downloaded update: nextVersion.apk in the public
                        // Downloads directory. goDown installs from the same path.
                        String savePath = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).toString()
                                + File.separator + "nextVersion.apk";
                        int currentVersion = AppInfo.getApkVersion(MainActivity.this);
                        if (powerService != null) {
                            jsonString = powerService.getApkUpdateInfo();
                        }
                        // Saved info exists. Example: updater newest 42 and saved apk_version 40
                        // means version 42 is downloaded. Saved 40, installed 38 and the file
                        // present means an install prompt, within the limits below. Saved 40 and
                        // the file missing means version 40 is downloaded again.
                        if (!TextUtils.isEmpty(jsonString)) {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            int updateVersion = apkUpdater.getUpdateInfo().getNewestVersion();
                            if (updateVersion > jsonObject.getInt("apk_version")) {
                                powerService.downloadPBApk(updateVersion, apkUpdater.getUpdateInfo().getUrl(),
                                        apkUpdater.getUpdateInfo().getTitle(), apkUpdater.getUpdateInfo().getDescription());
                            } else if (currentVersion < jsonObject.getInt("apk_version")) {
                                File apkFile = new File(savePath);
                                if (apkFile.exists()) {
                                    // The install prompt appears fewer than three times in total
                                    // and at most once per day. showInstallDialog raises
                                    // show_times and stamps show_date each time it runs.
                                    if (jsonObject.getInt("show_times") < 3
                                            && !BatteryUtils.getDateStringForToday().equals(jsonObject.getString("show_date"))) {
                                        mainHandler.sendEmptyMessage(16);
                                    }
                                } else {
                                    powerService.downloadPBApk(jsonObject.getInt("apk_version"), jsonObject.getString("apk_url"),
                                            jsonObject.getString("title"), jsonObject.getString("description"));
                                }
                            }
                        } else {
                            // With no saved info, the download starts only if the updater reports
                            // the app as updatable.
                            if (apkUpdater.getUpdateInfo().isUpdatable()) {
                                powerService.downloadPBApk(apkUpdater.getUpdateInfo().getNewestVersion(), apkUpdater
                                        .getUpdateInfo().getUrl(), apkUpdater.getUpdateInfo().getTitle(), apkUpdater
                                        .getUpdateInfo().getDescription());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Polls every 500 ms and posts 999 until the updater's progress goes above 100, so the
        // download dialog stays current.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                while (apkUpdater.getProgress() <= 100) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    uiHandler.sendEmptyMessage(999);
                }
            }
        };

        // Default status text, also restored while discharging and after trickle charging ends.
        chargingStatusText.setText(":");

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        LinearLayout more = (LinearLayout) findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, LionFamilyActivity.class));
            }
        });

        // The badge stays until the feature is first opened: onLionFamilyAction writes false to
        // this flag and hides the badge.
        boolean isFirstShowLionFamily = SharedPrefsProvider.getLocalStatShared(this).getBoolean("is_first_show_lion_family", true);
        if (isFirstShowLionFamily) {
            findViewById(R.id.lion_family_badge_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lion_family_badge_view).setVisibility(View.GONE);
        }

        // AQuery looks up each handler by name on this activity. Each named method must stay
        // public and take a single View. Two ids map to onDrainAction, two to onDetailsAction and
        // two to onChangeSkinAction.
        viewQuery.id(R.id.optimize_button).clicked(this, "onDrainAction");
        viewQuery.id(R.id.skin_linear).clicked(this, "onChangeSkinAction");
        viewQuery.id(R.id.bt_charge).clicked(this, "onChargeAction");
        viewQuery.id(R.id.bt_SaveMode).clicked(this, "onSaveModeAction");
        viewQuery.id(R.id.bt_rank).clicked(this, "onRanking");
        viewQuery.id(R.id.ll_charge_show).clicked(this, "onChargeShow");
        viewQuery.id(R.id.protect_layout).clicked(this, "onProtect");
        viewQuery.id(R.id.battery_over_heat).clicked(this, "onBatteryCooler");
        viewQuery.id(R.id.details_layout).clicked(this, "onDetailsAction");
        viewQuery.id(R.id.settings_linear).clicked(this, "onSettings");
        viewQuery.id(R.id.about_linear).clicked(this, "onAbout");
        viewQuery.id(R.id.bt_community).clicked(this, "onPersonal");
        viewQuery.id(R.id.today_usage_linear).clicked(this, "onToday");
        viewQuery.id(R.id.detail_linear).clicked(this, "onDetailsAction");
        viewQuery.id(R.id.battery_big_layout1).clicked(this, "onChangeSkinAction");
        viewQuery.id(R.id.lion_family).clicked(this, "onLionFamilyAction");
        viewQuery.id(R.id.main_saver_card).clicked(this, "onDrainAction");

        // One tint colour taken from the theme, with a green fallback, is applied to all the font
        // icons below except the collapse arrow.
        TypedArray ta = getTheme().obtainStyledAttributes(new int[]{R.attr.icon_color});
        int color = ta.getColor(0, getResources().getColor(R.color.battery_green_light));
        ta.recycle();

        FontIconDrawable fontIconDrawable = FontIconDrawable.inflate(this, R.xml.avatar_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.imgMenu).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.plugin_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.imgCharge).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.cers_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.imgSaverMode).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.ranking_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.imgrank).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.community_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.imgCommunity).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.power_protect_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.protect_layout_img).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.settings_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.image_setting).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.details_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.imgDetails).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.today_usage_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.image_today).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.theme_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.image_skin).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.about_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.image_About).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.battery_cooler_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.overheat_card_img).image(fontIconDrawable);

        // The collapse arrow starts pointing down, and updateToggleLayout swaps it between the up
        // and down icons as the hidden row opens and closes.
        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.down_arrow_icon);
        fontIconDrawable.setTextColor(getResources().getColor(R.color.text_level0));
        viewQuery.id(R.id.toggle_close_img).image(fontIconDrawable);

        fontIconDrawable = FontIconDrawable.inflate(this, R.xml.show_icon);
        fontIconDrawable.setTextColor(color);
        viewQuery.id(R.id.iv_charge_show).image(fontIconDrawable);

        // Launch source extras: "schedule_time" reports the notification open after a 300 ms
        // delay, and "widget" goes straight to BatterySaverActivity on top of this screen.
        if (getIntent().hasExtra("from")) {
            String extra = getIntent().getStringExtra("from");
            if ("schedule_time".equals(extra)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationInfoReporter notificationUtil = new NotificationInfoReporter(MainActivity.this);
                        notificationUtil.sendNotificationInfoToServer("notification_schedule_time", "2");
                    }
                }, 300);
            } else if ("widget".equals(extra)) {
                startActivity(new Intent(this, BatterySaverActivity.class));
            }
        }
        // BIND_AUTO_CREATE creates the service if needed. onDestroy unbinds this same connection.
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);
        // The observer is handed this handler, and message 999 on it re-reads the haptic feedback
        // setting so the toggle follows changes made elsewhere.
        hapticObserver = new HapticFeedbackObserver(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 999:
                        initFeedback();
                        break;
                }
            }
        });

        Uri hapticSetting = Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED);
        getContentResolver().registerContentObserver(hapticSetting, false, hapticObserver);
    }

    private Runnable loadAppsRunnable;

    /**
     * Builds the list of user apps that could be stopped. It makes three passes, over running
     * processes, running services and installed packages, and each package is added once. Every
     * pass skips whitelisted, recently handled, system, input-method, must-ignore and Google
     * packages and this app's own packages. The same entries, with today's power use attached,
     * replace overheatList. The method may block until the service connects, so only
     * loadAppsRunnable calls it.
     */
    private List<AppPowerItem> getCleanableApps() {

        // Prunes the saved cache to the last 15 minutes, then reads it back. Packages recorded in
        // the remaining entries are ignored in all three passes.
        cleanAppCache(15, this);
        JSONArray explained = getSaveAppCache(this);

        List<String> ignore = parseIgnoredPackages(explained);

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = getPackageManager();
        List<AppPowerItem> result = new ArrayList<AppPowerItem>();
        List<ActivityManager.RunningAppProcessInfo> pkgProcessInfoList = mActivityManager.getRunningAppProcesses();

        Set<String> pkgNameList = new HashSet<String>();
        // The whitelist is fetched once and reused. onBatteryCooler and onDrainAction set it back
        // to null, so the next onResume rescans. A RemoteException leaves it null, and the
        // whitelist checks below then pass everything.
        if (whiteListPackages == null) {
            try {
                while (powerService == null) {
                    SystemClock.sleep(100);
                }
                whiteListPackages = powerService.findAllWhiteListPkgName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        List<OverheatAppInfo> overHeatApps = new ArrayList<OverheatAppInfo>();

        // First pass: the process name is used as the package name. Processes whose name is not a
        // package name fail the lookup and are skipped by the empty catch.
        for (int i = 0; i < pkgProcessInfoList.size(); i++) {
            int pid = pkgProcessInfoList.get(i).pid;
            String pkgName = pkgProcessInfoList.get(i).processName;
            try {
                PackageInfo packinfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
                if (applicationInfo.uid < 10000) {
                    continue;// 系统应用
                }
                String appLabel = applicationInfo.loadLabel(pm).toString();
                // Any one of these checks excludes the package. This pass also applies
                // isSystemApp, which the service and installed-package passes do not.
                if ((whiteListPackages != null && whiteListPackages.size() > 0 && whiteListPackages.contains(pkgName))
                        || ignore.contains(pkgName)
                        || AppUtils2.isThisASystemPackage(pm, packinfo)
                        || AppUtils2.isSystemApp(packinfo)
                        || pkgName.toLowerCase().contains("fentedex")
                        || AppUtils2.isInputMethodApp(this, pkgName)
                        || IgnoreListConfig.getMustIgnoreSysPkg().contains(pkgName)
                        || pkgName.toLowerCase().contains("com.google.android")) {
                    continue;
                }
                // Overheat entries start checked. Their power text is filled in later from the
                // service's figures for today.
                OverheatAppInfo info = new OverheatAppInfo();
                info.pkgName = pkgProcessInfoList.get(i).processName;
                info.appName = appLabel;
                info.pid = pid;
                info.checked = true;
                overHeatApps.add(info);

                AppPowerItem bean = new AppPowerItem();
                bean.packageName = pkgName;
                bean.appName = appLabel;
                bean.pid = pid;
                pkgNameList.add(bean.packageName);

                result.add(bean);

            } catch (Exception e) {
            }
        }

        // Second pass: running services, with no limit on the count. Packages already found in the
        // process pass are skipped, so each package appears once in the result.
        List<ActivityManager.RunningServiceInfo> pkgRemoteService = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo pidRemoteService : pkgRemoteService) {
            int pid = pidRemoteService.pid;
            String pkgName = pidRemoteService.service.getPackageName();
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
                if (applicationInfo.uid < 10000) {
                    continue;// 系统应用
                }
                PackageInfo packinfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                String appLabel = applicationInfo.loadLabel(pm).toString();
                if ((whiteListPackages != null && whiteListPackages.size() > 0 && whiteListPackages.contains(pkgName))
                        || ignore.contains(pkgName)
                        || AppUtils2.isThisASystemPackage(pm, packinfo)
                        || pkgName.toLowerCase().contains("fentedex")
                        || AppUtils2.isInputMethodApp(this, pkgName)
                        || IgnoreListConfig.getMustIgnoreSysPkg().contains(pkgName)
                        || pkgName.toLowerCase().contains("com.google.android")) {
                    continue;
                }
                if (pkgNameList.contains(pkgName)) {
                    continue;
                }

                OverheatAppInfo info = new OverheatAppInfo();
                info.appName = appLabel;
                info.pkgName = pkgName;
                info.pid = pid;
                info.checked = true;
                overHeatApps.add(info);

                AppPowerItem bean = new AppPowerItem();
                bean.appName = appLabel;
                bean.packageName = pkgName;
                bean.pid = pid;
                pkgNameList.add(pkgName);
                result.add(bean);

            } catch (Exception e) {
            }
        }

        try {
            // Third pass: installed packages that are not running. Entries from this pass carry no
            // pid.
            List<PackageInfo> allApps = pm.getInstalledPackages(0);
            for (int i = 0; i < allApps.size(); i++) {
                PackageInfo packageInfo = allApps.get(i);
                String pkgName = packageInfo.packageName;
                if ((whiteListPackages != null && whiteListPackages.size() > 0 && whiteListPackages.contains(pkgName))
                        || ignore.contains(pkgName)
                        || AppUtils2.isThisASystemPackage(pm, pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES))
                        || pkgName.toLowerCase().contains("fentedex")
                        || AppUtils2.isInputMethodApp(this, pkgName)
                        || IgnoreListConfig.getMustIgnoreSysPkg().contains(pkgName)
                        || pkgName.toLowerCase().contains("com.google.android")) {
                    continue;
                }
                if (pkgNameList.contains(pkgName)) {
                    continue;
                }
                // Also excludes system apps, updated system apps and apps in the stopped state,
                // which have not run since installation or were force-stopped.
                if (((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        || ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                        || ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0)) {

                    continue;
                }
                ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
                if (applicationInfo.uid < 10000) {
                    continue;// 系统应用
                }
                OverheatAppInfo info = new OverheatAppInfo();
                info.appName = applicationInfo.loadLabel(pm).toString();
                info.pkgName = pkgName;
                info.checked = true;
                overHeatApps.add(info);

                AppPowerItem bean = new AppPowerItem();
                bean.appName = applicationInfo.loadLabel(pm).toString();
                bean.packageName = pkgName;
                pkgNameList.add(pkgName);
                result.add(bean);

            }
        } catch (Exception e) {
        }

        // Adds today's power use from the service to each entry.
        try {
            if (overHeatApps.size() > 0) {

                if (powerService != null) {
                    List<AppPowerBean> allAppPower = powerService.findTodayAppPower();
                    for (OverheatAppInfo info : overHeatApps) {
                        if (allAppPower != null) {
                            // Locale.ENGLISH keeps '.' as the decimal separator whatever the
                            // device locale. With pattern "0.00" a converted value of 1.236
                            // becomes "1.24 mAh", and anything that rounds to "0.00" is shown as
                            // "0.01 mAh".
                            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
                            decimalFormat.applyPattern("0.00");
                            for (AppPowerBean bean : allAppPower) {
                                if (bean.pkgName != null && bean.pkgName.equals(info.pkgName)) {
                                    info.powerText = String.valueOf(decimalFormat.format(DeviceUtils.getmAHUnit(bean.power)));
                                    if (info.powerText == null || info.powerText.equals("0.00"))
                                        info.powerText = "0.01";
                                    info.powerText += " mAh";
                                    info.power = bean.power;
                                    info.checked = true;
                                }
                            }
                        }
                        // An app with no record for today, or a null list from the service, still
                        // gets a display value of "0.01mAh" with power 0.
                        if (info.powerText == null) {
                            info.powerText = "0.01mAh";
                            info.power = 0;
                            info.checked = true;
                        }
                    }
                }

                if (overheatList == null) {
                    overheatList = new ArrayList<OverheatAppInfo>();
                }
                overheatList.clear();
                overheatList.addAll(overHeatApps);
            } else {
                if (overheatList == null) {
                    overheatList = new ArrayList<OverheatAppInfo>();
                } else {
                    overheatList.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Whatever happened in the block above, overheatList ends up holding exactly the entries
        // found by this scan.
        if (overheatList == null) {
            overheatList = new ArrayList<OverheatAppInfo>();
        }
        overheatList.clear();
        overheatList.addAll(overHeatApps);
        mainHandler.sendEmptyMessage(15);

        return result;
    }

    /**
     * Flattens the cache into package names. Each entry's key_package holds a comma-separated
     * list, so {"key_package":"a.b,c.d"} gives [a.b, c.d]. A malformed entry stops parsing, but
     * the names collected before it are kept.
     */
    private static List<String> parseIgnoredPackages(JSONArray expireCache) {
        List<String> pkgNames = new ArrayList<String>();
        try {
            for (int i = 0; i < expireCache.length(); ++i) {
                JSONObject cacheObj = expireCache.getJSONObject(i);
                String pkgs = cacheObj.getString("key_package");
                String[] pkgArray = pkgs.split(",");
                for (int j = 0; j < pkgArray.length; ++j) {
                    pkgNames.add(pkgArray[j]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgNames;
    }

    // keeps only cache entries saved within the given number of minutes
    public static JSONArray cleanAppCache(int minutes, Context context) {
        // Minutes to milliseconds: 15 gives 900000. Entries saved 10 minutes ago are kept, and
        // entries saved 20 minutes ago are dropped. The int product overflows above 35791 minutes.
        int expireTime = minutes * 60 * 1000;
        JSONArray validCache = new JSONArray();
        try {
            JSONArray saveAppCache = getSaveAppCache(context);
            for (int i = 0; i < saveAppCache.length(); i++) {
                JSONObject cacheObj = saveAppCache.getJSONObject(i);
                long saveTime = cacheObj.getLong("key_time");
                long currentTime = System.currentTimeMillis();
                // An entry timestamped in the future gives a negative age and is dropped along
                // with the expired ones.
                if (currentTime - saveTime < expireTime && currentTime - saveTime >= 0) {
                    validCache.put(cacheObj);
                }
            }
            // The pruned array is written back, so expired entries are gone for every later reader
            // of save_battery_cache.
            SharedPrefsProvider.getLocalStatShared(context).edit().putString("save_battery_cache", validCache.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return validCache;
    }

    /**
     * Never returns null: a missing or unparsable save_battery_cache value yields an empty array,
     * so callers can loop without checks.
     */
    public static JSONArray getSaveAppCache(Context context) {
        JSONArray cache;
        try {
            String cacheString = SharedPrefsProvider.getLocalStatShared(context).getString("save_battery_cache", "");
            cache = new JSONArray(cacheString);
        } catch (Exception e) {
            e.printStackTrace();
            cache = null;
        }
        return cache == null ? new JSONArray() : cache;
    }

    /**
     * With true, shows the cached name and both profile pictures for the current token's user. It
     * requires a current token, and callers check for one first. If no name is cached, the
     * pictures are still set. With false, it resets the views to the logged-out state.
     */
    private void updateFacebookProfile(boolean isLoggedIn) {
        if (isLoggedIn) {

            String userid = AccessToken.getCurrentAccessToken().getUserId();
            if (!TextUtils.isEmpty(userid)) {
                final SharedPreferences preferences = SharedPrefsProvider.getLocalStatShared(this);
                String fbJsonObjString = preferences.getString("friend_info_fb", "");
                String name = "";
                try {
                    final JSONObject result = new JSONObject(fbJsonObjString);
                    name = result.getString("name");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(name)) {
                    userNameText.setText(name);
                    titleFbNameText.setVisibility(View.VISIBLE);
                    // The header shows the name followed by the R.string.de suffix.
                    titleFbNameText.setText(name + getResources().getString(R.string.de));
                }
                try {
                    titleProfilePicture.setVisibility(View.VISIBLE);
                    titleProfilePicture.setProfileId(userid);
                    profilePicture.setProfileId(userid);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } else {
            userNameText.setText(R.string.facebook_is_login);
            profilePicture.setProfileId(null);
            titleProfilePicture.setVisibility(View.GONE);
            titleFbNameText.setVisibility(View.GONE);
        }

    }

    private Runnable trickleRunnable;

    /**
     * Re-reads all twelve quick toggles. Called from onCreate and every onResume, so changes made
     * while the screen was away show up.
     */
    public void init() {
        initWlan();
        initMobileData();
        initBrightness();
        initRing();
        initVibrate();
        initGPS();
        initBlueTooth();
        initAirPlan();
        initTimeOut();
        initRotating();
        initDataSYNC();
        initFeedback();
    }

    public void initListerner() {
        findViewById(R.id.toggle_show_btn).setOnClickListener(this);
        findViewById(R.id.toggle_wlan).setOnClickListener(this);
        findViewById(R.id.toggle_mobile_data).setOnClickListener(this);
        findViewById(R.id.toggle_brightness).setOnClickListener(this);
        findViewById(R.id.toggle_ring).setOnClickListener(this);
        findViewById(R.id.toggle_vibrate).setOnClickListener(this);
        findViewById(R.id.toggle_gps).setOnClickListener(this);
        findViewById(R.id.toggle_bluetooth).setOnClickListener(this);
        findViewById(R.id.toggle_airplan).setOnClickListener(this);
        findViewById(R.id.toggle_timeout).setOnClickListener(this);
        findViewById(R.id.toggle_rotation).setOnClickListener(this);
        findViewById(R.id.toggle_data_sync).setOnClickListener(this);
        findViewById(R.id.toggle_feedback).setOnClickListener(this);
    }

    /**
     * Only the transitional "mid" icon is shown here. The on or off icon, and the cached
     * wifiState, are set by initWlan when connectivityReceiver gets WIFI_STATE_CHANGED.
     */
    public void wlanStatusChange() {
        wlanImage.setImageResource(R.drawable.settings_app_wifi_mid);
        setTextColorWhiteBlue(wlanText);
        if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
            Toast.makeText(this, R.string.wlan_is_closing, Toast.LENGTH_SHORT).show();
            DeviceUtils.setWifiData(this, false);
        } else {
            Toast.makeText(this, R.string.wlan_is_opening, Toast.LENGTH_LONG).show();
            DeviceUtils.setWifiData(this, true);
        }
    }

    /**
     * Counts settings that cost battery, one point each: manual brightness, a timeout over 30 s,
     * Bluetooth on, sync on, mobile data on (API 19 and below only) and boost charging off.
     * Example on API 23: manual brightness, a 60 s timeout, Bluetooth on, sync off and boost off
     * give 4.
     */
    public int getOptimizeCount() {

        boolean isAutoBright = DeviceUtils.isAutoBrightness(this);
        int screenTimeOut = DeviceUtils.getScreenOffTimeout(this);
        boolean isOpenBooth = DeviceUtils.getBluetoothStatus();
        boolean isOpenSync = DeviceUtils.getSyncStatus(this);
        int cacheNumb = 0;
        if (!isAutoBright) {
            cacheNumb++;
        }
        if (screenTimeOut > 30000) {
            cacheNumb++;
        }
        if (isOpenBooth) {
            cacheNumb++;
        }
        if (isOpenSync) {
            cacheNumb++;
        }
        // Mobile data is counted only on API 19 and below.
        if (Build.VERSION.SDK_INT <= 19) {
            boolean isMobileData = DeviceUtils.getMobileDataState(this, null);
            if (isMobileData) {
                cacheNumb++;
            }
        }
        boolean isBoostCharging = BatteryUtils.isOpenBoostChargingLocal(this);
        if (!isBoostCharging) {
            cacheNumb++;
        }

        if (cacheNumb < 0) {
            cacheNumb = 0;
        }
        return cacheNumb;
    }

    /**
     * Flips vibration and the cached flag. The current ring state, inverted, goes to
     * DeviceUtils.setVibrate with the new vibration state.
     */
    public void vibrateStatusChange() {
        if (vibrateOn) {
            vibrateImage.setImageResource(R.drawable.settings_app_vibrate_off);
            setTextColorWhiteGray(vibrateText);
            Toast.makeText(this, R.string.vibrate_is_closing, Toast.LENGTH_SHORT).show();
            DeviceUtils.setVibrate(this, false, !DeviceUtils.getRingStatus(this));
            vibrateOn = false;
        } else {
            vibrateImage.setImageResource(R.drawable.settings_app_vibrate_on);
            setTextColorLightBlue(vibrateText);
            Toast.makeText(this, R.string.vibrate_is_opening, Toast.LENGTH_SHORT).show();
            DeviceUtils.setVibrate(this, true, !DeviceUtils.getRingStatus(this));
            vibrateOn = true;
        }
    }

    /**
     * The icon, text colour, toast and cached flag change only when DeviceUtils.setMobileData
     * reports success. On failure nothing visible changes.
     */
    public void dataStatusChange() {
        if (mobileDataOn) {
            boolean result = DeviceUtils.setMobileData(this, false);
            if (result == true) {
                mobileDataImage.setImageResource(R.drawable.settings_app_mobile_off);
                setTextColorWhiteGray(mobileDataText);
                Toast.makeText(this, R.string.mobile_data_is_closing, Toast.LENGTH_SHORT).show();
                mobileDataOn = false;
            }
        } else {
            boolean result = DeviceUtils.setMobileData(this, true);
            if (result == true) {
                mobileDataImage.setImageResource(R.drawable.settings_app_mobile_on);
                setTextColorLightBlue(mobileDataText);
                Toast.makeText(this, R.string.mobile_data_is_opening, Toast.LENGTH_LONG).show();
                mobileDataOn = true;
            }
        }
    }

    /**
     * The change is left to DeviceUtils. The icon follows through connectivityReceiver, which
     * reacts to PROVIDERS_CHANGED_ACTION with initGPS.
     */
    public void gpsStatusChange() {
        DeviceUtils.setGps(this);
    }

    /**
     * Cycles auto → low (26) → mid (127) → high (255) → auto on the 0–255 brightness scale.
     * initBrightness snaps any starting level to one of these three values, so the equality checks
     * below always match one branch.
     */
    public void brightNessChange() {
        if (autoBrightness) {
            brightnessImage.setImageResource(R.drawable.settings_app_screen_low);
            setTextColorWhiteGray(brightnessText);
            Toast.makeText(this, R.string.set_screen_low, Toast.LENGTH_SHORT).show();
            DeviceUtils.SetLightness(this, 26);
            DeviceUtils.stopAutoBrightness(this);
            autoBrightness = false;
            brightnessLevel = 26;
        } else {
            if (brightnessLevel == 26) {
                brightnessImage.setImageResource(R.drawable.settings_app_screen_mid);
                setTextColorLightBlue(brightnessText);
                Toast.makeText(this, R.string.set_screen_mid, Toast.LENGTH_SHORT).show();
                DeviceUtils.SetLightness(this, 127);
                brightnessLevel = 127;
            } else if (brightnessLevel == 127) {
                brightnessImage.setImageResource(R.drawable.settings_app_screen_high);
                Toast.makeText(this, R.string.set_screen_high, Toast.LENGTH_SHORT).show();
                DeviceUtils.SetLightness(this, 255);
                brightnessLevel = 255;
            } else if (brightnessLevel == 255) {
                // Returning to auto also sets the level to 26, so the next manual step after auto
                // goes to mid.
                brightnessImage.setImageResource(R.drawable.settings_app_screen_auto);
                Toast.makeText(this, R.string.set_screen_auto, Toast.LENGTH_SHORT).show();
                DeviceUtils.SetLightness(this, 26);
                brightnessLevel = 26;
                DeviceUtils.startAutoBrightness(this);
                autoBrightness = true;
            }
        }

    }

    /**
     * Flips the ringer and the cached flag, passing the current vibration setting along with the
     * new ringer state.
     */
    public void ringStatusChange() {
        if (ringOn) {
            ringImage.setImageResource(R.drawable.settings_app_ring_off);
            setTextColorWhiteGray(ringText);
            Toast.makeText(this, R.string.ring_is_closing, Toast.LENGTH_SHORT).show();
            DeviceUtils.setRingStatus(this, false, DeviceUtils.getVibrate(this));
            ringOn = false;
        } else {
            ringImage.setImageResource(R.drawable.settings_app_ring_on);
            setTextColorLightBlue(ringText);
            Toast.makeText(this, R.string.ring_is_opening, Toast.LENGTH_SHORT).show();
            DeviceUtils.setRingStatus(this, true, DeviceUtils.getVibrate(this));
            ringOn = true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the Facebook callback manager so the LoginButton callback
        // in onCreate receives the login result.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggle_wlan:
                FlurryAgent.logEvent("toggle_wlan_click");
                logSwitcherClick("wifi");
                wlanStatusChange();
                break;
            case R.id.toggle_mobile_data:
                FlurryAgent.logEvent("toggle_mobile_data_click");
                logSwitcherClick("mobile-data");
                dataStatusChange();
                break;
            case R.id.toggle_gps:
                FlurryAgent.logEvent("toggle_gps_click");
                logSwitcherClick("gps");
                gpsStatusChange();
                break;
            case R.id.toggle_brightness:
                FlurryAgent.logEvent("toggle_brightness_click");
                logSwitcherClick("brightness");
                brightNessChange();
                break;
            case R.id.toggle_ring:
                FlurryAgent.logEvent("toggle_ring_click");
                logSwitcherClick("ring");
                ringStatusChange();
                break;
            case R.id.toggle_vibrate:
                FlurryAgent.logEvent("toggle_vibrate_click");
                logSwitcherClick("vibrate");
                vibrateStatusChange();
                break;
            case R.id.toggle_rotation:
                FlurryAgent.logEvent("toggle_rotation_click");
                logSwitcherClick("rotation");
                rotationStatusChange();
                break;
            case R.id.toggle_airplan:
                FlurryAgent.logEvent("toggle_airplan_click");
                logSwitcherClick("airplan");
                airPlanStatusChange();
                break;
            case R.id.toggle_bluetooth:
                FlurryAgent.logEvent("toggle_bluetooth_click");
                logSwitcherClick("bluetooth");
                blueToothStatusChange();
                break;
            case R.id.toggle_data_sync:
                FlurryAgent.logEvent("toggle_data_sync_click");
                logSwitcherClick("data-sync");
                syncStatusChange();
                break;
            case R.id.toggle_feedback:
                logSwitcherClick("haptic-feedback");
                syncFeedback();
                break;
            case R.id.toggle_timeout:
                FlurryAgent.logEvent("toggle_timeout_click");
                logSwitcherClick("screen-timeout");
                timeOutStatusChange();
                break;
            // Turns boost charging on and hides the card. onResume hides it again as long as boost
            // charging stays on, and shows it when boost charging is off.
            case R.id.ll_charge_monitor:
                FlurryAgent.logEvent("open_charging");
                logContentClick("open_charging");
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "main-card");
                bundle.putString("content_type", "item");
                analytics.logEvent("open_charging", bundle);
                BatteryUtils.openBoostCharging(this);
                chargeMonitorLayout.setVisibility(View.GONE);
                break;
            case R.id.toggle_show_btn:
                updateToggleLayout();
                break;
        }
    }

    /**
     * Shows or hides the extra toggle row and points the arrow up when the row is open and down
     * when it is closed.
     */
    public void updateToggleLayout() {
        View toggleLayout = findViewById(R.id.hidden_toggle_layout);
        if (toggleLayout.getVisibility() == View.GONE) {
            toggleLayout.setVisibility(View.VISIBLE);
            FontIconDrawable fontIconDrawable = FontIconDrawable.inflate(this, R.xml.up_arrow_icon);
            fontIconDrawable.setTextColor(getResources().getColor(R.color.text_level0));
            viewQuery.id(R.id.toggle_close_img).image(fontIconDrawable);
        } else {
            toggleLayout.setVisibility(View.GONE);
            FontIconDrawable fontIconDrawable = FontIconDrawable.inflate(this, R.xml.down_arrow_icon);
            fontIconDrawable.setTextColor(getResources().getColor(R.color.text_level0));
            viewQuery.id(R.id.toggle_close_img).image(fontIconDrawable);
        }
    }

    public void airPlanStatusChange() {
        DeviceUtils.setAirplanMode(this);
    }

    /**
     * Acts only while bluetoothToggleState is 1. It sets the state to 0 and starts
     * trickleRunnable, which restores it after two seconds, so taps while the radio is switching
     * are ignored. The switch-on path changes no icon; initBlueTooth repaints it on
     * ACTION_STATE_CHANGED.
     */
    public void blueToothStatusChange() {
        if (DeviceUtils.getBluetoothStatus() && bluetoothToggleState == 1) {
            bluetoothImage.setImageResource(R.drawable.settings_app_bluetooth_off);
            setTextColorWhiteGray(bluetoothText);
            Toast.makeText(this, R.string.bluetooth_is_closing, Toast.LENGTH_SHORT).show();
            DeviceUtils.setBluetooth(false);
            bluetoothToggleState = 0;
            new Thread(trickleRunnable).start();
        } else if (!DeviceUtils.getBluetoothStatus() && bluetoothToggleState == 1) {
            Toast.makeText(this, R.string.bluetooth_is_opening, Toast.LENGTH_SHORT).show();
            DeviceUtils.setBluetooth(true);
            bluetoothToggleState = 0;
            new Thread(trickleRunnable).start();
        }
    }

    /**
     * Cycles 15 s → 1 min → 30 min → 15 s. Any other current value jumps to 15 s, and only that
     * branch sets the text colour because initTimeOut had greyed it.
     */
    public void timeOutStatusChange() {
        if (15000 == screenTimeout) {
            timeoutImage.setImageResource(R.drawable.settings_app_screentimeout_1min);
            Toast.makeText(this, R.string.timeout_set_to_1m, Toast.LENGTH_SHORT).show();
            DeviceUtils.setScreenOffTimeout(this, 1 * 60 * 1000);
            screenTimeout = 1 * 60 * 1000;
        } else if (60000 == screenTimeout) {
            timeoutImage.setImageResource(R.drawable.settings_app_screentimeout_30min);
            Toast.makeText(this, R.string.timeout_set_to_30m, Toast.LENGTH_SHORT).show();
            DeviceUtils.setScreenOffTimeout(this, 30 * 60 * 1000);
            screenTimeout = 30 * 60 * 1000;
        } else if (1800000 == screenTimeout) {
            timeoutImage.setImageResource(R.drawable.settings_app_screentimeout_15s);
            Toast.makeText(this, R.string.timeout_set_to_15s, Toast.LENGTH_SHORT).show();
            DeviceUtils.setScreenOffTimeout(this, 15 * 1000);
            screenTimeout = 15 * 1000;
        } else {
            timeoutImage.setImageResource(R.drawable.settings_app_screentimeout_15s);
            Toast.makeText(this, R.string.timeout_set_to_15s, Toast.LENGTH_SHORT).show();
            DeviceUtils.setScreenOffTimeout(this, 15 * 1000);
            setTextColorLightBlue(timeoutText);
            screenTimeout = 15 * 1000;
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so the battery views update only while
     * the screen is in the foreground. Besides battery changes it handles the app's own broadcasts
     * for finishing, the trickle countdown, the end of trickle charging and a finished APK
     * download.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int temperatureTemp = intent.getIntExtra("temperature", 0);
                if (temperatureTemp > 0) {
                    // reduce to a value in degrees
                    while (temperatureTemp > 100) {
                        // Example: 315 becomes 31, and 1234 becomes 123 and then 12. A value of 0
                        // or below shows "N/A" instead.
                        temperatureTemp = temperatureTemp / 10;
                    }
                    // Kept in degrees Celsius, so onResume can show the last reading before the
                    // next broadcast arrives.
                    temperature = temperatureTemp;

                    if (app.isCelsiusLocal()) {
                        temperatureText.setText(temperatureTemp + "\u00B0C");
                    } else {
                        // The Fahrenheit value is truncated to a whole degree.
                        temperatureTemp = (int) DeviceUtils.temperatureConvert2Fahrenheit(temperatureTemp);
                        temperatureText.setText(temperatureTemp + "\u00B0F");
                    }
                } else {
                    temperatureText.setText("N/A");
                }

                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        chargingFlag = true;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        chargingFlag = true;
                        break;
                    default:
                        chargingFlag = false;
                        break;
                }

                // The percentage uses integer division: level 45 of scale 100 gives 45, and level
                // 180 of scale 200 gives 90. A missing level counts as 100.
                int scale = intent.getIntExtra("scale", 0);
                int level = intent.getIntExtra("level", 100);
                int voltage = intent.getIntExtra("voltage", 0);
                int percentag = level * 100 / scale;

                batteryProgress.setProgress(percentag);

                // The extra is normally in millivolts: 4150 shows as "4.2V". Values under 10 are
                // treated as already in volts, and 10–999 are shown as millivolts. String.format
                // uses the default locale, so some devices show a comma.
                String volatgeStr = "";
                if (voltage < 1000) {
                    if (voltage < 10) {
                        volatgeStr = String.format("%.1fV", voltage / 1.0);
                    } else {
                        volatgeStr = String.format("%.1fmV", voltage / 1.0);
                    }
                } else {
                    volatgeStr = String.format("%.1fV", voltage / 1000.0);
                }
                voltageText.setText(volatgeStr);
                // Remaining mAh, rounded down to a multiple of 10: 3100 mAh at 47% gives 1457,
                // shown as 1450.
                int capacity = (int) (batteryCapacity * percentag / 100);
                capacity = (capacity / 10) * 10;
                capacityText.setText(capacity + "mAh");
                percentText.setText(getString(R.string.percent_s, String.valueOf(percentag)));

                // While charging at 100%, the countdown stays visible until trickle_is_finish is
                // true, and then the complete text replaces it.
                if (chargingFlag) {
                    if (percentag == 100) {
                        final SharedPreferences preferences = SharedPrefsProvider.getLocalStatShared(MainActivity.this);
                        boolean isFinish = preferences.getBoolean("trickle_is_finish", false);
                        if (isFinish) {
                            timeLayout.setVisibility(View.GONE);
                            completeText.setVisibility(View.VISIBLE);
                            chargingStatusText.setText(":");
                        } else {
                            timeLayout.setVisibility(View.VISIBLE);
                            completeText.setVisibility(View.GONE);
                            chargingStatusText.setText(R.string.main_text_text_ischarge);
                        }
                    } else {
                        timeLayout.setVisibility(View.VISIBLE);
                        completeText.setVisibility(View.GONE);
                        chargingStatusText.setText(R.string.main_text_text_ischarge);
                    }
                    // A missing plugged extra counts as AC. Remaining time is the per-percent
                    // charge time multiplied by (100 − percent), split by getHMStringByTime into
                    // [hours, minutes]. Zero hours hides the hour fields, and values under 10 get
                    // a leading "0".
                    switch (intent.getIntExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC)) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            long chargingTimeAC = DeviceUtils.getChargingTimeForOnePercent(true) * (100 - percentag);
                            long[] chargingTimeStringAC = BatteryUtils.getHMStringByTime(chargingTimeAC);
                            if (chargingTimeStringAC[0] == 0) {
                                hourText.setVisibility(View.GONE);
                                hourUnitText.setVisibility(View.GONE);
                            } else if (chargingTimeStringAC[0] < 10) {
                                hourText.setVisibility(View.VISIBLE);
                                hourUnitText.setVisibility(View.VISIBLE);
                                hourText.setText("0" + chargingTimeStringAC[0]);
                            } else {
                                hourText.setVisibility(View.VISIBLE);
                                hourUnitText.setVisibility(View.VISIBLE);
                                hourText.setText("" + chargingTimeStringAC[0]);
                            }

                            // At 100% with trickle charging not finished, the minutes show
                            // trickle_TIME (default 2) in place of the estimate: 5 shows as "05"
                            // and a negative value as "2". Once trickle charging has finished, the
                            // minute text is left as it was.
                            if (chargingTimeStringAC[1] < 10) {
                                if (percentag == 100) {
                                    SharedPreferences trickleSharePreference = SharedPrefsProvider.getLocalStatShared(MainActivity.this);
                                    boolean isFinish = trickleSharePreference.getBoolean("trickle_is_finish", false);
                                    if (!isFinish) {
                                        int trickleTime = SharedPrefsProvider.getLocalStatShared(ctx).getInt("trickle_TIME", 2);
                                        if (trickleTime < 10 && trickleTime > 0) {
                                            minuteText.setText("0" + trickleTime);
                                        } else if (trickleTime < 0) {
                                            minuteText.setText("2");
                                        } else {
                                            minuteText.setText(String.valueOf(trickleTime));
                                        }
                                    }
                                } else {
                                    minuteText.setText("0" + chargingTimeStringAC[1]);
                                }
                            } else {
                                minuteText.setText("" + chargingTimeStringAC[1]);
                            }
                            break;
                        // USB and wireless share the non-AC per-percent time, which is why false
                        // is passed.
                        case BatteryManager.BATTERY_PLUGGED_USB:
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            long chargingTimeUSB = DeviceUtils.getChargingTimeForOnePercent(false) * (100 - percentag);
                            long[] chargingTimeStringUSB = BatteryUtils.getHMStringByTime(chargingTimeUSB);
                            if (chargingTimeStringUSB[0] == 0) {
                                hourText.setVisibility(View.GONE);
                                hourUnitText.setVisibility(View.GONE);
                            } else if (chargingTimeStringUSB[0] < 10) {
                                hourText.setVisibility(View.VISIBLE);
                                hourUnitText.setVisibility(View.VISIBLE);
                                hourText.setText("0" + chargingTimeStringUSB[0]);
                            } else {
                                hourText.setVisibility(View.VISIBLE);
                                hourUnitText.setVisibility(View.VISIBLE);
                                hourText.setText("" + chargingTimeStringUSB[0]);
                            }
                            if (chargingTimeStringUSB[1] < 10) {
                                if (percentag == 100) {
                                    SharedPreferences trickleSharePreference = SharedPrefsProvider.getLocalStatShared(MainActivity.this);
                                    boolean isFinish = trickleSharePreference.getBoolean("trickle_is_finish", false);
                                    if (!isFinish) {
                                        int trickleTime = SharedPrefsProvider.getLocalStatShared(ctx).getInt("trickle_TIME", 2);
                                        if (trickleTime < 10 && trickleTime > 0) {
                                            minuteText.setText("0" + trickleTime);
                                        } else if (trickleTime < 0) {
                                            minuteText.setText("2");
                                        } else {
                                            minuteText.setText(String.valueOf(trickleTime));
                                        }
                                    }
                                } else {
                                    minuteText.setText("0" + chargingTimeStringUSB[1]);
                                }
                            } else {
                                minuteText.setText("" + chargingTimeStringUSB[1]);
                            }
                            break;
                    }
                } else {
                    timeLayout.setVisibility(View.VISIBLE);
                    completeText.setVisibility(View.GONE);
                    chargingStatusText.setText(":");
                    hourText.setVisibility(View.VISIBLE);
                    hourUnitText.setVisibility(View.VISIBLE);
                    // Discharge estimate: percent multiplied by the per-percent discharge time.
                    // Example: at 40% with a per-percent time worth 9 minutes, 360 minutes give
                    // [6, 0], shown as "06" and "00".
                    long disChargeTime = percentag * DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getApplication());
                    long[] disChargeTimeStringAC = BatteryUtils.getHMStringByTime(disChargeTime);
                    if (disChargeTimeStringAC[0] == 0) {
                        hourText.setVisibility(View.GONE);
                        hourUnitText.setVisibility(View.GONE);
                    } else if (disChargeTimeStringAC[0] < 10) {
                        hourText.setVisibility(View.VISIBLE);
                        hourUnitText.setVisibility(View.VISIBLE);
                        hourText.setText("0" + disChargeTimeStringAC[0]);
                    } else {
                        hourText.setVisibility(View.VISIBLE);
                        hourUnitText.setVisibility(View.VISIBLE);
                        hourText.setText("" + disChargeTimeStringAC[0]);
                    }
                    if (disChargeTimeStringAC[1] < 10) {
                        minuteText.setText("0" + disChargeTimeStringAC[1]);
                    } else {
                        minuteText.setText("" + disChargeTimeStringAC[1]);
                    }
                }

            } else if ("com.fentedex.battery.ACTION_MAIN_BOOST".equals(action)) {
                // This broadcast closes the main screen.
                finish();
            } else if ("update_countdown_action".equals(action)) {
                // Minutes left in the trickle countdown: 0 shows "01", 1–9 get a leading zero, a
                // negative value shows "2", and anything else is shown as it is.
                int holdTime = intent.getIntExtra("countdown_extra", 0);
                if (holdTime == 0) {
                    minuteText.setText("01");
                } else if (holdTime < 10 && holdTime >= 0) {
                    minuteText.setText("0" + holdTime);
                } else if (holdTime < 0) {
                    minuteText.setText("2");
                } else {
                    minuteText.setText(String.valueOf(holdTime));
                }
            } else if ("stop_trickle_action".equals(action)) {
                // Trickle charging has ended, so the countdown is replaced by the complete text,
                // matching what the 100% branch shows once trickle_is_finish is set.
                timeLayout.setVisibility(View.GONE);
                completeText.setVisibility(View.VISIBLE);
                chargingStatusText.setText(":");
            } else if ("apk_download_finished".equals(action)) {
                // Sent when a download finishes. It prompts to install with the info saved in the
                // service, and does nothing before the service connects.
                showInstallDialog();
            }
        }
    };

    private Runnable checkUpdateRunnable;

    /**
     * Enabled shows the on icon, disabled shows the off icon, and any transitional or unknown
     * state shows the mid icon with the in-between text colour.
     */
    public void initWlan() {
        wlanImage = (ImageView) findViewById(R.id.toggle_wlan_img);
        wlanText = (TextView) findViewById(R.id.toggle_wlan_text);
        wifiState = DeviceUtils.getWifiState(this);
        if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
            wlanImage.setImageResource(R.drawable.settings_app_wifi_on);
            setTextColorLightBlue(wlanText);
        } else if (WifiManager.WIFI_STATE_DISABLED == wifiState) {
            wlanImage.setImageResource(R.drawable.settings_app_wifi_off);
            setTextColorWhiteGray(wlanText);
        } else {
            wlanImage.setImageResource(R.drawable.settings_app_wifi_mid);
            setTextColorWhiteBlue(wlanText);
        }
    }

    public void initMobileData() {
        mobileDataImage = (ImageView) findViewById(R.id.toggle_mobile_data_img);
        mobileDataText = (TextView) findViewById(R.id.toggle_mobile_data_text);
        mobileDataOn = DeviceUtils.getMobileDataState(this, null);
        if (mobileDataOn) {
            mobileDataImage.setImageResource(R.drawable.settings_app_mobile_on);
            setTextColorLightBlue(mobileDataText);
        } else {
            mobileDataImage.setImageResource(R.drawable.settings_app_mobile_off);
            setTextColorWhiteGray(mobileDataText);
        }
    }

    /**
     * A manual level is snapped to one step: under 70 counts as low (26), under 230 as mid (127),
     * and higher as high (255). For example 100 becomes 127, which keeps brightNessChange's
     * equality checks in step.
     */
    public void initBrightness() {
        brightnessImage = (ImageView) findViewById(R.id.toggle_brightness_img);
        brightnessText = (TextView) findViewById(R.id.toggle_brightness_text);
        brightnessLevel = DeviceUtils.GetLightness(this);
        autoBrightness = DeviceUtils.isAutoBrightness(this);
        if (autoBrightness) {
            brightnessImage.setImageResource(R.drawable.settings_app_screen_auto);
            setTextColorLightBlue(brightnessText);
        } else if (brightnessLevel < 70) {
            brightnessImage.setImageResource(R.drawable.settings_app_screen_low);
            setTextColorWhiteGray(brightnessText);
            brightnessLevel = 26;
        } else if (brightnessLevel < 230) {
            brightnessImage.setImageResource(R.drawable.settings_app_screen_mid);
            setTextColorLightBlue(brightnessText);
            brightnessLevel = 127;
        } else {
            brightnessImage.setImageResource(R.drawable.settings_app_screen_high);
            setTextColorLightBlue(brightnessText);
            brightnessLevel = 255;
        }
    }

    public void initRing() {
        ringImage = (ImageView) findViewById(R.id.toggle_ring_img);
        ringText = (TextView) findViewById(R.id.toggle_ring_text);
        ringOn = DeviceUtils.getRingStatus(this);
        if (ringOn) {
            ringImage.setImageResource(R.drawable.settings_app_ring_on);
            setTextColorLightBlue(ringText);
        } else {
            ringImage.setImageResource(R.drawable.settings_app_ring_off);
            setTextColorWhiteGray(ringText);
        }
    }

    public void initVibrate() {
        vibrateImage = (ImageView) findViewById(R.id.toggle_vibrate_img);
        vibrateText = (TextView) findViewById(R.id.toggle_vibrate_text);
        vibrateOn = DeviceUtils.getVibrate(this);
        if (vibrateOn) {
            vibrateImage.setImageResource(R.drawable.settings_app_vibrate_on);
            setTextColorLightBlue(vibrateText);

        } else {
            vibrateImage.setImageResource(R.drawable.settings_app_vibrate_off);
            setTextColorWhiteGray(vibrateText);
        }
    }

    public void initGPS() {
        gpsImage = (ImageView) findViewById(R.id.toggle_gps_img);
        gpsText = (TextView) findViewById(R.id.toggle_gps_text);
        if (DeviceUtils.getGpsState(this)) {
            gpsImage.setImageResource(R.drawable.settings_app_gps_on);
            setTextColorLightBlue(gpsText);
        } else {
            gpsImage.setImageResource(R.drawable.settings_app_gps_off);
            setTextColorWhiteGray(gpsText);
        }
    }

    public void initBlueTooth() {
        bluetoothImage = (ImageView) findViewById(R.id.toggle_bluetooth_img);
        bluetoothText = (TextView) findViewById(R.id.toggle_bluetooth_text);
        if (DeviceUtils.getBluetoothStatus()) {
            bluetoothImage.setImageResource(R.drawable.settings_app_bluetooth_on);
            setTextColorLightBlue(bluetoothText);
        } else {
            bluetoothImage.setImageResource(R.drawable.settings_app_bluetooth_off);
            setTextColorWhiteGray(bluetoothText);
        }
    }

    public void initAirPlan() {
        airplaneImage = (ImageView) findViewById(R.id.toggle_airplan_img);
        airplaneText = (TextView) findViewById(R.id.toggle_airplan_text);
        if (DeviceUtils.getAirplaneMode(this)) {
            airplaneImage.setImageResource(R.drawable.settings_app_airplan_on);
            setTextColorLightBlue(airplaneText);
        } else {
            airplaneImage.setImageResource(R.drawable.settings_app_airplan_off);
            setTextColorWhiteGray(airplaneText);
        }
    }

    /**
     * Only exact matches of 15 s, 1 min or 30 min get a step icon. Any other timeout gets the
     * default icon in grey, and timeOutStatusChange moves it to 15 s.
     */
    public void initTimeOut() {
        timeoutImage = (ImageView) findViewById(R.id.toggle_timeout_img);
        timeoutText = (TextView) findViewById(R.id.toggle_timeout_text);
        screenTimeout = DeviceUtils.getScreenOffTimeout(this);
        if (15 * 1000 == screenTimeout) {
            timeoutImage.setImageResource(R.drawable.settings_app_screentimeout_15s);
            setTextColorLightBlue(timeoutText);
        } else if (1 * 60 * 1000 == screenTimeout) {
            timeoutImage.setImageResource(R.drawable.settings_app_screentimeout_1min);
            setTextColorLightBlue(timeoutText);
        } else if (30 * 60 * 1000 == screenTimeout) {
            timeoutImage.setImageResource(R.drawable.settings_app_screentimeout_30min);
            setTextColorLightBlue(timeoutText);
        } else {
            timeoutImage.setImageResource(R.drawable.settings_app_screentimeout_default);
            setTextColorWhiteGray(timeoutText);
        }
    }

    public void initRotating() {
        rotationImage = (ImageView) findViewById(R.id.toggle_rotation_img);
        rotationText = (TextView) findViewById(R.id.toggle_rotation_text);
        rotationOn = DeviceUtils.getRotationStatus(this);
        // The null check lets the rotation observer call this at any time without assuming the
        // view was found.
        if (rotationImage != null) {
            if (rotationOn) {
                rotationImage.setImageResource(R.drawable.settings_app_rotation_on);
                setTextColorLightBlue(rotationText);
            } else {
                rotationImage.setImageResource(R.drawable.settings_app_rotation_off);
                setTextColorWhiteGray(rotationText);
            }
        }
    }

    public void rotationStatusChange() {
        if (rotationOn) {
            rotationImage.setImageResource(R.drawable.settings_app_rotation_off);
            setTextColorWhiteGray(rotationText);
            Toast.makeText(this, R.string.rotation_is_closing, Toast.LENGTH_SHORT).show();
            DeviceUtils.setRotationStatus(this, 0);
            rotationOn = false;
        } else {
            rotationImage.setImageResource(R.drawable.settings_app_rotation_on);
            setTextColorLightBlue(rotationText);
            Toast.makeText(this, R.string.rotation_is_opening, Toast.LENGTH_SHORT).show();
            DeviceUtils.setRotationStatus(this, 1);
            rotationOn = true;
        }
    }

    public void initDataSYNC() {
        dataSyncImage = (ImageView) findViewById(R.id.toggle_data_sync_img);
        dataSyncText = (TextView) findViewById(R.id.toggle_data_sync_text);
        syncOn = DeviceUtils.getSyncStatus(this);
        if (syncOn) {
            dataSyncImage.setImageResource(R.drawable.settings_app_sync_on);
            setTextColorLightBlue(dataSyncText);
        } else {
            dataSyncImage.setImageResource(R.drawable.settings_app_sync_off);
            setTextColorWhiteGray(dataSyncText);
        }
    }

    public void initFeedback() {
        feedbackImage = (ImageView) findViewById(R.id.toggle_feedback_img);
        feedbackText = (TextView) findViewById(R.id.toggle_feedback_text);
        // The haptic setting counts as on only when it reads exactly 1.
        hapticOn = DeviceUtils.getHapticFeedback(this) == 1 ? true : false;
        if (hapticOn) {
            feedbackImage.setImageResource(R.drawable.settings_app_haptic_feedback_on);
            setTextColorLightBlue(feedbackText);
        } else {
            feedbackImage.setImageResource(R.drawable.settings_app_haptic_feedback_off);
            setTextColorWhiteGray(feedbackText);
        }
    }

    public void syncStatusChange() {
        if (syncOn) {
            dataSyncImage.setImageResource(R.drawable.settings_app_sync_off);
            setTextColorWhiteGray(dataSyncText);
            Toast.makeText(this, R.string.sync_is_closing, Toast.LENGTH_SHORT).show();
            DeviceUtils.setAutoSync(false);
            syncOn = false;
        } else {
            dataSyncImage.setImageResource(R.drawable.settings_app_sync_on);
            setTextColorLightBlue(dataSyncText);
            Toast.makeText(this, R.string.sync_is_opening, Toast.LENGTH_SHORT).show();
            DeviceUtils.setAutoSync(true);
            syncOn = true;
        }
    }

    public void syncFeedback() {
        if (hapticOn) {
            feedbackImage.setImageResource(R.drawable.settings_app_haptic_feedback_off);
            setTextColorWhiteGray(feedbackText);
            Toast.makeText(this, R.string.haptic_is_closing, Toast.LENGTH_SHORT).show();
            DeviceUtils.setHapticFeedbackSwitch(this, false);
            hapticOn = false;
        } else {
            feedbackImage.setImageResource(R.drawable.settings_app_haptic_feedback_on);
            setTextColorLightBlue(feedbackText);
            Toast.makeText(this, R.string.haptic_is_opening, Toast.LENGTH_SHORT).show();
            DeviceUtils.setHapticFeedbackSwitch(this, true);
            hapticOn = true;
        }
    }

    /**
     * Three text shades for the toggles: text_level0 for on, text_level20 for transitional and
     * text_level50 for off, as used by the init* and *StatusChange methods.
     */
    public void setTextColorLightBlue(TextView textView) {
        Resources resource = getResources();
        ColorStateList csl = resource.getColorStateList(R.color.text_level0);
        if (csl != null)
            textView.setTextColor(csl);
    }

    public void setTextColorWhiteBlue(TextView textView) {
        Resources resource = getResources();
        ColorStateList csl = resource.getColorStateList(R.color.text_level20);
        if (csl != null)
            textView.setTextColor(csl);
    }

    public void setTextColorWhiteGray(TextView textView) {
        Resources resource = getResources();
        ColorStateList csl = resource.getColorStateList(R.color.text_level50);
        if (csl != null)
            textView.setTextColor(csl);
    }

    /**
     * Repaints the rotation toggle when the auto-rotate setting changes. Its handler is created on
     * the main thread in onCreate, so onChange can touch views.
     */
    private final class RotationObserver extends ContentObserver {
        ContentResolver resolver = getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            initRotating();
        }

        public void startObserver() {
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void stopObserver() {
            resolver.unregisterContentObserver(this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 16:
                showInstallDialog();
                break;
        }
        return false;
    }

    private Runnable progressRunnable;

    /**
     * Registered once in onCreate and unregistered in onDestroy, so toggles keep updating while
     * the screen is paused. Most branches also re-read mobile data, since those system events can
     * change it.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                initWlan();
                initMobileData();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                initBlueTooth();
                initMobileData();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                initMobileData();
            } else if (ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(intent.getAction())) {
                initMobileData();
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                initRing();
                initVibrate();
                initMobileData();
            } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                initAirPlan();
                initMobileData();
            } else if ("com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(intent.getAction())) {
                initDataSYNC();
                initMobileData();
            } else if ("android.intent.action.ANY_DATA_STATE".equals(intent.getAction())) {
                initMobileData();
            } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                initGPS();
                initMobileData();
            }
        }
    };

    /**
     * Collects the system actions that affect the toggle row, including the two raw action
     * strings, into one filter for connectivityReceiver.
     */
    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
        filter.addAction("android.intent.action.ANY_DATA_STATE");
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registers settingsObserver, with descendants included, for each of these settings on
        // every onStart. onDestroy unregisters it.
        getContentResolver().registerContentObserver(Settings.System.getUriFor("airplane_mode_on"), true, settingsObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor("mode_ringer"), true, settingsObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor("bluetooth_on"), true, settingsObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, settingsObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true, settingsObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.VIBRATE_ON), true, settingsObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, settingsObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor("location_providers_allowed"), true,
                settingsObserver);
    }

    public ContentObserver settingsObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }
    };

    /**
     * Brings the whole screen up to date on each return. It refreshes the optimize button, badges,
     * charge card, Facebook header, protection status and skin, then starts LocalService. After
     * that it may show the rating dialog, restarts the ad chain, re-reads the toggles and
     * registers batteryReceiver. If the whitelist needs reloading, it also rescans apps.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Within 10 minutes (600000 ms) of the last save, the complete text replaces the optimize
        // button.
        long lastSaveTime = SharedPrefsProvider.getLocalStatShared(this).getLong("last_save_battery_time", 0);
        if (System.currentTimeMillis() - lastSaveTime <= 600000L) {
            optimizeButton.setVisibility(View.GONE);
            optimizeCompleteText.setVisibility(View.VISIBLE);
        } else {
            optimizeButton.setVisibility(View.VISIBLE);
            optimizeCompleteText.setVisibility(View.GONE);
        }

        boolean isFirstShow = SharedPrefsProvider.getLocalStatShared(this).getBoolean("charge_show_is_new", true);
        if (isFirstShow) {
            findViewById(R.id.charge_show_new).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.charge_show_new).setVisibility(View.GONE);
        }

        // The main card is reset to fully visible with the saver card hidden. updateMainUi may
        // cross-fade them again once the scan finishes.
        mainCard.setVisibility(View.VISIBLE);
        mainCard.setAlpha(1f);
        saverCard.setVisibility(View.GONE);
        boolean isBoostCharging = BatteryUtils.isOpenBoostChargingLocal(this);
        if (isBoostCharging) {
            chargeMonitorLayout.setVisibility(View.GONE);
        } else {
            chargeMonitorLayout.setVisibility(View.VISIBLE);
        }

        uploadScreenLockStatus();

        if (AccessToken.getCurrentAccessToken() != null) {
            updateFacebookProfile(true);
        }

        // Repeats the reads from onServiceConnected, but each step has its own try, so one failing
        // remote call does not hide the later badges.
        if (powerService != null) {
            try {
                if (powerService.getProtectStatus()) {
                    TypedArray ta = getTheme().obtainStyledAttributes(new int[]{R.attr.main_enable_color});
                    int color = ta.getColor(0, getResources().getColor(R.color.battery_green_light));
                    ta.recycle();
                    protectStatusText.setText(R.string.protecting);
                    protectStatusText.setTextColor(color);
                    protectBtnText.setText(R.string.view_first_card);
                    protectBtnText.setTextColor(color);
                } else {
                    TypedArray ta = getTheme().obtainStyledAttributes(new int[]{R.attr.main_disable_color});
                    int color = ta.getColor(0, getResources().getColor(R.color.battery_orange));
                    ta.recycle();
                    protectStatusText.setText(R.string.unprotected);
                    protectStatusText.setTextColor(color);
                    protectBtnText.setText(R.string.enable);
                    protectBtnText.setTextColor(color);
                }

                protectStatusText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                dailyBadgeNumber = powerService.getDailyReportBadgeNumber();
                if (dailyBadgeNumber > 0) {
                    findViewById(R.id.daily_badge_view).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.daily_badge_view).setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }

            try {
                todayUsageBadgeNumber = powerService.getTodayUsageBadgeNumber();
                if (todayUsageBadgeNumber > 0) {
                    findViewById(R.id.title_badge_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.today_usage_badge_view).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.title_badge_view).setVisibility(View.INVISIBLE);
                    findViewById(R.id.today_usage_badge_view).setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                finishChargeMaintain = powerService.getFinishChargeMaintain();
                if (isTodayDate(finishChargeMaintain)) {
                    findViewById(R.id.charge_badge_view).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.charge_badge_view).setVisibility(View.INVISIBLE);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // The skin value holds three comma-separated file names (battery, wave, animal) resolved
        // against the path built below. Fewer than three entries would throw an index error.
        String skinSrc = SharedPrefsProvider.getLocalSettingShared(this).getString("home_skin", null);
        if (!TextUtils.isEmpty(skinSrc)) {
            String path = this.getFilesDir().getAbsolutePath() + "skin/";
            String[] file = skinSrc.split(",");
            Bitmap batteryImage = BitmapFactory.decodeFile(path + file[0]);
            Bitmap waveImage = BitmapFactory.decodeFile(path + file[1]);
            Bitmap animalImage = BitmapFactory.decodeFile(path + file[2]);

            batteryProgress.setSkin(batteryImage, waveImage);
            historyImage.setImageResource(R.drawable.battery_shell);
            batteryBottomImage.setImageBitmap(animalImage);
            batteryBottomImage.setVisibility(View.VISIBLE);
        } else {
            batteryProgress.clearSkin();
            historyImage.setImageResource(R.drawable.battery_big);
            batteryBottomImage.setVisibility(View.GONE);
        }
        startServices();
        // The rating dialog is skipped for the "in" language code. Otherwise it shows when the
        // user agreed, fewer than three prompts have shown in this version, at least three cleans
        // happened and no rating was given. Showing it resets the clean count.
        if (!getResources().getConfiguration().locale.getLanguage().equals("in")) {
            if (CleanStats.getIsAgreeShowDialog(this) && CleanStats.getShowTimesByVersion(this) < 3) {
                if (CleanStats.getCleanTimes(this) >= 3 && !CleanStats.isShownedRating(this)) {
                    RateHelper rateDialog = RateHelper.build();
                    CleanStats.setCleanTimes(this, 0);
                    CleanStats.addShowTimesByVersion(this);
                    CleanStats.setRatingHasShown(this);
                    rateDialog.showRateDialog(this);
                }
            }
        }

        batteryCapacity = DeviceUtils.getBatteryCapacity(app);

        FlurryAgent.logEvent("MainPage");
        EventBus.getDefault().post(new MainResumeEvent());
        // The fallback chain restarts at the first network on every resume. The per-network
        // throttles in loadAdByPriority decide whether a load actually starts.
        adRetryCount = 0;
        loadAdByPriority(adRetryCount);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        rotationObserverHolder.startObserver();
        init();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.fentedex.battery.ACTION_MAIN_BOOST");
        filter.addAction("stop_trickle_action");
        filter.addAction("update_countdown_action");
        filter.addAction("apk_download_finished");
        // The receiver is given the highest priority, which only matters for ordered broadcasts. A
        // failed registration is ignored.
        filter.setPriority(Integer.MAX_VALUE);
        try {
            registerReceiver(batteryReceiver, filter);
        } catch (Exception e) {
        }

        // Rescans only when the whitelist was cleared or never loaded, and not while a scan is
        // already running. The settings-only count shows at once, and message 18 later animates it
        // up to include the apps.
        if (whiteListPackages == null) {
            if (!loadingApps) {
                new Thread(loadAppsRunnable).start();
            }

            int cacheNumb = getOptimizeCount();
            if (cacheNumb <= 0) {
                optimizeCountText.setVisibility(View.GONE);
            } else {
                optimizeCountText.setVisibility(View.VISIBLE);
                optimizeCountText.setText(String.valueOf(cacheNumb));
            }

        }

        // Shows the temperature kept from the last battery broadcast. 0 means no reading yet and
        // shows "N/A".
        if (temperature != 0) {

            if (app.isCelsiusLocal()) {
                temperatureText.setText(temperature + "\u00B0C");
            } else {
                temperatureText.setText(DeviceUtils.temperatureConvert2Fahrenheit(temperature) + "\u00B0F");
            }
        } else {
            temperatureText.setText("N/A");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pairs with the registration in onResume. onDestroy tries to unregister again, and
            // the exception that attempt raises is caught there.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases everything onCreate set up. It unbinds the service, nulls view fields so late
     * animator callbacks (which check for null) do nothing, and unregisters receivers and
     * observers. It also destroys the banner, cancels Volley requests tagged with this activity
     * and stops the token tracker.
     */
    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        capacityText = null;
        temperatureText = null;
        voltageText = null;
        percentText = null;
        batteryProgress = null;
        circleProgress = null;
        drawerLayout = null;
        wlanImage = null;
        wlanText = null;
        mobileDataImage = null;
        mobileDataText = null;
        brightnessImage = null;
        brightnessText = null;
        ringImage = null;
        ringText = null;
        vibrateImage = null;
        vibrateText = null;
        gpsImage = null;
        gpsText = null;
        bluetoothImage = null;
        bluetoothText = null;
        airplaneImage = null;
        airplaneText = null;
        rotationImage = null;
        rotationText = null;
        dataSyncImage = null;
        dataSyncText = null;
        timeoutImage = null;
        timeoutText = null;
        hourText = null;
        hourUnitText = null;
        minuteText = null;
        chargingStatusText = null;
        optimizeCountText = null;
        optimizeButton = null;
        optimizeText = null;
        timeLayout = null;
        completeText = null;
        viewQuery.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            // Both receivers are unregistered in one try. The battery receiver is normally already
            // gone after onPause, so its exception is caught once the connectivity receiver has
            // been removed.
            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getContentResolver().unregisterContentObserver(settingsObserver);
        rotationObserverHolder.stopObserver();
        try {
            getContentResolver().unregisterContentObserver(hapticObserver);
        } catch (Exception e) {
        }
        System.gc();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (requestQueue != null) requestQueue.cancelAll(this);
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        Date date = new Date();
        long currentTime = date.getTime();

        // An open drawer is closed first. Otherwise two presses within 2000 ms stop quick charging
        // through a broadcast, finish the activity and end the process 200 ms later. A single
        // press stores its time and shows the quit hint.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (currentTime - lastBackPressTime < 2000) {
            sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
            finish();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    System.exit(0);
                }
            }, 200);

        } else {
            lastBackPressTime = currentTime;
            if (!isFinishing()) {
                Toast.makeText(this, getResources()
                        .getString(R.string.quithint), Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void onChargeAction(View view) {

        FlurryAgent.logEvent("MainPage-Charge");
        logBottomClick("health-charge");
        startActivity(new Intent(this, ChargeActivity.class));
    }

    /**
     * Unlike the other sidebar entries, this also finishes the main screen after opening settings.
     */
    public void onSettings(View view) {
        logSidebarClick("settings");
        startActivity(new Intent(this, SettingsActivity.class));
        drawerLayout.closeDrawers();
        finish();
    }

    public void onAbout(View view) {
        logSidebarClick("about");
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        drawerLayout.closeDrawers();
    }

    public void onChangeSkinAction(View view) {
        logSidebarClick("battery-skin");
        Intent intent = new Intent(this, ChangeSkinActivity.class);
        startActivity(intent);
    }

    public void onSaveModeAction(View view) {
        logBottomClick("saver-mode");
        startActivity(new Intent(this, SaverActivity.class));
    }

    /**
     * Clearing the whitelist makes the next onResume rescan apps. The current overheatList goes to
     * OverHeatingActivity, and the cooler badges are hidden.
     */
    public void onBatteryCooler(View view) {
        logContentClick("battery-cooler");
        whiteListPackages = null;
        Intent intent = new Intent(this, OverHeatingActivity.class);
        intent.putExtra("overheat_list", (Serializable) overheatList);
        startActivity(intent);
        findViewById(R.id.cooler_new).setVisibility(View.GONE);
        findViewById(R.id.cooler_hot).setVisibility(View.GONE);
        findViewById(R.id.cooler_badge_view).setVisibility(View.GONE);
    }

    /**
     * Clearing the whitelist makes the next onResume rescan, so the count reflects what the saver
     * screen stopped.
     */
    public void onDrainAction(View view) {
        logContentClick("battery-saver");
        whiteListPackages = null;
        startActivity(new Intent(this, BatterySaverActivity.class));
    }

    /**
     * With boost charging on, the charge show screen opens directly. Otherwise a dialog asks
     * first. Both paths hide the hot and badge markers.
     */
    public void onChargeShow(View view) {
        FlurryAgent.logEvent("MainPage-ChargeShow");
        boolean isBoostCharging = BatteryUtils.isOpenBoostChargingLocal(this);
        if (isBoostCharging) {
            startActivity(new Intent(this, ChargeShowActivity2.class));
        } else {
            FlurryAgent.logEvent("ChargeShowEnterDialog-show");
            new ChargeShowEnterDialog(this).show();
        }

        findViewById(R.id.charge_show_hot).setVisibility(View.GONE);
        findViewById(R.id.charge_show_badge_view).setVisibility(View.GONE);
    }

    /**
     * The same detail screen is reached from three places, and each one logs a different Flurry
     * event. The sidebar id falls into the last branch.
     */
    public void onDetailsAction(View view) {
        if (view.getId() == R.id.details_layout) {
            logContentClick("details");
            FlurryAgent.logEvent("MainPage-InfoDetail");
        } else if (view.getId() == R.id.battery_big_layout1) {
            FlurryAgent.logEvent("MainPage-BatteryDetail");
        } else {
            FlurryAgent.logEvent("MainPage-SideSliderDetail");
            logSidebarClick("details");
        }

        startActivity(new Intent(this, DetailsActivity.class));
        drawerLayout.closeDrawers();
    }

    public void onProtect(View view) {
        logContentClick("protect");
        // Records that the protection entry was opened, before starting PowerProtectActivity.
        SharedPrefsProvider.getLocalStatShared(this).edit().putBoolean("main_protect_click", true).commit();
        startActivity(new Intent(this, PowerProtectActivity.class));
    }

    public void onPersonal(View view) {
        logBottomClick("community");
        startActivity(new Intent(this, HistoryNewsActivity.class));
        drawerLayout.closeDrawers();

        findViewById(R.id.daily_new).setVisibility(View.GONE);
        findViewById(R.id.daily_hot).setVisibility(View.GONE);
        findViewById(R.id.daily_badge_view).setVisibility(View.GONE);
    }

    public void onRanking(View view) {
        logBottomClick("ranking-list");
        startActivity(new Intent(this, RankingActivity.class));
        drawerLayout.closeDrawers();
    }

    public void onToday(View view) {
        logSidebarClick("consumtion-home");
        startActivity(new Intent(this, ConsumptionHomeActivity.class));
        drawerLayout.closeDrawers();
    }

    public void onLionFamilyAction(View view) {
        logContentClick("lion-family");
        FlurryAgent.logEvent("lion_family_click");
        SharedPrefsProvider.getLocalStatShared(this).edit().putBoolean("is_first_show_lion_family", false).commit();
        findViewById(R.id.lion_family_badge_view).setVisibility(View.GONE);
        startActivity(new Intent(this, LionFamilyActivity.class));
    }

    /**
     * Hides the optimize label and count, slides the button in after a 300 ms delay over 800 ms,
     * and fades the label and count back in over 500 ms when the slide ends. At the start it picks
     * the button or the complete text with the same 10-minute rule as onResume.
     */
    public void optimizeAnima() {
        optimizeText.animate().alpha(0);
        optimizeCountText.animate().alpha(0);

        float d = optimizeButton.getWidth();
        ObjectAnimator anim = ObjectAnimator.ofFloat(optimizeButton, "translationX", -500f, d);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (optimizeButton != null) {
                    long lastSaveTime = SharedPrefsProvider.getLocalStatShared(MainActivity.this).getLong("last_save_battery_time", 0);
                    if (System.currentTimeMillis() - lastSaveTime <= 600000L) {
                        optimizeButton.setVisibility(View.GONE);
                        optimizeCompleteText.setVisibility(View.VISIBLE);
                    } else {
                        optimizeButton.setVisibility(View.VISIBLE);
                        optimizeCompleteText.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame starts a short alpha animation toward the current fraction,
                        // so the label eases in behind the 500 ms driver. Both views are
                        // null-checked because onDestroy clears them.
                        Float f = (Float) animation.getAnimatedValue();
                        if (optimizeText != null) {
                            optimizeText.animate().alpha(f);
                        }
                        if (optimizeCountText != null) {
                            optimizeCountText.animate().alpha(f);
                        }
                    }
                });
                animator.setDuration(500);
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        anim.setDuration(800);
        anim.setStartDelay(300);
        anim.start();
    }

    /**
     * Fills the shared Facebook native layout with this ad's title, body, call to action and
     * media, then registers the whole view for clicks. It also points flashView at this layout's
     * flash overlay and starts the button flash.
     */
    public void inflateAd(NativeAd nativeAd, View view) {

        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    int id = v.getId();
                }
                return false;
            }
        });

        TextView nativeAdTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) view.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) view.findViewById(R.id.nativeAdMedia);
        Button callButton = (Button) view.findViewById(R.id.nativeAdCallToAction);
        FrameLayout iconLayout = (FrameLayout) view.findViewById(R.id.layout_fb_image);
        callButton.setText(nativeAd.getAdCallToAction());
        callButton.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }
        NativeAd.Image nativeAdCoverImageAd = nativeAd.getAdCoverImage();
        int aWidth = nativeAdCoverImageAd.getWidth();
        int aHeight = nativeAdCoverImageAd.getHeight();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int dpWidth = displayMetrics.widthPixels - BatteryUtils.dpToPx(this, 16);
        int dpHeight = displayMetrics.heightPixels;
        // Media height follows the cover's aspect ratio but is capped at one third of the screen
        // height. Example: 1080 px width minus 48 px (16 dp at density 3) gives 1032. A 1200×628
        // cover gives 540, under the 1920/3 = 640 cap.
        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(dpWidth, Math.min((int) (((double) dpWidth / aWidth) * aHeight),
                dpHeight / 3)));
        nativeAdMedia.setNativeAd(nativeAd);
        // The AdChoices icon is created once and kept, so reloading ads into the same layout does
        // not stack several icons.
        if (topAdChoices == null) {
            topAdChoices = new AdChoicesView(this, nativeAd, true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(BatteryUtils.dpToPx(this, 24), BatteryUtils.dpToPx(this, 24));
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            iconLayout.addView(topAdChoices, layoutParams);
        }
        nativeAd.registerViewForInteraction(view);

        flashView = (FlashView) view.findViewById(R.id.flash_view);
        showButtonFlashAnimation();
    }

    /**
     * Same filling steps as inflateAd for the bottom slot, with its own AdChoices field and no
     * flash animation.
     */
    public void inflateAdBottom(NativeAd nativeAd, View view) {

        nativeAd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    int id = v.getId();
                }
                return false;
            }
        });

        TextView nativeAdTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) view.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) view.findViewById(R.id.nativeAdMedia);
        Button callButton = (Button) view.findViewById(R.id.nativeAdCallToAction);
        FrameLayout iconLayout = (FrameLayout) view.findViewById(R.id.layout_fb_image);
        callButton.setText(nativeAd.getAdCallToAction());
        callButton.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }
        NativeAd.Image nativeAdCoverImageAd = nativeAd.getAdCoverImage();
        int aWidth = nativeAdCoverImageAd.getWidth();
        int aHeight = nativeAdCoverImageAd.getHeight();

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int dpWidth = displayMetrics.widthPixels - BatteryUtils.dpToPx(this, 16);
        int dpHeight = displayMetrics.heightPixels;
        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(dpWidth, Math.min((int) (((double) dpWidth / aWidth) * aHeight),
                dpHeight / 3)));
        nativeAdMedia.setNativeAd(nativeAd);
        if (bottomAdChoices == null) {
            bottomAdChoices = new AdChoicesView(this, nativeAd, true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(BatteryUtils.dpToPx(this, 24), BatteryUtils.dpToPx(this, 24));
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            iconLayout.addView(bottomAdChoices, layoutParams);
        }

        nativeAd.registerViewForInteraction(view);
    }

    private AdChoicesView topAdChoices;
    private AdChoicesView bottomAdChoices;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    private LinearLayout bottomAdContainer;
    private LinearLayout bottomAdView;
    private NativeAd mainFbAd;
    private NativeAd interstitialFbAd = null;
    /**
     * Load state for the main native ad. Each load resets its network's pair of flags, and then
     * either the ad callback or the 10-second timeout wins: callbacks check the timed-out flag,
     * and the timeout checks the loaded flag.
     */
    boolean fbLoaded = false;
    boolean admobLoaded = false;
    boolean fbTimedOut = false;
    boolean admobTimedOut = false;
    /**
     * Destroyed in onDestroy when set.
     */
    private com.facebook.ads.g bannerAd = null;

    private NativeAd bottomFbAd;
    private FrameLayout admobContainer;
    /**
     * Index into adPriorityList. onResume resets it to 0, and each error or timeout raises it by
     * one before the next loadAdByPriority call.
     */
    private int adRetryCount = 0;
    InterstitialAd admobInterstitial;
    private long lastAdmobTime = 0;
    private long lastAdxTime = 0;

    private View mainCard;
    private View saverCard;
    private TextView saverAppsText;
    private TextView saverButton;

    private FlashView flashView;
    private boolean showAdFlash;
    private ValueAnimator buttonFlashAnimator;
    /**
     * Package names from the service that the scan never counts. Null means it has not been
     * loaded, which also makes onResume start a new scan.
     */
    private List<String> whiteListPackages;

    /**
     * Interstitial listener for the AdMob branch of pull-to-refresh. A loaded ad is shown at once,
     * and both outcomes end the refresh unless the 6-second timeout already did.
     */
    com.google.android.gms.ads.AdListener admobAdListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (admobHandled) {
                return;//防止对onRefreshComplete重复调用
            }
            fbHandled = true;
            scrollView.onRefreshComplete();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (admobHandled) {
                return;//防止对onRefreshComplete重复调用
            }
            fbHandled = true;
            admobInterstitial.show();
            scrollView.onRefreshComplete();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };

    private void loadAdmobInterstitial() {
        AdRequest.Builder m_adRequestBuilder = new AdRequest.Builder();
        AdRequest m_adRequest = m_adRequestBuilder.build();
    }

    private UpdateDownloadDialog downloadDialog;
    private UpdateDialog updateDialog;

    //更新对话框监听器
    public UpdateManager.DialogProvider updaterDialogListener = new UpdateManager.DialogProvider() {
        @Override
        public Dialog getDialog() {
            // The dialog created here is the one that uiHandler's message 999 updates with
            // download progress.
            downloadDialog = new UpdateDownloadDialog(MainActivity.this);
            return downloadDialog;
        }
    };
    //更新通知监听器
    UpdateDialog.UpdateListener updateDialogListener = new UpdateDialog.UpdateListener() {

        @Override
        public void goDown() {
            // Play builds delegate to the updater. Otherwise it installs
            // Downloads/nextVersion.apk, and only if that file exists and isSignedLikeThisApp
            // returns true. If not, it returns without prompting.
            if (apkUpdater != null && apkUpdater.getUpdateInfo().isGooglePlay()) {
                apkUpdater.update();
            } else {
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        .toString();
                File file = new File(path, "nextVersion.apk");
                if (!file.exists() || !isSignedLikeThisApp(file)) {
                    return;

                }
                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                // From Android 7 the installer reads the APK through the FileProvider, as a file:
                // URI may no longer leave the app.
                promptInstall.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", file)
                                : Uri.parse("file://" + file.toString()),
                        "application/vnd.android.package-archive");
                // Lets the package installer read the content URI granted by the FileProvider.
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(promptInstall);
            }
            if (updateDialog != null) {
                updateDialog = null;
            }

        }

        @Override
        public void cancel() {
        }
    };
    UpdateDownloadDialog.DownloadListener downloadDialogListener = new UpdateDownloadDialog.DownloadListener() {
        @Override
        public void stopDownload() {
            // Stops the updater's download when the user cancels the progress dialog.
            apkUpdater.cancelUpdate();
        }
    };
    private UpdateManager apkUpdater;
    /**
     * Used with showButtonFlashAnimation as a loop: one 1.5 s sweep runs, and its end posts this
     * runnable 1.5 s later to sweep again.
     */
    public Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            showButtonFlashAnimation();
        }
    };

    /**
     * Prompts to install the downloaded update described by the service's saved JSON, then writes
     * back show_times + 1 and today's date. Example: show_times 2 becomes 3, after which
     * checkUpdateRunnable no longer posts the prompt. Missing keys or a remote error end it
     * quietly.
     */
    public void showInstallDialog() {
        if (powerService == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(powerService.getApkUpdateInfo());
            UpdateDialog updateDialog = new UpdateDialog(this);
            updateDialog.setListener(updateDialogListener);
            updateDialog.show();
            updateDialog.setUpdateBtn(getString(R.string.install_now));
            updateDialog.setDescription(json.getString("title"), json.getString("description"));
            updateDialog.setHeaderText(getString(R.string.new_version_prepared));

            int showTimes = json.getInt("show_times");
            json.put("show_times", showTimes + 1);
            json.put("show_date", BatteryUtils.getDateStringForToday());
            powerService.updateApkUpdateInfo(json.toString());//update show information: times and date
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the saver card at most once per day, and only for more than five stoppable apps. It
     * cross-fades from the main card over 800 ms, then counts 0→N over 2 s while shifting the
     * button colour.
     */
    public void updateMainUi(int clearableAppsCount) {
        SharedPreferences preferences = SharedPrefsProvider.getLocalStatShared(this);
        String dateStr = preferences.getString("last_main_saver_card_show_date", "");
        if (clearableAppsCount <= 5 || BatteryUtils.getDateStringForToday().equals(dateStr)) {
            return;
        }
        preferences.edit().putString("last_main_saver_card_show_date", BatteryUtils.getDateStringForToday()).commit();

        saverCard.setAlpha(0f);
        saverCard.setVisibility(View.VISIBLE);
        saverCard.animate().alpha(1f).setDuration(800).setListener(null);
        mainCard.animate().alpha(0f).setDuration(800).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mainCard.setVisibility(View.GONE);
            }
        });
        final int r = 50;
        final int g = 190;
        final int b = 30;
        // Per-app colour steps use integer division. With N = 10 they are 19, -12 and 5, so the
        // button goes from rgb(50,190,30) to rgb(240,70,80). N is above 5 here, so there is no
        // division by zero.
        final int delta_R = 190 / clearableAppsCount;
        final int delta_G = -126 / clearableAppsCount;
        final int delta_B = 58 / clearableAppsCount;
        ValueAnimator animator = ValueAnimator.ofInt(0, clearableAppsCount);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (saverAppsText != null) {
                    int progress = (Integer) animation.getAnimatedValue();
                    saverAppsText.setText(getString(R.string.main_page_consumption_apps, progress));
                    saverButton.setBackgroundColor(Color.rgb(r + delta_R * progress, g + delta_G * progress, b + delta_B * progress));
                }
            }
        });
        animator.start();
    }

    public void uploadScreenLockStatus() {
        String uploadTime = SharedPrefsProvider.getLocalStatShared(this).getString("last_upload_screen_lock_status_date", "");
        // Runs at most once per day. The date is saved on the worker thread only after the upload
        // call returns, so a crash during the upload allows another try.
        if (!BatteryUtils.getDateStringForToday().equals(uploadTime)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isScreenLock = DeviceUtils2.isKeyguardSecure(MainActivity.this);
                    CerUtil.uploadScreenLockStatus(MainActivity.this, isScreenLock);
                    SharedPrefsProvider.getLocalStatShared(MainActivity.this).edit().putString(
                            "last_upload_screen_lock_status_date", BatteryUtils.getDateStringForToday()).commit();
                }
            }).start();
        }
    }

    /**
     * Returns true only when the APK's package name matches this app and its signature set equals
     * the installed app's, compared as sets so order does not matter. A missing file, missing
     * signatures or any exception gives false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName) || archiveInfo.signatures == null
                    || archiveInfo.signatures.length == 0) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)).equals(
                    new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when the text contains today's date string from BatteryUtils.getTodayDate. Null or
     * empty text gives false.
     */
    private static boolean isTodayDate(String finishChargeMaintain) {
        return !TextUtils.isEmpty(finishChargeMaintain) && finishChargeMaintain.contains(BatteryUtils.getTodayDate());
    }

    final class BottomAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Only the current bottom ad object is drawn, and only while the container exists.
            // Errors leave the slot hidden.
            if ((bottomFbAd != null) && (bottomFbAd == ad) && bottomAdContainer != null) {
                bottomAdContainer.setVisibility(View.VISIBLE);
                bottomFbAd.unregisterView();
                inflateAdBottom(bottomFbAd, bottomAdView);

                bottomFbAd.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            int id = v.getId();
                        }
                        return false;
                    }
                });

            }

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }

    private RequestQueue requestQueue;

    /**
     * Called in every onResume. Starting a service that is already running delivers another
     * onStartCommand rather than creating a second instance.
     */
    protected void startServices() {
        Intent intent = new Intent(this, LocalService.class);
        startService(intent);
    }

    /**
     * Fetches the "name" field for the logged-in user. On success it caches the JSON under
     * friend_info_fb, updates the header and sends the id, name and battery capacity to the
     * server. Failures are ignored.
     */
    public void synUserInfo() {
        new FacebookHelper(this).getFBUserInfo(new FacebookHelper.FacebookUserInfoCallback() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    SharedPrefsProvider.getLocalStatShared(MainActivity.this).edit()
                            .putString("friend_info_fb", result.toString()).commit();
                    updateFacebookProfile(true);
                    String mFbId = result.getString("id");
                    String mFbName = result.getString("name");
                    FbIdSender fibIdSender = new FbIdSender(MainActivity.this);
                    double batteryCapacity = DeviceUtils.getBatteryCapacity((PBApplication) getApplication());
                    fibIdSender.sendFbIdToServer(requestQueue, mFbId, mFbName, batteryCapacity, MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onfail(String errorMsg) {
            }
        }, "name");
    }

    private AccessTokenTracker accessTokenTracker;

    private Handler uiHandler;

    private TextView optimizeCompleteText;

    private PBApplication app;

    private int temperature = 0;

    /**
     * Each load creates a new NativeAd object, so MainAdListener can ignore callbacks from older
     * ones. The 10-second timeout is posted only on the first attempt, so later networks in the
     * chain wait for their own callbacks.
     */
    private void loadFbMainAd() {
        mainFbAd = new NativeAd(this, BatteryUtils.getFbAdId(this, "MAIN_PAGE", "YOUR_FB_MAIN_PLACEMENT_ID"));
        mainFbAd.setAdListener(new MainAdListener());

        fbLoaded = false;
        fbTimedOut = false;
        mainFbAd.loadAd();
        if (adRetryCount == 0)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!fbLoaded && !isFinishing()) {
                        fbTimedOut = true;
                        adRetryCount++;
                        loadAdByPriority(adRetryCount);
                    }
                }
            }, 10 * 1000);
    }

    /**
     * Requests an AdMob native ad in either the app-install or the content format. Both formats
     * render into layout_admob, which stays hidden while the Facebook container is visible. A
     * failure advances the chain, and the first attempt also gets a 10-second timeout.
     */
    private void loadAdmobNativeAd(String admobAdId) {
        final AdLoader.Builder builder = new AdLoader.Builder(this, admobAdId);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                if (admobTimedOut) {
                    return;
                }

                if (ad == null) {
                    return;
                }
                admobLoaded = true;
                admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
                if (admobContainer != null) {
                    final NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(
                            R.layout.admob_home_appinstall_native_ad, null);

                    // set the ad view's internal views
                    adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
                    adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
                    adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
                    adView.setImageView(adView.findViewById(R.id.appinstall_image));

                    ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());

                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    flashView = (FlashView) adView.findViewById(R.id.flash_view);
                    showButtonFlashAnimation();
                    adView.setNativeAd(ad);
                    admobContainer.removeAllViews();
                    admobContainer.addView(adView);
                    // The Facebook ad takes precedence: an AdMob ad that loads while it is showing
                    // stays hidden in its container.
                    if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                        admobContainer.setVisibility(View.GONE);
                    } else {
                        admobContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {

                if (admobTimedOut) {
                    return;
                }

                if (ad == null) {
                    return;
                }
                admobLoaded = true;
                admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
                if (admobContainer != null) {
                    final NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(
                            R.layout.admob_home_content_native_ad, null);
                    // Content-ad text goes through Html.fromHtml. String.valueOf turns a null
                    // field into the text "null" rather than throwing.
                    adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
                    adView.setImageView(adView.findViewById(R.id.adcontent_image));
                    adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
                    adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));

                    ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));
                    ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));
                    ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());

                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }
                    flashView = (FlashView) adView.findViewById(R.id.flash_view);
                    showButtonFlashAnimation();
                    adView.setNativeAd(ad);
                    admobContainer.removeAllViews();
                    admobContainer.addView(adView);
                    if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                        admobContainer.setVisibility(View.GONE);
                    } else {
                        admobContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // A load failure moves to the next network unless the timeout already did. Opening the ad
        // records a click statistic and hides the container.
        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (admobTimedOut) {
                    return;
                }
                admobLoaded = true;
                adRetryCount++;
                loadAdByPriority(adRetryCount);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    FlurryStatUtil.flurryAdClickStat(MainActivity.this, 1, 1);
                } catch (Exception e) {
                }
                if (admobContainer != null) {
                    admobContainer.setVisibility(View.GONE);
                }
            }

        };
        AdLoader admobAd = builder.withAdListener(adListener).build();
        AdRequest request = AdRequestHelper.getAdRequestBuilder().build();
        // Flags are reset before loadAd, so the callbacks and the timeout judge this request only.
        admobLoaded = false;
        admobTimedOut = false;
        admobAd.loadAd(request);
        if (adRetryCount == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!admobLoaded && !isFinishing()) {
                        admobTimedOut = true;
                        adRetryCount++;
                        loadAdByPriority(adRetryCount);
                    }
                }
            }, 10 * 1000);
        }
    }

    /**
     * Runs the ad button's shine loop only when enabled. It cancels any running sweep and any
     * pending restart so only one loop exists, then moves flashView linearly from x = -500 to 1500
     * over 1.5 s. The evaluator is used to set the position on each frame.
     */
    public void showButtonFlashAnimation() {
        if (!showAdFlash) {
            return;
        }
        if (buttonFlashAnimator != null) {
            buttonFlashAnimator.cancel();
        }
        if (flashView != null) {
            flashView.removeCallbacks(flashRunnable);
        }
        if (flashView != null) {
            buttonFlashAnimator = new ValueAnimator();
            buttonFlashAnimator.setDuration(1500);
            buttonFlashAnimator.setObjectValues("");
            buttonFlashAnimator.setInterpolator(new LinearInterpolator());
            buttonFlashAnimator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    // Position is -500 + 2000 × fraction, so fraction 0.5 puts the flash at x =
                    // 500.
                    flashView.setX(-500 + 2000 * fraction);
                    return null;
                }
            });
            buttonFlashAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarts the sweep after a 1.5 s pause by posting flashRunnable on the view,
                    // which the next call removes again.
                    flashView.postDelayed(flashRunnable, 1500);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            buttonFlashAnimator.start();
        }
    }

    /**
     * On refresh it tries an interstitial: the Facebook native path if any of the three listed
     * packages is installed, otherwise AdMob. Both branches post a 6-second timeout that ends the
     * refresh if no ad callback has done so.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            admobHandled = false;
            fbHandled = false;
            // The Facebook branch is chosen when any of these three packages is installed on the
            // device.
            if (AppUtils.isAppInstalled(MainActivity.this, "com.facebook.katana") || AppUtils.isAppInstalled(
                    MainActivity.this, "com.facebook.lite") || AppUtils.isAppInstalled(MainActivity.this, "com.instagram.android")) {
                interstitialFbAd = new NativeAd(MainActivity.this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
                interstitialFbAd.setAdListener(new InterstitialAdListener());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!fbHandled) {
                            admobHandled = true;
                            scrollView.onRefreshComplete();
                        }
                    }
                }, 6000);
            } else {
                // The AdMob interstitial and its listener are created on the first pull and reused
                // on later pulls.
                if (admobInterstitial != null) {
                    loadAdmobInterstitial();
                } else {
                    admobInterstitial = new InterstitialAd(MainActivity.this);
                    admobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
                    admobInterstitial.setAdListener(admobAdListener);
                    loadAdmobInterstitial();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!fbHandled) {
                            admobHandled = true;
                            scrollView.onRefreshComplete();
                        }
                    }
                }, 6000);
            }
        }
    };

    /**
     * Analytics event names are built from a section prefix plus the item, for example
     * logBottomClick("ranking-list") logs "MainPage_Bottom_ranking-list" with content_type
     * "button".
     */
    private void logBottomClick(String item) {
        Bundle params = new Bundle();
        params.putString("item_name", item);
        params.putString("content_type", "button");
        analytics.logEvent("MainPage_Bottom_" + item, params);
    }

    /**
     * Same shape for sidebar entries, with content_type "item" and the MainPage_Sidebar_ prefix.
     */
    private void logSidebarClick(String item) {
        Bundle params = new Bundle();
        params.putString("item_name", item);
        params.putString("content_type", "item");
        analytics.logEvent("MainPage_Sidebar_" + item, params);
    }

    /**
     * Same shape for cards in the main content, with the MainPage_Content_ prefix.
     */
    private void logContentClick(String item) {
        Bundle params = new Bundle();
        params.putString("item_name", item);
        params.putString("content_type", "item");
        analytics.logEvent("MainPage_Content_" + item, params);
    }

    /**
     * Same shape for the quick toggles, with the MainPage_Switcher_ prefix, logged before each
     * toggle changes state.
     */
    private void logSwitcherClick(String item) {
        Bundle params = new Bundle();
        params.putString("item_name", item);
        params.putString("content_type", "item");
        analytics.logEvent("MainPage_Switcher_" + item, params);
    }
}
