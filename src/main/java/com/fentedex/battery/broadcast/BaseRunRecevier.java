/*
 * Receives broadcasts and ignores them, since its onReceive body is empty.
 */
package com.fentedex.battery.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseRunRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent arg1) {
    }

}
