/*
 * Shows a blank screen with a progress bar and asks the system to dismiss the keyguard. It then
 * launches the intent stored in PBApplication.startIntent and closes. If the device is locked, it
 * waits for the user-present broadcast first; either way the launch comes 1.5 s after its trigger.
 * beginProgress chains animation stages so the bar keeps creeping toward 100 in the meantime.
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

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;

import unnamed.DeviceUtils2;

public class ScreenLockDismissKeyguardActivity extends Activity {
    /** The one on screen, so that a charging screen coming to the front can close it. */
    private static ScreenLockDismissKeyguardActivity current = null;

    /**
     * Does nothing when no instance is showing, since current is cleared in onDestroy.
     */
    public static void closeItself() {
        if (current != null) {
            current.finish();
        }
    }

    private Intent   pendingIntent     = null;
    private PBApplication app;
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)){
                // The Handler runs this Thread's run() on the main thread after 1500 ms; the
                // Thread itself is never started. startIntent is cleared before launching so the
                // same intent is not picked up again.
                new Handler().postDelayed(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressAnimator != null) {
                            progressAnimator.cancel();
                        }
                        progressBar.setProgress(100);

                        if (pendingIntent != null) {
                            try {
                                app.startIntent = null;
                                startActivity(pendingIntent);
                            }catch (Exception e){}
                        }
                        finish();
                    }
                }),1500);
            }
        }
    };

    private ValueAnimator progressAnimator = null;
    private ProgressBar progressBar;

    /**
     * Each stage starts the next when it ends, so 0 to 60 over 1500 ms leads to 60 to 78 over 2500
     * and then 78 to 96 over 3500. Since 96+18 is not below 99, the last stage runs 96 to 100 over
     * 7000, and end being 100 stops the chain.
     */
    public void beginProgress(int begin, final int end, final int time){
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(begin,end);
        progressAnimator.setDuration(time);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                progressBar.setProgress((int) value);
                // Exact float equality holds because the final frame reports end itself.
                if (value == end) {
                    if (end != 100) {
                        if (end+18 < 99) {
                            beginProgress(end,end+18,time+1000);
                        }else {
                            beginProgress(end,100,time*2);
                        }
                    }
                }
            }
        });
        progressAnimator.start();
    }

    protected void onDestroy(){
        // Cleared only if it still points here, since a newer instance may already have replaced
        // it.
        if (current == this) {
            current = null;
        }

        // The receiver is registered only in the locked case, so unregistering can throw
        // IllegalArgumentException, which is caught here.
        try{
            unregisterReceiver(this.userPresentReceiver);
            userPresentReceiver = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Left empty, so the back key cannot leave this screen.
     */
    @Override
    public void onBackPressed(){
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        current = this;
        app = (PBApplication) getApplication();
        pendingIntent = app.startIntent;

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Plain assignment, not OR, so the window keeps FLAG_DISMISS_KEYGUARD alone and loses
        // every other flag it had.
        wl.flags =  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        window.setAttributes(wl);

        if (DeviceUtils2.isInLockScreen(this)){
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(this.userPresentReceiver, filter);
        }else{
            new Handler().postDelayed(new Thread(new Runnable() {
                @Override
                public void run() {
                    if (progressAnimator != null) {
                        progressAnimator.cancel();
                    }
                    progressBar.setProgress(100);

                    if (pendingIntent != null) {
                        try {
                            app.startIntent = null;
                            startActivity(pendingIntent);
                        }catch (Exception e){}
                    }
                    finish();
                }
            }),1500);
        }

        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        beginProgress(0,60,1500);
    }
}
