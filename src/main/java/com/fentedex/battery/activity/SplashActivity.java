/*
 * Runs the launch splash screen: it counts launches, plays a logo animation on the first launch,
 * loads a splash ad, and then forwards to one feature screen chosen from the launch intent's
 * extras. Navigation can be started by the splash ad's dismissal, an interstitial's close
 * callback, a delay timer, the progress-bar animation or the user unlocking the device, and
 * openNextScreen is the shared end point for all of them. The launched flag makes the first caller
 * win and turns later calls into no-ops. When started over the lock screen, the timers are skipped
 * and a USER_PRESENT receiver plus onResume decide when to move on.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashView;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.service.LocalService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import unnamed.AdWrapper;
import unnamed.AppUtils2;
import unnamed.BatteryUtils;
import unnamed.DeviceConfig;
import unnamed.DeviceUtils2;
import de.greenrobot.event.EventBus;
import unnamed.InterstitialAdManager;
import unnamed.LockerPreferences;
import unnamed.MemoryUtils;
import unnamed.PowerSwitch;
import unnamed.PriorityListManager;
import unnamed.SharedPrefsProvider;

public class SplashActivity extends BaseActivity {

    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;

    /**
     * Made visible once the splash ad has loaded, in onAdLoaded and again in showInterstitialAd.
     */
    View topAdLayout;

    private View splashLayout = null;
    /**
     * The intent's "from" extra. It stays null when the extra is absent, which makes every string
     * comparison in openNextScreen fall through to the default Main2Activity branch.
     */
    private String fromSource;
    /**
     * The intent's "to_module" extra, or -1 when absent. Only positive values select the module
     * switch in openNextScreen.
     */
    private int targetModule;
    /**
     * Decided once in onCreate. When true, no timer in onCreate starts navigation, so the receiver
     * and onResume must do it.
     */
    private boolean inLockScreen = false;
    /**
     * Set by the USER_PRESENT receiver and checked in onResume, so an unlock that arrives before
     * the activity resumes is still acted on later.
     */
    private boolean userPresent = false;
    /**
     * True between onResume and onPause while on the lock screen. The receiver only navigates when
     * this is set.
     */
    private boolean resumeReady = false;
    private boolean adReady = false;

    /**
     * True only when the stored launch counter was 0 before this launch. It selects the layout,
     * the animation path and when services start.
     */
    private boolean firstLaunch = false;
    /**
     * Ad source order for the splash slot. It falls back to a single entry when the manager
     * returns nothing or throws.
     */
    private List<String> priorityList;
    /**
     * Never null after onCreate. Its splashDelay sets how long a returning user waits before
     * navigation.
     */
    private DeviceConfig serverConfig;

    /**
     * Runs only while registered in the lock-screen case. On unlock it either shows an
     * interstitial or schedules a 3.5 s fallback navigation that is skipped if a splash ad loads
     * meanwhile.
     */
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                userPresent = true;
                // pendingLaunch suppresses this path because onResume will navigate directly.
                // resumeReady avoids acting while the activity is paused.
                if (!pendingLaunch && resumeReady) {
                    if (adLoaded || InterstitialAdManager.initInstance(SplashActivity.this)
                            .hasInterstitialAds()) {
                        // adReady is never set to true in this class, so with a splash ad loaded
                        // its own dismissal drives navigation; a cached interstitial alone is shown.
                        if (adReady || !adLoaded) {
                            showInterstitialAd();
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!adLoaded) {
                                    openNextScreen();
                                }
                            }
                        }, 3500);
                    }
                }
            }
        }
    };

    /**
     * One-shot guard shared by every navigation trigger. Once set, openNextScreen returns
     * immediately, so a timer firing after an ad dismissal cannot start a second screen.
     */
    boolean launched = false;
    /**
     * When set, onResume navigates right away. onResume clears it at its end in every case.
     */
    private boolean pendingLaunch = false;
    /**
     * Set by the splash ad load callback. Each delayed runnable checks it so that, once an ad is
     * showing, only the ad's dismissal navigates.
     */
    boolean adLoaded = false;

    private int retryCount = 0;

    ProgressBar loadingProgressBar;
    View loadingLayout;

    ObjectAnimator logoScaleAnimator;
    View logoIconNew, pbContent;
    TranslateAnimation slideAnimation;

    private SplashView splashAdView;

    private long startTime = 0;

    /**
     * Picks the destination from, in order: the first-run guide key, targetModule, then
     * fromSource. It starts that activity and finishes the splash. Every trigger funnels here, and
     * the launched flag limits it to a single run per activity instance.
     */
    void openNextScreen() {

        if (launched) {
            return;
        }
        launched = true;

        Intent intent = null;

        // On the first launch onCreate skips startServices, so the services are started here
        // instead.
        if (firstLaunch) {
            startServices();
        }

        // Only the key's presence matters, and the stored false is just a marker. The first time
        // through, the key is written and Main2Activity opens regardless of any other extra.
        if (!SharedPrefsProvider.getLocalStatShared(this)
                .contains("first_enter_guide")) {
            SharedPrefsProvider.getLocalStatShared(this).edit().putBoolean
                    ("first_enter_guide", false).commit();
            intent = new Intent(this, Main2Activity.class);
        } else if (targetModule > 0) {
            // For example, to_module 2 opens ConsumptionHomeActivity. Any other positive value
            // falls back to Main2Activity.
            switch (targetModule) {
                case 1:
                    intent = new Intent(this, BatterySaverActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, ConsumptionHomeActivity.class);
                    break;
                case 3:
                    intent = new Intent(this, PowerProtectActivity.class);
                    break;
                case 4:
                    intent = new Intent(this, JunkScanActivity.class);
                    break;
                default:
                    intent = new Intent(this, Main2Activity.class);
                    break;
            }

            intent.putExtra("from", "toolbar");
        } else if ("toolbar".equals(fromSource)) {
            // The same toolbar_type numbers map to different screens than the to_module numbers
            // do: 1 is consumption here but saver there. A missing extra gives -1, which falls to
            // Main2Activity.
            int toType = getIntent().getIntExtra("toolbar_type", -1);
            switch (toType) {
                case 1:
                    intent = new Intent(this, ConsumptionHomeActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, BatterySaverActivity.class);
                    break;
                case 3:
                case 4:
                    intent = new Intent(this, PowerProtectActivity.class);
                    break;
                case 8:
                    intent = new Intent(this, Main2Activity.class);
                    break;
                case 13:
                    intent = new Intent(this, LionFamilyActivity.class);
                    break;
                case 14:
                    intent = new Intent(this, ChargeShowActivity2.class);
                    break;
                case 15:
                    intent = new Intent(this, BatteryCoolingActivity.class);
                    break;
                case 16:
                    intent = new Intent(this, JunkScanActivity.class);
                    break;
                case 17:
                    intent = new Intent(this, CPUCoolerActivity.class);
                    break;
                case 18:
                    // Android O and later get a separate memory boost activity.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        intent = new Intent(this, MemoryBoostActivityForAndroidO.class);
                    } else {
                        intent = new Intent(this, MemoryBoostActivity.class);
                    }
                    break;
                default:
                    intent = new Intent(this, Main2Activity.class);
                    break;
            }

            intent.putExtra("click_from", "tool_bar");
            intent.putExtra("from", "toolbar");

        } else if ("toolbar_main_jump".equals(fromSource)) {
            // Main2Activity receives the toolbar type itself, so the choice of sub-screen is left
            // to it.
            int toolbarType = getIntent().getIntExtra("toolbar_type", -1);
            intent = new Intent(this, Main2Activity.class);
            intent.putExtra("toolbar_type", toolbarType);
            intent.putExtra("from", "toolbar_main_jump");
        } else if ("smart_lock_notification_from".equals(fromSource)) {
            // Turns on boost charging and broadcasts a PowerSwitch event with the switch on over
            // the default EventBus to any subscriber, then opens Main2Activity.
            BatteryUtils.openBoostCharging(this);
            boolean boolean_value = true;
            PowerSwitch event = new PowerSwitch();
            event.setSwitcher(boolean_value);
            EventBus.getDefault().post(event);
            String from = "smart_lock_notification_from";
            intent = new Intent(this, Main2Activity.class);
            intent.putExtra("from", from);
        } else if ("swipe".equals(fromSource)) {
            // Each recognised target is started here, so the common startActivity below skips
            // this branch; an unrecognised "to" opens nothing.
            String to = getIntent().getStringExtra("to");
            if ("charge_show".equals(to)) {

                intent = new Intent(this,
                        ChargeShowActivity2.class);
                intent.putExtra("from", "swipe");
                startActivity(intent);
            } else if ("applock".equals(to)) {
                intent = new Intent();

                // Records that the app lock guide was entered from this path before choosing the
                // screen.
                SharedPrefsProvider.getLocalStatShared(this)
                        .edit()
                        .putBoolean("guide_type_app_lock",
                                true).commit();
                // AppLockerPreActivity opens when the locker is already enabled in the guide
                // settings. Otherwise the first guide step opens.
                intent.setClass(
                        this,
                        LockerPreferences.getGuideSettingShared(this)
                                .getBoolean("locker_enable", false) ? AppLockerPreActivity.class :
                                ApplockerGuideStep1Activity.class);
                intent.putExtra("from", "swipe");
                startActivity(intent);
            } else if ("memory_boost".equals(to)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    intent = new Intent(this, MemoryBoostActivityForAndroidO.class);
                } else {
                    intent = new Intent(this, MemoryBoostActivity.class);
                }
                intent.putExtra("from", "swipe");
                startActivity(intent);
            } else if ("battery_cooler".equals(to)) {
                intent = new Intent(this, BatteryCoolingActivity.class);
                intent.putExtra("from", "swipe");
                startActivity(intent);
            } else if ("junk_clean".equals(to)) {
                intent = new Intent(this, JunkScanActivity.class);
                intent.putExtra("from", "swipe");
                startActivity(intent);
            } else if ("battery_saver".equals(to)) {
                intent = new Intent(this, BatterySaverActivity.class);
                intent.putExtra("from", "swipe");
                startActivity(intent);
            }
        } else {
            intent = new Intent(this, Main2Activity.class);
        }
        // Every non-swipe branch assigns intent, so it is non-null here.
        if (!"swipe".equals(fromSource)) {
            startActivity(intent);
        }
        // The splash always closes, even when a swipe target was unrecognised and nothing was
        // started.
        finish();
    }

    /**
     * Called after animations or on unlock. A loaded splash ad only has its container revealed,
     * since its dismissal callback navigates. Otherwise a cached interstitial is shown, with
     * navigation on close, or the method navigates immediately. Exceptions are caught and dropped.
     */
    void showInterstitialAd() {
        try {
            // Starts the services here as well on the first launch, so they run even when an ad is
            // shown and closed later.
            if (firstLaunch) {
                startServices();
            }

            if (adLoaded) {
                topAdLayout.setVisibility(View.VISIBLE);
            } else {
                if (InterstitialAdManager.initInstance(SplashActivity.this)
                        .hasInterstitialAds()) {
                    InterstitialAdManager.initInstance(SplashActivity.this)
                            .showAd(AdWrapper.AdSourceType.All, adCloseListener);
                } else {
                    openNextScreen();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The interstitial's close is the navigation trigger for the interstitial path.
     */
    AdWrapper.AdCloseListener adCloseListener = new AdWrapper.AdCloseListener() {

        @Override
        public void closedAd(AdWrapper wrapper) {

            openNextScreen();
        }
    };
    private static final String AD_NODE = "splash_page_ad";
    private static final String INSTALL_DATE_NODE = "install_date";
    /**
     * These are compared against the "ad_status" integer in the stored server configuration.
     */
    private static final int AD_DAY = 2;
    private static final int AD_LASTING_DAY = 3;

    /**
     * Parses the cached server configuration JSON for the "splash_page_ad" node and, when
     * ad_status is 3 with non-null conditions, reads the install date and the app's install time.
     * The return value is true on every path, including an empty configuration or a parse failure.
     */
    public boolean isShowAd() {
        try {
            // An empty or missing configuration skips all parsing.
            final String serverConfiguration = SharedPrefsProvider.getLocalStatShared(this).getString("server_configurations", "");
            if (!TextUtils.isEmpty(serverConfiguration)) {
                final JSONObject object = new JSONObject(serverConfiguration);
                if (object.has(AD_NODE)) {
                    JSONObject adJsonObj = object.getJSONObject(AD_NODE);
                    int status = adJsonObj.getInt("ad_status");
                    switch (status) {
                        case AD_DAY:
                            break;
                        case AD_LASTING_DAY:
                            if (adJsonObj.has("conditions") && !adJsonObj.isNull("conditions")) {
                                JSONObject object2 = adJsonObj.getJSONObject("conditions");
                                final String installDate = object2.getString(INSTALL_DATE_NODE);
                                // The date must match yyyy-MM-dd. A ParseException or
                                // JSONException lands in the catch below.
                                Date dateFromStr = new SimpleDateFormat("yyyy-MM-dd").parse(installDate);
                                long appInstallTime = AppUtils2.getInstallTimeByPackageName(this, "com.fentedex.battery", getPackageManager());
                                // A zero install time means it could not be read, and the current
                                // time is used instead.
                                if (appInstallTime == 0) {
                                    appInstallTime = System.currentTimeMillis();
                                }
                                long appInstallDays = dateFromStr.getTime();
                            }
                            break;
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Left empty so the back key cannot dismiss the splash before a destination is opened.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        launched = false;
        targetModule = getIntent().getIntExtra("to_module", -1);

        // The fallback instance guarantees serverConfig.splashDelay can be read below.
        serverConfig = BatteryUtils.getLocalServerConfigration(this).deviceConfig;
        if (serverConfig == null) {
            serverConfig = new DeviceConfig();
        }

        // Only in this case is the receiver registered. onDestroy's unregister is wrapped in try
        // for the other case.
        if (DeviceUtils2.isInLockScreen(this)) {
            inLockScreen = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(userPresentReceiver, intentFilter);
        } else {
            inLockScreen = false;
        }

        try {
            if (getIntent().hasExtra("from")) {
                // Sets a class loader for the extras before reading the string. Failures are
                // logged, and fromSource then stays null.
                getIntent().setExtrasClassLoader(String.class.getClassLoader());
                fromSource = getIntent().getStringExtra("from");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPreferences = SharedPrefsProvider.getLocalStatShared(this);
        // The counter is stored under "lanuch_times" as spelled. For example, a fresh install
        // reads 0, so firstLaunch is true and 1 is stored. The next launch reads 1 and is not a
        // first launch.
        int launchTimes = sharedPreferences.getInt("lanuch_times", 0);
        if (launchTimes == 0) {
            firstLaunch = true;
        } else {
            firstLaunch = false;
        }

        sharedPreferences.edit().putInt("lanuch_times", launchTimes + 1).commit();
        // First launches use a separate splash layout that holds the animated logo and progress
        // views.
        splashLayout = findViewById(firstLaunch ? R.id.splash_layout_new : R.id.splash_layout);
        splashLayout.setVisibility(View.VISIBLE);
        topAdLayout = findViewById(R.id.top_ad_layout);

        // The ad priority list is fetched only for returning users. A first launch always uses the
        // single default entry.
        if (!firstLaunch) {
            try {
                priorityList = PriorityListManager
                        .initInstance(getApplicationContext(), (PBApplication) getApplication())
                        .getPriorityList(getApplicationContext(), "SPLASH_AD");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<>();
            priorityList.add("huawei");
        }

        AdParam adParam = new AdParam.Builder().build();
        SplashView.SplashAdLoadListener adLoadListener;
        // A load failure only logs, leaving adLoaded false so the timers and progress animation
        // still navigate. A loaded ad blocks those timers, and its dismissal navigates instead.
        adLoadListener = new SplashView.SplashAdLoadListener() {
            @Override
            public void onAdLoaded() {
                Log.d("huawei", "onAdLoaded: ");
                topAdLayout.setVisibility(View.VISIBLE);
                adLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("huawei", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdDismissed() {
                openNextScreen();
            }
        };
        splashAdView = findViewById(R.id.splash_ad_view);
        splashAdView.setLogoResId(R.drawable.app_logo);
        splashAdView.setMediaNameResId(R.string.app_name);
        splashAdView.setAudioFocusType(1);
        splashAdView.load("YOUR_SPLASH_AD_ID", 1, adParam, adLoadListener);

        if (isShowAd()) {
            // On the lock screen nothing is scheduled here, so navigation waits for the
            // USER_PRESENT receiver or onResume.
            if (!inLockScreen) {

                // First-launch chain: fade in 1800 ms, then scaleX flip 2800 ms, then slide up
                // 1300 ms, then a 1000 ms pause. That is 6900 ms before the ad or progress
                // decision, plus 7000 ms of progress bar when no ad loaded, about 13.9 s in all.
                if (firstLaunch) {

                    // Cleared in the delayed runnable after the slide animation ends.
                    animationRunning = true;

                    logoIconNew = findViewById(R.id.logo_icon_new);
                    pbContent = findViewById(R.id.rl_pb_content);

                    ValueAnimator animator1 = ValueAnimator.ofFloat(0, 1.0f);

                    animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            logoIconNew.setAlpha((Float) valueAnimator.getAnimatedValue());
                        }
                    });

                    animator1.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animator) {

                            logoIconNew.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                            // logoScaleAnimator is assigned below before animator1 starts at the
                            // end of this block, so it is non-null when this callback runs.
                            logoScaleAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }
                    });

                    animator1.setDuration(1800);

                    // Flips the logo horizontally: scaleX goes 1 to -1 and back to 1.
                    logoScaleAnimator = ObjectAnimator
                            .ofFloat(logoIconNew, "scaleX", 1.0f, -1.0f, 1.0f);

                    logoScaleAnimator.setDuration(2800);

                    logoScaleAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                            // slideAnimation is assigned further down, before any animation
                            // starts.
                            pbContent.startAnimation(slideAnimation);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }
                    });

                    BatteryUtils.getScreenHeight(this);

                    BatteryUtils.dpToPx(this, 224);

                    // Moves the content from one full parent height below its place (Y delta 1.0
                    // of the parent) up to its final position. X does not change.
                    slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f);
                    slideAnimation.setDuration(1300);

                    slideAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                            pbContent.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    animationRunning = false;

                                    // With no ad, a 7 s progress bar runs and navigation happens
                                    // when it ends. With an ad, showInterstitialAd just reveals
                                    // the ad container.
                                    if (!adLoaded) {
                                        loadingLayout = findViewById(R.id.rl_loading_layout);
                                        loadingLayout.setVisibility(View.VISIBLE);

                                        loadingProgressBar = (ProgressBar) findViewById(
                                                R.id.loading_progress_bar);
                                        // The max matches the animator's 0 to 10000 range, so the
                                        // bar fills exactly as the animation completes.
                                        loadingProgressBar.setMax(10000);
                                        ValueAnimator animator = ValueAnimator.ofInt(0, 10000);
                                        animator.setDuration(7000);
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(
                                                    ValueAnimator valueAnimator) {

                                                loadingProgressBar
                                                        .setProgress((Integer) valueAnimator
                                                                .getAnimatedValue());
                                            }
                                        });
                                        animator.addListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animator) {

                                                loadingLayout.setVisibility(View.INVISIBLE);

                                                // Rechecked because a splash ad may have loaded
                                                // during the 7 s run, in which case its dismissal
                                                // navigates instead.
                                                if (!adLoaded) {
                                                    openNextScreen();
                                                }
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animator) {

                                            }
                                        });
                                        animator.start();

                                    } else {
                                        showInterstitialAd();
                                    }
                                }
                            }, 1000);
                        }
                    });

                    animator1.start();

                } else {

                    // Returning users wait the server-configured delay. Navigation happens only if
                    // no splash ad loaded by then.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            if (!adLoaded) {
                                openNextScreen();
                            }
                        }
                    }, serverConfig.splashDelay);
                }
            }

        } else {
            if (!inLockScreen) {
                // A fixed 1.5 s delay without the adLoaded check, so this path navigates even if
                // an ad has loaded.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        openNextScreen();
                    }
                }, 1500);
            }
        }
        // Returning users get services and the two shortcuts at once. The first launch defers
        // services to openNextScreen or showInterstitialAd and does not set the shortcuts here.
        if (!firstLaunch) {
            startServices();
            MemoryUtils.setUpQuickSavingShortCut(this);
            MemoryUtils.setUpSaverModeShortCut(this);
        }

        // Initialises the interstitial manager with the application context so hasInterstitialAds
        // has an instance later.
        InterstitialAdManager.initInstance(getApplication());
    }

    @Override
    protected void onDestroy() {

        try {
            // Android throws IllegalArgumentException for a receiver that was never registered,
            // which is the case when not started on the lock screen. The catch absorbs that.
            unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flag so an unlock broadcast while paused does not navigate. onResume sets it
        // again.
        if (inLockScreen) {
            resumeReady = false;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (pendingLaunch) {
            openNextScreen();
        } else if (inLockScreen) {
            resumeReady = true;
            if (userPresent) {
                if (adLoaded) {
                    if (adReady) {
                        showInterstitialAd();
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!adLoaded) {
                                openNextScreen();
                            }
                        }
                    }, 3500);
                }
            }
        }

        // Cleared after every resume, so a pending launch is acted on at most once.
        pendingLaunch = false;
    }

    /**
     * True only from the start of the first-launch animation until 1 s after the slide animation
     * ends.
     */
    boolean animationRunning = false;

    /**
     * Starts LocalService, as a foreground service on Android O and later. Start failures are
     * logged and do not stop navigation.
     */
    protected void startServices() {

        try {
            Intent it = new Intent(this, LocalService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(it);
            } else {
                startService(it);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
