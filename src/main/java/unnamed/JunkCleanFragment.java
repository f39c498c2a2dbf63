/*
 * Runs a home card screen for junk cleaning, memory, CPU temperature, app locking and a native ad.
 * When the fragment becomes visible and the last clean is more than two hours old, startScan
 * resets state, starts a one-second tick timer on messageHandler, animates the progress arc and
 * posts a StartScanEvent. Scan results arrive as EventBus async events on a background thread and
 * are passed as Messages to messageHandler, which records them on its own thread. The result flip
 * and color animation run only once both the junk result and the timer are done; the junkReady and
 * timerDone flags and a chain of progress animators coordinate this. onResume refreshes the lock
 * card, CPU temperature, memory and storage figures, and click handlers check permissions before
 * opening the matching activity.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.AppLockerPreActivity;
import com.fentedex.battery.activity.ApplockerGuideStep1Activity;
import com.fentedex.battery.activity.CPUCoolerActivity;
import com.fentedex.battery.activity.JunkScanActivity;
import com.fentedex.battery.activity.MemoryBoostActivity;
import com.fentedex.battery.activity.MemoryBoostActivityForAndroidO;
import com.fentedex.battery.bean.JunkSizeBean;
import com.fentedex.battery.view.ArcRoundView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements OnClickListener so onCreateView can register this one instance on the clean, memory,
 * CPU and app-lock cards; onClick then dispatches by view id.
 */
public final class JunkCleanFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private View appLockLayout;
    private View cleanLayout;
    private View memoryLayout;
    private View cpuLayout;
    private TextView memoryUsedText;
    private TextView cpuTempText;
    private TextView cleanButton;
    private TextView cleanCompleteText;
    /**
     * Main progress arc, driven from 0 to 100 by setProgressAnimator; the second arc stays fixed
     * at 100 with a red background set in onCreateView.
     */
    private ArcRoundView greenArcView;
    private ArcRoundView greenArcView2;
    /**
     * The start and end colors of the button fade in startColorAnimation, read from resources in
     * onCreateView.
     */
    private int progressGreen;
    private int colorRed;
    /**
     * Holds the animator most recently created by setProgressAnimator. executeContinueAnimator and
     * executeLastAnimator read its current value, so a scan must have started before either runs.
     */
    private ValueAnimator progressAnimator;

    public JunkCleanFragment() {
    }

    RelativeLayout cleanAdLayout;
    LinearLayout huaweiAdLayout;
    NativeAd nativeAd;
    NativeAdLoader adLoader;
    /**
     * Reset to 0 on every getPriorityAd call, so only the first entry of priorityList is
     * consulted.
     */
    private int priorityIndex = 0;
    /**
     * Time in epoch millis of the last load request; the initial 0 lets the first call pass the
     * two-minute check.
     */
    private long lastAdLoadTime = 0;
    /**
     * Reads the first ad type from priorityList and, for "huawei", requests one native ad at most
     * every two minutes, putting it into the ad layout when it loads. Any exception is caught and
     * ignored.
     */
    public void getPriorityAd() {
        priorityIndex = 0;
        try {
            if (priorityIndex >= priorityList.size()) {
                return;
            }
            String type;
            try {
                type = priorityList.get(priorityIndex);
            } catch (Exception e) {
                type = "huawei";
            }

            if ("huawei".equalsIgnoreCase(type)) {

                // load at most once every two minutes
                if (System.currentTimeMillis() - lastAdLoadTime <= 120000)
                    return;
                // Stamped before the request is made, so a load that fails still waits the full
                // two minutes before the next try.
                lastAdLoadTime = System.currentTimeMillis();

                NativeAdLoader.Builder builder = new NativeAdLoader.Builder(getActivity(), "YOUR_HUAWEI_AD_SLOT_ID");
                builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        Log.d("HUAWEI_AD", "onNativeAdLoaded: ");
                        // The load callback can fire after the fragment's view is gone; without
                        // this check the findViewById call below would run on null.
                        if (getView() == null)
                            return;
                        nativeAd = ad;

                        cleanAdLayout.setVisibility(View.VISIBLE);
                        // Looked up again from the current view rather than using the field set in
                        // onCreateView.
                        huaweiAdLayout = (LinearLayout) getView().findViewById(R.id.layout_huawei);
                        // Inflated with no parent because it is attached by hand to the ad layout
                        // below.
                        NativeView nativeView = (NativeView) getLayoutInflater().inflate(R.layout
                                .huawei_common_native_ad, null);
                        AdViewHelper.populateHuaweiNativeAdView(nativeAd, nativeView);
                        // Clearing first means a later load replaces the previous ad instead of
                        // stacking under it.
                        huaweiAdLayout.removeAllViews();
                        huaweiAdLayout.addView(nativeView);
                        huaweiAdLayout.setVisibility(View.VISIBLE);
                    }
                });
                adLoader = builder.build();
                AdParam adParam = new AdParam.Builder().build();
                adLoader.loadAd(adParam);

            } else if ("none".equalsIgnoreCase(type)) {
                return;
            }
        } catch (Exception e) {
        }
    }
    /**
     * Ordered ad types for the "MAIN_PAGE_CLEAN" placement, filled in onCreateView, with a
     * one-entry fallback.
     */
    private List<String> priorityList;


    /**
     * With this EventBus, onEventAsync methods are delivered on a background thread. ProgressEvent
     * and Note events are received but do nothing here.
     */
    public void onEventAsync(ProgressEvent event) {

    }

    public void onEventAsync(Note event) {
    }

    /**
     * Runs off the main thread, so it only packs the size into a Message for messageHandler to
     * apply. The check skips queuing when the activity is gone or closing. Code 2 is stored as
     * apkSize.
     */
    public void onEventAsync(ADCacheSizeEvent event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Message message = new Message();
        message.what = 2;
        message.obj = event.size;
        messageHandler.sendMessage(message);
    }

    /**
     * Posted as code 1, which the handler stores as cacheSize.
     */
    public void onEventAsync(CacheSizeEvent event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Message message = new Message();
        message.what = 1;
        message.obj = event.size;
        messageHandler.sendMessage(message);
    }


    /**
     * Posted as code 10 carrying the JunkSizeBean; this is the event that can finish a scan.
     */
    public void onEventAsync(JunkScanResultEvent event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Message message = new Message();
        message.what = 10;
        message.obj = event.info;
        messageHandler.sendMessage(message);
    }

    /**
     * The timestamp is posted as code 3, which the handler stores as residualSize.
     */
    public void onEventAsync(TimeRecord event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Message message = new Message();
        message.what = 3;
        message.obj = event.timestamp;
        messageHandler.sendMessage(message);
    }

    /**
     * Partial sizes that are summed into totalSize on every size message; resetState zeroes all
     * four.
     */
    private long cacheSize = 0;
    private long apkSize = 0;
    private long residualSize = 0;
    private long totalSize = 0;
    /**
     * Both flags must be true before executeLastAnimator runs. Whichever of the scan result and
     * the timer finishes second triggers it.
     */
    private boolean junkReady = false;
    private boolean timerDone = false;
    /**
     * Number of one-second ticks before timerDone is set. It also sets the first progress segment
     * in startScan: 10 × 500 = 5000 ms.
     */
    private int maxWaitTicks = 10;
    private int waitTicks = 0;
    /**
     * Set by startScan and cleared by showResult, so each scan shows its result at most once.
     */
    private boolean junkScanning = false;
    private JunkSizeBean junkSize;
    /**
     * Last visibility reported by onFragmentVisibleChange; onResume uses it to decide whether to
     * scan.
     */
    private boolean visible;
    /**
     * Card flip animators loaded in onFragmentFirstVisible. They are null before that, which is
     * why resetState checks for null.
     */
    private AnimatorSet animOut;
    private AnimatorSet animIn;
    private View junkContainer2;
    private View junkContainer;

    // 1-3: partial sizes, 10: junk scan result, 15: one-second scan timer tick
    public Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // Code 0 redraws the lock icons from lockedApps.
                    updateAppLockLayout();
                    break;
                case 1:
                    // Each partial size replaces only its own field before the sum is recomputed,
                    // so order of arrival does not matter. For example, cache 120 and apk 30 with
                    // no residual message yet gives 150.
                    cacheSize = (Long) message.obj;
                    totalSize = cacheSize + apkSize + residualSize;
                    break;
                case 2:
                    apkSize = (Long) message.obj;
                    totalSize = cacheSize + apkSize + residualSize;
                    break;
                case 3:
                    residualSize = (Long) message.obj;
                    totalSize = cacheSize + apkSize + residualSize;
                    break;

                case 10:
                    // The result can arrive before or after the timer. If the timer is already
                    // done the animation finishes now; otherwise case 15 finishes it.
                    junkReady = true;
                    junkSize = (JunkSizeBean) message.obj;
                    if (timerDone){
                        executeLastAnimator();
                    }
                    break;
                case 15:
                    // Trace: startScan posts the first tick at 1 s with waitTicks 0. Ticks at 1
                    // through 10 s raise it to 10 and reschedule. The tick at about 11 s finds 10
                    // not below 10 and sets timerDone, so a result is never shown sooner than
                    // about 11 s after the scan starts.
                    if (waitTicks < maxWaitTicks){
                        waitTicks++;
                        sendEmptyMessageDelayed(15, 1000);
                    }else {
                        timerDone = true;
                        if (junkReady){
                            executeLastAnimator();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Used by the dialog in onClick when this app may not draw overlays; it opens the system
     * overlay-permission screen.
     */
    private OverlayPermissionDialog.OverlayPermissionListener overlayListener = new OverlayPermissionDialog.OverlayPermissionListener() {

        @Override
        public void openPopupWindow() {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // The "package:" URI points the settings screen at this app rather than at the full
            // app list.
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            getActivity().overridePendingTransition(0, 0);
            startActivity(intent);
        }
    };

    /**
     * Returns the display string and, as a side effect, sets hasCpuTemp, which the CPU card's
     * click handler reads.
     */
    public String getCpuTemp() {
        int temper = DeviceUtils.getCpuTemp(getActivity(), LockShowManager.StatSource.LOCAL);

        SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(getActivity());
        long coolerTime = sp.getLong("last_cpu_cooler_time", 0);
        int coolerTemp = sp.getInt("last_cpu_cooler_temp", 0);
        long now = System.currentTimeMillis();
        // Within five minutes (300000 ms) of a cooler run that saved a lower temperature, the
        // saved value is shown. For example, a reading of 45 with 38 saved three minutes ago shows
        // 38; six minutes after the run it shows 45. With no saved run coolerTime is 0, so the
        // window never matches.
        if (now - coolerTime <= 5 * 60 * 1000 && coolerTemp < temper) {
            temper = coolerTemp;
        }

        // A reading of 0 counts as unavailable; hasCpuTemp false makes the CPU card show a toast
        // instead of opening the cooler.
        if (temper == 0) {
            hasCpuTemp = false;
            return "N/A";
        } else {
            hasCpuTemp = true;
            if (((PBApplication) getActivity().getApplication()).isCelsiusLocal()) {
                return temper + "\u2103";
            } else {
                // The cast truncates the converted value rather than rounding it.
                return (int) DeviceUtils.temperatureConvert2Fahrenheit(temper) + "\u2109";
            }
        }
    }

    private boolean hasCpuTemp;

    private String cpuTempValue = "N/A";
    /**
     * True until the first visibility check runs; onResume sets it back to true whenever the
     * fragment resumes while hidden.
     */
    private boolean firstVisit=true;

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        animOut = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_out);
        animIn = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_in);
        float scale = getActivity().getResources().getDisplayMetrics().density;

        // Camera distance is scaled by screen density, for example 16000 × 3 = 48000 at density 3,
        // so the rotationY flip keeps a mild perspective on any screen.
        junkContainer2.setCameraDistance(16000*scale);
        junkContainer.setCameraDistance(16000*scale);
    }
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        visible = isVisible;
        // Only the first time the fragment is shown, or the first time after a hidden resume, does
        // the staleness check run.
        if (isVisible&&firstVisit){
            firstVisit =false;
            SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(getActivity());
            long last = -1;
            last = sp.getLong("last_junkclean_date", 0);
            long curr = System.currentTimeMillis();
            // 7200000 ms is two hours. A last clean three hours ago starts a scan; one an hour ago
            // only tints the button and arc with the enabled color.
            if (curr-last> 7200000L){
                startScan();
            }else{
                buttonBackground.setColor(getActivity().getResources().getColor(R.color.enable_color));
                greenArcView.setBgColor(getActivity().getResources().getColor(R.color.enable_color));
            }
        }
    }

    /**
     * Called from the progress listener when a non-final segment ends. It adds 18 points, capped
     * at 100, and makes each segment 1.5 times longer: 10→60 in 5000 ms, 60→78 in 7500, 78→96 in
     * 11250, 96→100 in 16875. The arc keeps creeping while the scan or timer is still running.
     */
    public void executeContinueAnimator(int duration) {
        float start = (float) progressAnimator.getAnimatedValue();
        float add = 18;
        float curr = start + add;
        if(curr>=100){
            curr=100;
        }
        // Cancelled before it is replaced so the old animator stops driving greenArcView.
        progressAnimator.cancel();

        setProgressAnimator(start, curr, (int) (duration * 1.5));

    }
    /**
     * Called only when both junkReady and timerDone are true. At exactly 100 it shows the result
     * directly; otherwise a 500 ms run to 100 follows, and its listener calls showResult because
     * both flags now hold.
     */
    public void executeLastAnimator() {
        float curr = (float) progressAnimator.getAnimatedValue();
        progressAnimator.cancel();
        if (curr==100){
            showResult();
        }else{
            setProgressAnimator(curr, 100, 500);

        }

    }
    /**
     * Set by the start and end callbacks to stop a second fade from overlapping; a cancel also
     * ends the animator, so the end callback clears it.
     */
    private boolean colorRunning = false;
    private float colorFraction = 0;
    /**
     * Mutated copy of the clean button's background, so color changes stay on this button and do
     * not reach other views sharing the drawable.
     */
    private GradientDrawable buttonBackground;
    private ValueAnimator colorAnimator;
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Fades the button from progressGreen to colorRed over 1600 ms; ArgbEvaluator mixes each of
     * the A, R, G and B channels separately, so fraction 0.5 gives each channel's midpoint.
     */
    private void startColorAnimation() {
        if(colorRunning)
            return;
        colorAnimator = ValueAnimator.ofFloat(0, 1);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                colorFraction = (float) animation.getAnimatedValue();
                int color = (int) argbEvaluator.evaluate(colorFraction, progressGreen, colorRed);
                buttonBackground.setColor(color);
            }
        });
        colorAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                colorRunning = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                colorRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {


            }
        });
        colorAnimator.setDuration(1600);

        if(!colorRunning)
            colorAnimator.start();
    }
    /**
     * resetState must come first: it cancels any running progress animator and clears the flags. A
     * tick is then queued for 1 s, the arc runs 10→60 over 5000 ms, and a StartScanEvent goes out
     * on the default bus. Results return as JunkScanResultEvent and size events.
     */
    private void startScan(){
        resetState();
        junkScanning = true;
        messageHandler.sendEmptyMessageDelayed(15, 1000);
        setProgressAnimator(10,60,maxWaitTicks*500);
        EventBus.getDefault().post(new StartScanEvent());
    }

    /**
     * Restores every scan field and view to its start: both cards unrotated and opaque, the result
     * card hidden, the arc at 0. The views must already be bound by onCreateView.
     */
    private void resetState() {
        cacheSize = 0;
        apkSize = 0;
        residualSize = 0;
        totalSize = 0;
        junkReady = false;
        timerDone = false;
        maxWaitTicks = 10;
        waitTicks = 0;
        junkSize = null;
        if (animIn!=null&&animIn.isStarted()){
            animIn.cancel();
        }
        if (animOut!=null&&animOut.isStarted()){
            animOut.cancel();
        }
        if (colorAnimator!=null&&colorAnimator.isStarted()){
            colorAnimator.cancel();
        }
        greenArcView.setProgress(0);
        junkContainer.setRotationY(0);
        junkContainer.setAlpha(1);
        junkContainer2.setRotationY(0);
        junkContainer2.setAlpha(1);
        junkContainer2.setVisibility(View.GONE);
        // Starting green of the button, the value the color fade later moves away from.
        buttonBackground.setColor(Color.parseColor("#00C37C"));
        if (progressAnimator!=null&&progressAnimator.isStarted()){
            progressAnimator.cancel();
        }
    }

    /**
     * Both the progress listener and executeLastAnimator can call this; the junkScanning check
     * lets only the first call per scan act.
     */
    private void showResult() {
        if (junkScanning){
            junkScanning = false;
            if (junkSize != null && junkSize.size>0){
                junkContainer2.setVisibility(View.VISIBLE);
                junkSizeValue.setText(BatteryUtils.formatSize(junkSize.size)+BatteryUtils.getUnitString(junkSize.size));
                // animOut is only retargeted while the front card is unrotated, so it is never
                // aimed at a card already turned away.
                if (junkContainer.getRotationY()==0){
                    animOut.setTarget(junkContainer);
                }
                animIn.setTarget(junkContainer2);
                // Both start together, so one card turns out while the other turns in.
                animOut.start();
                animIn.start();
                startColorAnimation();
            }else{
                // Nothing to clean: any still-running progress is stopped and the arc is filled to
                // 100.
                if (progressAnimator!=null){
                    if(progressAnimator.isRunning()){
                        progressAnimator.cancel();
                        greenArcView.setProgress(100);
                    }
                }
            }
        }
    }

    // When the target is reached: at 100 show the result once both scan and timer are done,
    // otherwise keep advancing the progress.
    public void setProgressAnimator(float from, final float to, final int duration) {
        // Replaces the field with a new animator. Callers stop the previous one first:
        // executeContinueAnimator and executeLastAnimator cancel it, and startScan does so through
        // resetState.
        progressAnimator = ValueAnimator.ofFloat(from, to);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                greenArcView.setProgress(value);
                // Acts on the frame that reports the target value, which the animator delivers
                // when it finishes.
                if (value == to) {
                    if (to == 100) {
                        // If a flag is still missing at 100 the chain stops here; the later
                        // handler message calls executeLastAnimator, which finds 100 and shows the
                        // result.
                        if (junkReady && timerDone) {
                            showResult();
                        }
                    } else {
                        // A non-final segment starts the next one, passing on this segment's
                        // duration so it can grow by 1.5 times.
                        executeContinueAnimator(duration);
                    }
                }
            }
        });
        progressAnimator.setDuration(duration);
        progressAnimator.start();
    }

    public static JunkCleanFragment newInstance() {
        return new JunkCleanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so events still arrive while the view
        // is rebuilt; each handler checks the activity before queuing work.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLockCard();
        updateCpuTemp();
        // The views exist only after onCreateView, so this block is skipped on an early resume.
        if (cleanButton!=null&&cleanCompleteText!=null){
            SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(getActivity());
            long last = -1;
            last = sp.getLong("last_junkclean_date", 0);
            // A clean within two hours shows the complete state, hides the result card through
            // alpha 0 and disables the clean card so it no longer responds to clicks.
            if (System.currentTimeMillis()-last<=7200000L){
                buttonBackground.setColor(getActivity().getResources().getColor(R.color.enable_color));
                junkContainer.setRotationY(0);
                junkContainer.setAlpha(1);
                junkContainer2.setRotationY(0);
                junkContainer2.setAlpha(0);
                cleanButton.setVisibility(View.GONE);
                cleanCompleteText.setVisibility(View.VISIBLE);
                cleanLayout.setEnabled(false);
            }else{
                cleanButton.setVisibility(View.VISIBLE);
                cleanCompleteText.setVisibility(View.GONE);
                cleanLayout.setEnabled(true);
            }
        }
        updateMemoryUsed();
        updateStorageSize();
        // A visible resume rechecks staleness and clears firstVisit so the visibility callback
        // does not scan again. A hidden resume re-arms firstVisit for the next time it is shown.
        if (visible){
            firstVisit =false;
            SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(getActivity());
            long last = -1;
            last = sp.getLong("last_junkclean_date", 0);
            long curr = System.currentTimeMillis();
            if (curr-last> 7200000L){
                startScan();
            }
        }else{
            firstVisit =true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated tree is cached, so later calls return the same views and the bound fields
        // stay valid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_junkclean, null);
            cleanLayout = rootView.findViewById(R.id.ll_clean);
            cleanLayout.setOnClickListener(this);
            cleanAdLayout = (RelativeLayout) rootView.findViewById(R.id.clean_ad_layout);
            appLockLayout = rootView.findViewById(R.id.applock_layout);
            memoryUsedText = (TextView) rootView.findViewById(R.id.memory_used_size);
            cleanButton = (TextView) rootView.findViewById(R.id.btn_clean);
            cleanCompleteText = (TextView) rootView.findViewById(R.id.clean_complete);
            junkSizeText = (TextView) rootView.findViewById(R.id.junk_size_text);
            buttonBackground = (GradientDrawable) cleanButton.getBackground().mutate();
            progressGreen = getResources().getColor(R.color.progress_green);
            colorRed = getResources().getColor(R.color.new_battery_red);
            memoryLayout = rootView.findViewById(R.id.memory_layout);
            memoryLayout.setOnClickListener(this);
            cpuLayout = rootView.findViewById(R.id.cpu_layout);
            cpuLayout.setOnClickListener(this);
            greenArcView2 = (ArcRoundView) rootView.findViewById(R.id.green_arc_view_2);
            // The second arc is fixed: fully drawn on a red background.
            greenArcView2.setBgColor(getResources().getColor(R.color.new_battery_red));
            greenArcView2.setProgressColor(getResources().getColor(R.color.text_level0));
            greenArcView2.setProgress(100);
            greenArcView = (ArcRoundView) rootView.findViewById(R.id.green_arc_view);
            greenArcView.setBgColor(progressGreen);
            greenArcView.setBgCircleColor(getResources().getColor(R.color.main_bg_color));
            greenArcView.setProgressColor(getResources().getColor(R.color.text_level0));
            // The main arc starts full until a scan's resetState sets it to 0.
            greenArcView.setProgress(100);
            cpuTempText = (TextView) rootView.findViewById(R.id.cpu_temp);
            percentText = (TextView) rootView.findViewById(R.id.tv_percent);
            appLockButton = rootView.findViewById(R.id.app_lock_btn);
            rootView.findViewById(R.id.applock_layout).setOnClickListener(this);
            lockAppIcons =  rootView.findViewById(R.id.ll_lock_app_icons);
            appItem1 = rootView.findViewById(R.id.rl_app_1);
            appItem2 = rootView.findViewById(R.id.rl_app_2);
            appItem3 = rootView.findViewById(R.id.rl_app_3);
            appItem4 = rootView.findViewById(R.id.rl_app_4);
            appItem5 = rootView.findViewById(R.id.rl_app_5);
            appItemMore = rootView.findViewById(R.id.rl_app_more);
            appLogo1 = (ImageView) rootView.findViewById(R.id.app_logo_1);
            appLogo2 = (ImageView) rootView.findViewById(R.id.app_logo_2);
            appLogo3 = (ImageView) rootView.findViewById(R.id.app_logo_3);
            appLogo4 = (ImageView) rootView.findViewById(R.id.app_logo_4);
            appLogo5 = (ImageView) rootView.findViewById(R.id.app_logo_5);
            lockedDescText = (TextView) rootView.findViewById(R.id.tv_locked_des);
            appLockButtonText = (TextView) rootView.findViewById(R.id.app_lock_btn_text);
            junkContainer2 = rootView.findViewById(R.id.junk_clean_fr_container_2);
            junkContainer = rootView.findViewById(R.id.junk_clean_fr_container);
            junkSizeValue = (TextView) rootView.findViewById(R.id.tv_junk_size);
            // A failure to fetch the priority list is logged and falls through to the default
            // below.
            try {
                PriorityListManager manager = PriorityListManager.initInstance(getActivity()
                        .getApplicationContext(), ((PBApplication) getActivity().getApplication()));
                priorityList = manager.getPriorityList(getActivity().getApplicationContext(), "MAIN_PAGE_CLEAN");
            } catch (Exception e){
                e.printStackTrace();
            }

            // A null or empty list becomes a single "admob" entry.
            if (priorityList == null || priorityList.size() == 0) {
                priorityList = new ArrayList<>();
                priorityList.add("admob");
            }
            huaweiAdLayout = (LinearLayout) rootView.findViewById(R.id.layout_huawei);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private View appItem1;
    private View appItem2;
    private ImageView appLogo1;
    private View appItem3;
    private ImageView appLogo2;
    private View appItem4;
    private ImageView appLogo3;
    private View appItem5;
    private ImageView appLogo4;
    private View appItemMore;
    private View lockAppIcons;
    private List<String> lockedApps;
    private ImageView appLogo5;
    private TextView lockedDescText;
    private TextView appLockButtonText;
    private TextView junkSizeText;
    private TextView junkSizeValue;
    private TextView percentText;
    /**
     * Chooses one of three sources for the lock card: apps locked in the local settings, apps
     * picked in the guide settings but not yet enabled, or a suggested list. It sets the texts and
     * button background, fills lockedApps and redraws the icons.
     */
    public void updateLockCard() {
        SharedPreferences sharedPreferences = LockerPreferences.getLocalSettingShared(getActivity());
        SharedPreferences guideSettingShared = LockerPreferences.getGuideSettingShared(getActivity());
        if (sharedPreferences.getBoolean("locker_enable", false)) {
            String lockedAppList = sharedPreferences.getString("locked_apps", "");
            List<String> lockedListCache = new ArrayList<>();
            try {
                // locked_apps holds a JSON array of package names; blank entries are skipped, and
                // an empty or malformed string throws and leaves the list empty.
                JSONArray jArray = new JSONArray(lockedAppList);
                for (int i = 0; i < jArray.length(); i++) {
                    String lockedApp = jArray.getString(i);
                    if (!TextUtils.isEmpty(lockedApp)) {
                        lockedListCache.add(lockedApp);
                    }
                }
            } catch (Exception e1) {
            }
            // With the locker on but nothing locked, icons are hidden and the method returns
            // before lockedApps is touched.
            if (lockedListCache.size()==0) {

                lockedDescText.setText(getString(R.string.app_lock_no_app_lock));
                lockAppIcons.setVisibility(View.GONE);
                appLockButtonText.setText(getString(R.string.app_locke_unprotected));
                appLockButton.setBackground(getResources().getDrawable(R.drawable.btn_arc_enable_yellow_bg));
                return;
            }else{
                lockedDescText.setText(getString(R.string.app_lock_some_app_lock));
                appLockButtonText.setText(getString(R.string.app_locke_protecting));
                appLockButton.setBackground(getResources().getDrawable(R.drawable.btn_arc_enable_bg));
            }
            // The same list is reused and refilled so lockedApps always holds the latest source.
            if (lockedApps == null) {
                lockedApps = new ArrayList<>();
            }else{
                lockedApps.clear();
            }
            lockedApps.addAll(lockedListCache);
            updateAppLockLayout();
        } else if (guideSettingShared.getBoolean("locker_enable", false)) {

            // Reached when the locker is off locally but enabled in the guide settings; that saved
            // selection is shown with an enable button.
            lockedDescText.setText(getString(R.string.app_lock_some_not_save));

            appLockButtonText.setText(getString(R.string.enable));
            appLockButton.setBackground(getResources().getDrawable(R.drawable.btn_arc_enable_bg));

            String lockedAppList = guideSettingShared.getString("locked_apps", "");
            List<String> lockedListCache = new ArrayList<>();
            try {
                JSONArray jArray = new JSONArray(lockedAppList);
                for (int i = 0; i < jArray.length(); i++) {
                    String lockedApp = jArray.getString(i);
                    if (!TextUtils.isEmpty(lockedApp)) {
                        lockedListCache.add(lockedApp);
                    }
                }
            } catch (Exception e) {
            }
            // An empty guide selection hides the icons and leaves lockedApps unchanged.
            if (lockedListCache.size()==0){
                lockAppIcons.setVisibility(View.GONE);
                return;
            }
            try {
                if (lockedApps == null) {
                    lockedApps = new ArrayList<>();
                }else{
                    lockedApps.clear();
                }
                lockedApps.addAll(lockedListCache);
                updateAppLockLayout();
            } catch (Exception e) {
            }
        } else {

            // Neither setting is enabled, so lockedApps is replaced with suggestions from
            // AppListManager.getExist5ImportantApps.
            lockedDescText.setText(getString(R.string.app_lock_desc));

            appLockButtonText.setText(getString(R.string.enable));
            appLockButton.setBackground(getResources().getDrawable(R.drawable.btn_arc_enable_bg));
            AppListManager appListManager = new AppListManager(getActivity());
            lockedApps = appListManager.getExist5ImportantApps();
            updateAppLockLayout();
        }
    }

    private View appLockButton;
    /**
     * Draws up to five icons from lockedApps, which must be non-null; updateLockCard fills it
     * before calling, and message code 0 also calls this.
     */
    public void updateAppLockLayout(){
        if (getActivity() == null || getActivity().isFinishing() || rootView == null) {
            return;
        }
        if (lockedApps.size() == 0) {
            lockAppIcons.setVisibility(View.GONE);

        } else {
            lockAppIcons.setVisibility(View.VISIBLE);
        }

        if (lockedApps.size() > 0) {
            appLogo1.setImageDrawable(BatteryUtils.getPackageIcon(getActivity(), lockedApps.get(0)));
        } else {
            appLogo1.setImageDrawable(null);
        }
        if (lockedApps.size() > 1) {
            appLogo2.setImageDrawable(BatteryUtils.getPackageIcon(getActivity(), lockedApps.get(1)));
        } else {
            appLogo2.setImageDrawable(null);
        }

        if (lockedApps.size() > 2) {
            appLogo3.setImageDrawable(BatteryUtils.getPackageIcon(getActivity(), lockedApps.get(2)));
        } else {
            appLogo3.setImageDrawable(null);
        }
        if (lockedApps.size() > 3) {
            appLogo4.setImageDrawable(BatteryUtils.getPackageIcon(getActivity(), lockedApps.get(3)));
        } else {
            appLogo4.setImageDrawable(null);
        }

        // The fifth slot shows the fifth icon only when there are exactly five apps; more than
        // five swap it for the "more" item. With 7 apps, icons 1–4 plus "more" show; with 3, slots
        // 4 and 5 stay blank.
        if (lockedApps.size() == 5) {
            appItem5.setVisibility(View.VISIBLE);
            appLogo5.setImageDrawable(BatteryUtils.getPackageIcon(getActivity(), lockedApps.get(4)));
            appItemMore.setVisibility(View.GONE);
        } else if (lockedApps.size() > 5) {
            appItem5.setVisibility(View.GONE);
            appItemMore.setVisibility(View.VISIBLE);
        } else {
            appItemMore.setVisibility(View.GONE);
            appItem5.setVisibility(View.VISIBLE);
            appLogo5.setImageDrawable(null);
        }
    }

    public void updateCpuTemp() {
        if (getActivity() == null || getActivity().isFinishing() || cpuTempText == null) {
            return;
        }

        cpuTempValue = getCpuTemp();
        cpuTempText.setText(cpuTempValue);
    }

    public void updateMemoryUsed() {
        if (getActivity() == null || getActivity().isFinishing() || memoryUsedText == null) {
            return;
        }
        long total = MemoryUtils.getTotalMemory(getActivity());
        long avail = MemoryUtils.getAvailMemory(getActivity());
        float used = (total - avail);
        // used is a float, so the division is not integer division: 4096 total and 1024 available
        // gives 3072 / 4096 = 0.75, shown as 75%.
        int ratio = (int) Math.round((used / total * 1.0) * 100);
        memoryUsedText.setText(getString(R.string.memory_desc, ratio + "%"));
    }
    /**
     * Shows used over total storage and the rounded used percentage; for example 32 used of 128
     * total shows 25.
     */
    public void updateStorageSize(){
        Map<String, Long> map = DeviceUtils2.getTotalAndUsedSize(getActivity());
        long totalSize = map.get("total_size");
        long usedSize = map.get("used_size");
        String totalString = BatteryUtils.valueToDiskSizeOneDot(usedSize)+"/" + BatteryUtils.valueToDiskSizeOneDot(totalSize);
        junkSizeText.setText(totalString);
        int ratio = (int) Math.round((usedSize / (totalSize * 1.0)) * 100);
        percentText.setText(String.valueOf(ratio));
    }

    @Override
    public void onClick(View v) {
        // Every card click opens its own screen; the clean card first needs storage permission and
        // the lock card needs overlay permission.
        switch (v.getId()) {
            case R.id.ll_clean:

                String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE};
                boolean b = EasyPermissions.hasPermissions(getActivity(), perms);
                if (!b) {

                    // Without permission the request goes out with code 10086 and the click ends,
                    // since b stays false; the user must tap again once it is granted.
                    EasyPermissions.requestPermissions(getActivity(), getString(R.string.file_access_permission1),
                            10086, perms);
                } else {
                    b = true;
                }

                if (!b) {
                    return;
                }

                // The clean button expands to fill the screen in the main background color; the
                // scan activity starts only when that transition ends.
                ActivityTransition.fullActivity(getActivity(), cleanButton).colorOrImageRes(R.color.main_bg_color).go(new ActivityTransition.TransitionListener() {

                    @Override
                    public void onAnimationEnd() {
                        // commit writes synchronously, so the flag is saved before the scan
                        // activity starts.
                        SharedPrefsProvider.getLocalStatShared(getActivity()).edit().putBoolean("guide_type_battery_clean", true).commit();
                        Intent intent = new Intent(getActivity(), JunkScanActivity.class);
                        intent.putExtra("from", "JunkCleanFragment");
                        startActivity(intent);

                    }
                });
                break;

            case R.id.memory_layout:
                Intent memoryIntent;
                // Android O and later (API 26+) use a separate memory boost activity.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    memoryIntent = new Intent(getActivity(), MemoryBoostActivityForAndroidO.class);
                }else{
                    memoryIntent = new Intent(getActivity(), MemoryBoostActivity.class);
                }
                memoryIntent.putExtra("from", "JunkCleanFragment");
                startActivity(memoryIntent);
                break;
            case R.id.cpu_layout:
                // hasCpuTemp comes from the last getCpuTemp call, made in onResume through
                // updateCpuTemp.
                if (hasCpuTemp) {
                    Intent intent = new Intent(getActivity(), CPUCoolerActivity.class);
                    intent.putExtra("from", "JunkCleanFragment");
                    startActivity(intent);
                } else {

                    Toast.makeText(getActivity(), getString(R.string.cup_cooler_unsupport), Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.applock_layout:
                // Without overlay permission only the dialog is shown, and its listener leads to
                // the system settings screen.
                if (!BatteryUtils.canDrawOverlays(getActivity())) {
                    OverlayPermissionDialog overlayPermissionDialog = new OverlayPermissionDialog(getActivity());
                    overlayPermissionDialog.setListener(overlayListener);
                    overlayPermissionDialog.show();
                } else {
                    Intent intent = new Intent();
                    SharedPrefsProvider.getLocalStatShared(getActivity()).edit().putBoolean("guide_type_app_lock", true).commit();
                    // A selection already enabled in the guide settings skips the first guide
                    // step.
                    if (LockerPreferences.getGuideSettingShared(getActivity()).getBoolean("locker_enable", false)) {
                        intent.setClass(getActivity(), AppLockerPreActivity.class);
                    } else {
                        intent.setClass(getActivity(), ApplockerGuideStep1Activity.class);
                    }
                    intent.putExtra("click_from", "JunkCleanFragment");
                    startActivity(intent);
                }
                break;
        }
    }

}
