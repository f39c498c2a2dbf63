/*
 * Shows a full-screen progress bar that fills in timed stages and closes itself 1.5 s after the
 * user-present broadcast arrives. The back key is ignored.
 */
package com.fentedex.battery.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.fentedex.battery.R;

public class BlankActivity extends Activity {

    /**
     * When the user-present action arrives, waits 1500 ms, stops any running stage, jumps the bar
     * to 100 and finishes.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {


                // postDelayed only calls run() on this Handler's main-thread looper, so the Thread
                // object is never started as a thread.
                new Handler().postDelayed(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressAnimator != null) {
                            progressAnimator.cancel();
                        }
                        progressBar.setProgress(100);
                        finish();
                    }
                }), 1500);
            }
        }
    };

    private ProgressBar progressBar;
    private ValueAnimator progressAnimator;

    /**
     * Animates the bar from start to end and chains the next stage when it reaches end. Trace from
     * onCreate: 0→60 in 1500 ms, 60→78 in 2500, 78→96 in 3500, then 96+18=114 is not below 99, so
     * 96→100 in 7000 ms, where the chain stops.
     */
    public void beginProgress(final int start, final int end, final int duration) {


        // Cancels the previous stage so only one animator drives the bar at a time.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofFloat(start, end);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                progressBar.setProgress((int) value);

                // Compares the float to end exactly; the next stage is chained only on the frame
                // whose value equals end.
                if (value == end) {
                    if (end == 100) {

                    } else {
                        if ((end + 18) < 99) {
                            beginProgress(end, (end + 18), (duration + 1000));
                        } else {
                            beginProgress(end, 100, duration * 2);
                        }

                    }
                }
            }
        });

        progressAnimator.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.flags = 0x00400000;
        win.setAttributes(params);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(progressReceiver, filter);


        progressBar = (ProgressBar) findViewById(R.id.loading_progress);

        int startProgress = 0;
        int endProgress = startProgress + 60;
        int durationProgress = 1500;
        // The first stage runs from 0 to 60 over 1500 ms; the stages after it get longer each
        // time.
        beginProgress(startProgress, endProgress, durationProgress);
    }

    @Override
    protected void onDestroy() {
        try {
            // The receiver was registered in onCreate; an exception from unregistering is caught
            // and printed so destruction still finishes.
            unregisterReceiver(progressReceiver);
            progressReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Empty override, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }


}
