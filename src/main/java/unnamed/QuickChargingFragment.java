/*
 * Drives a lock-screen charging page that shows the clock, the battery percentage, an estimate of
 * time to full charge or of remaining use, and one suggestion card at a time. Battery, minute-tick
 * and app-specific broadcasts arrive in batteryReceiver, which sets the shared fields
 * batteryLevel, isCharging and plugType and then picks a display state for updateChargeState.
 * screenReceiver detaches batteryReceiver when the screen turns off and reattaches it when the
 * screen turns on. Background work (the two Runnables and the async junk-scan event) fills one of
 * three card fields and posts a message to uiHandler, which builds the card on its thread through
 * addModuleView. The receivers and handler are built in the instance initializer and registered in
 * onCreate, while the views they write to are bound in onCreateView, so the receiver relies on
 * onCreateView having run before it handles a broadcast.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.fentedex.battery.activity.ChargeLightning.ChargeLightningActivity;
import com.fentedex.battery.activity.ChargeShowActivity2;
import com.fentedex.battery.activity.SmartLockSettingActivity;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.service.NotificationMonitorService;
import com.fentedex.battery.util.fontutil.FontIconDrawable;
import com.fentedex.battery.view.GifView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Calls that reach remoteService cast the host activity to ChargeLightningActivity, so the
 * fragment expects to be hosted by that activity.
 */
public final class QuickChargingFragment extends Fragment
{
    private boolean adButtonFlash;
    private FrameLayout adFrame;
    /**
     * False between SCREEN_OFF and SCREEN_ON; while false, a battery broadcast skips the
     * charge-state text and only stops the gif.
     */
    private boolean screenOnFlag;
    private GifView gifView;
    private TextView fullChargedText;
    /**
     * When run, counts running apps outside the white list and, if any are found, posts message 0
     * so a count card is shown.
     */
    private Runnable moduleLoader;
    /**
     * When run, totals today's per-app power from the remote service and posts message 1 for a
     * usage card.
     */
    private Runnable powerLoader;

    private View messagesLayout;
    private TextView messageNumText;
    private View titleLayout;

    private View settingLayout;
    private TextView settingText;
    private TextView chargeShowSettingText;
    private ImageView settingImage;

    /**
     * Cancelled on screen off when set.
     */
    private ValueAnimator chargeAnimator;

    private View rootView;
    private RelativeLayout adContainer;
    private TextView batteryPercentText;
    private TextView timeText;
    private TextView ampmText;
    private TextView weekText;
    private TextView hourText;
    private TextView minuteText;
    /**
     * Cards are built off the main thread and read by uiHandler: junkModule carries count 4,
     * sizeModule count 1 and powerModule count 2.
     */
    private NamedRecord junkModule;
    private IndexedCounter sizeModule;
    private UsageModule powerModule;
    private RelativeLayout moduleContainer;
    /**
     * Fetched once from the remote service by moduleLoader and then reused; it stays null if that
     * fetch fails and is then passed to RunningAppUtil as null.
     */
    private List<String> whiteListPackages;

    private TextView dateText;
    /**
     * True only while the battery is at 100 % on the charger and trickle charging is not yet
     * finished.
     */
    private boolean trickling;
    private boolean visibleFlag = true;
    private boolean adShown;
    private boolean chargeFlag = false;
    /**
     * Set by each battery broadcast: the status must be charging or full, and the plug extra must
     * be present.
     */
    private boolean isCharging = false;

    /**
     * Percent from 0 to 100, derived from the broadcast's level and scale.
     */
    private int batteryLevel = 0;
    /**
     * Remaining charge in mAh, rounded down to a multiple of 10.
     */
    private int batteryCapacityMah = 0;
    /**
     * In volts after the magnitude-based conversion in batteryReceiver.
     */
    private double voltage = 0;

    private BatteryCallBack batteryCallBack;
    /**
     * Last level sent to recordChargingPower; a broadcast that carries the same level sends
     * nothing.
     */
    private int lastRecordedLevel = 0;

    /**
     * Reset to 0 whenever charging is below 100 %.
     */
    private long lastTrickleTime;
    private boolean initialLoad = true;
    private boolean finishedFlag;
    /**
     * 0 for AC, 1 for USB or wireless; selects which per-percent charging time the estimate uses.
     */
    private int plugType;
    private int gifStateCounter;
    private int stateCounter;
    /**
     * Trickle countdown shown in the minute field during state 2; onCreateView resets it to 0,
     * overriding this default.
     */
    private int countdownSeconds = 2;
    private float pendingRatio;
    private float pendingOffset;

    private long showStartTime;
    private long lastUpdateTime;
    private long lastRefreshTime;
    private long lastCheckTime;
    private long adLoadTime;
    private long adShowTime;
    private int adCounter;

    /**
     * Message what values 0, 1 and 2 select sizeModule, powerModule and junkModule.
     */
    public Handler uiHandler;
    BroadcastReceiver screenReceiver;
    BroadcastReceiver batteryReceiver;

    /**
     * Redraws the clock, weekday and date from the current time; it is called from onResume and on
     * each TIME_TICK. It looks up the time, week and date views again but uses ampmText as bound
     * in onCreateView, so it must not run before onCreateView.
     */
    private void updateTimeViews()
    {
        timeText = (TextView) rootView.findViewById(R.id.time_text);

        if (((PBApplication)this.getActivity().getApplication()).is12HourClockLocal())
        {
            // The hour is read in 24-hour form to choose the label: hour 11 gives AM, hour 12
            // gives PM and hour 0 gives AM.
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.ENGLISH);
            Date currentTime = new Date();
            String time = sdf.format(currentTime);
            Integer i = Integer.valueOf(time);
            if (i <= 11)
            {
                ampmText.setText("AM");
            } else
            {
                ampmText.setText("PM");
            }
            ampmText.setVisibility(View.VISIBLE);
            // With a 12-hour clock the pattern uses hh, so 13:05 shows as 01:05 next to the PM
            // label.
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else
        {
            ampmText.setVisibility(View.GONE);
            timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        weekText = (TextView) rootView.findViewById(R.id.week_text);
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", (PBApplication) getActivity().getApplication()));
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
    }

    /**
     * Writes the title, hour and minute fields for one of four states chosen by batteryReceiver: 0
     * (charging below 80 %), 1 (charging from 80 to 99 %), 2 (trickle countdown at 100 %) and -1
     * (not charging, or trickle finished). Any other value changes nothing. Each state runs in its
     * own try, so an error in the estimate or an unbound view only logs and leaves the previous
     * text.
     */
    private void updateChargeState(int type)
    {
        switch (type)
        {
            case 0:
                try
                {
                    QuickChargingFragment.this.fullChargedText.setText(R.string.full_charged_title1);
                    long timeForOnePercent;
                    // plugType 0 (AC) passes true, and USB or wireless pass false, so the
                    // per-percent charging time depends on the power source.
                    if (QuickChargingFragment.this.plugType == 0)
                    {
                        timeForOnePercent = DeviceUtils.getChargingTimeForOnePercent(true);
                    } else
                    {
                        timeForOnePercent = DeviceUtils.getChargingTimeForOnePercent(false);
                    }
                    // The remaining time is linear in the missing percentage: at 60 %, with T per
                    // percent, the estimate is 40 × T.
                    long fullTime = timeForOnePercent * (100 - QuickChargingFragment.this.batteryLevel);
                    // Element 0 is shown as hours and element 1 as minutes, each padded to two
                    // digits: 7 becomes "07" and 12 stays "12".
                    long[] timeArray = BatteryUtils.getHMStringByTime(fullTime);
                    if (timeArray[0] < 10)
                    {
                        QuickChargingFragment.this.hourText.setText("0" + timeArray[0]);
                    } else
                    {
                        QuickChargingFragment.this.hourText.setText("" + timeArray[0]);
                    }
                    if (timeArray[1] < 10)
                    {
                        // At 100 % fullTime is 0; a single-digit minute part is then shown as 15
                        // instead of being padded.
                        if (QuickChargingFragment.this.batteryLevel == 100)
                        {
                            QuickChargingFragment.this.minuteText.setText("15");
                        } else {
                            QuickChargingFragment.this.minuteText.setText("0" + timeArray[1]);
                        }
                    } else
                    {
                        QuickChargingFragment.this.minuteText.setText("" + timeArray[1]);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            // Same estimate as state 0, but without the 100 % case for the minute field.
            case 1:
                try
                {
                    QuickChargingFragment.this.fullChargedText.setText(R.string.full_charged_title1);
                    long timeForOnePercent;
                    if (QuickChargingFragment.this.plugType == 0)
                    {
                        timeForOnePercent = DeviceUtils.getChargingTimeForOnePercent(true);
                    } else
                    {
                        timeForOnePercent = DeviceUtils.getChargingTimeForOnePercent(false);
                    }
                    long fullTime = timeForOnePercent * (100 - QuickChargingFragment.this.batteryLevel);
                    long[] timeArray = BatteryUtils.getHMStringByTime(fullTime);
                    if (timeArray[0] < 10)
                    {
                        QuickChargingFragment.this.hourText.setText("0" + timeArray[0]);
                    } else
                    {
                        QuickChargingFragment.this.hourText.setText("" + timeArray[0]);
                    }
                    if (timeArray[1] < 10)
                    {
                        QuickChargingFragment.this.minuteText.setText("0" + timeArray[1]);
                    } else
                    {
                        QuickChargingFragment.this.minuteText.setText("" + timeArray[1]);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case 2:
                try
                {
                    QuickChargingFragment.this.fullChargedText.setText(R.string.full_charged_title3);
                    // In the trickle state the hour field is fixed at 00 and the minute field
                    // shows the countdown: 5 gives "05", 12 gives "12", and any negative value
                    // shows "2".
                    QuickChargingFragment.this.hourText.setText("00");
                    if (QuickChargingFragment.this.countdownSeconds < 10 && QuickChargingFragment.this.countdownSeconds >= 0)
                    {
                        QuickChargingFragment.this.minuteText.setText("0" + String.valueOf(QuickChargingFragment.this.countdownSeconds));
                    } else if (QuickChargingFragment.this.countdownSeconds < 0)
                    {
                        QuickChargingFragment.this.minuteText.setText("2");
                    } else
                    {
                        QuickChargingFragment.this.minuteText.setText(String.valueOf(QuickChargingFragment.this.countdownSeconds));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case -1:
                try
                {
                    QuickChargingFragment.this.fullChargedText.setText(R.string.quick_charge_title2);
                    // Remaining use is the discharge time per percent multiplied by the current
                    // level, so at 40 % the estimate is 40 times the per-percent value.
                    long timeForOnePercent = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getActivity().getApplication());
                    long batteryTime = timeForOnePercent * QuickChargingFragment.this.batteryLevel;
                    long[] timeArray = BatteryUtils.getHMStringByTime(batteryTime);
                    if (timeArray[0] < 10)
                    {
                        QuickChargingFragment.this.hourText.setText("0" + timeArray[0]);
                    } else
                    {
                        QuickChargingFragment.this.hourText.setText("" + timeArray[0]);
                    }
                    if (timeArray[1] < 10)
                    {
                        QuickChargingFragment.this.minuteText.setText("0" + timeArray[1]);
                    } else
                    {
                        QuickChargingFragment.this.minuteText.setText("" + timeArray[1]);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Replaces whatever card is in moduleContainer, so only the card from the most recent
     * uiHandler message stays on screen. The card's count picks both the layout and the cast: 1
     * reads IndexedCounter.index, 2 reads UsageModule.appCount and totalMah, and 4 reads
     * NamedRecord.name. Any other count leaves the inflated layout's own texts in place. It
     * touches views, so it runs on uiHandler's thread.
     */
    public final void addModuleView(final BaseCounter moduleType)
    {
        if (this.moduleContainer != null)
        {
            this.moduleContainer.removeAllViews();
        }

        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE; inflating with a null
        // parent leaves the layout params to be given when the view is added below.
        View moduleView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.item_quickcharging_module_new, null);
        View contentLayout = moduleView.findViewById(R.id.content_layout);
        TextView titleText = (TextView) moduleView.findViewById(R.id.title);
        TextView contentText = (TextView) moduleView.findViewById(R.id.content1_desc);
        TextView okButton = (TextView) moduleView.findViewById(R.id.ok_btn);

        switch (moduleType.count)
        {
            case 1:
                contentLayout.setBackgroundResource(R.drawable.app_save);
                titleText.setText(getActivity().getString(R.string.problem_found));
                contentText.setText(getActivity().getString(R.string.main_page_consumption_apps, ((IndexedCounter) moduleType).index));
                okButton.setText(getActivity().getString(R.string.fix_now));
                break;

            case 2:
                contentLayout.setBackgroundResource(R.drawable.app_usage);
                titleText.setText(getActivity().getString(R.string.usage_tag_c));
                // Builds two lines: the app count followed by its label, then the total label
                // followed by the mAh figure, for example 5 apps and 3.75 followed by "mAh".
                StringBuffer sb = new StringBuffer("");
                sb.append(((UsageModule) moduleType).appCount);
                sb.append(getActivity().getString(R.string.consumption_app_many));
                sb.append("\n");
                sb.append(getActivity().getString(R.string.consume_total));
                sb.append(((UsageModule) moduleType).totalMah);
                sb.append("mAh");
                contentText.setText(sb.toString());
                okButton.setText(getActivity().getString(R.string.view_first_card));
                break;

            case 4:
                contentLayout.setBackgroundResource(R.drawable.junk_clean);
                titleText.setText(getActivity().getString(R.string.main_junksize_desc));
                contentText.setText(Html.fromHtml(getActivity().getString(R.string.dialog_quit_jink_clean_content, ((NamedRecord) moduleType).name)));
                okButton.setText(getActivity().getString(R.string.Clean_Up_Now));
                break;
        }

        // Tapping the card opens the splash screen routed to this card's module and then asks the
        // remote service to update the unlock time; a failure in that second step only logs.
        moduleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                QuickChargingFragment.this.openModuleWithSplash(moduleType);
                try
                {
                    ((ChargeLightningActivity) getActivity()).remoteService.updateUnLockTime(1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The card fills the container in both directions.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        moduleContainer.addView(moduleView, rl);
    }

    /**
     * Unregisters both receivers. Each call is wrapped because Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered, which is the
     * case for batteryReceiver after a screen-off. With no activity attached, nothing is
     * unregistered.
     */
    public final void cancelBroadcastReceiver()
    {
        if (this.getActivity() != null)
        {
            try
            {
                this.getActivity().unregisterReceiver(this.batteryReceiver);
            } catch (Exception ignored)
            {
            }
            try
            {
                this.getActivity().unregisterReceiver(this.screenReceiver);
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Hides the settings panel that a tap on the title layout toggles; 8 is View.GONE.
     */
    public final void colseSetting()
    {
        if (this.settingLayout != null)
        {
            this.settingLayout.setVisibility(8);
        }
    }

    public final void getPriorityAd()
    {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @SuppressLint("CutPasteId")
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration is guarded because EventBus throws when the same subscriber is registered
        // twice; being registered is what delivers onEventAsync and onEventMainThread below.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        this.adButtonFlash = BatteryUtils.isShowAdButtonFlash(this.getActivity());
        this.screenOnFlag = true;

        // batteryReceiver listens for battery changes, minute ticks and four app actions.
        // BATTERY_CHANGED is sticky, so the current battery state is delivered soon after
        // registering, without waiting for a change.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("android.intent.action.TIME_TICK");
        intentFilter.addAction("com.fentedex.battery.ACTION_SCREEN_BOOST");
        intentFilter.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
        intentFilter.addAction("stop_trickle_action");
        intentFilter.addAction("update_countdown_action");
        this.getActivity().registerReceiver(this.batteryReceiver, intentFilter);
        // Screen on and off go to a separate receiver, which stays registered while
        // batteryReceiver is detached during screen-off.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        this.getActivity().registerReceiver(this.screenReceiver, screenFilter);
    }

    /**
     * Binds every view that the receivers and handler touch, wires the click handlers, draws the
     * clock once and shows N/A until a battery broadcast arrives. It also resets the trickle,
     * countdown and counter fields, so a recreated view starts outside the trickle state.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        PBApplication global = (PBApplication) this.getActivity().getApplication();
        this.rootView = inflater.inflate(R.layout.fragment_lightning_charge, null);
        this.showStartTime = 0;
        this.finishedFlag = false;
        this.stateCounter = 0;
        this.adContainer = (RelativeLayout) this.rootView.findViewById(R.id.adRectangleViewContainer);
        this.gifView = (GifView) this.rootView.findViewById(R.id.gv_gif);
        try
        {
            // The selected show id is read with a default of -100 and turned into a local gif
            // path; any failure only logs, and the gif path is then not set.
            SharedPreferences preferences = SharedPrefsProvider.getLocalStatShared(this.getActivity());
            String localFilePath = LockShowUtils.getLocalFilePath(this.getActivity(), preferences.getInt("charge_show_id_version_1", -100));
            this.gifView.setGifPath(localFilePath);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Tapping the gif logs the click, opens the show settings screen tagged with this page as
        // its source, and refreshes the unlock time through the remote service, ignoring errors.
        this.gifView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                if (QuickChargingFragment.this.getActivity() != null)
                {
                    FlurryAgent.logEvent("SL_lightning_gif_click");
                    Intent gotoChargeShowSetting = new Intent(QuickChargingFragment.this.getActivity(), ChargeShowActivity2.class);
                    gotoChargeShowSetting.putExtra("from", "quick_charging_page");
                    QuickChargingFragment.this.getActivity().startActivity(gotoChargeShowSetting);
                    try
                    {
                        ((ChargeLightningActivity) getActivity()).remoteService.updateUnLockTime(1);
                    } catch (Exception ignored)
                    {
                    }
                }
            }
        });
        this.moduleContainer = (RelativeLayout) this.rootView.findViewById(R.id.module_container);
        this.getPriorityAd();
        // These window flags let the page appear over the lock screen, dismiss a non-secure
        // keyguard and hide the status bar.
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The activity is registered on the application object here and cleared again in
        // onDestroy.
        global.setScreenSaverActivity(this.getActivity());
        this.trickling = false;
        this.visibleFlag = true;
        this.adShown = false;
        this.lastTrickleTime = 0;
        this.countdownSeconds = 0;
        this.gifStateCounter = 0;
        // The settings icon is a font glyph tinted with the light battery green and sized to 24
        // dp.
        this.settingImage = (ImageView) this.rootView.findViewById(R.id.smart_setting_img);
        FontIconDrawable iconDrawable = FontIconDrawable.inflate(this.getActivity(), R.xml.more_icon);
        iconDrawable.setTextColor(this.getActivity().getResources().getColor(R.color.battery_green_light));
        iconDrawable.setTextSize(BatteryUtils.dpToPx(this.getActivity(), 24));
        this.settingImage.setImageDrawable(iconDrawable);
        this.settingLayout = this.rootView.findViewById(R.id.setting_layout);
        this.settingText = (TextView) this.rootView.findViewById(R.id.setting_text);
        // Opens the smart lock settings, hides the panel and refreshes the unlock time, ignoring
        // service errors.
        this.settingText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                if (QuickChargingFragment.this.getActivity() != null)
                {
                    Intent gotoSmartLockSetting = new Intent(QuickChargingFragment.this.getActivity(), SmartLockSettingActivity.class);
                    QuickChargingFragment.this.getActivity().startActivity(gotoSmartLockSetting);
                    QuickChargingFragment.this.settingLayout.setVisibility(8);
                    try
                    {
                        ((ChargeLightningActivity) getActivity()).remoteService.updateUnLockTime(1);
                    } catch (Exception ignored)
                    {
                    }
                }
            }
        });
        this.chargeShowSettingText = (TextView) this.rootView.findViewById(R.id.charge_show_setting_text);
        // Logs the click, opens the show settings screen from this page and hides the panel; the
        // unlock-time refresh ignores errors.
        this.chargeShowSettingText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                if (QuickChargingFragment.this.getActivity() != null)
                {
                    FlurryAgent.logEvent("SL_charging_show_setting_clicked");
                    Intent gotoChargeShowSetting = new Intent(QuickChargingFragment.this.getActivity(), ChargeShowActivity2.class);
                    gotoChargeShowSetting.putExtra("from", "quick_charging_page");
                    QuickChargingFragment.this.getActivity().startActivity(gotoChargeShowSetting);
                    QuickChargingFragment.this.settingLayout.setVisibility(8);
                    try
                    {
                        ((ChargeLightningActivity) getActivity()).remoteService.updateUnLockTime(1);
                    } catch (Exception ignored)
                    {
                    }
                }
            }
        });
        this.titleLayout = this.rootView.findViewById(R.id.title_layout);
        // Each tap on the title toggles the settings panel between GONE (8) and VISIBLE (0).
        this.titleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                if (QuickChargingFragment.this.settingLayout.getVisibility() == 8)
                {
                    QuickChargingFragment.this.settingLayout.setVisibility(0);
                } else
                {
                    QuickChargingFragment.this.settingLayout.setVisibility(8);
                }
            }
        });
        this.ampmText = (TextView) this.rootView.findViewById(R.id.ampm);
        this.batteryPercentText = (TextView) this.rootView.findViewById(R.id.battery_persentage);
        // The percentage reads N/A until the first battery broadcast updates it.
        this.batteryPercentText.setText(this.getString(R.string.current_capacity, "N/A"));
        this.timeText = (TextView) this.rootView.findViewById(R.id.time_text);

        // Repeats the clock drawing of updateTimeViews; ampmText is bound just above.
        if (((PBApplication)this.getActivity().getApplication()).is12HourClockLocal()) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.ENGLISH);
            Date currentTime = new Date();
            String time = sdf.format(currentTime);
            Integer i = Integer.valueOf(time);
            if (i <= 11) {
                ampmText.setText("AM");
            } else {
                ampmText.setText("PM");
            }
            ampmText.setVisibility(View.VISIBLE);
            this.timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "hh:mm"));
        } else {
            ampmText.setVisibility(View.GONE);
            this.timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        }
        weekText = (TextView) this.rootView.findViewById(R.id.week_text);
        weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", (PBApplication) this.getActivity().getApplication()));
        dateText = (TextView) this.rootView.findViewById(R.id.date_text);
        dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
        this.messagesLayout = this.rootView.findViewById(R.id.messages);
        // The messages entry is made visible only on SDK levels above 18; otherwise it keeps the
        // visibility set in the layout.
        if (AppInfo.getAndroidSDKVersion() > 18)
        {
            this.messagesLayout.setVisibility(0);
        }
        this.messageNumText = (TextView) this.rootView.findViewById(R.id.message_num);
        // Taps are forwarded to batteryCallBack; with no callback set, a tap does nothing.
        this.messagesLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                if (QuickChargingFragment.this.batteryCallBack != null)
                {
                    QuickChargingFragment.this.batteryCallBack.gotoNotification();
                }
            }
        });

        // These are the targets of updateChargeState; until they are bound, its calls only log
        // from their catch blocks.
        this.hourText = (TextView) this.rootView.findViewById(R.id.text_full_charged_hour);
        this.minuteText = (TextView) this.rootView.findViewById(R.id.text_full_charged_minute);
        this.fullChargedText = (TextView) this.rootView.findViewById(R.id.full_charged_text);

        // isCharging is true here only if a battery broadcast was handled before the view was
        // created; otherwise the estimate waits for the first broadcast.
        if (this.isCharging)
        {
            this.updateChargeState(0);
            this.startGif();
        }
        this.initialLoad = false;
        // Logs the selected show mode once per view creation.
        SharedPreferences preferences = SharedPrefsProvider.getLocalStatShared(getActivity());
        int chargeShowID = preferences.getInt("charge_show_id_version_1", -100);
        Analytics.flurryChargingShowMode(this.getActivity(), chargeShowID);
        return this.rootView;
    }

    /**
     * While the activity is not finishing, batteryReceiver is unregistered (errors ignored) and
     * the application's screen-saver activity reference is cleared; the EventBus subscription is
     * removed whenever it is present.
     */
    @Override
    public final void onDestroy() {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            try {
                this.getActivity().unregisterReceiver(this.batteryReceiver);
            } catch (Exception ignored) {
            }
            ((PBApplication) this.getActivity().getApplication()).setScreenSaverActivity(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this on a background thread, so it only builds junkModule and leaves the view
     * work to uiHandler message 2. A card is made only above 20 MB: 52428800 bytes is 50.0 MB and
     * gives the name "50MB", while exactly 20971520 bytes is 20.0 MB and gives no card.
     */
    public final void onEventAsync(final JunkScanResultEvent event) {
        long junkSize = event.info.junkSize;
        if (junkSize > 0) {
            float junkMb = (junkSize / (1024.0f * 1024.0f));
            if (junkMb > 20.0f) {
                this.junkModule = new NamedRecord();
                this.junkModule.count = 4;
                // The MB value is truncated, so 35.9 MB becomes "35MB".
                this.junkModule.name = ((int) junkMb + "MB");
                this.uiHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * EventBus delivers this on the main thread; it hides adFrame when adFrame is set.
     */
    public final void onEventMainThread(ScreenEvent event) {
        if (this.adFrame != null) {
            this.adFrame.setVisibility(8);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        FlurryAgent.logEvent("QuichChargePage");
        updateTimeViews();
        // Without notification access the badge shows 1; with access, the count comes from the
        // notification-complete broadcast handled in batteryReceiver.
        if (!NotificationAccessChecker.isEnabled(this.getActivity())) {
            messageNumText.setVisibility(View.VISIBLE);
            messageNumText.setText("1");
        }
    }

    /**
     * Starts the splash activity with to_module set to the card's count for counts 1 to 4; any
     * other count starts nothing.
     */
    public final void openModuleWithSplash(BaseCounter baseCounter) {
        Intent splashIntent = new Intent(this.getActivity(), SplashActivity.class);
        switch (baseCounter.count) {
            case 1:
                splashIntent.putExtra("to_module", 1);
                this.getActivity().startActivity(splashIntent);
                break;
            case 2:
                splashIntent.putExtra("to_module", 2);
                this.getActivity().startActivity(splashIntent);
                break;
            case 3:
                splashIntent.putExtra("to_module", 3);
                this.getActivity().startActivity(splashIntent);
                break;
            case 4:
                splashIntent.putExtra("to_module", 4);
                this.getActivity().startActivity(splashIntent);
                break;
        }
    }

    public final void setBatteryCallBack(BatteryCallBack batteryCallBack) {
        this.batteryCallBack = batteryCallBack;
    }

    /**
     * Does nothing while detached or before onCreateView has bound the gif view; stopGif below
     * follows the same rule.
     */
    public final void startGif()
    {
        if (this.getActivity() != null && this.gifView != null)
        {
            this.gifView.startGif();
        }
    }

    public final void stopGif()
    {
        if (this.getActivity() != null && this.gifView != null)
        {
            this.gifView.stopGif();
        }
    }

    {
        // The instance initializer runs at construction, before onCreate, so the receivers and
        // handler exist when onCreate registers them. The view fields start null until
        // onCreateView binds them.
        rootView = null;
        adContainer = null;
        batteryPercentText = null;
        timeText = null;
        weekText = null;
        dateText = null;
        plugType = 0;
        screenOnFlag = true;
        moduleLoader = new Runnable()
        {
            @Override
            public final void run()
            {
                try
                {
                    // The white list is fetched only on the first run; later runs reuse it.
                    if (QuickChargingFragment.this.whiteListPackages == null)
                    {
                        try
                        {
                            // Sleeps in 100 ms steps until remoteService is set, so this Runnable
                            // must run off the main thread; if the cast or the fetch throws, the
                            // inner catch logs and counting continues with a null white list.
                            while (((ChargeLightningActivity) getActivity()).remoteService == null)
                            {
                                SystemClock.sleep(100);
                            }
                            QuickChargingFragment.this.whiteListPackages = ((ChargeLightningActivity) getActivity()).remoteService.findAllWhiteListPkgName();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Counts running apps after the white-list filter; a count of zero posts
                    // nothing, so the previous card stays.
                    int size = RunningAppUtil.getRunningAppData(QuickChargingFragment.this.getActivity(), QuickChargingFragment.this.whiteListPackages).size();
                    if (size > 0)
                    {
                        QuickChargingFragment.this.sizeModule = new IndexedCounter();
                        QuickChargingFragment.this.sizeModule.count = 1;
                        QuickChargingFragment.this.sizeModule.index = size;
                        // Message 0 makes uiHandler show sizeModule, which is assigned just above
                        // before the message is sent.
                        Message msg = new Message();
                        msg.what = 0;
                        QuickChargingFragment.this.uiHandler.sendMessage(msg);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        powerLoader = new Runnable()
        {
            @Override
            public final void run()
            {
                try
                {
                    // Nothing is posted when the remote service is not yet bound or returns null;
                    // an empty list still yields a card with 0 apps and 0.00 mAh.
                    if (((ChargeLightningActivity) getActivity()).remoteService != null)
                    {
                        List<AppPowerBean> list = ((ChargeLightningActivity) getActivity()).remoteService.findTodayAppPower();
                        if (list != null)
                        {
                            QuickChargingFragment.this.powerModule = new UsageModule();
                            QuickChargingFragment.this.powerModule.count = 2;
                            QuickChargingFragment.this.powerModule.appCount = list.size();
                            double total = 0;
                            // Uses an English-locale format so the decimal separator is a dot,
                            // which Double.valueOf below parses.
                            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
                            df.applyPattern("0.00");
                            for (int i = 0; i < list.size(); i++)
                            {
                                String c = String.valueOf(df.format(DeviceUtils.getmAHUnit(list.get(i).power)));
                                // Each app's value is rounded to two decimals and counted as at
                                // least 0.01: values 1.234, 0.004 and 2.5 become 1.23, 0.01 and
                                // 2.50, for a total of 3.75.
                                if (c.equals("0.00"))
                                {
                                    c = "0.01";
                                }
                                double parsed = Double.valueOf(c);
                                total += parsed;
                            }
                            // The sum is formatted again with two decimals, so the card shows a
                            // fixed-point figure.
                            QuickChargingFragment.this.powerModule.totalMah = df.format(total);
                            Message msg = new Message();
                            msg.what = 1;
                            QuickChargingFragment.this.uiHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        lastUpdateTime = 0;
        lastRefreshTime = 0;
        lastCheckTime = 0;
        adLoadTime = 0;
        adShowTime = 0;
        adCounter = 0;
        // On SCREEN_OFF this cancels the animator, detaches batteryReceiver and stops the gif, so
        // battery and clock updates stop while the screen is dark. On SCREEN_ON it restarts the
        // gif when charging and re-registers batteryReceiver; the sticky BATTERY_CHANGED is then
        // delivered again, which refreshes the display at once.
        this.screenReceiver = new BroadcastReceiver()
        {
            @Override
            public final void onReceive(Context context, Intent intent)
            {
                if (intent.getAction().equals(android.content.Intent.ACTION_SCREEN_OFF))
                {
                    QuickChargingFragment.this.screenOnFlag = false;
                    if (QuickChargingFragment.this.chargeAnimator != null)
                    {
                        QuickChargingFragment.this.chargeAnimator.cancel();
                    }
                    try
                    {
                        QuickChargingFragment.this.getActivity().unregisterReceiver(QuickChargingFragment.this.batteryReceiver);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    QuickChargingFragment.this.stopGif();
                } else
                {
                    if (intent.getAction().equals(android.content.Intent.ACTION_SCREEN_ON))
                    {
                        if (QuickChargingFragment.this.isCharging)
                        {
                            QuickChargingFragment.this.startGif();
                        }
                        QuickChargingFragment.this.screenOnFlag = true;
                        try
                        {
                            IntentFilter batteryFilter = new IntentFilter();
                            batteryFilter.addAction("android.intent.action.BATTERY_CHANGED");
                            batteryFilter.addAction("android.intent.action.TIME_TICK");
                            batteryFilter.addAction("com.fentedex.battery.ACTION_SCREEN_BOOST");
                            batteryFilter.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
                            batteryFilter.addAction("stop_trickle_action");
                            batteryFilter.addAction("update_countdown_action");
                            // The screen actions are added to this second registration too, but
                            // batteryReceiver has no branch for them, so they pass through its
                            // checks without effect.
                            batteryFilter.addAction(android.content.Intent.ACTION_SCREEN_OFF);
                            batteryFilter.addAction(android.content.Intent.ACTION_SCREEN_ON);
                            QuickChargingFragment.this.getActivity().registerReceiver(QuickChargingFragment.this.batteryReceiver, batteryFilter);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // Ignores broadcasts once the activity is gone or finishing. BATTERY_CHANGED updates
        // level, voltage, capacity, charging state and plug type, then picks a charge state. The
        // other actions redraw the clock, finish the activity, update the message badge, update
        // the countdown or leave the trickle display.
        this.batteryReceiver = new BroadcastReceiver()
        {
            @Override
            public final void onReceive(Context context, Intent intent)
            {
                if (QuickChargingFragment.this.getActivity() == null ||
                        QuickChargingFragment.this.getActivity().isFinishing())
                {
                    return;
                }

                if (intent.getAction().equals
                        (Intent.ACTION_BATTERY_CHANGED))
                {
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                    // The level is scaled to a percent with integer division: level 150 on scale
                    // 200 gives 75.
                    QuickChargingFragment.this.batteryLevel = level * 100 / scale;
                    QuickChargingFragment.this.batteryPercentText.setText(
                            QuickChargingFragment.this.getString(R.string.current_capacity,
                                    QuickChargingFragment.this.getString(R.string.percent_s, "" + QuickChargingFragment.this.batteryLevel)));

                    int voltage = intent.getIntExtra("voltage", 0);
                    // Voltage is converted to volts by magnitude: 4200 gives 4.2, 420 gives 4.2,
                    // and a single-digit 4 is taken as 4.0.
                    QuickChargingFragment.this.voltage = voltage < 1000 ? (voltage < 10 ? voltage / 1.0 : voltage / 100.0) : voltage / 1000.0;
                    // Full capacity is scaled by the level and then rounded down to a multiple of
                    // 10: 3000 mAh at 47 % gives 1410, and 2800 mAh at 33 % gives 924, stored as
                    // 920.
                    QuickChargingFragment.this.batteryCapacityMah = (int) DeviceUtils.getBatteryCapacity((PBApplication) QuickChargingFragment.this.getActivity().getApplication());
                    QuickChargingFragment.this.batteryCapacityMah = QuickChargingFragment.this.batteryCapacityMah * QuickChargingFragment.this.batteryLevel / 100;
                    QuickChargingFragment.this.batteryCapacityMah = QuickChargingFragment.this.batteryCapacityMah / 10 * 10;
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

                    // Full counts as charging, so a phone resting at 100 % on the charger reaches
                    // the 100 % branches below.
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                        QuickChargingFragment.this.isCharging = true;
                    } else {
                        QuickChargingFragment.this.isCharging = false;
                    }
                    // AC maps to 0, and USB and wireless map to 1. An unplugged device reports 0,
                    // which matches no case, so plugType keeps its last value; only a missing
                    // extra (-1) forces isCharging to false.
                    int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                    if (chargePlug != -1) {
                        switch (chargePlug) {
                            case BatteryManager.BATTERY_PLUGGED_AC:
                                QuickChargingFragment.this.plugType = 0;
                                break;
                            case BatteryManager.BATTERY_PLUGGED_USB:
                                QuickChargingFragment.this.plugType = 1;
                                break;
                            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                                QuickChargingFragment.this.plugType = 1;
                            default:
                        }
                    } else {
                        QuickChargingFragment.this.isCharging = false;
                    }

                    // Trickle completion comes from the remote service, with a fallback to the
                    // stored trickle_is_finish flag (default false) when the service is absent or
                    // its call throws; any other failure counts as not finished.
                    boolean isTrickleFinished;
                    try {
                        if (((ChargeLightningActivity) getActivity()).remoteService != null) {
                            try {
                                isTrickleFinished = ((ChargeLightningActivity) getActivity()).remoteService.getTrickleIsFinish();
                            } catch (Exception e) {
                                SharedPreferences stats = SharedPrefsProvider.getLocalStatShared(QuickChargingFragment.this.getActivity());
                                isTrickleFinished = stats.getBoolean("trickle_is_finish", false);
                            }
                        } else {
                            SharedPreferences stats = SharedPrefsProvider.getLocalStatShared(QuickChargingFragment.this.getActivity());
                            isTrickleFinished = stats.getBoolean("trickle_is_finish", false);
                        }
                    } catch (Exception e) {
                        isTrickleFinished = false;
                    }

                    // Below 80 % and from 80 to 99 %, the trickle fields are cleared and the
                    // full-charge estimate is shown. At 100 %, a finished trickle shows remaining
                    // use and stops the gif; otherwise trickling starts with the stored
                    // trickle_TIME countdown (default 2).
                    if (QuickChargingFragment.this.screenOnFlag) {
                        if (QuickChargingFragment.this.isCharging) {
                            if (QuickChargingFragment.this.batteryLevel < 80) {
                                QuickChargingFragment.this.trickling = false;
                                QuickChargingFragment.this.countdownSeconds = 0;
                                QuickChargingFragment.this.lastTrickleTime = 0;
                                QuickChargingFragment.this.updateChargeState(0);
                                QuickChargingFragment.this.startGif();
                            } else if (QuickChargingFragment.this.batteryLevel < 100) {
                                QuickChargingFragment.this.trickling = false;
                                QuickChargingFragment.this.countdownSeconds = 0;
                                QuickChargingFragment.this.lastTrickleTime = 0;
                                QuickChargingFragment.this.updateChargeState(1);
                                QuickChargingFragment.this.startGif();
                            } else if (isTrickleFinished) {
                                QuickChargingFragment.this.updateChargeState(-1);
                                QuickChargingFragment.this.stopGif();
                            } else {
                                QuickChargingFragment.this.trickling = true;
                                SharedPreferences preferences = SharedPrefsProvider.getLocalStatShared(context);
                                QuickChargingFragment.this.countdownSeconds = preferences.getInt("trickle_TIME", 2);
                                QuickChargingFragment.this.updateChargeState(2);
                                QuickChargingFragment.this.startGif();
                            }
                            // lastRecordedLevel is updated before the call, so a failed
                            // recordChargingPower is not retried until the level changes.
                            if (QuickChargingFragment.this.lastRecordedLevel != QuickChargingFragment.this.batteryLevel) {
                                if (QuickChargingFragment.this.getActivity() != null && ((ChargeLightningActivity) getActivity()).remoteService != null) {
                                    try {
                                        QuickChargingFragment.this.lastRecordedLevel = QuickChargingFragment.this.batteryLevel;
                                        ((ChargeLightningActivity) getActivity()).remoteService
                                                .recordChargingPower(QuickChargingFragment.this.batteryLevel, QuickChargingFragment.this.isCharging);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                            // Returning here keeps the gif running; every other path through the
                            // battery branch falls through to stopGif.
                            return;
                        } else {
                            QuickChargingFragment.this.updateChargeState(-1);
                        }
                    }
                    QuickChargingFragment.this.stopGif();
                } else {
                    if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                        try {
                            QuickChargingFragment.this.updateTimeViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if ("com.fentedex.battery.ACTION_SCREEN_BOOST".equals(intent.getAction())) {
                            // The screen-boost action closes the hosting activity.
                            QuickChargingFragment.this.getActivity().finish();
                        } else {
                            if ("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE".equals(intent.getAction())) {
                                // The badge shows the size of
                                // NotificationMonitorService.filteredNotifications, or is hidden
                                // and emptied when that list is empty.
                                if (NotificationMonitorService.filteredNotifications.size() > 0) {
                                    QuickChargingFragment.this.messageNumText.setVisibility(View.VISIBLE);
                                    QuickChargingFragment.this.messageNumText.setText(String.valueOf(NotificationMonitorService.filteredNotifications.size()));
                                } else {
                                    QuickChargingFragment.this.messageNumText.setVisibility(View.GONE);
                                    QuickChargingFragment.this.messageNumText.setText("");
                                }
                            } else {
                                if ("update_countdown_action".equals(intent.getAction())) {
                                    // The countdown extra defaults to 0; values from 0 to 9 are
                                    // padded and others are shown as they are, so 12 reads "12"
                                    // and -3 reads "-3".
                                    QuickChargingFragment.this.countdownSeconds = intent.getIntExtra("countdown_extra", 0);
                                    if (QuickChargingFragment.this.countdownSeconds < 10 && QuickChargingFragment.this.countdownSeconds >= 0) {
                                        QuickChargingFragment.this.minuteText.setText("0" + String.valueOf(QuickChargingFragment.this.countdownSeconds));
                                    } else {
                                        QuickChargingFragment.this.minuteText.setText(String.valueOf(QuickChargingFragment.this.countdownSeconds));
                                    }
                                } else {
                                    if ("stop_trickle_action".equals(intent.getAction())) {
                                        // Switches to the remaining-use display without changing
                                        // trickling or the gif.
                                        QuickChargingFragment.this.updateChargeState(-1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        // The no-argument Handler binds to the Looper of the thread that constructs the fragment,
        // so card messages are handled on that thread. Messages that arrive after the activity is
        // gone or finishing are dropped, and what values other than 0, 1 and 2 are ignored.
        this.uiHandler = new Handler()
        {
            @Override
            public final void handleMessage(Message msg)
            {
                if (QuickChargingFragment.this.getActivity() == null ||
                        QuickChargingFragment.this.getActivity().isFinishing())
                {
                    return;
                }

                switch (msg.what)
                {
                    case 0:
                        QuickChargingFragment.this.addModuleView(QuickChargingFragment.this.sizeModule);
                        break;
                    case 1:
                        QuickChargingFragment.this.addModuleView(QuickChargingFragment.this.powerModule);
                        break;
                    case 2:
                        QuickChargingFragment.this.addModuleView(QuickChargingFragment.this.junkModule);
                        break;
                }
            }
        };
    }

    /**
     * Supplied by the host through setBatteryCallBack; gotoNotification runs when the messages
     * entry is tapped.
     */
    public interface BatteryCallBack
    {
            void gotoNotification();
    }
}
