package com.fentedex.battery.provider.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the haptic feedback setting; each change sends message 999 to the given handler, which
 * refreshes the toggle that shows it.
 */
public class HapticFeedbackObserver extends ContentObserver {
    private final Handler handler;

    public HapticFeedbackObserver(Context context, Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        handler.sendEmptyMessage(999);
    }
}
