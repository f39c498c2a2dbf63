package com.example.lakes.externaldemonstrate.externalactivity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.fentedex.battery.R;
import unnamed.TaskExecutor;
import unnamed.MagicManager;
import unnamed.LogUtils;
import unnamed.AppUtils;
import unnamed.SharedPrefsProvider;

public class ABActivity extends BaseActivity implements View.OnClickListener {
    private final int phase0 = 0;
    private final int phase1 = 1;
    private final int phase2 = 2;
    private final int phase3 = 3;
    private final int phase4 = 4;

    private ArrayList<View> lineViews;
    private Runnable lineTicker;
    private int containerWidth;
    private int boostWidth;
    private AtomicInteger lineIndex = new AtomicInteger(0);
    private ImageView line1View;
    private ImageView line2View;
    private ImageView line3View;
    private ImageView line4View;
    private ImageView line5View;

    private RelativeLayout speedLayout;
    ImageView autoSpeedView;

    ImageView endSpeedView;
    private RelativeLayout boostMoreLayout;

    TextView memoryText;
    int percent = 0;
    AtomicBoolean running = new AtomicBoolean(false);
    AnimatorSet shakeAnimatorSet;

    public ABActivity() {
        lineTicker = new Runnable() {
            @Override
            public void run() {
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This flag stops ticks that were already posted to the UI thread from
                        // starting new lines after the boost has finished.
                        if (running.get()) {
                            // The counter keeps growing and the modulo maps it onto the five line
                            // views in turn, so each tick animates the next line after the last
                            // one.
                            int index = lineIndex.getAndAdd(1) % lineViews.size();
                            View view = lineViews.get(index);

                            view.setVisibility(View.VISIBLE);

                            try {
                                // The list index picks the case in LineAnimation, so line5View
                                // always gets phase0, line1View phase1, and so on.
                                final LineAnimation animation = new LineAnimation(view, index);
                                animation.animatorSet.start();
                                // Lines are hidden again when their own animation ends. Durations
                                // of 900 to 1500 ms overlap the 1000 ms tick, so several lines can
                                // be on screen at once.
                                animation.animatorSet.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        animation.view.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        animation.view.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });
                            } catch (Exception e) {
                                LogUtils.error(e);
                            }
                        }
                    }
                });
            }
        };
    }

    // Moves a speed line from its start offset to just off the left edge.
    final class LineAnimation {
        private int startX;
        private int startY;
        private int endX;
        private int endY;
        View view;
        private int index;
        private long duration = 1000;
        AnimatorSet animatorSet;

        private LineAnimation(View view, int index) {
            this.view = view;
            this.index = index;
            // endY is the view width plus startX, so the line falls as far as it travels left and
            // moves on a 45-degree diagonal. For example, with containerWidth 1000 and a 100 px
            // wide view, phase1 starts at x 428 (1000*3/7) and goes to x -100, y 528. An index
            // outside 0..4 keeps every offset at 0 with a duration of 1000 ms.
            switch (this.index) {
                case phase0:
                    // Dividing first truncates, so with a width of 1000 the start is 166*5 = 830,
                    // not 833.
                    startX = containerWidth / 6 * 5;
                    startY = 0;
                    endX = -view.getMeasuredWidth();
                    endY = view.getMeasuredWidth() + startX + startY;
                    duration = 1000;
                    break;
                case phase1:
                    startX = containerWidth * 3 / 7;
                    startY = 0;
                    endX = -view.getMeasuredWidth();
                    endY = view.getMeasuredWidth() + startX + startY;
                    duration = 1000;
                    break;
                case phase2:
                    startX = containerWidth * 2 / 7;
                    startY = 0;
                    endX = -view.getMeasuredWidth();
                    endY = view.getMeasuredWidth() + startX + startY;
                    duration = 900;
                    break;
                case phase3:
                    duration = 1200;
                    startX = containerWidth * 6 / 7;
                    startY = 0;
                    endX = -view.getMeasuredWidth();
                    endY = view.getMeasuredWidth() + startX + startY;
                    break;
                case phase4:
                    // Starts beyond the container width (8/7), so this line enters from off
                    // screen.
                    startX = containerWidth * 8 / 7;
                    startY = 0;
                    endX = -view.getMeasuredWidth();
                    endY = view.getMeasuredWidth() + startX + startY;
                    duration = 1500;
                    break;
            }

            animatorSet = new AnimatorSet();
            animatorSet.setDuration(duration);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationX",
                    startX, endX);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationY",
                    startY, endY);
            animatorSet.play(animator1).with(animator2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_activity_auto_boost);
        featureType = MagicManager.MagicType.M_AB;
        boostMoreLayout = findViewById(R.id.layout_boost_more);
        findViewById(R.id.iv_auto_close).setOnClickListener(this);
        autoSpeedView = findViewById(R.id.iv_auto_speed);
        endSpeedView = findViewById(R.id.iv_auto_end_speed);
        speedLayout = findViewById(R.id.rl_speed);
        line1View = findViewById(R.id.iv_line1);
        line2View = findViewById(R.id.iv_line2);
        line3View = findViewById(R.id.iv_line3);
        line4View = findViewById(R.id.iv_line4);
        line5View = findViewById(R.id.iv_line5);
        memoryText = findViewById(R.id.textView2);

        // Both values come from the server config for this feature. closeChance is compared
        // against a 0..100 roll, so 0 never hides the button and 100 or more always hides it.
        // delayShowTime is how long it stays hidden.
        int delayShowTime = MagicManager.getInstance().getServerConfig(featureType).closeButtonDelay;
        int closeChance = MagicManager.getInstance().getServerConfig(featureType).closeButtonHideChance;
        // With the configured chance, the close button is hidden for a while.
        if (Math.random() * 100 < closeChance) {
            findViewById(R.id.iv_auto_close).setVisibility(View.GONE);
            TaskExecutor.scheduleTaskOnUiThread(delayShowTime, new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.iv_auto_close).setVisibility(View.VISIBLE);
                }
            });
        }
        // The order of this list sets which line uses which phase in LineAnimation.
        lineViews = new ArrayList<>();
        lineViews.add(line5View);
        lineViews.add(line1View);
        lineViews.add(line2View);
        lineViews.add(line3View);
        lineViews.add(line4View);
        running.set(true);
        // A new line starts about once per second until the boost ends and removes this task.
        TaskExecutor.scheduleTaskAtFixedRateIncludingTaskRunningTime(0, 1000, lineTicker);

        // About 100 ticks of 60 ms over 6 s bring the displayed percentage close to 100.
        new CountDownTimer(6 * 1000, 60) {
            @Override
            public void onTick(long millisUntilFinished) {
                TaskExecutor.runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        percent = percent + 1;
                        memoryText.setText(getResources().getString(R.string.free_memory) + " " +
                                percent + "%");
                    }
                });
            }

            @SuppressLint({"StringFormatMatches", "SetTextI18n"})
            @Override
            public void onFinish() {
                percent = 0;
                Random rand = new Random();
                // This result is drawn from 0..19, so the text shows 10% to 29%.
                int percent = rand.nextInt(20);
                memoryText.setText(String.format(getResources().getString(R.string.boost_result),
                        10 + percent) + "%");
            }
        }.start();

        // Runs at the same 6 s mark as the countdown's finish, so the icon flies out when the
        // result text appears.
        TaskExecutor.scheduleTaskOnUiThread(6 * 1000, new Runnable() {
            @Override
            public void run() {
                // First a short 600 ms nudge down and to the left, then the fly-out from
                // animateSpeedIcon(false).
                AnimatorSet boomAnimatorSet = new AnimatorSet();
                ObjectAnimator boomX = ObjectAnimator.ofFloat(autoSpeedView, "translationX",
                        autoSpeedView.getX(), autoSpeedView.getX() - 50);
                ObjectAnimator boomY = ObjectAnimator.ofFloat(autoSpeedView, "translationY",
                        autoSpeedView.getY(), autoSpeedView.getY() + 50);

                boomAnimatorSet.setDuration(600);
                boomAnimatorSet.play(boomX).with(boomY);
                boomAnimatorSet.start();

                boomAnimatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animateSpeedIcon(false).addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                autoSpeedView.setVisibility(View.GONE);
                                endSpeedView.setVisibility(View.VISIBLE);
                                ObjectAnimator animation1 = ObjectAnimator.ofFloat(endSpeedView,
                                        View.ROTATION_Y, 0, 360)
                                        .setDuration(1000);
                                animation1.start();
                                // Clearing the flag and removing the ticker together stops both
                                // future ticks and any ticks already queued.
                                running.set(false);
                                TaskExecutor.removeScheduledTask(lineTicker);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        });

        boostMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layout_menu_boost_disable).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.layout_menu_boost_disable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "A_BS" reads as true when unset, so the feature counts as enabled until the user
                // turns it off here.
                boolean disable = SharedPrefsProvider.getBoolean(ABActivity.this, "A_BS", true);
                if (disable) {
                    SharedPrefsProvider.setBoolean(ABActivity.this, "A_BS", false);
                    TextView view = findViewById(R.id.tv_menu_quick_charging_disable);
                    view.setText(getResources().getString(R.string.enable));
                    MagicManager.getInstance().getMagicOccurCallback().onFeatureDisabled(featureType, false);
                    long time = System.currentTimeMillis();
                    // The disable time is recorded only when turning the feature off.
                    SharedPrefsProvider.setLong(ABActivity.this, "LCBS_TIME", time);
                } else {
                    TextView view = findViewById(R.id.tv_menu_quick_charging_disable);
                    view.setText(getResources().getString(R.string.disable));
                    MagicManager.getInstance().getMagicOccurCallback().onFeatureDisabled(featureType, true);
                    SharedPrefsProvider.setBoolean(ABActivity.this, "A_BS", true);
                }

                findViewById(R.id.layout_menu_boost_disable).setVisibility(View.GONE);
            }
        });

        // A tap anywhere on the main layout dismisses the open disable menu.
        findViewById(R.id.ll_auto_boost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.layout_menu_boost_disable).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.layout_menu_boost_disable).setVisibility(View.GONE);
                }
            }
        });

        // Must be computed before animateSpeedIcon(true) below, which reads containerWidth and
        // boostWidth.
        containerWidth = getResources().getDisplayMetrics().widthPixels - AppUtils.dp2px(this, 32);
        boostWidth = AppUtils.dp2px(this, 204);

        // When the fly-in ends, the shake starts from the icon's final position.
        final AnimatorSet animatorSet = animateSpeedIcon(true);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                float translationX = autoSpeedView.getX();
                float translationY = autoSpeedView.getY();

                // Endless shake of the speed icon until it flies away.
                shakeAnimatorSet = new AnimatorSet();
                shakeAnimatorSet.setDuration(300);
                ObjectAnimator shakeX = ObjectAnimator.ofFloat(autoSpeedView, "translationX",
                        translationX, translationX - 10, translationX, translationX + 10,
                        translationX + 5);
                // The shake repeats without end. The next animateSpeedIcon call cancels it so it
                // does not fight the fly-out.
                shakeX.setRepeatCount(ObjectAnimator.INFINITE);
                ObjectAnimator shakeY = ObjectAnimator.ofFloat(autoSpeedView, "translationY",
                        translationY, translationY - 10, translationY, translationY + 10,
                        translationY + 5);
                shakeY.setRepeatCount(ObjectAnimator.INFINITE);

                shakeAnimatorSet.play(shakeX).with(shakeY);
                shakeAnimatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Records when this screen was last shown and counts how many times it has been shown.
        long time = System.currentTimeMillis();
        SharedPrefsProvider.setLong(this, "TIM_LTSSUHP", time);
        SharedPrefsProvider.setLong(this, "TIM_LTAB", time);
        int number = SharedPrefsProvider.getInt(this, "ABP_NUMBER", 0);
        SharedPrefsProvider.setInt(this, "ABP_NUMBER", number + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_auto_close:
                hideActivity(this, this, MagicManager.CloseType.M_CLOSE);
                break;
            default:
                break;
        }
    }

    // forward: flies the speed icon into the centre; otherwise out to the top right.
    final AnimatorSet animateSpeedIcon(boolean forward) {
        // Stops the endless shake so its translation updates do not override the X/Y animation
        // here.
        if (shakeAnimatorSet != null) {
            shakeAnimatorSet.cancel();
        }
        int endX;
        int endY;
        int startX;
        int startY;

        autoSpeedView.setVisibility(View.VISIBLE);
        // Measuring with unspecified specs gives the icon a size even before layout.
        autoSpeedView.measure(0, 0);
        AnimatorSet animateSet = new AnimatorSet();
        if (forward) {
            // For example, with containerWidth 1000, boostWidth 612 and 32dp = 96 px, the icon
            // goes from (98, 612) to (404, 210).
            endX = containerWidth / 2 - AppUtils.dp2px(this, 32);
            endY = boostWidth / 2 - AppUtils.dp2px(this, 32);
            startX = containerWidth / 2 - AppUtils.dp2px(this, 32) - boostWidth / 2;
            startY = boostWidth;
            animateSet.setDuration(500);
        } else {
            // The fly-out starts wherever the icon currently is, after the shake and the nudge.
            startX = (int) autoSpeedView.getX();
            startY = (int) autoSpeedView.getY();
            endX = containerWidth / 2 + boostWidth / 2 - AppUtils.dp2px(this, 32);
            // A negative Y places the icon above the top edge.
            endY = 0 - AppUtils.dp2px(this, 32);
            animateSet.setDuration(300);
        }
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(autoSpeedView, "X", startX, endX);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(autoSpeedView, "Y", startY, endY);
        animateSet.play(animator1).with(animator2);
        animateSet.start();

        return animateSet;
    }
}
