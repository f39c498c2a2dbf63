/*
 * Shrinks its window to one pixel at the top-left corner, starts the remote service while in the
 * foreground and finishes at once. isAlive is set in onCreate and cleared in onDestroy.
 */
package com.fentedex.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fentedex.battery.service.PowerBatteryRemoteService;

/**
 * One-pixel screen that the keep-alive receivers open on a Samsung S7 in the first minutes after
 * boot, when the app has not been set up: from the foreground it starts the remote service, then
 * closes. isAlive tells the receivers that it is already open.
 */
public class KeepLiveActivity extends Activity {
    /**
     * Static, so the receivers can read it without holding a reference to the page; it is true
     * from onCreate until onDestroy.
     */
    public static boolean isAlive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlive = true;
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        try {
            // From Android O on, a service started while the app may be in the background must go
            // through startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, PowerBatteryRemoteService.class));
            } else {
                startService(new Intent(this, PowerBatteryRemoteService.class));
            }
        } catch (Exception e) {
            // A refused start is only printed; the page still finishes.
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAlive = false;
    }
}
