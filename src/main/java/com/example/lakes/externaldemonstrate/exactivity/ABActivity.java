/*
 * Plays a roughly six-second "boost" screen: a speed icon flies in and shakes, five line views
 * sweep diagonally one after another, and a status text counts up a percentage. A repeating task
 * runs lineTicker every 1000, which uses the shared lineCounter to pick the next line and animates
 * it with a FlyingLine while the animating flag is true. After 6000 a chain of animator listeners
 * nudges the icon, flies it out with animateSpeedIcon(false), shows the end icon with a flip, then
 * clears animating and removes the ticker. A menu flips the "A_BS" preference and reports the
 * change to the MagicManager callback, and onCreate records show times and a show count in
 * preferences.
 */
package com.example.lakes.externaldemonstrate.exactivity;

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

import unnamed.AppUtils;
import unnamed.LogUtils;
import unnamed.MagicManager;
import unnamed.SharedPrefsProvider;
import com.fentedex.battery.R;
import unnamed.TaskScheduler;

/**
 * 实现A计划加速的Activity
 */
public class ABActivity extends BaseActivity implements View.OnClickListener {

    ImageView speedIcon, endSpeedIcon;//加速图标
    TextView statusText;//深度加速的状态文字
    private RelativeLayout boostMoreLayout, speedLayout;//加速界面的布局涂层
    private ImageView line1, line2, line3, line4, line5;//流动的线
    private ArrayList<View> lines;//将流动的线放到这个集合里面
    /**
     * Only ever incremented, so taken modulo lines.size() it cycles through the list: counts 0 to
     * 4 give indexes 0 to 4, and count 5 wraps back to index 0.
     */
    private AtomicInteger lineCounter = new AtomicInteger(0);//控制线条流动顺序
    AnimatorSet speedAnimator;//加速动画播放集合
    /**
     * Set in onCreate before animateSpeedIcon(true) runs; both animateSpeedIcon and FlyingLine
     * read them, so reading them earlier would give zero offsets.
     */
    private int travelWidth, travelHeight;//一次加速图标横向移动的距离和竖向移动的距离

    /**
     * Cleared when the end sequence finishes, so any tick still queued on the UI thread after that
     * does nothing.
     */
    AtomicBoolean animating = new AtomicBoolean(false);

    /**
     * These values match the positions in lines (0 to 4), which is how FlyingLine picks a start
     * position and duration for each line.
     */
    final private int phaseZero = 0;
    final private int phaseOne = 1;
    final private int phaseTwo = 2;
    final private int phaseThree = 3;
    final private int phaseFour = 4;

    /**
     * Raised by one on each countdown tick and reset to 0 when the countdown ends.
     */
    int progress=0;//加速百分比

    /**
     * 构造一个动画对象，
     * 产生一条线条，开始动画，在动画结束后将线条隐藏
     */
    Runnable lineTicker = new Runnable() {

        @Override
        public void run() {
            //动画播放必须在主线程
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (animating.get()) {
                        // getAndAdd returns the old count, so the first tick uses index 0, which
                        // is line5 because of the order the list is filled in onCreate.
                        final int index = lineCounter.getAndAdd(1) % lines.size();
                        //拿到当前顺序应该出现的线条
                        View view = lines.get(index);
                        view.setVisibility(View.VISIBLE);//显示线条
                        try {
                            final FlyingLine flyingLine = new FlyingLine(view, index);//构造动画实体
                            // The listener is added after start(), so only the end callback is
                            // certain to hide the line; the line is already made visible on the
                            // line above.
                            flyingLine.animator.start();
                            //动画播放时显示   动画播放完成时隐藏
                            flyingLine.animator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    flyingLine.view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    flyingLine.view.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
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

    /**
     * 构造一个属性动画以显示“加速”、加速完成后的图标
     *
     * @param isStart 加速还是结束
     * @return 已开始播放的动画集合
     */
    final AnimatorSet animateSpeedIcon(boolean isStart) {
        // Stops the endless shake first so it does not keep writing X and Y while the icon flies
        // in or out.
        if (speedAnimator != null) {
            speedAnimator.cancel();
        }
        speedIcon.setVisibility(View.VISIBLE);
        // Measuring with zero specs (unspecified mode) gives the icon a measured size before it is
        // moved.
        speedIcon.measure(0, 0);
        AnimatorSet set = new AnimatorSet();
        int startX, endX, startY, endY;//起点和终点
        if (isStart) {
            // Fly-in example with travelWidth 1000, travelHeight 612 and 32dp as 96px: endX = 500
            // - 96 = 404, endY = 306 - 96 = 210, startX = 404 - 306 = 98, startY = 612, so the
            // icon rises from the bottom-left to near the centre in 500 ms.
            endX = travelWidth / 2 - AppUtils.dp2px(this, 32);
            endY = travelHeight / 2 - AppUtils.dp2px(this, 32);
            startX = travelWidth / 2 - AppUtils.dp2px(this, 32) - travelHeight / 2;
            startY = travelHeight;
            set.setDuration(500);
        } else {
            // Fly-out starts wherever the icon currently is, so it continues from the shake or the
            // nudge; with the same numbers it ends at X = 500 + 306 - 96 = 710 and Y = -96, above
            // the top edge.
            startX = (int) speedIcon.getX();
            startY = (int) speedIcon.getY();
            endX = travelWidth / 2 + travelHeight / 2 - AppUtils.dp2px(this, 32);
            endY = 0 - AppUtils.dp2px(this, 32);
            set.setDuration(300);
        }

        //对于视图  几乎所有的属性都可以通过这个类来控制，而且并不要求一定是视图才能进行动画   setX
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(speedIcon, "X", startX, endX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(speedIcon, "Y", startY, endY);

        // X and Y run together with the set's duration; the set is returned already started so
        // callers can chain work onto its end.
        set.play(animatorX).with(animatorY);
        set.start();
        return set;
    }

    @Override
    public void onClick(View v) {
        //点击关闭按钮
        if (v.getId() == R.id.iv_auto_close && !isFinishing()) {
            // Runs only for the close button, and is skipped once the activity is already
            // finishing, so repeated taps do not close it twice.
            hideActivity(this, this, MagicManager.CloseType.M_CLOSE);
        }
    }

    /**
     * 流动线条的动画
     */
    final class FlyingLine {
        View view;//线条
        AnimatorSet animator;
        /**
         * Phase zero keeps this default of 1000; the other phases override it, which gives each
         * line its own speed.
         */
        private long duration = 1000;//线条动画播放时长
        private int startX, startY, endX, endY;//起点和终点
        private int index;//索引

        /**
         * All five cases use integer math and move by the same amount in X and Y. Example for
         * phase zero with travelWidth 1000 and a 100px line: startX = 1000 / 6 * 5 = 830, endX =
         * -100, endY = 930, so the line drops 930 while moving 930 left. The default case is not
         * reached while lines holds five views.
         */
        private FlyingLine(View view, int index) {
            this.view = view;
            this.index = index;
            switch (this.index) {
                case phaseZero:
                    startX = travelWidth / 6 * 5;
                    startY = 0;
                    endY = startX + view.getMeasuredWidth() + startY;
                    endX = -view.getMeasuredWidth();
                    break;
                case phaseOne:
                    startX = travelWidth * 3 / 7;
                    startY = 0;
                    endY = startX + view.getMeasuredWidth() + startY;
                    endX = -view.getMeasuredWidth();
                    duration = 1000;
                    break;
                case phaseTwo:
                    startX = travelWidth * 2 / 7;
                    startY = 0;
                    endY = startX + view.getMeasuredWidth() + startY;
                    endX = -view.getMeasuredWidth();
                    duration = 900;
                    break;
                case phaseThree:
                    duration = 1200;
                    startX = travelWidth * 6 / 7;
                    startY = 0;
                    endY = startX + view.getMeasuredWidth() + startY;
                    endX = -view.getMeasuredWidth();
                    break;
                case phaseFour:
                    startX = travelWidth * 8 / 7;
                    startY = 0;
                    endY = startX + view.getMeasuredWidth() + startY;
                    endX = -view.getMeasuredWidth();
                    duration = 1500;
                    break;
                default:
                    break;

            }
            animator = new AnimatorSet();
            animator.setDuration(duration);//动画播放时间

            //进行属性动画：斜线从右上到左下
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
            animator.play(animatorX).with(animatorY);
        }
    }


    //加速界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Content给UI
        setContentView(R.layout.magic_activity_ab);
        // Must be set before the server config lookups below, which are keyed by featureType.
        featureType = MagicManager.MagicType.M_AB;
        // 初始化界面元素

        boostMoreLayout = findViewById(R.id.layout_boost_more);
        findViewById(R.id.iv_auto_close).setOnClickListener(this);
        speedIcon = findViewById(R.id.iv_auto_speed);
        endSpeedIcon = findViewById(R.id.iv_auto_end_speed);
        speedLayout = findViewById(R.id.rl_speed);
        line1 = findViewById(R.id.iv_line1);
        line2 = findViewById(R.id.iv_line2);
        line3 = findViewById(R.id.iv_line3);
        line4 = findViewById(R.id.iv_line4);
        line5 = findViewById(R.id.iv_line5);

        statusText = findViewById(R.id.textView2);
        //从服务器配置拿到延迟显示关闭按钮的时间和隐藏关闭按钮的概率
        int times = MagicManager.getInstance().getServerConfig(featureType).closeButtonDelay;
        int pr = MagicManager.getInstance().getServerConfig(featureType).closeButtonHideChance;
        // random falls in [0, 100), so closeButtonHideChance works as a percentage: with 30 the
        // close button starts hidden on about 30% of shows, then comes back after
        // closeButtonDelay.
        double random = Math.random() * 100;
        if (random < pr) {
            //直接先把叉叉隐藏起来
            findViewById(R.id.iv_auto_close).setVisibility(View.GONE);
            TaskScheduler.scheduleTaskOnUiThread(times, new Runnable() {
                @Override
                public void run() {
                    //根据延迟显示叉叉
                    findViewById(R.id.iv_auto_close).setVisibility(View.VISIBLE);
                }
            });
        }

        // The list order decides the order in which lines appear (line5 first, then line1 to
        // line4) and the index each one passes to FlyingLine.
        lines = new ArrayList<>();
        lines.add(line5);
        lines.add(line1);
        lines.add(line2);
        lines.add(line3);
        lines.add(line4);

        //开始动画的标识符
        animating.set(true);
        //开始线条流动的动画
        TaskScheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(0, 1000, lineTicker);//定时器

        //加速百分比的倒计时
        new CountDownTimer(6000, 60) {
            @Override
            public void onTick(long millisUntilFinished) {
                //主线程更新百分比文字
                TaskScheduler.runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        progress += 1;
                        statusText.setText(getResources().getString(R.string.free_memory) + " " + progress + "%");

                    }
                });
            }

            @SuppressLint({"StringFormatMatches", "SetTextI18n"})
            @Override
            public void onFinish() {
                progress = 0;
                Random random1 = new Random();
                // nextInt(20) + 10 gives a random whole number from 10 to 29, which is put into
                // the boost_result text followed by a percent sign.
                statusText.setText(String.format(getResources().getString(R.string.boost_result), random1.nextInt(20)+10) + "%");
            }
        }.start();


        //6s后停止动画
        TaskScheduler.scheduleTaskOnUiThread(6000, new Runnable() {
            @Override
            public void run() {
                AnimatorSet aa = new AnimatorSet();
                // A 600 ms move 50 left and 50 down before the fly-out; the fly-out waits for its
                // end through the listener below.
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(speedIcon, "translationX", speedIcon.getX(), speedIcon.getX() - 50);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(speedIcon, "translationY", speedIcon.getY(), speedIcon.getY() + 50);
                aa.setDuration(600);
                aa.play(animatorX).with(translationY);
                aa.start();
                aa.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        //加速图标飞出
                        animateSpeedIcon(false).addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                //隐藏加速图标，显示加速完成图标
                                speedIcon.setVisibility(View.GONE);
                                //y轴翻转动画
                                endSpeedIcon.setVisibility(View.VISIBLE);
                                ObjectAnimator animatorY = ObjectAnimator.ofFloat(endSpeedIcon, View.ROTATION_Y, 0, 360);
                                animatorY.setDuration(1000).start();
                                // Stopping here, after the end icon shows, lets lines keep flowing
                                // through the whole exit; the flag also makes any tick already
                                // posted do nothing.
                                animating.set(false);
                                TaskScheduler.removeScheduledTask(lineTicker);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        });
        //设置 更多按钮 点击 显示 关闭效率模式
        boostMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示 关闭效率模式
                findViewById(R.id.layout_menu_boost_disable).setVisibility(View.VISIBLE);
            }
        });
        // 为 关闭效率模式 文字按钮设置事件监听
        findViewById(R.id.layout_menu_boost_disable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads "A_BS" with a default of true, so the first tap stores false and reports
                // onFeatureDisabled with false; the next tap restores true and reports true.
                boolean claBSwitch = SharedPrefsProvider.getBoolean(ABActivity.this, "A_BS", true);
                if (claBSwitch) {
                    SharedPrefsProvider.setBoolean(ABActivity.this, "A_BS", false);//计划A的一个switch状态存储

                    ((TextView) findViewById(R.id.tv_menu_quick_charging_disable)).setText(getResources().getString(R.string.enable));//改变启用状态文字
                    MagicManager.getInstance().getMagicOccurCallback().onFeatureDisabled(featureType, false);
                    // Stored only on the branch that sets "A_BS" to false.
                    SharedPrefsProvider.setLong(ABActivity.this, "LCBS_TIME", System.currentTimeMillis());//如果用户点击了禁用  存当前时间戳
                } else {
                    ((TextView) findViewById(R.id.tv_menu_quick_charging_disable)).setText(getResources().getString(R.string.disable));//改变禁用状态文字
                    MagicManager.getInstance().getMagicOccurCallback().onFeatureDisabled(featureType, true);
                    SharedPrefsProvider.setBoolean(ABActivity.this, "A_BS", true);//计划A的一个switch状态存储
                }
                // The menu is hidden after either branch, so each tap on it toggles the switch
                // exactly once.
                findViewById(R.id.layout_menu_boost_disable).setVisibility(View.GONE);//将 关闭效率模式 隐藏起来

            }
        });


        //对 关闭效率模式的隐式处理
        findViewById(R.id.ll_auto_boost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on ll_auto_boost closes the open menu without changing the
                // switch.
                if (findViewById(R.id.layout_menu_boost_disable).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.layout_menu_boost_disable).setVisibility(View.GONE);

                }
            }
        });


        // Must come before animateSpeedIcon(true) below, which reads travelWidth and travelHeight
        // to compute its path.
        travelWidth = getResources().getDisplayMetrics().widthPixels - AppUtils.dp2px(this, 32);// 获得手机屏幕的宽度，再减去两边的边长
        travelHeight = AppUtils.dp2px(this, 204);
        //加速引擎 的属性动画
        animateSpeedIcon(true).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The shake starts from the place where the fly-in ended and swings 10 either way
                // before settling at +5.
                final float iconX = speedIcon.getX();
                final float iconY = speedIcon.getY();
                speedAnimator = new AnimatorSet();//动画集合
                speedAnimator.setDuration(300);//动画播放时长
                //加速引擎的抖动动画，无限重复
                ObjectAnimator iconAnimX = ObjectAnimator.ofFloat(speedIcon, "translationX", iconX, iconX - 10, iconX, iconX + 10, iconX + 5);
                // A repeat count of -1 repeats without end; only the cancel in animateSpeedIcon
                // stops it.
                iconAnimX.setRepeatCount(-1);
                ObjectAnimator iconAnimY = ObjectAnimator.ofFloat(speedIcon, "translationY", iconY, iconY - 10, iconY, iconY + 10, iconY + 5);
                iconAnimY.setRepeatCount(-1);
                speedAnimator.play(iconAnimX).with(iconAnimY);
                speedAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        SharedPrefsProvider.setLong(ABActivity.this, "TIM_LTSSUHP", System.currentTimeMillis());//记录当前时间
        SharedPrefsProvider.setLong(ABActivity.this, "TIM_LTAB", System.currentTimeMillis());//记录上次A实际展现时间
        // A missing "ABP_NUMBER" counts as 0, so the first show stores 1.
        SharedPrefsProvider.setInt(ABActivity.this, "ABP_NUMBER", SharedPrefsProvider.getInt(ABActivity.this, "ABP_NUMBER", 0) + 1);//A计划展现次数加一
    }
}
