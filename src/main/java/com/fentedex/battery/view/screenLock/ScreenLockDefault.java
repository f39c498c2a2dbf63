/*
 * Drives a charging lock-screen panel: it inflates its layout, wires taps to settings, skin and
 * charge-show screens, and keeps the clock, battery percent and time-to-full figures current. Each
 * battery broadcast passed to onBatteryChanged yields a level, a voltage, a capacity, a charging
 * flag and a plug type, and from these one stage (-1 discharging, 0 below 80%, 1 for 80–99%, 2 for
 * trickle at 100%). updateChargingState renders that stage, while startChargingShow and
 * stopChargingShow run the chosen video or animation, with lastChargeShowId recording which one is
 * running. The two Runnable fields and the EventBus junk handler build a counter object, store it
 * in a field and post a message code to uiHandler, which turns it into one card through
 * addModuleView on the handler's thread. EventBus registration follows attach and detach, so
 * events arrive only while the view is in a window.
 */
package com.fentedex.battery.view.screenLock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChangeSkinActivity;
import com.fentedex.battery.activity.ChargeShowActivity2;
import com.fentedex.battery.activity.QuickChargingNewActivity;
import com.fentedex.battery.activity.SmartLockSettingActivity;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.view.BatteryChargeProgressBar;
import com.fentedex.battery.view.TwinkleRoundView;
import com.fentedex.battery.view.flashled.FlashLedView;
import com.fentedex.battery.view.readheart.InCallHeartAnimLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import unnamed.NamedRecord;
import unnamed.BaseCounter;
import unnamed.IndexedCounter;
import unnamed.UsageModule;
import unnamed.ScreenRefreshEvent;
import unnamed.JunkInfo;
import unnamed.NotificationCallback;
import unnamed.RunningAppUtil;
import unnamed.DeviceUtils;
import unnamed.Analytics;
import unnamed.LockShowUtils;
import unnamed.VideoPlayer;
import unnamed.SurfacePlaybackView;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.AppInfo;

/**
 * Lock-screen layout for the charging page; initViews casts its Context to
 * QuickChargingNewActivity, so building it in any other context throws ClassCastException in each
 * constructor.
 */
public class ScreenLockDefault extends ScreenLockRelativeLayout {
    private ImageView volumeImage;
    /**
     * Seconds shown in the trickle stage; loaded from the "trickle_TIME" pref (default 2) at 100%,
     * overwritten by the countdown broadcast, and reset to 0 whenever the level drops below 100.
     */
    private int countdownSeconds = 2;
    /**
     * True for status CHARGING or FULL, false for any other status or when the plugged extra is
     * missing (-1).
     */
    private boolean isCharging = false;
    /**
     * Battery percent, 0–100, computed as level * 100 / scale in onBatteryChanged or passed in by
     * updateWhenScreenOn.
     */
    private int batteryLevel = 0;
    /**
     * Last level handed to recordChargingPower, so the service is called once per level change and
     * not on every broadcast.
     */
    private int lastRecordedLevel = 0;
    private TextView batteryPercentText = null;
    private BatteryChargeProgressBar batteryProgressBar = null;
    private TextView timeText = null;
    private TextView weekText = null;
    private TextView dateText = null;
    private TwinkleRoundView speedRound = null;
    private TwinkleRoundView continuousRound = null;
    private TwinkleRoundView trickleRound = null;
    /**
     * 0 for AC; USB and wireless both set 1. Chooses which per-percent charging time DeviceUtils
     * returns.
     */
    private int plugType = 0; // 0 标识typeAC，1标识typeUsb
    private boolean reserved = false;
    /**
     * Estimated charge held, in the same unit as DeviceUtils.getBatteryCapacity, scaled by the
     * current percent and floored to a multiple of ten.
     */
    private int batteryCapacity = 0;
    /**
     * Voltage in volts after the per-device scaling in onBatteryChanged.
     */
    private double voltage = 0.00;
    private boolean hasShownCharge = false;
    private int state = 0;
    private boolean isScreenOn = true;
    /**
     * Id of the show last started; -100 means none. stopChargingShow reads this field, not the
     * pref, so it stops what is actually running.
     */
    private int lastChargeShowId = -100;
    private boolean reservedFlag = false;
    private int lastSettingState = -1;
    private boolean isChargeInfoShown = false;
    private boolean isVolumeOn = false,showAdButtonFlash;
    private TextView ampmText;
    private QuickChargingNewActivity activity;
    private ImageView chargeShowIcon0, chargeShowIcon1, chargeShowIcon2, smartSettingImg;
    private View playerContainer, volumeButton, notifyToChargeShowLayout, messagesView, titleLayout;
    private TextView fullChargedText, fullChargedHourText, fullChargedMinuteText, messageNumText, settingText, chargeShowSettingText;
    private RelativeLayout moduleContainer;
    private FlashLedView flashLedView;
    private InCallHeartAnimLayout heartAnimLayout;
    private VideoPlayer videoPlayer;
    private SurfaceView liveView;
    private View settingLayout, timeLeftDetailView;
    /**
     * Counts running apps outside the white list and, if any, posts card code 0. The white list is
     * fetched from the service only once and cached; the fetch polls every 100 ms until
     * remoteService exists, so this task blocks its thread and must not run on the main thread.
     */
    private Runnable runningAppTask = new Runnable() {
        public void run() {
            try {
                if (null == whiteListPkgNames) {
                    try {
                        // Waits with no time limit; if the service never binds, this loop never
                        // ends.
                        while (activity.remoteService == null)
                            SystemClock.sleep(100);
                        whiteListPkgNames = activity.remoteService.findAllWhiteListPkgName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If the white-list fetch threw, whiteListPkgNames is still null here and is
                // passed on as null.
                int runningCount = RunningAppUtil.getRunningAppData(activity, whiteListPkgNames).size();
                if (runningCount > 0) {
                    // count = 1 marks this as the problem card for addModuleView and
                    // openModuleWithSplash; index carries the number of running apps shown in its
                    // text.
                    problemModule = new IndexedCounter();
                    problemModule.count = 1;
                    problemModule.index = runningCount;

                    // Views may only be touched on the handler's thread, so the result goes
                    // through uiHandler instead of calling addModuleView here.
                    Message msg = new Message();
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sums today's per-app power into a usage card and posts code 1. Each app is rounded to two
     * decimals first and a rounded zero counts as 0.01, so every listed app adds something: 0.004
     * gives "0.00", raised to 0.01, and 1.236 gives "1.24", totalling 1.25. Does nothing while
     * remoteService is null or the list is null.
     */
    private Runnable todayPowerTask = new Runnable() {
        public void run() {
            try {
                if (activity.remoteService != null) {
                    List<AppPowerBean> appList = activity.remoteService.findTodayAppPower();
                    if (appList != null) {
                        double power = 0.0;
                        usageModule = new UsageModule();
                        usageModule.count = 2;
                        usageModule.appCount = appList.size();
                        // Locale.ENGLISH forces a '.' decimal separator; with a comma locale
                        // "1,24" would make Double.valueOf throw and the whole task would fall
                        // into the catch.
                        DecimalFormat fmt = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
                        fmt.applyPattern("0.00");
                        for (int i = 0; i < appList.size(); i++) {

                            String mAhs = String.valueOf(fmt.format(DeviceUtils.getmAHUnit(appList.get(i).power)));
                            if (mAhs.equals("0.00")) {
                                mAhs = "0.01";
                            }
                            power += Double.valueOf(mAhs);
                        }
                        // Stored as a formatted string with two decimals; addModuleView appends
                        // "mAh" to it.
                        usageModule.totalMah = fmt.format(power);
                        Message msg = new Message();
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private long lastUpdateTime = 0;
    private long lastTimeTickMs = 0;
    private long lastCheckTime = 0;
    private long lastRefreshTime = 0;
    private List<String> whiteListPkgNames;
    private UsageModule usageModule;
    private IndexedCounter problemModule;
    private NamedRecord junkModule;
    private int retryCount = 0;

    /**
     * Declared with package access; the view's own attach and detach callbacks do not change it.
     */
    boolean isAttached = false;
    private RelativeLayout adRectangleContainer;
    private boolean adPaused = false;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs this view. Code 0 shows the problem card, 1 the usage card, 2 the junk card;
     * any other code is ignored.
     */
    public android.os.Handler uiHandler = new android.os.Handler() {
        public void handleMessage(Message msg) {
            // Drops the message once the host activity is finishing, so no card is inflated for a
            // screen that is going away.
            if (activity == null || activity.isFinishing())
                return;
            switch (msg.what) {
                case 0:
                    addModuleView(problemModule);
                    break;
                case 1:
                    addModuleView(usageModule);
                    break;
                case 2:
                    addModuleView(junkModule);
            }
        }
    };
    private boolean isResumed = false;
    private boolean isReleased = false;

    public ScreenLockDefault(Context context) {
        super(context);
        initViews();
    }

    public ScreenLockDefault(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public ScreenLockDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Order matters: activity must be cast before any listener or pref read uses it, and the
     * layout must be inflated into this view before any findViewById call, or each lookup would
     * return null.
     */
    private void initViews() {
        activity = (QuickChargingNewActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.quickcharging_battery_for_sl, this, true);
        // The trickle countdown starts at zero until a battery broadcast at 100% loads the real
        // value.
        countdownSeconds = 0;

        // Cached once at construction from BatteryUtils.
        showAdButtonFlash = BatteryUtils.isShowAdButtonFlash(getContext());

        isScreenOn = true;
        lastUpdateTime = 0;
        hasShownCharge = false;
        state = 0;

        notifyToChargeShowLayout = findViewById(R.id.rl_nitify_to_charge_show);
        chargeShowIcon0 = (ImageView) findViewById(R.id.charge_show_icon0);
        chargeShowIcon1 = (ImageView) findViewById(R.id.charge_show_icon1);
        chargeShowIcon2 = (ImageView) findViewById(R.id.charge_show_icon2);

        // Tapping the reminder opens the charge-show chooser with a "from" extra, hides the
        // settings panel and stops the running show. The service call that follows is wrapped so
        // that a null remoteService or a remote failure is silently ignored.
        notifyToChargeShowLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (getContext() != null) {
                    FlurryAgent.logEvent("charging_show_remind_icon");
                    Intent intent = new Intent(getContext(), ChargeShowActivity2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", "quick_charging_page");
                    getContext().startActivity(intent);
                    settingLayout.setVisibility(View.GONE);
                    stopChargingShow();

                    try {
                        activity.remoteService.updateUnLockTime(1);
                    } catch (Exception e) {
                    }
                }
            }
        });




        // Must run before getPriorityAd, which expects the ad container field to be set.
        initAdContainer();
        moduleContainer = (RelativeLayout) findViewById(R.id.module_container);
        getPriorityAd();

        flashLedView = (FlashLedView) findViewById(R.id.flv_charge_bg);
        heartAnimLayout = (InCallHeartAnimLayout) findViewById(R.id.ichal_heart_bg);
        smartSettingImg = (ImageView) findViewById(R.id.smart_setting_img);

        timeText = (TextView) findViewById(R.id.time_text);
        settingLayout = findViewById(R.id.setting_layout);
        settingText = (TextView) findViewById(R.id.setting_text);
        // Opens the smart-lock settings screen, then asks the listener, if one was set, to unlock
        // so the new screen is visible.
        settingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), SmartLockSettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().startActivity(intent);
                    settingLayout.setVisibility(View.GONE);
                    try {
                        activity.remoteService.updateUnLockTime(1);
                    } catch (Exception e) {
                    }
                    if (notifyClickListener != null) {
                        notifyClickListener.unLock();
                    }
                }
            }
        });
        chargeShowSettingText = (TextView) findViewById(R.id.charge_show_setting_text);
        // Same flow as the reminder tap, but it reuses an existing chooser instance (SINGLE_TOP)
        // and also unlocks through the listener.
        chargeShowSettingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (getContext() != null) {
                    FlurryAgent.logEvent("SL_charging_show_setting_clicked");
                    Intent intent = new Intent(getContext(), ChargeShowActivity2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("from", "quick_charging_page");
                    getContext().startActivity(intent);
                    settingLayout.setVisibility(View.GONE);
                    stopChargingShow();
                    try {
                        activity.remoteService.updateUnLockTime(1);
                    } catch (Exception e) {
                    }
                    if (notifyClickListener != null) {
                        notifyClickListener.unLock();
                    }
                }
            }
        });
        titleLayout = findViewById(R.id.title_layout);
        // Toggles the settings panel: GONE becomes VISIBLE and VISIBLE becomes GONE; INVISIBLE
        // also becomes GONE.
        titleLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                settingLayout.setVisibility(settingLayout.getVisibility() == View.GONE ? View.VISIBLE:View.GONE);
            }
        });


        ampmText = (TextView) findViewById(R.id.ampm);
        // Opens the skin chooser and unlocks; unlike the other handlers, this one calls
        // notifyClickListener without first checking that it was set.
        findViewById(R.id.battery_line).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), ChangeSkinActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", "QuickCharging");
                    getContext().startActivity(intent);
                    notifyClickListener.unLock();
                }
            }
        });
        batteryPercentText = (TextView) findViewById(R.id.battery_persentage);
        // Shows "N/A" until the first battery broadcast supplies a percent.
        batteryPercentText.setText(getContext().getString(R.string.current_capacity, "N/A"));
        timeText = (TextView) findViewById(R.id.time_text);
        // 24 hour mode, it should be hide the text view
        if (((PBApplication) ((Activity) getContext()).getApplication()).is12HourClockLocal()) {
            int hours = Integer.valueOf(new SimpleDateFormat("HH", Locale.ENGLISH).format(new Date()));
            if (hours <= 11)
                ampmText.setText("AM");
            else
                ampmText.setText("PM");
            ampmText.setVisibility(View.VISIBLE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else { // set to 24-hour mode
            ampmText.setVisibility(View.GONE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        weekText = (TextView) findViewById(R.id.week_text);
        // Day-of-week uses the "EEE" pattern through BatteryUtils, which also receives the
        // application object.
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", (PBApplication) ((Activity) getContext()).getApplication()));
        dateText = (TextView) findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));

        // The three stage indicators get empty listeners; setting a click listener makes each view
        // clickable, so taps on them are consumed and do nothing.
        speedRound = (TwinkleRoundView) findViewById(R.id.speed_round);
        speedRound.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        continuousRound = (TwinkleRoundView) findViewById(R.id.continuous_round);
        continuousRound.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        trickleRound = (TwinkleRoundView) findViewById(R.id.trickle_round);
        trickleRound.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });

        messagesView = findViewById(R.id.messages);
        // The notification badge area is shown only on SDK levels above 18 and hidden on older
        // ones.
        if (AppInfo.getAndroidSDKVersion() > 18)
            messagesView.setVisibility(View.VISIBLE);
        else
            messagesView.setVisibility(View.GONE);

        messageNumText = (TextView) findViewById(R.id.message_num);

        timeLeftDetailView = findViewById(R.id.block_timeleft_detail);

        fullChargedHourText = (TextView) findViewById(R.id.text_full_charged_hour);
        fullChargedMinuteText = (TextView) findViewById(R.id.text_full_charged_minute);
        fullChargedText = (TextView) findViewById(R.id.full_charged_text);

        this.batteryProgressBar = (BatteryChargeProgressBar) findViewById(R.id.progress);
        // The "charging_skin" pref holds comma-separated file names; the first two are decoded
        // from the skin folder under the files directory. Any failure, such as a single name,
        // which makes imgs[1] throw, or a bad file, is swallowed by the Throwable catch and the
        // bar keeps its default look.
        try {
            SharedPreferences settingPref = SharedPrefsProvider.getLocalSettingShared(getContext());
            String imgNames = settingPref.getString("charging_skin", null);
            if (!TextUtils.isEmpty(imgNames)) {
                String path = getContext().getFilesDir().getAbsolutePath() + "skin/";
                String[] imgs = imgNames.split(",");
                Bitmap firstBitmap = BitmapFactory.decodeFile(path + imgs[0]);
                Bitmap secondBitmap = BitmapFactory.decodeFile(path + imgs[1]);
                batteryProgressBar.setSkin(firstBitmap, secondBitmap);
            }
        } catch (Throwable e) {
        }

        playerContainer = findViewById(R.id.playerContainer);
        liveView = (SurfaceView) findViewById(R.id.live_view);
        volumeButton = findViewById(R.id.volume_btn);
        volumeImage = (ImageView) findViewById(R.id.volume_img);
        // Read once here only to decide whether the volume button is shown; startChargingShow
        // reads the same pref again on every call.
        String showType = SharedPrefsProvider.getLocalStatShared(activity).getString("charge_show_type_version_1", "");
        // Volume state persists across lock screens in the "video_voice_is_open" pref and starts
        // muted when absent.
        isVolumeOn = SharedPrefsProvider.getLocalStatShared(activity).getBoolean("video_voice_is_open", false);
        if (isVolumeOn)
            volumeImage.setImageResource(R.drawable.volume_on);
        else
            volumeImage.setImageResource(R.drawable.volume_close);
        // Ignores taps until startChargingShow has created the player. Each tap flips isVolumeOn,
        // swaps the icon, applies the change to the player and saves it with commit(), which
        // writes synchronously on this thread.
        volumeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (videoPlayer == null)
                    return;
                if (isVolumeOn) {
                    isVolumeOn = false;
                    volumeImage.setImageResource(R.drawable.volume_close);
                    videoPlayer.CloseVolume();
                    SharedPrefsProvider.getLocalStatShared(activity).edit().putBoolean("video_voice_is_open", isVolumeOn).commit();
                } else {
                    isVolumeOn = true;
                    volumeImage.setImageResource(R.drawable.volume_on);
                    videoPlayer.OpenVolume();
                    SharedPrefsProvider.getLocalStatShared(activity).edit().putBoolean("video_voice_is_open", isVolumeOn).commit();
                }
            }
        });
        // The button is visible only for the "video" show type; any other type, including an empty
        // one, hides it.
        if ("video".equals(showType)) {
            volumeButton.setVisibility(View.VISIBLE);
        } else {
            volumeButton.setVisibility(View.GONE);
        }

        // Resets the title, message and action-title margins to 0; the flash shows later set them
        // to 16 or 24 dp.
        adjustTitleMargins();
        // isCharging still holds its field initializer at this point, since no battery broadcast
        // has been handled during construction.
        if (isCharging) {
            showChargingShow();
            updateChargingState(0);
            batteryProgressBar.startCharging();

        }
        // Starts the saved show immediately, without checking charging; the first battery
        // broadcast then keeps or stops it.
        startChargingShow();

        // Reports the saved show id (-100 when none) to analytics.
        int type = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("charge_show_id_version_1", -100);
        Analytics.flurryChargingShowMode(getContext(), type);

    }

    /**
     * Renders one stage: -1 shows remaining run time and stops every indicator and the progress
     * bar; 0 and 1 show time to full and light the speed or continuous indicator; 2 shows the
     * trickle countdown. Stages 0–2 start the progress bar only if it is not already running. Any
     * other value changes nothing, and any exception is printed and swallowed so a broadcast is
     * never interrupted.
     */
    private void updateChargingState(int state) {
        try {
            TextView speedTitleText = (TextView) findViewById(R.id.speed_title);
            TextView continuousTitleText = (TextView) findViewById(R.id.continuous_title);
            TextView trickleTitleText = (TextView) findViewById(R.id.trickle_title);

            switch (state) {
                case -1:
                    // not charging: show the remaining discharge time
                    speedTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
                    continuousTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
                    trickleTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
                    fullChargedText.setText(R.string.quick_charge_title2);
                    // Remaining time is the discharge time per percent multiplied by the percent
                    // left, e.g. 50% with T per percent gives 50T, split into hours and minutes by
                    // BatteryUtils.
                    long unChargingTimePerPercent = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) ((Activity) getContext()).getApplication());
                    long totalChargeTime = unChargingTimePerPercent * batteryLevel;
                    long[] hmString = BatteryUtils.getHMStringByTime(totalChargeTime);
                    // Pads each figure to two digits: 5 becomes "05", 12 stays "12". Figures of
                    // 100 or more print all of their digits.
                    if (hmString[0] < 10) {
                        fullChargedHourText.setText("0" + hmString[0]);
                    } else
                        fullChargedHourText.setText("" + hmString[0]);
                    if (hmString[1] < 10) {
                        fullChargedMinuteText.setText("0" + hmString[1]);
                    } else
                        fullChargedMinuteText.setText("" + hmString[1]);
                    speedRound.stop();
                    continuousRound.stop();
                    trickleRound.stop();
                    if (batteryProgressBar != null && batteryProgressBar.isStarted())
                        batteryProgressBar.stopCharging();

                    break;
                case 0:
                    speedTitleText.setTextColor(getResources().getColor(R.color.whitesmoke));
                    continuousTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
                    trickleTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
                    fullChargedText.setText(R.string.full_charged_title1);
                    // AC (plugType 0) asks DeviceUtils for the true variant and USB or wireless
                    // for the false one. Time to full covers the missing percent: at 60% it is 40
                    // times the per-percent time.
                    long timePerPercent = plugType == 0 ? DeviceUtils.getChargingTimeForOnePercent(true) : DeviceUtils.getChargingTimeForOnePercent(false);
                    hmString = BatteryUtils.getHMStringByTime((100 - batteryLevel) * timePerPercent);
                    if (hmString[0] < 10) {
                        fullChargedHourText.setText("0" + hmString[0]);
                    } else
                        fullChargedHourText.setText("" + hmString[0]);
                    if (hmString[1] < 10) {
                        fullChargedMinuteText.setText("0" + hmString[1]);
                    } else
                        fullChargedMinuteText.setText("" + hmString[1]);
                    speedRound.start();
                    continuousRound.stop();
                    trickleRound.stop();
                    if (batteryProgressBar != null && !batteryProgressBar.isStarted())
                        batteryProgressBar.startCharging();

                    break;
                case 1:
                    speedTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
                    continuousTitleText.setTextColor(getResources().getColor(R.color.whitesmoke));
                    trickleTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
                    fullChargedText.setText(R.string.full_charged_title1);
                    // Same time-to-full calculation as stage 0; only the highlighted title and the
                    // running indicator differ.
                    timePerPercent = plugType == 0 ? DeviceUtils.getChargingTimeForOnePercent(true) : DeviceUtils.getChargingTimeForOnePercent(false);

                    hmString = BatteryUtils.getHMStringByTime((100 - batteryLevel) * timePerPercent);
                    if (hmString[0] < 10) {
                        fullChargedHourText.setText("0" + hmString[0]);
                    } else
                        fullChargedHourText.setText("" + hmString[0]);
                    if (hmString[1] < 10) {
                        fullChargedMinuteText.setText("0" + hmString[1]);
                    } else
                        fullChargedMinuteText.setText("" + hmString[1]);
                    speedRound.stop();
                    continuousRound.start();
                    trickleRound.stop();
                    if (batteryProgressBar != null && !batteryProgressBar.isStarted())
                        batteryProgressBar.startCharging();
                    break;
                case 2:
                    // trickle charge: show the countdown
                    speedTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
                    continuousTitleText.setTextColor(getResources().getColor(R.color.charging_font_color));
                    trickleTitleText.setTextColor(getResources().getColor(R.color.whitesmoke));
                    // Trickle shows "00" in the hour field and the countdown seconds in the minute
                    // field.
                    fullChargedText.setText(R.string.full_charged_title3);
                    fullChargedHourText.setText("00");
                    // 0–9 are zero-padded ("07"), a negative value shows "2", and 10 or more print
                    // as is.
                    if (countdownSeconds < 10 && countdownSeconds >= 0) {
                        fullChargedMinuteText.setText("0" + countdownSeconds);
                    } else if (countdownSeconds < 0) {
                        fullChargedMinuteText.setText("2");
                    } else
                        fullChargedMinuteText.setText(String.valueOf(countdownSeconds));
                    speedRound.stop();
                    continuousRound.stop();
                    trickleRound.start();
                    if (batteryProgressBar != null && !batteryProgressBar.isStarted())
                        batteryProgressBar.startCharging();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes the clock, AM/PM label, weekday and date with the same rules as initViews; called
     * on ACTION_TIME_TICK and when the screen turns on at 100%.
     */
    private void updateTimeViews() {
        if (((PBApplication) ((Activity) getContext()).getApplication()).is12HourClockLocal()) {
            int hours = Integer.valueOf(new SimpleDateFormat("HH", Locale.ENGLISH).format(new Date()));
            if (hours <= 11)
                ampmText.setText("AM");
            else
                ampmText.setText("PM");
            ampmText.setVisibility(View.VISIBLE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else { // set to 24-hour mode
            ampmText.setVisibility(View.GONE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        weekText = (TextView) findViewById(R.id.week_text);
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", (PBApplication) ((Activity) getContext()).getApplication()));
        dateText = (TextView) findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
    }

    private void initAdContainer() {
        adRectangleContainer = (RelativeLayout) findViewById(R.id.adRectangleViewContainer);

    }



    /**
     * Puts the title, message and action-title margins back to 0 dp. The casts require the title
     * and message views to sit in a RelativeLayout and action_title in a LinearLayout, or a
     * ClassCastException is thrown.
     */
    private void adjustTitleMargins() {
        View titleLayout = findViewById(R.id.title_layout);
        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        lp.topMargin = BatteryUtils.dpToPx(getContext(), 0);
        lp.leftMargin = BatteryUtils.dpToPx(getContext(), 0);
        titleLayout.setLayoutParams(lp);

        View messageLayout = findViewById(R.id.messages);
        RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
        lp2.topMargin = BatteryUtils.dpToPx(getContext(), 0);
        lp2.rightMargin = BatteryUtils.dpToPx(getContext(), 0);
        messageLayout.setLayoutParams(lp2);

        View textView = findViewById(R.id.action_title);
        LinearLayout.LayoutParams lp3 = (android.widget.LinearLayout.LayoutParams) textView.getLayoutParams();
        lp3.leftMargin = BatteryUtils.dpToPx(getContext(), 0);
        textView.setLayoutParams(lp3);
    }

    /**
     * Replaces whatever card is showing with one built from the counter; count picks the kind (1
     * problem, 2 usage, 4 junk), and the cast in each case relies on count matching the subclass.
     * Any other count leaves the template text from the layout. Tapping the card opens the splash
     * screen for that module and tells the service.
     */
    public void addModuleView(final BaseCounter baseUIMoudle) {
        if (moduleContainer != null)
            moduleContainer.removeAllViews();
        // Inflated with a null parent, so the root's XML layout params are dropped; the
        // MATCH_PARENT params given to addView below take their place.
        View layout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_quickcharging_module_new, null);
        View contentLayout = layout.findViewById(R.id.content_layout);
        TextView mIconTitle = (TextView) layout.findViewById(R.id.title);
        TextView T1 = (TextView) layout.findViewById(R.id.content1_desc);
        TextView ok_btn = (TextView) layout.findViewById(R.id.ok_btn);
        switch (baseUIMoudle.count) {
            case 1:
                IndexedCounter pModule = (IndexedCounter) baseUIMoudle;
                contentLayout.setBackgroundResource(R.drawable.app_save);
                mIconTitle.setText(activity.getString(R.string.problem_found));
                // The running-app count from index fills the placeholder in the string resource.
                T1.setText(activity.getString(R.string.main_page_consumption_apps, pModule.index));
                ok_btn.setText(activity.getString(R.string.fix_now));
                break;
            case 2:
                UsageModule uModule = (UsageModule) baseUIMoudle;
                contentLayout.setBackgroundResource(R.drawable.app_usage);
                mIconTitle.setText(activity.getString(R.string.usage_tag_c));
                StringBuffer sb = new StringBuffer();
                // Builds two lines: app count plus label, then total label plus totalMah plus
                // "mAh", e.g. "5 apps…\nTotal …1.25mAh".
                sb.append(uModule.appCount).append(activity.getString(R.string.consumption_app_many)).append("\n").append(activity.getString(R.string.consume_total)).append(uModule.totalMah).append("mAh");
                T1.setText(sb.toString());
                ok_btn.setText(activity.getString(R.string.view_first_card));
                break;
            case 4:
                NamedRecord jModule = (NamedRecord) baseUIMoudle;
                contentLayout.setBackgroundResource(R.drawable.junk_clean);
                mIconTitle.setText(activity.getString(R.string.main_junksize_desc));
                // The resource is parsed as HTML so markup in it is rendered; the size text such
                // as "30MB" fills its placeholder.
                T1.setText(Html.fromHtml(activity.getString(R.string.dialog_quit_jink_clean_content, jModule.name)));
                ok_btn.setText(activity.getString(R.string.Clean_Up_Now));
                break;
        }

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openModuleWithSplash(baseUIMoudle);
                try {
                    activity.remoteService.updateUnLockTime(1);
                } catch (Exception e) {
                }
            }
        });

        LayoutParams moduleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // moduleContainer is not null-checked here, unlike in the removeAllViews call above.
        moduleContainer.addView(layout, moduleLayoutParams);

    }

    /**
     * Releases the player but keeps the reference, so a later startChargingShow reuses the same
     * object instead of creating a new one.
     */
    @Override
    public void destoryVideo() {
        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }
    }

    /**
     * Hides the settings panel only when it is currently visible and the view exists.
     */
    @Override
    public void dismissSettingLayout() {
        if (settingLayout != null) {
            if (settingLayout.getVisibility() == View.VISIBLE)
                settingLayout.setVisibility(View.GONE);
        }
    }



    @Override
    public void getPriorityAd() {

    }

    /**
     * Unlike dismissSettingLayout, this does no null check on settingLayout.
     */
    @Override
    public void hideSettingLayout() {
        settingLayout.setVisibility(View.GONE);
    }


    /**
     * Registering on attach lets EventBus deliver onEventAsync and onEventMainThread; the
     * isRegistered check prevents the exception EventBus raises on a second registration of the
     * same subscriber.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches on the intent action: battery changes update every figure and the show,
     * ACTION_TIME_TICK refreshes the clock, the countdown action rewrites the trickle seconds, and
     * the stop-trickle action switches to the discharge stage. Any other action is ignored.
     */
    @Override
    public void onBatteryChanged(Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            // Integer percent: level 45 on scale 50 gives 45 * 100 / 50 = 90. A scale of 0, the
            // default when the extra is missing, would throw ArithmeticException.
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100) * 100 / scale;
            batteryPercentText.setText(getContext().getString(R.string.current_capacity, getContext().getString(R.string.percent_s, "" + batteryLevel)));

            batteryProgressBar.setProgress(batteryLevel);
            int voltageInt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // Reset the voltage based on different Android devices
            double voltage;
            // Devices report voltage in different units: below 10 it is taken as volts (4 gives
            // 4.0), 10–999 is divided by 100 (420 gives 4.20), and 1000 or more is treated as
            // millivolts (4200 gives 4.2).
            if (voltageInt < 1000) {
                if (voltageInt < 10)
                    voltage = (double) voltageInt / 1;
                else
                    voltage = (double) voltageInt / 100.00;
            } else {
                voltage = (double) voltageInt / 1000.00;
            }
            this.voltage = voltage;
            // Full capacity scaled by percent, then floored to tens with integer division: 3150 at
            // 57% gives 3150 * 57 / 100 = 1795, then 1795 / 10 * 10 = 1790.
            batteryCapacity = (int) DeviceUtils.getBatteryCapacity((PBApplication) ((Activity) getContext()).getApplication());
            batteryCapacity = batteryCapacity * batteryLevel / 100;
            batteryCapacity = batteryCapacity / 10 * 10;
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // A FULL status still counts as charging so the 100% stages are shown; the activity's
            // ad flag follows the charging flag in every branch.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                isCharging = true;
                activity.adsEnabled = true;
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                isCharging = true;
                activity.adsEnabled = true;
            } else {
                isCharging = false;
                activity.adsEnabled = false;
            }

            // Wireless shares plugType 1 with USB; a missing extra (-1) forces not-charging
            // regardless of the status above, while any other value keeps the previous plugType.
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    plugType = 0;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    plugType = 1;
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    plugType = 1;
                    break;
                case -1:
                    isCharging = false;
                    activity.adsEnabled = false;
            }

            // The trickle-finished flag comes from the service when it is bound; if the call
            // throws, or no service is bound, the "trickle_is_finish" pref is used instead,
            // defaulting to false.
            boolean isTrickle = false;
            try {
                if (activity.remoteService != null) {
                    try {
                        isTrickle = activity.remoteService.getTrickleIsFinish();
                    } catch (Exception e) {
                        isTrickle = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                    }
                } else
                    isTrickle = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);

            } catch (Exception e) {
            }

            // Stage by level while charging: below 80 is stage 0, 80–99 stage 1, and 100 is stage
            // 2 until trickle has finished, then -1 with the show stopped. At 85% this takes stage
            // 1 and keeps the show running.
            if (isCharging) {
                if (batteryLevel < 80) {
                    countdownSeconds = 0;
                    updateChargingState(0);
                    startChargingShow();
                } else if (batteryLevel < 100) {
                    countdownSeconds = 0;
                    updateChargingState(1);
                    startChargingShow();
                    ;
                } else {
                    if (isTrickle) {
                        updateChargingState(-1);
                        stopChargingShow();
                    } else {
                        // The trickle time is reloaded from the pref (default 2) on every 100%
                        // broadcast, overriding any countdown value received earlier.
                        countdownSeconds = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("trickle_TIME", 2);
                        updateChargingState(2);
                        startChargingShow();
                    }
                }
                // lastRecordedLevel is updated before the remote call, so if the call throws, that
                // level is not retried on the next broadcast.
                if (lastRecordedLevel != batteryLevel) {
                    // 这里开始更新
                    if (getContext() != null && activity.remoteService != null)
                        try {
                            lastRecordedLevel = batteryLevel;
                            activity.remoteService.recordChargingPower(batteryLevel, isCharging);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }

            } else {
                updateChargingState(-1);
                stopChargingShow();
            }

            // With the screen off the progress bar animation is stopped even though the stage
            // above may have started it.
            if (!isScreenOn) {
                if (batteryProgressBar != null)
                    batteryProgressBar.stopCharging();
            }
        } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            try {
                updateTimeViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("update_countdown_action".equals(intent.getAction())) {
            // Reads "countdown_extra" (default 0) and rewrites only the minute field, padding 0–9
            // to two digits; negatives print as is here, unlike in stage 2 of updateChargingState.
            this.countdownSeconds = intent.getIntExtra("countdown_extra", 0);
            if (this.countdownSeconds < 10 && countdownSeconds >= 0) {
                fullChargedMinuteText.setText("0" + countdownSeconds);
            } else
                fullChargedMinuteText.setText(String.valueOf(countdownSeconds));
        } else if ("stop_trickle_action".equals(intent.getAction())) {
            // Switches the text and indicators to discharge mode but, unlike the broadcast path,
            // leaves the show running.
            updateChargingState(-1);
        }
    }

    /**
     * Unregisters on detach so EventBus stops delivering events to a view no longer in a window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by EventBus on a background thread; it only builds the junk card data and posts code
     * 2 so the view work happens on uiHandler. Only sizes above 20 MB produce a card: 31457280
     * bytes / 1048576 = 30.0, shown as "30MB".
     */
    public void onEventAsync(JunkInfo junkInfo) {
        long processJunkSize = junkInfo.junkSize.size;
        if (processJunkSize > 0) {
            float junkSizeMB = (float) processJunkSize / 1048576.0F;
            if (junkSizeMB > 20) {
                junkModule = new NamedRecord();
                junkModule.count = 4;
                junkModule.name = (int) junkSizeMB + "MB";
                uiHandler.sendEmptyMessage(2);
            }
        }
    }

    public void onEventMainThread(ScreenRefreshEvent screenRefreshEvent) {

    }

    // UsageModule usage,IndexedCounter problem,NamedRecord junk
    public void openModuleWithSplash(BaseCounter baseModule) {
        // Opens the splash screen with "to_module" set to the counter's count, for counts 1 to 4;
        // any other count starts nothing.
        Intent intent = new Intent(activity, SplashActivity.class);
        switch (baseModule.count) {
            case 1:
                intent.putExtra("to_module", 1);
                activity.startActivity(intent);
                break;
            case 2:
                intent.putExtra("to_module", 2);
                activity.startActivity(intent);
                break;
            case 3:
                intent.putExtra("to_module", 3);
                activity.startActivity(intent);
                break;
            case 4:
                intent.putExtra("to_module", 4);
                activity.startActivity(intent);
                break;
        }
    }

    @Override
    public void refreshAdOnPause() {
        adPaused = false;
    }

    @Override
    public void refreshAdOnResume() {
        adPaused = true;
        ;
    }

    /**
     * Destroys the player, then calls stop9tMode, which has an empty body in this class.
     */
    @Override
    public void release() {
        if (videoPlayer != null) {
            videoPlayer.onDestroy();
        }
        stop9tMode();
    }

    @Override
    public void request9tMode() {

    }

    /**
     * A count of 0 clears and hides the badge; any other value, including a negative one, is shown
     * as text.
     */
    @Override
    public void setNotifyNum(int num) {
        if (num == 0) {
            messageNumText.setText("");
            messageNumText.setVisibility(View.GONE);
        } else {
            messageNumText.setText(String.valueOf(num));
            messageNumText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the callback that the settings, charge-show and skin taps also use to unlock; the
     * messages area forwards taps to its gotoNotification.
     */
    @Override
    public void setOnNotifyClickListener(NotificationCallback callback) {
        this.notifyClickListener = callback;
        messagesView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                notifyClickListener.gotoNotification();
            }
        });
    }

    /**
     * Only makes the flash view visible; it starts no animation.
     */
    public void showChargingShow() {
        if (flashLedView != null) {
            flashLedView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads the show type and id prefs on every call. For "video" it stops the previous show if
     * the id changed, creates the player once and binds it to liveView, loads the file for the id,
     * applies the saved volume and plays only when the activity reports the screen on. Otherwise
     * it hides the player and shows, by id: nothing for -100, a flash animation for 8–10, or the
     * heart layout with one drawable for 20–23; any other id starts nothing. Exceptions are
     * printed and swallowed.
     */
    public void startChargingShow() {
        try {
            String showType = SharedPrefsProvider.getLocalStatShared(getContext()).getString("charge_show_type_version_1", "");
            int showId = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("charge_show_id_version_1", -100);

            if ("video".equals(showType)) {
                adjustTitleMargins();
                // The old id is compared before lastChargeShowId is overwritten, so
                // stopChargingShow still sees and stops the previous show.
                if (showId != lastChargeShowId) {
                    stopChargingShow();
                }
                //初始化视频资源
                lastChargeShowId = showId;
                // The player is created lazily once and reused afterwards, including after
                // destoryVideo.
                if (videoPlayer == null) {
                    videoPlayer = new VideoPlayer();
                    videoPlayer.setDisplay(new SurfacePlaybackView(liveView));
                }
                playerContainer.setVisibility(View.VISIBLE);
                try {
                    String videoPath = LockShowUtils.getLocalFilePath(getContext(), showId);
                    videoPlayer.setSource(videoPath);
                    if (isVolumeOn) {
                        videoPlayer.OpenVolume();
                    } else
                        videoPlayer.CloseVolume();
                    // 显示
                    if (activity.remoteScreenOn) {
                        videoPlayer.play();
                        videoPlayer.onResume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                playerContainer.setVisibility(View.GONE);
                // Switching from one show to another first stops the old one using the old id
                // still held in lastChargeShowId.
                if (lastChargeShowId != showId) {
                    stopChargingShow();
                }
                lastChargeShowId = showId;
                // -100 is the pref default, meaning no show chosen, so both animation views are
                // hidden.
                if (showId == -100) {
                    if (flashLedView != null) {
                        flashLedView.setVisibility(View.INVISIBLE);
                    }
                    if (heartAnimLayout != null) {
                        heartAnimLayout.setVisibility(View.INVISIBLE);
                    }
                } else if (showId == 8 || showId == 9 || showId == 10) {
                    // Returns early while the flash is already animating, so repeated battery
                    // broadcasts do not restart it or reapply its margins.
                    if (flashLedView != null && flashLedView.getAnimState()) {
                        return;
                    }
                    lastChargeShowId = showId;
                    if (flashLedView != null) {
                        flashLedView.setVisibility(View.VISIBLE);
                        flashLedView.setFlashType(showId);
                        flashLedView.startAnim();

                        // 调整标题栏位置
                        View titleLayout = findViewById(R.id.title_layout);
                        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
                        lp.topMargin = BatteryUtils.dpToPx(getContext(), 16);
                        lp.leftMargin = BatteryUtils.dpToPx(getContext(), 16);
                        titleLayout.setLayoutParams(lp);

                        View messageLayout = findViewById(R.id.messages);
                        RelativeLayout.LayoutParams lp2 = (android.widget.RelativeLayout.LayoutParams) messageLayout.getLayoutParams();
                        lp2.topMargin = BatteryUtils.dpToPx(getContext(), 16);
                        lp2.rightMargin = BatteryUtils.dpToPx(getContext(), 24);
                        messageLayout.setLayoutParams(lp2);

                        View textView = findViewById(R.id.action_title);
                        LinearLayout.LayoutParams lp3 = (android.widget.LinearLayout.LayoutParams) textView.getLayoutParams();
                        lp3.leftMargin = BatteryUtils.dpToPx(getContext(), 16);
                        textView.setLayoutParams(lp3);
                    }
                } else if (showId == 23) {
                    // The heart-layout ids differ only in the drawable; these branches use
                    // flashLedView and heartAnimLayout without null checks.
                    flashLedView.setVisibility(View.GONE);
                    heartAnimLayout.setVisibility(View.VISIBLE);
                    heartAnimLayout.setAnimView(R.drawable.ic_anim_heart);
                    heartAnimLayout.startAnim();
                } else if (showId == 22) {
                    flashLedView.setVisibility(View.GONE);
                    heartAnimLayout.setVisibility(View.VISIBLE);
                    heartAnimLayout.setAnimView(R.drawable.ic_anim_kiss);
                    heartAnimLayout.startAnim();
                } else if (showId == 21) {
                    flashLedView.setVisibility(View.GONE);
                    heartAnimLayout.setAnimView(R.drawable.ic_anim_rose);
                    heartAnimLayout.setVisibility(View.VISIBLE);
                    heartAnimLayout.startAnim();
                } else if (showId == 20) {
                    flashLedView.setVisibility(View.GONE);
                    heartAnimLayout.setVisibility(View.VISIBLE);
                    heartAnimLayout.setAnimView(R.drawable.ic_anim_flower);
                    heartAnimLayout.startAnim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop9tMode() {

    }

    @Override
    public void stopChargeShow() {
        stopChargingShow();
    }

    public void stopChargingShow() {
        try {
            // The show to stop is taken from lastChargeShowId, so the running animation is stopped
            // even after the pref changed. The video is always paused.
            int showID = lastChargeShowId;
            // Stops only the animation family that matches the stored id; the heart views keep
            // their visibility, while the flash view is hidden and the margins are reset.
            if (showID == 22 || showID == 21 || showID == 20 || showID == 23) {
                heartAnimLayout.stopAnim();
            } else if (showID == 8 || showID == 9 || showID == 10) {
                if (flashLedView != null) {
                    flashLedView.setVisibility(View.INVISIBLE);
                    flashLedView.stopAnim();
                    adjustTitleMargins();
                }
            }
            // The video is paused, not destroyed, so startChargingShow can resume it with the same
            // player.
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the screen turns on; it assumes charging and applies the same level thresholds
     * as onBatteryChanged without touching the show. At 100% it consults the trickle flag the same
     * way, stops the progress bar and refreshes the clock. Below 100 updateChargingState starts
     * the bar only if it is not running, so the explicit startCharging call is never doubled.
     */
    @Override
    public void updateWhenScreenOn(int level) {
        isCharging = true;
        isScreenOn = true;
        batteryLevel = level;
        batteryPercentText.setText(getContext().getString(R.string.current_capacity, getContext().getString(R.string.percent_s, String.valueOf(level))));
        batteryProgressBar.setProgress(level);
        if (level < 80) {
            countdownSeconds = 0;
            updateChargingState(0);
            batteryProgressBar.startCharging();
        } else if (level < 100) {
            countdownSeconds = 0;
            batteryProgressBar.startCharging();
            updateChargingState(1);
        } else {
            boolean isTrickle = false;
            try {
                if (activity.remoteService != null) {
                    try {
                        isTrickle = activity.remoteService.getTrickleIsFinish();
                    } catch (Exception e) {
                        isTrickle = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                    }
                } else
                    isTrickle = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);

            } catch (Exception e) {
            }
            if (!isTrickle) {
                // Not yet finished, so the trickle countdown is reloaded from the pref (default 2)
                // before stage 2 is drawn.
                countdownSeconds = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("trickle_TIME", 2);
                updateChargingState(2);
            } else {
                updateChargingState(-1);
            }
            batteryProgressBar.stopCharging();
            updateTimeViews();
        }
    }

}
