/*
 * Drives a lock-screen charging page. Broadcast receivers turn battery, clock, notification and
 * trickle-countdown broadcasts into label updates, an estimated time-to-full or time-left display,
 * and a pulsing image with a spinning gyroscope view. The screen-state receiver unregisters the
 * charging receiver when the screen goes off and registers it again when the screen comes on, so
 * battery updates only run while the screen is lit. Background work, meaning EventBus async events
 * and the two loader runnables, only builds a card model and posts a message code to
 * messageHandler, which then inflates a single card into moduleContainer on the handler's thread.
 * Receivers and the EventBus subscription are set up in onCreate, and views are bound in
 * onCreateView.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeShowActivity2;
import com.fentedex.battery.activity.SmartLockSettingActivity;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.activity.chargeFingerGyroscope.ChargeFingerGyroscopeActivity;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.service.NotificationMonitorService;
import com.fentedex.battery.util.fontutil.FontIconDrawable;
import com.fentedex.battery.view.FingerGyroscopeView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class QuickChargeFragment extends Fragment {

    private TextView batteryPercentText = null;
    private TextView timeText = null;
    private TextView weekText = null;
    private TextView dateText = null;
    private ImageView smartSettingImg;
    private TextView settingText;
    private View settingLayout;
    private TextView chargeShowSettingText;
    private float gyroSpeedA = 0.0f;
    private float gyroSpeedB = 0.0f;
    private long startTimeA = 0L;
    private long startTimeB = 0L;
    private boolean isGifRunning = false;
    private ValueAnimator fadeAnimator;
    private boolean adButtonFlash;

    private RelativeLayout adRectangleContainer;
    private FrameLayout adBannerContainer;
    private FrameLayout adNativeContainer;

    /**
     * Handles every action it is registered for. It returns first when the host activity is gone
     * or finishing, because the view fields and getString need a live host.
     */
    BroadcastReceiver chargingReceiver = new BroadcastReceiver() {
        @SuppressWarnings({"deprecation", "static-access"})
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Percent is the level scaled to 0–100: level 57 of scale 100 gives 57, and level
                // 114 of scale 200 also gives 57. The default level of 100 applies only when the
                // extra is missing.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                batteryPercent = level * 100 / scale;

                batteryPercentText.setText(getString(R.string.percent_s, "" + batteryPercent));

                // 获取电池电压
                int batteryV = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // Normalises the voltage extra to volts by its size. 1000 or more is read as
                // millivolts (4200 gives 4.2), 10 to 999 as hundredths (420 gives 4.2), and values
                // below 10 as volts already (4 gives 4.0).
                if (batteryV < 1000) {
                    if (batteryV < 10) {
                        batteryVoltage = batteryV;
                    } else {
                        batteryVoltage = batteryV / 100D;
                    }
                } else {
                    batteryVoltage = batteryV / 1000D;
                }

                // 获取电池容量
                batteryCapacityMah = (int) DeviceUtils.getBatteryCapacity((PBApplication) getActivity().getApplication());

                batteryCapacityMah = batteryCapacityMah * batteryPercent / 100;
                batteryCapacityMah = batteryCapacityMah / 10 * 10;

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Full counts as charging, so a plugged phone at 100% still reaches the charging
                // branch below.
                if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                    isCharging = true;
                } else {
                    isCharging = false;
                }
                // A missing plug extra (-1) forces isCharging to false whatever the status said.
                // AC maps to 0, and USB and wireless both map to 1. Any other value, such as 0
                // when unplugged, keeps the previous chargingPlugType, which updateChargeState
                // uses to choose the AC or non-AC rate.
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if (plugType != -1) {
                    switch (plugType) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            chargingPlugType = 0;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_USB:
                            chargingPlugType = 1;
                            break;
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            chargingPlugType = 1;
                            break;
                    }
                } else {
                    isCharging = false;
                }
                // Trickle completion comes from the user service when it exists. If the service is
                // null or its call throws, the stored "trickle_is_finish" flag is used instead.
                // Any other failure, such as a host that is not a ChargeFingerGyroscopeActivity,
                // leaves the value false.
                boolean trickleIsFinish = false;
                try {

                    if (((ChargeFingerGyroscopeActivity) getActivity()).userService != null) {
                        try {
                            trickleIsFinish = ((ChargeFingerGyroscopeActivity) getActivity()).userService.getTrickleIsFinish();
                        } catch (Exception e) {
                            trickleIsFinish = SharedPrefsProvider.getLocalStatShared(getActivity()).getBoolean("trickle_is_finish", false);
                        }
                    } else {
                        trickleIsFinish = SharedPrefsProvider.getLocalStatShared(getActivity()).getBoolean("trickle_is_finish", false);
                    }
                } catch (Exception e) {
                }

                // Display logic runs only while screenOn is true; with the screen off the pulse is
                // only stopped.
                if (screenOn) {
                    if (isCharging) {

                        // While charging there are three bands. Below 80% uses state 0 and 80–99%
                        // uses state 1, and both reset the trickle fields. At 100%, a finished
                        // trickle shows the state -1 time-left view and stops the pulse; otherwise
                        // state 2 shows the trickle countdown read from prefs (default 2). For
                        // example, 85% gives state 1.
                        if (batteryPercent < 80) {
                            isTrickling = false;
                            countdownSeconds = 0;
                            trickleStartTime = 0;

                            updateChargeState(0);
                            startGif();

                        } else if (batteryPercent < 100) {
                            isTrickling = false;
                            countdownSeconds = 0;
                            trickleStartTime = 0;

                            updateChargeState(1);
                            startGif();
                        } else {

                            if (trickleIsFinish) {
                                updateChargeState(-1);
                                stopGif();
                            } else {
                                isTrickling = true;

                                countdownSeconds = SharedPrefsProvider.getLocalStatShared(context).getInt("trickle_TIME", 2);
                                updateChargeState(2);
                                startGif();
                            }
                        }

                        // 电量没变化就忽略掉，防止出现重复的记录
                        if (lastRecordedPercent != batteryPercent && getActivity() != null && ((ChargeFingerGyroscopeActivity) getActivity()).userService != null) {
                            try {
                                // The percent is stored before the service call, so a failed
                                // record is not retried until the percent changes again.
                                lastRecordedPercent = batteryPercent;

                                ((ChargeFingerGyroscopeActivity) getActivity()).userService.recordChargingPower(batteryPercent, isCharging); // 记录用户充电过程的信息
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Not charging: shows the state -1 time-left estimate and stops the pulse
                        // and gyroscope.
                        updateChargeState(-1);
                        stopGif();
                    }
                } else {
                    stopGif();
                }
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                try {
                    // TIME_TICK arrives once a minute, so the clock can lag by up to a minute.
                    // Errors while refreshing are only logged.
                    updateTimeDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.fentedex.battery.ACTION_SCREEN_BOOST".equals(intent.getAction())) {
                // A screen boost broadcast closes the host activity.
                getActivity().finish();
            } else if ("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE".equals(intent.getAction())) {
                // The badge shows the size of the service's static filtered list and is hidden
                // with empty text when that list is empty.
                if (NotificationMonitorService.filteredNotifications.size() > 0) {
                    messageNumText.setVisibility(View.VISIBLE);
                    messageNumText.setText(String.valueOf(NotificationMonitorService.filteredNotifications.size()));
                } else {
                    messageNumText.setVisibility(View.GONE);
                    messageNumText.setText("");
                }
            } else if ("update_countdown_action".equals(intent.getAction())) {
                // The value is kept so a later updateChargeState(2) shows it. Values 0 to 9 are
                // zero padded (7 shows "07"), and others are shown as they are (-3 shows "-3").
                countdownSeconds = intent.getIntExtra("countdown_extra", 0);
                int remain = countdownSeconds;

                if (remain < 10 && remain >= 0) {
                    minuteText.setText("0" + String.valueOf(remain));
                } else {
                    minuteText.setText(String.valueOf(remain));
                }
            } else if ("stop_trickle_action".equals(intent.getAction())) {
                // Switches the labels to the time-left view; the pulse animation keeps its current
                // state.
                updateChargeState(-1);
            }
        }
    };

    /**
     * Lives for the fragment's lifetime so that it can detach and reattach chargingReceiver as the
     * screen turns off and on.
     */
    BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Clearing screenOn makes chargingReceiver skip its display logic if it still
                // receives a broadcast.
                screenOn = false;
                if (fadeAnimator != null) {
                    fadeAnimator.cancel();
                }

                try {
                    // Stops battery and tick updates while the screen is dark. An exception, for
                    // instance when the receiver is already unregistered, is only logged.
                    getActivity().unregisterReceiver(chargingReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopGif();

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // The pulse resumes from the last known isCharging before the fresh battery
                // broadcast arrives.
                if (isCharging) {
                    startGif();
                }

                screenOn = true;
                try {
                    // Repeats onCreate's actions and adds screen off and on, for which
                    // chargingReceiver has no branch. BATTERY_CHANGED is sticky, so this
                    // registration delivers the current battery state at once and refreshes the
                    // page.
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    intentFilter.addAction(Intent.ACTION_TIME_TICK);
                    intentFilter.addAction("com.fentedex.battery.ACTION_SCREEN_BOOST");
                    intentFilter.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
                    intentFilter.addAction("stop_trickle_action");
                    intentFilter.addAction("update_countdown_action");
                    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                    getActivity().registerReceiver(chargingReceiver, intentFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Filled once by whiteListLoader and reused on later runs.
     */
    private List<String> whiteListPkgNames;
    /**
     * Builds the problem card. The white list is loaded once, polling every 100 ms until the
     * activity's userService exists, which blocks the running thread. The loader then counts what
     * RunningAppUtil returns for that list. Only a non-zero count stores an IndexedCounter of type
     * 1, with index holding the count, and posts message 0.
     */
    private Runnable whiteListLoader = new Runnable() {
        @Override
        public void run() {

            try {
                if (whiteListPkgNames == null) {
                    try {
                        while (((ChargeFingerGyroscopeActivity) getActivity()).userService == null) {
                            SystemClock.sleep(100);
                        }
                        whiteListPkgNames = ((ChargeFingerGyroscopeActivity) getActivity()).userService.findAllWhiteListPkgName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                int problemSize = RunningAppUtil.getRunningAppData(getActivity(), whiteListPkgNames).size();

                if (problemSize > 0) {
                    problemModule = new IndexedCounter();
                    problemModule.count = 1;
                    problemModule.index = problemSize;
                    Message message = new Message();
                    message.what = 0;
                    messageHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private TextView messageNumText;
    private TextView ampmText;
    private TextView rpmText;
    private TextView hourText;
    private TextView minuteText;
    private TextView fullChargedText;
    private NotificationCallback batteryCallback;

    private View messagesLayout;
    private View titleLayout;

    private Runnable powerDataLoader = new Runnable() {
        @Override
        public void run() {

            try {
                if (((ChargeFingerGyroscopeActivity) getActivity()).userService != null) {
                    List<AppPowerBean> appPowerBeanList = ((ChargeFingerGyroscopeActivity) getActivity()).userService.findTodayAppPower();
                    if (appPowerBeanList != null) {
                        powerModule = new UsageModule();
                        // Type 2 marks the usage card for addModuleView and openModuleWithSplash;
                        // appCount is the number of rows from today's records.
                        powerModule.count = 2;
                        powerModule.appCount = appPowerBeanList.size();

                        double allPackageuseTime = 0;
                        // Locale.ENGLISH fixes '.' as the decimal separator, so the formatted text
                        // parses back with Double.valueOf.
                        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
                        decimalFormat.applyPattern("0.00");
                        for (int i = 0; i < appPowerBeanList.size(); i++) {
                            String mAHUnit = String.valueOf(decimalFormat.format(DeviceUtils.getmAHUnit(appPowerBeanList.get(i).power)));
                            // Each app counts for at least 0.01: 0.004 mAh formats to "0.00" and
                            // is counted as 0.01, while 1.236 counts as 1.24. The sum is then
                            // formatted to two places again.
                            if (mAHUnit.equals("0.00")) {
                                mAHUnit = "0.01";
                            }
                            allPackageuseTime = allPackageuseTime + Double.valueOf(mAHUnit);
                        }

                        powerModule.totalMah = decimalFormat.format(allPackageuseTime);

                        Message message = new Message();
                        message.what = 1;
                        messageHandler.sendMessage(message);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Pattern "#" formats with no decimal places.
     */
    private DecimalFormat integerFormat = new DecimalFormat("#");
    /**
     * Turns the raw speed in msg.obj into the rpm label as v*1000/180, absolute and rounded with
     * no decimals. For example, -1.8 gives -10, shown as 10. It is skipped when the host is gone,
     * and is bound to the looper of the thread that constructs the fragment.
     */
    Handler rotateSpeedHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                float v = (Float) msg.obj;
                float v1 = v * 1000 / 180;
                rpmText.setText(getString(R.string.rotate_speed, integerFormat.format(Math.abs(v1))));
            }
        }
    };

    private RelativeLayout moduleContainer;

    private View rootView;
    private UsageModule powerModule;
    private IndexedCounter problemModule;
    private NamedRecord junkModule;
    private boolean isFirstShown = true;
    private int cardShowCount = 0;
    private int loadingIndex = 0;
    private long lastUpdateTime = 0;
    /**
     * Trickle countdown shown in state 2. It is set from prefs or countdown broadcasts and reset
     * to 0 outside trickle.
     */
    private int countdownSeconds = 2;
    private long lastTickTime = 0;
    private long lastSpeedTime = 0;
    private long trickleStartTime = 0;
    private int stateCode = 0;
    private boolean isTrickling = false;
    private FingerGyroscopeView gyroscopeView;
    private long lastChargeTime = 0;

    /**
     * 0 for AC, 1 for USB or wireless.
     */
    private int chargingPlugType = 0;
    private boolean isCharging = false;
    /**
     * Package-private so the animator listener classes can scale, fade and show or hide it.
     */
    ImageView energyBgImage;
    private boolean isLoading = false;
    private boolean isActive = true;
    private boolean pendingClear = false;
    private boolean isInitialized = false;
    private int batteryCapacityMah = 0;
    private double batteryVoltage = 0D;
    /**
     * Cleared on screen off and set on screen on; gates the charging display logic.
     */
    private boolean screenOn = true;
    private int batteryPercent = 0;
    /**
     * Last percent sent to recordChargingPower, used to skip repeats.
     */
    private int lastRecordedPercent = 0;

    /**
     * Looks up the time, week and date views from rootView on every call, so rootView and ampmText
     * must already be bound by onCreateView. In 12-hour mode AM or PM comes from the 24-hour hour,
     * 0 to 11 being AM: 13:05 shows "PM" and "01:05".
     */
    private void updateTimeDisplay() {
        timeText = (TextView) rootView.findViewById(R.id.time_text);
        if (((PBApplication)getActivity().getApplication()).is12HourClockLocal()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.ENGLISH);
            int tt = Integer.valueOf(sdf.format(new Date()));
            if (tt <= 11) {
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

        weekText = (TextView) rootView.findViewById(R.id.week_text);
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", (PBApplication) getActivity().getApplication()));
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
    }

    /**
     * State -1 shows the time left on battery as the per-percent discharge time times the percent.
     * States 0 and 1 show the time to full as (100 - percent) times the per-percent charge time,
     * with the AC rate when chargingPlugType is 0; at 60% that is 40 steps. State 2 shows "00" and
     * the countdown. Index 0 of the split time goes to the hour label and index 1 to the minute
     * label, each padded below 10 (3 shows "03"). Errors are logged and earlier text is left in
     * place.
     */
    private void updateChargeState(int stateCode) {
        try {
            switch (stateCode) {
                case -1: {
                    fullChargedText.setText(R.string.quick_charge_title2);
                    long chargingTimeForOnePercent = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getActivity().getApplication());
                    long remainTime = chargingTimeForOnePercent * batteryPercent;
                    long[] formatTime = BatteryUtils.getHMStringByTime(remainTime);

                    if (formatTime[0] < 10) {
                        hourText.setText("0" +formatTime[0]);

                    } else {
                        hourText.setText(""+formatTime[0]);
                    }

                    if (formatTime[1] < 10) {
                        minuteText.setText("0" +formatTime[1]);

                    } else {
                        minuteText.setText(""+formatTime[1]);
                    }
                    break;
                }
                case 0: {
                    fullChargedText.setText(R.string.full_charged_title1);
                    long chargingTimeForOnePercent = chargingPlugType == 0 ? DeviceUtils.getChargingTimeForOnePercent(true) : DeviceUtils.getChargingTimeForOnePercent(false);
                    long remainTime = (100 - batteryPercent) * chargingTimeForOnePercent;
                    long[] formatTime = BatteryUtils.getHMStringByTime(remainTime);
                    if (formatTime[0] < 10) {
                        hourText.setText("0" +formatTime[0]);
                    } else {
                        hourText.setText(""+formatTime[0]);
                    }

                    if (formatTime[1] < 10) {
                        // In state 0 at 100%, a single-digit minute value is replaced by "15".
                        if (batteryPercent == 100) {
                            minuteText.setText("15");
                        } else {
                            minuteText.setText("0" +formatTime[1]);
                        }
                    } else {
                        minuteText.setText(""+formatTime[1]);
                    }
                    break;
                }
                case 1: {
                    fullChargedText.setText(R.string.full_charged_title1);
                    long chargingTimeForOnePercent = chargingPlugType == 0 ? DeviceUtils.getChargingTimeForOnePercent(true) : DeviceUtils.getChargingTimeForOnePercent(false);
                    long remainTime = (100 - batteryPercent) * chargingTimeForOnePercent;
                    long[] formatTime = BatteryUtils.getHMStringByTime(remainTime);
                    if (formatTime[0] < 10) {
                        hourText.setText("0" +formatTime[0]);
                    } else {
                        hourText.setText(""+formatTime[0]);
                    }

                    if (formatTime[1] < 10) {
                        minuteText.setText("0" +formatTime[1]);
                    } else {
                        minuteText.setText(""+formatTime[1]);
                    }
                    break;
                }
                case 2:
                    fullChargedText.setText(R.string.full_charged_title3);
                    hourText.setText("00");
                    if (countdownSeconds < 10 && countdownSeconds >= 0) {
                        minuteText.setText("0" + String.valueOf(countdownSeconds));
                    } else {
                        // A negative countdown shows "2" without padding.
                        if (countdownSeconds < 0) {
                            minuteText.setText("2");
                        } else {
                            minuteText.setText(String.valueOf(countdownSeconds));
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus calls onEventAsync on a background thread, so this method only builds the model and
     * leaves the view work to message 2. Bytes become MB: 31457280 bytes gives 30.0, shown as
     * "30MB". 20 MB or less produces no card.
     */
    public final void onEventAsync(JunkInfo junkInfo) {
        long junkSize = junkInfo.junkSize.junkSize;
        if (junkSize > 0) {
            float junkSizeMb = (float) junkSize / (1024 * 1024);
            if (junkSizeMb > 20) {
                junkModule = new NamedRecord();
                junkModule.count = 4;
                junkModule.name = (int) junkSizeMb + "MB";
                messageHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Runs on the main thread and hides both ad containers; the null checks skip containers that
     * were never bound.
     */
    public final void onEventMainThread(ScreenEvent event) {
        if (adNativeContainer != null) {
            adNativeContainer.setVisibility(View.GONE);
        }
        if (adBannerContainer != null) {
            adBannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Removes any earlier card first, so at most one card shows and the newest replaces the last.
     * The switch uses count as the card type; any type other than 1, 2 or 4 keeps the layout's
     * default texts and background. Must run on the UI thread, which messageHandler provides.
     */
    public final void addModuleView(final BaseCounter module) {
        if (moduleContainer != null) {
            moduleContainer.removeAllViews();
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(R.layout.item_quickcharging_module_new, null);

        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView contentDesc = (TextView) convertView.findViewById(R.id.content1_desc);

        TextView okBtn = (TextView) convertView.findViewById(R.id.ok_btn);

        switch (module.count) {
            case 1:
                IndexedCounter problemModule = (IndexedCounter) module;
                convertView.setBackgroundResource(R.drawable.app_save);
                title.setText(getActivity().getString(R.string.problem_found));
                contentDesc.setText(getActivity().getString(R.string.main_page_consumption_apps, problemModule.index));
                okBtn.setText(getActivity().getString(R.string.fix_now));
                break;
            case 2:
                UsageModule powerModule = (UsageModule) module;
                convertView.setBackgroundResource(R.drawable.app_usage);
                title.setText(getActivity().getString(R.string.usage_tag_c));
                contentDesc.setText(new StringBuffer("").append(powerModule.appCount).append(getActivity().getString(R.string.consumption_app_many)).append("\n").append(getActivity().getString(R.string.consume_total)).append(powerModule.totalMah).append("mAh").toString());
                okBtn.setText(getActivity().getString(R.string.view_first_card));
                break;
            case 4:
                NamedRecord junkRecord = (NamedRecord) module;
                convertView.setBackgroundResource(R.drawable.junk_clean);

                title.setText(getActivity().getString(R.string.main_junksize_desc));
                contentDesc.setText(Html.fromHtml(getActivity().getString(R.string.dialog_quit_jink_clean_content, junkRecord.name)));
                okBtn.setText(getActivity().getString(R.string.Clean_Up_Now));
                break;
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the module through the splash screen and then tells the user service of an
                // unlock; a missing service or a service error is only logged.
                QuickChargeFragment.this.openModuleWithSplash(module);
                try {
                    ((ChargeFingerGyroscopeActivity) getActivity()).userService.updateUnLockTime(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        moduleContainer.addView(convertView, params);
    }

    /**
     * Passes card types 1 to 4 unchanged as "to_module" to the splash activity; any other type
     * starts nothing. Type 4 starts immediately, with the same result as the shared path below.
     */
    public void openModuleWithSplash(BaseCounter openModule) {
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        int moduleToOpen = 0;
        switch (openModule.count) {
            case 1:
                moduleToOpen = 1;
                break;
            case 2:
                moduleToOpen = 2;
                break;
            case 3:
                moduleToOpen = 3;
                break;
            case 4:
                moduleToOpen = 4;
                intent.putExtra("to_module", moduleToOpen);
                getActivity().startActivity(intent);
                return;
            default:
                return;
        }

        intent.putExtra("to_module", moduleToOpen);
        getActivity().startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check prevents EventBus from throwing on a second register of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adButtonFlash = BatteryUtils.isShowAdButtonFlash(getActivity());

        screenOn = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("com.fentedex.battery.ACTION_SCREEN_BOOST");
        intentFilter.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
        intentFilter.addAction("stop_trickle_action");
        intentFilter.addAction("update_countdown_action");

        // The battery action is sticky, so registration delivers the current charge state without
        // waiting for a change.
        getActivity().registerReceiver(chargingReceiver, intentFilter);


        // Screen state uses a separate receiver so it keeps running after chargingReceiver is
        // unregistered on screen off.
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter2.addAction(Intent.ACTION_SCREEN_ON);
        getActivity().registerReceiver(screenStateReceiver, intentFilter2);
    }

    private ValueAnimator gifAnimator;

    /**
     * The gyroscope circle is restarted on every call, but the animator is only built when none is
     * running, so repeated battery broadcasts do not stack animators. The image starts hidden at
     * scale 0.1 until the listener shows it at animation start, then scales from 0.1 to 1.3 every
     * 1500 ms without end.
     */
    public final void startGif() {
        gyroscopeView.startCircle();
        if (isGifRunning) {
            return;
        }
        isGifRunning = true;
        gifAnimator = ValueAnimator.ofFloat(0.1f, 1.3f);
        energyBgImage.setVisibility(View.INVISIBLE);
        energyBgImage.setScaleX(0.1f);
        energyBgImage.setScaleY(0.1f);
        gifAnimator.setDuration(1500);
        gifAnimator.setRepeatCount(ValueAnimator.INFINITE);
        gifAnimator.addUpdateListener(new ScaleAnimatorListener(this));

        gifAnimator.addListener(new GifAnimatorListener(this));
        gifAnimator.start();
    }

    /**
     * Always stops the gyroscope circle. Cancelling the animator also fires its end callback,
     * which hides the image, and clearing the flag lets the next startGif build a new animator.
     */
    public final void stopGif() {
        gyroscopeView.stopCircle();

        if (gifAnimator == null || !isGifRunning) {
            return;
        }
        gifAnimator.cancel();
        energyBgImage.setVisibility(View.INVISIBLE);

        isGifRunning = false;


    }

    public final void getPriorityAd() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each unregister sits in its own try, so a receiver that is already unregistered, which
     * throws, does not stop the other from being removed.
     */
    public final void cancelBroadcastReceiver() {
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(chargingReceiver);
            } catch (Exception e) {

            }
            try {
                getActivity().unregisterReceiver(screenStateReceiver);
            } catch (Exception e) {

            }
        }
    }

    @SuppressWarnings("static-access")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PBApplication app = (PBApplication) getActivity().getApplication();

        rootView = inflater.inflate(R.layout.fragment_charge_finger, null);

        // Resets the loading counters each time the view is created.
        lastUpdateTime = 0;
        isLoading = false;
        loadingIndex = 0;

        adRectangleContainer = (RelativeLayout) rootView.findViewById(R.id.adRectangleViewContainer);

        rpmText = (TextView) rootView.findViewById(R.id.tv_rpm);
        gyroscopeView = (FingerGyroscopeView) rootView.findViewById(R.id.gv_gif);
        energyBgImage = (ImageView) rootView.findViewById(R.id.img_energy_bg);
        try {
            // A show id of -100 is used when none is stored. A decode or start failure is logged,
            // and the view is kept without a bitmap.
            int lockId = SharedPrefsProvider.getLocalStatShared(getActivity()).getInt("charge_show_id_version_1", -100);
            gyroscopeView.setGyBmp(BitmapFactory.decodeFile(LockShowUtils.getLocalFilePath(getContext(), lockId)));
            gyroscopeView.startCircle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Speed changes reach rpmText through RotationSpeedListener and rotateSpeedHandler.
        gyroscopeView.setRotationSpeedListener(new RotationSpeedListener(this));
        moduleContainer = (RelativeLayout) rootView.findViewById(R.id.module_container);


        getPriorityAd();

        // Lets the page appear over the lock screen, dismiss a keyguard that has no security, and
        // run fullscreen.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers the host as the application's screen-saver activity; onDestroy clears it while
        // the host is still alive.
        app.setScreenSaverActivity(getActivity());
        // Trickle state starts cleared until a battery broadcast at 100% sets it.
        isTrickling = false;
        isActive = true;
        pendingClear = false;
        trickleStartTime = 0;
        countdownSeconds = 0;

        cardShowCount = 0;

        smartSettingImg = (ImageView) rootView.findViewById(R.id.smart_setting_img);
        FontIconDrawable fontIconDrawable = FontIconDrawable.inflate(getActivity(), R.xml.more_icon);
        fontIconDrawable.setTextColor(getActivity().getResources().getColor(R.color.battery_green_light));
        fontIconDrawable.setTextSize(BatteryUtils.dpToPx(getActivity(), 24));
        smartSettingImg.setImageDrawable(fontIconDrawable);

        settingLayout = rootView.findViewById(R.id.setting_layout);
        settingText = (TextView) rootView.findViewById(R.id.setting_text);
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SmartLockSettingActivity.class);
                    getActivity().startActivity(intent);
                    settingLayout.setVisibility(View.GONE);
                    try {
                        ((ChargeFingerGyroscopeActivity) getActivity()).userService.updateUnLockTime(1);
                    } catch (Exception e) {

                    }
                }
            }
        });
        chargeShowSettingText = (TextView) rootView.findViewById(R.id.charge_show_setting_text);
        chargeShowSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {

                    FlurryAgent.logEvent("SL_charging_show_setting_clicked");
                    Intent intent = new Intent(getActivity(), ChargeShowActivity2.class);
                    intent.putExtra("from", "quick_charging_page");
                    getActivity().startActivity(intent);
                    settingLayout.setVisibility(View.GONE);
                    try {
                        ((ChargeFingerGyroscopeActivity) getActivity()).userService.updateUnLockTime(1);
                    } catch (Exception e) {

                    }
                }
            }
        });
        titleLayout = rootView.findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title toggles the settings panel; either settings entry hides it
                // again after opening its screen.
                if (settingLayout.getVisibility() == View.GONE) {
                    settingLayout.setVisibility(View.VISIBLE);
                } else {
                    settingLayout.setVisibility(View.GONE);
                }
            }
        });

        ampmText = (TextView) rootView.findViewById(R.id.ampm);

        batteryPercentText = (TextView) rootView.findViewById(R.id.battery_persentage);
        batteryPercentText.setText("N/A");
        timeText = (TextView) rootView.findViewById(R.id.time_text);
        // Same clock setup as updateTimeDisplay, applied on first view creation.
        if (((PBApplication)getActivity().getApplication()).is12HourClockLocal()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.ENGLISH);
            int tt = Integer.valueOf(sdf.format(new Date()));
            if (tt <= 11) {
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
        weekText = (TextView) rootView.findViewById(R.id.week_text);
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", (PBApplication) getActivity().getApplication()));
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));

        //check message count



        messagesLayout = rootView.findViewById(R.id.messages);

        // The messages entry is made visible only above API 18; otherwise it keeps the layout's
        // visibility.
        if (AppInfo.getAndroidSDKVersion() > 18) {
            messagesLayout.setVisibility(View.VISIBLE);
        }
        messageNumText = (TextView) rootView.findViewById(R.id.message_num);

        messagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the host sets a callback through setBatteryCallBack.
                if (batteryCallback != null) {
                    batteryCallback.gotoNotification();
                }
            }
        });

        hourText = (TextView) rootView.findViewById(R.id.text_full_charged_hour);
        minuteText = (TextView) rootView.findViewById(R.id.text_full_charged_minute);
        fullChargedText = (TextView) rootView.findViewById(R.id.full_charged_text);

        // If an earlier broadcast already marked charging, the page starts in state 0 with the
        // pulse running.
        if (isCharging) {
            updateChargeState(0);
            startGif();
        }
        isFirstShown = false;
        // Reports the current charging-show id to analytics.
        int lockId = SharedPrefsProvider.getLocalStatShared(getActivity()).getInt("charge_show_id_version_1", -100);
        Analytics.flurryChargingShowMode(getActivity(), lockId);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Only while the host is alive and not finishing does this unregister chargingReceiver and
        // clear the screen-saver activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                getActivity().unregisterReceiver(chargingReceiver);
            } catch (Exception e) {

            }
            ((PBApplication) getActivity().getApplication()).setScreenSaverActivity(null);
        }
        // Guarded the same way as registration, so it is unregistered at most once.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * The null check covers calls made before onCreateView has bound settingLayout.
     */
    public final void colseSetting(){
        if(settingLayout!=null) {
            settingLayout.setVisibility(View.GONE);
        }
    }


    public void onResume() {
        super.onResume();

        FlurryAgent.logEvent("QuichChargePage");

        // Refreshes the clock on return, since ticks only update it once a minute.
        updateTimeDisplay();


        //if  notification monitor is not enabled ,show the text
        if(!NotificationAccessChecker.isEnabled(getActivity())){
            // Without notification access the badge shows "1".
            messageNumText.setVisibility(View.VISIBLE);
            messageNumText.setText("1");
        }
    }


    /**
     * Message codes 0, 1 and 2 inflate the problem, usage and junk cards from models stored by
     * background work. Messages are dropped when the host is gone.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                switch (msg.what) {
                    case 0:
                        addModuleView(problemModule);
                        break;
                    case 1:
                        addModuleView(powerModule);
                        break;
                    case 2:
                        addModuleView(junkModule);
                        break;
                }
            }
        }
    };

    /**
     * Implemented by the host to open notifications when the messages entry is tapped.
     */
    public interface NotificationCallback {
        void gotoNotification();
    }

    /**
     * A null callback makes taps on the messages entry do nothing.
     */
    public void setBatteryCallBack(NotificationCallback callback) {
        this.batteryCallback = callback;
    }

}
