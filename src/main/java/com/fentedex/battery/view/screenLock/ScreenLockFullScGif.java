/*
 * Full-screen charging lock view that shows the clock, date, battery percentage, one time estimate
 * and a looping GIF picked by a stored show id. The time estimate is either time to full, time
 * left on battery or a trickle countdown. Battery, time-tick and countdown broadcasts reach
 * onBatteryChanged, which updates the shared fields batteryLevel, charging and plugType, picks one
 * of four time displays and starts or stops the GIF; updateWhenScreenOn makes the same choice from
 * a level passed in. Background runnables and an EventBus subscriber each build one suggestion
 * card object and post a message to messageHandler, which inflates that card into moduleContainer.
 * The context must be a QuickChargingNewActivity whose application is a PBApplication, because
 * init and later code cast to both.
 */
package com.fentedex.battery.view.screenLock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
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
import com.fentedex.battery.view.GifView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import unnamed.BaseCounter;
import unnamed.DeviceUtils;
import de.greenrobot.event.EventBus;
import unnamed.IndexedCounter;
import unnamed.JunkScanResultEvent;
import unnamed.LockShowUtils;
import unnamed.NamedRecord;
import unnamed.NotificationCallback;
import unnamed.RunningAppUtil;
import unnamed.ScreenRefreshEvent;
import unnamed.Analytics;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.UsageModule;
import unnamed.AppInfo;

/**
 * Every constructor passes its arguments up and then calls init, so all view lookups and listeners
 * are set up there whichever constructor inflation uses.
 */
public class ScreenLockFullScGif extends ScreenLockRelativeLayout {
    /**
     * True only while the level is at 100 and the trickle phase is not reported finished;
     * onBatteryChanged and updateWhenScreenOn both set it, and any level below 100 clears it.
     */
    private boolean inTrickle = false;
    private TextView ampmText;
    private TextView batteryPercentageText;
    private TextView timeText;
    private TextView weekText;
    private TextView dateText;

    // 0: AC charger, 1: USB or wireless charger
    private int plugType = 0;

    private float touchStartX = 0.0f;
    private float touchStartY = 0.0f;

    private ImageView smartSettingImg;
    private View messagesLayout;
    private RelativeLayout adRectangleContainer;
    private RelativeLayout moduleContainer;
    private GifView gifView;

    private TextView fullChargedHourText;
    private TextView fullChargedMinuteText;
    private TextView fullChargedText;

    private View settingLayout;
    private TextView settingText;
    private TextView chargeShowSettingText;
    private View titleLayout;

    private TextView messageNumText;
    /**
     * Value shown in the minutes slot during trickle charging. On entering trickle it is taken
     * from the "trickle_TIME" preference (default 2), and later from the countdown broadcast. init
     * sets it to 0, which overrides the declared 2.
     */
    private int trickleCountdown = 2;
    private long trickleStartTime = 0L;
    private boolean touchEnabled = true;
    private boolean touchMoved = false;
    private boolean touchHandled = false;
    private boolean initializing = true;
    private int touchOffset = 0;
    private boolean unlocking = false;
    private int unlockOffset = 0;
    /**
     * Gates the battery branch of onBatteryChanged: when false that branch only stops the GIF and
     * leaves every time text as it was.
     */
    private boolean screenOn = true;
    private boolean adLoaded = false;
    private int adPosition = -1;
    private boolean adShown = false;
    private boolean adButtonFlash;
    /**
     * These three card fields are written by background work and read by messageHandler; each
     * write is followed by a message whose what value picks which field to render.
     */
    private IndexedCounter runningAppModule;
    private UsageModule usageModule;
    private NamedRecord junkModule;
    private DecimalFormat integerFormat = new DecimalFormat("#");

    public ScreenLockFullScGif(Context context) {
        super(context);
        init();
    }

    public ScreenLockFullScGif(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public ScreenLockFullScGif(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    /**
     * Flattens a JSON array of objects whose "key_package" value is a comma-separated list. For
     * example [{"key_package":"a,b"},{"key_package":"c"}] yields [a, b, c]. Any exception, such as
     * a missing key or a non-object element, is printed and the names gathered before it are
     * returned, so the result is never null but may be partial.
     */
    private static List<String> parsePackageNames(JSONArray jsonArray) {
        List<String> tempWhiteListPkgNames = new ArrayList<String>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                String tempStr = jsonArray.getJSONObject(i).getString("key_package");
                String[] tempList = tempStr.split(",");
                for (int j = 0; j < tempList.length; j++) {
                    tempWhiteListPkgNames.add(tempList[j]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempWhiteListPkgNames;
    }

    /**
     * When the stored text is absent or is not a JSON array, the parse throws, the error is
     * printed and an empty array is returned, so callers always get a non-null array.
     */
    private static JSONArray loadAppCacheJson(Context context) {
        JSONArray array = null;
        try {
            String jsonStr = SharedPrefsProvider.getLocalStatShared(context).getString("save_battery_cache", "");
            array = new JSONArray(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (array == null) {
            array = new JSONArray();
        }

        return array;
    }

    /**
     * Chains the two helpers, so the result is an empty list when nothing usable is cached.
     */
    private List<String> getAppCache() {
        return parsePackageNames(loadAppCacheJson(getContext()));
    }

    /**
     * Order matters here: chargingActivity is cast first because the click listeners and battery
     * code read it, and the layout is inflated before any findViewById. A context of another type
     * makes the cast throw ClassCastException during construction.
     */
    private void init() {
        chargingActivity = (QuickChargingNewActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.full_sc_gif_layout_for_sl, this, true);
        adButtonFlash = BatteryUtils.isShowAdButtonFlash(getContext());
        screenOn = true;

        chargeStartTime = 0L;
        unlocking = false;
        unlockOffset = 0;

        // The GIF starts playing as soon as it is set up, whatever the charging state; a later
        // battery broadcast stops it when not charging.
        initAdContainer();
        initGifView();

        moduleContainer = (RelativeLayout) findViewById(R.id.module_container);
        getPriorityAd();

        inTrickle = false;
        trickleStartTime = 0L;
        trickleCountdown = 0;
        touchEnabled = true;
        touchMoved = false;
        touchOffset = 0;

        timeText = (TextView) findViewById(R.id.time_text);
        smartSettingImg = (ImageView) findViewById(R.id.smart_setting_img);
        settingLayout = findViewById(R.id.setting_layout);
        settingText = (TextView) findViewById(R.id.setting_text);
        settingText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the smart lock settings in a new task and hides the popup. It then asks
                // the remote service to record an unlock, swallowing any failure such as a null
                // service, and finally calls unLock on the listener if one was set.
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), SmartLockSettingActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().startActivity(intent);
                    settingLayout.setVisibility(View.GONE);
                    try {
                        chargingActivity.remoteService.updateUnLockTime(1);
                    } catch (Exception e) {
                    }
                    if (notifyClickListener != null) {
                        notifyClickListener.unLock();
                    }
                }
            }
        });
        chargeShowSettingText = (TextView) findViewById(R.id.charge_show_setting_text);
        chargeShowSettingText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Follows the same steps as the settings entry, but first logs an analytics event,
                // opens the charge show screen with CLEAR_TOP instead of SINGLE_TOP, and passes a
                // "from" extra.
                if (getContext() != null) {
                    FlurryAgent.logEvent("SL_charging_show_setting_clicked");
                    Intent intent = new Intent(getContext(), ChargeShowActivity2.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", "quick_charging_page");
                    getContext().startActivity(intent);
                    settingLayout.setVisibility(View.GONE);
                    try {
                        chargingActivity.remoteService.updateUnLockTime(1);
                    } catch (Exception e) {
                    }
                    if (notifyClickListener != null) {
                        notifyClickListener.unLock();
                    }
                }
            }
        });
        titleLayout = findViewById(R.id.title_layout);
        // Tapping the title toggles the popup that holds the two setting entries above.
        titleLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (settingLayout.getVisibility() == View.GONE) {
                    settingLayout.setVisibility(View.VISIBLE);
                } else {
                    settingLayout.setVisibility(View.GONE);
                }
            }
        });

        ampmText = (TextView) findViewById(R.id.ampm);
        batteryPercentageText = (TextView) findViewById(R.id.battery_persentage);
        // Shows "N/A" until the first battery broadcast or updateWhenScreenOn writes a real
        // percentage.
        batteryPercentageText.setText(getContext().getString(R.string.current_capacity, "N/A"));

        timeText = (TextView) findViewById(R.id.time_text);
        // The suffix is decided from the 24-hour "HH" value, while the displayed time uses the
        // 12-hour "hh:mm" pattern. For example, 12:30 gives 12 > 11, so PM; 00:15 gives 0, so AM.
        if (((PBApplication) ((Activity) getContext()).getApplication()).is12HourClockLocal()) {
            if (Integer.valueOf(new SimpleDateFormat("HH", Locale.ENGLISH).format(new Date())) > 11)
                ampmText.setText("PM");
            else
                ampmText.setText("AM");
            ampmText.setVisibility(View.VISIBLE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            ampmText.setVisibility(View.GONE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }

        weekText = (TextView) findViewById(R.id.week_text);
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", (PBApplication) ((Activity) getContext()).getApplication()));
        dateText = (TextView) findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));

        messagesLayout = findViewById(R.id.messages);
        // The message counter area appears only above SDK 18; on 18 and below it stays gone, so
        // its click listener cannot be reached.
        if (AppInfo.getAndroidSDKVersion() > 18) {
            messagesLayout.setVisibility(View.VISIBLE);
        } else {
            messagesLayout.setVisibility(View.GONE);
        }

        messageNumText = (TextView) findViewById(R.id.message_num);
        fullChargedHourText = (TextView) findViewById(R.id.text_full_charged_hour);
        fullChargedMinuteText = (TextView) findViewById(R.id.text_full_charged_minute);
        fullChargedText = (TextView) findViewById(R.id.full_charged_text);
        // Reads the charging field declared further down; this branch runs only if that field is
        // already true at this point of construction.
        if (charging) {
            showChargingTimeLow();
            startGif();
        }
        initializing = false;
        // Uses the same preference key that initGifView reads to choose the GIF; the value is -100
        // when unset, and it is reported to analytics either way.
        int chargeShowID = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("charge_show_id_version_1", -100);
        Analytics.flurryChargingShowMode(getContext(), chargeShowID);
    }

    // Estimated time until fully charged, battery between 80% and 100%
    private void showChargingTimeHigh() {
        // Remaining time is the per-percent charging time for the current plug (true for AC, false
        // otherwise) multiplied by the percentage points still missing; at 85% it is multiplied by
        // 15. The hours and minutes from getHMStringByTime are zero-padded to two digits, so 3
        // becomes "03" and 12 stays "12". Any exception is printed and leaves the previous texts
        // in place.
        try {
            fullChargedText.setText(R.string.full_charged_title1);

            long averageSpentTime = plugType == 0 ? DeviceUtils.getChargingTimeForOnePercent(true) : DeviceUtils.getChargingTimeForOnePercent(false);
            long remainTime = averageSpentTime * (100 - batteryLevel);
            long[] timeArray = BatteryUtils.getHMStringByTime(remainTime);

            if (timeArray[0] < 10) {
                fullChargedHourText.setText("0" + timeArray[0]);
            } else {
                fullChargedHourText.setText("" + timeArray[0]);
            }

            if (timeArray[1] < 10) {
                fullChargedMinuteText.setText("0" + timeArray[1]);
            } else {
                fullChargedMinuteText.setText("" + timeArray[1]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Estimated time until fully charged, battery below 80%
    private void showChargingTimeLow() {
        // Makes the same computation as the high-range method, written as an if/else on plugType
        // whose branches differ only in the flag passed; at 40% the per-percent time is multiplied
        // by 60.
        try {

            fullChargedText.setText(R.string.full_charged_title1);

            if (plugType == 0) {
                long averageSpentTime = DeviceUtils.getChargingTimeForOnePercent(true);
                long remainTime = averageSpentTime * (100 - batteryLevel);
                long[] timeArray = BatteryUtils.getHMStringByTime(remainTime);

                if (timeArray[0] < 10) {
                    fullChargedHourText.setText("0" + timeArray[0]);
                } else {
                    fullChargedHourText.setText("" + timeArray[0]);
                }

                if (timeArray[1] < 10) {
                    fullChargedMinuteText.setText("0" + timeArray[1]);
                } else {
                    fullChargedMinuteText.setText("" + timeArray[1]);
                }
            } else {
                long averageSpentTime = DeviceUtils.getChargingTimeForOnePercent(false);
                long remainTime = averageSpentTime * (100 - batteryLevel);
                long[] timeArray = BatteryUtils.getHMStringByTime(remainTime);
                if (timeArray[0] < 10) {
                    fullChargedHourText.setText("0" + timeArray[0]);
                } else {
                    fullChargedHourText.setText("" + timeArray[0]);
                }

                if (timeArray[1] < 10) {
                    fullChargedMinuteText.setText("0" + timeArray[1]);
                } else {
                    fullChargedMinuteText.setText("" + timeArray[1]);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Estimated remaining usage time on battery
    private void showDischargingTime() {
        // Here the per-percent discharge time is multiplied by the current level, not by 100 minus
        // it, so at 40% it is multiplied by 40. The title also switches to the on-battery title.
        try {
            fullChargedText.setText(R.string.quick_charge_title2);

            long averageSpentTime = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) ((Activity) getContext()).getApplication());
            long remainTime = averageSpentTime * batteryLevel;
            long[] timeArray = BatteryUtils.getHMStringByTime(remainTime);

            if (timeArray[0] < 10) {
                fullChargedHourText.setText("0" + timeArray[0]);
            } else {
                fullChargedHourText.setText("" + timeArray[0]);
            }

            if (timeArray[1] < 10) {
                fullChargedMinuteText.setText("0" + timeArray[1]);
            } else {
                fullChargedMinuteText.setText("" + timeArray[1]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Trickle charging countdown
    private void showTrickleTime() {
        // The hour slot is fixed at "00". A countdown of 7 shows "07", 15 shows "15", and any
        // negative value shows "2".
        try {
            fullChargedText.setText(R.string.full_charged_title3);
            fullChargedHourText.setText("00");
            if (trickleCountdown < 10 && trickleCountdown >= 0) {
                fullChargedMinuteText.setText("0" + String.valueOf(trickleCountdown));
            } else if (trickleCountdown < 0) {
                fullChargedMinuteText.setText("2");
            } else {
                fullChargedMinuteText.setText(String.valueOf(trickleCountdown));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every time tick and when the screen comes on at 100%. It repeats init's clock logic
     * and looks up the week and date views again before writing them.
     */
    private void updateTime() {

        if (((PBApplication) ((Activity) getContext()).getApplication()).is12HourClockLocal()) {
            if (Integer.valueOf(new SimpleDateFormat("HH", Locale.ENGLISH).format(new Date())) > 11)
                ampmText.setText("PM");
            else
                ampmText.setText("AM");
            ampmText.setVisibility(View.VISIBLE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            ampmText.setVisibility(View.GONE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }

        weekText = (TextView) findViewById(R.id.week_text);
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", (PBApplication) ((Activity) getContext()).getApplication()));
        dateText = (TextView) findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));

    }

    /**
     * Resolves the stored show id to a local file path and starts playback; if either step throws,
     * the error is printed and init carries on.
     */
    private void initGifView() {
        gifView = (GifView) findViewById(R.id.gv_gif);

        try {
            int chargeShowID = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("charge_show_id_version_1", -100);
            gifView.setGifPath(LockShowUtils.getLocalFilePath(getContext(), chargeShowID));
            gifView.startGif();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initAdContainer() {
        adRectangleContainer = (RelativeLayout) findViewById(R.id.adRectangleViewContainer);

    }

    @Override
    public void hideSettingLayout() {
        settingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        // The isRegistered check stops a second attach from registering twice;
        // onDetachedFromWindow undoes the registration with the same check.
        super.onAttachedToWindow();
        try {
            if (!EventBus.getDefault()
                    .isRegistered(this)) {
                EventBus.getDefault()
                        .register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
            // The level is scaled to a percentage with integer division: level 200 of scale 255
            // gives 20000 / 255 = 78. A missing level extra defaults to 100.
            batteryLevel = level * 100 / scale;
            batteryPercentageText.setText(getContext().getString(R.string.current_capacity, getContext().getString(R.string.percent_s, "" + batteryLevel)));

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);

            // FULL also counts as charging, so a plugged, full battery reaches the 100% branch
            // below. The activity's adsEnabled flag mirrors charging.
            if ((status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL)) {
                charging = true;
                chargingActivity.adsEnabled = true;
            } else {
                charging = false;
                chargingActivity.adsEnabled = false;
            }

            // AC maps to 0, while USB and wireless map to 1; any other plug value leaves plugType
            // unchanged. A missing extra (-1) forces not charging even if the status said
            // charging.
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (chargePlug != -1) {
                switch (chargePlug) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        plugType = 0;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        plugType = 1;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        plugType = 1;
                        break;
                }
            } else {
                charging = false;
                chargingActivity.adsEnabled = false;
            }
            boolean trickleFinished = false;

            // The trickle-finished flag comes from the remote service. If the service is null or
            // the call throws, it comes from the "trickle_is_finish" preference, default false.
            // The outer catch swallows preference errors, leaving the flag false.
            try {
                if (chargingActivity.remoteService != null) {
                    try {
                        trickleFinished = chargingActivity.remoteService.getTrickleIsFinish();
                    } catch (Exception e) {
                        trickleFinished = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                    }
                } else {
                    trickleFinished = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                }
            } catch (Exception e) {
            }

            if (screenOn) {
                if (charging) {
                    // There are three ranges: below 80 uses the low estimate, 80 to 99 the high
                    // estimate, and 100 shows the trickle countdown, or the on-battery display
                    // with the GIF stopped once trickle is finished. Both non-full ranges reset
                    // all trickle fields.
                    if (batteryLevel < 80) {
                        inTrickle = false;
                        trickleCountdown = 0;
                        trickleStartTime = 0L;
                        showChargingTimeLow();
                        startGif();
                    } else if (batteryLevel >= 80 && batteryLevel < 100) {
                        inTrickle = false;
                        trickleCountdown = 0;
                        trickleStartTime = 0L;
                        showChargingTimeHigh();
                        startGif();
                    } else {
                        if (trickleFinished) {
                            showDischargingTime();
                            stopGif();
                        } else {
                            inTrickle = true;
                            // The countdown is read again from the preference on every battery
                            // broadcast at 100%, so a value set by the countdown broadcast is
                            // replaced on the next battery change.
                            trickleCountdown = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("trickle_TIME", 2);

                            showTrickleTime();
                            startGif();
                        }
                    }
                    // Charging power is recorded only when the level differs from the last
                    // recorded one, so repeated broadcasts at the same level add nothing.
                    // lastRecordedLevel is updated before the call, so a failed recording is not
                    // retried at that level.
                    if (lastRecordedLevel != batteryLevel && getContext() != null && chargingActivity.remoteService != null) {
                        try {
                            lastRecordedLevel = batteryLevel;
                            chargingActivity.remoteService.recordChargingPower(batteryLevel, charging);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    showDischargingTime();
                    stopGif();
                }
            } else {
                stopGif();
            }

        } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            // ACTION_TIME_TICK arrives once per minute, which keeps the clock, weekday and date
            // current.
            try {
                updateTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("update_countdown_action".equals(intent.getAction())) {
            // Only the minutes text changes here, with a default of 0; unlike showTrickleTime, a
            // negative value is printed as it is.
            trickleCountdown = intent.getIntExtra("countdown_extra", 0);
            if (trickleCountdown < 10 && trickleCountdown >= 0) {
                fullChargedMinuteText.setText("0" + String.valueOf(trickleCountdown));
            } else {
                fullChargedMinuteText.setText(String.valueOf(trickleCountdown));
            }

        } else if ("stop_trickle_action".equals(intent.getAction())) {
            // Switches to the on-battery display but does not stop the GIF.
            showDischargingTime();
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
     * EventBus calls onEventAsync methods on a background thread, so the card is handed to
     * messageHandler rather than added directly. Bytes are divided by 1048576: 31457280 bytes
     * gives 30.0, shown as "30MB". 20.0 or less is ignored, and the fraction is dropped, so 25.9
     * gives "25MB". count 4 selects the junk layout and splash target, and message 2 selects
     * junkModule.
     */
    public void onEventAsync(JunkScanResultEvent junkScanResultEvent) {
        long junkSize = junkScanResultEvent.info.junkSize;
        if (junkSize > 0) {
            float size = junkSize / 1048576f;
            if (size > 20) {
                junkModule = new NamedRecord();
                junkModule.count = 4;
                junkModule.name = (int) size + "MB";
                messageHandler.sendEmptyMessage(2);
            }
        }
    }

    public void onEventMainThread(ScreenRefreshEvent event) {
    }

    /**
     * A count from 1 to 4 is passed unchanged as "to_module"; any other count starts nothing. The
     * intent is started from the activity context without a new-task flag.
     */
    public void openModuleWithSplash(BaseCounter rec) {
        Intent intent = new Intent(chargingActivity, SplashActivity.class);

        switch (rec.count) {
            case 1:
                intent.putExtra("to_module", 1);
                chargingActivity.startActivity(intent);
                break;
            case 2:
                intent.putExtra("to_module", 2);
                chargingActivity.startActivity(intent);
                break;
            case 3:
                intent.putExtra("to_module", 3);
                chargingActivity.startActivity(intent);

                break;
            case 4:
                intent.putExtra("to_module", 4);
                chargingActivity.startActivity(intent);

                break;
        }
    }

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

    @Override
    public void setOnNotifyClickListener(NotificationCallback listener) {
        this.notifyClickListener = listener;
        messagesLayout
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        notifyClickListener.gotoNotification();
                    }
                });
    }

    public void startGif() {

        // Both guards make a call made before gifView is assigned do nothing rather than throw.
        if (getContext() != null && gifView != null) {

            gifView.startGif();
        }
    }

    public void stopGif() {
        if (getContext() != null && gifView != null) {
            gifView.stopGif();
        }
    }

    @Override
    public void updateWhenScreenOn(int battery) {

        charging = true;
        screenOn = true;

        batteryLevel = battery;
        batteryPercentageText.setText(getContext().getString(R.string.current_capacity, getContext().getString(R.string.percent_s, String.valueOf(batteryLevel))));

        if (batteryLevel < 80) {
            inTrickle = false;
            trickleCountdown = 0;
            trickleStartTime = 0L;
            showChargingTimeLow();
        } else if (batteryLevel >= 100) {
            boolean trickleFinished = false;
            try {
                if (chargingActivity.remoteService != null) {
                    try {
                        trickleFinished = chargingActivity.remoteService.getTrickleIsFinish();

                    } catch (Exception e) {
                        trickleFinished = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                    }
                } else {
                    trickleFinished = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                }
            } catch (Exception e) {
            }
            if (!trickleFinished) {
                inTrickle = true;
                trickleCountdown = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("trickle_TIME", 2);

                showTrickleTime();
                startGif();
            } else {

                showDischargingTime();
                stopGif();
            }
            updateTime();
            return;
        } else {
            inTrickle = false;
            trickleCountdown = 0;
            trickleStartTime = 0L;
            showChargingTimeHigh();
        }

        startGif();
    }

    @Override
    public void dismissSettingLayout() {
        // Unlike hideSettingLayout, this tolerates settingLayout still being null.
        if (settingLayout != null && settingLayout.getVisibility() == View.VISIBLE) {
            settingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void destoryVideo() {
    }

    @Override
    public void release() {
        stop9tMode();
    }

    @Override
    public void refreshAdOnPause() {

    }

    @Override
    public void refreshAdOnResume() {
    }

    @Override
    public void stopChargeShow() {
        // Only the animation stops; the card and time texts stay as they are.
        stopGif();
    }

    @Override
    public void request9tMode() {
    }

    @Override
    public void stop9tMode() {
    }

    @Override
    public void getPriorityAd() {
    }

    /**
     * These are the what codes for messageHandler; the junk card uses the literal 2, which has no
     * named constant.
     */
    private static final int MSG_RUNNING_APPS = 0;
    private static final int MSG_APP_POWER = 1;
    private QuickChargingNewActivity chargingActivity;
    /**
     * Percentage from 0 to 100 used by every time display; it stays 0 until the first battery
     * broadcast or updateWhenScreenOn.
     */
    private int batteryLevel = 0;
    private int lastRecordedLevel = 0;
    /**
     * Filled once by loadRunningAppsTask; null means not fetched yet, and a failed fetch leaves it
     * null, so the next run tries again.
     */
    private List<String> whiteListPkgNames;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * view, and addModuleView runs there. Messages are dropped while the activity is finishing.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (chargingActivity != null && !chargingActivity.isFinishing())
                switch (msg.what) {
                    case 0:
                        addModuleView(runningAppModule);
                        break;
                    case 1:
                        addModuleView(usageModule);
                        break;
                    case 2:
                        addModuleView(junkModule);
                        break;

                }
        }

    };
    private long chargeStartTime = 0;
    private long lastRefreshTime = 0;
    private long lastAdTime = 0;
    private long lastSyncTime = 0;
    private int pageIndex = 0;
    /**
     * On the first run it sleeps in 100 ms steps until remoteService is set, blocking the calling
     * thread for as long as that takes. A card is posted only when at least one running app is
     * found, with index holding the app count shown in the text.
     */
    private Runnable loadRunningAppsTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (whiteListPkgNames == null) {
                    try {

                        while (chargingActivity.remoteService == null) {
                            SystemClock.sleep(100);
                        }
                        whiteListPkgNames = chargingActivity.remoteService.findAllWhiteListPkgName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                List<?> tempList = RunningAppUtil.getRunningAppData(chargingActivity, whiteListPkgNames);
                if (tempList.size() > 0) {
                    runningAppModule = new IndexedCounter();
                    runningAppModule.count = 1;
                    runningAppModule.index = tempList.size();
                    Message message = new Message();
                    message.what = MSG_RUNNING_APPS;
                    messageHandler.sendMessage(message);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    };

    private boolean charging = false;
    /**
     * Does nothing when there is no remote service. An empty but non-null list still posts a card
     * showing 0 apps and "0.00".
     */
    private Runnable loadAppPowerTask = new Runnable() {

        @Override
        public void run() {
            try {
                if (chargingActivity.remoteService != null) {
                    List<AppPowerBean> appPower = chargingActivity.remoteService.findTodayAppPower();
                    if (appPower != null) {
                        usageModule = new UsageModule();
                        usageModule.count = 2;
                        usageModule.appCount = appPower.size();
                        // The English locale keeps '.' as the decimal separator, so Double.valueOf
                        // can parse the formatted text back.
                        DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
                        nf.applyPattern("0.00");
                        double totalMah = 0;
                        for (int i = 0; i < appPower.size(); i++) {
                            // Each app's value is rounded to two decimals, and a result of "0.00"
                            // is raised to "0.01" so every listed app adds something. For example,
                            // values 0.004, 1.236 and 2.5 sum to 0.01 + 1.24 + 2.50 = 3.75.
                            String ret = nf.format(DeviceUtils.getmAHUnit(appPower.get(i).power));
                            ret = String.valueOf(ret);
                            if (ret.equals("0.00"))
                                ret = "0.01";
                            totalMah += Double.valueOf(ret);
                        }

                        usageModule.totalMah = nf.format(totalMah);
                        Message message = new Message();
                        message.what = MSG_APP_POWER;
                        messageHandler.sendMessage(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Clears the container first, so only the newest card is visible and whichever message arrives
     * last wins. count selects the content: 1 is running apps, 2 is usage and 4 is junk. Any other
     * count, such as 3, adds the card with the layout's default texts. Each cast relies on the
     * producer pairing the count with the matching subclass.
     */
    public void addModuleView(final BaseCounter module) {

        if (moduleContainer != null) {
            moduleContainer.removeAllViews();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params are supplied when the card is added at
        // the end.
        View moduleView = inflater.inflate(R.layout.item_quickcharging_module_new, null);
        TextView title = (TextView) moduleView.findViewById(R.id.title);
        TextView contentDesc = (TextView) moduleView.findViewById(R.id.content1_desc);
        TextView okBtn = (TextView) moduleView.findViewById(R.id.ok_btn);

        switch (module.count) {
            case 1:
                IndexedCounter runningApps = (IndexedCounter) module;
                moduleView.setBackgroundResource(R.drawable.app_save);

                title.setText(chargingActivity.getString(R.string.problem_found));
                contentDesc.setText(chargingActivity.getString(R.string.main_page_consumption_apps, runningApps.index));
                okBtn.setText(chargingActivity.getString(R.string.fix_now));
                break;
            case 2:
                UsageModule usage = (UsageModule) module;
                moduleView.setBackgroundResource(R.drawable.app_usage);

                title.setText(chargingActivity.getString(R.string.usage_tag_c));
                contentDesc.setText(new StringBuffer("").append(usage.appCount).append(chargingActivity.getString(R.string.consumption_app_many)).append("\n")
                        .append(chargingActivity.getString(R.string.consume_total)).append(usage.totalMah).append("mAh").toString());
                okBtn.setText(chargingActivity.getString(R.string.view_first_card));
                break;
            case 4:
                NamedRecord junk = (NamedRecord) module;
                moduleView.setBackgroundResource(R.drawable.junk_clean);

                title.setText(chargingActivity.getString(R.string.main_junksize_desc));
                contentDesc.setText(Html.fromHtml(chargingActivity.getString(R.string.dialog_quit_jink_clean_content, junk.name)));
                okBtn.setText(chargingActivity.getString(R.string.Clean_Up_Now));
                break;
        }
        // A tap opens the splash screen for the card's module, then records an unlock and flags an
        // ad click; errors from the remote service are ignored.
        moduleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openModuleWithSplash(module);
                try {
                    chargingActivity.remoteService.updateUnLockTime(1);
                    chargingActivity.setAdClick();
                } catch (Exception e) {

                }
            }

        });

        // The card fills the whole container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        moduleContainer.addView(moduleView, layoutParams);
    }

}
