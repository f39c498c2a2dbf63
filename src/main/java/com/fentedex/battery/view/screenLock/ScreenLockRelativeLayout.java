/*
 * The shared base type for screen-lock skins: a RelativeLayout that declares the callbacks a lock
 * screen receives (battery changes, screen-on updates, ad refresh on resume and pause,
 * setting-layout dismissal, video teardown, release and notification counts). The static
 * createView factory picks the concrete view for a skin key. Code that holds a view from the
 * factory can then call these methods without knowing which skin it got.
 */
package com.fentedex.battery.view.screenLock;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.NotificationCallback;

public abstract class ScreenLockRelativeLayout extends RelativeLayout {

    public ScreenLockRelativeLayout(Context context) {
        super(context);

    }

    public ScreenLockRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ScreenLockRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Maps a skin key to a new view by exact, case-sensitive match: for example "gyro" gives a
     * ScreenLocChargeFinger and "video" gives a ScreenLockVideo. Any other key returns null, so
     * callers must check the result. A null skin throws NullPointerException at the first equals
     * call.
     */
    public static ScreenLockRelativeLayout createView(Context context, String skin) {
        if (skin.equals("default")) {
            return new ScreenLockDefault(context);
        } else if (skin.equals("gif_bg_color")) {
            return new ScreenLockFullScGif(context);
        } else if (skin.equals("gif")) {
            return new ScreenLockChargeLight(context);
        } else if (skin.equals("gyro")) {
            return new ScreenLocChargeFinger(context);
        } else if (skin.equals("video")) {
            return new ScreenLockVideo(context);
        }
        return null;
    }

    public abstract void getPriorityAd();

    public abstract void onBatteryChanged(Intent intent);

    public abstract void updateWhenScreenOn(int batteryLevel);

    public abstract void stopChargeShow();

    public abstract void hideSettingLayout();

    public abstract void setOnNotifyClickListener(NotificationCallback listener);

    public abstract void dismissSettingLayout();

    public abstract void destoryVideo();

    public abstract void refreshAdOnResume();

    public abstract void refreshAdOnPause();

    public abstract void release();

    public abstract void request9tMode();

    public abstract void stop9tMode();

    public abstract void setNotifyNum(int num);

    /**
     * Public and never set in this class, so it is null unless a subclass or caller assigns it.
     */
    public NotificationCallback notifyClickListener;

}
