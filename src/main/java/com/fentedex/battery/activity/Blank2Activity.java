/*
 * Shows a blank full-screen activity that can appear over the lock screen and closes itself on
 * almost any touch or when the device is unlocked. A GestureDetector fed by a touch listener on
 * whole_view calls finish() from its callbacks. A receiver registered in onCreate for
 * ACTION_USER_PRESENT finishes the activity on unlock, and onDestroy unregisters it.
 */
package com.fentedex.battery.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentedex.battery.R;

public class Blank2Activity extends Activity {
    private GestureDetector gestureDetector;


    /**
     * The empty override swallows the back key, so only a touch or an unlock closes the screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_blank);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        window.setAttributes(winParams);

        IntentFilter unlockFilter = new IntentFilter();
        unlockFilter.addAction(Intent.ACTION_USER_PRESENT);
        unlockFilter.setPriority(Integer.MAX_VALUE);
        // The receiver is registered at runtime for the life of the activity, so onDestroy has to
        // unregister it.
        registerReceiver(unlockReceiver, unlockFilter);

        gestureDetector = new GestureDetector(this, gestureListener);


        // Returning true consumes every event, so the detector sees each gesture from down to up.
        // onDown fires first for any touch, so a single tap already finishes the activity.
        findViewById(R.id.whole_view).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

    }

    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                finish();
            }
        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent arg0) {
            try {
                finish();
            } catch (Exception e) {
            }

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Counts only left-to-right flings, where the end x is greater than the start x, with
            // a horizontal speed above 4 pixels per second; every callback returns false either
            // way.
            if (e2.getX() - e1.getX() > 0) {
                if (Math.abs(velocityX) > 4) {
                    try {
                        finish();
                    } catch (Exception e) {
                    }

                    return false;
                }

            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {
            try {
                finish();
            } catch (Exception e) {
            }

        }

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
            try {
                finish();
            } catch (Exception e) {
            }

            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {
            try {
                finish();
            } catch (Exception e) {
            }

        }

        // 用户（轻触触摸屏后）松开，由一个1个MotionEvent ACTION_UP触发
        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            try {
                finish();
            } catch (Exception e) {
            }

            return false;
        }

    };

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped and the exception printed; the field is nulled
        // afterwards.
        try {
            unregisterReceiver(unlockReceiver);
            unlockReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
