/*
 * Shows a lock-screen panel while the device charges, with the clock, date, battery percentage, a
 * time estimate, a charging animation and one recommendation card. Battery, time-tick and
 * countdown intents reach onBatteryChanged, which updates the level, plug type and charging flag,
 * picks a display mode through updateChargingTime, and starts or stops the GIF. The runnables and
 * the async EventBus handler each store a counter record in a shared field and post a message
 * number to uiHandler, which builds the card on the main thread through addModuleView. The view
 * must live inside a QuickChargingNewActivity, whose remoteService supplies the white list, the
 * trickle state and the charge records. EventBus registration follows window attach and detach.
 */
package com.fentedex.battery.view.screenLock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ScreenLockChargeLight extends ScreenLockRelativeLayout {

    /**
     * Looked up from the inflated layout by initAdContainer.
     */
    private RelativeLayout adContainer;
    private boolean charging = false;
    private TextView timeText = null;
    private ImageView smartSettingImg;
    private TextView messageNumText;
    private View messagesLayout;
    /**
     * Written by onEventAsync on a background thread and read when uiHandler handles message 2.
     */
    private NamedRecord junkRecord;
    private RelativeLayout moduleContainer;
    private TextView fullChargedHourText;
    private TextView fullChargedMinuteText;
    private TextView fullChargedText;
    private TextView settingText;
    private TextView chargeShowSettingText;
    private TextView ampmText;
    private GifView gifView;
    /**
     * Written by usageTask and read when uiHandler handles message 1.
     */
    private UsageModule usageModule;
    /**
     * Written by runningAppTask and read when uiHandler handles message 0.
     */
    private IndexedCounter runningCounter;
    /**
     * Host activity cast from the view's context; it supplies remoteService, adsEnabled, the
     * string resources and startActivity.
     */
    private QuickChargingNewActivity activity;
    /**
     * Package names loaded once from the remote service by runningAppTask; null means they have
     * not been loaded yet.
     */
    private List<String> whiteList;
    private TextView weekText = null;
    private TextView dateText = null;
    private View settingLayout;
    private View titleLayout;
    private boolean flashEnabled;
    private TextView batteryPercentText = null;
    /**
     * Set true only when the level reaches 100 and the remote service or preferences say the
     * trickle phase is not finished.
     */
    private boolean trickleActive = false;
    /**
     * Seconds shown in trickle mode, seeded from the "trickle_TIME" preference (default 2) and
     * overwritten by "update_countdown_action" intents.
     */
    private int countdownSeconds = 2;
    private long lastCountdownTime = 0L;
    /**
     * Charge percentage computed as level * 100 / scale from the last battery broadcast, or the
     * level passed to updateWhenScreenOn.
     */
    private int batteryLevel = 0;
    /**
     * Last level sent to recordChargingPower, so a level is recorded again only when it changes.
     */
    private int lastRecordedLevel = 0;
    /**
     * 0 for AC, 1 for USB or wireless; picks which per-percent charging rate the estimate uses.
     */
    private int pluggedType = 0;
    private boolean timeDisplayReady = true;
    private boolean resetPending = false;
    /**
     * Estimated charge held now in mAh, rounded down to a multiple of 10.
     */
    private int batteryCapacity = 0;
    /**
     * Battery voltage in volts after the raw broadcast value is normalized.
     */
    private double voltage = 0.0;
    private boolean firstRun = true;
    private int retryCount = 0;
    private boolean dataReady = false;
    private int lastCountdown = 0;
    /**
     * When false, battery broadcasts only stop the GIF; updateWhenScreenOn sets it back to true.
     */
    private boolean chargeActive = true;

    /**
     * Every constructor inflates and wires the layout through initViews, so the context passed
     * must be a QuickChargingNewActivity.
     */
    public ScreenLockChargeLight(Context context) {
        super(context);
        initViews();
    }

    public ScreenLockChargeLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public ScreenLockChargeLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Flattens an array of objects whose "key_package" field holds comma-separated package names
     * into one list, keeping duplicates; for example [{"key_package":"a,b"},{"key_package":"c"}]
     * gives [a, b, c]. If an entry is malformed, the stack trace is printed and the names
     * collected before it are returned.
     */
    private static List<String> parseWhiteList(JSONArray jsonArray) {
        List<String> list = new ArrayList<String>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String[] items = item.getString("key_package").split(",");
                for (int j = 0; j < items.length; j++) {
                    list.add(items[j]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses the JSON stored under "save_battery_cache" in the local stat preferences; a missing
     * or unparsable value is logged and replaced with an empty array, so the result is never null.
     */
    private static JSONArray readAppCache(Context context) {
        JSONArray jsonArray = null;
        try {
            SharedPreferences preferences = SharedPrefsProvider.getLocalStatShared(context);
            String jsonString = preferences.getString("save_battery_cache", "");
            jsonArray = new JSONArray(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    private void initViews() {
        // The cast throws unless the view is created inside a QuickChargingNewActivity, and every
        // click handler and battery update relies on this reference.
        activity = (QuickChargingNewActivity) getContext();
        // Attaching to this view makes the layout its children, so every findViewById below must
        // run after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.lightning_charge_for_sl, this, true);

        flashEnabled = BatteryUtils.isShowAdButtonFlash(getContext());
        // Starting active lets the first battery broadcast drive the estimate and the animation.
        chargeActive = true;
        lastChargeTime = 0;
        dataReady = false;
        lastCountdown = 0;

        initAdContainer();
        initGifView();

        moduleContainer = (RelativeLayout) findViewById(R.id.module_container);
        getPriorityAd();
        trickleActive = false;
        lastCountdownTime = 0;
        countdownSeconds = 0;
        timeDisplayReady = true;
        resetPending = false;
        retryCount = 0;

        smartSettingImg = (ImageView) findViewById(R.id.smart_setting_img);
        timeText = (TextView) findViewById(R.id.time_text);
        settingLayout = findViewById(R.id.setting_layout);
        settingText = (TextView) findViewById(R.id.setting_text);
        settingText.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                // Opens the smart lock settings, hides the panel, calls updateUnLockTime(1) on the
                // remote service while ignoring any failure such as a null service, then asks the
                // listener to unlock.
                if (getContext() != null) {
                    // SINGLE_TOP reuses the settings screen if it is already on top of its task.
                    Intent intent = new Intent(getContext(), SmartLockSettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
        // Follows the same steps as the settings click, but logs an analytics event and opens the
        // charge show screen with CLEAR_TOP, tagged as coming from "quick_charging_page".
        chargeShowSettingText.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                if (getContext() != null) {
                    FlurryAgent.logEvent("SL_charging_show_setting_clicked");
                    Intent intent = new Intent(getContext(), ChargeShowActivity2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", "quick_charging_page");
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
        titleLayout = findViewById(R.id.title_layout);
        // Tapping the title toggles the settings panel; dismissSettingLayout and hideSettingLayout
        // close it from outside.
        titleLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(settingLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        ampmText = (TextView) findViewById(R.id.ampm);

        batteryPercentText = (TextView) findViewById(R.id.battery_persentage);
        // Shows N/A until the first battery broadcast supplies a level.
        batteryPercentText.setText(getContext().getString(R.string.current_capacity, "N/A"));

        timeText = (TextView) findViewById(R.id.time_text);
        PBApplication pbApplication = (PBApplication) ((Activity) getContext()).getApplication();
        // Same clock logic as updateClock. In 12-hour mode, AM or PM comes from the 24-hour "HH"
        // value, parsed with the English locale so the digits are ASCII; at 13:05, "13" is greater
        // than 11, so the view shows PM and "01:05".
        if (pbApplication.is12HourClockLocal()) {
            SimpleDateFormat pareFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
            if (Integer.valueOf(pareFormat.format(new Date())) <= 11) {
                ampmText.setText("AM");
            } else {
                ampmText.setText("PM");
            }
            ampmText.setVisibility(View.VISIBLE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            ampmText.setVisibility(View.GONE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }

        weekText = (TextView) findViewById(R.id.week_text);
        pbApplication = (PBApplication) ((Activity) getContext()).getApplication();
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", pbApplication));
        dateText = (TextView) findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
        // The messages entry is shown only when the SDK version is above 18 and stays hidden
        // otherwise.
        if (AppInfo.getAndroidSDKVersion() > 18) {
            messagesLayout = findViewById(R.id.messages);
            messagesLayout.setVisibility(View.VISIBLE);
        } else {
            messagesLayout = findViewById(R.id.messages);
            messagesLayout.setVisibility(View.GONE);
        }
        messageNumText = (TextView) findViewById(R.id.message_num);

        fullChargedHourText = (TextView) findViewById(R.id.text_full_charged_hour);
        fullChargedMinuteText = (TextView) findViewById(R.id.text_full_charged_minute);
        fullChargedText = (TextView) findViewById(R.id.full_charged_text);

        if (charging) {
            startGif();
        }

        firstRun = false;

        // Reads the selected charge show id, defaulting to -100 when it is unset, and reports it
        // to analytics.
        int chargeShowId = SharedPrefsProvider.getLocalStatShared(getContext()).getInt("charge_show_id_version_1",
                -100);
        Analytics.flurryChargingShowMode(getContext(), chargeShowId);
    }

    /**
     * -1: remaining usage time, 0 and 1: time until full, 2: trickle countdown.
     */
    private void updateChargingTime(int type) {
        // Writes hours and minutes into two text fields, padding each to two digits; any
        // exception, for example a context that is not an Activity, is printed and the previous
        // display is left in place.
        try {
            switch (type) {
                case -1:
                    fullChargedText.setText(R.string.quick_charge_title2);
                    PBApplication pbApplication = (PBApplication) ((Activity) getContext()).getApplication();
                    // Remaining use is the level times the discharge time per percent; at 50% the
                    // value is 50 times that rate, then split into hours and minutes by
                    // getHMStringByTime.
                    long disCharging = DeviceUtils.getDisChargingTimeForOnePercent(pbApplication);
                    long rtime = batteryLevel * disCharging;
                    long[] time = BatteryUtils.getHMStringByTime(rtime);
                    // Values under 10 get a leading zero, so 7 becomes "07" while 12 stays "12".
                    if (time[0] < 10) {
                        fullChargedHourText.setText("0" + time[0]);
                    } else {
                        fullChargedHourText.setText(time[0] + "");
                    }
                    if (time[1] < 10) {
                        fullChargedMinuteText.setText("0" + time[1]);
                    } else {
                        fullChargedMinuteText.setText(time[1] + "");
                    }
                    break;
                case 0:
                    fullChargedText.setText(R.string.full_charged_title1);
                    long charging = 0;
                    // AC (pluggedType 0) asks for the rate with true; USB and wireless ask with
                    // false.
                    if (pluggedType == 0) {
                        charging = DeviceUtils.getChargingTimeForOnePercent(true);
                    } else {
                        charging = DeviceUtils.getChargingTimeForOnePercent(false);
                    }
                    // Time to full is the missing percentage times the per-percent rate; at 85%
                    // that is 15 times the rate.
                    long restTimes = (100 - batteryLevel) * charging;
                    long[] ftime = BatteryUtils.getHMStringByTime(restTimes);
                    if (ftime[0] < 10) {
                        fullChargedHourText.setText("0" + ftime[0]);
                    } else {
                        fullChargedHourText.setText(ftime[0] + "");
                    }
                    if (ftime[1] < 10) {
                        fullChargedMinuteText.setText("0" + ftime[1]);
                    } else {
                        fullChargedMinuteText.setText(ftime[1] + "");
                    }
                    break;
                case 1:
                    // Same computation as case 0; onBatteryChanged and updateWhenScreenOn pick it
                    // for levels 80 to 99.
                    fullChargedText.setText(R.string.full_charged_title1);
                    long charging1 = 0;
                    if (pluggedType == 0) {
                        charging1 = DeviceUtils.getChargingTimeForOnePercent(true);
                    } else {
                        charging1 = DeviceUtils.getChargingTimeForOnePercent(false);
                    }
                    long restTimes1 = (100 - batteryLevel) * charging1;
                    long[] ftime1 = BatteryUtils.getHMStringByTime(restTimes1);
                    if (ftime1[0] < 10) {
                        fullChargedHourText.setText("0" + ftime1[0]);
                    } else {
                        fullChargedHourText.setText(ftime1[0] + "");
                    }
                    if (ftime1[1] < 10) {
                        fullChargedMinuteText.setText("0" + ftime1[1]);
                    } else {
                        fullChargedMinuteText.setText(ftime1[1] + "");
                    }
                    break;
                case 2:
                    // Trickle mode fixes the hour field at "00" and shows countdownSeconds in the
                    // minute field: 5 becomes "05", 12 stays "12", and any negative value is shown
                    // as "2".
                    fullChargedText.setText(R.string.full_charged_title3);
                    fullChargedHourText.setText("00");
                    if (countdownSeconds < 10 && countdownSeconds >= 0) {
                        fullChargedMinuteText.setText("0" + countdownSeconds);
                    } else if (countdownSeconds < 0) {
                        fullChargedMinuteText.setText("2");
                    } else {
                        fullChargedMinuteText.setText(String.valueOf(countdownSeconds));
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the GIF at the local file for the chosen charge show id; if that fails, the trace is
     * printed and the view keeps no path. A tap logs an event, opens the charge show screen and
     * calls updateUnLockTime(1), ignoring any failure.
     */
    private void initGifView() {
        gifView = (GifView) findViewById(R.id.gv_gif);

        try {
            int id = SharedPrefsProvider.getLocalStatShared(getContext()).getInt(
                    "charge_show_id_version_1", -100);
            String path = LockShowUtils.getLocalFilePath(getContext(), id);
            gifView.setGifPath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gifView.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                if (getContext() != null) {
                    FlurryAgent.logEvent("SL_lightning_gif_click");
                    Intent intent = new Intent(getContext(), ChargeShowActivity2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from", "quick_charging_page");
                    getContext().startActivity(intent);
                    try {
                        activity.remoteService.updateUnLockTime(1);
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    private void initAdContainer() {
        adContainer = (RelativeLayout) findViewById(R.id.adRectangleViewContainer);
    }

    /**
     * Refreshes the time, AM/PM marker, weekday and date; it runs on each TIME_TICK and from
     * updateWhenScreenOn at a full level.
     */
    private void updateClock() {
        PBApplication pbApplication = (PBApplication) ((Activity) getContext()).getApplication();
        if (pbApplication.is12HourClockLocal()) {
            SimpleDateFormat pareFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
            if (Integer.valueOf(pareFormat.format(new Date())) <= 11) {
                ampmText.setText("AM");
            } else {
                ampmText.setText("PM");
            }
            ampmText.setVisibility(View.VISIBLE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            ampmText.setVisibility(View.GONE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        weekText = (TextView) findViewById(R.id.week_text);
        pbApplication = (PBApplication) ((Activity) getContext()).getApplication();
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", pbApplication));
        dateText = (TextView) findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
    }

    /**
     * Reads the cached JSON and flattens it into package names.
     */
    private List<String> getAppCache() {
        return parseWhiteList(readAppCache(getContext()));
    }

    /**
     * Replaces any existing card in moduleContainer with one built for clean.count: 1 for running
     * apps (IndexedCounter), 2 for today's usage (UsageModule), 4 for junk (NamedRecord). Count 3
     * or any other value leaves the layout's default texts. The record's type must match its
     * count, or the cast throws ClassCastException. It touches views, so uiHandler calls it on the
     * main thread.
     */
    public void addModuleView(final BaseCounter clean) {

        if (moduleContainer != null) {
            // Clearing first keeps at most one card on screen.
            moduleContainer.removeAllViews();
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the layout params are supplied when the card is added below.
        View moduleView = layoutInflater.inflate(R.layout.item_quickcharging_module_new, null);
        View contentLayout = moduleView.findViewById(R.id.content_layout);
        TextView title = (TextView) moduleView.findViewById(R.id.title);
        TextView desc = (TextView) moduleView.findViewById(R.id.content1_desc);
        TextView cleanbtn = (TextView) moduleView.findViewById(R.id.ok_btn);
        switch (clean.count) {
            case 1:
                IndexedCounter indexedCounter = (IndexedCounter) clean;
                contentLayout.setBackgroundResource(R.drawable.app_save);
                title.setText(activity.getString(R.string.problem_found));
                // The index holds the number of running apps and is formatted into the string.
                desc.setText(activity.getString(R.string.main_page_consumption_apps, indexedCounter.index));
                cleanbtn.setText(activity.getString(R.string.fix_now));
                break;
            case 2:
                UsageModule usageModule = (UsageModule) clean;
                contentLayout.setBackgroundResource(R.drawable.app_usage);
                title.setText(activity.getString(R.string.usage_tag_c));
                StringBuffer sb = new StringBuffer("");
                // With appCount 5 and totalMah "12.30", the text is "5", the consumption label, a
                // line break, the total label, then "12.30mAh".
                sb.append(usageModule.appCount).append(activity.getString(R.string.consumption_app_many)).append("\n")
                        .append(activity.getString(R.string.consume_total)).append(usageModule.totalMah).append("mAh");
                desc.setText(sb.toString());
                cleanbtn.setText(activity.getString(R.string.view_first_card));
                break;
            case 3:
                break;
            case 4:
                NamedRecord namedRecord = (NamedRecord) clean;
                contentLayout.setBackgroundResource(R.drawable.junk_clean);
                title.setText(activity.getString(R.string.main_junksize_desc));
                // The name looks like "35MB", as built by onEventAsync, and Html.fromHtml renders
                // any markup in the string resource.
                desc.setText(Html.fromHtml(activity.getString(R.string.dialog_quit_jink_clean_content, namedRecord.name)));
                cleanbtn.setText(activity.getString(R.string.Clean_Up_Now));
                break;
        }
        // The module is opened first; a failure while recording the unlock or the ad click is then
        // swallowed without undoing it.
        moduleView.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                openModuleWithSplash(clean);
                try {
                    activity.remoteService.updateUnLockTime(1);
                    activity.setAdClick();
                } catch (Exception e) {

                }
            }
        });

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        moduleContainer.addView(moduleView, layoutParams);
    }

    @Override
    public void destoryVideo() {
    }

    @Override
    public void dismissSettingLayout() {
        // Hides the panel only when it is visible, while hideSettingLayout hides it
        // unconditionally.
        if (settingLayout != null && settingLayout.getVisibility() == View.VISIBLE) {
            settingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void getPriorityAd() {
    }

    @Override
    public void hideSettingLayout() {
        settingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // The check avoids registering twice when the view is reattached, because EventBus
            // rejects a duplicate registration.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            // The level is scaled to a percentage, with 100 as the default; level 45 on scale 50
            // gives 90.
            batteryLevel = ((intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100) * 100) / scale);
            batteryPercentText.setText(getContext().getString(R.string.current_capacity,
                    getContext().getString(R.string.percent_s, batteryLevel + "")));

            // Values of 1000 or more are treated as millivolts (4200 gives 4.2), values from 10 to
            // 999 as hundredths (420 gives 4.2), and values under 10 as volts.
            int voltageTemp = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            if (voltageTemp < 1000) {
                if (voltageTemp < 10) {
                    voltage = ((double) voltageTemp / 1.0D);
                } else {
                    voltage = ((double) voltageTemp / 100D);
                }
            } else {
                voltage = ((double) voltageTemp / 1000D);
            }
            PBApplication pbApplication = (PBApplication) ((Activity) getContext()).getApplication();
            // The capacity is scaled by the level and rounded down to tens: 3300 mAh at 57% gives
            // 1881, then 1880.
            batteryCapacity = (int) DeviceUtils.getBatteryCapacity(pbApplication);
            batteryCapacity = (batteryCapacity * batteryLevel / 100);
            batteryCapacity = batteryCapacity / 10 * 10;
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

            // Charging and full both count as charging, and the host's adsEnabled follows the same
            // flag.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                charging = true;
                activity.adsEnabled = true;
            } else {
                charging = false;
                activity.adsEnabled = false;
            }

            // A missing plug extra (-1) is treated as not charging; AC maps to 0, and USB or
            // wireless map to 1.
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (plugged != -1) {
                switch (plugged) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        pluggedType = 0;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        pluggedType = 1;
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        pluggedType = 1;
                        break;
                }
            } else {
                charging = false;
                activity.adsEnabled = false;
            }

            // The trickle-finished flag comes from the remote service, falling back to the
            // "trickle_is_finish" preference (default false) when the service is null or its call
            // throws; any later failure counts as not finished.
            boolean trickleIsFinish = false;
            try {
                if (activity.remoteService != null) {
                    try {
                        trickleIsFinish = activity.remoteService.getTrickleIsFinish();
                    } catch (Exception e) {
                        SharedPreferences localStatShared = SharedPrefsProvider.getLocalStatShared(getContext());
                        trickleIsFinish = localStatShared.getBoolean("trickle_is_finish", false);
                    }
                } else {
                    SharedPreferences localStatShared = SharedPrefsProvider.getLocalStatShared(getContext());
                    trickleIsFinish = localStatShared.getBoolean("trickle_is_finish", false);
                }

            } catch (Exception e1) {
                trickleIsFinish = false;
            }

            // Charging below 80% selects mode 0, 80 to 99% selects mode 1, and 100% selects the
            // trickle countdown unless trickle is finished, in which case the remaining-use
            // display shows and the GIF stops. For example, charging at 92% shows mode 1 with the
            // GIF running.
            if (chargeActive) {
                if (charging) {
                    if (batteryLevel < 80) {
                        trickleActive = false;
                        countdownSeconds = 0;
                        lastCountdownTime = 0;
                        updateChargingTime(0);
                        startGif();
                    } else if (batteryLevel < 100) {
                        trickleActive = false;
                        countdownSeconds = 0;
                        lastCountdownTime = 0;
                        updateChargingTime(1);
                        startGif();
                    } else {
                        if (trickleIsFinish) {
                            updateChargingTime(-1);
                            stopGif();
                        } else {
                            trickleActive = true;
                            // Each broadcast at 100% restarts the countdown from the stored
                            // "trickle_TIME" value.
                            countdownSeconds = SharedPrefsProvider.getLocalStatShared(getContext()).getInt(
                                    "trickle_TIME", 2);
                            updateChargingTime(2);
                            startGif();
                        }
                    }
                    // The level is stored before the remote call, so a call that fails is not
                    // retried for the same level.
                    if (lastRecordedLevel != batteryLevel && getContext() != null && activity.remoteService != null) {
                        try {
                            lastRecordedLevel = batteryLevel;
                            activity.remoteService.recordChargingPower(batteryLevel, charging);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    updateChargingTime(-1);
                    stopGif();
                }
            } else {
                stopGif();
            }
        } else if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
            try {
                updateClock();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("update_countdown_action".equals(intent.getAction())) {
            // Only the minute field changes here; a missing extra gives 0, and negative values are
            // printed unchanged.
            int seconds = intent.getIntExtra("countdown_extra", 0);
            countdownSeconds = seconds;
            if (countdownSeconds < 10 && countdownSeconds >= 0) {
                fullChargedMinuteText.setText("0" + countdownSeconds);
            } else {
                fullChargedMinuteText.setText(String.valueOf(countdownSeconds));
            }
        } else if ("stop_trickle_action".equals(intent.getAction())) {
            // Switches to the remaining-use display and leaves the GIF in its current state.
            updateChargingTime(-1);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Balances the registration made in onAttachedToWindow, so the bus stops delivering
            // events to a detached view.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on an EventBus background thread. The junk size is divided by 1024*1024 and labelled
     * MB, and only sizes above 20 become a card; 52428800 gives 50.0 and "50MB". Message 2 hands
     * the record to the main thread, because views can't be touched here.
     */
    public void onEventAsync(JunkScanResultEvent event) {
        long totalNum = event.info.junkSize;
        if (totalNum > 0) {
            float totalCh = totalNum / (1024 * 1024.0f);
            if (totalCh > 20) {
                junkRecord = new NamedRecord();
                junkRecord.count = 4;
                junkRecord.name = (int) totalCh + "MB";
                uiHandler.sendEmptyMessage(2);
            }
        }
    }

    public void onEventMainThread(ScreenRefreshEvent event) {

    }

    /**
     * Maps counts 1 to 4 onto a "to_module" extra of the same value and starts SplashActivity; any
     * other count starts nothing.
     */
    public void openModuleWithSplash(BaseCounter clean) {
        Intent intent = null;
        intent = new Intent(activity, SplashActivity.class);
        switch (clean.count) {
            case 1:
                intent.putExtra("to_module", 1);
                break;
            case 2:
                intent.putExtra("to_module", 2);
                break;
            case 3:
                intent.putExtra("to_module", 3);
                break;
            case 4:
                intent.putExtra("to_module", 4);
                break;
            default:
                return;
        }
        activity.startActivity(intent);
    }

    /**
     * Counts the running apps outside the white list and posts a module card when any are found.
     */
    private Runnable runningAppTask = new Runnable() {

        @Override
        public final void run() {
            try {
                if (whiteList == null) {
                    try {
                        // Polls every 100 ms until the host has a remote service, with no time
                        // limit, so this runnable must run off the main thread.
                        while (activity.remoteService == null) {
                            SystemClock.sleep(100);
                        }
                        whiteList = activity.remoteService.findAllWhiteListPkgName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The count is the number of entries RunningAppUtil returns for this white list,
                // which is still null if loading failed.
                int count = RunningAppUtil.getRunningAppData(activity, whiteList).size();

                if (count > 0) {
                    runningCounter = new IndexedCounter();
                    runningCounter.count = 1;
                    runningCounter.index = count;
                    // Message 0 tells uiHandler to show runningCounter.
                    Message msg = new Message();
                    msg.what = 0;
                    uiHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    @Override
    public void refreshAdOnPause() {

    }

    @Override
    public void refreshAdOnResume() {
    }

    @Override
    public void release() {
        // Releasing stops 9t mode through stop9tMode.
        stop9tMode();

    }

    @Override
    public void request9tMode() {
    }

    @Override
    public void setNotifyNum(int messageCount) {
        // A count of zero clears and hides the badge; any other value is shown as a number.
        if (messageCount == 0) {
            messageNumText.setText("");
            messageNumText.setVisibility(View.GONE);
        } else {
            messageNumText.setText(String.valueOf(messageCount));
            messageNumText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnNotifyClickListener(NotificationCallback listener) {
        // The settings click handlers use the same listener to unlock. messagesLayout must already
        // have been looked up by initViews.
        notifyClickListener = listener;
        messagesLayout.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                notifyClickListener.gotoNotification();
            }
        });
    }

    public void startGif() {
        // Does nothing when there is no context or the GIF view has not been found; stopGif
        // follows the same rule.
        if (getContext() != null && gifView != null) {
            gifView.startGif();
        }
    }

    @Override
    public void stop9tMode() {
    }

    @Override
    public void stopChargeShow() {
        stopGif();
    }

    public void stopGif() {
        if (getContext() != null && gifView != null) {
            gifView.stopGif();
        }
    }

    @Override
    public void updateWhenScreenOn(int level) {
        charging = true;
        chargeActive = true;
        batteryLevel = level;
        batteryPercentText.setText(getContext().getString(R.string.current_capacity,
                getContext().getString(R.string.percent_s, String.valueOf(level))));
        if (level < 80) {
            trickleActive = false;
            countdownSeconds = 0;
            lastCountdownTime = 0;
            updateChargingTime(0);
        } else {
            if (level >= 100) {
                boolean trickleIsFinish = false;
                try {
                    if (activity.remoteService != null) {
                        try {
                            trickleIsFinish = activity.remoteService.getTrickleIsFinish();
                        } catch (Exception e) {
                            SharedPreferences localStatShared = SharedPrefsProvider.getLocalStatShared(getContext());
                            trickleIsFinish = localStatShared.getBoolean("trickle_is_finish", false);
                        }
                    } else {
                        SharedPreferences localStatShared = SharedPrefsProvider.getLocalStatShared(getContext());
                        trickleIsFinish = localStatShared.getBoolean("trickle_is_finish", false);
                    }
                } catch (Exception e1) {
                    trickleIsFinish = false;
                }
                if (!trickleIsFinish) {
                    trickleActive = true;
                    countdownSeconds = SharedPrefsProvider.getLocalStatShared(getContext()).getInt(
                            "trickle_TIME", 2);
                    updateChargingTime(2);
                    startGif();
                } else {
                    updateChargingTime(-1);
                    stopGif();
                }
                // The full-level branch also refreshes the clock, and returning early skips the
                // final startGif.
                updateClock();
                return;
            }
            trickleActive = false;
            countdownSeconds = 0;
            lastCountdownTime = 0;
            updateChargingTime(1);
        }
        startGif();
    }

    /**
     * Sums today's per-app consumption in mAh; an app that rounds to 0.00 counts as 0.01.
     */
    private Runnable usageTask = new Runnable() {

        @Override
        public final void run() {
            try {
                // Does nothing when the service or its list is null; an empty list still posts a
                // card with appCount 0 and total "0.00".
                if (activity.remoteService != null) {
                    List<AppPowerBean> appPowers = activity.remoteService.findTodayAppPower();
                    if (appPowers != null) {
                        int count = appPowers.size();
                        double number = 0.0;
                        usageModule = new UsageModule();
                        usageModule.count = 2;
                        usageModule.appCount = count;
                        // The English locale keeps "." as the decimal separator, so Double.valueOf
                        // can parse the formatted text.
                        DecimalFormat df3 = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
                        df3.applyPattern("0.00");
                        for (int i = 0; i < appPowers.size(); i++) {
                            AppPowerBean appPowerBean = appPowers.get(i);
                            double cosum = DeviceUtils.getmAHUnit(appPowerBean.power);
                            String mahString = String.valueOf(df3.format(cosum));
                            // Rounding happens per app before summing: values 0.004 and 1.236 give
                            // 0.01 plus 1.24, so the total is "1.25".
                            if (mahString.equals("0.00")) {
                                mahString = "0.01";
                            }
                            number += Double.valueOf(mahString);
                        }
                        usageModule.totalMah = df3.format(number);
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

    private long lastChargeTime = 0;
    /**
     * Shows the module card prepared by the background tasks.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the host activity is finishing are dropped, so no card is
            // built.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Message numbers match their producers: 0 from runningAppTask, 1 from usageTask, 2
            // from onEventAsync. The shared field is read when the message is handled, so a record
            // written before then replaces the earlier one.
            switch (msg.what) {
                case 0:
                    addModuleView(runningCounter);
                    break;
                case 1:
                    addModuleView(usageModule);
                    break;
                case 2:
                    addModuleView(junkRecord);
                    break;
            }
        }
    };

}
