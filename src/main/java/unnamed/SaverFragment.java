/*
 * Drives the battery-saver main page: it shows level, temperature, voltage and a charge or
 * discharge time estimate from battery broadcasts, the protection and saver-mode status read
 * through the activity's remote battery service, and a scan result that flips a card and tints the
 * optimize button. onCreateView binds views once and may request a native ad;
 * onFragmentFirstVisible creates the executor, handler and flip animators that onResume and
 * scanApp need. Each onResume replays the arc animation, resets the cards and, when the last save
 * was over ten minutes ago, runs scanApp on a single background thread. The scan posts a count to
 * ScanHandler on the thread it was created on, which shows the result at once or parks it in
 * pendingShowResult and pendingCount until onFragmentVisibleChange reports the page visible. The
 * receiver registered in onStart and removed in onStop keeps batteryLevel, isCharging and
 * temperature current.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatteryCoolingActivity;
import com.fentedex.battery.activity.BatterySaverActivity;
import com.fentedex.battery.activity.DetailsActivity;
import com.fentedex.battery.activity.Main2Activity;
import com.fentedex.battery.activity.PowerProtectActivity;
import com.fentedex.battery.activity.SaverActivity;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.view.ArcRoundView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements OnClickListener so one onClick serves every clickable card wired in onCreateView.
 */
public final class SaverFragment extends BaseFragment implements View.OnClickListener {
    /**
     * What-code shared by scanRunnable and ScanHandler for a scan-count message; msg.obj then
     * carries an Integer.
     */
    private static final int MSG_WHAT_SCAN_RUNNING_APPS = 18;
    private TextView hourText;
    private TextView hourUnitText;
    private TextView minuteText;
    private TextView minuteUnitText;
    private TextView chargeCompleteText;
    private TextView chargingText;
    private TextView protectStatusText;
    private TextView protectBtnText;
    private View optimizeCompleteView;
    private TextView saveModeStatusText;
    private TextView saverModeBtnText;
    /**
     * Endpoints of the optimize button tint animation, loaded from resources in onCreateView.
     */
    private int startColor;
    private int endColor;
    /**
     * Last level in percent from the battery broadcast, 0 until the first one;
     * ProgressUpdateListener reads it to pick where the arc settles.
     */
    int batteryLevel;
    /**
     * Reading before any Fahrenheit conversion; 0 means no reading yet, which onResume shows as
     * N/A.
     */
    private int temperature;
    /**
     * Created in onFragmentFirstVisible; scanRunnable posts to it from the executor thread.
     */
    private ScanHandler scanHandler;
    /**
     * Package names from the service; keeps its previous value when the service is still
     * unconnected after polling.
     */
    private List<String> whiteList;
    /**
     * Kept in a field so onResume can cancel a running tint.
     */
    private ValueAnimator colorAnimator;
    /**
     * Single-thread executor created on first visibility; until then scanApp does nothing.
     */
    private ExecutorService executor;
    /**
     * Result held back when a scan finishes while the page is hidden; onFragmentVisibleChange
     * shows it and clears both fields, and scanApp clears them when a new scan starts.
     */
    private volatile boolean pendingShowResult;
    private volatile int pendingCount;
    /**
     * Written by onFragmentVisibleChange and read by ScanHandler to choose between showing a
     * result now and parking it.
     */
    private boolean isFragmentVisible;
    /**
     * Replaced by ProgressUpdateListener with the settle-down animator once the fill-up ends.
     */
    ValueAnimator progressAnimator;
    /**
     * Made visible by HuaweiAdListener when an ad arrives.
     */
    RelativeLayout adLayout;
    NativeAdLoader nativeAdLoader;

    /**
     * Delivers scan counts to the fragment on the looper it was created with; the fragment is held
     * through a WeakReference, so a message arriving after the fragment is gone is dropped, as is
     * one arriving while its activity is missing or finishing.
     */
    public static final class ScanHandler extends Handler {
        private WeakReference<SaverFragment> mActivity;

        public ScanHandler(SaverFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SaverFragment activity = mActivity.get();
            if (activity != null) {
                if (activity.getActivity() == null || activity.getActivity().isFinishing()) {
                } else {
                    switch (msg.what) {
                        case MSG_WHAT_SCAN_RUNNING_APPS:
                            // msg.obj is the running-app count boxed by scanRunnable.
                            int scanAppNumber = (Integer) msg.obj;
                            int optimizeCount = activity.getOptimizeCount();
                            // Adds the settings-based count, e.g. 3 running apps and 2 settings
                            // give 5.
                            int totalOptimizeCount = scanAppNumber + optimizeCount;
                            if (totalOptimizeCount > 0) {
                                // Visible: show now; isScanning stays true until the color
                                // animation started by showOptimizeResult ends or is cancelled.
                                if (activity.isFragmentVisible) {
                                    activity.pendingShowResult = false;
                                    activity.pendingCount = 0;
                                    activity.showOptimizeResult(totalOptimizeCount);
                                } else {
                                    // Hidden: park the total for onFragmentVisibleChange and
                                    // unlock the save button now, since no animation runs to clear
                                    // isScanning.
                                    activity.pendingShowResult = true;
                                    activity.pendingCount = totalOptimizeCount;
                                    activity.isScanning = false;
                                    activity.saveButton.setEnabled(true);
                                }
                            } else {
                                // Nothing to optimize: save stays disabled and the complete view
                                // replaces the optimize button.
                                activity.pendingShowResult = false;
                                activity.pendingCount = 0;
                                activity.isScanning = false;
                                activity.saveButton.setEnabled(false);
                                activity.optimizeButton.setVisibility(View.GONE);
                                activity.optimizeCompleteView.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reads every saver mode from the activity's remote service; any exception, including the
     * NullPointerException from an unconnected service, is printed and yields null, which
     * getActiveModeName treats as no active mode.
     */
    private List<SaverModeBean> loadSaverModes() {
        List<SaverModeBean> modes = null;

        try {
            modes = ((Main2Activity) getActivity()).remoteService.findAllSaverMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return modes;
    }

    /**
     * Shows both card includes, writes the count into the apps card and flips by running the out
     * animator on the charging card and the in animator on the apps card together; targets are set
     * on every call because the same AnimatorSets are reused. The color animation started last is
     * what later clears isScanning, and an exception leaves the later steps unrun.
     */
    private void showOptimizeResult(int countNumber) {
        try {
            chargeInclude.setVisibility(View.VISIBLE);
            appsInclude.setVisibility(View.VISIBLE);
            TextView txt = (TextView) appsInclude.findViewById(R.id.app_number);
            txt.setText(String.valueOf(countNumber));
            outAnimator.setTarget(chargingCard);
            inAnimator.setTarget(appsCard);
            outAnimator.start();
            inAnimator.start();
            isFlipped = true;
            startColorAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the whole list without breaking, so when several modes are enabled the last one wins;
     * returns null when the list is null, empty or has none enabled.
     */
    private String getActiveModeName() {
        String activeModeName = null;
        if (saverModes != null) {
            for (int i = 0; i < saverModes.size(); i++) {
                if (saverModes.get(i).enabled) {
                    activeModeName = getCustomModeName(saverModes.get(i), i);
                }
            }
        }
        return activeModeName;
    }

    /**
     * Maps a mode to its label by type and list position: type 1 gets the default-mode string,
     * type 0 at index 0, 1 or 2 gets the prolong, general or sleep string, and anything else, such
     * as type 0 at index 3, keeps the bean's own name.
     */
    private String getCustomModeName(SaverModeBean modeBean, int index) {
        String name = modeBean.name;

        if (modeBean.type == 1) {
            name = getString(R.string.default_mode);
        } else if (modeBean.type == 0) {
            switch (index) {
                case 0:
                    name = getString(R.string.prolong);
                    break;

                case 1:
                    name = getString(R.string.general);
                    break;

                case 2:
                    name = getString(R.string.sleep);
                    break;
            }
        }

        return name;
    }

    /**
     * Runs on the executor thread; returns null when the activity is gone, otherwise polls for the
     * remote service, refreshes the white list from it and passes it to RunningAppUtil along with
     * the activity.
     */
    private List<AppPowerItem> loadRunningApps() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }

        IBatteryService service = ((Main2Activity) getActivity()).remoteService;
        int serviceStatusCode = 1;

        try {
            // Wait for the service connection for a short while
            while (service == null && ++serviceStatusCode < 20) {
                // serviceStatusCode runs 2 through 19, so at most 18 sleeps of 100 ms, about 1.8
                // s, before giving up.
                SystemClock.sleep(100);
                service = ((Main2Activity) getActivity()).remoteService;
            }
            // If still unconnected, whiteList keeps its previous value, null before the first
            // successful read.
            if (service != null) {
                whiteList = service.findAllWhiteListPkgName();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return RunningAppUtil.getRunningAppData(getActivity(), whiteList);
    }

    /**
     * Tints the optimize button from startColor to endColor over 1200 ms; ArgbEvaluator
     * interpolates each channel, so at fraction 0.5 each channel sits halfway between the two.
     * Ending and being cancelled (onResume cancels it) both clear isScanning and re-enable the
     * save button, closing the scan cycle begun in scanApp.
     */
    private void startColorAnimation() {
        colorAnimator = ValueAnimator.ofFloat(0, 1);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (Float) valueAnimator.getAnimatedValue();
                // mutate() gives this view its own drawable state so the tint does not spread to
                // other views sharing the same background resource.
                GradientDrawable backgroundDrawable = (GradientDrawable) optimizeButton.getBackground().mutate();
                backgroundDrawable.setColor((Integer) argbEvaluator.evaluate(fraction, startColor,
                        endColor));
            }
        });
        colorAnimator.setDuration(1200);
        colorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                isScanning = false;
                saveButton.setEnabled(true);

            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                isScanning = false;
                saveButton.setEnabled(true);
            }
        });
        colorAnimator.start();
    }

    public static SaverFragment newInstance() {
        SaverFragment fragment = new SaverFragment();

        return fragment;
    }

    /**
     * Reloaded on every onResume.
     */
    private List<SaverModeBean> saverModes = null;
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private boolean isCharging = false;
    /**
     * Set by scanApp and cleared by ScanHandler or the color animation's end or cancel; guards
     * scanApp against starting a second scan.
     */
    private volatile boolean isScanning = false;

    /**
     * Routes clicks from the cards wired in onCreateView; the save button first plays a
     * full-screen transition grown from the optimize button and launches the saver activity only
     * when that transition ends.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {

            case R.id.saver_mode_layout:
                intent = new Intent(getActivity(), SaverActivity.class);
                startActivity(intent);
                break;

            case R.id.protect_layout:
                intent = new Intent(getActivity(), PowerProtectActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_battery_cooler:
                intent = new Intent(getActivity(), BatteryCoolingActivity.class);
                intent.putExtra("overheating.from_where", "main_page");
                intent.putExtra("click_from", "SaverFragment");
                startActivity(intent);
                break;

            case R.id.btn_voltage:
                intent = new Intent(getActivity(), DetailsActivity.class);
                startActivity(intent);
                break;


            case R.id.ll_save:
                ActivityTransition.fullActivity(getActivity(), optimizeButton).
                        colorOrImageRes(R.color.main_bg_color).go(new ActivityTransition.TransitionListener() {
                    @Override
                    public void onAnimationEnd() {
                        Intent intent = new Intent(getActivity(), BatterySaverActivity.class);
                        intent.putExtra("click_from", "SaverFragment");
                        startActivity(intent);
                    }
                });
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Provider names in priority order, filled in onCreateView, with a one-entry huawei list as
     * the fallback.
     */
    private List<String> adPriorityList;
    private int adIndex = 0;
    /**
     * Time of the last ad request in epoch milliseconds; 0 lets the first request through.
     */
    private long lastAdLoadTime = 0L;
    /**
     * Looked up again by HuaweiAdListener from the current view before use.
     */
    LinearLayout huaweiAdContainer;

    /**
     * Only the first entry of adPriorityList is ever tried, since adIndex is reset to 0 first. An
     * entry of huawei builds a fresh loader and requests one native ad, with lastAdLoadTime
     * stamped when the request is sent, not when an ad arrives. Every exception is swallowed.
     */
    public void getPriorityAd() {
        try {
            adIndex = 0;
            if (adIndex < adPriorityList.size()) {
                String string = "huawei";
                try {
                    // Falls back to huawei if the lookup throws.
                    string = adPriorityList.get(adIndex);
                } catch (Exception e) {
                }
                if ("huawei".equalsIgnoreCase(string)) {
                    // 1000L * 60 is 60000 ms, so e.g. a call 45 s after the last request does
                    // nothing.
                    if (System.currentTimeMillis() - lastAdLoadTime > 1000L * 60) {
                        nativeAdLoader = new NativeAdLoader.Builder(getActivity(), "AD_SLOT_ID_PLACEHOLDER")
                                .setNativeAdLoadedListener(new HuaweiAdListener(this)).build();
                        nativeAdLoader.loadAd(new AdParam.Builder().build());
                        lastAdLoadTime = System.currentTimeMillis();
                    }
                } else if ("none".equalsIgnoreCase(string)) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Last ad delivered while the view existed.
     */
    NativeAd nativeAd;
    private ArcRoundView appsArc;
    ArcRoundView chargeArc;
    private View saveButton;
    private View chargeInclude;
    private View appsInclude;
    private View timeLayout;
    private View protectLayout;
    private View saverModeLayout;
    private View coolerButton;
    private View voltageButton;
    private View optimizeButton;
    private View rootView;
    private FrameLayout container;
    private View chargingCard;
    private View appsCard;
    /**
     * Flip animators loaded on first visibility; null before then, which onResume checks before
     * cancelling.
     */
    private AnimatorSet outAnimator;
    private AnimatorSet inAnimator;
    private boolean isFlipped;
    private TextView levelText;
    private TextView temperatureText;
    private TextView voltageText;

    /**
     * Inflates and binds only on the first call; later calls return the same cached rootView, so
     * fields set here survive view re-creation. The ad request at the end runs on every call, but
     * only when the activity reports this fragment at index 0, and getPriorityAd's 60 s throttle
     * limits repeats.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_saver, null);
            saveButton = rootView.findViewById(R.id.ll_save);
            saveButton.setOnClickListener(this);
            adLayout = (RelativeLayout) rootView.findViewById(R.id.save_ad_layout);
            protectLayout = rootView.findViewById(R.id.protect_layout);
            protectLayout.setOnClickListener(this);
            saveModeStatusText = (TextView) rootView.findViewById(R.id.save_mode_status_text);
            saverModeBtnText = (TextView) rootView.findViewById(R.id.saver_mode_btn_text);
            saverModeLayout = rootView.findViewById(R.id.saver_mode_layout);
            saverModeLayout.setOnClickListener(this);
            coolerButton = rootView.findViewById(R.id.btn_battery_cooler);
            coolerButton.setOnClickListener(this);
            voltageButton = rootView.findViewById(R.id.btn_voltage);
            voltageButton.setOnClickListener(this);
            optimizeButton = rootView.findViewById(R.id.btn_optimize);
            optimizeCompleteView = rootView.findViewById(R.id.optimize_complete);
            this.container = (FrameLayout) rootView.findViewById(R.id.saver_fr_container);
            chargeInclude = rootView.findViewById(R.id.saver_charge_include);
            chargingCard = chargeInclude.findViewById(R.id.linear_saver_charging);
            appsInclude = rootView.findViewById(R.id.saver_apps_include);
            appsCard = appsInclude.findViewById(R.id.linear_saver_apps);
            chargeArc = (ArcRoundView) chargeInclude.findViewById(R.id.saver_fragment_arc);
            appsArc = (ArcRoundView) appsInclude.findViewById(R.id.saver_fragment_arc_apps);
            chargingText = (TextView) rootView.findViewById(R.id.text_ischarge);
            timeLayout = rootView.findViewById(R.id.linear_time);
            levelText = (TextView) rootView.findViewById(R.id.electricity);
            temperatureText = (TextView) rootView.findViewById(R.id.temperature_value);
            voltageText = (TextView) rootView.findViewById(R.id.voltage_value);
            hourText = (TextView) rootView.findViewById(R.id.text_hour_activity_main);
            hourUnitText = (TextView) rootView.findViewById(R.id.text_hour_unit_activity_main);
            minuteText = (TextView) rootView.findViewById(R.id.text_minute_activity_main);
            minuteUnitText = (TextView) rootView.findViewById(R.id.text_minute_unit_activity_main);
            chargeCompleteText = (TextView) rootView.findViewById(R.id.tv_charge_complete);
            protectBtnText = (TextView) rootView.findViewById(R.id.protect_btn_text);
            protectStatusText = (TextView) rootView.findViewById(R.id.protect_status_text);
            chargeArc.setBgCircleColor(Color.parseColor("#8000C37C"));
            chargeArc.setProgressColor(Color.parseColor("#00C37C"));
            appsArc.setBgCircleColor(Color.parseColor("#80EB4040"));
            appsArc.setProgressColor(Color.parseColor("#EB4040"));
            // Tint endpoints read by startColorAnimation.
            startColor = getResources().getColor(R.color.progress_green);
            endColor = getResources().getColor(R.color.new_battery_red);
            try {
                // Priority list for the main page slot; any failure is printed and falls through
                // to the default below.
                adPriorityList = PriorityListManager.initInstance(getActivity().getApplicationContext(), (PBApplication) getActivity().getApplication()).getPriorityList(getActivity().getApplicationContext(), "MAIN_PAGE");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty list becomes a single huawei entry, so getPriorityAd has an entry to
            // read.
            if (adPriorityList == null || adPriorityList.size() == 0) {
                adPriorityList = new ArrayList<>();
                adPriorityList.add("huawei");
            }
            huaweiAdContainer = (LinearLayout) rootView.findViewById(R.id.layout_huawei);
        }

        Main2Activity activity = (Main2Activity) getActivity();
        // Casts without a type check, so the host must be Main2Activity.
        if (activity.currentFragmentIndex() == 0) {
            getPriorityAd();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unregisters the receiver in case onStop skipped it because the activity was finishing; if it
     * is already unregistered, Android throws IllegalArgumentException, which the empty catch
     * absorbs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (null != getActivity()) {
                getActivity().unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the state that onResume and scanApp depend on: the single-thread executor,
     * ScanHandler bound to the current thread's looper, and the flip AnimatorSets.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        executor = Executors.newSingleThreadExecutor();

        scanHandler = new ScanHandler(this);
        outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_out);
        inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_in);
        // Camera distance is density times 16000 for both cards, e.g. 48000 at density 3, which
        // sets how much perspective the Y-axis flip shows.
        float scale = getActivity().getResources().getDisplayMetrics().density * 16000;
        chargingCard.setCameraDistance(scale);
        appsCard.setCameraDistance(scale);
    }

    /**
     * Records visibility for ScanHandler. On becoming visible while charging at 100%, asks the
     * service whether the trickle phase is done, falling back to the stored trickle_is_finish flag
     * when the service is absent or throws, and if so swaps the time display for the complete
     * text; then shows any result parked while hidden.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        isFragmentVisible = isVisible;
        if (isVisible) {
            if (getActivity() != null && !getActivity().isFinishing() && isCharging) {
                if (isCharging && batteryLevel == 100) {
                    boolean trickleIsFinish = false;
                    IBatteryService connectIBatteryService = ((Main2Activity) getActivity()).remoteService;
                    try {
                        if (connectIBatteryService != null) {
                            trickleIsFinish = connectIBatteryService.getTrickleIsFinish();
                        } else {
                            trickleIsFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                        }
                    } catch (Exception e) {
                        trickleIsFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                    }
                    if (trickleIsFinish) {
                        chargingText.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.GONE);
                        chargeCompleteText.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (pendingShowResult && pendingCount > 0) {
                showOptimizeResult(pendingCount);
                pendingShowResult = false;
                pendingCount = 0;
            }
        }
    }

    /**
     * Each resume shows the cached temperature, refreshes protection status, restarts the arc
     * animation, undoes any card flip and tint and decides whether to scan, then refreshes the
     * saver-mode label and may open the auto dialog. The save button is disabled here and
     * re-enabled only by the scan's outcome.
     */
    @Override
    public void onResume() {
        super.onResume();
        // temperature 0 shows N/A; otherwise Celsius or Fahrenheit per the app setting, e.g. 32
        // shows as 32°C.
        temperatureText.setText(temperature != 0 ? (((PBApplication) getActivity().getApplication()).isCelsiusLocal() ? temperature + "°C" : DeviceUtils.temperatureConvert2Fahrenheit(temperature) + "°F") : "N/A");
        checkPowerProtect();
        if (getActivity() != null && !getActivity().isFinishing() && chargingCard != null && optimizeButton != null && optimizeButton != null && optimizeCompleteView != null) {
            try {
                // Fills the arc 0 to 100 over 1500 ms; ProgressUpdateListener then animates back
                // down to batteryLevel.
                progressAnimator = ValueAnimator.ofFloat(0, 100);
                progressAnimator.setDuration(1500);
                progressAnimator.addUpdateListener(new ProgressUpdateListener(this));
                progressAnimator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cancel before resetting the cards so a running flip or tint cannot overwrite the
            // reset; cancelling the tint also clears isScanning through its cancel listener.
            if (outAnimator != null && outAnimator.isRunning()) {
                outAnimator.cancel();
            }
            if (inAnimator != null && inAnimator.isRunning()) {
                inAnimator.cancel();
            }

            if (colorAnimator != null && colorAnimator.isRunning()) {
                colorAnimator.cancel();
            }

            // Rotation 0 and full alpha put the charging card face up again, undoing
            // showOptimizeResult's flip.
            chargingCard.setRotationY(0);
            chargingCard.setAlpha(1);
            appsCard.setRotationY(0);
            appsCard.setAlpha(1f);
            GradientDrawable myGrad = (GradientDrawable) optimizeButton.getBackground().mutate();
            myGrad.setColor(Color.parseColor("#00C37C"));
            saveButton.setEnabled(false);

            // last_save_battery_time is 0 when never saved, so the difference is large and a scan
            // runs.
            long scan_timestamp = SharedPrefsProvider.getLocalStatShared(getActivity()).getLong("last_save_battery_time", 0L);
            long currentTimestamp = System.currentTimeMillis();
            long timeDifference = currentTimestamp - scan_timestamp;

            // 10 * 60 * 1000 is 600000 ms: a save within the last ten minutes, e.g. 4 minutes ago,
            // shows the complete view and skips the scan.
            if (timeDifference <= 10 * 60 * 1000L) {
                optimizeButton.setVisibility(View.GONE);
                optimizeCompleteView.setVisibility(View.VISIBLE);
            } else {
                optimizeButton.setVisibility(View.VISIBLE);
                optimizeCompleteView.setVisibility(View.GONE);
                scanApp();
            }
        }

        // Null when the service call fails, which the label below shows as no active mode.
        saverModes = loadSaverModes();
        String modeName = getActiveModeName();
        if (modeName == null) {
            saveModeStatusText.setVisibility(View.GONE);
            saverModeBtnText.setText(getResources().getString(R.string.enable));
        } else {
            saveModeStatusText.setVisibility(View.VISIBLE);
            saveModeStatusText.setText("(" + modeName + ")");
            saverModeBtnText.setText(getResources().getString(R.string.btn_change));
        }

        // The auto dialog opens only when the saver screen has been entered and the dialog flag is
        // not yet set.
        if (SharedPrefsProvider.getLocalStatShared(getActivity()).getBoolean("is_go_in_battery_saver", false) &&
                !SharedPrefsProvider.getLocalStatShared(getActivity()).getBoolean("is_show_auto_dialog", false)) {
            new AutoDialog(getActivity()).show();
        }

    }

    /**
     * Registers batteryReceiver for the battery broadcast and four app actions at the highest
     * priority; ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state
     * right after registering.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction("com.fentedex.battery.ACTION_MAIN_BOOST");
            intentFilter.addAction("stop_trickle_action");
            intentFilter.addAction("update_countdown_action");
            intentFilter.addAction("apk_download_finished");
            intentFilter.setPriority(Integer.MAX_VALUE);
            // Skipped when the activity is finishing, which onStop mirrors.
            if (null != getActivity() && !getActivity().isFinishing()) {
                getActivity().registerReceiver(batteryReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters while the activity is not finishing (onDestroyView covers the other case), then
     * empties the arc unless a parked result count is waiting.
     */
    @Override
    public void onStop() {
        try {
            if (null != getActivity() && !getActivity().isFinishing()) {
                getActivity().unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pendingCount <= 0) {
            chargeArc.setProgress(0);
        }
        super.onStop();
    }

    /**
     * Handles three actions: battery changes update temperature, voltage, level, charging state
     * and the time estimate; update_countdown_action rewrites the trickle minutes;
     * stop_trickle_action swaps the time display for the complete text. Each returns early when
     * the activity is gone.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                int batteryTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // A missing or zero temperature shows N/A and leaves the temperature field
                // unchanged.
                if (batteryTemp > 0) {
                    // Scale the raw reading down to whole degrees
                    if (batteryTemp > 80) {
                        // e.g. 325 becomes 32, and 3250 becomes 325 then 32; a value of 80 or
                        // below is kept.
                        while (batteryTemp > 80) {
                            batteryTemp /= 10;
                        }
                    }
                    temperature = batteryTemp;
                    temperatureText.setText(((PBApplication) getActivity().getApplicationContext()).isCelsiusLocal() ? batteryTemp + "°C" : (int) DeviceUtils.temperatureConvert2Fahrenheit(batteryTemp) + "°F");
                } else {
                    temperatureText.setText("N/A");
                }

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Full counts as charging here; the trickle check below may turn it off.
                if (status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL) {
                    isCharging = true;
                } else {
                    isCharging = false;
                }

                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                int mVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

                // Converts to percent with integer division, e.g. level 45 on scale 50 gives 90.
                level = (level * 100) / scale;
                batteryLevel = level;
                // Both arcs jump straight to the level without animation.
                chargeArc.setProgress(level);
                appsArc.setProgress(level);
                // Scale the raw voltage down to volts
                double mVolate = mVoltage;
                // e.g. 4123 becomes 412.3, 41.23, then 4.123 and is shown as 4.1V.
                while (mVolate > 10) {
                    mVolate = mVolate / 10;
                }
                voltageText.setText(String.format("%.1fV", mVolate));
                levelText.setText(String.valueOf(level));

                boolean mIsTrickleFinish = false;
                // Same trickle lookup as onFragmentVisibleChange: service first, stored flag when
                // it is absent or throws.
                IBatteryService connectIBatteryService = ((Main2Activity) getActivity()).remoteService;
                try {
                    if (connectIBatteryService != null) {
                        mIsTrickleFinish = connectIBatteryService.getTrickleIsFinish();
                    } else {
                        mIsTrickleFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                    }
                } catch (Exception e) {
                    mIsTrickleFinish = SharedPrefsProvider.getLocalStatShared(getContext()).getBoolean("trickle_is_finish", false);
                }

                // At 100% with trickle done the phone is treated as not charging, which sends it
                // to the plugged branch below and shows the complete text.
                if (level == 100 && mIsTrickleFinish) {
                    isCharging = false;
                }

                if (isCharging) {
                    chargingText.setVisibility(View.VISIBLE);
                    timeLayout.setVisibility(View.VISIBLE);
                    chargeCompleteText.setVisibility(View.GONE);
                    // At 100% only the trickle minutes show: stored trickle_TIME (default 2),
                    // zero-padded for 1 to 9, shown as 2 when negative and as-is for 0 or 10 and
                    // up.
                    if (level == 100) {
                        hourText.setVisibility(View.GONE);
                        hourUnitText.setVisibility(View.GONE);
                        int leftTime = SharedPrefsProvider.getLocalStatShared(context).getInt("trickle_TIME", 2);
                        if (leftTime < 10 && leftTime > 0) {
                            minuteText.setText("0" + String.valueOf(leftTime));
                        } else if (leftTime < 0) {
                            minuteText.setText("2");
                        } else {
                            minuteText.setText(String.valueOf(leftTime));
                        }
                    } else {
                        long chargingTime = 0L;
                        // A missing plugged extra counts as AC.
                        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                        // AC asks getChargingTimeForOnePercent(true), USB and wireless ask it with
                        // false, and any other value leaves chargingTime at 0.
                        switch (plugged) {
                            case BatteryManager.BATTERY_PLUGGED_AC:
                                chargingTime = DeviceUtils.getChargingTimeForOnePercent(true);
                                break;
                            case BatteryManager.BATTERY_PLUGGED_USB:
                            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                                chargingTime = DeviceUtils.getChargingTimeForOnePercent(false);
                                break;
                            default:
                                break;
                        }
                        // Remaining time is the per-percent time times the percent still missing,
                        // e.g. at 80% it is 20 times the per-percent time; element 0 feeds the
                        // hour text and element 1 the minute text.
                        long[] timeArray = BatteryUtils.getHMStringByTime(chargingTime * (100 - level));
                        // Zero hours hides the hour pair; hours and minutes below 10 get a leading
                        // zero, e.g. 7 shows as 07.
                        if (timeArray[0] == 0) {
                            hourText.setVisibility(View.GONE);
                            hourUnitText.setVisibility(View.GONE);
                        } else {
                            if (timeArray[0] < 10) {
                                hourText.setVisibility(View.VISIBLE);
                                hourUnitText.setVisibility(View.VISIBLE);
                                hourText.setText("0" + timeArray[0]);
                            } else {
                                hourText.setVisibility(View.VISIBLE);
                                hourUnitText.setVisibility(View.VISIBLE);
                                hourText.setText(timeArray[0] + "");
                            }
                        }
                        if (timeArray[1] < 10) {
                            minuteText.setText("0" + timeArray[1]);
                        } else {
                            minuteText.setText(timeArray[1] + "");
                        }
                    }
                } else {
                    chargingText.setVisibility(View.GONE);
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                    // Not charging but still plugged means full or trickle done, so the complete
                    // text shows; unplugged shows the discharge estimate.
                    switch (plugged) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                        case BatteryManager.BATTERY_PLUGGED_USB:
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                            timeLayout.setVisibility(View.GONE);
                            chargeCompleteText.setVisibility(View.VISIBLE);
                            break;
                        default:
                            timeLayout.setVisibility(View.VISIBLE);
                            chargeCompleteText.setVisibility(View.GONE);
                            hourText.setVisibility(View.VISIBLE);
                            hourUnitText.setVisibility(View.VISIBLE);
                            long disChargingTime = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getActivity().getApplication());
                            // Remaining runtime is level times the per-percent discharge time,
                            // e.g. at 50% it is 50 times that time.
                            long[] timeArray = BatteryUtils.getHMStringByTime(level * disChargingTime);
                            if (timeArray[0] == 0) {
                                hourText.setVisibility(View.GONE);
                                hourUnitText.setVisibility(View.GONE);
                            } else {
                                if (timeArray[0] < 10) {
                                    hourText.setVisibility(View.VISIBLE);
                                    hourUnitText.setVisibility(View.VISIBLE);
                                    hourText.setText("0" + timeArray[0]);
                                } else {
                                    hourText.setVisibility(View.VISIBLE);
                                    hourUnitText.setVisibility(View.VISIBLE);
                                    hourText.setText(timeArray[0] + "");
                                }
                            }
                            if (timeArray[1] < 10) {
                                minuteText.setText("0" + timeArray[1]);
                            } else {
                                minuteText.setText(timeArray[1] + "");
                            }
                            break;
                    }
                }
            } else if ("update_countdown_action".equals(action)) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A missing extra reads as 0.
                int countdown = intent.getIntExtra("countdown_extra", 0);
                // 0 shows 01, 1 to 9 get a leading zero, a negative value shows 2, and 10 and up
                // show as-is.
                if (countdown == 0) {
                    minuteText.setText("01");
                } else if (countdown < 10 && countdown >= 0) {
                    minuteText.setText("0" + String.valueOf(countdown));
                } else if (countdown < 0) {
                    minuteText.setText("2");
                } else {
                    minuteText.setText(String.valueOf(countdown));
                }
            } else if ("stop_trickle_action".equals(action)) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Trickle stopped: hide the charging text and time and show the complete text.
                chargingText.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                chargeCompleteText.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Runs on the executor, counts running apps and posts the count to scanHandler; any exception,
     * including a null list from loadRunningApps, is swallowed and no message is posted.
     */
    private Runnable scanRunnable = new Runnable() {

        @Override
        public void run() {
            Message msg;

            try {
                msg = new Message();
                msg.what = MSG_WHAT_SCAN_RUNNING_APPS;
                msg.obj = loadRunningApps().size();
                scanHandler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Shows protection on or off from the remote service and returns without change when the
     * activity or service is missing. Colors come from the theme attributes main_enable_color or
     * main_disable_color, falling back to a resource color when the theme lacks them, and each
     * TypedArray is recycled after its single read.
     */
    public void checkPowerProtect() {
        if (getActivity() == null || getActivity().isFinishing() || ((Main2Activity) getActivity()).remoteService == null) {
            return;
        }

        try {
            if (((Main2Activity) getActivity()).remoteService.getProtectStatus()) {
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.main_enable_color});
                int MAIN_ENABLE_COLOR = typedArray.getColor(0, getResources().getColor(R.color.battery_green_light));
                typedArray.recycle();
                protectStatusText.setText(R.string.protecting);
                protectStatusText.setTextColor(MAIN_ENABLE_COLOR);
                protectBtnText.setText(R.string.view_first_card);
                protectBtnText.setTextColor(MAIN_ENABLE_COLOR);
                protectStatusText.setVisibility(View.VISIBLE);
            } else {
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.main_disable_color});
                int MAIN_DISABLE_COLOR = typedArray.getColor(0, getResources().getColor(R.color.battery_orange));
                typedArray.recycle();
                protectStatusText.setText(R.string.unprotected);
                protectStatusText.setTextColor(MAIN_DISABLE_COLOR);
                protectBtnText.setText(R.string.enable);
                protectBtnText.setTextColor(MAIN_DISABLE_COLOR);
                protectStatusText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts settings the saver could change, one point each: auto brightness off, screen timeout
     * over 30000 ms, Bluetooth on, sync on, mobile data on at API 19 and below, and boost charging
     * not enabled. The result ranges 0 to 6, at most 5 above API 19; e.g. manual brightness with
     * Bluetooth on gives 2. Returns 0 when the activity is gone.
     */
    public int getOptimizeCount() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return 0;
        }

        boolean displayBrightness = DeviceUtils.isAutoBrightness(getActivity());
        int screenOffTime = DeviceUtils.getScreenOffTimeout(getActivity());
        boolean bluetoothOn = DeviceUtils.getBluetoothStatus();
        boolean syncOn = DeviceUtils.getSyncStatus(getActivity());

        int optimizeCount = 0;
        if (!displayBrightness) {
            optimizeCount++;
        }
        if (screenOffTime > (30 * 1000)) {
            optimizeCount++;
        }
        if (bluetoothOn) {
            optimizeCount++;
        }
        if (syncOn) {
            optimizeCount++;
        }
        if (Build.VERSION.SDK_INT <= 19) {
            if (DeviceUtils.getMobileDataState(getActivity(), null)) {
                optimizeCount++;
            }
        }

        if (!BatteryUtils.isOpenBoostChargingLocal(getActivity())) {
            optimizeCount++;
        }

        if (optimizeCount < 0) {
            optimizeCount = 0;
        }
        return optimizeCount;
    }


    /**
     * Starts one background scan unless one is running or the executor does not exist yet before
     * first visibility. Clearing the parked result first means a fresh scan replaces one held
     * while hidden; the outcome arrives through ScanHandler.
     */
    public void scanApp() {
        if (!isScanning && executor != null) {
            try {
                isScanning = true;
                pendingShowResult = false;
                pendingCount = 0;
                executor.execute(scanRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
