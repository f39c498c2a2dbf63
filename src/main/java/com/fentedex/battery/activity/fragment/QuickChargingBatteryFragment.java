/*
 * Drives a full-screen charging page: it listens for battery, clock-tick, notification-count and
 * close broadcasts, converts each battery update into a level, a rounded remaining charge amount
 * and one of four charge modes, and repaints the clock, progress bar, mode indicators and a
 * remaining-time readout. startChargeMode is the single place that turns the mode plus the shared
 * level, plug, voltage and full-charge timer fields into text and animation state. The receiver is
 * registered in onCreate but depends on the views that onCreateView assigns. onResume refreshes a
 * native ad from the application's cached list or from a fresh Facebook request, and may play a
 * one-time animation chain over the app-blocking panel.
 */
package com.fentedex.battery.activity.fragment;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.AppUtils;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.j;
import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.service.NotificationMonitorService;
import unnamed.QuickChargeFragment2.BatteryCallback;
import unnamed.AppInfo;
import com.fentedex.battery.view.BatteryChargeProgressBar;
import com.fentedex.battery.view.ChargingListView;
import com.fentedex.battery.view.TwinkleRoundView;

import java.util.List;

/**
 * Fragment whose fields are shared between the broadcast receiver, the lifecycle callbacks and
 * startChargeMode; all of them run on the main thread.
 */
public class QuickChargingBatteryFragment extends Fragment {
    /**
     * 0 when the last plug report was the value 1 and 1 when it was 2 or 4; it selects which
     * per-percent charging time startChargeMode multiplies.
     */
    int pluggedType;
    TextView batteryPercentText;
    private TextView timeText;
    private TextView weekText;
    private TextView dateText;
    private TwinkleRoundView speedRound;
    private TwinkleRoundView continuousRound;
    private TwinkleRoundView trickleRound;
    View rootView;
    boolean isCharging = false;
    private ChargingListView chargingListView;
    View blockAppsScaleView;
    View plugIconScaleView;
    View blockAppsFadeView;
    View chargeImageView;
    TextView tipsText;
    private View messagesView;
    /**
     * Whole percent from 0 to 100, derived from the broadcast's level and scale.
     */
    int batteryLevel;
    View timeLeftDetailView;
    private TextView fullChargedHourText;
    private TextView fullChargedMinuteText;
    private View secondaryView;
    private View batteryLayout;
    private View chargeModeLayout;
    BatteryChargeProgressBar chargeProgressBar;
    /**
     * True only while a charging broadcast reports 100 percent; together with fullChargeStartTime
     * it lets updateTimeDisplay advance the trickle countdown.
     */
    boolean isFullyCharged;
    RelativeLayout adContainer;
    NativeAd nativeAd;
    View nativeAdView;
    private TextView fullChargedText;
    private int[] intBufferOne;
    private int[] intBufferTwo;
    LinearLayout blockAppsLayout;
    private View blockAppsIconLayout;
    TextView messageNumText;
    private View shadowLayout;
    /**
     * Whole minutes spent at 100 percent, counted from fullChargeStartTime; startChargeMode(2)
     * shows 15 minus this value.
     */
    long fullChargeMinutes;
    private float offsetX;
    private float offsetY;
    private boolean initialized;
    /**
     * Wall-clock milliseconds at the first 100 percent reading; 0 means the full-charge timer has
     * not started.
     */
    long fullChargeStartTime;
    private boolean animationPlayed;
    /**
     * Kept between calls: when the application reports no positive last power, mode -1 reuses the
     * previous estimate, and a value of exactly 0 switches it to the discharge-based fallback.
     */
    double estimatedChargeHours;
    int chargeHours;
    int chargeMinutes;
    /**
     * Set while the block-panel animation chain runs, so onResume does not start a second chain or
     * reset the panel midway.
     */
    boolean isAnimating;
    private int counter;
    int batteryCapacity;
    double batteryVoltage;
    private AdChoicesView adChoicesView;
    boolean adLoaded;
    /**
     * Reference to the application's ad list; updateAD compares it by identity to detect that the
     * application holds a newer list.
     */
    private List adList = null;
    /**
     * Position of the next ad to show in adList, wrapping back to 0 after the last entry.
     */
    private int adIndex;
    /**
     * Time of the last ad show or request, used to space them at least 30 seconds apart; reset to
     * 0 in onCreateView so the first resume is not throttled.
     */
    private long lastAdLoadTime;
    private boolean viewNotReady = true;
    /**
     * Optional host hook; the messages button does nothing while it is null.
     */
    BatteryCallback batteryCallback;

    /**
     * Lets the host receive the messages button tap; may be called before or after the view exists
     * because the click handler reads the field at tap time.
     */
    public void setBatteryCallBack(BatteryCallback batteryCallback) {
        this.batteryCallback = batteryCallback;
    }

    /**
     * Spells out the starting state; most of these values are set again in onCreateView so each
     * new view starts with a fresh full-charge timer and animation flag.
     */
    public QuickChargingBatteryFragment() {
        this.batteryLevel = 0;
        this.batteryPercentText = null;
        this.chargeProgressBar = null;
        this.dateText = null;
        this.speedRound = null;
        this.continuousRound = null;
        this.trickleRound = null;
        this.chargingListView = null;
        this.secondaryView = null;
        this.batteryLayout = null;
        this.chargeModeLayout = null;
        this.intBufferOne = null;
        this.intBufferTwo = null;
        this.shadowLayout = null;
        this.pluggedType = 0;
        this.isFullyCharged = false;
        this.fullChargeMinutes = 0L;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.initialized = true;
        this.fullChargeStartTime = 0L;
        this.animationPlayed = false;
        this.isAnimating = false;
        this.counter = 0;
        this.batteryCapacity = 0;
        this.batteryVoltage = 0.0d;
        this.adLoaded = false;
    }

    @Override // android.support.v4.app.Fragment
    @SuppressLint({"CutPasteId"})
    public void onCreate(Bundle savedInstanceState) {
        // BATTERY_CHANGED is a sticky broadcast, so registering for it makes the current battery
        // state arrive without waiting for the next change.
        super.onCreate(savedInstanceState);
        IntentFilter i = new IntentFilter();
        i.addAction("android.intent.action.BATTERY_CHANGED");
        i.addAction("android.intent.action.TIME_TICK");
        i.addAction("com.fentedex.battery.ACTION_SCREEN_BOOST");
        i.addAction("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
        // The receiver is registered against the activity, not the fragment, so it must be removed
        // through the activity in onDestroy or cancelBroadcastReceiver.
        getActivity().registerReceiver(this.batteryReceiver, i);
    }

    /**
     * Receives the four actions registered in onCreate; every branch is skipped once the host
     * activity is gone or finishing.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            if (QuickChargingBatteryFragment.this.getActivity() != null && !QuickChargingBatteryFragment.this.getActivity().isFinishing()) {
                if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                    int scale = intent.getIntExtra("scale", 0);
                    int level = intent.getIntExtra("level", 100);
                    // Integer percent, e.g. level 57 on scale 100 gives 57, and level 114 on scale
                    // 200 also gives 57.
                    QuickChargingBatteryFragment.this.batteryLevel = level * 100 / scale;
                    QuickChargingBatteryFragment.this.batteryPercentText.setText(QuickChargingBatteryFragment.this.getString(R.string.current_capacity,
                            QuickChargingBatteryFragment.this.batteryLevel + "%"));
                    QuickChargingBatteryFragment.this.chargeProgressBar.setProgress(QuickChargingBatteryFragment.this.batteryLevel);
                    int voltage = intent.getIntExtra("voltage", 0);
                    // The reported voltage may be in volts, centivolts or millivolts
                    QuickChargingBatteryFragment.this.batteryVoltage = voltage < 1000 ? voltage < 10 ? voltage / 1.0 : voltage / 100.0 : voltage / 1000.0;
                    // Converts the device's total capacity into the amount currently held: e.g. a
                    // total of 2950 at 57 percent gives 2950 * 57 / 100 = 1681.
                    QuickChargingBatteryFragment.this.batteryCapacity = (int) DeviceUtils.getBatteryCapacity((PBApplication) QuickChargingBatteryFragment.this.getActivity()
                            .getApplication());
                    QuickChargingBatteryFragment.this.batteryCapacity = QuickChargingBatteryFragment.this.batteryCapacity * QuickChargingBatteryFragment.this.batteryLevel / 100;
                    // Integer division then multiply rounds down to a multiple of ten, so 1681
                    // becomes 1680.
                    QuickChargingBatteryFragment.this.batteryCapacity = QuickChargingBatteryFragment.this.batteryCapacity / 10 * 10;
                    // Status 2 and 5 are the Android charging and full values; any other status,
                    // including the default 1 when the extra is missing, counts as not charging.
                    switch (intent.getIntExtra("status", 1)) {
                        case 2:
                        case 5:
                            QuickChargingBatteryFragment.this.isCharging = true;
                            break;
                        default:
                            QuickChargingBatteryFragment.this.isCharging = false;
                            break;
                    }
                    // Plug value 1 maps to type 0 and values 2 and 4 to type 1; any other value,
                    // including 0 for unplugged, leaves the previous type in place.
                    switch (intent.getIntExtra("plugged", 1)) {
                        case 1:
                            QuickChargingBatteryFragment.this.pluggedType = 0;
                            break;
                        case 2:
                        case 4:
                            QuickChargingBatteryFragment.this.pluggedType = 1;
                            break;
                        default:
                            break;
                    }
                    // Mode choice while charging: below 80 percent is mode 0, 80 to 99 is mode 1,
                    // and 100 is mode 2 for the first 15 minutes and mode -1 after that.
                    if (QuickChargingBatteryFragment.this.isCharging) {
                        if (QuickChargingBatteryFragment.this.batteryLevel < 80) {
                            QuickChargingBatteryFragment.this.isFullyCharged = false;
                            // Dropping below 100 percent while charging clears the full-charge
                            // timer, so a later return to 100 restarts the 15 minute count.
                            QuickChargingBatteryFragment.this.fullChargeMinutes = 0L;
                            QuickChargingBatteryFragment.this.fullChargeStartTime = 0L;
                            QuickChargingBatteryFragment.this.startChargeMode(0);
                        } else if (QuickChargingBatteryFragment.this.batteryLevel < 100) {
                            QuickChargingBatteryFragment.this.isFullyCharged = false;
                            QuickChargingBatteryFragment.this.fullChargeMinutes = 0L;
                            QuickChargingBatteryFragment.this.fullChargeStartTime = 0L;
                            QuickChargingBatteryFragment.this.startChargeMode(1);
                        } else {
                            QuickChargingBatteryFragment.this.isFullyCharged = true;
                            // The first full reading starts the timer; later readings measure from
                            // it, e.g. start at 10:00 and a broadcast at 10:07 gives 7 minutes and
                            // mode 2 showing 00:08.
                            if (QuickChargingBatteryFragment.this.fullChargeStartTime == 0L) {
                                QuickChargingBatteryFragment.this.fullChargeStartTime = System.currentTimeMillis();
                                QuickChargingBatteryFragment.this.fullChargeMinutes = 0L;
                            } else {
                                QuickChargingBatteryFragment.this.fullChargeMinutes = (System.currentTimeMillis() - QuickChargingBatteryFragment.this.fullChargeStartTime) / 60000L;
                            }
                            if (QuickChargingBatteryFragment.this.fullChargeMinutes < 15L) {
                                QuickChargingBatteryFragment.this.startChargeMode(2);
                            } else {
                                QuickChargingBatteryFragment.this.startChargeMode(-1);
                            }
                        }
                    } else {
                        // Discharging at any level uses the same finished mode as a long full
                        // charge; the full-charge timer is not cleared on this path.
                        QuickChargingBatteryFragment.this.startChargeMode(-1);
                    }
                } else if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
                    try {
                        // The clock text changes each minute, and updateTimeDisplay also advances
                        // the trickle countdown between battery broadcasts; failures are only
                        // printed so the receiver keeps running.
                        QuickChargingBatteryFragment.this.updateTimeDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("com.fentedex.battery.ACTION_SCREEN_BOOST".equals(intent.getAction())) {
                    // A screen-boost broadcast closes the host activity, which takes this page
                    // down with it.
                    QuickChargingBatteryFragment.this.getActivity().finish();
                } else if ("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE".equals(intent.getAction())) {
                    // The unread badge shows the size of the notification service's filtered list,
                    // and is hidden with empty text when that list is empty.
                    if (NotificationMonitorService.filteredNotifications.size() > 0) {
                        QuickChargingBatteryFragment.this.messageNumText.setVisibility(View.VISIBLE);
                        QuickChargingBatteryFragment.this.messageNumText.setText(String.valueOf(NotificationMonitorService.filteredNotifications.size()));
                    } else {
                        QuickChargingBatteryFragment.this.messageNumText.setVisibility(View.GONE);
                        QuickChargingBatteryFragment.this.messageNumText.setText("");
                    }
                }
            }
        }
    };

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.adLoaded = false;
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // until the fragment manager attaches the returned view.
        this.rootView = inflater.inflate(R.layout.fragment_quickcharging_battery, (ViewGroup) null);
        this.lastAdLoadTime = 0L;
        this.adContainer = (RelativeLayout) this.rootView.findViewById(R.id.adRectangleViewContainer);
        // Inflating into a non-null parent attaches the ad layout and returns that parent, so
        // nativeAdView is the ad container itself and inflateAd searches inside it.
        this.nativeAdView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.facebook_charge_native_ads, this.adContainer);
        // Three window flags are added to the host window before the application is told this
        // activity is its screen saver.
        getActivity().getWindow().addFlags(4194304);
        getActivity().getWindow().addFlags(524288);
        getActivity().getWindow().addFlags(1024);
        ((PBApplication) getActivity().getApplication()).setScreenSaverActivity(getActivity());
        // Resetting the timer and animation state here means a recreated view starts a fresh
        // full-charge count and can replay the block animation once.
        this.isFullyCharged = false;
        this.initialized = true;
        this.animationPlayed = false;
        this.fullChargeStartTime = 0L;
        this.fullChargeMinutes = 0L;
        this.adIndex = 0;
        // These five fields all refer to the same block_apps_layout view, so the onResume
        // animation chain fades, shrinks, regrows and fades out one view.
        this.blockAppsIconLayout = this.rootView.findViewById(R.id.block_apps_layout);
        this.plugIconScaleView = this.rootView.findViewById(R.id.block_apps_layout);
        this.chargeImageView = this.rootView.findViewById(R.id.image);
        this.blockAppsFadeView = this.rootView.findViewById(R.id.block_apps_layout);
        this.tipsText = (TextView) this.rootView.findViewById(R.id.tips);
        this.blockAppsScaleView = this.rootView.findViewById(R.id.block_apps_layout);
        this.blockAppsLayout = (LinearLayout) this.rootView.findViewById(R.id.block_apps_layout);
        this.batteryLayout = this.rootView.findViewById(R.id.battery_layout);
        this.chargeModeLayout = this.rootView.findViewById(R.id.charge_mode_layout);
        this.batteryPercentText = (TextView) this.rootView.findViewById(R.id.battery_persentage);
        // Shows a placeholder until the first battery broadcast supplies a level.
        this.batteryPercentText.setText(getString(R.string.current_capacity, "N/A"));
        this.timeText = (TextView) this.rootView.findViewById(R.id.time_text);
        this.timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        PBApplication app = (PBApplication) getActivity().getApplication();
        this.weekText = (TextView) this.rootView.findViewById(R.id.week_text);
        this.weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", app));
        this.dateText = (TextView) this.rootView.findViewById(R.id.date_text);
        this.dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
        this.speedRound = (TwinkleRoundView) this.rootView.findViewById(R.id.speed_round);
        // Each of the three mode circles only shows a long centered toast explaining its mode;
        // taps do not change the mode.
        this.speedRound.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                Toast toast = Toast.makeText(QuickChargingBatteryFragment.this.getActivity(), R.string.speed_charge_toast, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
            }
        });
        this.continuousRound = (TwinkleRoundView) this.rootView.findViewById(R.id.continuous_round);
        this.continuousRound.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                Toast toast = Toast.makeText(QuickChargingBatteryFragment.this.getActivity(), R.string.continuous_charge_toast, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
            }
        });
        this.trickleRound = (TwinkleRoundView) this.rootView.findViewById(R.id.trickle_round);
        this.trickleRound.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                Toast toast = Toast.makeText(QuickChargingBatteryFragment.this.getActivity(), R.string.trickle_charge_toast, 1);
                toast.setGravity(17, 0, 0);
                toast.show();
            }
        });
        this.messagesView = this.rootView.findViewById(R.id.messages);
        // The messages button is made visible only on SDK versions above 18; otherwise its
        // visibility stays as the layout defines it.
        if (AppInfo.getAndroidSDKVersion() > 18) {
            this.messagesView.setVisibility(View.VISIBLE);
        }
        this.messageNumText = (TextView) this.rootView.findViewById(R.id.message_num);
        this.messagesView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View arg0) {
                if (QuickChargingBatteryFragment.this.batteryCallback != null) {
                    QuickChargingBatteryFragment.this.batteryCallback.gotoNotification();
                }
            }
        });
        this.timeLeftDetailView = this.rootView.findViewById(R.id.block_timeleft_detail);
        this.fullChargedHourText = (TextView) this.rootView.findViewById(R.id.text_full_charged_hour);
        this.fullChargedMinuteText = (TextView) this.rootView.findViewById(R.id.text_full_charged_minute);
        this.fullChargedText = (TextView) this.rootView.findViewById(R.id.full_charged_text);
        // Called before chargeProgressBar is assigned; startChargeMode's null check on the bar
        // lets this call set the mode-0 texts without touching it, and with batteryLevel still 0
        // the estimate covers the full 100 percent.
        startChargeMode(0);
        this.chargeProgressBar = (BatteryChargeProgressBar) this.rootView.findViewById(R.id.progress);
        // Started here directly because the mode-0 call above saw no bar yet.
        this.chargeProgressBar.startCharging();
        this.shadowLayout = this.rootView.findViewById(R.id.shadow_layout);
        this.viewNotReady = false;
        return this.rootView;
    }

    @Override // android.support.v4.app.Fragment
    public void onDestroy() {
        // Unregisters and clears the screen-saver reference only while the host is still running;
        // the catch covers a receiver already removed by cancelBroadcastReceiver, which makes
        // unregisterReceiver throw.
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                getActivity().unregisterReceiver(this.batteryReceiver);
            } catch (Exception e) {
                Log.w("QuickChargingBatteryFragment", "unregisterReceiver error:" + e.getMessage());
            }
            ((PBApplication) getActivity().getApplication()).setScreenSaverActivity(null);
        }
        super.onDestroy();
    }

    @Override // android.support.v4.app.Fragment
    public void onResume() {
        super.onResume();
        PBApplication application = (PBApplication) getActivity().getApplication();
        // Each resume logs the page event, refreshes the ad and clock, then decides whether to
        // play the block animation.
        FlurryAgent.onEvent("QuichChargePage");
        updateAD();
        updateTimeDisplay();
        // Leaving the panel alone while the chain runs keeps the branch at the end from hiding it
        // mid-animation.
        if (this.isAnimating) {
            return;
        }
        // The chain plays at most once per view creation, and only when the application asks for
        // blocking; the clean time is stored before the animation starts.
        if (!this.animationPlayed && application.needBlock()) {
            application.setLastCleanTime(System.currentTimeMillis());
            this.timeLeftDetailView.setVisibility(View.GONE);
            this.blockAppsLayout.setVisibility(View.VISIBLE);
            this.isAnimating = true;
            // Timeline of the chain: 800 ms fade in, 1000 ms wait and 800 ms shrink, icon and tip
            // swap, 500 ms wait and 400 ms regrow, then 1000 ms fade out, 4500 ms in all before
            // the time-left block returns.
            this.blockAppsIconLayout.animate().alpha(1.0f).setDuration(800L).setListener(new Animator.AnimatorListener() {
                @Override // android.animation.Animator.AnimatorListener
                public final void onAnimationCancel(Animator arg0) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public final void onAnimationRepeat(Animator arg0) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public final void onAnimationStart(Animator arg0) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public final void onAnimationEnd(Animator arg0) {
                    QuickChargingBatteryFragment.this.blockAppsScaleView.animate().scaleX(0.0f).scaleY(0.0f).setDuration(800L).setStartDelay(1000L).setListener(new Animator.AnimatorListener() {
                        @Override // android.animation.Animator.AnimatorListener
                        public final void onAnimationCancel(Animator arg0) {
                        }

                        @Override // android.animation.Animator.AnimatorListener
                        public final void onAnimationRepeat(Animator arg0) {
                        }

                        @Override // android.animation.Animator.AnimatorListener
                        public final void onAnimationStart(Animator arg0) {
                        }

                        @Override // android.animation.Animator.AnimatorListener
                        public final void onAnimationEnd(Animator arg0) {
                            // The image and tip change while the view is scaled to zero, so the
                            // swap is hidden before it grows back.
                            QuickChargingBatteryFragment.this.chargeImageView.setBackgroundResource(R.drawable.plug_icon);
                            QuickChargingBatteryFragment.this.tipsText.setText(R.string.charging_tip2);
                            QuickChargingBatteryFragment.this.plugIconScaleView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(400L).setStartDelay(500L).setListener(new Animator.AnimatorListener() {
                                @Override // android.animation.Animator.AnimatorListener
                                public final void onAnimationCancel(Animator arg0) {
                                }

                                @Override // android.animation.Animator.AnimatorListener
                                public final void onAnimationRepeat(Animator arg0) {
                                }

                                @Override // android.animation.Animator.AnimatorListener
                                public final void onAnimationStart(Animator arg0) {
                                }

                                @Override // android.animation.Animator.AnimatorListener
                                public final void onAnimationEnd(Animator arg0) {
                                    QuickChargingBatteryFragment.this.blockAppsFadeView.animate().alpha(0.0f).setDuration(1000L).setListener(new Animator.AnimatorListener() {
                                        @Override // android.animation.Animator.AnimatorListener
                                        public final void onAnimationCancel(Animator arg0) {
                                        }

                                        @Override // android.animation.Animator.AnimatorListener
                                        public final void onAnimationRepeat(Animator arg0) {
                                        }

                                        @Override // android.animation.Animator.AnimatorListener
                                        public final void onAnimationStart(Animator arg0) {
                                        }

                                        @Override // android.animation.Animator.AnimatorListener
                                        public final void onAnimationEnd(Animator arg0) {
                                            QuickChargingBatteryFragment.this.blockAppsLayout.setVisibility(View.GONE);
                                            QuickChargingBatteryFragment.this.timeLeftDetailView.setVisibility(View.VISIBLE);
                                            // Clearing the flag here is the only way isAnimating
                                            // returns to false, so later resumes skip straight to
                                            // the time-left block.
                                            QuickChargingBatteryFragment.this.isAnimating = false;
                                        }
                                    }).start();
                                }
                            }).start();
                        }
                    }).start();
                }
            }).start();
            this.animationPlayed = true;
            return;
        }
        // Without the animation the block panel is hidden at once and the remaining-time readout
        // is shown.
        this.rootView.findViewById(R.id.block_apps_layout).setVisibility(View.GONE);
        this.timeLeftDetailView.setVisibility(View.VISIBLE);
    }

    @Override // android.support.v4.app.Fragment
    public void onPause() {
        super.onPause();
    }

    /**
     * Chooses between the application's cached ad list and a fresh Facebook request; every show or
     * request is spaced at least 30 seconds from the previous one by lastAdLoadTime.
     */
    public void updateAD() {
        if (getActivity() == null) {
            return;
        }
        PBApplication app = (PBApplication) getActivity().getApplication();
        // A list time older than 3,600,000 ms (one hour) means the cached list is stale, so a
        // fresh ad is requested, but only when the Facebook app is installed.
        if (System.currentTimeMillis() - app.getAdListTime() > 3600000) {
            if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana") && System.currentTimeMillis() - this.lastAdLoadTime > 30000) {
                loadFacebookAd();
                this.lastAdLoadTime = System.currentTimeMillis();
            }
        } else if (this.adList == null) {
            this.adList = app.getAdList();
            if (this.adList != null) {
                if (System.currentTimeMillis() - this.lastAdLoadTime > 30000) {
                    showNextAd();
                    this.lastAdLoadTime = System.currentTimeMillis();
                }
            } else if (AppUtils.isAppInstalled(getActivity(), "com.facebook.katana") && System.currentTimeMillis() - this.lastAdLoadTime > 30000) {
                loadFacebookAd();
                this.lastAdLoadTime = System.currentTimeMillis();
            }
        } else {
            // Identity comparison: a different list object from the application replaces the local
            // one and restarts from its first ad.
            if (app.getAdList() != null && this.adList != app.getAdList()) {
                this.adList = app.getAdList();
                this.adIndex = 0;
            }
            if (System.currentTimeMillis() - this.lastAdLoadTime > 30000) {
                showNextAd();
                this.lastAdLoadTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Rotates through adList; an empty list leaves the current ad showing.
     */
    private void showNextAd() {
        if (this.adList.size() > 0) {
            if (this.nativeAd != null) {
                // Detaches the previous ad's click handling from the shared container before
                // another ad is bound to it.
                this.nativeAd.unregisterView();
            }
            this.nativeAd = (NativeAd) this.adList.get(this.adIndex);
            // Cyclic index: with three ads and index 2, ad 2 is shown and the index goes back to
            // 0.
            if (this.adIndex < this.adList.size() - 1) {
                this.adIndex++;
            } else {
                this.adIndex = 0;
            }
            // inflateAd reads the cover image's width and height, so an ad without a cover is
            // replaced by a fresh request instead of being shown.
            if (this.nativeAd.getAdCoverImage() == null) {
                loadFacebookAd();
                return;
            }
            this.adContainer.setVisibility(View.VISIBLE);
            inflateAd(this.nativeAd, this.nativeAdView);
        }
    }

    /** The host's back key closes settings; this page has no settings panel, so nothing is open. */
    public void colseSetting() {
    }

    /** The host is going away: the native ad shown here stops taking clicks. */
    public void lionAdShowFinished() {
        // unregisterView undoes the registerViewForInteraction call made in inflateAd.
        if (this.nativeAd != null) {
            this.nativeAd.unregisterView();
        }
    }

    /**
     * Lets the host stop battery and clock updates early; a second unregistration, for example
     * from onDestroy afterwards, only logs a warning.
     */
    public void cancelBroadcastReceiver() {
        if (getActivity() == null) {
            return;
        }
        try {
            getActivity().unregisterReceiver(this.batteryReceiver);
        } catch (Exception e) {
            Log.w("QuickChargingBatteryFragment", "cancelBroadcastReceiver() error:" + e.getMessage());
        }
    }

    /**
     * Mode -1 is finished or discharging, 0 speed, 1 continuous and 2 trickle; other values change
     * nothing. Each mode highlights one title, picks a heading, writes two-digit hour and minute
     * fields, starts at most one round view and starts or stops the progress bar. Any exception,
     * such as a call before rootView exists, is logged and reported to Flurry instead of
     * propagating.
     */
    final void startChargeMode(int status) {
        try {
            TextView speedTitle = (TextView) this.rootView.findViewById(R.id.speed_title);
            TextView continuousTitle = (TextView) this.rootView.findViewById(R.id.continuous_title);
            TextView trickleTitle = (TextView) this.rootView.findViewById(R.id.trickle_title);
            switch (status) {
                case -1:
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        PBApplication app = (PBApplication) getActivity().getApplication();
                        double lastPower = app.getLastPower();
                        if (lastPower > 0.0d) {
                            // Estimate from stored charge, voltage and the application's last
                            // power: e.g. 1680 * 4.2 / 3528 = 2.0 hours; when the last power is
                            // not positive, the previous estimate stays.
                            this.estimatedChargeHours = (this.batteryCapacity * this.batteryVoltage) / lastPower;
                        }
                        // Splits the estimate into whole hours and minutes: 2.5 hours is 9000
                        // seconds, giving 2 hours and (9000 % 3600) / 60 = 30 minutes.
                        int seconds = (int) (this.estimatedChargeHours * 3600.0d);
                        this.chargeHours = seconds / 3600;
                        this.chargeMinutes = (seconds % 3600) / 60;
                    }
                    speedTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    continuousTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    trickleTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    this.fullChargedText.setText(R.string.full_charged_title2);
                    // When no power-based estimate exists, the time comes from the per-percent
                    // discharging time multiplied by the current level; otherwise from the hours
                    // and minutes just computed.
                    long[] hms = this.estimatedChargeHours == 0.0d ? BatteryUtils.getHMStringByTime(DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getActivity().getApplication()) * this.batteryLevel) : new long[]{this.chargeHours, this.chargeMinutes};
                    // Pads to two digits, so 7 is shown as "07" and 12 as "12".
                    if (hms[0] < 10) {
                        this.fullChargedHourText.setText("0" + hms[0]);
                    } else {
                        this.fullChargedHourText.setText(hms[0] + "");
                    }
                    if (hms[1] < 10) {
                        this.fullChargedMinuteText.setText("0" + hms[1]);
                    } else {
                        this.fullChargedMinuteText.setText(hms[1] + "");
                    }
                    this.speedRound.stop();
                    this.continuousRound.stop();
                    this.trickleRound.stop();
                    // The finished mode stops the progress bar only if it is running; the other
                    // modes start it only if it is stopped.
                    if (this.chargeProgressBar != null && this.chargeProgressBar.isStarted()) {
                        this.chargeProgressBar.stopCharging();
                        return;
                    }
                    return;
                case 0:
                    speedTitle.setTextColor(getResources().getColor(R.color.whitesmoke));
                    continuousTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    trickleTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    this.fullChargedText.setText(R.string.full_charged_title1);
                    // Time to full is the per-percent charging time for the current plug type
                    // multiplied by the percent still missing, e.g. at 60 percent it covers 40
                    // percent.
                    long[] hms2 = BatteryUtils.getHMStringByTime((this.pluggedType == 0 ? DeviceUtils.getChargingTimeForOnePercent(true) : DeviceUtils.getChargingTimeForOnePercent(false)) * (100 - this.batteryLevel));
                    if (hms2[0] < 10) {
                        this.fullChargedHourText.setText("0" + hms2[0]);
                    } else {
                        this.fullChargedHourText.setText(hms2[0] + "");
                    }
                    if (hms2[1] < 10) {
                        // At a level of 100 with a minute part under 10, the minute field shows 15
                        // instead of the computed value.
                        if (this.batteryLevel == 100) {
                            this.fullChargedMinuteText.setText("15");
                        } else {
                            this.fullChargedMinuteText.setText("0" + hms2[1]);
                        }
                    } else {
                        this.fullChargedMinuteText.setText(hms2[1] + "");
                    }
                    this.speedRound.start();
                    this.continuousRound.stop();
                    this.trickleRound.stop();
                    if (this.chargeProgressBar != null && !this.chargeProgressBar.isStarted()) {
                        this.chargeProgressBar.startCharging();
                        return;
                    }
                    return;
                case 1:
                    speedTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    continuousTitle.setTextColor(getResources().getColor(R.color.whitesmoke));
                    trickleTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    this.fullChargedText.setText(R.string.full_charged_title1);
                    // Same remaining-time formula as mode 0, used for the 80 to 99 percent band.
                    long[] hms3 = BatteryUtils.getHMStringByTime((this.pluggedType == 0 ? DeviceUtils.getChargingTimeForOnePercent(true) : DeviceUtils.getChargingTimeForOnePercent(false)) * (100 - this.batteryLevel));
                    if (hms3[0] < 10) {
                        this.fullChargedHourText.setText("0" + hms3[0]);
                    } else {
                        this.fullChargedHourText.setText(hms3[0] + "");
                    }
                    if (hms3[1] < 10) {
                        this.fullChargedMinuteText.setText("0" + hms3[1]);
                    } else {
                        this.fullChargedMinuteText.setText(hms3[1] + "");
                    }
                    this.speedRound.stop();
                    this.continuousRound.start();
                    this.trickleRound.stop();
                    if (this.chargeProgressBar != null && !this.chargeProgressBar.isStarted()) {
                        this.chargeProgressBar.startCharging();
                        return;
                    }
                    return;
                case 2:
                    speedTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    continuousTitle.setTextColor(getResources().getColor(R.color.charging_font_color));
                    trickleTitle.setTextColor(getResources().getColor(R.color.whitesmoke));
                    this.fullChargedText.setText(R.string.full_charged_title3);
                    this.fullChargedHourText.setText("00");
                    // Countdown of the 15 minute trickle phase: after 3 minutes it shows 12, after
                    // 8 minutes "07".
                    long minutesFull3 = 15 - this.fullChargeMinutes;
                    if (minutesFull3 < 10) {
                        this.fullChargedMinuteText.setText("0" + minutesFull3);
                    } else {
                        this.fullChargedMinuteText.setText(minutesFull3 + "");
                    }
                    this.speedRound.stop();
                    this.continuousRound.stop();
                    this.trickleRound.start();
                    if (this.chargeProgressBar != null && !this.chargeProgressBar.isStarted()) {
                        this.chargeProgressBar.startCharging();
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FlurryAgent.logEvent("QuickCharging-Exception:" + e.getMessage());
            FlurryAgent.onError("QuickCharge", "startChargeMode", e);
        }
    }

    /**
     * Looks the three clock views up again on each call, then redraws them from the current time.
     * It needs an attached activity for the weekday text.
     */
    final void updateTimeDisplay() {
        this.timeText = (TextView) this.rootView.findViewById(R.id.time_text);
        this.timeText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        PBApplication app = (PBApplication) getActivity().getApplication();
        this.weekText = (TextView) this.rootView.findViewById(R.id.week_text);
        this.weekText.setText(BatteryUtils.getWeekString(System.currentTimeMillis(), "EEE", app));
        this.dateText = (TextView) this.rootView.findViewById(R.id.date_text);
        this.dateText.setText(BatteryUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));
        // Between battery broadcasts this moves a full charge from trickle to finished once 15
        // whole minutes have passed since fullChargeStartTime.
        if (this.isFullyCharged && this.fullChargeStartTime > 0) {
            this.fullChargeMinutes = (System.currentTimeMillis() - this.fullChargeStartTime) / 60000;
            if (this.fullChargeMinutes < 15) {
                startChargeMode(2);
            } else {
                startChargeMode(-1);
            }
        }
    }

    /**
     * Replaces the current native ad with a new request; its listener gets this fragment so the
     * loaded result can be shown here.
     */
    private void loadFacebookAd() {
        this.nativeAd = new NativeAd(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID");
        this.nativeAd.setAdListener(new NativeAdListener(this));
        this.nativeAd.loadAd(j.d);
    }

    /**
     * Binds one loaded ad to the views inside adView and sizes its media from the cover image,
     * which must be non-null.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout frameLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int imageWidth = adCoverImage.getWidth();
        int imageHeight = adCoverImage.getHeight();
        Display display = ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Available width is the screen width minus 64 dp, e.g. 1080 px minus 192 px, if dpToPx
        // gives 192, leaves 888 px.
        int width = displayMetrics.widthPixels - BatteryUtils.dpToPx(getActivity(), 64);
        int height = displayMetrics.heightPixels;
        // Scale the cover to the available width, capped at a third of the screen height
        int scaledHeight = (int) ((double) width / imageWidth * imageHeight);
        // With that 888 px width and a 1200 by 628 cover, the height is 888 / 1200 * 628 = 464 px,
        // under a cap of 640 px on a 1920 px tall screen.
        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(width, Math.min(scaledHeight, height / 3)));
        nativeAdMedia.setNativeAd(nativeAd);
        // The choices view is created and added to the frame only on the first call, so the frame
        // never gets a second one.
        if (this.adChoicesView == null) {
            this.adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(BatteryUtils.dpToPx(getActivity(), 24), BatteryUtils.dpToPx(getActivity(), 24));
            layoutParams.gravity = 53;
            frameLayout.addView(this.adChoicesView, layoutParams);
        }
        // Registers the whole ad container for clicks; showNextAd and lionAdShowFinished call
        // unregisterView to release it.
        nativeAd.registerViewForInteraction(adView);
    }
}
