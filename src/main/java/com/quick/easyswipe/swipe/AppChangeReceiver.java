/*
 * Forwards every broadcast it receives to the SwipeService given through initCallBack, which then
 * reloads its launcher list. Broadcasts that arrive before initCallBack is called are dropped.
 */
package com.quick.easyswipe.swipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quick.easyswipe.swipe.service.SwipeService;

/**
 * Package and locale changes, registered by SwipeMenuManager: the running swipe service looks up
 * its launchers again.
 */
public class AppChangeReceiver extends BroadcastReceiver {
    private SwipeService service;

    public AppChangeReceiver(Context context) {
    }

    public void initCallBack(SwipeService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (service != null) {
            service.updateApps();
        }
    }
}
