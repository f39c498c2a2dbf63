/*
 * Shows the outcome of a memory boost. It reads the freed amount from the launching intent and
 * formats it into the result views. It then plays a chained animation: a flicker slide, a rotation
 * with overshoot, a twinkle, and a cross-fade from the result view to the info layout. Each
 * animator's end listener starts the next stage and advances animStep. When the chain finishes, it
 * either slides an already bound Huawei native ad panel up or reveals the result scroll, then asks
 * the first entry of the priority list whether to load a new Huawei ad; that ad is bound either to
 * the top panel or into an inner panel that grows to the measured scroll height. resultReady is
 * set only after a delay at the end of these paths, and it gates the back action that returns to
 * Main2Activity. If an interstitial is shown on create, the animation waits until the activity
 * resumes after the ad, and leftForAd and returnedFromAd decide whether the main screen is asked
 * to show another interstitial.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.util.fontutil.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AdWrapper;
import unnamed.BackEvent;
import unnamed.BatteryUtils;
import de.greenrobot.event.EventBus;
import com.androidquery.AQuery;
import unnamed.InterstitialAdManager;
import unnamed.PriorityListManager;
import unnamed.ResultEvent;
import unnamed.SharedPrefsProvider;

/**
 * Implements OnClickListener, but onClick matches no ids; the back icon gets its own listener in
 * onCreate.
 */
public class MemoryBoostResultActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Values of adMode: SCROLL_STATAL (0) means no Huawei ad is bound, and SCROLL_INNER (4) is set
     * by both ad binding methods.
     */
    private final static int SCROLL_STATAL = 0;
    private final static int SCROLL_DOWN = 1;
    private final static int SCROLL_INNER = 4;
    /**
     * Target angle in degrees for rotationView; the same number divides the angle to give alpha,
     * so alpha runs from 0 to 1 as the view turns from 0 to 45 degrees.
     */
    private final static int ROTATION_VIEW_ROTATION_ANGLE = 45;
    private View backIcon;


    private int scrollState = SCROLL_STATAL;
    private float progress = 0f;

    /**
     * Set only by markResultReady; until it is true, onBackPressed does nothing, so the user
     * cannot leave while the animation runs.
     */
    boolean resultReady = false;
    private int pendingCount = 0;

    /**
     * Values of animStep, raised as each animation stage starts; the ad-loaded callback compares
     * against ANIM_STEP_READY to choose where the ad goes.
     */
    private static final int ANIM_STEP_FLICKER = 1;
    private static final int ANIM_STEP_ROTATION = 2;
    private static final int ANIM_STEP_TWINKLE = 3;
    private static final int ANIM_STEP_FADEOUT = 4;
    private static final int ANIM_STEP_FADEIN = 5;
    private static final int ANIM_STEP_READY = 6;


    int animStep = 0;
    /**
     * True when an interstitial was shown in onCreate; in that case the result animation is not
     * started there but in onResume, once leftForAd is set.
     */
    private boolean showInterstitial = false;
    /**
     * Set in onPause while showInterstitial is true, meaning the interstitial covered this screen;
     * it feeds the isShowInterstitialAd extra.
     */
    private boolean leftForAd = false;
    /**
     * When set, onResume sends the user to the main screen instead of resuming; a pause while it
     * is set marks returnedFromAd.
     */
    private boolean returnPending = false;
    private boolean returnedFromAd = false;

    /**
     * AQuery bound to this activity, created in onCreate and cleared in onDestroy.
     */
    private AQuery resultCleaner;

    LinearLayout huaweiLayout;
    LinearLayout innerAdLayout;


    ValueAnimator fadeOutAnimator;
    ValueAnimator fadeInAnimator;
    View twinkleView;
    View rotationView;
    View flickerView;
    private View layoutDone;
    private View adView;
    View resultView;
    View resultInfoLayout;
    View resultScroll;

    View adLayoutInner;

    /**
     * Height of result_scroll measured after layout; the inner ad panel grows from 0 to this
     * height.
     */
    int scrollHeight=0;
    /**
     * Freed amount read from the boostResult extra; 0 hides the size rows.
     */
    private long cleanedSize = 0;

    /**
     * Ad source names for the SAVE_RESULT placement; after onCreate it holds at least one entry,
     * falling back to a single "admob".
     */
    List<String> priorityList;

    private boolean initialized = false;

    /**
     * 华为广告
     */
    NativeAdLoader nativeAdLoader;
    /**
     * Ad currently shown, taken either from the application in onCreate or from the loader
     * callback.
     */
    NativeAd huaweiNativeAd;
    private View hollowCircleBg;


    /**
     * Fills the huawei_result_native_ad template and makes it the only child of layout_huawei.
     * Each asset view is registered with the NativeView before setNativeAd, and a missing icon
     * falls back to the app logo. alignHuaweiLayout is posted 100 ms later so the new view has
     * been laid out and its heights are not still 0.
     */
    final void bindHuaweiAd(NativeAd nativeAd){
            adMode = SCROLL_INNER;
            huaweiLayout = (LinearLayout) findViewById(R.id.layout_huawei);
            NativeView nativeView = (NativeView) getLayoutInflater().inflate(R.layout.huawei_result_native_ad, null);
            nativeView.setTitleView(nativeView.findViewById(R.id.ad_title));
            ((TextView) nativeView.getTitleView()).setText(nativeAd.getTitle());
            MediaView mediaView=nativeView.findViewById(R.id.ad_media);
            nativeView.setMediaView(mediaView);
            nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());
            nativeView.setAdSourceView(nativeView.findViewById(R.id.ad_source));
            ((TextView) nativeView.getAdSourceView()).setText(nativeAd.getAdSource());

            View iconView = nativeView.findViewById(R.id.ad_icon);
            if (nativeAd.getIcon() == null) {
                iconView.setBackgroundResource(R.drawable.app_logo);
            } else {
                iconView.setBackground(nativeAd.getIcon().getDrawable());
            }
            nativeView.setIconView(iconView);
            Button button= (Button) nativeView.findViewById(R.id.ad_call_to_action);
            button.setText(nativeAd.getCallToAction());
            nativeView.setCallToActionView(button);
            nativeView.setNativeAd(nativeAd);
            // Clearing first keeps a second bind from stacking two ads in the panel.
            huaweiLayout.removeAllViews();
            huaweiLayout.addView(nativeView);
            huaweiLayout.setVisibility(View.VISIBLE);
            // Kept for alignHuaweiLayout, which offsets the panel by this view's height.
            adMediaView = huaweiLayout.findViewById(R.id.ad_media);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alignHuaweiLayout();
            }
        }, 100);
    }

    /**
     * First animation stage; it reads view sizes, so callers post it with a delay to run after
     * layout.
     */
    private void animateFlickerView(){
        // The end value is negative, so flickerView moves up by layoutDone's height plus its own:
        // layoutDone 300 px tall and flickerView 40 px give 0 to -340.
        ValueAnimator valueAnimator= ValueAnimator.ofInt(0, layoutDone.getTop()-layoutDone.getBottom()-flickerView.getHeight());
        valueAnimator.setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int aniPos=(int)animation.getAnimatedValue();
                flickerView.setTranslationY(aniPos);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                flickerView.setVisibility(View.VISIBLE);
                animStep = ANIM_STEP_FLICKER;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains the rotation stage; each later stage is likewise started from the
                // previous animator's end listener.
                animateRotation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }



    /**
     * Binds an ad that arrives after the animation into layout_huawei_inner. It then expands
     * adLayoutInner from 0 to scrollHeight over 800 ms, so the ad takes the space below the
     * results. If scrollHeight is 0, the panel animates from 0 to 0 and stays collapsed.
     */
    private void showInnerHuaweiAd(NativeAd nativeAd){
        adMode = SCROLL_INNER;

        innerAdLayout = (LinearLayout) findViewById(R.id.layout_huawei_inner);
        NativeView nativeView = (NativeView) getLayoutInflater().inflate(R.layout.huawei_result_native_ad, null);
        nativeView.setTitleView(nativeView.findViewById(R.id.ad_title));
        ((TextView) nativeView.getTitleView()).setText(nativeAd.getTitle());
        MediaView mediaView=nativeView.findViewById(R.id.ad_media);
        nativeView.setMediaView(mediaView);
        nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        nativeView.setAdSourceView(nativeView.findViewById(R.id.ad_source));
        ((TextView) nativeView.getAdSourceView()).setText(nativeAd.getAdSource());

        View iconView = nativeView.findViewById(R.id.ad_icon);
        if (nativeAd.getIcon() == null) {
            iconView.setBackgroundResource(R.drawable.app_logo);
        } else {
            iconView.setBackground(nativeAd.getIcon().getDrawable());
        }
        nativeView.setIconView(iconView);
        nativeView.setIconView(iconView);
        Button button= (Button) nativeView.findViewById(R.id.ad_call_to_action);
        button.setText(nativeAd.getCallToAction());
        nativeView.setCallToActionView(button);
        nativeView.setNativeAd(nativeAd);
        innerAdLayout.removeAllViews();
        innerAdLayout.addView(nativeView);
        innerAdLayout.setVisibility(View.VISIBLE);
        adLayoutInner.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, scrollHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curHeight = (int) animation.getAnimatedValue();
                // A new LinearLayout.LayoutParams is set on every frame to change the height,
                // replacing any margins or weight the view had.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, curHeight);
                adLayoutInner.setLayoutParams(params);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pendingCount = 0;
                // Once the panel is open, results are marked ready 800 ms later unless they
                // already are.
                if (resultReady) {

                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pendingCount = 0;
                            markResultReady();
                        }
                    }, 800);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(800);
        animator.start();
    }

    private void animateRotation(){
        // An OvershootInterpolator with tension 5 drives the angle past 45 before it settles back,
        // so the view swings past its final pose; int values make it step in whole degrees.
        ValueAnimator rotationAnimator = ValueAnimator.ofInt(0, ROTATION_VIEW_ROTATION_ANGLE);
        rotationAnimator.setDuration(400);
        rotationAnimator.setInterpolator(new OvershootInterpolator(5.0f));
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int angle = (int) animation.getAnimatedValue();
                rotationView.setRotation(angle);
                // Alpha follows the angle: at 22 degrees it is 22/45, about 0.49.
                rotationView.setAlpha((float)angle/ROTATION_VIEW_ROTATION_ANGLE);
            }
        });
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rotationView.setVisibility(View.VISIBLE);
                animStep = ANIM_STEP_ROTATION;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                twinkleView.setVisibility(View.VISIBLE);
                // Scale goes 0 to 1 and back to 0 over 800 ms, so the twinkle grows to full size
                // at the midpoint and then vanishes.
                ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1.0f, 0);
                scaleAnimator.setDuration(800);
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (float) animation.getAnimatedValue();
                        twinkleView.setScaleX(scale);
                        twinkleView.setScaleY(scale);
                    }
                });
                scaleAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // This XML animation runs at the same time as the scale animator, so the
                        // twinkle spins while it pulses.
                        Animation operatingAnim = AnimationUtils.loadAnimation(MemoryBoostResultActivity.this, R.anim.rotate_anim2);
                        twinkleView.startAnimation(operatingAnim);
                        animStep = ANIM_STEP_TWINKLE;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        twinkleView.setVisibility(View.GONE);
                        // At scale 0 the twinkle is already invisible; GONE also takes it out of
                        // layout before the fades begin.
                        startFadeAnimations();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                scaleAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotationAnimator.start();
    }

    /**
     * Cross-fades resultView out and resultInfoLayout in, 800 ms each, back to back. The
     * fade-out's end listener starts the fadeInAnimator field, so both animators are assigned here
     * before the fade-out is started.
     */
    private void startFadeAnimations(){
        resultView.setVisibility(View.VISIBLE);
        fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0f);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // An exception while reading or applying a frame value is swallowed, so one
                    // bad frame does not break the chain.
                    float value = (float) animation.getAnimatedValue();
                    resultView.setAlpha(value);
                } catch (Exception e) {
                }
            }
        });
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animStep = ANIM_STEP_FADEOUT;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resultView.setVisibility(View.GONE);
                fadeInAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeOutAnimator.setDuration(800);

        fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float value = (float) animation.getAnimatedValue();
                    resultInfoLayout.setAlpha(value);
                } catch (Exception e) {
                }
            }
        });
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animStep = ANIM_STEP_FADEIN;
                resultInfoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // READY is set before the ad request below is made, so the loaded callback's
                // animStep test sees the value set here.
                animStep = ANIM_STEP_READY;
                // A positive adMode means a Huawei ad is already bound, so it is slid into place.
                // Otherwise the result scroll is shown and back is enabled 800 ms later.
                if (adMode > 0) {
                    slideHuaweiLayoutUp();
                }
                else {
                    resultScroll.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            markResultReady();
                        }
                    }, 800);
                }
                // The ad request is made only after the animation has finished.
                loadAdFromPriorityList();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeInAnimator.setDuration(800);

        fadeOutAnimator.start();
    }

    /**
     * SCROLL_STATAL until a Huawei ad is bound, then SCROLL_INNER; read by slideHuaweiLayoutUp and
     * alignHuaweiLayout.
     */
    int adMode = SCROLL_STATAL;
    /**
     * Moves huaweiLayout from the Y set by alignHuaweiLayout to 0 over 800 ms, for example from
     * 200 px up to the top. In any mode other than SCROLL_INNER the start is 0, so nothing moves.
     * When it ends, back is enabled after a further 800 ms unless it already is.
     */
    private void slideHuaweiLayoutUp(){
        ValueAnimator animator;

        float initialPos = 0;
        if (adMode == SCROLL_DOWN){}
        else if (adMode == SCROLL_INNER){
            initialPos = huaweiLayout.getY();
        }

        animator = ValueAnimator.ofFloat(initialPos, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dimension = (Float) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                if (adMode == SCROLL_DOWN) {
                }
                else if (adMode == SCROLL_INNER){
                    huaweiLayout.setY(dimension);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(adMode == SCROLL_STATAL){
                    adView.setVisibility(View.VISIBLE);
                    resultView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(resultReady) {
                }else{
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            markResultReady();
                        }
                    },800);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(800);
        animator.start();
    }

    /**
     * The only place resultReady becomes true; each caller shown posts it with an 800 ms delay.
     */
    private void markResultReady(){
        resultReady = true;
    }

    /**
     * Reset to 0 on each call, so only priorityList.get(0) is read.
     */
    int adIndex = 0;
    /**
     * Time of the last Huawei request; starting at 0 lets the first request through, and after
     * that more than 120000 ms (2 minutes) must pass.
     */
    long lastAdLoadTime = 0;
    // Only the first entry of the priority list is considered
    private void loadAdFromPriorityList(){
        adIndex = 0;
        try {
            if(adIndex < priorityList.size()){
                // Stays "huawei" if reading the entry throws.
                String name = "huawei";
                try {
                    name = priorityList.get(adIndex);
                } catch(Exception e){}
                if("huawei".equalsIgnoreCase(name)){
                    if(System.currentTimeMillis() - lastAdLoadTime > 120000) {
                        //load new huawei ad
                        nativeAdLoader = new NativeAdLoader.Builder(MemoryBoostResultActivity.this, "YOUR_AD_SLOT_ID")
                                .setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
                                    @Override
                                    public void onNativeAdLoaded(NativeAd nativeAd) {
                                        // Call this method when an ad is successfully loaded.
                                        Log.d("HUAWEI_AD", "onNativeAdLoaded: ");
                                        // Dropped if the activity is finishing, so no views are
                                        // touched on a closing screen.
                                        if (!isFinishing()) {
                                            huaweiNativeAd = nativeAd;
                                            setAdShow();
                                            // Before READY, the ad goes into the top layout_huawei
                                            // panel and the result scroll is hidden but keeps its
                                            // space (INVISIBLE). At READY or later, it goes into
                                            // the expanding inner panel.
                                            if (animStep < ANIM_STEP_READY) {
                                                bindHuaweiAd(huaweiNativeAd);
                                                resultScroll.setVisibility(View.INVISIBLE);
                                            } else {
                                                showInnerHuaweiAd(huaweiNativeAd);
                                            }
                                        }
                                    }

                                }).build();
                        AdParam adParam = new AdParam.Builder().build();
                        nativeAdLoader.loadAd(adParam);
                        // Stamped when the request is sent rather than when it loads, so the
                        // 2-minute wait applies even if no ad arrives.
                        lastAdLoadTime = System.currentTimeMillis();
                        return;
                    }
                }else if("none".equalsIgnoreCase(name)){
                    // "none" stops here; any other name, such as the "admob" fallback, leads to no
                    // request from this method.
                    return;
                }
            }
        }catch (Exception e){
            //do nothing
        }
    }

    /**
     * Makes adView visible and fades it from transparent to opaque over 800 ms.
     */
    private void fadeInAdView(){
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                adView.setAlpha(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(800);
        animator.start();
    }


    /**
     * Media view of the top ad panel; null until bindHuaweiAd runs, in which case
     * alignHuaweiLayout throws and its catch skips the move.
     */
    private View adMediaView = null;

    /**
     * Sets huaweiLayout's Y to adView's height minus the ad media height, e.g. 600 px and 400 px
     * give Y = 200. Only SCROLL_INNER with a non-null huaweiLayout moves anything.
     */
    private void alignHuaweiLayout(){
        try {
            int adViewY = adView.getHeight();
            int adMediaViewHeight = adMediaView.getHeight();
            if (adMode == SCROLL_DOWN) {
            } else if (adMode > SCROLL_DOWN && adMode < SCROLL_INNER) {
            } else if (adMode == SCROLL_INNER && huaweiLayout != null) {
                huaweiLayout.setY(adViewY - adMediaViewHeight);
                huaweiLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until resultReady; super.onBackPressed is never called, so the default
        // finish never runs.
        if(resultReady) {
            Intent intent = new Intent(this, Main2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The main screen is asked to show an interstitial only when this visit neither left
            // for one nor returned from one; leftForAd true gives false.
            intent.putExtra("isShowInterstitialAd", !leftForAd && !returnedFromAd);
            startActivity(intent);
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags decide below whether the animation starts here or in onResume.
        showInterstitial = false;
        leftForAd = false;
        adMode = SCROLL_STATAL;
        PBApplication app = (PBApplication) getApplication();

        // When an interstitial is available and showAd reports it shown, the animation is deferred
        // to onResume and the showing is counted.
        InterstitialAdManager adManager = InterstitialAdManager.initInstance(this);
        if(adManager.hasInterstitialAds()){
            showInterstitial = adManager.showAd(AdWrapper.AdSourceType.All, null);
            updateInterstitialTimes();
        }

        // A missing extra gives 0, which hides the size rows below.
        cleanedSize = getIntent().getLongExtra("boostResult", 0);
        resultCleaner = new AQuery(this);

        resultReady = false;
        setContentView(R.layout.activity_memory_boost_result);
        try {
            // A failure is printed, and the fallback below then supplies a list.
            priorityList=PriorityListManager.initInstance(getApplicationContext(), (PBApplication) getApplication()).getPriorityList(getApplicationContext(),"SAVE_RESULT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty list becomes a single "admob" entry, so get(0) later always has an
        // element.
        if(priorityList == null || priorityList.size() ==0){
            priorityList= new ArrayList<String>();
            priorityList.add("admob");
        }

        resultInfoLayout = findViewById(R.id.result_info_layout);
        adView = findViewById(R.id.ad_view);
        resultView = findViewById(R.id.result_view);
        resultScroll= findViewById(R.id.result_scroll);
        adLayoutInner=findViewById(R.id.adlayout_inner);
        // An ad preloaded on the application is taken over and the application's reference is
        // cleared. Binding it sets adMode to SCROLL_INNER, so the end of the animation slides it
        // up.
        if (app.getHuaweiNativeAd() != null) {
            huaweiNativeAd = app.getHuaweiNativeAd();
            app.setHuaweiNativeAd(null);
            bindHuaweiAd(huaweiNativeAd);
           
        }

        flickerView = findViewById(R.id.flicker_view);
        layoutDone=findViewById(R.id.layout_done);
        twinkleView = findViewById(R.id.twinkle_view);
        rotationView = findViewById(R.id.rotation_view);
        hollowCircleBg = findViewById(R.id.hollow_circle_bg);
        ImageView resultIcon = (ImageView) findViewById(R.id.iv_junk_clean);
        BatteryUtils.setbgSvg(resultIcon, this, R.xml.selected2_icon, 40f, BatteryUtils.getIntColor(this, R.attr.icon_color));
        TextView tv_junk_size = (TextView) findViewById(R.id.tv_junk_size);
        TextView tv_junk_unit = (TextView) findViewById(R.id.tv_junk_unit);
        String unit = BatteryUtils.getUnitString(cleanedSize);
        String size = BatteryUtils.formatSize(cleanedSize);
        // Empty unit or size strings are shown as KB and N/A.
        if (TextUtils.isEmpty(unit)) {
            unit = "KB";
        }
        if (TextUtils.isEmpty(size)) {
            size = "N/A";
        }
        TextView current_clean_size = (TextView) findViewById(R.id.current_clean_size);
        // A zero amount hides both size rows; the texts below are still set on the hidden views.
        if (cleanedSize == 0 ) {
            current_clean_size.setVisibility(View.GONE);
            findViewById(R.id.ll_clean_count).setVisibility(View.GONE);
        }
        current_clean_size.setText(size + " " + unit);
        tv_junk_size.setText(size);
        tv_junk_unit.setText(unit);

        // main_color from the theme, or battery_green_light when the attribute is unset; the
        // TypedArray is recycled right after reading.
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.main_color});
        int color = typedArray.getColor(0, getResources().getColor(R.color.battery_green_light));
        typedArray.recycle();

        FontIconDrawable hollowCircleIcon = FontIconDrawable.inflate(this, R.xml.hollow_circle_icon);
        hollowCircleIcon.setTextColor(color);
        // 128 dp converted to pixels for the hollow circle's glyph size.
        hollowCircleIcon.setTextSize(BatteryUtils.dpToPx(this, 128));
        hollowCircleBg.setBackgroundDrawable(hollowCircleIcon);

        backIcon = findViewById(R.id.img_back_icon_save_result);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without an interstitial, the animation starts after 400 ms so views are laid out; with
        // one, onResume starts it instead.
        if(!showInterstitial) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    animateFlickerView();
                    //初始化，初始高度设为result_scroll的高度
                    scrollHeight = resultScroll.getHeight();
                    // Sized here but hidden until showInnerHuaweiAd reveals it and animates the
                    // height.
                    adLayoutInner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight));
                    adLayoutInner.setVisibility(View.GONE);
                }
            }, 400);
        }
    }



    @Override
    protected void onDestroy() {
        // Registration happens in onResume, so it is checked first and unregister runs only for a
        // registered subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (resultCleaner != null) {
            resultCleaner.clear();
        }
        super.onDestroy();

    }

    private boolean pendingBack = false;
    /**
     * EventBus delivers this on the main thread; it only records the request, which onResume turns
     * into a back press.
     */
    public void onEventMainThread(ResultEvent event) {
        pendingBack = true;
    }

    public void onEventMainThread(BackEvent event) {

    }

    /**
     * An interstitial shown from onCreate pauses this activity, and that pause sets leftForAd,
     * which onResume needs to start the deferred animation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(showInterstitial){
            leftForAd = true;
        }
        if(returnPending){
            returnedFromAd = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending return goes to the main screen at once, using the same CLEAR_TOP intent as
        // onBackPressed but without waiting for resultReady.
        if(returnPending){
            returnPending = false;
            Intent intent = new Intent(this, Main2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isShowInterstitialAd", !leftForAd && !returnedFromAd);
            startActivity(intent);
            finish();
        }else {
            // First resume after the interstitial: the flag is cleared so this runs once, and the
            // animation starts after 200 ms. scrollHeight is re-read only while result_scroll is
            // not GONE; otherwise the earlier value is kept.
            if (showInterstitial && leftForAd) {
                showInterstitial = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateFlickerView();
                        if (resultScroll != null && resultScroll.getVisibility() != View.GONE) {
                            scrollHeight = resultScroll.getHeight();
                        }
                        adLayoutInner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight));
                        adLayoutInner.setVisibility(View.GONE);

                    }
                }, 200);
            }
            // Registered on resume if not already registered, matching the unregister in
            // onDestroy.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        // A ResultEvent becomes a back press here. If results are not ready, the press does
        // nothing, and the request is still dropped because pendingBack is cleared either way.
        if(pendingBack){
            onBackPressed();
            pendingBack = false;
        }
    }

    /**
     * Records an interstitial showing in local stats as JSON holding today's date and a running
     * count; {"times":2} becomes {"date": today, "times":3}. The date is overwritten on each call
     * while the count keeps growing. commit writes synchronously, and a parse error is printed
     * with nothing saved.
     */
    public void updateInterstitialTimes(){
        SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
        try {
            String s = sp.getString("save_result_page_interstitial_times", "");
            JSONObject obj;
            if (TextUtils.isEmpty(s)) {
                obj = new JSONObject();
            } else {
                obj = new JSONObject(s);
            }

            obj.put("date", BatteryUtils.getDateStringForToday());
            if(obj.has("times")){
                obj.put("times", obj.getInt("times") + 1);
            }else{
                obj.put("times", 1);
            }
            sp.edit().putString("save_result_page_interstitial_times", obj.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
