/*
 * Shows a charging-mode result screen that plays a timed chain of view animations and lets the
 * user leave only after that chain has finished. onCreate looks up the views and tints a font-icon
 * background with the theme colour. After a 400 ms delay it starts the chain: a flicker view
 * slides up, a rotation view turns and fades in, a twinkle view pulses, the result view fades out
 * and the ad view fades in, and 800 ms later resultReady becomes true. onBackPressed and onResume
 * use resultReady, fromPage and the ad flags to decide whether to open Main2Activity and what to
 * pass as its interstitial extra. The activity is registered on the default EventBus from onCreate
 * to onDestroy and receives ResultEvent and ScreenEvent on the main thread.
 */
package com.fentedex.battery.activity.ChargeLightning;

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
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.activity.Main2Activity;
import com.fentedex.battery.util.fontutil.FontIconDrawable;

import unnamed.BatteryUtils;
import de.greenrobot.event.EventBus;
import unnamed.ResultEvent;
import unnamed.ResultEvent;
import unnamed.ScreenEvent;

public class ChargingShowResultActivity extends BaseActivity {
    /**
     * Gates onBackPressed. Only the runnable posted 800 ms after fadeInAnimator ends sets it to
     * true, so back presses during the animation chain are ignored.
     */
    boolean resultReady = false;
    View adView;
    View resultView;
    View flickerView;
    private View backIconView;
    private View doneLayout;
    View twinkleView;
    View rotationView;
    private View hollowCircleBg;
    /**
     * Value of the "from" intent extra, which is null when the extra is absent. That is why it is
     * always compared as "toolbar".equals(fromPage) and never as fromPage.equals(...).
     */
    private String fromPage;
    private boolean quickChargingPage = false;
    private TextView modeNameText;
    /**
     * Marks the animation chain as deferred. onPause turns it into pausedWithAd, and onResume,
     * seeing both flags, clears it and starts the chain.
     */
    private boolean adPending = false;
    /**
     * Set in onPause while adPending is true and never cleared here. Once set, both navigation
     * paths pass false for isShowInterstitialAd.
     */
    private boolean pausedWithAd = false;
    /**
     * When true, the next onResume leaves the screen the same way onBackPressed does, but without
     * waiting for resultReady.
     */
    private boolean awaitingReturn = false;
    /**
     * Set in onPause only while awaitingReturn is true. Like pausedWithAd, it forces
     * isShowInterstitialAd to false and is never reset.
     */
    private boolean returnedFromAd = false;
    /**
     * Raised by a ResultEvent and consumed at the end of onResume, which calls onBackPressed once
     * and then clears it.
     */
    private boolean backPressRequested = false;
    /**
     * Shared by both animation chains. fadeOutAnimator's end listener starts whatever
     * fadeInAnimator holds at that moment, so fadeInAnimator must be assigned before the fade-out
     * finishes.
     */
    ValueAnimator fadeOutAnimator;
    ValueAnimator fadeInAnimator;

    /**
     * super is never called, so the system back action is replaced. Nothing happens until
     * resultReady is true; after that the activity finishes, first opening Main2Activity when it
     * was reached from "toolbar".
     */
    @Override
    public void onBackPressed() {
        if (resultReady) {
            if ("toolbar".equals(fromPage)) {
                Intent startIntent = new Intent(ChargingShowResultActivity.this, Main2Activity.class);
                // The interstitial flag is true only if no pause happened while adPending or
                // awaitingReturn was set. For example, pausedWithAd=false and returnedFromAd=true
                // gives false.
                boolean showAd = !pausedWithAd && !returnedFromAd;
                startIntent.putExtra("isShowInterstitialAd", showAd);
                startActivity(startIntent);
            }
            // Once resultReady is true, the activity finishes for every fromPage value; only the
            // toolbar case starts another activity first.
            this.finish();
        }
    }

    /**
     * Registers on the bus, builds the screen, schedules the animation chain, reads the launch
     * extras and then posts a ResultEvent. Registration comes first, so this activity is already a
     * subscriber when that event goes out.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // adPending is set false here and nothing before the check below changes it, so onCreate
        // always schedules the animation chain.
        adPending = false;

        getApplication();
        // EventBus register throws if the subscriber is already registered, so the call is guarded
        // by isRegistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_charging_show_result);
        // Reset so that a back press cannot leave this instance before its own animation chain
        // completes.
        resultReady = false;
        adView = findViewById(R.id.ad_view);
        resultView = findViewById(R.id.result_view);
        flickerView = findViewById(R.id.flicker_view);
        doneLayout = findViewById(R.id.layout_done);
        twinkleView = findViewById(R.id.twinkle_view);
        rotationView = findViewById(R.id.rotation_view);
        hollowCircleBg = findViewById(R.id.hollow_circle_bg);
        modeNameText = (TextView) findViewById(R.id.tv_mode_name);
        // Reads the theme's main_color attribute and falls back to battery_green_light when the
        // theme doesn't define it. The TypedArray is recycled once the value has been read, as the
        // framework requires.
        TypedArray ta = getTheme().obtainStyledAttributes(new int[]{com.fentedex.battery.R.attr.main_color});
        int color = ta.getColor(0, getResources().getColor(R.color.battery_green_light));
        ta.recycle();
        // The hollow circle is a font-icon drawable inflated from XML, tinted with the theme
        // colour and sized with BatteryUtils.dpToPx for 128. It is then set as the view's
        // background.
        FontIconDrawable startIcon2 = FontIconDrawable.inflate(this, R.xml.hollow_circle_icon);
        startIcon2.setTextColor(color);// 设置新的颜色
        startIcon2.setTextSize(BatteryUtils.dpToPx(this, 128));
        hollowCircleBg.setBackgroundDrawable(startIcon2);

        backIconView = findViewById(R.id.img_back_icon_save_result);
        // The back icon routes through onBackPressed, so it obeys the same resultReady gate and
        // toolbar navigation as the hardware back key.
        backIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        if (!adPending) {
            // The 400 ms delay lets the first layout pass run, so doneLayout and flickerView
            // report real positions and heights. Before layout those are all zero and the slide
            // distance would be 0. The Handler is created on the main thread, so the runnable runs
            // there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The end value is top - bottom - flicker height, which equals -(doneLayout
                    // height + flicker height). For example, a 300 px doneLayout and a 50 px
                    // flicker view animate from 0 to -350 over 400 ms, moving the flicker view up
                    // by both heights.
                    ValueAnimator flickerObjectAnimator = ValueAnimator.ofInt(0, doneLayout.getTop() - doneLayout.getBottom() - flickerView.getHeight());
                    flickerObjectAnimator.setDuration(400);
                    flickerObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int animatedValue = (Integer) animation.getAnimatedValue();
                            flickerView.setTranslationY(animatedValue);
                        }
                    });

                    flickerObjectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Made visible only when the slide starts, so the view does not sit at
                            // its resting spot during the 400 ms delay.
                            flickerView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Each stage is created and started in the previous stage's
                            // onAnimationEnd, so slide, rotation, twinkle and the fades run
                            // strictly one after another.
                            ValueAnimator rotationObjectAnimator = ValueAnimator.ofInt(0, 45);
                            rotationObjectAnimator.setDuration(400);
                            // Tension 5 overshoots past 45 degrees before settling, so
                            // animatedValue / 45f can briefly exceed 1. At 0 the view is
                            // transparent, at 18 its alpha is 0.4, and at 45 it is fully opaque.
                            rotationObjectAnimator.setInterpolator(new OvershootInterpolator(5));
                            rotationObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int animatedValue = (Integer) animation.getAnimatedValue();
                                    rotationView.setRotation(animatedValue);
                                    rotationView.setAlpha(animatedValue / 45f);
                                }
                            });
                            rotationObjectAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    rotationView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    twinkleView.setVisibility(View.VISIBLE);
                                    // Keyframes 0, 1, 0 over 800 ms grow the twinkle to full size
                                    // at the 400 ms midpoint and shrink it back to zero at the
                                    // end.
                                    ValueAnimator twinkleAnimator = ValueAnimator.ofFloat(0, 1, 0);
                                    twinkleAnimator.setDuration(800);
                                    twinkleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            float animatedValue = (Float) animation.getAnimatedValue();
                                            twinkleView.setScaleX(animatedValue);
                                            twinkleView.setScaleY(animatedValue);
                                        }
                                    });
                                    twinkleAnimator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            // Starts the rotate_anim2 view animation alongside the
                                            // scale, so the twinkle spins while it pulses. The two
                                            // animations run independently of each other.
                                            Animation operatingAnim = AnimationUtils.loadAnimation(ChargingShowResultActivity.this, R.anim.rotate_anim2);
                                            twinkleView.startAnimation(operatingAnim);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // From here the result view is shown and faded out.
                                            // The ad view is hidden now and faded in only after
                                            // the fade-out ends.
                                            twinkleView.setVisibility(View.GONE);
                                            resultView.setVisibility(View.VISIBLE);
                                            adView.setVisibility(View.GONE);

                                            // Stored in a field rather than a local so that the
                                            // fade-out and fade-in animators can reach each other
                                            // across listeners.
                                            fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
                                            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    // Any exception thrown while reading the value or
                                                    // setting alpha is swallowed, so that frame leaves
                                                    // the alpha unchanged and the animation continues.
                                                    try {
                                                        float animatedValue = (Float) animation.getAnimatedValue();
                                                        resultView.setAlpha(animatedValue);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // Set to GONE after fading, so it stops taking
                                                    // layout space before the ad view appears.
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

                                            // Built before fadeOutAnimator.start() below, because
                                            // the fade-out end listener calls
                                            // fadeInAnimator.start() without a null check.
                                            fadeInAnimator = ValueAnimator.ofFloat(0, 1);
                                            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    try {
                                                        float animatedValue = (Float) animation.getAnimatedValue();
                                                        adView.setAlpha(animatedValue);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                            fadeInAnimator.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    try {
                                                        // The ad view becomes visible only when the fade-in
                                                        // starts, at alpha 0 on the first frame, so it
                                                        // doesn't flash at full opacity.
                                                        adView.setVisibility(View.VISIBLE);
                                                    } catch (Exception e) {
                                                    }
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    try {
                                                        // resultReady turns true 800 ms after the fade-in
                                                        // ends. Adding the 400 ms delay, 400 ms slide, 400
                                                        // ms rotation, 800 ms twinkle and 800 ms for each
                                                        // fade, back presses are ignored for about 4400 ms
                                                        // after onCreate.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                resultReady = true;
                                                            }
                                                        }, 800);
                                                    } catch (Exception e) {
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
                                            // Only the fade-out is started here; the fade-in is
                                            // chained from its end listener.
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
                            rotationObjectAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    flickerObjectAnimator.start();

                }
            }, 400L);

        }
        // fromPage decides the navigation in onBackPressed and onResume. Only the exact strings
        // "toolbar" and "quick_charging_page" are matched.
        fromPage = getIntent().getStringExtra("from");
        if ("quick_charging_page".equals(fromPage)) {
            quickChargingPage = true;
        } else {
            quickChargingPage = false;
        }
        // This activity registered above, so it receives this event too, through
        // onEventMainThread(ResultEvent), which sets backPressRequested. Any other registered
        // subscriber receives it as well.
        EventBus.getDefault().post(new ResultEvent());

        // Without show_name, the title is formatted with an empty string so the placeholder is
        // still filled.
        if (getIntent().hasExtra("show_name")) {
            String charging_mode = getIntent().getStringExtra("show_name");
            modeNameText.setText(getString(R.string.charge_show_save_result_title, charging_mode));
        } else {
            modeNameText.setText(getString(R.string.charge_show_save_result_title, ""));
        }
    }

    /**
     * Unregisters before super.onDestroy, so the bus keeps no reference to the finished activity
     * and delivers no further events to it.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Only records the request. The real handling waits for onResume, where onBackPressed still
     * does nothing unless resultReady is true.
     */
    public void onEventMainThread(ResultEvent event) {
        backPressRequested = true;
    }

    /**
     * Hides the two ad containers when a ScreenEvent arrives. Each lookup is null-checked because
     * findViewById returns null when the current layout lacks that id.
     */
    public void onEventMainThread(ScreenEvent event) {
        if (findViewById(R.id.adlayout_inner) != null)
            findViewById(R.id.adlayout_inner).setVisibility(View.GONE);
        if (findViewById(R.id.layout_admob) != null)
            findViewById(R.id.layout_admob).setVisibility(View.GONE);
    }

    /**
     * Turns pending states into sticky flags: pausing while adPending sets pausedWithAd, and
     * pausing while awaitingReturn sets returnedFromAd. Neither flag is cleared, so one such pause
     * makes the interstitial extra false for the rest of this instance.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (adPending) pausedWithAd = true;
        if (awaitingReturn) {
            returnedFromAd = true;
        }
    }

    /**
     * Handles three things in order: leaving when a return was awaited, otherwise starting a
     * deferred animation chain, and finally consuming any pending back request.
     */
    @Override
    public void onResume() {
        super.onResume();

        // This path leaves at once like onBackPressed but skips the resultReady check. If onPause
        // ran while awaitingReturn was set, returnedFromAd is true and the extra passed on is
        // false.
        if (awaitingReturn) {
            awaitingReturn = false;
            if ("toolbar".equals(fromPage)) {
                Intent startIntent = new Intent(ChargingShowResultActivity.this, Main2Activity.class);
                boolean showAd = !pausedWithAd && !returnedFromAd;
                startIntent.putExtra("isShowInterstitialAd", showAd);
                startActivity(startIntent);
            }
            this.finish();
        } else if (adPending && pausedWithAd) {
            adPending = false;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is the same slide as in onCreate. The whole chain below mirrors that
                    // one stage for stage and writes the same fadeOutAnimator and fadeInAnimator
                    // fields, so a change to either chain must be copied to the other.
                    ValueAnimator flickerObjectAnimator = ValueAnimator.ofInt(0, doneLayout.getTop() - doneLayout.getBottom() - flickerView.getHeight());
                    flickerObjectAnimator.setDuration(400);
                    flickerObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int animatedValue = (Integer) animation.getAnimatedValue();
                            flickerView.setTranslationY(animatedValue);
                        }
                    });

                    flickerObjectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            flickerView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // As in onCreate, the rotation runs 0 to 45 over 400 ms, with alpha
                            // following value / 45f.
                            ValueAnimator rotationObjectAnimator = ValueAnimator.ofInt(0, 45);
                            rotationObjectAnimator.setDuration(400);
                            rotationObjectAnimator.setInterpolator(new OvershootInterpolator(5));
                            rotationObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int animatedValue = (Integer) animation.getAnimatedValue();
                                    rotationView.setRotation(animatedValue);
                                    rotationView.setAlpha(animatedValue / 45f);
                                }
                            });
                            rotationObjectAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    rotationView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    twinkleView.setVisibility(View.VISIBLE);
                                    // Same 800 ms 0-1-0 pulse as the onCreate chain, peaking at
                                    // the 400 ms midpoint.
                                    ValueAnimator twinkleAnimator = ValueAnimator.ofFloat(0, 1, 0);
                                    twinkleAnimator.setDuration(800);
                                    twinkleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            float animatedValue = (Float) animation.getAnimatedValue();
                                            twinkleView.setScaleX(animatedValue);
                                            twinkleView.setScaleY(animatedValue);
                                        }
                                    });
                                    twinkleAnimator.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            Animation operatingAnim = AnimationUtils.loadAnimation(ChargingShowResultActivity.this, R.anim.rotate_anim2);
                                            twinkleView.startAnimation(operatingAnim);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            twinkleView.setVisibility(View.GONE);
                                            resultView.setVisibility(View.VISIBLE);
                                            adView.setVisibility(View.GONE);

                                            // Reassigns the shared field, so if both chains were
                                            // ever running, the later assignment decides which
                                            // fade-in any pending fade-out end listener starts.
                                            fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
                                            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    try {
                                                        float animatedValue = (Float) animation.getAnimatedValue();
                                                        resultView.setAlpha(animatedValue);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    resultView.setVisibility(View.GONE);
                                                    // Relies on fadeInAnimator having been assigned just
                                                    // below, before fadeOutAnimator.start() is reached.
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

                                            fadeInAnimator = ValueAnimator.ofFloat(0, 1);
                                            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    try {
                                                        float animatedValue = (Float) animation.getAnimatedValue();
                                                        adView.setAlpha(animatedValue);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });
                                            fadeInAnimator.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    try {
                                                        adView.setVisibility(View.VISIBLE);
                                                    } catch (Exception e) {
                                                    }
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    try {
                                                        // As in onCreate, resultReady is set only 800 ms
                                                        // after this fade-in ends. Here the countdown starts
                                                        // from the resume rather than from onCreate.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                resultReady = true;
                                                            }
                                                        }, 800);
                                                    } catch (Exception e) {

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
                            rotationObjectAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    flickerObjectAnimator.start();

                }
            }, 400L);
        }

        // Checked after both branches above. onBackPressed takes effect here only when resultReady
        // is true, and the flag is cleared either way, so a request made before the animations
        // finish is dropped rather than kept.
        if (backPressRequested) {
            onBackPressed();
            backPressRequested = false;
        }
    }

}
