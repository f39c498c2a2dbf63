/*
 * Displays a weekly battery report that arrives as a serialized intent extra, along with a login
 * button, a native ad and up to three top apps. onCreate binds PowerBatteryRemoteService. Once it
 * connects, a worker thread fills dailyUsageList, maxConsume and appUsageList from the report,
 * asks the service for the week seven days earlier and, when that week is found, builds
 * currentWeekReport, then posts message 0 to UiHandler. The handler runs on the main thread, looks
 * up and fills the report views and hides the loading layout, so those view fields stay null until
 * it has run. onResume requests an ad at most once per ten minutes, and NativeAdListener binds it
 * into the inflated ad layout when it loads.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.AppUtils;
import unnamed.SharedPrefsProvider;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import unnamed.IBatteryService;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.activity.MainActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.bean.DailyUsageItem;
import com.fentedex.battery.sns.bean.WeekReportInfo;
import com.fentedex.battery.sns.client.DeviceDataClient;
import com.fentedex.battery.sns.facebook.FacebookHelper;
import com.fentedex.battery.sns.model.database.CenterMessageBean;
import com.fentedex.battery.sns.model.database.DailyAppUsageListBean;
import com.fentedex.battery.sns.view.LineWeekChangeView;
import unnamed.DeviceInfo;
import unnamed.AppInfo;
import com.fentedex.battery.view.ChartLineWithBgView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WeeklyDetailsActivity extends BaseActivity {
    private LineWeekChangeView                saveChangeView;
    private TextView                          consumeMaxText;
    private TextView                          consumeAverageText;
    private TextView                          totalConsumeText;
    private TextView                          weekTotalSaveText;
    private TextView                          weekAverageSaveText;
    private TextView                          cersTotalText;
    private ProfilePictureView                profileView;
    private CallbackManager                   callbackManager;
    /**
     * Left package-private and unset until UiHandler runs; the login callback checks it for null
     * because a login can finish before the report is drawn.
     */
    TextView                                  userNameText;
    private ChartLineWithBgView               weeklyChart;
    private View                              loadingLayout;

    /**
     * Highest parsed daily consume value, raised by consumeMaxAndAverage on the worker thread;
     * because it starts at zero, all-negative or unparsable input leaves it at 0.
     */
    private double                            maxConsume        = 0;
    /**
     * Overwritten from friendWeekReport.totalConsume in UiHandler; the displayed daily average is
     * this value divided by seven.
     */
    private double                            totalConsume      = 0;
    private TextView                          weekRangeText;
    private TextView                          deviceModelText;
    /**
     * Chart data in the reverse of the report's order, because each converted day is inserted at
     * index 0; the list only grows, so every call to consumeMaxAndAverage appends more entries.
     */
    private ArrayList<DailyAppUsageListBean>  dailyUsageList    = new ArrayList<DailyAppUsageListBean>();
    /**
     * Result of the service lookup for the earlier week; when it or its content is null,
     * currentWeekReport stays null and the comparison values fall back to zero.
     */
    private CenterMessageBean                 centerMessage     = null;
    /**
     * Report built from the earlier week's stored content; its saveTotal feeds the first and third
     * arguments of setNmuber.
     */
    private WeekReportInfo                    currentWeekReport = null;
    /**
     * Report passed in as the data extra; when it is null after the service connects, the activity
     * finishes instead of loading anything.
     */
    private WeekReportInfo                    friendWeekReport  = null;
    /**
     * Value of the from extra; only the value toolbar changes back navigation.
     */
    private String                            fromSource;

    /**
     * Set on connect and cleared on disconnect; onDestroy unbinds only while it is non-null.
     */
    private IBatteryService               remoteService     = null;
    /**
     * onServiceConnected is delivered on the main thread, so the report lookup and remote calls
     * are moved to a new thread, and their results come back through uiHandler.
     */
    private ServiceConnection                 serviceConnection = new ServiceConnection() {
                                                                    @Override
                                                                    public final void onServiceConnected(ComponentName name,
                                                                            IBinder service) {
                                                                        // asInterface wraps the binder so that
                                                                        // isExistWeekData can be called on it from the
                                                                        // worker thread.
                                                                        remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
                                                                        if (getIntent().hasExtra("data")) {
                                                                            friendWeekReport = (WeekReportInfo) getIntent()
                                                                                    .getSerializableExtra("data");
                                                                        }
                                                                        if (friendWeekReport != null) {
                                                                            new Thread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // Device id saved earlier under
                                                                                    // friend_info_deviceid; when none is stored, the
                                                                                    // empty default is passed on unchanged.
                                                                                    String deviceid = SharedPrefsProvider
                                                                                            .getLocalStatShared(WeeklyDetailsActivity.this)
                                                                                            .getString("friend_info_deviceid",
                                                                                                    "");
                                                                                    // The devices entry of the returned map is later
                                                                                    // handed to getWeekReportInfo; a missing entry
                                                                                    // yields null there.
                                                                                    Map devices = (Map) DeviceDataClient
                                                                                            .getUserDeviceInfo(deviceid)
                                                                                            .get("devices");
                                                                                    // Must finish before the handler message is sent,
                                                                                    // since UiHandler reads dailyUsageList and
                                                                                    // maxConsume directly.
                                                                                    consumeMaxAndAverage(friendWeekReport.dailyUsage);
                                                                                    appUsageList = friendWeekReport.appUsage;
                                                                                    // 604800000 ms is 7 × 24 × 3600 × 1000, one week, so
                                                                                    // getWeekDate receives a time seven days before the
                                                                                    // report's weekTime; any failure, including a null
                                                                                    // remoteService after a disconnect, is printed and
                                                                                    // leaves centerMessage unchanged.
                                                                                    try {
                                                                                        // Look up the report of the previous week.
                                                                                        centerMessage = remoteService
                                                                                                .isExistWeekData(
                                                                                                        DeviceDataClient
                                                                                                                .getWeekDate(friendWeekReport.weekTime
                                                                                                                        - 604800000L),
                                                                                                        2);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                    // Only non-null content is handed to
                                                                                    // getWeekReportInfo, together with this device's
                                                                                    // Android ID and the devices map.
                                                                                    if (centerMessage != null
                                                                                            && centerMessage.content != null) {
                                                                                        currentWeekReport = DeviceDataClient
                                                                                                .getWeekReportInfo(AppInfo.getAndroidID(WeeklyDetailsActivity.this),
                                                                                                        centerMessage.content,
                                                                                                        devices);
                                                                                    }
                                                                                    // Sent whether or not the earlier-week lookup
                                                                                    // succeeded; UiHandler does not inspect the message
                                                                                    // code.
                                                                                    uiHandler.sendEmptyMessage(0);
                                                                                }
                                                                            })
                                                                                    .start();
                                                                        } else {
                                                                            // Without a report there is nothing to draw, so the
                                                                            // activity closes; the binding is still released in
                                                                            // onDestroy because remoteService was already set.
                                                                            finish();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public final void onServiceDisconnected(ComponentName name) {
                                                                        // Clearing this makes onDestroy skip unbindService
                                                                        // after the service connection is lost.
                                                                        remoteService = null;
                                                                    }
                                                                };

    /**
     * Created during construction on the main thread, so the no-argument Handler binds to the main
     * looper, and handleMessage can touch views.
     */
    private UiHandler                         uiHandler         = new UiHandler(this);

    /**
     * Called at the end of UiHandler.handleMessage to hide the loading overlay made visible in
     * onCreate.
     */
    public void animationGo() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Converts each DailyUsageItem into a DailyAppUsageListBean for the chart and tracks the
     * largest consume value; no average is computed here, because UiHandler derives it from
     * totalConsume. For consume values 3.5, 7.2 and x, maxConsume becomes 7.2 and dailyUsageList
     * ends as [x, 7.2, 3.5].
     */
    public void consumeMaxAndAverage(ArrayList<DailyUsageItem> dailyItemsList) {

        // A null list adds nothing and leaves maxConsume unchanged.
        if (dailyItemsList != null) {
            for (int i = 0; i < dailyItemsList.size(); i++) {
                DailyAppUsageListBean dailyItem = new DailyAppUsageListBean();
                dailyItem.consume = dailyItemsList.get(i).consume;
                dailyItem.day = dailyItemsList.get(i).day;
                // A value that Double.valueOf cannot parse only skips the maximum check; the item
                // is still added below.
                try {
                    double itemConsume = Double.valueOf(dailyItem.consume);
                    if (maxConsume < itemConsume) {
                        maxConsume = itemConsume;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Inserting at the front reverses the order of the report's days.
                dailyUsageList.add(0, dailyItem);
            }
        }
    }

    /**
     * Container for the native ad; onAdLoaded makes it visible once an ad arrives.
     */
    private LinearLayout                      adContainer;
    private NativeAd                          nativeAd;
    /**
     * Holds the return value of inflate called with a non-null root, which is that root itself, so
     * this refers to the same layout as adContainer.
     */
    private LinearLayout                      adView;
    private AdChoicesView                     adChoicesView;

    /**
     * Binds a loaded NativeAd into adView. The texts and icon come from the ad, the media view is
     * sized from the cover image, and an AdChoices icon is pinned to the top right of
     * layout_fb_image. The whole view is registered for clicks last, after its children are in
     * place.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        // Returns false so touches are never consumed and still reach the ad's own click handling.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getId();
                        break;
                }
                return false;
            }
        });

        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout frameLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Download and display the ad icon.
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        // Scales the cover to the full screen width and caps its height at a third of the screen.
        // For a 1080×1920 screen and a 1200×628 cover, the ratio is 0.9 and the height 565, under
        // the 640 cap; a 600×600 cover gives 1080, which is capped to 640.
        NativeAd.Image cover = nativeAd.getAdCoverImage();
        int width = cover.getWidth();
        int height = cover.getHeight();
        // Takes the display's pixel metrics, so the media width matches the whole screen rather
        // than the container.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int nativeAdWidth = dm.widthPixels;
        int nativeAdHeight = dm.heightPixels;
        // The division is done in double so the ratio keeps its fraction; a zero cover width makes
        // the ratio infinite, and min then picks the screen-third cap when the cover height is
        // positive.
        double aspetRatio = nativeAdWidth / (double) width;
        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(nativeAdWidth, Math.min((int) (aspetRatio * height), nativeAdHeight / 3)));

        nativeAdMedia.setNativeAd(nativeAd);

        // Add adChoices icon
        adChoicesView = new AdChoicesView(WeeklyDetailsActivity.this, nativeAd, true);
        // 24 dp converted to pixels for the current density, used for both sides of the AdChoices
        // icon.
        int size = BatteryUtils.dpToPx(this, 24);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        frameLayout.addView(adChoicesView, lp);
        // Register the ad view to listen for clicks.
        nativeAd.registerViewForInteraction(adView);
    }

    /**
     * Reacts only to loads; errors, impressions and clicks are ignored, so a failed load leaves
     * the container as it was.
     */
    final class NativeAdListener implements AdListener {

        @Override
        public void onAdLoaded(Ad ad) {
            // The identity check ignores callbacks from an earlier NativeAd that onResume has
            // since replaced.
            if (nativeAd != null && nativeAd == ad) {
                if (adContainer != null) {
                    adContainer.setVisibility(View.VISIBLE);
                    // Releases any earlier registration before inflateAd registers adView again.
                    nativeAd.unregisterView();
                    inflateAd(nativeAd, adView);
                    // Replaces the listener set inside inflateAd with one that also returns false,
                    // so touches still pass through.
                    nativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    v.getId();
                                    break;
                            }
                            return false;
                        }
                    });
                }
            }

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

    }

    /**
     * Time of the last ad request; with zero, the first onResume always requests an ad, since the
     * current time minus 0 far exceeds ten minutes.
     */
    private long lastAdLoadTime = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the CallbackManager can deliver the LoginButton's result to the
        // callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // Only when the activity is opened with from set to toolbar is MainActivity started with
        // CLEAR_TOP, so back leads there; in every case this activity then finishes.
        if ("toolbar".equals(fromSource)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be initialized before the CallbackManager and LoginButton below are used.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_weeklydetails);
        fromSource = getIntent().getStringExtra("from");
        loadingLayout = findViewById(R.id.loading_layout_usage);
        // Stays visible until UiHandler calls animationGo; if the report is missing, the activity
        // finishes instead.
        loadingLayout.setVisibility(View.VISIBLE);
        Intent i;
        i = new Intent(this, PowerBatteryRemoteService.class);
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected then drives all report
        // loading.
        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

        ((TextView) findViewById(R.id.weeklydetails_item).findViewById(R.id.tv_center_title))
                .setText(R.string.activity_title_week_report);

        BatteryUtils.setSvg(
                (TextView) findViewById(R.id.weeklydetails_item).findViewById(R.id.image_back_center),
                this, R.xml.back_icon, 24.0F);
        findViewById(R.id.weeklydetails_item).findViewById(R.id.img_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        LoginButton authButton = (LoginButton) findViewById(R.id.fb_login);
        // Requests user_friends so that, after login, the friend list can be asked for along with
        // the name.
        authButton.setReadPermissions("user_friends");
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Hides the prompt that UiHandler shows when the report needs a login and no token
                // exists.
                findViewById(R.id.ll_not_login).setVisibility(View.GONE);
                FacebookHelper helper = new FacebookHelper(WeeklyDetailsActivity.this);
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null) {
                    // Which fields are requested depends on whether user_friends was actually
                    // granted: friends and name with it, name only without it.
                    String[] permissions = null;
                    if (helper.isExistFBPermission("user_friends")) {
                        permissions = new String[] { "friends", "name" };
                    } else {
                        permissions = new String[] { "name" };
                    }
                    helper.getFBUserInfo(new FacebookHelper.FacebookUserInfoCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            try {
                                // Stored under friend_info_fb so UiHandler can show the name later
                                // when the report has no userInfo; commit writes synchronously.
                                SharedPrefsProvider
                                        .getLocalStatShared(WeeklyDetailsActivity.this)
                                        .edit()
                                        .putString("friend_info_fb", json.toString())
                                        .commit();
                                // userNameText is null when login finishes before UiHandler has
                                // run; the stored JSON still covers that case.
                                if (userNameText != null && json.has("name")) {
                                    userNameText.setText(json.getString("name"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onfail(String mes) {

                        }
                    }, permissions);

                    // The profile picture uses the token's user id right away, independent of the
                    // user-info request.
                    if (profileView != null) {
                        profileView.setProfileId(token.getUserId());
                    }
                }

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

        // Broadcast with the action action_remove_weekly_report on every creation of this
        // activity.
        Intent filter = new Intent("action_remove_weekly_report");
        sendBroadcast(filter);

        adContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once here; onAdLoaded refills it each time a newer ad loads.
        adView = (LinearLayout) inflater.inflate(R.layout.facebook_health_charge_native_ads, adContainer);
    }

    @Override
    public void onDestroy() {
        // unbindService throws if the connection is not bound, so the guard and the catch keep
        // onDestroy reaching super.onDestroy.
        try {
            if (remoteService != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ads are requested only when any of the three listed packages is installed, checked again
        // on every resume.
        boolean needFacebook = AppUtils.isAppInstalled(this, "com.facebook.katana") || AppUtils.isAppInstalled(this, "com.facebook.lite")
                || AppUtils.isAppInstalled(this, "com.instagram.android");

        if (needFacebook) {
            // 60000 × 10 = 600000 ms, so a resume within ten minutes of the last request keeps the
            // current ad.
            if (System.currentTimeMillis() - lastAdLoadTime > 60000 * 10) {
                // Each request creates a new NativeAd and listener; late callbacks for the
                // replaced ad are dropped by the identity check in onAdLoaded.
                nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
                nativeAd.setAdListener(new NativeAdListener());
                // Requests the ad with all media cached.
                nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                // The timestamp is set when the load is requested, so a new ad is not
                // created again for ten minutes.
                lastAdLoadTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Static, with a weak reference, so a pending message does not keep a finished activity alive;
     * messages for a collected activity are dropped.
     */
    static final class UiHandler extends Handler {

        private WeakReference<Activity> activityRef;

        UiHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            final Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Everything, including animationGo at the end, sits in one try, so an exception
            // anywhere stops the remaining steps and leaves the loading layout visible.
            try {
                final WeeklyDetailsActivity weeklyActivity = (WeeklyDetailsActivity) activity;
                // Without a report, no view is filled and only animationGo runs.
                if (weeklyActivity.friendWeekReport != null) {
                    // The login prompt appears only when the report asks for a login and there is
                    // no current access token; the login callback hides it again.
                    if (weeklyActivity.friendWeekReport.needLogin && AccessToken.getCurrentAccessToken() == null) {
                        weeklyActivity.findViewById(R.id.ll_not_login).setVisibility(View.VISIBLE);
                    }
                    weeklyActivity.profileView = (ProfilePictureView) weeklyActivity.findViewById(R.id.weeklydetails_img);
                    weeklyActivity.weekRangeText = (TextView) weeklyActivity.findViewById(R.id.tv_week_range);
                    weeklyActivity.userNameText = (TextView) weeklyActivity.findViewById(R.id.weeklydetails_name);
                    weeklyActivity.deviceModelText = (TextView) weeklyActivity.findViewById(R.id.weeklydetails_device);
                    // Shows this device's model, not one taken from the report.
                    weeklyActivity.deviceModelText.setText(DeviceInfo.getDeviceModel());

                    // The report's user info takes priority; otherwise the logged-in user's id and
                    // the name saved by the login callback are used. A missing or unparsable
                    // stored value throws inside the inner try and leaves the name unset.
                    if (weeklyActivity.friendWeekReport.userInfo != null) {
                        if (weeklyActivity.friendWeekReport.userInfo.fbId != null) {
                            weeklyActivity.profileView.setProfileId(weeklyActivity.friendWeekReport.userInfo.fbId);
                        }
                        if (weeklyActivity.friendWeekReport.userInfo.userName != null) {
                            weeklyActivity.userNameText.setText(weeklyActivity.friendWeekReport.userInfo.userName);
                        }
                    } else {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            weeklyActivity.profileView.setProfileId(AccessToken.getCurrentAccessToken().getUserId());
                            String friend_fb_name = SharedPrefsProvider.getLocalStatShared(weeklyActivity).getString("friend_info_fb", "");
                            try {
                                JSONObject json = new JSONObject(friend_fb_name);
                                if (json.has("name")) {
                                    weeklyActivity.userNameText.setText(json.getString("name"));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    try {
                        // getWeekTime returns a per-day array, and its first and seventh entries
                        // bound the range, formatted as MM/dd with an English locale so the output
                        // does not follow the device locale; any failure leaves the range text
                        // unset.
                        long[] weekDate = DeviceDataClient.getWeekTime(weeklyActivity.friendWeekReport.weekTime);
                        long start = weekDate[0];
                        long end = weekDate[6];
                        SimpleDateFormat format = new SimpleDateFormat("MM/dd", Locale.ENGLISH);
                        String dateStart = format.format(new Date(start));
                        String dateEnd = format.format(new Date(end));
                        weeklyActivity.weekRangeText.setText(dateStart + " - " + dateEnd);
                    } catch (Exception e) {

                    }

                    weeklyActivity.consumeMaxText = (TextView) weeklyActivity.findViewById(R.id.tv_consume_max);
                    weeklyActivity.totalConsumeText = (TextView) weeklyActivity.findViewById(R.id.tv_total_consume);
                    weeklyActivity.consumeAverageText = (TextView) weeklyActivity.findViewById(R.id.tv_consume_average);
                    weeklyActivity.weeklyChart = (ChartLineWithBgView) weeklyActivity.findViewById(R.id.weeklydetails_brokenline);

                    try {
                        // Chart exceptions are printed and do not stop the remaining views from
                        // being filled.
                        weeklyActivity.weeklyChart.setZheXian(weeklyActivity.dailyUsageList, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Values up to 1000 keep one decimal, and larger ones are truncated to an
                        // integer: 12.34 shows as 12.3 and 1234.9 as 1234.
                        if (weeklyActivity.maxConsume <= 1000) {
                            DecimalFormat format = new DecimalFormat("0.0");
                            weeklyActivity.consumeMaxText
                                    .setText(format.format(weeklyActivity.maxConsume) + "");
                        } else {
                            weeklyActivity.consumeMaxText
                                    .setText(new Double(weeklyActivity.maxConsume).intValue() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The total comes straight from the report, not from summing
                        // dailyUsageList.
                        weeklyActivity.totalConsume = weeklyActivity.friendWeekReport.totalConsume;
                        if (weeklyActivity.totalConsume <= 1000) {
                            DecimalFormat format = new DecimalFormat("0.0");
                            weeklyActivity.totalConsumeText
                                    .setText(format.format(weeklyActivity.totalConsume) + "");
                        } else {
                            weeklyActivity.totalConsumeText.setText(new Double(weeklyActivity.totalConsume).intValue()
                                    + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Always divides by seven, however many days the report lists: a total of
                        // 70 shows 10.0, and 7700 gives 1100, which shows as 1100.
                        double average = weeklyActivity.totalConsume / 7;
                        if (average <= 1000) {
                            DecimalFormat format = new DecimalFormat("0.0");
                            weeklyActivity.consumeAverageText.setText(format.format(average) + "");

                        } else {
                            weeklyActivity.consumeAverageText.setText(new Double(average).intValue() + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    weeklyActivity.saveChangeView = (LineWeekChangeView) weeklyActivity.findViewById(R.id.lc_save);

                    // Both comparison values are integer averages per day, so a saveTotal of 50
                    // becomes 7. The earlier-week report supplies the first value and the
                    // passed-in report the second, each falling back to 0 when absent.
                    int cursave_this = (weeklyActivity.currentWeekReport != null && weeklyActivity.currentWeekReport.userInfo != null
                            ? weeklyActivity.currentWeekReport.userInfo.saveTotal : 0);
                    cursave_this /= 7;
                    int cursave_last = (weeklyActivity.friendWeekReport.userInfo != null
                            ? weeklyActivity.friendWeekReport.userInfo.saveTotal : 0);
                    cursave_last /= 7;
                    try {
                        // setNmuber receives the two daily averages followed by the two raw totals
                        // in the same order.
                        weeklyActivity.saveChangeView.setNmuber(cursave_this, cursave_last, (weeklyActivity.currentWeekReport != null
                                && weeklyActivity.currentWeekReport.userInfo != null ? weeklyActivity.currentWeekReport.userInfo.saveTotal : 0),
                                (weeklyActivity.friendWeekReport.userInfo != null ? weeklyActivity.friendWeekReport.userInfo.saveTotal
                                        : 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    weeklyActivity.weekTotalSaveText = (TextView) weeklyActivity.findViewById(R.id.week_total_save);
                    // Both save texts show 0 when the report has no userInfo.
                    weeklyActivity.weekTotalSaveText.setText((weeklyActivity.friendWeekReport.userInfo != null
                            ? String.valueOf(weeklyActivity.friendWeekReport.userInfo.saveTotal) :
                            "0") + "");

                    weeklyActivity.weekAverageSaveText = (TextView) weeklyActivity.findViewById(R.id.week_aver_save);
                    // Integer division, so a saveTotal of 20 shows as 2.
                    weeklyActivity.weekAverageSaveText.setText((weeklyActivity.friendWeekReport.userInfo != null
                            ? String.valueOf(weeklyActivity.friendWeekReport.userInfo.saveTotal / 7) : "0")
                            + "");

                    weeklyActivity.cersTotalText = (TextView) weeklyActivity.findViewById(R.id.tv_cers_total_this);
                    // Shown as an integer count, or 0 without userInfo.
                    int cerstotal = weeklyActivity.friendWeekReport.userInfo != null
                            ? weeklyActivity.friendWeekReport.userInfo.cersTotal : 0;
                    weeklyActivity.cersTotalText.setText(cerstotal + "");

                    // The app views are looked up again on every handled message, replacing the
                    // fields written by any earlier run.
                    weeklyActivity.appUsageLayout = weeklyActivity.findViewById(R.id.ll_app_usage);
                    weeklyActivity.appUsageItemOne = weeklyActivity.findViewById(R.id.ll_app_usage_item_one);
                    weeklyActivity.appIconOne = (ImageView) weeklyActivity.findViewById(R.id.iv_item_image_one);
                    weeklyActivity.appPackageOne = (TextView) weeklyActivity.findViewById(R.id.tv_app_usage_package_one);
                    weeklyActivity.appDaysOne = (TextView) weeklyActivity.findViewById(R.id.tv_app_usage_day_one);
                    weeklyActivity.appConsumeOne = (TextView) weeklyActivity.findViewById(R.id.tv_app_usage_consume_one);
                    weeklyActivity.appUsageItemTwo = weeklyActivity.findViewById(R.id.ll_app_usage_item_two);
                    weeklyActivity.appIconTwo = (ImageView) weeklyActivity.findViewById(R.id.iv_item_image_two);
                    weeklyActivity.appPackageTwo = (TextView) weeklyActivity.findViewById(R.id.tv_app_usage_package_two);
                    weeklyActivity.appDaysTwo = (TextView) weeklyActivity.findViewById(R.id.tv_app_usage_day_two);
                    weeklyActivity.appConsumeTwo = (TextView) weeklyActivity.findViewById(R.id.tv_app_usage_consume_two);
                    weeklyActivity.appUsageItemThree = weeklyActivity.findViewById(R.id.ll_app_usage_item_three);
                    weeklyActivity.appIconThree = (ImageView) weeklyActivity.findViewById(R.id.iv_item_image_three);
                    weeklyActivity.appPackageThree = (TextView) weeklyActivity.findViewById(R.id.tv_app_usage_package_three);
                    weeklyActivity.appDaysThree = (TextView) weeklyActivity.findViewById(R.id.tv_app_usage_day_three);
                    weeklyActivity.appConsumeThree = (TextView) weeklyActivity.findViewById(R.id.tv_app_usage_consume_three);
                    weeklyActivity.usageDetailText = (TextView) weeklyActivity.findViewById(R.id.tv_app_usage_detail);

                    try {
                        // A null or empty list hides the whole app section; otherwise only rows
                        // whose index is below both three and the list size are made visible.
                        if (weeklyActivity.appUsageList == null || weeklyActivity.appUsageList.size() == 0) {
                            weeklyActivity.appUsageLayout.setVisibility(View.GONE);
                        } else {
                            // Only the first three apps are shown.
                            appLoop:
                            for (int i = 0; i < weeklyActivity.appUsageList.size(); i++) {
                                // Falls back to the package name when no label is found, and to
                                // the system default icon when no icon is found.
                                String packageName = weeklyActivity.appUsageList.get(i).packageName;
                                String appName = BatteryUtils.getNameByPackage(weeklyActivity, packageName);
                                if (TextUtils.isEmpty(appName)) appName = packageName;
                                Drawable appIcon = BatteryUtils.getPackageIcon(weeklyActivity, packageName);
                                if (appIcon == null) appIcon = weeklyActivity.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                                AppUsageItem appUsageItem = weeklyActivity.appUsageList.get(i);
                                DecimalFormat format = new DecimalFormat("0.0");
                                switch (i) {
                                    case 0:
                                        weeklyActivity.appUsageItemOne.setVisibility(View.VISIBLE);
                                        weeklyActivity.appIconOne.setImageDrawable(appIcon);
                                        weeklyActivity.appPackageOne.setText(appName);
                                        // Counts above one pick the plural string, while 0 and 1
                                        // pick the singular; the count is passed as the format
                                        // argument either way.
                                        if (appUsageItem.usageDays > 1) {
                                            weeklyActivity.appDaysOne.setText(weeklyActivity.getString(R.string.week_report_usage_days,
                                                    appUsageItem.usageDays));
                                        } else {
                                            weeklyActivity.appDaysOne.setText(weeklyActivity.getString(R.string.week_report_usage_day,
                                                    appUsageItem.usageDays));
                                        }
                                        // Consumption is shown with one decimal and an mAh suffix,
                                        // so 12.34 shows as 12.3 mAh.
                                        weeklyActivity.appConsumeOne.setText(format.format(appUsageItem.consumeMah) + " mAh");
                                        break;

                                    case 1:
                                        weeklyActivity.appUsageItemTwo.setVisibility(View.VISIBLE);
                                        weeklyActivity.appIconTwo.setImageDrawable(appIcon);
                                        weeklyActivity.appPackageTwo.setText(appName);
                                        if (appUsageItem.usageDays > 1) {
                                            weeklyActivity.appDaysTwo.setText(weeklyActivity.getString(R.string.week_report_usage_days,
                                                    appUsageItem.usageDays));
                                        } else {
                                            weeklyActivity.appDaysTwo.setText(weeklyActivity.getString(R.string.week_report_usage_day,
                                                    appUsageItem.usageDays));
                                        }
                                        weeklyActivity.appConsumeTwo.setText(format.format(appUsageItem.consumeMah) + " mAh");
                                        break;

                                    case 2:
                                        weeklyActivity.appUsageItemThree.setVisibility(View.VISIBLE);
                                        weeklyActivity.appIconThree.setImageDrawable(appIcon);
                                        weeklyActivity.appPackageThree.setText(appName);
                                        if (appUsageItem.usageDays > 1) {
                                            weeklyActivity.appDaysThree.setText(weeklyActivity.getString(R.string.week_report_usage_days,
                                                    appUsageItem.usageDays));
                                        } else {
                                            weeklyActivity.appDaysThree.setText(weeklyActivity.getString(R.string.week_report_usage_day,
                                                    appUsageItem.usageDays));
                                        }
                                        weeklyActivity.appConsumeThree.setText(format.format(appUsageItem.consumeMah) + " mAh");
                                        break;

                                    // Index 3 exits the labeled loop, so a list of ten apps fills
                                    // three rows and stops.
                                    default:
                                        break appLoop;
                                }
                            }
                            // The detail link is wired only when the list is non-empty, and it
                            // opens WeeklyReportAppUsageActivity with the full list, not just
                            // three entries, under the data extra.
                            weeklyActivity.usageDetailText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(weeklyActivity, WeeklyReportAppUsageActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", weeklyActivity.appUsageList);
                                    intent.putExtras(bundle);
                                    weeklyActivity.startActivity(intent);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                weeklyActivity.animationGo();
            } catch (Exception e) {
                // ignore;
            }
        }
    }

    /**
     * Package-private and written by the worker thread from friendWeekReport.appUsage; a null
     * value hides the app section.
     */
    ArrayList<AppUsageItem>                   appUsageList;
    /**
     * The section views below are looked up in UiHandler, and only the first three rows are ever
     * filled.
     */
    private View                              appUsageLayout;
    private View                              appUsageItemOne;
    private ImageView                         appIconOne;
    private TextView                          appPackageOne;
    private TextView                          appDaysOne;
    private TextView                          appConsumeOne;
    private View                              appUsageItemTwo;
    private ImageView                         appIconTwo;
    private TextView                          appPackageTwo;
    private TextView                          appDaysTwo;
    private TextView                          appConsumeTwo;
    private View                              appUsageItemThree;
    private ImageView                         appIconThree;
    private TextView                          appPackageThree;
    private TextView                          appDaysThree;
    private TextView                          appConsumeThree;
    private TextView                          usageDetailText;

    /**
     * Serializable so that a list of these can travel inside the WeekReportInfo extra and in the
     * Bundle passed to WeeklyReportAppUsageActivity; the defaults are an empty package name and
     * zero values.
     */
    public final static class AppUsageItem implements Serializable {
        public String packageName = "";
        public double consumeMah  = 0;
        public int    usageDays   = 0;
    }
}
