/*
 * Shows a first-run guide screen that marks the guide as seen, then plays a filling-wave animation
 * with a rising percentage and a chained reveal of tips and a start button. Three property
 * animators run together on the WaveView. When the ten-second water-level animator ends, a chain
 * of view animations starts: each static step starts the next from its end callback, ending with
 * the start button sliding in. Tapping start opens BatterySaverActivity, while Back opens
 * Main2Activity, and both close this screen. onDestroy strips the animator listeners before
 * cancelling, so the reveal chain cannot begin on a destroyed activity.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.view.WaveView;

import java.util.ArrayList;
import java.util.List;

import unnamed.SharedPrefsProvider;

public class BatteryGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These view fields are bound once in onCreate and read by the static animation steps through
     * the activity reference they receive.
     */
    View             tip1Layout;
    View             tip2Layout;
    TextView         percentText, startButton, tip3Text;
    private AnimatorSet animatorSet;
    private WaveView    waveView;

    @Override
    public void onBackPressed() {

        // Back goes to the main screen rather than just closing the guide, and finish() keeps the
        // guide off the back stack.
        Intent intent = new Intent(this, Main2Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start: {

                Intent intent = new Intent();

                // The "from" extra tells BatterySaverActivity it was opened from the guide. Click
                // ids other than tv_start are ignored.
                intent.putExtra("from", "BatteryGuideActivity");
                intent.setClass(BatteryGuideActivity.this, BatterySaverActivity.class);
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_guide);
        // The "first_enter_guide" flag is cleared as soon as the guide is created, before any
        // animation runs, so leaving early still counts as having seen it.
        SharedPrefsProvider.getLocalStatShared(BatteryGuideActivity.this).edit().putBoolean("first_enter_guide", false)
                .commit();
        waveView = (WaveView) findViewById(R.id.wv);
        startButton = (TextView) findViewById(R.id.tv_start);
        percentText = (TextView) findViewById(R.id.tv_per);
        tip3Text = (TextView) findViewById(R.id.tv_tip3);
        tip1Layout = findViewById(R.id.ll_tip1);
        tip2Layout = findViewById(R.id.ll_tip2);
        startButton.setOnClickListener(this);
        List<Animator> allAnimators = new ArrayList<Animator>();

        // ObjectAnimator drives WaveView through its setter for each property name. This one
        // sweeps the wave phase from 0 to 1 every second, forever, at a steady speed.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        allAnimators.add(waveShiftAnim);

        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0f, 1f);
        // The water level rises from 0 to 1 over ten seconds and slows near the top. Because it
        // does not repeat, it is the only animator in the set that ends, which makes it the
        // trigger for the tip sequence.
        waterLevelAnim.setDuration(10000);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        allAnimators.add(waterLevelAnim);
        waterLevelAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The int cast truncates, so an animated value of 0.456 shows "45%" and only the
                // final value 1.0 shows "100%".
                int value = (int) (((Float) animation.getAnimatedValue()) * 100);
                percentText.setText(value + "%");
            }
        });
        waterLevelAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel() also calls onAnimationEnd, which is why onDestroy removes this
                // listener before cancelling the set.
                shrinkTip1(BatteryGuideActivity.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        // The wave height swings between 0.01 and 0.05 and back, reversing every eight seconds
        // without end.
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.01f, 0.05f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(8000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        allAnimators.add(amplitudeAnim);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(allAnimators);
        waveView.setShowWave(true);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (animatorSet != null) {
            // Listeners are removed from every child before cancel(), so the end callback on the
            // water-level animator does not start shrinkTip1 against views of a destroyed
            // activity.
            for (Animator child : animatorSet.getChildAnimations()) {
                child.removeAllListeners();
            }
            animatorSet.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    static void shrinkTip1(final BatteryGuideActivity activity) {
        // Shrinks the first tip to nothing about its own centre over 600 ms, and setFillAfter
        // keeps it at zero size once the animation ends.
        ScaleAnimation translate = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        translate.setDuration(600);
        translate.setRepeatCount(0);
        translate.setFillAfter(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE removes the first tip from the layout. INVISIBLE lets the second tip take
                // its space while staying hidden until its grow animation starts.
                activity.tip1Layout.setVisibility(View.GONE);
                activity.tip2Layout.setVisibility(View.INVISIBLE);
                growTip2(activity);
            }
        });
        activity.tip1Layout.startAnimation(translate);
    }

    static void growTip2(final BatteryGuideActivity activity) {
        // The reverse of shrinkTip1: a 600 ms scale from zero to full size about the centre, with
        // the view shown at the first frame.
        ScaleAnimation translate = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        translate.setDuration(600);
        translate.setRepeatCount(0);
        translate.setFillAfter(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                activity.tip2Layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slideInTip3(activity);
            }
        });
        activity.tip2Layout.startAnimation(translate);
    }

    static void slideInTip3(final BatteryGuideActivity activity) {
        // TranslateAnimation takes absolute pixel deltas here, so the text starts 1000 px to the
        // right of its laid-out position and slides to it in 600 ms.
        TranslateAnimation translate = new TranslateAnimation(1000, 0, 0, 0);
        translate.setDuration(600);
        translate.setRepeatCount(0);
        translate.setFillAfter(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                activity.tip3Text.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The button is hidden first so it cannot appear in place before its slide-in
                // starts and makes it visible.
                activity.startButton.setVisibility(View.INVISIBLE);
                slideInStartButton(activity);
            }
        });
        activity.tip3Text.startAnimation(translate);
    }

    static void slideInStartButton(final BatteryGuideActivity activity) {
        // Starts the button 300 px below its laid-out position and slides it up in 500 ms; this is
        // the last step of the chain.
        TranslateAnimation translate = new TranslateAnimation(0, 0, 300, 0);
        translate.setDuration(500);
        translate.setRepeatCount(0);
        translate.setFillAfter(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                activity.startButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        activity.startButton.startAnimation(translate);
    }
}
