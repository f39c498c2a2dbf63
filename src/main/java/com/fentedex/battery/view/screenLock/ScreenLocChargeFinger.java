/*
 * Lock-screen view shown while the device charges: it displays the clock, the date, the battery
 * percentage and an estimate of time to full charge (or remaining run time), plus a spinning
 * gyroscope view with an rpm readout and a pulsing background image. Battery broadcasts reach
 * onBatteryChanged, and a screen-on refresh reaches updateWhenScreenOn; both set batteryLevel and
 * the charging state, pick a state code (0, 1, 2 or -1) for updateChargeTimeDisplay, and start or
 * stop the animation. Two background Runnables and an EventBus async handler each build one
 * suggestion card and post what 0, 1 or 2 to messageHandler, which calls addModuleView on the main
 * thread to replace the single card in moduleContainer. The hosting context must be a
 * QuickChargingNewActivity, because initViews casts it and later code reads its remoteService.
 */
package com.fentedex.battery.view.screenLock;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeShowActivity2;
import com.fentedex.battery.activity.QuickChargingNewActivity;
import com.fentedex.battery.activity.SmartLockSettingActivity;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.view.FingerGyroscopeView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.NamedRecord;
import unnamed.BaseCounter;
import unnamed.IndexedCounter;
import unnamed.UsageModule;
import unnamed.ScreenRefreshEvent;
import unnamed.JunkScanResultEvent;
import unnamed.NotificationCallback;
import unnamed.RunningAppUtil;
import unnamed.DeviceUtils;
import unnamed.Analytics;
import unnamed.LockShowUtils;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.AppInfo;

public class ScreenLocChargeFinger extends ScreenLockRelativeLayout {
    /**
     * Set by casting getContext() in initViews; supplies remoteService, the adsEnabled flag and
     * setAdClick.
     */
    private QuickChargingNewActivity activity;
    private TextView ampmText;
    private RelativeLayout adRectangleContainer;
    /**
     * True for battery status 2 or 5 with a plugged extra present; updateWhenScreenOn forces it
     * true. The pulse animator's update listener reads it.
     */
    private boolean charging = false;
    /**
     * Battery percentage computed as level * 100 / scale.
     */
    private int batteryLevel = 0;
    /**
     * recordChargingPower is sent only when the level differs from this value, so repeated
     * broadcasts at the same level are not reported again.
     */
    private int lastReportedLevel = 0;
    private TextView batteryPercentText = null;
    private TextView timeText = null;
    private TextView weekText = null;
    private TextView dateText = null;
    /**
     * 0 for plugged value 1 and 1 for values 2 or 4; any other plugged value keeps the previous
     * setting. A value of 0 passes true to getChargingTimeForOnePercent.
     */
    private int pluggedType = 0;
    private float reservedFloatOne = 0.0f;
    private float reservedFloatTwo = 0.0f;
    private boolean initialized = true;
    private boolean adLoaded = false;
    private boolean paused = false;
    /**
     * Total capacity scaled to the current percentage and rounded down to a multiple of 10 mAh.
     */
    private int batteryCapacityMah = 0;
    /**
     * Voltage in volts after the raw extra is normalised in onBatteryChanged.
     */
    private double batteryVoltage = 0.0d;
    private boolean firstDraw = true;
    private int trickleStep = 0;
    private boolean finishedFlag = false;
    private int trickleCount = 0;
    /**
     * Gates the whole charge-display branch of onBatteryChanged; when false, a battery broadcast
     * only stops the animation.
     */
    private boolean chargeStateActive = true;
    private boolean settingVisible = false;
    private int pendingAnimationId = -1;
    private boolean pendingFlag = false;
    private TextView messageNumText;
    private View messagesView;
    private RelativeLayout moduleContainer;
    private NamedRecord junkModule;
    private UsageModule powerModule;
    private IndexedCounter runningAppModule;
    /**
     * Loaded once by loadRunningAppsTask. If the fetch throws, it stays null and the next run
     * tries again.
     */
    private List<String> whiteListPkgNames;
    private boolean showAdButtonFlash;
    private View settingLayout;
    private ImageView smartSettingImg;
    private TextView settingText;
    private View titleLayout;
    private TextView chargeShowSettingText;

    /**
     * Sleeps in a loop, polling every 100 ms until the activity's remoteService exists, so it has
     * to run on a background thread. It builds the running-apps card and posts what 0.
     */
    private Runnable loadRunningAppsTask = new Runnable() {
        public final void run() {
            try {
                if (ScreenLocChargeFinger.this.whiteListPkgNames == null) {
                    try {
                        while (ScreenLocChargeFinger.this.activity.remoteService == null) {
                            SystemClock.sleep(100);
                        }
                        ScreenLocChargeFinger.this.whiteListPkgNames = ScreenLocChargeFinger.this.activity.remoteService.findAllWhiteListPkgName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The whitelist is passed along, and it is still null when the remote fetch
                // failed.
                int runAppSize = RunningAppUtil.getRunningAppData(ScreenLocChargeFinger.this.activity, ScreenLocChargeFinger.this.whiteListPkgNames).size();
                // A card is built only when at least one app is returned. count 1 selects the
                // running-app layout in addModuleView and to_module 1 in openModuleWithSplash, and
                // index carries the app count shown in the text.
                if (runAppSize > 0) {
                    ScreenLocChargeFinger.this.runningAppModule = new IndexedCounter();
                    ScreenLocChargeFinger.this.runningAppModule.count = 1;
                    ScreenLocChargeFinger.this.runningAppModule.index = runAppSize;
                    Message msg = new Message();
                    msg.what = 0;
                    ScreenLocChargeFinger.this.messageHandler.sendMessage(msg);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    };

    /**
     * Unlike the running-app task, this one does not wait: if remoteService is null at that
     * moment, nothing is built. On success it fills powerModule and posts what 1.
     */
    private Runnable loadPowerTask = new Runnable() {
        public final void run() {
            try {
                if (ScreenLocChargeFinger.this.activity.remoteService != null) {
                    List<AppPowerBean> ll_power = ScreenLocChargeFinger.this.activity.remoteService.findTodayAppPower();
                    if (ll_power != null) {
                        ScreenLocChargeFinger.this.powerModule = new UsageModule();
                        ScreenLocChargeFinger.this.powerModule.count = 2;
                        ScreenLocChargeFinger.this.powerModule.appCount = ll_power.size();
                        double allpowerf = 0.0d;
                        // English locale keeps the decimal separator a point, so Double.valueOf
                        // can parse each formatted string back.
                        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
                        format.applyPattern("0.00");
                        for (int i = 0; i < ll_power.size(); i++) {
                            String powers = String.valueOf(format.format(DeviceUtils.getmAHUnit(((AppPowerBean) ll_power.get(i)).power)));
                            // Every app adds at least 0.01 to the total. For example, three apps
                            // at 0.004 each format to 0.00, are raised to 0.01 each, and give a
                            // total of 0.03.
                            if (powers.equals("0.00")) {
                                powers = "0.01";
                            }
                            allpowerf += Double.valueOf(powers).doubleValue();
                        }
                        // The total is stored as a two-decimal string and shown before the "mAh"
                        // suffix on the usage card.
                        ScreenLocChargeFinger.this.powerModule.totalMah = format.format(allpowerf);
                        Message msg = new Message();
                        msg.what = 1;
                        ScreenLocChargeFinger.this.messageHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * All three constructors end in initViews, which inflates the layout and binds every child
     * view used below.
     */
    public ScreenLocChargeFinger(Context context) {
        super(context);
        initViews();
    }

    public ScreenLocChargeFinger(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ScreenLocChargeFinger(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Handles four actions: the battery-changed broadcast, the minute tick, a countdown update and
     * a trickle stop. Any other action is ignored.
     */
    @Override
    public void onBatteryChanged(Intent intent) {
        if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
            int scale = intent.getIntExtra("scale", 0);
            // The level defaults to 100 when the extra is missing. For example, level 45 on scale
            // 50 gives 90.
            this.batteryLevel = (intent.getIntExtra("level", 100) * 100) / scale;
            this.batteryPercentText.setText(getContext().getString(R.string.percent_s, new Object[]{"" + this.batteryLevel}));
            int voltage = intent.getIntExtra("voltage", 0);
            // Raw voltage below 10 is taken as volts, 10 to 999 is divided by 100, and 1000 or
            // more is taken as millivolts. So 4, 420 and 4200 give 4.0, 4.2 and 4.2 volts.
            double v = 1000.0d;
            if (voltage < 1000) {
                double d = (double) voltage;
                if (voltage < 10) {
                    v = 1.0d;
                } else {
                    v = 100.0d;
                }
                this.batteryVoltage = d / v;
            } else {
                this.batteryVoltage = ((double) voltage) / 1000.0d;
            }
            // For example, a capacity of 2915 at 57 % gives 2915*57/100 = 1661, and the rounding
            // step then gives 1660.
            this.batteryCapacityMah = (int) DeviceUtils.getBatteryCapacity((PBApplication) ((Activity) getContext()).getApplication());
            this.batteryCapacityMah = (this.batteryCapacityMah * this.batteryLevel) / 100;
            this.batteryCapacityMah = (this.batteryCapacityMah / 10) * 10;
            int status = intent.getIntExtra("status", 1);
            // BatteryManager status 2 is charging and 5 is full; both count as charging and turn
            // ads on in the activity.
            if (status == 2 || status == 5) {
                this.charging = true;
                this.activity.adsEnabled = true;
            } else {
                this.charging = false;
                this.activity.adsEnabled = false;
            }
            // BatteryManager plugged values are 1 for AC, 2 for USB and 4 for wireless. AC maps to
            // pluggedType 0, and the other two map to 1.
            int type = intent.getIntExtra("plugged", -1);
            if (type != -1) {
                switch (type) {
                    case 1:
                        this.pluggedType = 0;
                        break;
                    case 2:
                        this.pluggedType = 1;
                        break;
                    case 4:
                        this.pluggedType = 1;
                        break;
                }
            } else {
                this.charging = false;
                this.activity.adsEnabled = false;
            }
            // The trickle-finished flag comes from the remote service. If the service is absent or
            // the call throws, it comes from the "trickle_is_finish" preference. Any other failure
            // leaves it false.
            boolean isFinish = false;
            try {
                if (this.activity.remoteService != null) {
                    try {
                        isFinish = this.activity.remoteService.getTrickleIsFinish();
                    } catch (Exception e) {
                        isFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                    }
                } else {
                    isFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                }
            } catch (Exception e2) {
            }
            // Below 80 % the state is 0, from 80 to 99 it is 1, and at 100 it is 2 (a trickle
            // countdown read from "trickle_TIME", default 2) unless the trickle has finished. In
            // that case the state is -1 and the animation stops. For example, level 85 gives state
            // 1.
            if (this.chargeStateActive) {
                if (this.charging) {
                    if (this.batteryLevel < 80) {
                        this.trickleRunning = false;
                        this.countdownSeconds = 0;
                        this.lastTrickleTime = 0;
                        updateChargeTimeDisplay(0);
                        startGif();
                    } else if (this.batteryLevel < 100) {
                        this.trickleRunning = false;
                        this.countdownSeconds = 0;
                        this.lastTrickleTime = 0;
                        updateChargeTimeDisplay(1);
                        startGif();
                    } else if (isFinish) {
                        updateChargeTimeDisplay(-1);
                        stopGif();
                    } else {
                        this.trickleRunning = true;
                        this.countdownSeconds = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("trickle_TIME", 2);
                        updateChargeTimeDisplay(2);
                        startGif();
                    }
                    // lastReportedLevel is updated before the call, so a failing call is not
                    // retried for the same level. Every return here skips the stopGif call below,
                    // which keeps the animation running while charging.
                    if (this.lastReportedLevel != this.batteryLevel && this.activity.remoteService != null) {
                        try {
                            this.lastReportedLevel = this.batteryLevel;
                            this.activity.remoteService.recordChargingPower(this.batteryLevel, this.charging);
                            return;
                        } catch (Exception e22) {
                            e22.printStackTrace();
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    // When not charging, the text switches to the discharge estimate, and
                    // execution falls through to stop the animation.
                    updateChargeTimeDisplay(-1);
                }
            }
            // Reached when the device is not charging, or when chargeStateActive is false.
            stopGif();
        } else if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
            try {
                updateTimeDisplay();
            } catch (Exception e222) {
                e222.printStackTrace();
            }
        } else if ("update_countdown_action".equals(intent.getAction())) {
            // Values from 0 to 9 are zero-padded to two digits in the minute field. Negative
            // values and values of 10 or more are shown as they are.
            this.countdownSeconds = intent.getIntExtra("countdown_extra", 0);
            if (this.countdownSeconds < 10 && this.countdownSeconds >= 0) {
                this.fullChargedMinuteText.setText("0" + String.valueOf(this.countdownSeconds));
            } else {
                this.fullChargedMinuteText.setText(String.valueOf(this.countdownSeconds));
            }
        } else if ("stop_trickle_action".equals(intent.getAction())) {
            updateChargeTimeDisplay(-1);
        }
    }

    /**
     * Refreshes the clock on each minute tick. Hours 0 to 11 count as AM when the application uses
     * a 12-hour clock; otherwise a 24-hour format is used and the AM/PM label is hidden. The week
     * and date views are looked up again on every call.
     */
    private void updateTimeDisplay() {
        String amOrPm;
        if (((PBApplication) ((Activity) getContext()).getApplication()).is12HourClockLocal()) {
            if (Integer.valueOf(new SimpleDateFormat("HH", Locale.ENGLISH).format(new Date())).intValue() <= 11) {
                amOrPm = "AM";
            } else {
                amOrPm = "PM";
            }
            this.ampmText.setText(amOrPm);
            this.ampmText.setVisibility(View.VISIBLE);
            this.timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            this.ampmText.setVisibility(View.GONE);
            this.timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        this.weekText = (TextView) findViewById(R.id.week_text);
        this.weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", (PBApplication) ((Activity) getContext()).getApplication()));
        this.dateText = (TextView) findViewById(R.id.date_text);
        this.dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
    }

    private TextView fullChargedMinuteText;
    private TextView fullChargedHourText;
    private TextView fullChargedText;
    private FingerGyroscopeView gyroscopeView;
    private TextView rpmText;
    private boolean trickleRunning = false;
    /**
     * Trickle countdown value taken from "trickle_TIME" or from the countdown broadcast, and shown
     * in the minute field in state 2.
     */
    private int countdownSeconds = 2;
    private long lastTrickleTime = 0L;

    /**
     * State 0 or 1 estimates time to full as the remaining percent times the per-percent charging
     * time for the plug type. State 2 shows "00" hours and the trickle countdown. State -1
     * estimates run time as the current percent times the per-percent discharge time. Any other
     * value changes nothing.
     */
    private void updateChargeTimeDisplay(int state) {
        try {
            if (state == 0) {
                this.fullChargedText.setText(R.string.full_charged_title1);
                // getHMStringByTime returns hours at index 0 and minutes at index 1. Each is
                // zero-padded below 10, so a result of 1 and 5 displays "01" and "05".
                long[] interval = BatteryUtils.getHMStringByTime((long) (100 - this.batteryLevel) * (this.pluggedType == 0 ? DeviceUtils.getChargingTimeForOnePercent(true) : DeviceUtils.getChargingTimeForOnePercent(false)));
                if (interval[0] < 10) {
                    this.fullChargedHourText.setText("0" + interval[0]);
                } else {
                    this.fullChargedHourText.setText("" + interval[0]);
                }
                if (interval[1] < 10) {
                    this.fullChargedMinuteText.setText("0" + interval[1]);
                } else {
                    this.fullChargedMinuteText.setText("" + interval[1]);
                }
            } else if (state == 1) {
                this.fullChargedText.setText(R.string.full_charged_title1);
                long[] interval2 = BatteryUtils.getHMStringByTime((long) (100 - this.batteryLevel) * (this.pluggedType == 0 ? DeviceUtils.getChargingTimeForOnePercent(true) : DeviceUtils.getChargingTimeForOnePercent(false)));
                if (interval2[0] < 10) {
                    this.fullChargedHourText.setText("0" + interval2[0]);
                } else {
                    this.fullChargedHourText.setText("" + interval2[0]);
                }
                if (interval2[1] < 10) {
                    this.fullChargedMinuteText.setText("0" + interval2[1]);
                } else {
                    this.fullChargedMinuteText.setText("" + interval2[1]);
                }
            } else if (state == 2) {
                this.fullChargedText.setText(R.string.full_charged_title3);
                this.fullChargedHourText.setText("00");
                int i = this.countdownSeconds;
                if (i < 10 && i >= 0) {
                    this.fullChargedMinuteText.setText("0" + String.valueOf(i));
                } else if (i < 0) {
                    // A negative countdown is displayed as 2, which matches the "trickle_TIME"
                    // default.
                    this.fullChargedMinuteText.setText(String.valueOf(2));
                } else {
                    this.fullChargedMinuteText.setText(String.valueOf(i));
                }
            } else if (state == -1) {
                this.fullChargedText.setText(R.string.quick_charge_title2);
                long[] interval3 = BatteryUtils.getHMStringByTime(((long) this.batteryLevel) * DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) ((Activity) getContext()).getApplication()));
                if (interval3[0] < 10) {
                    this.fullChargedHourText.setText("0" + interval3[0]);
                } else {
                    this.fullChargedHourText.setText("" + interval3[0]);
                }
                if (interval3[1] < 10) {
                    this.fullChargedMinuteText.setText("0" + interval3[1]);
                } else {
                    this.fullChargedMinuteText.setText("" + interval3[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout has to be inflated before any findViewById call, including those inside
     * initAdView and initGyroscopeView. The cast on the first line throws if the view is hosted by
     * any other kind of context.
     */
    private void initViews() {
        this.activity = (QuickChargingNewActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.charge_finger_for_sl, this, true);
        this.showAdButtonFlash = BatteryUtils.isShowAdButtonFlash(getContext());
        this.chargeStateActive = true;
        this.trickleRunning = false;
        this.lastTrickleTime = 0;
        this.countdownSeconds = 0;
        this.lastUpdateTime = 0;
        this.finishedFlag = false;
        this.trickleCount = 0;
        initAdView();
        initGyroscopeView();
        this.moduleContainer = (RelativeLayout) findViewById(R.id.module_container);
        getPriorityAd();
        this.initialized = true;
        this.adLoaded = false;
        this.trickleStep = 0;

        smartSettingImg = (ImageView) findViewById(R.id.smart_setting_img);
        this.timeText = (TextView) findViewById(R.id.time_text);
        settingLayout = findViewById(R.id.setting_layout);
        settingText = (TextView) findViewById(R.id.setting_text);
        // Opens the smart-lock settings, hides the menu, and calls updateUnLockTime(1) on the
        // service; a failure there, including a null service, is ignored. It then asks the
        // callback set through setOnNotifyClickListener to unlock.
        settingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), SmartLockSettingActivity.class).setFlags(805306368);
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
        // Same sequence as the settings entry, but it logs an analytics event first and opens the
        // charge-show screen with a "from" extra.
        chargeShowSettingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    FlurryAgent.logEvent("SL_charging_show_setting_clicked");
                    Intent intent2 = new Intent(getContext(), ChargeShowActivity2.class).setFlags(335544320);
                    intent2.putExtra("from", "quick_charging_page");
                    getContext().startActivity(intent2);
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
        titleLayout = findViewById(R.id.title_layout);
        // Tapping the title toggles the settings menu between shown and gone.
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                settingLayout.setVisibility(settingLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        this.ampmText = (TextView) findViewById(R.id.ampm);
        this.batteryPercentText = (TextView) findViewById(R.id.battery_persentage);
        // Shows "N/A" until the first battery broadcast or screen-on update sets a real
        // percentage.
        this.batteryPercentText.setText("N/A");
        this.timeText = (TextView) findViewById(R.id.time_text);

        String amOrPm;
        if (((PBApplication) ((Activity) getContext()).getApplication()).is12HourClockLocal()) {
            if (Integer.valueOf(new SimpleDateFormat("HH", Locale.ENGLISH).format(new Date())).intValue() <= 11) {
                amOrPm = "AM";
            } else {
                amOrPm = "PM";
            }
            this.ampmText.setText(amOrPm);
            this.ampmText.setVisibility(View.VISIBLE);
            this.timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            this.ampmText.setVisibility(View.GONE);
            this.timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        this.weekText = (TextView) findViewById(R.id.week_text);
        this.weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", (PBApplication) ((Activity) getContext()).getApplication()));
        this.dateText = (TextView) findViewById(R.id.date_text);
        this.dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
        this.messagesView = findViewById(R.id.messages);
        // The notification entry is shown only when the platform SDK version is above 18.
        if (AppInfo.getAndroidSDKVersion() > 18) {
            this.messagesView.setVisibility(View.VISIBLE);
        } else {
            this.messagesView.setVisibility(View.GONE);
        }
        this.messageNumText = (TextView) findViewById(R.id.message_num);
        this.fullChargedHourText = (TextView) findViewById(R.id.text_full_charged_hour);
        this.fullChargedMinuteText = (TextView) findViewById(R.id.text_full_charged_minute);
        this.fullChargedText = (TextView) findViewById(R.id.full_charged_text);

        if (this.charging) {
            updateChargeTimeDisplay(0);
            startGif();
        }
        this.firstDraw = false;

        // The selected charge-show id defaults to -100 when it is unset and is reported to
        // analytics as it is.
        int mId = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("charge_show_id_version_1", -100);

        Analytics.flurryChargingShowMode(getContext(), mId);
    }

    ImageView energyBgImg;
    private ValueAnimator gifAnimator;
    private DecimalFormat rotateSpeedFormat = new DecimalFormat("#");
    /**
     * Created while the view is constructed, so it delivers on that thread's looper. It converts a
     * gyroscope speed to the rpm label as |value * 1000 / 180| with no decimals; for example, 0.9
     * gives 5.
     */
    private Handler rotateSpeedHandler = new Handler() {
        public final void handleMessage(Message msg) {
            if (ScreenLocChargeFinger.this.getContext() != null) {
                ScreenLocChargeFinger.this.rpmText.setText(ScreenLocChargeFinger.this.getContext().getString(R.string.rotate_speed, new Object[]{ScreenLocChargeFinger.this.rotateSpeedFormat.format(Math.abs(((Float) msg.obj).floatValue() * 1000.0f / 180.0f))}));
            }
        }
    };

    /**
     * Loads the bitmap for the selected charge-show id from its local file and starts the
     * rotation. A load failure is only logged, and the speed listener is attached either way.
     */
    private void initGyroscopeView() {
        rpmText = (TextView) findViewById(R.id.tv_rpm);
        gyroscopeView = (FingerGyroscopeView) findViewById(R.id.gv_gif);
        energyBgImg = (ImageView) findViewById(R.id.img_energy_bg);
        try {
            int mId = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("charge_show_id_version_1", -100);
            Bitmap bg = BitmapFactory.decodeFile(LockShowUtils.getLocalFilePath(getContext(), mId));
            gyroscopeView.setGyBmp(bg);
            gyroscopeView.startCircle();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener may fire off the main thread, so each speed is wrapped in a Message and
        // passed through rotateSpeedHandler before touching the label.
        gyroscopeView.setRotationSpeedListener(new FingerGyroscopeView.SpeedChangeListener() {
            @Override
            public void OnSpeedChange(float result) {
                Message message = new Message();
                message.obj = Float.valueOf(result);
                rotateSpeedHandler.sendMessage(message);
            }
        });
    }

    private void initAdView() {
        adRectangleContainer = (RelativeLayout) findViewById(R.id.adRectangleViewContainer);
    }

    @Override
    public void destoryVideo() {

    }

    @Override
    public void dismissSettingLayout() {
        // Checks for null, unlike hideSettingLayout, so it can be called before the views are
        // bound.
        if (settingLayout != null && settingLayout.getVisibility() == VISIBLE) {
            settingLayout.setVisibility(GONE);
        }
    }

    @Override
    public void refreshAdOnResume() {
    }

    @Override
    public void request9tMode() {
    }

    /**
     * Flattens the cached package lists into one list. For example, entries with key_package "a,b"
     * and "c" give [a, b, c].
     */
    private List<String> getAppCache() {
        return parsePackageNames(getLocalCacheArray(getContext()));
    }

    private static List<String> parsePackageNames(JSONArray localCache) {
        List<String> names = new ArrayList<>();
        // A malformed entry stops the loop, and the names gathered before it are still returned.
        try {
            for (int i = 0; i < localCache.length(); i++) {
                JSONObject obj = localCache.getJSONObject(i);
                String[] pks = obj.getString("key_package").split(",");
                for (int j = 0; j < pks.length; j++) {
                    names.add(pks[j]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Reads the "save_battery_cache" preference as a JSON array; a missing or unparseable value
     * gives an empty array, never null.
     */
    private static JSONArray getLocalCacheArray(Context context) {
        JSONArray cacheArray = null;
        try {
            SharedPreferences calStat = SharedPrefsProvider.getLocalStatShared(context);
            String cache = calStat.getString("save_battery_cache", "");
            cacheArray = new JSONArray(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cacheArray == null) {
            cacheArray = new JSONArray();
        }
        return cacheArray;
    }

    /**
     * EventBus registration follows window attachment, so onEventAsync receives junk results only
     * while the view is on screen. The isRegistered checks stop double registration and
     * unregistering twice.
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

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one card is shown at a time: any earlier card is removed first. module.count chooses
     * the layout, and the cast in each branch relies on count matching the module's actual type (1
     * IndexedCounter, 2 UsageModule, 4 NamedRecord).
     */
    public void addModuleView(final BaseCounter module) {
        if (moduleContainer != null) {
            moduleContainer.removeAllViews();
        }
        View view = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.item_quickcharging_module_new, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView content1Desc = (TextView) view.findViewById(R.id.content1_desc);
        TextView okBtn = (TextView) view.findViewById(R.id.ok_btn);
        switch (module.count) {
            case 1:
                IndexedCounter module1 = (IndexedCounter) module;
                view.setBackgroundResource(R.drawable.app_save);
                title.setText(this.activity.getString(R.string.problem_found));
                content1Desc.setText(this.activity.getString(R.string.main_page_consumption_apps, new Object[]{Integer.valueOf(module1.index)}));
                okBtn.setText(this.activity.getString(R.string.fix_now));
                break;
            case 2:
                UsageModule module2 = (UsageModule) module;
                view.setBackgroundResource(R.drawable.app_usage);
                title.setText(this.activity.getString(R.string.usage_tag_c));
                // Builds text such as the app count followed by the consumption label, a newline,
                // the total label and, for example, "1.23mAh".
                content1Desc.setText(new StringBuffer("").append(module2.appCount).append(this.activity.getString(R.string.consumption_app_many)).append("\n").append(this.activity.getString(R.string.consume_total)).append(module2.totalMah).append("mAh").toString());
                okBtn.setText(this.activity.getString(R.string.view_first_card));
                break;
            case 4:
                NamedRecord module4 = (NamedRecord) module;
                view.setBackgroundResource(R.drawable.junk_clean);
                title.setText(this.activity.getString(R.string.main_junksize_desc));
                content1Desc.setText(Html.fromHtml(this.activity.getString(R.string.dialog_quit_jink_clean_content, new Object[]{module4.name})));
                okBtn.setText(this.activity.getString(R.string.Clean_Up_Now));
                break;
        }
        // Tapping the card opens SplashActivity for that module, then records an unlock and an ad
        // click through the activity. Failures in those two calls are ignored.
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                ScreenLocChargeFinger.this.openModuleWithSplash(module);
                try {
                    ScreenLocChargeFinger.this.activity.remoteService.updateUnLockTime(1);
                    activity.setAdClick();
                } catch (Exception e) {
                }
            }
        });
        // Both dimensions are MATCH_PARENT, so the card fills the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        this.moduleContainer.addView(view, params);
    }

    /**
     * Runs on the main thread and turns what 0, 1 or 2 into the running-app, power or junk card.
     * It reads the module field when the message is handled, so the most recent object is shown,
     * and it drops messages once the activity is finishing.
     */
    public Handler messageHandler = new Handler() {
        public final void handleMessage(Message msg) {
            if (ScreenLocChargeFinger.this.activity != null && !ScreenLocChargeFinger.this.activity.isFinishing()) {
                switch (msg.what) {
                    case 0:
                        ScreenLocChargeFinger.this.addModuleView(ScreenLocChargeFinger.this.runningAppModule);
                        return;
                    case 1:
                        ScreenLocChargeFinger.this.addModuleView(ScreenLocChargeFinger.this.powerModule);
                        return;
                    case 2:
                        ScreenLocChargeFinger.this.addModuleView(ScreenLocChargeFinger.this.junkModule);
                        return;
                    default:
                        return;
                }
            }
        }
    };

    @Override
    public void getPriorityAd() {
    }

    public void onEventMainThread(ScreenRefreshEvent event) {
    }

    /**
     * Runs on an EventBus background thread, so the card is handed to messageHandler instead of
     * being built here.
     */
    public void onEventAsync(JunkScanResultEvent event) {
        // junk size in bytes converted to MB
        float mb = ((float) event.info.junkSize) / 1048576.0f;
        // Only junk above 20 MB produces a card. The size is truncated to whole megabytes, so
        // 31,457,280 bytes gives "30MB".
        if (event.info.junkSize > 0 && mb > 20.0f) {
            this.junkModule = new NamedRecord();
            this.junkModule.count = 4;
            this.junkModule.name = ((int) mb) + "MB";
            this.messageHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void refreshAdOnPause() {
    }

    @Override
    public void release() {
        stop9tMode();
    }

    private long lastUpdateTime = 0L;
    private long lastRefreshTime = 0L;
    private long lastCheckTime = 0L;
    private long lastShowTime = 0L;
    private int unusedCounter = 0;
    private long lastEventTime = 0L;
    private long lastAnimTime = 0L;

    @Override
    public void stop9tMode() {

    }

    /**
     * Called with a known level, and it treats the device as charging without reading a broadcast.
     * It uses the same 80 % and 100 % thresholds as onBatteryChanged but does not report to the
     * service. The clock is refreshed only in the full-battery branch, and the early return there
     * leaves the animation choice to that branch.
     */
    @Override
    public void updateWhenScreenOn(int i) {
        this.charging = true;
        this.chargeStateActive = true;
        this.batteryLevel = i;
        this.batteryPercentText.setText(getContext().getString(R.string.percent_s, String.valueOf(i)));

        if (i < 80) {
            this.trickleRunning = false;
            this.countdownSeconds = 0;
            this.lastTrickleTime = 0;
            updateChargeTimeDisplay(0);
        } else if (i < 100) {
            this.trickleRunning = false;
            this.countdownSeconds = 0;
            this.lastTrickleTime = 0;
            updateChargeTimeDisplay(1);
        } else {
            boolean isFinish = false;
            try {
                if (this.activity.remoteService != null) {
                    try {
                        isFinish = this.activity.remoteService.getTrickleIsFinish();
                    } catch (Exception e) {
                        isFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                    }
                } else {
                    isFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                }
            } catch (Exception e2) {
            }

            if (!isFinish) {
                this.trickleRunning = true;
                this.countdownSeconds = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("trickle_TIME", 2);
                updateChargeTimeDisplay(2);
                startGif();
            } else {
                updateChargeTimeDisplay(-1);
                stopGif();
            }
            updateTimeDisplay();
            return;
        }
        startGif();
    }

    @Override
    public void stopChargeShow() {
        stopGif();
    }

    @Override
    public void setOnNotifyClickListener(final NotificationCallback callback) {
        // The same callback also serves the unlock calls in the settings clicks. messagesView is
        // bound in initViews, so this must be called after construction.
        this.notifyClickListener = callback;
        messagesView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                notifyClickListener.gotoNotification();
            }
        });
    }

    @Override
    public void setNotifyNum(int num) {
        // A count of zero hides the badge; any other count is shown as a number.
        if (num == 0) {
            this.messageNumText.setText("");
            this.messageNumText.setVisibility(View.GONE);
        } else {
            this.messageNumText.setText(String.valueOf(num));
            this.messageNumText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps module count 1 to 4 onto the same "to_module" extra for SplashActivity. Any other count
     * starts nothing.
     */
    public void openModuleWithSplash(BaseCounter module) {
        Intent i = new Intent(activity, SplashActivity.class);
        switch (module.count) {
            case 1:
                i.putExtra("to_module", 1);
                activity.startActivity(i);
                return;
            case 2:
                i.putExtra("to_module", 2);
                activity.startActivity(i);
                return;
            case 3:
                i.putExtra("to_module", 3);
                activity.startActivity(i);
                return;
            case 4:
                i.putExtra("to_module", 4);
                activity.startActivity(i);
            default:
                return;
        }
    }

    private boolean gifRunning = false;

    @Override
    public void hideSettingLayout() {
        settingLayout.setVisibility(View.GONE);
    }

    /**
     * The gyroscope is restarted on every call, but the pulse animator is built only while
     * gifRunning is false. It scales the background from 0.1 to 1.3 every 1500 ms and repeats
     * indefinitely.
     */
    public void startGif() {
        this.gyroscopeView.startCircle();
        if (!this.gifRunning) {
            gifRunning = true;
            gifAnimator = ValueAnimator.ofFloat(new float[]{0.1f, 1.3f});
            energyBgImg.setVisibility(View.INVISIBLE);
            energyBgImg.setScaleX(0.1f);
            energyBgImg.setScaleY(0.1f);
            gifAnimator.setDuration(1500);
            gifAnimator.setRepeatCount(-1);
            gifAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) animation.getAnimatedValue()).floatValue();
                    energyBgImg.setScaleX(value);
                    energyBgImg.setScaleY(value);
                    // The image is visible only while the scale is between 0.5 and 1.15: 0.3 hides
                    // it, 0.8 shows it, and 1.2 hides it again. The pulse therefore appears
                    // mid-growth and vanishes before its peak.
                    if (value < 0.5f || value > 1.15f) {
                        energyBgImg.setVisibility(View.INVISIBLE);
                    } else {
                        if (!charging) {
                            energyBgImg.setVisibility(View.INVISIBLE);
                        }
                        energyBgImg.setVisibility(View.VISIBLE);
                    }
                }

            });
            gifAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                    energyBgImg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    energyBgImg.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            gifAnimator.start();
        }
    }

    /**
     * Cancels the animator and hides the image. Clearing gifRunning makes the next startGif build
     * a fresh animator; calling this when nothing is running only stops the gyroscope.
     */
    public void stopGif() {
        this.gyroscopeView.stopCircle();
        if (gifAnimator != null && gifRunning) {
            this.gifAnimator.cancel();
            energyBgImg.setVisibility(View.INVISIBLE);
            gifRunning = false;
        }
    }
}
