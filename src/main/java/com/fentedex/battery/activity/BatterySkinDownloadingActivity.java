/*
 * Shows a download screen for one SkinPack passed in the launching intent, and applies that skin
 * when the user confirms. onCreate and the retry button both call startDownload, which runs a
 * 15-second fake progress animation alongside a SkinDownloadTask that asks LockerServerApi for the
 * skin. The task's result reaches the UI thread as a handler message: 1 once the rest of the 15
 * seconds has passed, or 2 at once on failure. Each message swaps the progress panel for the ok or
 * error panel with a scale animation. The use button stores the skin's fields in local settings,
 * posts ChargingSkinEvent and returns to Main2Activity.
 */
package com.fentedex.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;

import de.greenrobot.event.EventBus;
import unnamed.ApiResult;
import unnamed.LockerServerApi;
import unnamed.ScreenEvent;
import unnamed.SharedPrefsProvider;
import unnamed.ChargingSkinEvent;
import unnamed.SkinPack;
import unnamed.BatteryUtils;

public class BatterySkinDownloadingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three layout and content pairs form the progress, ok and error panels; each state change
     * sets all six visibilities so that only one panel shows at a time.
     */
    View progressLayout;
    View progressContent;
    View okLayout;
    View okContent;
    View errorLayout;
    View errorContent;

    private View backLayout;

    private TextView tryButton;
    private TextView useButton;
    private ImageView backIcon;
    private ProgressBar progressBar;

    private TextView percentText;

    private ValueAnimator progressAnimator;
    /**
     * startDownload sets this to true, and both handler branches clear it; while it is false the
     * update listener stops writing to the bar, so a late animation frame cannot overwrite the
     * final 0% or 100%.
     */
    private boolean animating = false;

    private SkinDownloadTask downloadTask;

    private SkinPack skin;

    /**
     * Wall-clock time in ms when the current task was started; onPostExecute measures the elapsed
     * time from it to hold a success until 15 seconds have passed.
     */
    private long startTime = 0;


    @Override
    public void onBackPressed() {
        // Cancels a running download so its result is not delivered after the user leaves; a
        // cancelled AsyncTask gets onCancelled instead of onPostExecute, and passing true also
        // interrupts the background thread.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back: {
                finish();
                break;
            }
            case R.id.tv_try: {
                // Retry makes the progress panel the only visible one before a fresh animation and
                // task are started.
                progressLayout.setVisibility(View.VISIBLE);
                progressContent.setVisibility(View.VISIBLE);
                okContent.setVisibility(View.GONE);
                okLayout.setVisibility(View.GONE);
                errorContent.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                startDownload();
                break;
            }

            case R.id.tv_use: {                              //  使用按钮
                // Stores the skin as comma-joined strings, two charging fields in "charging_skin"
                // and three home fields in "home_skin"; for example, primary "a" and secondary "b"
                // become "a,b". commit() writes synchronously, so the values are saved before the
                // event below is posted.
                SharedPrefsProvider.getLocalSettingShared(this).edit().putString("charging_skin", skin.chargingSkinPrimary + "," + skin.chargingSkinSecondary).commit();
                SharedPrefsProvider.getLocalSettingShared(this).edit().putString("home_skin", skin.homeSkinPrimary + "," + skin.homeSkinSecondary + "," + skin.homeSkinTertiary).commit();

                // Subscribers learn that the saved skin changed; FLAG_ACTIVITY_CLEAR_TOP returns
                // to an existing Main2Activity in the task and closes the activities above it,
                // instead of stacking a new instance.
                EventBus.getDefault().post(new ChargingSkinEvent());
                Intent intent = new Intent(this, Main2Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_skin_downloading);
        // The SkinPack arrives as a Serializable extra under "battery_skin"; without that extra,
        // skin stays null and finish() is requested.
        if (getIntent().hasExtra("battery_skin")) {
            skin = (SkinPack) getIntent().getSerializableExtra("battery_skin");
        }
        if (skin == null)
            finish();

        progressLayout = findViewById(R.id.rl_progress);
        progressContent = findViewById(R.id.ll_progress);
        okLayout = findViewById(R.id.rl_ok);
        okContent = findViewById(R.id.ll_ok);
        errorLayout = findViewById(R.id.rl_error);
        errorContent = findViewById(R.id.ll_error);

        progressBar = (ProgressBar) findViewById(R.id.pb);

        tryButton = (TextView) findViewById(R.id.tv_try);
        useButton = (TextView) findViewById(R.id.tv_use);

        backLayout = findViewById(R.id.ll_back);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        percentText = (TextView) findViewById(R.id.tv_percent);

        BatteryUtils.setSvg(backIcon, this, R.xml.back_icon, 24f);

        backLayout.setOnClickListener(this);
        tryButton.setOnClickListener(this);
        useButton.setOnClickListener(this);

        // The download starts as soon as the screen is created; the isRegistered check skips a
        // second registration of the same subscriber.
        startDownload();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    /**
     * Receives the results of SkinDownloadTask: what 1 means success and 2 means failure. It
     * returns early once the activity is finishing, so no animation starts on a closing screen;
     * exceptions from view updates are printed and swallowed.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (isFinishing())
                return;
            try {

                // On failure it stops the fake progress and resets it to 0% for a retry, hides
                // every panel, then grows the error panel from scale 0 to 1 over 600 ms. The panel
                // is made visible only in onAnimationStart, so it first appears at zero size.
                if (msg.what == 2) {
                    progressAnimator.cancel();
                    progressBar.setProgress(0);
                    percentText.setText("0%");
                    animating = false;

                    progressLayout.setVisibility(View.GONE);
                    progressContent.setVisibility(View.GONE);
                    okContent.setVisibility(View.GONE);
                    okLayout.setVisibility(View.GONE);
                    errorContent.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);


                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(errorContent, "scaleX", 0, 1);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(errorContent, "scaleY", 0, 1);
                    ObjectAnimator animation5 = ObjectAnimator.ofFloat(errorLayout, "scaleX", 0, 1);
                    ObjectAnimator animation6 = ObjectAnimator.ofFloat(errorLayout, "scaleY", 0, 1);

                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(600);
                    set.play(animation1).with(animation2).with(animation5).with(animation6);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            errorContent.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.VISIBLE);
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
                    set.start();
                } else if (msg.what == 1) {

                    // On success it snaps the bar to 100% and runs two chained 600 ms animations:
                    // the progress panel shrinks from 1 to 0, and only when that ends are all
                    // panels hidden and the ok panel grown from 0 to 1, so the two panels never
                    // show at once.
                    progressAnimator.cancel();
                    progressBar.setProgress(100);
                    percentText.setText("100%");
                    animating = false;

                    progressLayout.setVisibility(View.VISIBLE);
                    progressContent.setVisibility(View.VISIBLE);
                    okContent.setVisibility(View.GONE);
                    okLayout.setVisibility(View.GONE);
                    errorContent.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);


                    ObjectAnimator animation1 = ObjectAnimator.ofFloat(progressContent, "scaleX", 1, 0);
                    ObjectAnimator animation2 = ObjectAnimator.ofFloat(progressContent, "scaleY", 1, 0);


                    ObjectAnimator animation5 = ObjectAnimator.ofFloat(progressLayout, "scaleX", 1, 0);
                    ObjectAnimator animation6 = ObjectAnimator.ofFloat(progressLayout, "scaleY", 1, 0);


                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(600);
                    set.play(animation1).with(animation2).with(animation5).with(animation6);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressLayout.setVisibility(View.GONE);
                            progressContent.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            progressContent.setVisibility(View.GONE);
                            okContent.setVisibility(View.GONE);
                            okLayout.setVisibility(View.GONE);
                            errorContent.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);

                            ObjectAnimator animation1 = ObjectAnimator.ofFloat(okContent, "scaleX", 0, 1);
                            ObjectAnimator animation2 = ObjectAnimator.ofFloat(okContent, "scaleY", 0, 1);


                            ObjectAnimator animation5 = ObjectAnimator.ofFloat(okLayout, "scaleX", 0, 1);
                            ObjectAnimator animation6 = ObjectAnimator.ofFloat(okLayout, "scaleY", 0, 1);


                            AnimatorSet set = new AnimatorSet();
                            set.setDuration(600);
                            set.play(animation1).with(animation2).with(animation5).with(animation6);
                            set.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    okContent.setVisibility(View.VISIBLE);
                                    okLayout.setVisibility(View.VISIBLE);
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
                            set.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                    });

                    set.start();


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Each call creates a new 0-to-100 animator over 15000 ms with no repeats, plus a new task,
     * and overwrites both fields, so the handler, onBackPressed and onDestroy only reach the
     * latest ones. startTime is set right after execute as the reference for the delay in
     * onPostExecute.
     */
    private void startDownload() {
        animating = true;
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(15000);
        progressAnimator.setRepeatCount(0);

        progressAnimator
                .addUpdateListener(animatorUpdateListener);
        progressAnimator.start();


        downloadTask = new SkinDownloadTask();
        downloadTask.execute();
        startTime = System.currentTimeMillis();


    }

    /**
     * Copies the animator's integer value to the bar and the percent label only while animating is
     * true.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int progress = (Integer) (animation
                    .getAnimatedValue());

            // The fake progress stops at 90% until the download result arrives
            if (animating && progress <= 90) {
                progressBar.setProgress(progress);
                percentText.setText(progress + "%");
            }
        }
    };


    /**
     * Fetches the selected skin on a background thread, and ApiResult.data reports success; if the
     * task is already cancelled before the request, it returns null without calling the server.
     */
    public final class SkinDownloadTask extends AsyncTask<Void, Void, ApiResult<Boolean>> {

        @Override
        protected ApiResult<Boolean> doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            return LockerServerApi.getSelectedSkin(BatterySkinDownloadingActivity.this, skin);
        }

        @Override
        protected void onPostExecute(ApiResult<Boolean> result) {
            super.onPostExecute(result);
            if (result.data) {
                // Holds a success until 15 seconds after startTime, clamped to 0..15000 ms. For
                // example, a result after 4000 ms gives more = 11000, so message 1 goes out 11 s
                // later; a result after 20000 ms gives -5000, clamped to 0, and the message is
                // sent at once. Failure is sent without delay.
                long more = 15000 - (System.currentTimeMillis() - startTime);
                if (more < 0)
                    more = 0;
                if (more >= 15000) {
                    more = 15000;
                }

                handler.sendEmptyMessageDelayed(1, more);
                // The Flurry event is logged only for successful downloads.
                FlurryAgent.logEvent("SkinShop-ChangeSkin");
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Same cancellation as in onBackPressed, covering exits that bypass the back key;
        // unregistering keeps EventBus from holding a reference to the destroyed activity.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Gives the class a ScreenEvent subscriber method; the body is empty, so those events are
     * received and ignored.
     */
    @SuppressWarnings(
            "unused")
    public void onEventMainThread(ScreenEvent event) {

    }
}
