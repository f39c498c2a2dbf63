/*
 * Shows the result screen after a battery-saving run. It reads the saved milliseconds from the
 * launching intent, shows this run's time, and adds it to a running total kept in shared
 * preferences. On creation it may show an interstitial ad. If none appears, a delayed done
 * animation starts; if one does, the animation starts when the activity resumes after that
 * interstitial paused it. Static helpers start value animators whose listener objects receive the
 * activity and share package fields such as adState and adLayoutHeight. A native ad passed in by
 * the application, or loaded by loadNextAd, is inflated into a layout. A bound remote service
 * stores one result record, and back navigation returns to Main2Activity only after enableBack is
 * called.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.model.database.BatterySaverResultBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.fontutil.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.IBatteryService;
import unnamed.ResultEvent;
import unnamed.BackEvent;
import unnamed.TimeTracker;
import unnamed.AdWrapper;
import unnamed.InterstitialAdManager;
import unnamed.PriorityListManager;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;

public class SaveResultActivity extends BaseActivity
    implements View.OnClickListener {
    private View blankView;
    /**
     * startResultFadeAnimation builds both animators but starts only fadeOutAnimator;
     * fadeInAnimator is stored here, configured and not started.
     */
    ValueAnimator fadeOutAnimator;
    ValueAnimator fadeInAnimator;
    /**
     * Ad source names for the "SAVE_RESULT" slot. If the lookup fails or returns nothing, onCreate
     * falls back to a one-entry list holding "admob", so the list is neither null nor empty after
     * onCreate.
     */
    List<String> priorityList;
    NativeAdLoader nativeAdLoader;
    NativeAd nativeAd;
    LinearLayout huaweiLayout;
    private TextView second_panel_text;
    private TextView current_clean_size;
    private View img_back_icon_save_result;
    /**
     * This run's saved time in whole seconds, truncated from the "save_time" extra in
     * milliseconds; for example 125999 ms becomes 125. Zero hides the current-time views, and only
     * a positive value lets the service record be stored.
     */
    private long save_time_seconds;
    View twinkleView;
    View resultView;
    private View ad_view;
    View resultScroll;
    View adLayoutInner;
    LinearLayout huaweiInnerLayout;
    View flickerView;
    private View layout_done;
    View rotationView;
    private View hollowCircleBg;
    View resultInfoLayout;
    /**
     * Taken from the "from" extra. Any value other than "consump_app", including null, makes
     * onCreate send the "action_remove_optimizable" broadcast.
     */
    private String from_source = "";
    /**
     * Until enableBack sets this, onBackPressed ignores both the system back key and the back
     * icon.
     */
    boolean backEnabled = false;
    int animationStage = 0;
    /**
     * Set when the interstitial shown in onCreate reports success. onPause then sets
     * pausedByInterstitial, and onResume uses the pair to restart the done animation once.
     */
    private boolean interstitialShown = false;
    private boolean pausedByInterstitial = false;
    /**
     * When this is set, the next onResume leaves directly for Main2Activity. Either paused flag
     * makes back navigation tell Main2Activity not to show another interstitial.
     */
    private boolean afterInterstitialShown = false;
    private boolean pausedByAfterInterstitial = false;
    /**
     * Measured height of resultScroll, taken in the delayed start task. It is used as the fixed
     * height of adLayoutInner and as the end value of the inner-ad expand animation, and it stays
     * 0 if resultScroll is gone.
     */
    int adLayoutHeight = 0;
    /**
     * Set by a ResultEvent so that the back navigation waits until onResume.
     */
    private boolean shouldGoBack = false;
    private IBatteryService batteryService = null;
    /**
     * True when onCreate received a saved bundle. The total is then not added to again, and the
     * service connection stores no second record.
     */
    private boolean recreated = false;
    /**
     * Once the remote service is bound, it stores one result record. This happens only on first
     * creation, when a cached location JSON exists and this run saved more than zero seconds. A missing key or a
     * service failure is caught and logged, and nothing is stored.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override // android.content.ServiceConnection
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is wrapped in the service's client interface; the record is written
            // through this interface below.
            SaveResultActivity.this.batteryService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
            String string = SharedPrefsProvider.getLocalStatShared(SaveResultActivity.this).getString("location_address", "");
            if (!TextUtils.isEmpty(string) && SaveResultActivity.this.save_time_seconds > 0 && !SaveResultActivity.this.recreated) {
                try {
                    JSONObject jSONObject = new JSONObject(string);
                    String string2 = jSONObject.getString("city");
                    String string3 = jSONObject.getString("city_code");
                    String string4 = jSONObject.getString("country");
                    String string5 = jSONObject.getString("country_code");
                    BatterySaverResultBean batterySaverResultBean = new BatterySaverResultBean();
                    // The bean's fields are reused. duration holds the current epoch seconds,
                    // savedTime holds the stored total (already including this run, because
                    // onCreate saves it before binding), and startTime holds this run's seconds.
                    // packageName, appName, iconPath and summary carry city, city code, country
                    // and country code.
                    batterySaverResultBean.duration = System.currentTimeMillis() / 1000;
                    batterySaverResultBean.savedTime = SaveResultActivity.this.getTotalTime().longValue();
                    batterySaverResultBean.startTime = SaveResultActivity.this.save_time_seconds;
                    batterySaverResultBean.packageName = string2;
                    batterySaverResultBean.appName = string3;
                    batterySaverResultBean.iconPath = string4;
                    batterySaverResultBean.summary = string5;
                    batterySaverResultBean.level = 0;
                    batterySaverResultBean.detail = BatteryUtils.getDateStringForToday2();
                    // The id returned by the service is kept on the bean.
                    batterySaverResultBean.recordId = SaveResultActivity.this.batteryService.saveBatterySaverResult(batterySaverResultBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override // android.content.ServiceConnection
        public final void onServiceDisconnected(ComponentName componentName) {
        }
    };
    /**
     * Media view of the displayed outer ad; positionHuaweiLayout reads its height.
     */
    private View adMediaView = null;
    // 4 means a Huawei native ad is being shown
    int adState = 0;
    int adLoadIndex = 0;
    /**
     * Time in milliseconds of the last Huawei load request. It starts at 0, so the first request
     * passes the two-minute check, because the current time minus 0 is far above 120000.
     */
    long lastHuaweiLoadTime = 0;

    /**
     * Inflates the native ad layout and binds its title, media, source, icon and call-to-action;
     * the icon falls back to the app logo when the ad has none. The ad is then registered on the
     * view, and the view replaces any earlier child of the outer layout. Positioning is posted 100
     * ms later because it reads view heights, which are 0 before layout has run.
     */
    final void showHuaweiAd(NativeAd nativeAd) {
        this.adState = 4;
        this.huaweiLayout = (LinearLayout) findViewById(R.id.layout_huawei);
        NativeView nativeView = (NativeView) getLayoutInflater().inflate(R.layout.huawei_result_native_ad, null);
        nativeView.setTitleView(nativeView.findViewById(R.id.ad_title));
        ((TextView) nativeView.getTitleView()).setText(nativeAd.getTitle());
        nativeView.setMediaView((MediaView) nativeView.findViewById(R.id.ad_media));
        nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        nativeView.setAdSourceView(nativeView.findViewById(R.id.ad_source));
        ((TextView) nativeView.getAdSourceView()).setText(nativeAd.getAdSource());
        View findViewById = nativeView.findViewById(R.id.ad_icon);
        if (nativeAd.getIcon() == null) {
            findViewById.setBackgroundResource(R.drawable.app_logo);
        } else {
            findViewById.setBackground(nativeAd.getIcon().getDrawable());
        }
        nativeView.setIconView(findViewById);
        Button button = (Button) nativeView.findViewById(R.id.ad_call_to_action);
        button.setText(nativeAd.getCallToAction());
        nativeView.setCallToActionView(button);
        nativeView.setNativeAd(nativeAd);
        this.huaweiLayout.removeAllViews();
        this.huaweiLayout.addView(nativeView);
        this.huaweiLayout.setVisibility(View.VISIBLE);
        this.adMediaView = this.huaweiLayout.findViewById(R.id.ad_media);
        new Handler().postDelayed(() -> {
            SaveResultActivity.positionHuaweiLayout(SaveResultActivity.this);
        }, 100);
    }

    /**
     * Animates an int from 0 to a negative end value: top minus bottom is minus layout_done's
     * height, and the flicker view's height is subtracted from that. For example, with layout_done
     * 200 px tall and the flicker view 50 px, the value runs from 0 to -250 over 400 ms.
     */
    static void startDoneAnimation(SaveResultActivity activity) {
        ValueAnimator ofInt = ValueAnimator.ofInt(0,
                activity.layout_done.getTop() - activity.layout_done.getBottom() - activity.flickerView.getHeight());
        ofInt.setDuration(400);
        ofInt.addUpdateListener(new SaveResultFlickerRiseUpdateListener(activity));
        ofInt.addListener(new SaveResultFlickerRiseListener(activity));
        ofInt.start();
    }

    /**
     * Binds the ad into the inner layout the same way, then animates from 0 to adLayoutHeight over
     * 800 ms to expand it. If adLayoutHeight is still 0, the animation runs from 0 to 0.
     */
    static void showHuaweiAdInner(SaveResultActivity activity, NativeAd nativeAd) {
        activity.adState = 4;
        activity.huaweiInnerLayout = (LinearLayout) activity.findViewById(R.id.layout_huawei_inner);
        NativeView nativeView = (NativeView) activity.getLayoutInflater().inflate(R.layout.huawei_result_native_ad, null);
        nativeView.setTitleView(nativeView.findViewById(R.id.ad_title));
        ((TextView) nativeView.getTitleView()).setText(nativeAd.getTitle());
        nativeView.setMediaView((MediaView) nativeView.findViewById(R.id.ad_media));
        nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        nativeView.setAdSourceView(nativeView.findViewById(R.id.ad_source));
        ((TextView) nativeView.getAdSourceView()).setText(nativeAd.getAdSource());
        View findViewById = nativeView.findViewById(R.id.ad_icon);
        if (nativeAd.getIcon() == null) {
            findViewById.setBackgroundResource(R.drawable.app_logo);
        } else {
            findViewById.setBackground(nativeAd.getIcon().getDrawable());
        }
        nativeView.setIconView(findViewById);
        nativeView.setIconView(findViewById);
        Button button = (Button) nativeView.findViewById(R.id.ad_call_to_action);
        button.setText(nativeAd.getCallToAction());
        nativeView.setCallToActionView(button);
        nativeView.setNativeAd(nativeAd);
        activity.huaweiInnerLayout.removeAllViews();
        activity.huaweiInnerLayout.addView(nativeView);
        activity.huaweiInnerLayout.setVisibility(View.VISIBLE);
        ValueAnimator ofInt = ValueAnimator.ofInt(0, activity.adLayoutHeight);
        ofInt.addUpdateListener(new SaveResultInnerAdExpandUpdateListener(activity));
        ofInt.addListener(new SaveResultInnerAdExpandListener(activity));
        ofInt.setDuration(800);
        ofInt.start();
    }

    /**
     * Animates from 0 to 45 over 400 ms. The overshoot interpolator with tension 5 carries the
     * value past 45 before it settles back.
     */
    static void startRotationAnimation(SaveResultActivity activity) {
        ValueAnimator ofInt = ValueAnimator.ofInt(0, 45);
        ofInt.setDuration(400);
        ofInt.setInterpolator(new OvershootInterpolator(5.0f));
        ofInt.addUpdateListener(new SaveResultRotationUpdateListener(activity));
        ofInt.addListener(new SaveResultRotationListener(activity));
        ofInt.start();
    }

    static void startResultFadeAnimation(SaveResultActivity activity) {
        // resultView is made visible first so that its alpha changes can be seen.
        activity.resultView.setVisibility(View.VISIBLE);
        activity.fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        activity.fadeOutAnimator.addUpdateListener(new SaveResultFadeOutUpdateListener(activity));
        activity.fadeOutAnimator.addListener(new SaveResultFadeOutListener(activity));
        activity.fadeOutAnimator.setDuration(800);
        activity.fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        activity.fadeInAnimator.addUpdateListener(new SaveResultFadeInUpdateListener(activity));
        activity.fadeInAnimator.addListener(new SaveResultFadeInListener(activity));
        activity.fadeInAnimator.setDuration(800);
        activity.fadeOutAnimator.start();
    }

    /**
     * The start condition reduces to adState == 4. A shown ad then slides from its current Y to 0
     * over 800 ms; in any other state the animation runs from 0 to 0.
     */
    static void moveHuaweiLayoutUp(SaveResultActivity activity) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(
                activity.adState != 1 && activity.adState == 4 ? activity.huaweiLayout.getY() : 0.0f, 0.0f);
        ofFloat.addUpdateListener(new SaveResultHuaweiMoveUpUpdateListener(activity));
        ofFloat.addListener(new SaveResultHuaweiMoveUpListener(activity));
        ofFloat.setDuration(800);
        ofFloat.start();
    }

    static void enableBack(SaveResultActivity activity) {
        activity.backEnabled = true;
    }

    /**
     * adLoadIndex is reset to 0 before it is read, so only the first source in priorityList is
     * considered. If reading it throws, the source defaults to "huawei". Only a case-insensitive
     * "huawei" source starts a load here, and any exception ends the call silently.
     */
    static void loadNextAd(SaveResultActivity activity) {
        activity.adLoadIndex = 0;
        int index = activity.adLoadIndex;
        try {
            if (index >= activity.priorityList.size()) {
                return;
            }
            String source = "huawei";
            try {
                source = activity.priorityList.get(index);
            } catch (Exception e) {
            }
            // Huawei ads are requested at most once every two minutes
            if ("huawei".equalsIgnoreCase(source) && System.currentTimeMillis() - activity.lastHuaweiLoadTime > 120000) {
                activity.nativeAdLoader = new NativeAdLoader.Builder(activity, "HUAWEI_NATIVE_AD_SLOT_ID")
                        .setNativeAdLoadedListener(new SaveResultHuaweiAdLoadedListener(activity)).build();
                activity.nativeAdLoader.loadAd(new AdParam.Builder().build());
                // The timestamp is taken when the request is issued, not when it completes, so a
                // failed load also starts the two-minute wait.
                activity.lastHuaweiLoadTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }
    }

    static void scaleInInnerAd(SaveResultActivity activity) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        ofFloat.addUpdateListener(new SaveResultInnerAdScaleUpdateListener(activity));
        ofFloat.addListener(new SaveResultInnerAdScaleListener(activity));
        ofFloat.setDuration(800);
        ofFloat.start();
    }

    /**
     * Plain decimal with no padding or grouping; 5 gives "5".
     */
    public static String unitFormath(long j) {
        return String.valueOf(j);
    }

    /**
     * The condition passes only for adState 4 with a non-null layout. The ad is then placed so
     * that its Y equals ad_view's height minus the media view's height; for example, 600 and 300
     * give Y 300. Any exception, such as a null media view, is swallowed.
     */
    static void positionHuaweiLayout(SaveResultActivity activity) {
        try {
            int height = activity.ad_view.getHeight();
            int height2 = activity.adMediaView.getHeight();
            if (activity.adState != 1 && (activity.adState <= 1 || activity.adState >= 4)) {
                if (activity.adState == 4 && activity.huaweiLayout != null) {
                    activity.huaweiLayout.setY((float) (height - height2));
                    activity.huaweiLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Running total in seconds from private preferences; returns 0 when nothing has been stored.
     */
    public Long getTotalTime() {
        return Long.valueOf(getSharedPreferences("total_save_time_sf", 0).getLong("total_save_time", 0));
    }

    @Override
    public void onBackPressed() {
        if (this.backEnabled) {
            Intent intent = new Intent(this, Main2Activity.class);
            // 67108864 is FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing Main2Activity
            // are cleared.
            intent.addFlags(67108864);
            boolean showInterstitial = true;
            // If either interstitial has already paused this screen, Main2Activity is told not to
            // show another one.
            if (this.pausedByInterstitial || this.pausedByAfterInterstitial) {
                showInterstitial = false;
            }
            intent.putExtra("isShowInterstitialAd", showInterstitial);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Records in local stats that the battery saver screen has been entered.
        SharedPrefsProvider.getLocalStatShared(this).edit().putBoolean("is_go_in_battery_saver", true).apply();
        this.interstitialShown = false;
        this.pausedByInterstitial = false;
        this.adState = 0;
        this.animationStage = 0;
        PBApplication pBApplication = (PBApplication) getApplication();
        InterstitialAdManager adManager = InterstitialAdManager.initInstance(this);
        // The show counter is updated whenever ads are available, whether or not showAd succeeds.
        // That result alone decides whether onCreate schedules the done animation itself.
        if (adManager.hasInterstitialAds()) {
            this.interstitialShown = adManager.showAd(AdWrapper.AdSourceType.All, null);
            updateInterstitialTimes();
        }
        this.backEnabled = false;
        this.from_source = getIntent().getStringExtra("from");
        if (!"consump_app".equals(this.from_source)) {
            sendBroadcast(new Intent("action_remove_optimizable"));
        }
        setContentView(R.layout.activity_save_result);
        try {
            this.priorityList = PriorityListManager.initInstance(getApplicationContext(), (PBApplication) getApplication()).getPriorityList(getApplicationContext(), "SAVE_RESULT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.priorityList == null || this.priorityList.size() == 0) {
            this.priorityList = new ArrayList<>();
            this.priorityList.add("admob");
        }
        this.resultInfoLayout = findViewById(R.id.result_info_layout);
        this.ad_view = findViewById(R.id.ad_view);
        this.resultView = findViewById(R.id.result_view);
        this.resultScroll = findViewById(R.id.result_scroll);
        this.adLayoutInner = findViewById(R.id.adlayout_inner);
        this.huaweiInnerLayout = (LinearLayout) findViewById(R.id.layout_huawei_inner);
        this.blankView = findViewById(R.id.blank_view);
        // The empty listener makes the blank view clickable, so it consumes taps instead of
        // passing them to views beneath it.
        this.blankView.setOnClickListener((view) -> {
        });

        // The ad held by the application is taken and cleared there, so it is displayed only once.
        if (pBApplication.getHuaweiNativeAd() != null) {
            this.nativeAd = pBApplication.getHuaweiNativeAd();
            pBApplication.setHuaweiNativeAd(null);
            showHuaweiAd(this.nativeAd);
        }
        this.flickerView = findViewById(R.id.flicker_view);
        this.layout_done = findViewById(R.id.layout_done);
        this.twinkleView = findViewById(R.id.twinkle_view);
        this.rotationView = findViewById(R.id.rotation_view);
        this.hollowCircleBg = findViewById(R.id.hollow_circle_bg);
        BatteryUtils.setbgSvg((ImageView) findViewById(R.id.junk_clean_img), this, R.xml.selected2_icon, 40.0f, BatteryUtils.getIntColor(this, R.attr.icon_color));
        int[] iArr = {R.attr.main_color};
        // Resolves the theme's main color, falling back to battery_green_light. The TypedArray
        // must be recycled after it is read.
        TypedArray obtainStyledAttributes = getTheme().obtainStyledAttributes(iArr);
        int i = getResources().getColor(R.color.battery_green_light);
        int color = obtainStyledAttributes.getColor(0, i);
        obtainStyledAttributes.recycle();
        FontIconDrawable inflate = FontIconDrawable.inflate(this, R.xml.hollow_circle_icon);
        inflate.setTextColor(color);
        inflate.setTextSize(BatteryUtils.dpToPx(this, 128));
        this.hollowCircleBg.setBackgroundDrawable(inflate);
        long longExtra = getIntent().getLongExtra("save_time", 0);
        this.save_time_seconds = longExtra / 1000;
        // A negative extra hides both panel texts. The truncated seconds may also be negative; for
        // example, -5000 ms gives -5.
        if (longExtra < 0) {
            findViewById(R.id.first_panel_text).setVisibility(View.GONE);
            findViewById(R.id.second_panel_text).setVisibility(View.GONE);
        }
        this.second_panel_text = (TextView) findViewById(R.id.second_panel_text);
        this.current_clean_size = (TextView) findViewById(R.id.current_clean_size);
        // This must run after save_time_seconds is set. It adds the value to the stored total and
        // saves it, so it runs only on first creation; a recreated screen shows the stored total.
        if (bundle == null) {
            setTotalTimeView();
        } else {
            this.recreated = true;
            this.second_panel_text.setText(secToTimeH(getTotalTime().longValue()));
        }
        setCurrentTimeView();

        // Flag 1 is BIND_AUTO_CREATE; the result record is written once the connection callback
        // runs.
        bindService(new Intent(this, PowerBatteryRemoteService.class), this.serviceConnection, 1);
        // Reads the same extra again and gives the same seconds as before.
        this.save_time_seconds = getIntent().getLongExtra("save_time", 0) / 1000;
        this.second_panel_text = (TextView) findViewById(R.id.second_panel_text);
        this.current_clean_size = (TextView) findViewById(R.id.current_clean_size);
        this.img_back_icon_save_result = findViewById(R.id.img_back_icon_save_result);
        this.img_back_icon_save_result.setOnClickListener((view) -> {
            SaveResultActivity.this.onBackPressed();
        });
        // With no interstitial, the done animation starts after 400 ms. Measuring resultScroll in
        // that same task lets layout finish first; 8 is View.GONE. adLayoutInner is then given
        // match-parent width (-1) and the measured height, but it stays hidden.
        if (!this.interstitialShown) {
            new Handler().postDelayed(() -> {
                SaveResultActivity.startDoneAnimation(SaveResultActivity.this);
                if (SaveResultActivity.this.resultScroll != null && SaveResultActivity.this.resultScroll.getVisibility() != 8) {
                    SaveResultActivity.this.adLayoutHeight = SaveResultActivity.this.resultScroll.getHeight();
                }
                SaveResultActivity.this.adLayoutInner.setLayoutParams(new LinearLayout.LayoutParams(-1, SaveResultActivity.this.adLayoutHeight));
                SaveResultActivity.this.adLayoutInner.setVisibility(View.GONE);
            }, 400);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscription made in onResume, if it exists.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            // unbindService throws if no binding exists; that exception is swallowed.
            unbindService(this.serviceConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void onEventMainThread(ResultEvent resultEvent) {
        this.shouldGoBack = true;
    }

    public void onEventMainThread(BackEvent backEvent) {
    }

    /**
     * Logs under "result_page_ad" and records which interstitial, if any, caused this pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("result_page_ad", "\u7701\u7535\u7ed3\u679c\u9875onPause");
        if (this.interstitialShown) {
            Log.d("result_page_ad", "\u7701\u7535\u7ed3\u679c\u9875\u63d2\u5c4f\u5f15\u53d1onPause");
            this.pausedByInterstitial = true;
        }
        if (this.afterInterstitialShown) {
            Log.d("result_page_ad", "\u7701\u7535\u7ed3\u679c\u9875\u4e4b\u540e\u8865\u63d2\u5c4f\u5f15\u53d1onPause");
            this.pausedByAfterInterstitial = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("result_page_ad", "\u7701\u7535\u7ed3\u679c\u9875onResume");
        // The later interstitial has ended, so this screen leaves for Main2Activity, using the
        // same flags and extra as onBackPressed.
        if (this.afterInterstitialShown) {
            Log.d("result_page_ad", "\u7701\u7535\u7ed3\u679c\u9875\u4e4b\u540e\u63d2\u5c4f\u5c55\u793a\u7ed3\u675f\u56de\u6765\uff0c\u76f4\u63a5\u9000\u51fa");
            this.afterInterstitialShown = false;
            Intent intent = new Intent(this, Main2Activity.class);
            intent.addFlags(67108864);
            boolean showInterstitial = true;
            if (this.pausedByInterstitial || this.pausedByAfterInterstitial) {
                showInterstitial = false;
            }
            intent.putExtra("isShowInterstitialAd", showInterstitial);
            startActivity(intent);
            finish();
        } else {
            Log.d("result_page_ad", "\u6ca1\u6709\u7701\u7535\u7ed3\u679c\u9875\u4e4b\u540e\u63d2\u5c4f\u5c55\u793a");
            // Restarts the done animation once, after 200 ms, when the first interstitial paused
            // the screen. Clearing interstitialShown stops later resumes from restarting it.
            if (this.interstitialShown && this.pausedByInterstitial) {
                Log.d("result_page_ad", "\u7701\u7535\u7ed3\u679c\u9875\u52a8\u753b\u4e4b\u524d\u63d2\u5c4f\u5c55\u793a\u56de\u6765\uff0c\u51c6\u5907\u91cd\u65b0\u5f00\u59cb\u52a8\u753b");
                this.interstitialShown = false;
                new Handler().postDelayed(() -> {
                    SaveResultActivity.startDoneAnimation(SaveResultActivity.this);
                    if (SaveResultActivity.this.resultScroll != null && SaveResultActivity.this.resultScroll.getVisibility() != 8) {
                        SaveResultActivity.this.adLayoutHeight = SaveResultActivity.this.resultScroll.getHeight();
                    }
                    SaveResultActivity.this.adLayoutInner.setLayoutParams(new LinearLayout.LayoutParams(-1, SaveResultActivity.this.adLayoutHeight));
                    SaveResultActivity.this.adLayoutInner.setVisibility(View.GONE);
                }, 200);
            }
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        // onBackPressed does nothing until backEnabled is set, but the flag is cleared anyway. A
        // ResultEvent that arrives before back is enabled therefore leads to no navigation.
        if (this.shouldGoBack) {
            onBackPressed();
            this.shouldGoBack = false;
        }
    }

    /**
     * Writes the total synchronously with commit, then posts a TimeTracker with the new total on
     * the EventBus. Returns false if anything throws.
     */
    public Boolean saveTotalTime(long j) {
        try {
            SharedPreferences.Editor edit = getSharedPreferences("total_save_time_sf", 0).edit();
            edit.putLong("total_save_time", j);
            edit.commit();
            TimeTracker timeTracker = new TimeTracker();
            timeTracker.setTime(j);
            EventBus.getDefault().post(timeTracker);
            return Boolean.valueOf(true);
        } catch (Exception e) {
            return Boolean.valueOf(false);
        }
    }

    /**
     * Formats seconds as optional hours plus minutes, rounding any partial minute up. Zero or less
     * gives "0" with the minute unit. For example, 90 s gives 1 minute plus remainder 30, so 2
     * minutes. For 3725 s, 62 minutes split into 1 hour and 2 minutes, and the 5 leftover seconds
     * round that up to "1 <hour> 3 <minute>".
     */
    public String secToTimeH(long j) {
        StringBuilder sb;
        if (j <= 0) {
            return "0 " + getString(R.string.main_text_minute_unit);
        }
        long j3 = j / 60;
        if (j3 < 60) {
            if (j % 60 != 0) {
                j3 += 1;
            }
            sb = new StringBuilder();
        } else {
            long j6 = j3 / 60;
            j3 %= 60;
            if (j - (3600 * j6) - (60 * j3) != 0) {
                j3 += 1;
            }
            sb = new StringBuilder();
            sb.append(unitFormath(j6));
            sb.append(" ");
            sb.append(getString(R.string.main_text_hour_unit));
            sb.append(" ");
        }
        sb.append(unitFormath(j3));
        sb.append(" ");
        sb.append(getString(R.string.main_text_minute_unit));
        return sb.toString();
    }

    /**
     * At zero it hides the time views and shows the "optimized" text. Otherwise it shows the
     * formatted time and fills the hour and minute fields, padding values below 10 with a leading
     * zero and rounding minutes up. For example, 3725 s gives hours 1 and remainder 125, whose 5
     * leftover seconds make 3 minutes, so the fields read "01" and "03".
     */
    public void setCurrentTimeView() {
        if (this.save_time_seconds == 0) {
            this.current_clean_size.setVisibility(View.GONE);
            findViewById(R.id.current_description).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.description_text)).setText(R.string.activity_result_optimized);
            findViewById(R.id.linear_time).setVisibility(View.GONE);
            return;
        }
        this.current_clean_size.setVisibility(0);
        findViewById(R.id.current_description).setVisibility(0);
        this.current_clean_size.setText(secToTimeH(this.save_time_seconds));
        ((TextView) findViewById(R.id.description_text)).setText(R.string.activity_result_saved_time);
        findViewById(R.id.linear_time).setVisibility(0);

        long j = this.save_time_seconds;
        long j2 = j / 3600;
        long j3 = j % 3600;
        long j4 = j3 % 60;
        long j5 = j4 != 0 ? (j3 / 60) + 1 : j3 / 60;
        TextView textView = (TextView) findViewById(R.id.text_hour);
        TextView textView2 = (TextView) findViewById(R.id.text_minute);
        String str = "0";
        textView.setText(j2 < 10 ? str.concat(String.valueOf(j2)) : String.valueOf(j2));
        if (j5 < 10) {
            textView2.setText(str.concat(String.valueOf(j5)));
        } else {
            textView2.setText(String.valueOf(j5));
        }
    }

    /**
     * Adds this run to the stored total, shows it, and saves it. For example, a stored 600 plus
     * 125 gives 725, which is shown as 13 minutes because 12 minutes plus 5 seconds rounds up.
     */
    public void setTotalTimeView() {
        long longValue = getTotalTime().longValue() + this.save_time_seconds;
        this.second_panel_text.setText(secToTimeH(longValue));
        saveTotalTime(longValue);
    }

    /**
     * Keeps a JSON object with a date and a show count. The date is overwritten with today's
     * value, and the count is incremented from whatever is stored, or set to 1 when absent. Parse
     * errors are printed and nothing is written.
     */
    public void updateInterstitialTimes() {
        SharedPreferences localStatShared = SharedPrefsProvider.getLocalStatShared(this);
        try {
            String string = localStatShared.getString("save_result_page_interstitial_times", "");
            JSONObject jSONObject = !TextUtils.isEmpty(string) ? new JSONObject(string) : new JSONObject();
            jSONObject.put("date", BatteryUtils.getDateStringForToday());
            if (jSONObject.has("times")) {
                jSONObject.put("times", jSONObject.getInt("times") + 1);
            } else {
                jSONObject.put("times", 1);
            }
            localStatShared.edit().putString("save_result_page_interstitial_times", jSONObject.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
