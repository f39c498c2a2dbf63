/*
 * Runs a full-screen charging screen over the lock screen. It shows battery percentage, clock and
 * date, a three-stage charge indicator, a time-to-full or time-left estimate, a notification badge
 * and an optional native ad. Two receivers registered in onCreate drive it: chargingReceiver turns
 * battery, minute-tick, countdown and notification broadcasts into view updates through
 * updateChargingState and updateTimeDisplay. screenReceiver pauses the animations and detaches
 * chargingReceiver while the screen is off, then restores both when it comes back on. The view
 * fields are filled in onCreateView.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChangeSkinActivity;
import com.fentedex.battery.activity.QuickChargingActivity;
import com.fentedex.battery.activity.SmartLockSettingActivity;
import com.fentedex.battery.service.NotificationMonitorService;
import com.fentedex.battery.util.fontutil.FontIconDrawable;
import com.fentedex.battery.view.BatteryChargeProgressBar;
import com.fentedex.battery.view.TwinkleRoundView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ChargingFragment extends Fragment {

    /**
     * Implemented by the host to open the notification list; the messages view's click handler
     * calls it only after setBatteryCallBack has supplied one.
     */
    public interface NotificationCallback {
        void gotoNotification();
    }
    /**
     * Set by HuaweiAdLoadedListener once an ad arrives while this fragment's view exists, and null
     * otherwise.
     */
    NativeAd nativeAd;
    /**
     * Looked up by HuaweiAdLoadedListener only when an ad loads; it stays null until then.
     */
    LinearLayout huaweiAdContainer;
    /**
     * 是否处于充电状态
     */
    private boolean isCharging = false;

    /**
     * 电池百分比
     */
    private int batteryPercent = 0;

    /**
     * 记录上次电量百分比
     */
    private int lastRecordedPercent = 0;

    /**
     * The view references below are looked up in onCreateView and stay null until it has run.
     */
    private TextView batteryPercentText = null;
    private BatteryChargeProgressBar progressBar = null;
    private TextView timeText = null;
    private TextView weekText = null;
    private TextView dateText = null;
    private TwinkleRoundView speedRound = null;
    private TwinkleRoundView continuousRound = null;
    private TwinkleRoundView trickleRound = null;
    private TextView ampmText;
    private View messagesView;
    private TextView messageCountText;

    private NotificationCallback callback;


    /**
     * 0 for AC and 1 for USB or wireless; it chooses which per-percent charging time DeviceUtils
     * returns for the estimate. An absent plugged extra or an unlisted value leaves the last value
     * unchanged.
     */
    private int plugType = 0;

    /**
     * Minutes left in the trickle stage, shown zero-padded. It is read from the stored
     * trickle_TIME value (default 2) at 100% or taken from update_countdown_action, and reset to 0
     * below 100% and in onCreateView.
     */
    private int trickleTime = 2;

    private TextView fullChargedText;

    /**
     * Nothing in this class sets it to true, so onActivityCreated shows the time-left block every
     * time.
     */
    private boolean timeLeftHidden = false;
    private View timeLeftDetailView;

    private TextView fullChargedHourText;
    private TextView fullChargedMinuteText;

    private View settingLayout, titleLayout;

    private TextView settingText;

    /**
     * Derived in the battery handler and rounded down to a multiple of 10; e.g. a capacity of 3125
     * at 47% gives 1468, stored as 1460.
     */
    private int estimatedCapacity = 0;

    private ImageView smartSettingImg;

    /**
     * Starts as the host's screen state in onCreate and is then flipped by screenReceiver. While
     * it is false, each battery update stops the progress bar animation again.
     */
    private boolean screenOn = false;
    View rootView;
    RelativeLayout chargingAdLayout;

    /**
     * Registered for screen on/off in onCreate. Screen off halts the animations and unregisters
     * chargingReceiver so battery updates stop while dark. Screen on restarts the progress bar if
     * charging and registers chargingReceiver again.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (progressBar != null) progressBar.stopCharging();

                if (speedRound != null) speedRound.start();

                if (continuousRound != null) continuousRound.stop();

                if (trickleRound != null) trickleRound.stop();

                screenOn = false;
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, e.g. on a second screen-off in a row; the catch absorbs it.
                try {
                    getActivity().unregisterReceiver(chargingReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Checking isStarted avoids restarting an animation that is already running.
                if (isCharging && progressBar != null && !progressBar.isStarted()) progressBar.startCharging();// 有充电状态，则开启

                screenOn = true;
                try {
                    // This filter also carries both screen actions, but chargingReceiver has no
                    // branch for them, so they arrive without effect.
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
     * 充电界面广播接收器
     */
    BroadcastReceiver chargingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch below uses the activity or its views, so broadcasts that arrive after
            // detaching or while the host is closing are dropped.
            if (getActivity() == null || getActivity().isFinishing()) return;

            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Converts level to a 0–100 percentage with integer division; e.g. level 45 on
                // scale 50 gives 90.
                int scale = intent.getIntExtra("scale", 0);
                int level = intent.getIntExtra("level", 100);
                batteryPercent = level * 100 / scale;

                batteryPercentText.setText(getString(R.string.current_capacity, getString(R.string.percent_s, batteryPercent + "")));


                progressBar.setProgress(batteryPercent);   //动态修改电池的能量
                // Scales the device capacity by the current percentage, then truncates it to tens
                // through integer division by 10 and multiplication by 10.
                estimatedCapacity = (int) DeviceUtils.getBatteryCapacity((PBApplication) getActivity().getApplication());
                estimatedCapacity = estimatedCapacity * batteryPercent / 100;
                estimatedCapacity = estimatedCapacity / 10 * 10;


                //状态
                int status = intent.getIntExtra("status",
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                // 如果是充电或者充满状态
                if (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL) {
                    isCharging = true;
                } else {
                    isCharging = false;
                }


                // Plugged -1 means the extra was missing, and it forces not-charging even when
                // status said charging. AC (1) sets plugType 0, USB (2) and wireless (4) set 1,
                // and 0 or any other value keeps the status-based isCharging and the old plugType.
                int plugtype = intent.getIntExtra("plugged", -1);
                switch (plugtype) {
                    case -1:
                        isCharging = false;
                        break;
                    case 1://ac
                        plugType = 0;
                        break;
                    case 2://usb
                        plugType = 1;
                        break;
                    case 4://无线
                        plugType = 1;
                        break;
                }

                // Trickle completion comes from the host's remote service when it is bound. It
                // falls back to the stored trickle_is_finish flag when the service is absent or
                // its call throws. If the outer lookup fails, for instance because the host is not
                // a QuickChargingActivity, the flag stays false.
                boolean trickleIsFinish = false;
                try {
                    if (((QuickChargingActivity) getActivity()).remoteService != null) {
                        try {
                            trickleIsFinish = ((QuickChargingActivity) getActivity()).remoteService.getTrickleIsFinish();
                        } catch (Exception e) {
                            trickleIsFinish = SharedPrefsProvider.getLocalStatShared(getActivity()).getBoolean("trickle_is_finish", false);
                        }
                    } else {
                        trickleIsFinish = SharedPrefsProvider.getLocalStatShared(getActivity()).getBoolean("trickle_is_finish", false);
                    }
                } catch (Exception e) {
                }
                // The stage is chosen by percentage: below 80 is speed (0), 80–99 is continuous
                // (1), and 100 is trickle (2) until trickle is finished, after which the
                // not-charging view (-1) is shown. E.g. 85% while charging gives state 1.
                if (isCharging) {
                    if (batteryPercent < 80) {
                        trickleTime = 0;
                        updateChargingState(0);
                    } else if (batteryPercent < 100) {
                        trickleTime = 0;
                        updateChargingState(1);
                    } else {
                        if (!trickleIsFinish) {
                            trickleTime = SharedPrefsProvider.getLocalStatShared(context).getInt("trickle_TIME", 2);
                            updateChargingState(2);

                        } else {
                            updateChargingState(-1);
                        }
                    }
                    // Charging power is sent to the service only when the percentage changed, so
                    // repeated broadcasts at one level are recorded once. lastRecordedPercent is
                    // updated before the call, so a failed call is not retried for that percent.
                    if (lastRecordedPercent != batteryPercent) {
                        if (getActivity() != null && ((QuickChargingActivity) getActivity()).remoteService != null) {
                            try {
                                lastRecordedPercent = batteryPercent;
                                ((QuickChargingActivity) getActivity()).remoteService.recordChargingPower(batteryPercent, isCharging);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } else {
                    updateChargingState(-1);
                }

                // updateChargingState may have just started the progress bar; with the screen off
                // it is stopped again.
                if (!screenOn && progressBar != null) progressBar.stopCharging();
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                try {
                    // Minute ticks refresh the clock; a failure here is printed so that it does
                    // not break the receiver.
                    updateTimeDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.fentedex.battery.ACTION_SCREEN_BOOST".equals(intent.getAction())) {
                // A screen-boost broadcast closes the host activity and with it this charging
                // screen.
                getActivity().finish();
            } else if ("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE".equals(intent.getAction())) {
                // The badge shows the size of the service's shared filtered-notification list and
                // is hidden when the list is empty.
                if (NotificationMonitorService.filteredNotifications.size() > 0) {

                    messageCountText.setVisibility(View.VISIBLE);
                    messageCountText.setText(String.valueOf(NotificationMonitorService.filteredNotifications.size()));
                } else {
                    messageCountText.setVisibility(View.GONE);
                    messageCountText.setText("");
                }
            } else if ("update_countdown_action".equals(intent.getAction())) {
                // The countdown extra defaults to 0. Values 0–9 are zero-padded, e.g. 7 shows as
                // 07, while negative values and values of 10 or more are shown as they are.
                trickleTime = intent.getIntExtra("countdown_extra", 0);
                if (trickleTime < 10 && trickleTime >= 0) {
                    fullChargedMinuteText.setText("0" + trickleTime);
                } else {
                    fullChargedMinuteText.setText(trickleTime + "");
                }

            } else if ("stop_trickle_action".equals(intent.getAction())) {
                // Ending trickle switches to the not-charging display and stops every stage
                // animation.
                updateChargingState(-1);
            }
        }
    };

    public ChargingFragment() {
    }

    /**
     * 更新充电状态
     * (-1: not charging, 0: speed, 1: continuous, 2: trickle)
     */
    @SuppressWarnings("deprecation")
    private void updateChargingState(int state) {

        try {
            TextView speedTitle = (TextView) rootView.findViewById(R.id.speed_title);
            TextView continuousTitle = (TextView) rootView.findViewById(R.id.continuous_title);
            TextView trickleTitle = (TextView) rootView.findViewById(R.id.trickle_title);
            switch (state) {
                case 0:
                    speedTitle.setTextColor(getResources().getColor(R.color.whitesmoke));
                    continuousTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    trickleTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    fullChargedText.setText(R.string.full_charged_title1);
                    long minute = 0;
                    if (plugType == 0) minute = DeviceUtils.getChargingTimeForOnePercent(true);
                    else minute = DeviceUtils.getChargingTimeForOnePercent(false);
                    // E.g. 2 minutes per percent at 40% gives 2 × 60 = 120 minutes. The first two
                    // elements of the result fill the hour and minute texts, each zero-padded
                    // below 10.
                    long[] HMTime = BatteryUtils.getHMStringByTime(minute * (100 - batteryPercent));
                    if (HMTime[0] < 10)
                        fullChargedHourText.setText("0" + HMTime[0]);
                    else
                        fullChargedHourText.setText("" + HMTime[0]);

                    if (HMTime[1] < 10) {
                        // At 100% a single-digit minute value is replaced by a fixed 15.
                        if (batteryPercent == 100) {
                            fullChargedMinuteText.setText("15");
                        } else {
                            fullChargedMinuteText.setText("0" + HMTime[1]);
                        }
                    } else
                        fullChargedMinuteText.setText("" + HMTime[1]);
                    speedRound.start();
                    continuousRound.stop();
                    trickleRound.stop();
                    if (progressBar != null && !progressBar.isStarted()) progressBar.startCharging();
                    break;
                case 1:
                    speedTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    continuousTitle.setTextColor(getResources().getColor(R.color.whitesmoke));
                    trickleTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    fullChargedText.setText(R.string.full_charged_title1);
                    minute = 0;
                    if (plugType == 0) minute = DeviceUtils.getChargingTimeForOnePercent(true);
                    else minute = DeviceUtils.getChargingTimeForOnePercent(false);
                    HMTime = BatteryUtils.getHMStringByTime(minute * (100 - batteryPercent));
                    if (HMTime[0] < 10)
                        fullChargedHourText.setText("0" + HMTime[0]);
                    else
                        fullChargedHourText.setText("" + HMTime[0]);

                    if (HMTime[1] < 10)
                        fullChargedMinuteText.setText("0" + HMTime[1]);
                    else
                        fullChargedMinuteText.setText("" + HMTime[1]);
                    speedRound.stop();
                    continuousRound.start();
                    trickleRound.stop();
                    if (progressBar != null && !progressBar.isStarted()) progressBar.startCharging();
                    break;
                case 2:
                    speedTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    continuousTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    trickleTitle.setTextColor(getResources().getColor(R.color.whitesmoke));
                    fullChargedText.setText(R.string.full_charged_title3);
                    fullChargedHourText.setText("00");
                    // Values 0–9 are zero-padded, negative values show 2, and 10 or more are shown
                    // plainly.
                    if (trickleTime < 10 && trickleTime >= 0) {
                        fullChargedMinuteText.setText("0" + trickleTime);
                    } else {
                        if (trickleTime < 0) {
                            fullChargedMinuteText.setText("2");
                        } else {
                            fullChargedMinuteText.setText(trickleTime + "");
                        }
                    }
                    speedRound.stop();
                    continuousRound.stop();
                    trickleRound.start();
                    if (progressBar != null && !progressBar.isStarted()) progressBar.startCharging();
                    break;
                case -1:
                    speedTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    continuousTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    trickleTitle.setTextColor(getResources().getColor(R.color.charging_font_color));

                    fullChargedText.setText(R.string.quick_charge_title2);
                    // Time left is the per-percent discharge minutes times the current percentage;
                    // e.g. 6 minutes at 50% gives 300 minutes.
                    long minuteForOnePercent = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getActivity().getApplication());
                    long timeLeft = minuteForOnePercent * batteryPercent;
                    long[] HMArrays = BatteryUtils.getHMStringByTime(timeLeft);
                    if (HMArrays[0] < 10)
                        fullChargedHourText.setText("0" + HMArrays[0]);
                    else
                        fullChargedHourText.setText("" + HMArrays[0]);

                    if (HMArrays[1] < 10)
                        fullChargedMinuteText.setText("0" + HMArrays[1]);
                    else
                        fullChargedMinuteText.setText("" + HMArrays[1]);
                    speedRound.stop();
                    continuousRound.stop();
                    trickleRound.stop();
                    // The progress bar is stopped only if it is running, which mirrors the
                    // isStarted checks in the charging stages.
                    if (progressBar != null && progressBar.isStarted()) progressBar.stopCharging();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on each minute tick and on resume. In 12-hour mode the AM/PM label comes from the
     * 24-hour hour, where 0–11 is AM, so 13 gives PM, and the time is formatted as hh:mm.
     * Otherwise the label is hidden and HH:mm is used. The views are looked up again on each call.
     */
    private void updateTimeDisplay() {
        timeText = (TextView) rootView.findViewById(R.id.time_text);
        if (((PBApplication) getActivity().getApplication()).is12HourClockLocal()) { //true-12小时值(上下午标识)

            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.ENGLISH);
            if (Integer.valueOf(sdf.format(new Date())) <= 11) {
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
     * Passing null makes taps on the messages view do nothing.
     */
    public void setBatteryCallBack(NotificationCallback sendBackDataListener) {
        this.callback = sendBackDataListener;
    }


    /**
     * Lets the host drop both receivers early. Each unregister is tried on its own, so a receiver
     * that is not registered does not block the other. Later attempts in onDestroy then fail
     * quietly inside their catches.
     */
    public void cancelBroadcastReceiver() {
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(chargingReceiver);
            } catch (Exception e) {
            }
            try {
                getActivity().unregisterReceiver(screenReceiver);
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!timeLeftHidden)
            timeLeftDetailView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casts the host to QuickChargingActivity; the receivers make the same assumption when
        // they reach its remote service.
        screenOn = ((QuickChargingActivity) getActivity()).screenOn;

        // Screen on/off goes to a separate receiver, so chargingReceiver can be detached while the
        // screen is dark and still be brought back by the screen-on event.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("com.fentedex.battery.ACTION_SCREEN_BOOST");
        intentFilter.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
        intentFilter.addAction("stop_trickle_action");
        intentFilter.addAction("update_countdown_action");
        getActivity().registerReceiver(chargingReceiver, intentFilter);

        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        getActivity().registerReceiver(screenReceiver, screenIntentFilter);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PBApplication pbApplication = (PBApplication) getActivity().getApplication();
        // The layout is inflated without a parent, so its root layout params are not applied from
        // a container.
        rootView = inflater.inflate(R.layout.fragment_quickcharging_battery, null);
        chargingAdLayout = (RelativeLayout) rootView.findViewById(R.id.charging_ad_layout);
        // A native ad is requested only when AppUtils2 allows it; the listener fills the ad layout
        // later, and only if the view still exists by then.
        if(AppUtils2.isShouldLoadSmartLockAd(getActivity())){
            adLoader = new NativeAdLoader.Builder(getActivity(), "YOUR_AD_SLOT_ID")
                    .setNativeAdLoadedListener(new HuaweiAdLoadedListener(ChargingFragment.this))
                    .build();
            adLoader.loadAd(new AdParam.Builder().build());
        }
        // These flags let the host window show over the lock screen, dismiss a non-secure keyguard
        // and hide the status bar.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers the host as the application's screen-saver activity; onDestroy clears the
        // registration.
        pbApplication.setScreenSaverActivity(getActivity());
        // Starting at 0 means no trickle countdown is shown until a battery broadcast reaches
        // 100%.
        trickleTime = 0;

        smartSettingImg = (ImageView) rootView.findViewById(R.id.smart_setting_img);
        FontIconDrawable smartSettingDrawable = FontIconDrawable.inflate(getActivity(), R.xml.more_icon);
        smartSettingDrawable.setTextColor(getActivity().getResources().getColor(R.color.battery_green_light));
        smartSettingDrawable.setTextSize(BatteryUtils.dpToPx(getActivity(), 24));
        smartSettingImg.setImageDrawable(smartSettingDrawable);

        settingLayout = rootView.findViewById(R.id.setting_layout);

        settingText = (TextView) rootView.findViewById(R.id.setting_text);

        // Opens the smart-lock settings, hides the settings menu and reports updateUnLockTime(1)
        // to the remote service. A missing service or a failed call is ignored.
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), SmartLockSettingActivity.class);
                getActivity().startActivity(intent);
                settingLayout.setVisibility(View.GONE);

                try {
                    ((QuickChargingActivity) getActivity()).remoteService.updateUnLockTime(1);
                } catch (Exception e) {
                }
            }
        });

        titleLayout = rootView.findViewById(R.id.title_layout);

        // Tapping the title toggles the settings menu between shown and hidden.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(settingLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        ampmText = (TextView) rootView.findViewById(R.id.ampm);

        // Tapping the battery graphic opens the skin chooser; onResume applies any new skin when
        // the user comes back.
        rootView.findViewById(R.id.battery_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                Intent it = new Intent(getActivity(), ChangeSkinActivity.class);
                startActivity(it);
            }
        });

        //当前电量
        batteryPercentText = (TextView) rootView.findViewById(R.id.battery_persentage);

        // Shows N/A until the first battery broadcast fills in the real percentage.
        batteryPercentText.setText(getString(R.string.current_capacity, "N/A"));

        timeText = (TextView) rootView.findViewById(R.id.time_text);
        // The same clock formatting as updateTimeDisplay, run once so the time is filled in before
        // the first minute tick.
        if (((PBApplication) getActivity().getApplication()).is12HourClockLocal()) {

            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.ENGLISH);
            if (Integer.valueOf(sdf.format(new Date())) <= 11) {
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
        speedRound = (TwinkleRoundView) rootView.findViewById(R.id.speed_round);
        continuousRound = (TwinkleRoundView) rootView.findViewById(R.id.continuous_round);
        trickleRound = (TwinkleRoundView) rootView.findViewById(R.id.trickle_round);
        messagesView = rootView.findViewById(R.id.messages);

        // The messages entry is shown only above SDK 18 and otherwise keeps its layout visibility.
        if (AppInfo.getAndroidSDKVersion() > 18) messagesView.setVisibility(View.VISIBLE);

        messageCountText = (TextView) rootView.findViewById(R.id.message_num);
        messagesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.gotoNotification();
            }
        });

        timeLeftDetailView = rootView.findViewById(R.id.block_timeleft_detail);


        fullChargedHourText = (TextView) rootView.findViewById(R.id.text_full_charged_hour);
        fullChargedMinuteText = (TextView) rootView.findViewById(R.id.text_full_charged_minute);

        fullChargedText = (TextView) rootView.findViewById(R.id.full_charged_text);
        progressBar = (BatteryChargeProgressBar) rootView
                .findViewById(R.id.progress);
        // charging_skin holds two comma-separated file names, each appended to the files-directory
        // path plus skin/. The first becomes the positive bitmap and the second the negative one.
        // Any failure, such as a single name or an unreadable file, leaves the default skin.
        try {
            String str = SharedPrefsProvider.getLocalSettingShared(getActivity()).getString("charging_skin", null);
            if (!TextUtils.isEmpty(str)) {
                String path = getActivity().getFilesDir().getAbsolutePath() + "skin/";
                String name_strs[] = str.split(",");

                Bitmap as_bitmapPos = BitmapFactory.decodeFile(path + name_strs[0]);
                Bitmap as_bitmapNeg = BitmapFactory.decodeFile(path + name_strs[1]);
                progressBar.setSkin(as_bitmapPos, as_bitmapNeg);
            }
        } catch (Throwable t) {

        }

        // isCharging is true here only if a battery broadcast already arrived before the view was
        // created.
        if (isCharging) {
            updateChargingState(0);
            progressBar.startCharging();// 有充电状态，则开启
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Both receivers are unregistered and the screen-saver reference cleared only while the
        // host is not finishing; each unregister failure is printed and skipped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                getActivity().unregisterReceiver(chargingReceiver);
            } catch (Exception e) {

                e.printStackTrace();
            }
            try {
                getActivity().unregisterReceiver(screenReceiver);
            } catch (Exception e) {

                e.printStackTrace();
            }
            ((PBApplication) getActivity().getApplication()).setScreenSaverActivity(null);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the clock at once, because minute ticks may have been missed while paused or
        // while the receiver was detached.
        updateTimeDisplay();

        // Without notification access the badge shows a fixed 1 instead of a filtered count.
        if (!NotificationAccessChecker.isEnabled(getActivity())) {
            messageCountText.setVisibility(View.VISIBLE);
            messageCountText.setText("1");
        }

        // The skin is reloaded on every resume so a choice made in the skin chooser applies on
        // return. An empty setting resets to the default by passing null bitmaps.
        if(getActivity() != null) {//change skin
            try {
                String str = SharedPrefsProvider.getLocalSettingShared(getActivity()).getString("charging_skin", null);
                if (!TextUtils.isEmpty(str)) {
                    String path = getActivity().getFilesDir().getAbsolutePath() + "skin/";
                    String name_strs[] = str.split(",");

                    Bitmap as_bitmapPos = BitmapFactory.decodeFile(path + name_strs[0]);
                    Bitmap as_bitmapNeg = BitmapFactory.decodeFile(path + name_strs[1]);
                    progressBar.setSkin(as_bitmapPos, as_bitmapNeg);
                } else {
                    progressBar.setSkin(null, null);
                }
            } catch (Throwable t) {

            }
        }
    }


    /**
     * Hides the settings menu; the null check makes it safe to call before the view is created.
     */
    public void colseSetting() {
        if(settingLayout != null){
            settingLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Built in onCreateView only when an ad should load, and null otherwise.
     */
    NativeAdLoader adLoader;
}
