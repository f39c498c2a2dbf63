/*
 * Shows the animated result screen after battery cooling and, once the animation is done, returns
 * to Main2Activity. On create it stores the current time under "battery_cooling_quit_result_time",
 * sends the "action_remove_optimizable" broadcast, and 400 ms later starts a chain of animators.
 * Each animator's end listener builds and starts the next: flicker slide, rotation, twinkle,
 * result fade-out, then info fade-in. Each stage moves animationStep forward, and
 * animationFinished becomes true only after the last stage plus a short delay. onBackPressed does
 * nothing until that flag is set, and then the value of its isShowInterstitialAd extra comes from
 * the flags onPause records. onResume may replay the same chain, may leave at once, or may act on
 * a back request set by an EventBus ResultEvent.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.util.fontutil.FontIconDrawable;

import unnamed.BackEvent;
import unnamed.BatteryUtils;
import de.greenrobot.event.EventBus;
import com.androidquery.AQuery;
import unnamed.ResultEvent;
import unnamed.ScreenEvent;
import unnamed.SharedPrefsProvider;

/**
 * EventBus subscriber: onResume registers it when not yet registered, onDestroy unregisters it,
 * and the onEventMainThread methods receive their events on the main thread.
 */
public class BatteryCoolingResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * AQuery helper bound to this activity; onDestroy clears it before the superclass teardown.
     */
    private AQuery helper;
    private View hollowCircleBg;
    View flickerView;
    private View doneLayout;
    private View backIcon;
    View rotationView;
    View twinkleView;
    View resultView;
    View resultInfoLayout;
    View resultScroll;
    private View adLayoutInner;
    private FrameLayout admobContainer;
    private View adView;
    private LinearLayout nativeAdContainer;

    /**
     * Progress marker for the animation chain: 0 before it starts, then 1 to 5 as the slide,
     * rotation, twinkle, fade-out and fade-in stages start, and 6 once the fade-in ends.
     */
    int animationStep = 0;
    /**
     * When true, onPause records pausedAfterAd and onResume replays the animation chain; onCreate
     * resets it to false.
     */
    private boolean adLaunched = false;
    /**
     * Set by onPause while adLaunched is true; a true value makes isShowInterstitialAd false when
     * leaving for Main2Activity.
     */
    private boolean pausedAfterAd = false;
    /**
     * When true, the next onResume skips everything else and goes straight to Main2Activity, and
     * any pause before that sets pausedAfterMain.
     */
    private boolean pendingMainReturn = false;
    private boolean pausedAfterMain = false;
    /**
     * Height of resultScroll, copied into the layout params of adLayoutInner once the views have
     * been laid out.
     */
    private int scrollHeight = 0;

    private int counter = 0;

    /**
     * Gate for onBackPressed, which does nothing while this is false; set only by delayed
     * runnables at the end of the animation chain.
     */
    boolean animationFinished = false;

    /**
     * Set by a ResultEvent and acted on at the end of the next onResume.
     */
    private boolean backRequested = false;
    /**
     * Selects the ending of the chain: above 0 it runs an extra 800 ms animator and then waits
     * 1000 ms, otherwise it shows resultScroll and waits 800 ms.
     */
    int pendingRounds = 0;
    private int pendingCount = 0;
    private View placeholderView = null;

    /**
     * Kept in a field because its end listener starts fadeInAnimator, which is assigned only after
     * that listener is attached.
     */
    ValueAnimator fadeOutAnimator;

    /**
     * Must be assigned before fadeOutAnimator.start() is called, since the fade-out's end listener
     * starts it by reading this field.
     */
    ValueAnimator fadeInAnimator;

    @Override
    public void onBackPressed() {
        // Back is ignored until the animation chain has finished. After that it opens
        // Main2Activity with CLEAR_TOP, so activities above an existing Main2Activity in the task
        // are cleared, and then closes this screen.
        if (animationFinished) {
            Intent i = new Intent(BatteryCoolingResultActivity.this, Main2Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Example: no pause after an ad and no pause while a main return was pending gives
            // true; if either flag is set the extra is false.
            boolean isShowAd = !pausedAfterAd && !pausedAfterMain;
            i.putExtra("isShowInterstitialAd", isShowAd);
            startActivity(i);
            finish();
        }
    }

    /**
     * Listener interface method; the back icon registers its own anonymous listener further down
     * instead of this one.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the ad and animation state at the start, so a new instance does not carry earlier
        // flags into the gate or into the ad extra.
        adLaunched = false;
        pausedAfterAd = false;

        pendingRounds = 0;
        helper = new AQuery(this);
        animationFinished = false;

        setContentView(R.layout.activity_battery_cooling_result);

        // commit() writes synchronously, so the timestamp is stored before the rest of the screen
        // is set up.
        SharedPrefsProvider.getLocalStatShared(BatteryCoolingResultActivity.this).edit().putLong("battery_cooling_quit_result_time", System.currentTimeMillis()).commit();

        Intent intent = getIntent();
        // The "check" extra defaults to false; only when it is true does the title switch to the
        // do-not-need-cooling-again text.
        boolean check = intent.getBooleanExtra("check", false);
        if (check) {
            TextView textView = (TextView) findViewById(R.id.protected_apps_title);
            textView.setText(R.string.do_not_need_to_cooling_again);
        }

        // Broadcasts the custom "action_remove_optimizable" action with no extras; any receivers
        // for it live outside this class.
        sendBroadcast(new Intent("action_remove_optimizable"));

        resultInfoLayout = findViewById(R.id.result_info_layout);
        adView = findViewById(R.id.ad_view);
        resultView = findViewById(R.id.result_view);
        resultScroll = findViewById(R.id.result_scroll);
        adLayoutInner = findViewById(R.id.adlayout_inner);

        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainerInner);
        admobContainer = (FrameLayout) findViewById(R.id.layout_admob_inner);

        flickerView = findViewById(R.id.flicker_view);
        doneLayout = findViewById(R.id.layout_done);
        twinkleView = findViewById(R.id.twinkle_view);
        rotationView = findViewById(R.id.rotation_view);
        hollowCircleBg = findViewById(R.id.hollow_circle_bg);

        // Reads the theme's main_color attribute and falls back to the battery_green_light color
        // when the theme does not define it; recycle() hands the TypedArray back once the color is
        // read.
        int[] attrs = new int[]{R.attr.main_color};
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        int mainColor = ta.getColor(0, getResources().getColor(R.color.battery_green_light));
        ta.recycle();

        // Builds the hollow-circle background from a font-icon XML, tinted with the theme color
        // and sized to 128 dp, which dpToPx converts to pixels for this screen's density.
        FontIconDrawable fontDrawable = FontIconDrawable.inflate(this, R.xml.hollow_circle_icon);
        fontDrawable.setTextColor(mainColor);
        fontDrawable.setTextSize(BatteryUtils.dpToPx(this, 128));
        hollowCircleBg.setBackgroundDrawable(fontDrawable);

        backIcon = findViewById(R.id.img_back_icon_save_result);
        // Routing the back icon through onBackPressed means the same animationFinished gate and
        // the same exit path apply to both.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final Handler handler;

        // adLaunched was set to false a few lines above, so the delayed chain is scheduled on each
        // create.
        if (!adLaunched) {
            handler = new Handler();
            // The 400 ms delay runs the block after the first layout, so the getTop, getBottom and
            // getHeight reads below see real sizes rather than zero.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The end value is minus the height of doneLayout minus the height of
                    // flickerView. Example: a 300 px doneLayout and a 40 px flicker view give 0 to
                    // -340, so the flicker view slides up 340 px in 400 ms.
                    ValueAnimator firstAnimator = ValueAnimator.ofInt(0, doneLayout.getTop() - doneLayout.getBottom() - flickerView.getHeight());
                    firstAnimator.setDuration(400);
                    firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            flickerView.setTranslationY(value);
                        }
                    });

                    firstAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            flickerView.setVisibility(View.VISIBLE);

                            // Each stage's onAnimationStart advances animationStep, so the field
                            // tells which stage is running.
                            animationStep = 1;

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // With an OvershootInterpolator of tension 5 the integer angle goes
                            // past 45 before it settles back at 45.
                            ValueAnimator rotateAnimator = ValueAnimator.ofInt(0, 45);
                            rotateAnimator.setDuration(400);
                            rotateAnimator.setInterpolator(new OvershootInterpolator(5f));
                            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int value = (int) animation.getAnimatedValue();
                                    rotationView.setRotation(value);
                                    // Alpha follows the angle: 9 degrees gives 0.2 and 45 gives
                                    // full opacity, so the view fades in as it turns.
                                    rotationView.setAlpha(value / 45.0f);
                                }
                            });

                            rotateAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    rotationView.setVisibility(View.VISIBLE);
                                    animationStep = 2;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    twinkleView.setVisibility(View.VISIBLE);

                                    // Three keyframes make the scale rise from 0 to full size at
                                    // the midpoint, 400 ms, and shrink back to 0 by 800 ms.
                                    ValueAnimator twinkleAnimator = ValueAnimator.ofFloat(0f, 1.0f, 0f);
                                    twinkleAnimator.setDuration(800);

                                    twinkleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            float value = (float) animation.getAnimatedValue();
                                            twinkleView.setScaleX(value);
                                            twinkleView.setScaleY(value);
                                        }
                                    });

                                    twinkleAnimator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            // A view animation from the rotate_anim2 resource
                                            // spins the twinkle view while the ValueAnimator
                                            // scales it.
                                            Animation rotateAnim = AnimationUtils.loadAnimation(BatteryCoolingResultActivity.this, R.anim.rotate_anim2);
                                            twinkleView.startAnimation(rotateAnim);

                                            animationStep = 3;
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // The twinkle view is hidden once it has shrunk, and
                                            // resultView is shown at its current alpha, ready to
                                            // fade out.
                                            twinkleView.setVisibility(View.GONE);
                                            resultView.setVisibility(View.VISIBLE);

                                            // 800 ms fade of resultView from opaque to
                                            // transparent; any exception thrown while setting
                                            // alpha is swallowed, so the frame is skipped and the
                                            // chain keeps going.
                                            fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                                            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    try {
                                                        float value = (float) animation.getAnimatedValue();
                                                        resultView.setAlpha(value);
                                                    } catch (Exception e) {

                                                    }

                                                }
                                            });

                                            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {

                                                    animationStep = 4;
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // Once resultView is invisible it is removed from
                                                    // view, and the info fade-in begins, chaining
                                                    // through the field.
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

                                            // Fades resultInfoLayout from 0 to 1 over 800 ms, and
                                            // it becomes visible as this animator starts.
                                            fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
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
                                                    animationStep = 5;
                                                    resultInfoLayout.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    animationStep = 6;
                                                    // Ending branch. Example: pendingRounds 0 shows
                                                    // resultScroll and opens the back gate 800 ms after
                                                    // the fade-in ends; pendingRounds 2 opens it after
                                                    // an 800 ms animator plus 1000 ms, about 1.8 s.
                                                    if (pendingRounds > 0) {
                                                        // From 0 to 0, so the animated value stays constant;
                                                        // the animator acts as an 800 ms timer before the
                                                        // delayed flag is set.
                                                        ValueAnimator valueAnimator3 = ValueAnimator.ofFloat(0, 0);
                                                        valueAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                            @Override
                                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                                float value = (float) animation.getAnimatedValue();

                                                                float fraction = animation.getAnimatedFraction();
                                                                int update = pendingRounds;

                                                            }
                                                        });

                                                        valueAnimator3.addListener(new Animator.AnimatorListener() {
                                                            @Override
                                                            public void onAnimationStart(Animator animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        animationFinished = true;
                                                                    }
                                                                }, 1000);
                                                            }

                                                            @Override
                                                            public void onAnimationCancel(Animator animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animator animation) {

                                                            }
                                                        });
                                                        valueAnimator3.setDuration(800);
                                                        valueAnimator3.start();
                                                    } else {
                                                        // Worked timing for this path, counted from
                                                        // onCreate: 400 + 400 slide + 400 rotate + 800
                                                        // twinkle + 800 fade-out + 800 fade-in + 800 wait,
                                                        // so back starts working after about 4.4 s.
                                                        resultScroll.setVisibility(View.VISIBLE);
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                animationFinished = true;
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

                                            fadeInAnimator.setDuration(800);

                                            // Starting the fade-out last makes sure fadeInAnimator
                                            // and its listeners are fully set before the
                                            // fade-out's end listener can start it.
                                            fadeOutAnimator.start();
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    twinkleAnimator.start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            rotateAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    firstAnimator.start();

                    // These run right after the chain starts and do not wait for it:
                    // resultScroll's current height is copied to adLayoutInner, which is then
                    // hidden.
                    scrollHeight = resultScroll.getHeight();

                    adLayoutInner.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            scrollHeight));
                    adLayoutInner.setVisibility(View.GONE);

                }
            }, 400);

        }
    }

    @Override
    protected void onDestroy() {
        // Checked first so only a registration made in onResume is removed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (helper != null) {
            helper.clear();
        }
        super.onDestroy();

    }

    /**
     * Received on the main thread; the body is empty, so a BackEvent has no effect here.
     */
    public void onEventMainThread(BackEvent event) {
    }

    /**
     * Only records the request. onResume handles it later, and it goes through onBackPressed, so
     * it has an effect only once animationFinished is true.
     */
    public void onEventMainThread(ResultEvent event) {
        backRequested = true;
    }

    /**
     * Received on the main thread with an empty body; a ScreenEvent changes no state here.
     */
    public void onEventMainThread(ScreenEvent event) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each flag is set only while its trigger flag is true, so a plain pause with neither set
        // changes nothing.
        if (adLaunched) {
            pausedAfterAd = true;
        }
        if (pendingMainReturn) {
            pausedAfterMain = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pending return leaves at once: no replay, no EventBus registration. Example: if the
        // screen was paused while the return was pending, pausedAfterMain is true and the extra
        // becomes false.
        if (pendingMainReturn) {
            pendingMainReturn = false;
            Intent i = new Intent(BatteryCoolingResultActivity.this, Main2Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            boolean isShowAd = !pausedAfterAd && !pausedAfterMain;
            i.putExtra("isShowInterstitialAd", isShowAd);
            startActivity(i);
            finish();
        } else {

            // Replays the chain only when an ad was launched and a pause was seen after it;
            // clearing adLaunched first limits this to one replay per launch.
            if (adLaunched) {
                if (pausedAfterAd) {
                    adLaunched = false;

                    final Handler handler = new Handler();
                    // Same chain as in onCreate, but scheduled after 200 ms instead of 400 ms, and
                    // every stage again updates animationStep and ends by setting
                    // animationFinished.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The same slide target as on create, recomputed from the current
                            // layout, so a change in view size since then is picked up.
                            ValueAnimator firstAnimator = ValueAnimator.ofInt(0, doneLayout.getTop() - doneLayout.getBottom() - flickerView.getHeight());
                            firstAnimator.setDuration(400);
                            firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int value = (int) animation.getAnimatedValue();
                                    flickerView.setTranslationY(value);
                                }
                            });

                            firstAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    flickerView.setVisibility(View.VISIBLE);

                                    animationStep = 1;

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    ValueAnimator rotateAnimator = ValueAnimator.ofInt(0, 45);
                                    rotateAnimator.setDuration(400);
                                    rotateAnimator.setInterpolator(new OvershootInterpolator(5f));
                                    rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            int value = (int) animation.getAnimatedValue();
                                            rotationView.setRotation(value);
                                            rotationView.setAlpha(value / 45.0f);
                                        }
                                    });

                                    rotateAnimator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            rotationView.setVisibility(View.VISIBLE);
                                            animationStep = 2;

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            twinkleView.setVisibility(View.VISIBLE);

                                            // Twinkle scale pulse, 0 to 1 and back to 0 over 800
                                            // ms, while the rotate_anim2 view animation spins it.
                                            ValueAnimator twinkleAnimator = ValueAnimator.ofFloat(0f, 1.0f, 0f);
                                            twinkleAnimator.setDuration(800);

                                            twinkleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    float value = (float) animation.getAnimatedValue();
                                                    twinkleView.setScaleX(value);
                                                    twinkleView.setScaleY(value);
                                                }
                                            });

                                            twinkleAnimator.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    Animation rotateAnim = AnimationUtils.loadAnimation(BatteryCoolingResultActivity.this, R.anim.rotate_anim2);
                                                    twinkleView.startAnimation(rotateAnim);

                                                    animationStep = 3;
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    twinkleView.setVisibility(View.GONE);
                                                    resultView.setVisibility(View.VISIBLE);

                                                    fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                                                    fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                        @Override
                                                        public void onAnimationUpdate(ValueAnimator animation) {
                                                            try {
                                                                float value = (float) animation.getAnimatedValue();
                                                                resultView.setAlpha(value);
                                                            } catch (Exception e) {

                                                            }

                                                        }
                                                    });

                                                    fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animation) {

                                                            animationStep = 4;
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

                                                    // As in onCreate, fadeInAnimator is assigned before
                                                    // fadeOutAnimator starts, because the fade-out's end
                                                    // listener reads this field.
                                                    fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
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
                                                            animationStep = 5;
                                                            resultInfoLayout.setVisibility(View.VISIBLE);
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            animationStep = 6;
                                                            // Same ending rule as in onCreate: pendingRounds
                                                            // above 0 waits 800 ms plus 1000 ms, otherwise
                                                            // resultScroll is shown and the gate opens after 800
                                                            // ms.
                                                            if (pendingRounds > 0) {
                                                                ValueAnimator valueAnimator3 = ValueAnimator.ofFloat(0, 0);
                                                                valueAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                                    @Override
                                                                    public void onAnimationUpdate(ValueAnimator animation) {
                                                                        float value = (float) animation.getAnimatedValue();

                                                                        float fraction = animation.getAnimatedFraction();
                                                                        int update = pendingRounds;

                                                                    }
                                                                });

                                                                valueAnimator3.addListener(new Animator.AnimatorListener() {
                                                                    @Override
                                                                    public void onAnimationStart(Animator animation) {
                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animator animation) {
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                animationFinished = true;
                                                                            }
                                                                        }, 1000);
                                                                    }

                                                                    @Override
                                                                    public void onAnimationCancel(Animator animation) {

                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(Animator animation) {

                                                                    }
                                                                });
                                                                valueAnimator3.setDuration(800);
                                                                valueAnimator3.start();
                                                            } else {
                                                                resultScroll.setVisibility(View.VISIBLE);
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        animationFinished = true;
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

                                                    fadeInAnimator.setDuration(800);

                                                    fadeOutAnimator.start();
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {

                                                }
                                            });
                                            twinkleAnimator.start();
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    rotateAnimator.start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });

                            firstAnimator.start();

                            // Unlike the create path, the height is read only when resultScroll
                            // exists and is not GONE; otherwise the earlier scrollHeight is reused
                            // for adLayoutInner.
                            if ((resultScroll != null) && (resultScroll.getVisibility() != View.GONE)) {
                                scrollHeight = resultScroll.getHeight();
                            }

                            adLayoutInner.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    scrollHeight));
                            adLayoutInner.setVisibility(View.GONE);


                        }
                    }, 200);

                }
            }

            // Registration happens on each non-leaving resume if needed, and pausing does not undo
            // it; only onDestroy unregisters.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        // Runs after either branch. backRequested is cleared even when onBackPressed did nothing
        // because the animation was unfinished, so that request is not retried.
        if (backRequested) {
            onBackPressed();
            backRequested = false;
        }
    }
}
