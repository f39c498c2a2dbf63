/*
 * A screen-lock view whose every callback has an empty body, so callers can hold and drive it like
 * any other ScreenLockRelativeLayout with no visible effect. Its constructors only pass their
 * arguments to the parent. Because setOnNotifyClickListener stores nothing, the inherited
 * notifyClickListener field stays null on this view.
 */
package com.fentedex.battery.view.screenLock;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import unnamed.NotificationCallback;

public class ScreenLockBlankView extends ScreenLockRelativeLayout {


    public ScreenLockBlankView(Context context) {
        super(context);
    }

    public ScreenLockBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenLockBlankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void getPriorityAd() {
    }

    @Override
    public void onBatteryChanged(Intent intent) {
    }

    @Override
    public void updateWhenScreenOn(int batteryLevel) {
    }

    @Override
    public void stopChargeShow() {

    }

    @Override
    public void hideSettingLayout() {

    }

    @Override
    public void setOnNotifyClickListener(NotificationCallback listener) {

    }

    @Override
    public void dismissSettingLayout() {

    }

    @Override
    public void destoryVideo() {

    }

    @Override
    public void refreshAdOnResume() {

    }

    @Override
    public void refreshAdOnPause() {

    }

    @Override
    public void release() {

    }

    @Override
    public void request9tMode() {
    }

    @Override
    public void stop9tMode() {

    }

    @Override
    public void setNotifyNum(int num) {

    }
}
