/*
 * Runs a battery-saving screen in two stages: a scan that collects running apps and phone settings
 * worth changing, then a save that stops apps and changes settings while showing an estimated time
 * gained. onCreate binds the remote battery service and starts a thread that lists installed user
 * apps and drives the icon and percentage animation through uiHandler. startScan builds
 * scanResults on another thread, and mainHandler then adds the phone-state items and fills the app
 * grid and option list. An entry in scanResults with count 0 holds one group of running apps, and
 * an entry with count 1 holds selectable setting groups. startSave either hands the work to a
 * PowerBoostWindow or runs the in-screen clean animation, where cleanHandler orders icon batches,
 * option removals and the final move to the result screen.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.WhiteListBean;
import com.fentedex.battery.service.PowerBatteryAccessibilityService;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.ArcRoundView;
import com.fentedex.battery.view.MyGridView;
import com.fentedex.battery.view.ScanCircleView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppPowerGroup;
import unnamed.AppPowerItem;
import unnamed.BatterySaverAdapter;
import unnamed.BatterySaverIntroDialog;
import unnamed.CleanStats;
import unnamed.ContentHolder;
import de.greenrobot.event.EventBus;
import unnamed.IBatteryService;
import unnamed.IgnoreListConfig;
import unnamed.PackageChangedEvent;
import unnamed.LockerServerApi;
import unnamed.NotificationInfoReporter;
import unnamed.NotificationSettingsEvent;
import unnamed.OverlayPermissionDialog;
import unnamed.PowerBoostWindow;
import unnamed.PowerPermissionDialog;
import unnamed.RunningAppUtil;
import unnamed.SectionedPowerAdapter;
import unnamed.SharedPrefsProvider;
import unnamed.SimpleRecord;
import unnamed.TaskResultWrapper;
import unnamed.WhiteListAddEvent;
import unnamed.WhiteListDeleteEvent;
import unnamed.AppUtils2;
import unnamed.DeviceUtils;
import unnamed.Analytics;
import unnamed.BatteryUtils;

/**
 * Serves as the listener for both permission dialogs: openPopupWindow starts the
 * overlay-permission flow and opensystemsting starts the accessibility-permission flow. Each flow
 * polls on a background thread and calls startSave again once the permission shows up.
 */
@SuppressLint({ "InflateParams", "NewApi", "SimpleDateFormat", "StringFormatInvalid", "StringFormatMatches" })
public class BatterySaverActivity extends BaseActivity implements
        PowerPermissionDialog.PermissionActionListener, OverlayPermissionDialog.OverlayPermissionListener {
    // Values returned by classifyPackage; a package whose lookup throws gets -1 and so counts as
    // neither kind.
    private static final int TYPE_SYSTEM = 1;
    private static final int TYPE_NORMAL = 2;

    private ImageView moreIcon;
    private LayoutAnimationController listAnimation;
    TextView scanProgress;
    private TextView detectionText;
    private View scanIcon;
    private View appOval, switchOval;
    private long scanStartTime;
    private List<PackageInfo> installedPackages;
    private TextView fullChargedHour;
    private TextView fullChargedHourUnit;
    private TextView fullChargedMinute;
    Button saveButton;
    private View autoStartOption;
    private View backgroundAppOption;
    List<View> optionViews;
    private ValueAnimator progressAnimator;
    private List<String> adNetworks;
    boolean topAnimating;
    ValueAnimator topAnimator;
    boolean bottomAnimating;
    ValueAnimator bottomAnimator;
    private List<ImageView> cleanIcons;
    private ScaleAnimation cleanIconAnimation;
    private TextView saveHour, saveHourUnit, saveMinute;
    private ScanCircleView scanCircle;
    ImageView appTitleIcon;
    private BatterySaverAdapter whiteListAdapter;
    ImageView optimizeStateIcon;
    LinearLayout optimizeContainer;
    private int scanDelay;
    private int progressDelay;
    ValueAnimator headerAnimator;
    TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    ScaleAnimation iconScaleAnimation;
    private int screenWidth;
    private View screenSaveOption;
    private View brightScreenOption;
    private View brightnessOption;
    private List<View> optionViewList;
    View guideMask1;
    View guideMask2;
    View guideMask3;
    View advancedMask;
    MyGridView appGrid;
    TextView cleanProgress;
    NativeAdLoader adLoader;
    NativeAd nativeAd;
    PBApplication app;
    private LinearLayout batteryLayout;
    private TextView normalButton, strongButton;

    // Battery percentage worked out by batteryReceiver from level and scale; it feeds every time
    // estimate and the PowerBoostWindow.
    private int batteryLevel = 0;
    private boolean batteryReceived = false;
    private boolean scanPaused = false;
    private long lastSavedTime = 0;
    private long saveTime = 0;
    // Read once in onCreate and multiplied by the current percentage to give remainingCapacity.
    private double batteryCapacity = 0;
    // Stays null until the startScan thread creates it. Every later reader treats index 0 with
    // count 0 as the running-app group and entries with count 1 as setting groups.
    private List<TaskResultWrapper> scanResults = null;
    double batteryVoltage = 0;
    int remainingCapacity = 0;
    private View[] itemViews = new View[7];
    // True from startScan until onScanFinished; while it is set, the save button shows a toast
    // instead of saving.
    private boolean scanning = true;
    // startSave reads these three flags to choose a path. autoOptimize with normalMode runs the
    // in-screen clean, autoOptimize alone runs the strong boost, and neither runs the plain boost.
    // normalSelected makes the strong button do nothing once normal has been tapped.
    private boolean normalMode = false;
    private boolean autoOptimize = false;
    private boolean normalSelected = false;
    // Taken from the "from" extra and possibly null; the comparisons below put the literal first,
    // so null simply matches nothing.
    private String fromSource = "";
    private String mPkg = "";
    private SectionedPowerAdapter cachedData = null;
    // Percentage shown in scanProgress. The handler counters raise it from 0 to 10, the phase
    // switch sets it to 70, and message 13 runs it on to 100.
    int scanPercent = 0;
    List<ImageView> appIcons = new ArrayList<ImageView>();
    int iconIndex = 0;
    private boolean permissionRequested = false;
    // Keeps the save data of every startSave call; showSaveResult passes it to the result screen,
    // which relies on it being an ArrayList.
    private List<ContentHolder<AppPowerGroup>> saveList = new ArrayList<ContentHolder<AppPowerGroup>>();
    // These are written by background polling threads and by the main thread, hence volatile. Each
    // overlay check takes a new id from overlayCheckId, so raising the counter ends any older
    // poller.
    private boolean accessibilityGranted = false;
    private volatile boolean overlayGranted = false;
    private volatile int overlayCheckId = 0;
    // Step counter for the clean progress thread; it runs from 0 to 100 and is never reset.
    private int cleanProgressValue = 0;
    private IBatteryService remoteService = null;
    // Filled by the onCreate background thread before any icon message is sent; loadAppIcons and
    // startAppScanProgress read it afterwards.
    List<String> scannedPackages = new ArrayList<String>();

    // The stub becomes available only after binding completes, so remoteService may still be null
    // when scans or saves run; callers either wait for it or check for null.
    public ServiceConnection remoteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                IBinder iBinder) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    // Runs the scan results on the main thread. Message 2, sent by the startScan thread, adds the
    // phone-setting groups as a count-1 entry and then sends message 1. Message 1 builds the app
    // grid and option list, or goes straight to the result screen when there is nothing to show.
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BatterySaverActivity activity = BatterySaverActivity.this;
            if (activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
            case 1:
                // Any failure while building the lists falls back to the result screen, so the
                // user never sees a half-built page.
                try {
                    initAppGrid();
                    initOptimizeList();
                    // Empty results come about when no running apps qualified and every phone
                    // setting was already in its saving state.
                    if (scanResults.size() == 0) {
                        saveButton.setVisibility(View.GONE);
                        showSaveResult();
                        return;
                    }

                    saveButton.setText(R.string.save_battery);

                    try {
                        onScanFinished();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showSaveResult();
                }
                break;
            case 2:
                // A count-1 entry is added only when at least one setting can be changed, so
                // initOptimizeList finds setting rows only when the last entry has count 1.
                List<AppPowerGroup> groups = initPhoneState();
                if (groups != null && groups.size() > 0) {
                    TaskResultWrapper wrapper = new TaskResultWrapper();
                    SimpleRecord simpleRecord = new SimpleRecord();
                    wrapper.setContent(simpleRecord);
                    simpleRecord.count = 1;
                    for (AppPowerGroup item : groups) {
                        ContentHolder<AppPowerGroup> data = new ContentHolder<AppPowerGroup>();
                        data.setContent(item);
                        wrapper.add(data);
                    }
                    scanResults.add(wrapper);
                }
                mainHandler.sendEmptyMessage(1);
                break;
            default:
                break;
            }
        }
    };
    // Updates voltage, percentage and remaining capacity from each battery broadcast, then shows
    // the estimated time left as hours and minutes.
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int intVoltage = intent.getIntExtra(
                        BatteryManager.EXTRA_VOLTAGE, 0);
                // Normalises the different scales that devices report: 4200 becomes 4.2 as
                // millivolts, 420 becomes 4.2 by dividing by 100, and a value below 10 such as 4
                // is taken as volts.
                if (intVoltage < 1000) {
                    if (intVoltage >= 10) {
                        batteryVoltage = intVoltage / 100.0;
                    } else {
                        batteryVoltage = intVoltage / 1.0;
                    }
                } else {
                    batteryVoltage = intVoltage / 1000.0;
                }
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // Integer division scales the raw level to a percentage: level 57 of scale 100
                // gives 57, and level 114 of scale 200 also gives 57.
                batteryLevel = level * 100 / scale;
                // This uses batteryLevel from this broadcast, updated just above. The result is
                // rounded down to tens: 3000 mAh at 57% gives 1710, and 1715 would also become
                // 1710.
                remainingCapacity = (int) (batteryCapacity * batteryLevel / 100);
                remainingCapacity = remainingCapacity / 10 * 10;
                if (!batteryReceived) {
                    batteryReceived = true;
                }
                fullChargedHour.setVisibility(View.VISIBLE);
                fullChargedHourUnit.setVisibility(View.VISIBLE);
                long[] hm;
                // The estimate is the percentage times the per-percent discharge time; hm[0] fills
                // the hour field and hm[1] the minute field.
                long mOneBatterValue = DeviceUtils.getDisChargingTimeForOnePercent(((PBApplication) getApplication()));
                hm = BatteryUtils.getHMStringByTime(batteryLevel * mOneBatterValue);
                // Zero hours hides the hour views entirely, and single digits get a leading zero,
                // so 7 is shown as "07".
                if (hm[0] == 0) {
                    fullChargedHour.setVisibility(View.GONE);
                    fullChargedHourUnit.setVisibility(View.GONE);
                } else if (hm[0] < 10) {
                    fullChargedHour.setVisibility(View.VISIBLE);
                    fullChargedHourUnit.setVisibility(View.VISIBLE);
                    fullChargedHour.setText("0" + hm[0]);
                } else {
                    fullChargedHour.setVisibility(View.VISIBLE);
                    fullChargedHourUnit.setVisibility(View.VISIBLE);
                    fullChargedHour.setText(hm[0] + "");
                }
                if (hm[1] < 10) {
                    fullChargedMinute.setText("0" + hm[1]);
                } else {
                    fullChargedMinute.setText(hm[1] + "");
                }
            }
        }
    };
    boolean navigationLocked = false;
    View headerView = null;

    // The boost window gets a callback that does nothing, so nothing on this screen reacts when a
    // boost finishes.
    private PowerBoostWindow.FinishListener boostFinishListener = new PowerBoostWindow.FinishListener() {
        @Override
        public void finish() {
        }
    };

    // Keeps the running-app group in step with whitelist changes. Ignore and add remove the
    // package from the list, while delete adds it back if it is still running and findProcessInfo
    // accepts it.
    private WhiteListListener whiteListCallback = new WhiteListListener() {
        @Override
        public void ignoreOnce(String packageName) {
            removeFromRunningApps(packageName);
        }

        @Override
        public void onWhiteListAdd(String packageName) {
            removeFromRunningApps(packageName);
        }

        @Override
        public void onWhiteListDelete(String packageName) {
            // A package that is no longer running is not added back, because there would be
            // nothing to stop.
            if (!BatteryUtils.isAppRunning(BatterySaverActivity.this, packageName)) {
                return;
            }
            // When a running-app entry already exists at index 0, the item is added to its group;
            // otherwise a new count-0 entry is put at index 0, where initAppGrid, getSaveData and
            // removeFromRunningApps look for it.
            if (scanResults != null && scanResults.size() > 0
                    && scanResults.get(0).getContent().count == 0) {
                AppPowerItem item = findProcessInfo(packageName);
                if (item == null) {
                    return;
                }
                scanResults.get(0).getItems().get(0).getContent().items.add(item);
                if (whiteListAdapter != null) {
                    whiteListAdapter.notifyDataSetChanged();
                }
                return;
            }
            TaskResultWrapper wrapper = new TaskResultWrapper();
            SimpleRecord simpleRecord = new SimpleRecord();
            simpleRecord.count = 0;
            wrapper.setContent(simpleRecord);
            AppPowerGroup group = new AppPowerGroup();
            group.type = 0;
            AppPowerItem item = findProcessInfo(packageName);
            if (item == null) {
                return;
            }
            group.items = new ArrayList<AppPowerItem>();
            group.items.add(item);
            ContentHolder<AppPowerGroup> data = new ContentHolder<AppPowerGroup>();
            data.setContent(group);
            wrapper.add(data);
            scanResults.add(0, wrapper);
            if (whiteListAdapter != null) {
                whiteListAdapter.notifyDataSetChanged();
            }
        }
    };

    boolean firstShow = true;
    boolean resultShown = false;
    private List<String> cachedPackages = new ArrayList<String>();
    private int iconLoadIndex = 0;
    private int appShowIndex = 0;
    private int percentStep = 0;

    // Runs the scan animation. Message 9 shows the icon row and counts 0 to 9 through message 10.
    // Message 0 starts the icon batches and the climb to 70. Message 999 shows a loaded batch.
    // Message 2 switches to the phone-setting phase at 70. Messages 3 and 13 start the option
    // slide and the final count.
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            BatterySaverActivity activity = BatterySaverActivity.this;
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
            // -1 differs from 0 only in showing the scan icon first, which is why it falls
            // through.
            case -1:
                scanIcon.setVisibility(View.VISIBLE);
                // fall through
            case 0:
                appOval.setBackground(getResources().getDrawable(R.drawable.ring_green));
                detectionText.setText(getString(R.string.scanning_app));
                appOval.setBackground(getResources().getDrawable(R.drawable.chengshi1));
                startAppScanProgress();
                break;
            case 2:
                detectionText.setText(R.string.scanning_phone_state);
                appOval.setBackground(getResources().getDrawable(R.drawable.chengshi2));
                switchOval.setBackground(getResources().getDrawable(R.drawable.shezhi1));

                // The phone-setting phase always starts at 70, whatever the app-phase animator had
                // reached.
                scanPercent = 70;
                scanProgress.setText("70");

                findViewById(R.id.ll_app_items).setVisibility(View.GONE);
                findViewById(R.id.ll_optimize_items).setVisibility(View.VISIBLE);
                startOptionScan();
                break;
            case 3:
                optionViews.get(optionIndex).startAnimation(slideInAnimation);
                break;
            case 4:
                break;
            case 9:
                findViewById(R.id.ll_scan_icon).setVisibility(View.VISIBLE);
                detectionText.setText(getString(R.string.scanning_charge));
                // fall through: start counting up to 10
            case 10:
                // Shows the value and then increments it every 120 ms: the screen shows 0 through
                // 9 and the loop stops once scanPercent reaches 10.
                if (scanPercent < 10) {
                    scanProgress.setText("" + scanPercent);
                    scanPercent++;
                    uiHandler.sendEmptyMessageDelayed(10, 120);
                }
                break;
            case 11:
                scanProgress.setText("" + scanPercent);
                scanPercent++;
                // Each step waits scanDelay milliseconds and the loop stops after 69 has been
                // shown, leaving scanPercent at 70.
                if (scanPercent < 70) {
                    uiHandler.sendEmptyMessageDelayed(11, scanDelay);
                }
                break;
            case 12:
                // Shows 70, 75, 80, 85, 90 and 95 at 600 ms intervals; the message with
                // percentStep 5 shows 95 and schedules no further step.
                scanProgress.setText("" + (percentStep * 5 + 70));
                if (percentStep < 5) {
                    percentStep++;
                    uiHandler.sendEmptyMessageDelayed(12, 600);
                }
                break;
            case 13:
                // Counts from 70 up to 100 every progressDelay ms, which is 100 once
                // startOptionScan has run, so the count takes about three seconds; after 100 is
                // shown, scanPercent is 101 and nothing more is scheduled.
                scanProgress.setText("" + scanPercent);
                scanPercent++;
                if (scanPercent <= 100) {
                    uiHandler.sendEmptyMessageDelayed(13, progressDelay);
                }
                break;
            case 999:
                // Loads the ten drawables from the background batch, where a null slot clears the
                // view. It then clears the last icon of the previous batch and starts the chained
                // scale animation on the first icon.
                for (int i = 0; i < 10; i++) {
                    appIcons.get(i).setImageDrawable(appIconDrawables[i]);
                }
                iconIndex = 0;
                appIcons.get(appIcons.size() - 1).clearAnimation();
                appIcons.get(0).startAnimation(iconScaleAnimation);
                break;
            default:
                break;
            }
        }
    };
    int optionIndex = 0;
    boolean ignoreListEnabled = false;

    // Any message shows both title buttons. Message 1 removes the scan circle and percentage, and
    // message 2 swaps the loading area for the save panel, shows the one-time guide masks and
    // uploads the scan statistics.
    Handler titleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BatterySaverActivity activity = BatterySaverActivity.this;
            if (activity.isFinishing()) {
                return;
            }
            findViewById(R.id.battery_saver_titleimg_introduce).setVisibility(View.VISIBLE);

            findViewById(R.id.battery_saver_titleimg_add).setVisibility(View.VISIBLE);
            switch (msg.what) {
                case 1:
                    ScanCircleView scanCircle = (ScanCircleView) BatterySaverActivity.this
                            .findViewById(R.id.scv_scan);
                    scanCircle.stopAnima();
                    scanCircle.setVisibility(View.GONE);
                    scanProgress.setVisibility(View.GONE);
                    findViewById(R.id.tv_percent_symbol).setVisibility(View.GONE);
                    break;
                case 2:
                    findViewById(R.id.sccv_center).setVisibility(View.GONE);
                    findViewById(R.id.rl_loading).setVisibility(View.GONE);
                    findViewById(R.id.rl_save).setVisibility(View.VISIBLE);
                    batteryLayout.setVisibility(View.VISIBLE);
                    {
                        // The preference flag is set as soon as the masks appear, so the guide is
                        // shown on the first completed scan only.
                        if ((!SharedPrefsProvider.getLocalStatShared(
                                BatterySaverActivity.this).getBoolean(
                                "local_has_show_advanced_save", false))) {
                            guideMask1 = findViewById(R.id.guide_mask1);
                            guideMask1.setVisibility(View.VISIBLE);
                            guideMask2 = findViewById(R.id.guide_mask2);
                            guideMask2.setVisibility(View.VISIBLE);
                            guideMask3 = findViewById(R.id.guide_mask3);
                            guideMask3.setVisibility(View.VISIBLE);
                            advancedMask = findViewById(R.id.rl_advanced_mask);
                            advancedMask.setVisibility(View.VISIBLE);
                            SharedPrefsProvider
                                    .getLocalStatShared(
                                            BatterySaverActivity.this)
                                    .edit()
                                    .putBoolean("local_has_show_advanced_save",
                                            true).apply();
                            // One click listener is shared by the three masks; tapping any of them
                            // hides all four mask views.
                            OnClickListener maskOnClickListener = new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    advancedMask.setVisibility(View.GONE);
                                    guideMask1.setVisibility(View.GONE);
                                    guideMask2.setVisibility(View.GONE);
                                    guideMask3.setVisibility(View.GONE);
                                }
                            };
                            guideMask1.setOnClickListener(maskOnClickListener);
                            guideMask2.setOnClickListener(maskOnClickListener);
                            guideMask3.setOnClickListener(maskOnClickListener);
                        }
                    }
                    // Focus goes to the header view when the save panel opens.
                    View rootView = findViewById(R.id.v_header);
                    rootView.setFocusable(true);
                    rootView.setFocusableInTouchMode(true);
                    rootView.requestFocus();
                    uploadScanStatus();
                    break;
                default:
                    break;
            }
        }
    };
    // Ten slots filled on the loadAppIcons thread and read by uiHandler message 999; the message
    // is sent only after every slot has been written.
    private Drawable[] appIconDrawables = new Drawable[10];
    private int adSlotIndex = 0;

    // Orders the in-screen clean. -2 starts the option removals, -1 loads the next icon batch and
    // 0 to 100 set the progress text. 111 shows a batch and starts the stop animation, 666 ends
    // the app stage, and 999 opens the result screen and closes this one.
    Handler cleanHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            BatterySaverActivity activity = BatterySaverActivity.this;
            if (activity.isFinishing()) {
                return;
            }
            if (msg.what == -2) {
                showOptionItems();
                return;
            }

            if (msg.what == -1) {
                startCleanThread();
                return;
            }

            if (msg.what >= 0 && msg.what <= 100) {
                cleanProgress.setText(String.valueOf(msg.what));
                // At 100 the progress text is set to size 66, as the last step.
                if (msg.what == 100)
                    cleanProgress.setTextSize(66);
            } else if (msg.what == 111) {
                for (int i = 0; i < 5; i++) {
                    cleanIcons.get(i).setImageDrawable(cleanIconDrawables[i]);
                }
                for (int i = 0; i < cleanIcons.size(); i++) {
                    cleanIcons.get(i).setVisibility(View.VISIBLE);
                }
                cleanIconIndex = 0;
                cleanIcons.get(cleanIcons.size() - 1).clearAnimation();
                cleanIcons.get(0).startAnimation(cleanIconAnimation);
            } else if (msg.what == 666) {
                findViewById(R.id.ll_clean_app_icons).setVisibility(View.GONE);
                // With no setting options the option side counts as finished at once; the result
                // screen follows only if the progress thread has reached 100 too.
                if (optionItems == null || optionItems.size() == 0) {
                    threadDone = true;
                    if (animationDone && threadDone) {
                        cleanHandler.sendEmptyMessageDelayed(999, 400);
                    }
                }
                showOptionItems();
            } else if (msg.what == 999) {
                Intent intent = new Intent();
                intent.setClass(BatterySaverActivity.this,
                        SaveResultActivity.class);
                intent.setFlags(65536);
                // The result screen receives the accumulated savedTimeMillis estimate and an
                // isAutostart flag.
                intent.putExtra("save_time", savedTimeMillis);
                intent.putExtra("isAutostart", true);
                startActivity(intent);
                BatterySaverActivity.this.overridePendingTransition(0, 0);
                BatterySaverActivity.this.finish();
            }
        }

    };

    // Apps stopped in the clean animation, taken from the running-app group; it stays null when
    // the first save group is not of type 0.
    List<AppPowerItem> cleanItems = null;
    int cleanIndex = 0;
    // cleanIconIndex is the slot (0 to 4) animating within the current batch, and
    // cleanPackageIndex is the next app to stop and credit.
    private int cleanIconIndex = 0;
    private int cleanPackageIndex = 0;
    Drawable[] cleanIconDrawables = new Drawable[5];
    // Set when the loader reaches the end of cleanItems, and also in onDestroy; after the fifth
    // icon it decides between finishing and loading another batch.
    boolean cleanDone = false;
    private long savedTimeMillis = 0;
    // Delay between the 100 progress steps, so 50 ms gives a run of about five seconds.
    private int progressInterval = 120;
    private int sleepTime = 0;
    private List<AppPowerGroup> optionItems = null;
    // animationDone is set by the progress thread and threadDone by the end of the option
    // removals; whichever side finishes second sends message 999.
    private boolean animationDone = false;
    private boolean threadDone = false;

    // Slides the grid down from above. The animated value runs from 56dp minus the grid height up
    // to 56dp and is shifted by 56dp, so a 300 px grid moves from -300 to 0. A running animator is
    // cancelled first so that two animators never set translationY at once.
    private void showAppGrid() {
        if (topAnimator != null && topAnimating) {
            topAnimator.cancel();
        }
        final int dpToPx = BatteryUtils.dpToPx(this, 56);
        topAnimator = ValueAnimator.ofInt(dpToPx - appGrid.getHeight(), dpToPx);
        topAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                appGrid.setTranslationY((Integer) animation.getAnimatedValue() - dpToPx);
            }
        });
        topAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                topAnimating = true;
                appGrid.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                topAnimating = false;
            }
        });
        topAnimator.start();
    }

    // Reverse of showOptimizeList: the container slides from 0 to minus its height and is made
    // GONE only when the slide ends, so it stays clickable during the slide.
    private void hideOptimizeList() {
        if (bottomAnimator != null && bottomAnimating) {
            bottomAnimator.cancel();
        }
        final int dpToPx = BatteryUtils.dpToPx(this, 56);
        bottomAnimator = ValueAnimator.ofInt(dpToPx, dpToPx - optimizeContainer.getHeight());
        bottomAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                optimizeContainer.setTranslationY((Integer) animation.getAnimatedValue() - dpToPx);
            }
        });
        bottomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bottomAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bottomAnimating = false;
                optimizeContainer.setVisibility(View.GONE);
            }
        });
        bottomAnimator.start();
    }

    // Same slide as showAppGrid, applied to the option container, which is made visible as the
    // slide starts.
    private void showOptimizeList() {
        if (bottomAnimator != null && bottomAnimating) {
            bottomAnimator.cancel();
        }
        final int dpToPx = BatteryUtils.dpToPx(this, 56);
        bottomAnimator = ValueAnimator.ofInt(dpToPx - optimizeContainer.getHeight(), dpToPx);
        bottomAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                optimizeContainer.setTranslationY((Integer) animation.getAnimatedValue() - dpToPx);
            }
        });
        bottomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bottomAnimating = true;
                optimizeContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bottomAnimating = false;
            }
        });
        bottomAnimator.start();
    }

    // The grid stays VISIBLE while it slides up and is set to GONE at the end.
    private void hideAppGrid() {
        if (topAnimator != null && topAnimating) {
            topAnimator.cancel();
        }
        final int dpToPx = BatteryUtils.dpToPx(this, 56);
        topAnimator = ValueAnimator.ofInt(dpToPx, dpToPx - appGrid.getHeight());
        topAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                appGrid.setTranslationY((Integer) animation.getAnimatedValue() - dpToPx);
            }
        });
        topAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                topAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                topAnimating = false;
                appGrid.setVisibility(View.GONE);
            }
        });
        topAnimator.start();
    }

    // Starts loading icon batches and animates the percentage from its current value up to 70.
    // Integer math sets the duration: 40 apps give 40*3/2*110 = 6600 ms, 7 apps give 21/2 = 10, so
    // 1100 ms, and no apps gives no delay at all.
    private void startAppScanProgress() {
        loadAppIcons();
        progressAnimator = ValueAnimator.ofInt(scanPercent, 70);
        progressAnimator
                .addUpdateListener(new AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation
                                .getAnimatedValue();
                        scanProgress.setText("" + value);
                    }
                });
        progressAnimator.setDuration(scannedPackages.size() * 3 / 2 * 110);
        progressAnimator.start();
    }

    // Prepares the phone-setting phase. Each option view in turn plays slideInAnimation and is
    // hidden when its slide ends. After the last one, optionIndex goes back to 0 and titleHandler
    // messages 1 and 2 reveal the save panel. The chain and the count to 100 both start 1200 ms
    // later.
    private void startOptionScan() {
        progressDelay = 100;
        headerAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                optionViews.get(optionIndex).startAnimation(
                        slideInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scanIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        headerAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                scanProgress.setPadding(0, value, 0, 0);
            }
        });

        slideInAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                optionViews.get(optionIndex).clearAnimation();
                optionViews.get(optionIndex).setVisibility(
                        View.INVISIBLE);
                optionIndex++;
                if (optionIndex < optionViews.size()) {
                    optionViews.get(optionIndex).startAnimation(
                            slideInAnimation);
                } else {
                    optionIndex = 0;
                    titleHandler.sendEmptyMessage(1);
                    titleHandler.sendEmptyMessage(2);
                }
            }
        });
        uiHandler.sendEmptyMessageDelayed(3, 1200);
        uiHandler.sendEmptyMessageDelayed(13, 1200);
    }

    // Uses flag bits from the package lookup: both system apps and updated system apps count as
    // TYPE_SYSTEM.
    private int classifyPackage(String packageName) {
        int clsType = -1;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo pInfo = packageManager
                    .getPackageInfo(packageName, 0);
            if (isSystemApp(pInfo) || isSystemUpdateApp(pInfo)) {
                clsType = TYPE_SYSTEM;
            } else {
                clsType = TYPE_NORMAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clsType;
    }

    // Changes one phone setting and credits saved time. When nothing has been credited yet, the
    // first change adds a share of the usable time; later changes multiply the total. With
    // 36,000,000 ms usable, turning off Wi-Fi first adds 2% (720,000 ms), and auto brightness next
    // gives 720,000 x 1.15 = 828,000 ms.
    private void applyOptimization(AppPowerGroup ppi) {
        long usableTime = DeviceUtils.getUsableTime(BatterySaverActivity.this, batteryLevel, remainingCapacity, batteryVoltage);
        switch (ppi.type) {
            case 1:
                DeviceUtils.setWifiData(BatterySaverActivity.this, false);
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.12);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis + usableTime * 0.02);
                }
                updateSaveTimeText();
                break;
            case 2:
                DeviceUtils.setBluetooth(false);
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.1);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis + usableTime * 0.01);
                }
                updateSaveTimeText();
                break;
            case 3:
                DeviceUtils.setScreenOffTimeout(BatterySaverActivity.this, 30000);
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.05);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis + usableTime * 0.005);
                }
                updateSaveTimeText();
                break;
            case 4:
                DeviceUtils.startAutoBrightness(BatterySaverActivity.this);
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.15);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis + usableTime * 0.03);
                }
                updateSaveTimeText();
                break;
            case 5:
                DeviceUtils.setAutoSync(false);
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.05);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis + usableTime * 0.005);
                }
                updateSaveTimeText();
                break;
            case 6:
                DeviceUtils.setMobileData(BatterySaverActivity.this, false);
                if (savedTimeMillis != 0) {
                    savedTimeMillis = (long) (savedTimeMillis * 1.1);
                } else {
                    savedTimeMillis = (long) (savedTimeMillis + usableTime * 0.01);
                }
                updateSaveTimeText();
                break;
            case 7:
                // Boost charging adds no time of its own; the display is refreshed only.
                BatteryUtils.openBoostCharging(BatterySaverActivity.this);
                updateSaveTimeText();
                break;
            default:
                updateSaveTimeText();
                break;
        }
    }

    // Stores the packages with the current time, so findProcessInfo later skips them as recently
    // saved.
    private void cacheSavedApps(List<String> list) {
        long current = System.currentTimeMillis();
        saveAppCacheToSharePre(this, current, list);
    }

    // Fills the option rows of the clean screen with labels for the setting groups left in
    // optionItems, in that order, and then starts the removal chain that applies each setting. It
    // does nothing when there are no setting groups. Type 0 never appears here, because
    // setupCleanView keeps only groups with type above 0.
    private void showOptionItems() {
        View option1 = findViewById(R.id.option1);
        View option2 = findViewById(R.id.option2);
        View option3 = findViewById(R.id.option3);
        View option4 = findViewById(R.id.option4);
        View option5 = findViewById(R.id.option5);

        optionViewList = new ArrayList<View>();
        optionViewList.add(option1);
        optionViewList.add(option2);
        optionViewList.add(option3);
        optionViewList.add(option4);
        optionViewList.add(option5);
        if (optionItems != null && optionItems.size() > 0) {
            for (int i = 0; i < optionItems.size(); i++) {
                AppPowerGroup appPowerGroup = optionItems.get(i);
                View item = optionViewList.get(i);
                item.setVisibility(View.VISIBLE);
                TextView itemName = (TextView) item
                        .findViewById(R.id.item_name);
                TextView itemDesc = (TextView) item
                        .findViewById(R.id.item_desc);
                if (appPowerGroup.type == 1) {
                    itemName.setText(R.string.activity_battery_saver_switch_wifi);
                    itemDesc.setText(R.string.activity_battery_saver_switch_wifi_info);
                } else if (appPowerGroup.type == 2) {
                    itemName.setText(R.string.activity_battery_saver_switch_bluetooth);
                    itemDesc.setText(R.string.activity_battery_saver_switch_bluetooth_info);
                } else if (appPowerGroup.type == 3) {
                    itemName.setText(R.string.activity_battery_saver_switch_timeout);
                    itemDesc.setText(R.string.activity_battery_saver_switch_timeout_info);
                } else if (appPowerGroup.type == 4) {
                    itemName.setText(R.string.activity_battery_saver_switch_brightness);
                    itemDesc.setText(R.string.activity_battery_saver_switch_brightness_info);
                } else if (appPowerGroup.type == 5) {
                    itemName.setText(R.string.activity_battery_saver_switch_autosync);
                    itemDesc.setText(R.string.activity_battery_saver_switch_autosync_info);
                } else if (appPowerGroup.type == 6) {
                    itemName.setText(R.string.activity_battery_saver_switch_mobiledata);
                    itemDesc.setText(R.string.activity_battery_saver_switch_mobiledata_info);
                } else if (appPowerGroup.type == 7) {
                    itemName.setText(R.string.setting_boostcharge_title);
                    itemDesc.setText(R.string.setting_enable_boostcharge_desc);
                }
            }
            animateOptionRemoval();
        }
    }

    // Loads the next batch of up to five icons of the apps being cleaned
    private void startCleanThread() {
        // Fills the five slots from cleanIndex onward and sets unused slots to null. With 12 apps
        // the batches hold 5, 5 and 2 icons, and cleanDone is set during the third batch. With an
        // empty list, cleanDone is set on the first pass.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < 5; i++) {
                        if (cleanIndex < cleanItems.size()) {
                            cleanIconDrawables[i] = BatteryUtils.getPackageIcon(BatterySaverActivity.this,
                                    cleanItems.get(cleanIndex).packageName);
                            cleanIndex++;
                        } else {
                            cleanIconDrawables[i] = null;
                        }
                        if (cleanIndex == cleanItems.size()) {
                            cleanDone = true;
                        }
                    }
                    cleanHandler.sendEmptyMessage(111);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Runs on the background thread started in onCreate. If listing the packages fails,
    // installedPackages keeps its previous value and the result may be empty; only packages
    // classified as TYPE_NORMAL are returned.
    final List<PackageInfo> getInstalledUserApps() {
        final Context ctx = getApplicationContext();
        final PackageManager packageManager = ctx.getPackageManager();
        try {
            installedPackages = packageManager.getInstalledPackages(0);
        } catch (Exception e) {
        }
        List<PackageInfo> notSystemApps = new ArrayList<PackageInfo>();
        if (installedPackages != null) {
            for (PackageInfo packageInfo : installedPackages) {
                int cls = classifyPackage(packageInfo.packageName);
                if (cls == TYPE_NORMAL) {
                    notSystemApps.add(packageInfo);
                }
            }
        }
        return notSystemApps;
    }

    // Reads the service whitelist only if the service connection has set remoteService. Running processes
    // are searched first, then running services only if no process matched. Whitelisted, recently
    // saved, system, input-method, must-ignore, own-prefix and "com.google.android" packages are
    // skipped. If several processes match, the last one wins. Returns null when nothing qualifies.
    private AppPowerItem findProcessInfo(String packageName) {
        int pid;
        String processName;
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager mPackageManager = getPackageManager();
        List<RunningAppProcessInfo> appList = mActivityManager
                .getRunningAppProcesses();
        JSONArray cacheApps = getSaveAppCache(this);
        AppPowerItem pi = null;
        List<String> whiteApp = resolveData(cacheApps);

        List<String> temps = null;
        try {
            if (remoteService != null) {
                temps = remoteService.findAllWhiteListPkgName();
            }
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }

        for (int i = 0; i < appList.size(); i++) {
            pid = appList.get(i).pid;
            processName = appList.get(i).processName;

            // Only a process whose name equals the package name exactly counts, so extra processes
            // named with a suffix after the package are never matched.
            if (packageName.equals(processName)) {
                if (temps != null && temps.size() > 0) {
                    if (temps.contains(processName)) {
                        continue;
                    }
                }
                if (whiteApp != null && whiteApp.contains(processName)) {
                    continue;
                }
                ApplicationInfo pInfo;
                try {
                    PackageInfo pkgInfo = mPackageManager.getPackageInfo(
                            processName, PackageManager.GET_SIGNATURES);
                    if (AppUtils2
                            .isThisASystemPackage(mPackageManager, pkgInfo)) {
                        continue;
                    }
                    pInfo = mPackageManager
                            .getApplicationInfo(processName, 0);
                    if (processName.toLowerCase().contains("fentedex")
                            || AppUtils2.isInputMethodApp(BatterySaverActivity.this,
                            appList.get(i).processName)
                            || IgnoreListConfig.getMustIgnoreSysPkg().contains(
                            appList.get(i).processName)
                            || processName.toLowerCase()
                            .contains("com.google.android")) {
                        continue;
                    }
                    // The item is created only after every filter passes, so the label lookup
                    // below fills the item of the process that is accepted last.
                    pi = new AppPowerItem();
                } catch (Exception e) {
                    continue;
                }

                try {
                    pi.packageName = processName;
                    pi.label = pInfo.loadLabel(mPackageManager).toString();
                    // The item's uid field receives the process id.
                    pi.uid = pid;
                } catch (Exception e) {
                }
            }
        }
        // Falls back to running services only when no process matched, for example an app whose
        // only live part is a service; if several services match, the last one wins.
        if (pi == null) {
            List<RunningServiceInfo> info = mActivityManager
                    .getRunningServices(Integer.MAX_VALUE);
            for (RunningServiceInfo ri : info) {
                pid = ri.pid;
                processName = ri.service.getPackageName();
                if (packageName.equals(processName)) {
                    ApplicationInfo pInfo;
                    try {
                        PackageInfo pkgInfo = mPackageManager.getPackageInfo(
                                processName, PackageManager.GET_SIGNATURES);
                        if (AppUtils2.isThisASystemPackage(mPackageManager,
                                pkgInfo)
                                || processName.toLowerCase().contains("fentedex")
                                || AppUtils2.isInputMethodApp(
                                BatterySaverActivity.this, processName)
                                || IgnoreListConfig.getMustIgnoreSysPkg()
                                .contains(processName)
                                || processName.toLowerCase().contains(
                                "com.google.android")) {
                            continue;
                        }
                        pInfo = mPackageManager
                                .getApplicationInfo(processName, 0);
                        pi = new AppPowerItem();
                    } catch (Exception e1) {
                        continue;
                    }
                    try {
                        pi.label = pInfo.loadLabel(mPackageManager).toString();
                        pi.packageName = processName;
                        pi.uid = pid;
                    } catch (Exception e) {
                    }
                }
            }
        }

        return pi;
    }

    // Gathers the groups to save and chooses one of three paths. The strong path needs overlay and
    // accessibility permission, and each missing permission stops this call while a poller calls
    // it again later. The normal path runs the in-screen clean, and the plain path uses a
    // PowerBoostWindow. The saved-app cache is written on every path that goes ahead.
    private void startSave() {
        List<ContentHolder<AppPowerGroup>> saveData = null;
        if (scanResults != null && scanResults.size() > 0) {
            saveData = getSaveData();
            // saveList grows on every call, before the empty check, so repeated taps add the same
            // groups more than once.
            saveList.addAll(saveData);
        }
        if (saveData == null || saveData.size() == 0) {
            Toast.makeText(BatterySaverActivity.this, getString(R.string.activity_savebattery_no_item), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            for (ContentHolder<AppPowerGroup> item : saveData) {
                // Logs the event once if any chosen group turns on boost charging.
                if (item.getContent().type == 7) {
                    FlurryAgent.logEvent("open_charging_battery_saver");
                    break;
                }
            }
        } catch (Exception e) {
        }

        if (autoOptimize) {
            if (!normalMode) {
                // Each missing permission still stamps the last-optimized time before returning,
                // so that timestamp changes even when no save took place.
                if (!BatteryUtils.canDrawOverlays(BatterySaverActivity.this)) {
                    OverlayPermissionDialog dialog = new OverlayPermissionDialog(BatterySaverActivity.this);
                    dialog.setListener(BatterySaverActivity.this);
                    dialog.show();
                    SharedPrefsProvider.getLocalStatShared(BatterySaverActivity.this).edit().
                            putLong("com.fentedex.battery.over_heating_last_optimized_time", System.currentTimeMillis()).commit();
                    return;
                }
                if (!PowerBatteryAccessibilityService
                        .isEnabled(getApplicationContext())) {
                    opensystemsting();
                    SharedPrefsProvider.getLocalStatShared(BatterySaverActivity.this).edit().
                            putLong("com.fentedex.battery.over_heating_last_optimized_time", System.currentTimeMillis()).commit();
                    return;
                }
                PowerBoostWindow boostWindow = new PowerBoostWindow(
                        BatterySaverActivity.this,
                        saveData, batteryLevel,
                        remainingCapacity,
                        batteryVoltage,
                        true, remoteService);
                boostWindow.setFinishListener(boostFinishListener);
                boostWindow.init();
                boostWindow.doBoost();
                // The clean counter goes up only while the version's show count is below 3.
                if (CleanStats.getShowTimesByVersion(BatterySaverActivity.this) < 3)
                    CleanStats.setCleanTimes(
                            BatterySaverActivity.this,
                            CleanStats.getCleanTimes(BatterySaverActivity.this) + 1);
                try {
                    List<String> tempPackages = new ArrayList<String>();
                    // Only the running-app group at index 0 supplies packages to cache; empty
                    // names are skipped, and nothing is written when no package is left.
                    if (saveData.get(0).getContent().type == 0) {
                        for (int i = 0; i < saveData.get(0).getContent().items.size(); i++) {
                            String pkg = saveData.get(0).getContent().items.get(i).packageName;
                            if (!TextUtils.isEmpty(pkg))
                                tempPackages.add(pkg);
                        }
                    }
                    if (tempPackages.size() > 0)
                        cacheSavedApps(tempPackages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Normal mode does the work on this screen: setupCleanView stops the apps one icon
                // at a time and applies the settings as rows slide out.
                if (CleanStats.getShowTimesByVersion(BatterySaverActivity.this) < 3)
                    CleanStats.setCleanTimes(
                            BatterySaverActivity.this,
                            CleanStats.getCleanTimes(BatterySaverActivity.this) + 1);

                setupCleanView(saveData);
                try {
                    List<String> tempPackages = new ArrayList<String>();
                    if (saveData.get(0).getContent().type == 0) {
                        for (int i = 0; i < saveData.get(0).getContent().items.size(); i++) {
                            String pkg = saveData.get(0).getContent().items.get(i).packageName;
                            if (!TextUtils.isEmpty(pkg))
                                tempPackages.add(pkg);
                        }
                    }
                    if (tempPackages.size() > 0)
                        cacheSavedApps(tempPackages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The plain save button path passes false instead of true as the window's flag and
            // checks no permissions first.
            PowerBoostWindow boostWindow = new PowerBoostWindow(
                    BatterySaverActivity.this,
                    saveData, batteryLevel,
                    remainingCapacity,
                    batteryVoltage,
                    false, remoteService);
            boostWindow.setFinishListener(boostFinishListener);
            boostWindow.init();
            boostWindow.doBoost();
            if (CleanStats.getShowTimesByVersion(BatterySaverActivity.this) < 3)
                CleanStats.setCleanTimes(
                        BatterySaverActivity.this,
                        CleanStats.getCleanTimes(BatterySaverActivity.this) + 1);
            try {
                List<String> tempPackages = new ArrayList<String>();
                if (saveData.get(0).getContent().type == 0) {
                    for (int i = 0; i < saveData.get(0).getContent().items.size(); i++) {
                        String pkg = saveData.get(0).getContent().items.get(i).packageName;
                        if (!TextUtils.isEmpty(pkg))
                            tempPackages.add(pkg);
                    }
                }
                if (tempPackages.size() > 0)
                    cacheSavedApps(tempPackages);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after a save has actually started; it records the day and time, starts an
        // ad load and stamps the last-optimized time.
        recordSaveTime();
        loadBoostAd();
        SharedPrefsProvider.getLocalStatShared(BatterySaverActivity.this).edit().
                putLong("com.fentedex.battery.over_heating_last_optimized_time", System.currentTimeMillis()).commit();
    }

    // Tries several ways to stop the package inside one try block, so the first call that throws
    // skips all the calls after it.
    private void forceStopApp(String pkgName) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        try {
            am.restartPackage(pkgName);
            Method forceStopPackage = am.getClass()
                    .getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(am, pkgName);
            amKillProcess(pkgName);
            am.killBackgroundProcesses(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Switches to the clean screen and starts four actions that run at the same time: a spinning
    // arc, a thread that counts the progress to 100, the icon batches that stop each app, and the
    // delayed start of either the icons or the options. The screen moves on through cleanHandler
    // message 999 once the progress count and the option removals have both finished.
    private void setupCleanView(List<ContentHolder<AppPowerGroup>> saveData) {
        saveHour = (TextView) findViewById(R.id.text_hour_activity_main);
        saveHourUnit = (TextView) findViewById(R.id.text_hour_unit_activity_main2);
        saveMinute = (TextView) findViewById(R.id.text_minute_activity_main);

        findViewById(R.id.ll_normal_save_anime).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_save).setVisibility(View.GONE);
        // Only the running-app group provides apps to stop; getSaveData puts it first whenever it
        // exists.
        if (saveData.get(0).getContent().type == 0) {
            cleanItems = saveData.get(0).getContent().items;
        }
        // Setting groups in save order; animateOptionRemoval takes them from the front one at a
        // time.
        optionItems = new ArrayList<>();
        for (ContentHolder<AppPowerGroup> content : saveData) {
            if (content.getContent().type > 0) {
                optionItems.add(content.getContent());
            }
        }
        cleanIcons = new ArrayList<>();
        cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_1));
        cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_2));
        cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_3));
        cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_4));
        cleanIcons.add((ImageView) findViewById(R.id.clean_app_icon_5));
        cleanProgress = (TextView) findViewById(R.id.clean_progress);
        final ArcRoundView arcView = (ArcRoundView) findViewById(R.id.arv_clean);
        arcView.setBgCircleColor(0x33FFFFFF);
        arcView.setProgressColor(getResources().getColor(R.color.progress_green));
        arcView.setProgress(0);

        // Two full turns every 3000 ms, repeated 40 times after the first run, so the spin lasts
        // about 123 seconds.
        ObjectAnimator anim = ObjectAnimator.ofFloat(arcView, "rotation", 0f, 720f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(3000);
        anim.setRepeatCount(40);
        anim.start();
        // Each app icon shrinks to nothing about its centre in 350 ms and stays hidden afterwards
        // because of fillAfter.
        cleanIconAnimation = new ScaleAnimation(1, 0, 1, 0,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        cleanIconAnimation.setDuration(350);
        cleanIconAnimation.setFillAfter(true);
        cleanIconAnimation
                .setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Each icon stops the app at cleanPackageIndex as its shrink begins; a
                        // stop that throws, for example past the end of the list, is ignored.
                        if (cleanIconIndex < appIcons.size()) {
                            cleanIcons.get(cleanIconIndex).setVisibility(
                                    View.VISIBLE);
                        }
                        try {
                            forceStopApp(cleanItems.get(cleanPackageIndex).packageName);
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Moves through the five slots. After the fifth it either reports that the
                        // apps are done (666) or restarts at slot 0 with the next batch, and it
                        // credits the stopped app's saved time.
                        cleanIcons.get(cleanIconIndex)
                                .setVisibility(View.INVISIBLE);
                        cleanIconIndex++;
                        if (cleanIconIndex < 5) {
                            cleanIcons.get(cleanIconIndex - 1)
                                    .clearAnimation();
                            cleanIcons.get(cleanIconIndex)
                                    .startAnimation(cleanIconAnimation);
                        } else {
                            if (cleanDone) {
                                cleanHandler.sendEmptyMessageDelayed(666, 0);
                                return;
                            }
                            cleanIconIndex = 0;
                            startCleanThread();
                        }
                        if (cleanPackageIndex < cleanItems.size()) {
                            addAppSaveTime(cleanItems.get(cleanPackageIndex).packageName);
                            cleanPackageIndex++;
                        }
                    }
                });
        // Reads progressInterval on every step, so the values set further down take effect after
        // the first sleep, which still uses the earlier value (120 ms at first).
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (cleanProgressValue < 100) {
                    try {
                        Thread.sleep(progressInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        cleanProgressValue++;
                        arcView.setProgressByPost(cleanProgressValue);
                        cleanHandler.sendEmptyMessage(cleanProgressValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Sends message 999 only when the option removals have already finished;
                    // otherwise animateOptionRemoval or message 666 sends it later.
                    animationDone = true;
                    if (animationDone && threadDone) {
                        cleanHandler.sendEmptyMessageDelayed(999, 400);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Reset here so a value left over from an earlier clean cannot end the first batch early.
        cleanDone = false;

        // With no apps, the options start after max(3500 - 800 x options, 0) ms, so 2 options wait
        // 1900 ms and 5 options do not wait; the progress runs at 50 ms per step.
        if (cleanItems == null || cleanItems.size() == 0) {
            findViewById(R.id.ll_clean_app_icons).setVisibility(View.GONE);
            sleepTime = Math.max(3500 - optionItems.size() * 800, 0);
            progressInterval = 50;
            cleanHandler.sendEmptyMessageDelayed(-2, sleepTime);
        } else {
            // Timing by app count: more than 20 apps run 100 ms steps and start at once. 11 to 20
            // run 75 ms steps after 1300 ms, or 800 ms when there are options. Up to 10 with
            // options run 50 ms after 400 ms, or 60 ms after 100 ms with three or more. Up to 10
            // without options run 40 ms after 1700 ms.
            if (cleanItems.size() > 20) {
                progressInterval = 100;
                sleepTime = 0;
            } else if (cleanItems.size() > 10) {
                sleepTime = 1300;
                progressInterval = 75;
                if (optionItems.size() > 0) {
                    sleepTime = 800;
                }
            } else if (optionItems.size() > 0) {
                sleepTime = 400;
                progressInterval = 50;
                if (optionItems.size() >= 3) {
                    sleepTime = 100;
                    progressInterval = 60;
                }
            } else {
                sleepTime = 1700;
                progressInterval = 40;
            }
            cleanHandler.sendEmptyMessageDelayed(-1, sleepTime);
        }
    }

    // Runs on the scan thread and waits up to 20 x 100 ms = 2 s for the service binding. If the
    // service is still unbound, or reading it throws, the whitelist stays empty and the running
    // apps are read without it.
    List<AppPowerItem> loadWhiteListRunningApps() {
        List<String> whiteList = new ArrayList<String>();
        List<AppPowerItem> whiteListItems = null;
        try {
            int retry = 0;
            while (remoteService == null && retry < 20) {
                SystemClock.sleep(100);
                retry++;
            }
            if (remoteService != null) {
                List<WhiteListBean> items = remoteService
                        .findAllWhiteList();
                for (WhiteListBean item : items) {
                    whiteList.add(item.getPackageinfo());
                }
            }
        } catch (Exception re) {
            re.printStackTrace();
        }
        whiteListItems = RunningAppUtil.getRunningAppData(BatterySaverActivity.this, whiteList);
        return whiteListItems;
    }

    // Estimates the time gained by stopping the given app from its share of the battery usage
    private void addAppSaveTime(String pkg) {
        // The share is this app's startTime over the total (uid -1); when the bean for this app's
        // own package exists, that bean's time is first taken out of the total. Any failure,
        // including a still-null service, leaves the share at 0.
        float ratio = 0;
        try {
            BatteryBean boostBean = remoteService.findBatteryBeanByPkgName(pkg);
            BatteryBean baseBean = remoteService.findBatteryBeanByPkgName("com.fentedex.battery");
            BatteryBean bean = remoteService.findBatteryBeanByUid(-1);
            if (bean != null && boostBean != null) {
                if (baseBean == null) {
                    ratio = ((float) boostBean.startTime) / bean.startTime;
                } else {
                    if (bean.startTime > 0)
                        ratio = ((float) boostBean.startTime) / (bean.startTime - baseBean.startTime);
                }
            }
        } catch (Exception e) {
        }
        float saveTime = DeviceUtils.getUsableTime(BatterySaverActivity.this, batteryLevel, remainingCapacity, batteryVoltage) * ratio;
        // Clamps the credit: above 100,000 ms adds exactly 100,000, from 20,000 to 100,000 adds a
        // third, and below 20,000 adds 20,000. With 36,000,000 ms usable and a share of 0.002 the
        // estimate is 72,000, so 24,000 is added.
        if (saveTime > 100000) {
            savedTimeMillis = savedTimeMillis + 100000;
        } else if (saveTime >= 20000) {
            savedTimeMillis = (long) (savedTimeMillis + saveTime / 3.0f);
        } else {
            savedTimeMillis = savedTimeMillis + 20000;
        }
        updateSaveTimeText();
    }

    // Keeps only the entries stored less than mins minutes ago and drops those dated in the
    // future, then writes the rest back. With mins = 30, entries up to 1,800,000 ms old survive.
    // mins must stay at or below 35,791 for the millisecond value to fit in an int.
    public static JSONArray cleanAppCache(int mins, Context cxt) {
        mins = mins * 60 * 1000;
        JSONArray newCaches = new JSONArray();
        try {
            JSONArray caches = getSaveAppCache(cxt);

            for (int i = 0; i < caches.length(); i++) {
                JSONObject item = caches.getJSONObject(i);
                long msec = item.getLong("key_time");
                long elapsed = System.currentTimeMillis() - msec;
                if (elapsed < mins && elapsed >= 0)
                    newCaches.put(item);
            }
            SharedPrefsProvider.getLocalStatShared(cxt).edit()
                    .putString("save_battery_cache", newCaches.toString())
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newCaches;
    }

    // Saves the day as yyyy-MM-dd in an English locale, and separately the exact time in
    // milliseconds, with two commits.
    private void recordSaveTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
                Locale.ENGLISH);
        long time = System.currentTimeMillis();
        String s = formatter.format(time);
        SharedPrefsProvider.getLocalStatShared(this).edit()
                .putString("is_daily_save_battery", s).commit();
        SharedPrefsProvider.getLocalStatShared(this).edit()
                .putLong("last_save_battery_time", System.currentTimeMillis())
                .commit();
    }

    // Hides the ten icons and loads the next ten on a thread, continuing from iconLoadIndex. With
    // 23 apps the batches hold 10, 10 and 3, and ignoreListEnabled is set during the third; with
    // no apps it is set on the first pass. That flag enables the title buttons and makes the icon
    // chain move to the phone-setting phase.
    final void loadAppIcons() {
        for (int i = 0; i < 10; i++) {
            appIcons.get(i).setVisibility(View.INVISIBLE);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    for (int i = 0; i < 10; i++) {
                        if (iconLoadIndex < scannedPackages.size()) {
                            appIconDrawables[i] = BatteryUtils.getPackageIcon(BatterySaverActivity.this,
                                    scannedPackages.get(iconLoadIndex));
                            iconLoadIndex++;
                        } else {
                            appIconDrawables[i] = null;
                        }
                        if (iconLoadIndex == scannedPackages.size()) {
                            ignoreListEnabled = true;
                        }
                    }
                    uiHandler.sendEmptyMessage(999);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Starts one native ad load when the network list is not empty, and keeps the loaded ad unless
    // the screen is finishing. Any failure while building or loading is ignored.
    private void loadBoostAd() {
        adSlotIndex = 0;
        int i = adSlotIndex;
        try {
            if (i >= adNetworks.size()) {
                return;
            }
            try {
                adNetworks.get(i);
            } catch (Exception e) {

            }
            adLoader = new NativeAdLoader.Builder(BatterySaverActivity.this, "YOUR_AD_SLOT_ID")
                    .setNativeAdLoadedListener(
                            new NativeAdLoadedListener() {

                                @Override
                                public void onNativeAdLoaded(NativeAd ad) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    nativeAd = ad;
                                }
                            }).build();
            adLoader.loadAd(new AdParam.Builder().build());
        } catch (Exception e) {

        }
    }

    // Slides the first remaining row left off screen over 800 ms, after a 400 ms delay. When the
    // slide ends, the first setting group is applied and removed and its row is hidden, and the
    // method calls itself while groups remain. Three options take about 3.6 s in all, and then
    // threadDone may allow the result screen to open.
    private void animateOptionRemoval() {
        ViewPropertyAnimator animator = optionViewList.get(0).animate();
        animator.translationX(-screenWidth);
        animator.setDuration(800);
        animator.setListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (optionItems.size() > 0) {
                    AppPowerGroup ppi = optionItems.remove(0);
                    applyOptimization(ppi);
                }
                if (optionViewList.size() > 0) {
                    optionViewList.remove(0).setVisibility(View.GONE);
                }
                if (optionItems != null && optionItems.size() > 0) {
                    animateOptionRemoval();
                    return;
                }
                threadDone = true;
                if (animationDone && threadDone) {
                    cleanHandler.sendEmptyMessageDelayed(999, 400);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).setStartDelay(400).start();
    }

    // Parses the stored JSON array of cached saves; missing or unreadable data gives a new empty
    // array rather than null, so callers can loop over the result at once.
    public static JSONArray getSaveAppCache(Context cxt) {
        JSONArray array = null;
        try {
            String cached = SharedPrefsProvider.getLocalStatShared(cxt)
                    .getString("save_battery_cache", "");
            array = new JSONArray(cached);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (array == null) {
            array = new JSONArray();
        }
        return array;
    }

    // Requires setupCleanView to have looked up saveHour, saveHourUnit and saveMinute first; only
    // the clean flow calls it. Hours are always shown, padded to two digits, so zero hours reads
    // "00".
    private void updateSaveTimeText() {
        long[] hm = BatteryUtils.getHMStringByTime(savedTimeMillis);

        if (hm[0] < 10) {
            saveHour.setVisibility(View.VISIBLE);
            saveHourUnit.setVisibility(View.VISIBLE);
            saveHour.setText("0" + hm[0]);
        } else {
            saveHour.setVisibility(View.VISIBLE);
            saveHourUnit.setVisibility(View.VISIBLE);
            saveHour.setText(hm[0] + "");
        }
        if (hm[1] < 10) {
            saveMinute.setText("0" + hm[1]);
        } else {
            saveMinute.setText(hm[1] + "");
        }
    }

    // True on API level 16 and above.
    public static boolean isSupportAccessibility() {
        if (Build.VERSION.SDK_INT >= 16) {
            return true;
        } else {
            return false;
        }
    }

    // Binds the grid to the running-app list itself, so removals made by removeFromRunningApps
    // appear after notifyDataSetChanged. The title row toggles the grid with the slide animations
    // and flips the arrow icon.
    private void initAppGrid() {
        appGrid = (MyGridView) findViewById(R.id.gv_apps);
        if (scanResults != null && scanResults.size() > 0
                && scanResults.get(0).getContent().count == 0) {
            whiteListAdapter = new BatterySaverAdapter(
                    BatterySaverActivity.this,
                    scanResults.get(0).getItems().get(0)
                            .getContent().items, remoteService);
            whiteListAdapter
                    .setWhiteListener(whiteListCallback);
            appGrid.setAdapter(whiteListAdapter);
        }
        appTitleIcon = (ImageView) findViewById(R.id.img_app_title_state);
        appTitleIcon.setImageDrawable(getResources().getDrawable(
                R.drawable.item_open_icon));
        findViewById(R.id.ll_apps_title).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appGrid.getVisibility() == View.VISIBLE) {
                            appTitleIcon.setImageDrawable(getResources().getDrawable(R.drawable.item_close_icon));
                            hideAppGrid();
                        } else {
                            appTitleIcon.setImageDrawable(getResources().getDrawable(R.drawable.item_open_icon));
                            showAppGrid();
                        }
                    }
                });
    }

    // Builds one row for each setting group in the last scanResults entry, provided that entry has
    // count 1. A tap on a row flips the group's selected flag and redraws its check icon, and
    // getSaveData later includes only selected groups. The title row toggles the container.
    private void initOptimizeList() {
        optimizeContainer = (LinearLayout) findViewById(R.id.ll_optimize);
        LayoutInflater mInflater = (LayoutInflater) BatterySaverActivity.this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        if (scanResults != null && scanResults.size() > 0) {
            TaskResultWrapper results = scanResults.get(scanResults.size() - 1);
            if (results.getContent().count == 1) {
                for (int i = 0; i < results.getItems().size(); i++) {
                    ContentHolder<AppPowerGroup> appGroup = results.getItems().get(i);
                    AppPowerGroup info = appGroup.getContent();
                    View view = mInflater.inflate(
                            R.layout.battery_saver_optimize_item, null);
                    TextView name = (TextView) view
                            .findViewById(R.id.item_name);
                    TextView info1 = (TextView) view
                            .findViewById(R.id.item_desc);
                    View actionLayout = view
                            .findViewById(R.id.action_layout);
                    actionLayout.setTag(info);
                    actionLayout
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The group is carried as the view's tag, so each row's
                                    // listener changes its own group without any index
                                    // bookkeeping.
                                    AppPowerGroup ppi = (AppPowerGroup) v
                                            .getTag();
                                    ppi.selected = !ppi.selected;
                                    ((ImageView) ((View) v.getParent())
                                            .findViewById(R.id.check))
                                            .setVisibility(View.VISIBLE);
                                    BatteryUtils
                                            .setSvg(((ImageView) (((View) v
                                                    .getParent())
                                                    .findViewById(R.id.check))),
                                                    BatterySaverActivity.this,
                                                    ppi.selected ? R.xml.selected1_icon
                                                            : R.xml.unselected_icon,
                                                    24.0F);
                                }
                            });
                    ImageView check = (ImageView) view
                            .findViewById(R.id.check);
                    check.setVisibility(View.VISIBLE);
                    BatteryUtils.setSvg(check, BatterySaverActivity.this,
                            info.selected ? R.xml.selected1_icon
                                    : R.xml.unselected_icon,
                            24.0F);
                    if (info.type == 1) {
                        name.setText(R.string.activity_battery_saver_switch_wifi);
                        info1.setText(R.string.activity_battery_saver_switch_wifi_info);
                    } else if (info.type == 3) {
                        name.setText(R.string.activity_battery_saver_switch_timeout);
                        info1.setText(R.string.activity_battery_saver_switch_timeout_info);
                    } else if (info.type == 4) {
                        name.setText(R.string.activity_battery_saver_switch_brightness);
                        info1.setText(R.string.activity_battery_saver_switch_brightness_info);
                    } else if (info.type == 5) {
                        name.setText(R.string.activity_battery_saver_switch_autosync);
                        info1.setText(R.string.activity_battery_saver_switch_autosync_info);
                    } else if (info.type == 6) {
                        name.setText(R.string.activity_battery_saver_switch_mobiledata);
                        info1.setText(R.string.activity_battery_saver_switch_mobiledata_info);
                    } else if (info.type == 7) {
                        name.setText(R.string.setting_boostcharge_title);
                        info1.setText(R.string.setting_enable_boostcharge_desc);
                    }
                    optimizeContainer.addView(view);
                }
            }
            optimizeStateIcon = (ImageView) findViewById(R.id.img_optimize_state);
            int apps = scanResults.get(0).getItems().get(0).getContent().items == null ? 0 : scanResults.get(0).getItems().get(0).getContent().items.size();
            optimizeContainer.setVisibility(View.VISIBLE);
            optimizeStateIcon.setImageDrawable(getResources()
                    .getDrawable(R.drawable.item_open_icon));
        }

        findViewById(R.id.ll_optimize_title).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (optimizeContainer.getVisibility() == View.VISIBLE) {
                            optimizeStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.item_close_icon));
                            hideOptimizeList();
                        } else {
                            optimizeStateIcon.setImageDrawable(getResources().getDrawable(R.drawable.item_open_icon));
                            showOptimizeList();
                        }
                    }
                });
    }

    // Passes saveTime, the widget flag and every group saved so far to the result screen; the
    // source is forwarded only for the drifter, toolbar and widget entry points.
    private void showSaveResult() {
        Intent intent = BatterySaverActivity.this.getIntent();
        int intentType = intent.getIntExtra("widgetActivity", 0);
        Intent resultIntent = new Intent(BatterySaverActivity.this,
                SaveResultActivity.class);
        resultIntent.putExtra("save_time", saveTime);
        resultIntent.putExtra("saverwidget", intentType);
        resultIntent.putExtra("data",
                (ArrayList<ContentHolder<AppPowerGroup>>) saveList);

        if ("drifter".equals(fromSource) || "toolbar".equals(fromSource) || "widget".equals(fromSource)) {
            resultIntent.putExtra("from", fromSource);
        }
        startActivity(resultIntent);
        BatterySaverActivity.this.finish();
    }

    // Ends the scan state, which lets the save button save. The branch keeps the save label and
    // shows the battery layout only when cachedData holds data; otherwise the button is relabelled
    // to rescan and hidden.
    private void onScanFinished() {
        scanning = false;
        appGrid.setVisibility(View.VISIBLE);
        if (cachedData != null && !cachedData.isNull()) {
            saveButton.setText(R.string.save_battery);
            if (isSupportAccessibility()) {
                batteryLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        saveButton.setText(R.string.rescan);
        saveButton.setVisibility(View.GONE);
    }

    // Removes the first item with that package from the running-app group. When the group becomes
    // empty, the whole entry is dropped, so index 0 no longer has count 0 and a later whitelist
    // delete creates a fresh entry.
    private void removeFromRunningApps(String packageName) {
        if (scanResults != null && scanResults.size() > 0
                && scanResults.get(0).getContent().count == 0) {
            TaskResultWrapper wrapper = scanResults.get(0);
            Iterator<AppPowerItem> iterator = wrapper.getItems().get(0).getContent().items.iterator();
            while (iterator.hasNext()) {
                AppPowerItem item = iterator.next();
                if (packageName != null && packageName.equals(item.packageName)) {
                    iterator.remove();
                    break;
                }
            }
            if (wrapper.getItems().get(0).getContent().items.size() <= 0) {
                scanResults.remove(wrapper);
            }
            if (whiteListAdapter != null) {
                whiteListAdapter.notifyDataSetChanged();
            }
        }
    }

    // Flattens every key_package value by splitting on commas, so "a,b" and "c" give [a, b, c]. A
    // malformed entry stops the loop, and the packages read before it are kept.
    public static List<String> resolveData(JSONArray array) {
        List<String> whiteList = new ArrayList<String>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject cached = array.getJSONObject(i);
                String pkgs = cached.getString("key_package");
                String[] temps = pkgs.split(",");
                for (int j = 0; j < temps.length; j++) {
                    whiteList.add(temps[j]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return whiteList;
    }

    // Appends one entry with the time and the packages joined by commas, so ["a","b"] is stored as
    // "a,b". The finally block writes the array even if building the entry failed.
    public static void saveAppCacheToSharePre(Context cxt, long date,
                                              List<String> pkgs) {
        JSONArray cachedArray = getSaveAppCache(cxt);
        try {
            JSONObject item = new JSONObject();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < pkgs.size(); i++) {
                sb.append(pkgs.get(i));
                if (i != pkgs.size() - 1)
                    sb.append(",");
            }
            item.put("key_time", date);
            item.put("key_package", sb.toString());
            cachedArray.put(item);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SharedPrefsProvider.getLocalStatShared(cxt).edit()
                    .putString("save_battery_cache", cachedArray.toString())
                    .commit();
        }
    }

    // Sends the kill signal to each running process whose name equals the package exactly.
    public void amKillProcess(String pkg) {
        List<RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        for (RunningAppProcessInfo run : runningAppProcesses) {
            if (run.processName.equals(pkg)) {
                Process.sendSignal(run.pid, Process.SIGNAL_KILL);
            }
        }
    }

    // Polls every 100 ms until accessibility is enabled, then opens the permission screen and runs
    // the strong save 800 ms later. The loop also ends without saving when onResume marks the
    // permission as granted after a request.
    public void checkBoostPermission() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!accessibilityGranted) {
                        if (PowerBatteryAccessibilityService
                                .isEnabled(getApplicationContext())) {
                            Intent intent = new Intent(BatterySaverActivity.this,
                                    PowerBoostPermissionActivity.class);
                            intent.addFlags(0x44100000);
                            startActivity(intent);
                            accessibilityGranted = true;

                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    autoOptimize = true;
                                    normalMode = false;
                                    try {
                                        startSave();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 800);

                            return;
                        }
                        SystemClock.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Polls every 100 ms until overlays are allowed, a newer check starts or the screen is
    // destroyed. It then either starts the strong save after 400 ms or goes on to request
    // accessibility.
    public void checkDrawOverlaysPermission() {
        // Taking a new id here ends any poller started earlier, and onDestroy raises the counter
        // to stop the current one.
        overlayGranted = false;
        final int checkId = ++overlayCheckId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!overlayGranted && checkId == overlayCheckId) {
                        if (BatteryUtils.canDrawOverlays(BatterySaverActivity.this)) {
                            if (PowerBatteryAccessibilityService
                                    .isEnabled(getApplicationContext())) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        autoOptimize = true;
                                        normalMode = false;
                                        try {
                                            startSave();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 400);

                            } else {
                                opensystemsting();
                            }
                            overlayGranted = true;
                            return;
                        }
                        SystemClock.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // The running-app group is always included whole, while setting groups are included only if
    // selected. The result follows scanResults order, so the running-app group, when present,
    // comes first.
    public List<ContentHolder<AppPowerGroup>> getSaveData() {
        List<ContentHolder<AppPowerGroup>> results = new ArrayList<ContentHolder<AppPowerGroup>>();
        for (TaskResultWrapper wrapper : scanResults) {
            if (wrapper.getContent().count == 0) {
                results.add(wrapper.getItems().get(0));
                continue;
            }
            if (wrapper.getContent().count == 1) {
                for (ContentHolder<AppPowerGroup> item : wrapper.items) {
                    if (item.getContent().selected) {
                        results.add(item);
                    }
                }
            }
        }
        return results;
    }

    // Returns unselected groups for settings that could be changed, in the order mobile data (type
    // 6, only up to API level 19), brightness (4), screen timeout over 30 s (3) and auto sync (5).
    // For the low-battery entry points, the brightness test compares the brightness level with 70
    // instead of checking auto brightness.
    public List<AppPowerGroup> initPhoneState() {
        List<AppPowerGroup> phoneStates = new ArrayList<AppPowerGroup>();

        boolean isScreenSaverOpen;
        if (fromSource != null
                && (fromSource.equals("lowBatteryPage") || fromSource
                .equals("lowBatteryAlertWindow"))) {
            isScreenSaverOpen = (DeviceUtils.GetLightness(this) >= 70);
        } else {
            isScreenSaverOpen = DeviceUtils.isAutoBrightness(this);
        }
        int time = DeviceUtils.getScreenOffTimeout(this);
        DeviceUtils.getBluetoothStatus();
        boolean isAutoSyncOpen = DeviceUtils.getSyncStatus(this);

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion <= 19) {
            boolean isMobileDataOpen = DeviceUtils.getMobileDataState(this,
                    null);
            if (isMobileDataOpen) {
                AppPowerGroup state = new AppPowerGroup();
                state.selected = false;
                state.type = 6;
                phoneStates.add(state);
            }
        }

        if (!isScreenSaverOpen) {
            AppPowerGroup state = new AppPowerGroup();
            state.selected = false;
            state.type = 4;
            phoneStates.add(state);
        }
        if (time > 30000) {
            AppPowerGroup state = new AppPowerGroup();
            state.selected = false;
            state.type = 3;
            phoneStates.add(state);
        }

        if (isAutoSyncOpen) {
            AppPowerGroup state = new AppPowerGroup();
            state.selected = false;
            state.type = 5;
            phoneStates.add(state);
        }
        return phoneStates;
    }

    // Checks the system flag bit of the package's application info.
    public boolean isSystemApp(PackageInfo pInfo) {
        if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
            return true;
        return false;
    }

    // Checks the updated-system-app flag bit, so a system app updated by the user also counts as
    // system.
    public boolean isSystemUpdateApp(PackageInfo pInfo) {
        if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
            return true;
        return false;
    }

    // Does nothing while navigationLocked is set. For the listed entry points, the main screen is
    // brought forward with clear-top before this one finishes, so going back leads to the app's
    // home screen.
    @Override
    public void onBackPressed() {
        if (!navigationLocked) {
            Intent intent = getIntent();
            int intentType = intent.getIntExtra("widgetActivity", 0);
            if ((intentType == 1)
                    || "drifter".equals(fromSource) || "toolbar".equals(fromSource) || "widget".equals(fromSource) || "BatteryGuideActivity".equals(fromSource)
                    || "lowBatteryAlertWindow".equals(fromSource) || "splash".equals(fromSource)
                    || "swipe".equals(fromSource)) {
                Intent i = new Intent(this, Main2Activity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

            finish();
        }
    }

    // The order matters: the service is bound before startScan, whose thread waits up to 2 s for
    // it. The views and saveButton are looked up before startScan, which changes their visibility.
    // The icon animation listener is attached before the background thread sends the first icon
    // batch.
    @SuppressLint({ "StringFormatInvalid", "StringFormatMatches" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);
        Analytics.flurryFunction("省电界面", getIntent().getStringExtra("click_from"));
        fromSource = getIntent().getStringExtra("from");
        mPkg = getIntent().getStringExtra("ignorePkg");
        // onNewIntent is called by hand so the starting intent goes through the same handling as a
        // later one.
        onNewIntent(getIntent());
        bindService(new Intent(this, PowerBatteryRemoteService.class),
                remoteConnection, Context.BIND_AUTO_CREATE);

        app = (PBApplication) getApplication();
        normalSelected = false;

        batteryCapacity = DeviceUtils.getBatteryCapacity(app);

        fullChargedHour = (TextView) findViewById(R.id.text_full_charged_hour);
        fullChargedHourUnit = (TextView) findViewById(R.id.text_hour_unit_activity_main);
        fullChargedMinute = (TextView) findViewById(R.id.text_full_charged_minute);
        detectionText = (TextView) findViewById(R.id.detection_in);
        detectionText.setText("");
        scanProgress = (TextView) findViewById(R.id.scan_progress);
        scanProgress.setText("0");

        appIcons.add((ImageView) findViewById(R.id.app_icon_11));
        appIcons.add((ImageView) findViewById(R.id.app_icon_12));
        appIcons.add((ImageView) findViewById(R.id.app_icon_13));
        appIcons.add((ImageView) findViewById(R.id.app_icon_14));
        appIcons.add((ImageView) findViewById(R.id.app_icon_15));
        appIcons.add((ImageView) findViewById(R.id.app_icon_21));
        appIcons.add((ImageView) findViewById(R.id.app_icon_22));
        appIcons.add((ImageView) findViewById(R.id.app_icon_23));
        appIcons.add((ImageView) findViewById(R.id.app_icon_24));
        appIcons.add((ImageView) findViewById(R.id.app_icon_25));
        appOval = findViewById(R.id.v_app_oval);
        switchOval = findViewById(R.id.v_switch_oval);

        scanCircle = (ScanCircleView) findViewById(R.id.scv_scan);
        scanIcon = findViewById(R.id.ll_scan_icon);
        scanIcon.setVisibility(View.INVISIBLE);
        scanCircle.startAnima();

        Animation listItemAnimation = AnimationUtils.loadAnimation(this,
                R.anim.anima_battery_saver_scanning);
        listAnimation = new LayoutAnimationController(listItemAnimation);
        listAnimation.setOrder(LayoutAnimationController.ORDER_NORMAL);
        listAnimation.setDelay(1);

        screenSaveOption = findViewById(R.id.opScreenSave);
        brightScreenOption = findViewById(R.id.opBrightScreen);
        brightnessOption = findViewById(R.id.opBrightness);
        autoStartOption = findViewById(R.id.opAutoStart);
        backgroundAppOption = findViewById(R.id.opoBackgroundApp);

        ((TextView) screenSaveOption.findViewById(R.id.item_name))
                .setText(getString(R.string.scan_bluetooth));
        ((TextView) brightScreenOption.findViewById(R.id.item_name))
                .setText(getString(R.string.scan_mobile_data));
        ((TextView) brightnessOption.findViewById(R.id.item_name))
                .setText(getString(R.string.scan_screen_light));
        ((TextView) autoStartOption.findViewById(R.id.item_name))
                .setText(getString(R.string.scan_screen_time_out));
        ((TextView) backgroundAppOption.findViewById(R.id.item_name))
                .setText(getString(R.string.scan_sync));

        optionViews = new ArrayList<View>();
        optionViews.add(screenSaveOption);
        optionViews.add(brightScreenOption);
        optionViews.add(brightnessOption);
        optionViews.add(autoStartOption);
        optionViews.add(backgroundAppOption);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        int[] screenSaveOptionValues = new int[2];
        screenSaveOption.getLocationOnScreen(screenSaveOptionValues);
        int leftX = screenSaveOptionValues[0];
        int topY = screenSaveOptionValues[1];
        // Both slides move the view left by one screen width from the first option's position on
        // screen; fillAfter keeps each view in its end position until the view's animation is
        // cleared.
        slideInAnimation = new TranslateAnimation(leftX, leftX - screenWidth,
                topY, topY);
        slideInAnimation.setDuration(400);
        slideInAnimation.setFillAfter(true);
        slideOutAnimation = new TranslateAnimation(leftX, leftX - screenWidth,
                topY, topY);
        slideOutAnimation.setDuration(400);
        slideOutAnimation.setFillAfter(true);

        // Animates the top padding of the percentage from 40dp to 0 over 200 ms; startOptionScan
        // attaches its listeners.
        headerAnimator = ValueAnimator.ofInt(BatteryUtils.dpToPx(this, 40), 0);
        headerAnimator.setDuration(200);

        // Each app icon grows from nothing about its centre in 110 ms and then returns to normal,
        // since fillAfter is false.
        iconScaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        iconScaleAnimation.setDuration(110);
        iconScaleAnimation.setFillAfter(false);

        iconIndex = 0;
        // Chains the icons. Each end starts the next icon; after the tenth, the chain moves to the
        // phone-setting phase if every package icon has been loaded, and otherwise loads the next
        // batch.
        iconScaleAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (iconIndex < appIcons.size()) {
                    appIcons.get(iconIndex).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconIndex++;
                if (iconIndex < appIcons.size()) {
                    appIcons.get(iconIndex - 1).clearAnimation();
                    appIcons.get(iconIndex).startAnimation(
                            iconScaleAnimation);
                } else if (ignoreListEnabled) {
                    uiHandler.sendEmptyMessage(2);
                } else {
                    loadAppIcons();
                }
            }
        });
        // Start time for uploadScanStatus, which reports the elapsed whole seconds.
        scanStartTime = System.currentTimeMillis();

        // Lists the user apps off the main thread, then starts the 0 to 9 counter and, 1200 ms
        // later, the icon batches and the climb to 70.
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<PackageInfo> packageInfos = getInstalledUserApps();
                for (PackageInfo packageInfo : packageInfos) {
                    scannedPackages.add(packageInfo.packageName);
                }
                uiHandler.sendEmptyMessage(9);
                uiHandler.sendEmptyMessageDelayed(0, 1200);
            }
        }).start();

        moreIcon = (ImageView) findViewById(R.id.icon_more);
        BatteryUtils.setSvg(moreIcon, this, R.xml.more_icon, 24.0F);

        batteryLayout = (LinearLayout) findViewById(R.id.LinearLayout_battery);

        saveButton = (Button) findViewById(R.id.bt_saver);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plain save sets autoOptimize to false, so startSave takes the boost-window
                // path without checking permissions.
                if (scanning) {
                    Toast.makeText(BatterySaverActivity.this,
                            R.string.scan_not_finished, Toast.LENGTH_LONG)
                            .show();
                } else {
                    autoOptimize = false;
                    startSave();
                }
            }
        });
        normalButton = (TextView) findViewById(R.id.bt_Normal);
        normalButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normal mode sets normalSelected, which makes later taps on the strong button do
                // nothing.
                autoOptimize = true;
                normalMode = true;
                normalSelected = true;
                startSave();
            }
        });
        strongButton = (TextView) findViewById(R.id.bt_Strong);
        strongButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!normalSelected) {
                    autoOptimize = true;
                    normalMode = false;
                    startSave();
                }
            }
        });
        (findViewById(R.id.action_title)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!navigationLocked) {
                    onBackPressed();
                }
            }
        });

        findViewById(R.id.battery_saver_titleimg_add).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!navigationLocked) {
                            // The whitelist screen and the intro dialog open only after every
                            // package icon has been loaded.
                            if (ignoreListEnabled) {
                                startActivity(new Intent(BatterySaverActivity.this,
                                        AppIgnoreListActivity.class));
                            }
                        }
                    }
                });
        findViewById(R.id.battery_saver_titleimg_introduce)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!navigationLocked) {
                            if (ignoreListEnabled) {
                                BatterySaverIntroDialog dialog = new BatterySaverIntroDialog(
                                        BatterySaverActivity.this);
                                dialog.show();
                            }
                        }
                    }
                });

        batteryReceived = false;
        // startScan needs saveButton and batteryLayout, which are looked up just above.
        startScan();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getIntent().hasExtra("from")) {
            final NotificationInfoReporter logReporter = new NotificationInfoReporter(
                    this);
            String type = getIntent().getStringExtra("from");
            // Each notification source reports to the server at once, and its tap event is logged
            // 300 ms later.
            if ("low_battery_system".equals(type)) {
                logReporter
                        .sendNotificationInfoToServer(
                                "notification_low_battery_custom", "2");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FlurryAgent
                                .logEvent("notification_low_battery_custom_clicked");
                    }
                }, 300);

            } else if ("low_battery_custom".equals(type)) {
                logReporter
                        .sendNotificationInfoToServer(
                                "notification_low_battery_system", "2");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FlurryAgent
                                .logEvent("notification_low_battery_system_clicked");
                    }
                }, 300);
            }
        }

        // A default single-entry network list keeps loadBoostAd from returning early.
        if ((adNetworks == null || adNetworks.size() == 0)) {
            adNetworks = new ArrayList<>();
            adNetworks.add("admob");
        }
    }

    // Sets the clean flags and raises the overlay check id so that running loops stop, unbinds the
    // service and unregisters from the event bus. It then frees the adapter and empties
    // scanResults. It also broadcasts an update action.
    @Override
    protected void onDestroy() {
        if (scanCircle != null) {
            scanCircle.stopAnima();
        }
        Intent i = new Intent("com.fentedex.battery.update");
        sendBroadcast(i);
        unbindService(remoteConnection);
        cleanDone = true;
        threadDone = true;
        animationDone = true;
        overlayCheckId++;
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (whiteListAdapter != null) {
            whiteListAdapter.recycle();
        }
        if (scanResults != null) {
            scanResults.clear();
        }
    }

    // Whitelist and package events arrive on the main thread, so they can change scanResults and
    // the adapter directly.
    public void onEventMainThread(WhiteListAddEvent event) {
        whiteListCallback.onWhiteListAdd(event.packageName);
    }

    public void onEventMainThread(WhiteListDeleteEvent event) {
        whiteListCallback.onWhiteListDelete(event.packageName);
    }

    public void onEventMainThread(PackageChangedEvent event) {
        whiteListCallback.ignoreOnce(event.packageName);
    }

    // The battery receiver is registered only while the screen is resumed, matching the
    // registration in onResume.
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (whiteListAdapter != null) {
            whiteListAdapter.notifyDataSetChanged();
        }
        // The battery-changed broadcast is sticky, so registering delivers the current state right
        // away and the time estimate refreshes on every resume.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Returning to the screen after an accessibility request counts as granted, which stops
        // the checkBoostPermission loop.
        if (permissionRequested) {
            accessibilityGranted = true;
        }
    }

    // Starts the overlay poller before opening the system overlay settings, so the save can go on
    // as soon as the permission is granted there.
    @Override
    public void openPopupWindow() {
        checkDrawOverlaysPermission();
        Intent intent = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    // Opens the permission guide screen, marks the request, starts the accessibility poller and
    // posts an event about notification settings.
    @Override
    public void opensystemsting() {
        startActivity(new Intent(BatterySaverActivity.this, PowerBoostPermissionActivity.class));
        permissionRequested = true;
        accessibilityGranted = false;
        checkBoostPermission();
        EventBus.getDefault().post(new NotificationSettingsEvent());
    }

    // Resets the save button for the scan, then builds scanResults on a thread: a count-0
    // running-app entry if any apps qualify, followed by message 2 for the phone settings.
    // Failures are only printed, so no message is sent in that case.
    public void startScan() {
        scanning = true;
        if (!isSupportAccessibility()) {
            saveButton.setVisibility(View.VISIBLE);
            batteryLayout.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
        saveButton.setText(R.string.scanning);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    scanResults = new ArrayList<TaskResultWrapper>();
                    List<AppPowerItem> appPowerList = loadWhiteListRunningApps();
                    if (appPowerList != null && appPowerList.size() > 0) {
                        TaskResultWrapper wrapper = new TaskResultWrapper();
                        SimpleRecord simpleRecord = new SimpleRecord();
                        simpleRecord.count = 0;
                        wrapper.setContent(simpleRecord);
                        AppPowerGroup group = new AppPowerGroup();
                        group.type = 0;
                        group.items = appPowerList;
                        ContentHolder<AppPowerGroup> data = new ContentHolder<AppPowerGroup>();
                        data.setContent(group);
                        wrapper.add(data);

                        scanResults.add(wrapper);
                    }
                    mainHandler.sendEmptyMessage(2);

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();
    }

    // Reports the whole seconds since scanStartTime, so 12,700 ms is sent as 12, together with the
    // number of scanned packages, off the main thread.
    public void uploadScanStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int time = (int) ((System.currentTimeMillis() - scanStartTime) / 1000);
                    LockerServerApi.uploadScanStatus(BatterySaverActivity.this, time,
                            scannedPackages.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    // Callbacks from the app grid adapter and the event handlers for whitelist and ignore changes;
    // the handling lives in whiteListCallback.
    public interface WhiteListListener {
        void ignoreOnce(String packageName);

        void onWhiteListAdd(String packageName);

        void onWhiteListDelete(String packageName);
    }
}
