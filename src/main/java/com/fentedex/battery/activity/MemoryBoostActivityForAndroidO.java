/*
 * Runs a timed memory-boost animation while loading a native ad, then opens the result screen and
 * finishes itself. A scan light sweeps down and up in one-second legs until a flag, set 3.5 s
 * after onCreate, is seen at the end of an upward leg. At that point the clean view replaces the
 * scan view and the line and rocket animations start. Five seconds later a shrink of the clean
 * view begins, and when it ends MemoryBoostResultActivity is launched. The animation callbacks
 * share state through boostFinished and the animation fields, and the ad to request is chosen from
 * the first entry of a stored priority list.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PriorityListManager;

public class MemoryBoostActivityForAndroidO extends BaseActivity {
    View cleanStateView;
    NativeAdLoader adLoader;

    /**
     * Written by markBoostFinished from a delayed Handler post and read when each upward scan leg
     * ends. Both run on the looper of the thread that ran onCreate.
     */
    boolean boostFinished = false;
    View line0;
    View line1;
    View line2;
    View line3;
    NativeAd nativeAd;

    View rocketView;
    View scanLightView;
    TranslateAnimation scanLightAnimation;
    TranslateAnimation scanLightReverseAnimation;
    View scanStateView;
    private List<String> priorityList;
    /**
     * Position in priorityList of the entry to use. onCreate resets it to 0 and the shown code
     * never advances it, so only the first entry is consulted.
     */
    private int index = 0;

    /**
     * Back is ignored, and the back_pre button calls this same method, so neither leaves the
     * screen. The screen closes itself when the fade ends.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_boost_for_android_o);
        line0 = findViewById(R.id.v_line0);
        line1 = findViewById(R.id.v_line1);
        line2 = findViewById(R.id.v_line2);
        line3 = findViewById(R.id.v_line3);
        findViewById(R.id.back_pre).setOnClickListener(v -> MemoryBoostActivityForAndroidO.this.onBackPressed());
        scanStateView = findViewById(R.id.rl_scan_state);
        cleanStateView = findViewById(R.id.rl_clean_state);
        scanLightView = (ImageView) findViewById(R.id.img_scan_light);
        scanLightView.setVisibility(View.VISIBLE);
        // Type 2 is Animation.RELATIVE_TO_PARENT. The light moves vertically from 0.17 of the
        // parent's height above its top down by a full parent height, over 1000 ms.
        scanLightAnimation = new TranslateAnimation(2, 0.0f, 2, 0.0f, 2, -0.17f, 2, 1.0f);
        scanLightAnimation.setDuration(1000);
        scanLightAnimation.setInterpolator(new LinearInterpolator());

        // The same path run backwards, so the light sweeps back up.
        scanLightReverseAnimation = new TranslateAnimation(2, 0.0f, 2, 0.0f, 2, 1.0f, 2, -0.17f);
        scanLightReverseAnimation.setDuration(1000);
        scanLightReverseAnimation.setInterpolator(new LinearInterpolator());

        scanLightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Stops the loop from starting a new sweep once the activity is finishing.
                if (!isFinishing()) {
                    try {
                        scanLightView.setVisibility(View.VISIBLE);
                        if (scanLightAnimation != null) {
                            scanLightView.startAnimation(scanLightReverseAnimation);
                        }
                    } catch (Exception localException) {
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        scanLightReverseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // This is the loop exit. With 1000 ms legs, the upward legs end at about 2000 and
                // 4000 ms. The flag is set at 3500 ms, so the switch to the clean state happens
                // when the 4000 ms leg ends, not mid-sweep.
                if (!boostFinished && !isFinishing()) {
                    try {
                        scanLightView.setVisibility(View.VISIBLE);
                        if (scanLightAnimation != null) {
                            scanLightView.startAnimation(scanLightAnimation);
                        }
                    } catch (Exception localException) {
                    }
                } else {
                    scanStateView.setVisibility(View.GONE);
                    cleanStateView.setVisibility(View.VISIBLE);
                    startLineAnimations();
                    startRocketAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        });
        scanLightView.startAnimation(scanLightAnimation);
        // markBoostFinished returns a boolean, but used as a Runnable its value is discarded; only
        // the field write matters.
        new Handler().postDelayed(this::markBoostFinished, 3500L);
        try {
            priorityList = PriorityListManager.initInstance(getApplicationContext(),
                (PBApplication) getApplication()).getPriorityList(getApplicationContext(), "SAVE_RESULT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null list (including when the lookup threw) or an empty one is replaced by a single
        // default entry, so the get below has an element to read.
        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<>();
            priorityList.add("huawei");
        }
        index = 0;
        try {
            if (index >= priorityList.size()) {
                return;
            }
            String adName = "huawei";
            try {
                adName = priorityList.get(index);
            } catch (Exception e) {
                adName = "huawei";
            }
            // Both branches call loadHuaweiAd, so every name except "none", in any letter case,
            // requests an ad. "none" requests nothing.
            if ("huawei".equalsIgnoreCase(adName)) {
                loadHuaweiAd();
            } else if (!"none".equalsIgnoreCase(adName)) {
                loadHuaweiAd();
            }
        } catch (Exception e) {
        }
    }

    private void loadHuaweiAd() {
        // Builds the loader with a fixed ad slot id and requests one native ad with default
        // parameters. The ad arrives later in the listener.
        adLoader = new NativeAdLoader.Builder(this, "i8n7bhwla3")
            .setNativeAdLoadedListener(nativeAd -> {
                Log.d("HUAWEI_AD", "onNativeAdLoaded: ");
                // An ad that arrives after the screen started finishing is dropped. Otherwise it
                // is kept in this field and also handed to the application object, where it
                // outlives this activity.
                if (!isFinishing()) {
                    MemoryBoostActivityForAndroidO.this.nativeAd = nativeAd;
                    ((PBApplication) getApplication()).setHuaweiNativeAd(nativeAd);
                }
            }).build();
        adLoader.loadAd(new AdParam.Builder().build());
    }

    private void startLineAnimations() {
        // Each line moves down by five times its own height and jumps back, repeating forever. The
        // four durations differ (600, 700, 400 and 800 ms), so the lines streak at different
        // speeds.
        Animation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 5.0F);
        translateAnimation1.setDuration(600L);
        Animation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 5.0F);
        translateAnimation2.setDuration(700L);
        Animation translateAnimation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 5.0F);
        translateAnimation3.setDuration(400L);
        Animation translateAnimation4 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 5.0F);
        translateAnimation4.setDuration(800L);
        translateAnimation1.setRepeatCount(Animation.INFINITE);
        translateAnimation2.setRepeatCount(Animation.INFINITE);
        translateAnimation3.setRepeatCount(Animation.INFINITE);
        translateAnimation4.setRepeatCount(Animation.INFINITE);
        translateAnimation1.setInterpolator(new LinearInterpolator());
        translateAnimation2.setInterpolator(new LinearInterpolator());
        translateAnimation3.setInterpolator(new LinearInterpolator());
        translateAnimation4.setInterpolator(new LinearInterpolator());
        line0.startAnimation(translateAnimation1);
        line1.startAnimation(translateAnimation2);
        line2.startAnimation(translateAnimation3);
        line3.startAnimation(translateAnimation4);
    }

    private void startRocketAnimation() {
        // 实例化显示的组件
        rocketView = findViewById(R.id.rocket);
        // Moves the rocket up by 0.8 of its own height over 6000 ms, and setFillAfter keeps it
        // there afterwards.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -0.8f);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animation.setInterpolator(linearInterpolator);
        //时间
        animation.setDuration(6000);
        //动画结束后保持状态
        animation.setFillAfter(true);
        // 启动动画效果
        rocketView.startAnimation(animation);
        // The fade starts at 5000 ms, 1000 ms before the rise ends, and lasts 1000 ms, so both end
        // at about 6000 ms.
        new Handler().postDelayed(this::startRocketFade, 5000L);
    }

    private boolean markBoostFinished() {
        boostFinished = true;
        return true;
    }

    private void startRocketFade() {
        // 动画效果实例化
        Animation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

        //时间
        animation.setDuration(1000);
        //动画结束后保持状态
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing result-screen
                // instance in the task, and the launch is tagged with from = "androidO". finish()
                // then removes this screen.
                startActivity(new Intent(MemoryBoostActivityForAndroidO.this, MemoryBoostResultActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("from", "androidO"));
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cleanStateView.startAnimation(animation);
    }
}
