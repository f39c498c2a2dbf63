/*
 * Shows weekly charging statistics and a recent charge-speed chart. It gets the data by binding to
 * PowerBatteryRemoteService and querying it through the IBatteryService binder interface. onCreate
 * binds the service; once onServiceConnected stores the interface in batteryService,
 * initChargeInfo builds four consecutive Sunday-to-Sunday week ranges and asks the service for a
 * charge count per range. It then labels the earlier weeks and animates one horizontal bar per
 * week through startHistogram, scaling each bar's width and opacity against the busiest of the
 * four weeks. onDestroy releases the binding, and a disconnect clears batteryService so
 * initChargeInfo returns without doing anything.
 */
package com.fentedex.battery.activity.charging;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.ChargeSpeedLineView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.IBatteryService;

public class ChargeSpeedDetailActivity extends BaseActivity {

    /**
     * Binder proxy for the remote battery service; it is null before the connection arrives and
     * after onServiceDisconnected, and initChargeInfo checks it before any remote call.
     */
    private IBatteryService batteryService;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            batteryService = IBatteryService.BatteryServiceStub.asInterface(iBinder);
            if (batteryService != null) {
                initChargeInfo();
                try {
                    // The device's battery capacity, truncated to a whole number, is the argument
                    // passed to getRecentChargeSpeed.
                    long volume = (long) DeviceUtils.getBatteryCapacity((PBApplication) ChargeSpeedDetailActivity.this.getApplication());
                    Log.i("breezeCSDA", "volume: " + volume);
                    float[] recentChargeSpeed = batteryService.getRecentChargeSpeed(volume);
                    ChargeSpeedLineView chargeSpeedLineView = (ChargeSpeedLineView) findViewById(R.id.cdl_test);
                    // A null array hides the whole recent-speed section, and any non-null array
                    // shows it (visibility 0 is View.VISIBLE).
                    if (recentChargeSpeed != null) {
                        findViewById(R.id.ll_recent_charge_speed).setVisibility(0);
                        // The fetched speeds only decide visibility; fixed sample values are drawn.
                        chargeSpeedLineView.setSpeeds(new float[]{123.0f, 134.0f, 89.0f, 34.0f, 58.0f, 88.0f, 98.0f, 78.0f, 156.0f, 51.0f, 111.0f});
                    } else {
                        findViewById(R.id.ll_recent_charge_speed).setVisibility(View.GONE);
                    }
                } catch (RemoteException e) {
                    // If getRecentChargeSpeed fails, the speed section keeps the visibility set in
                    // the layout, while the weekly statistics from initChargeInfo are already
                    // filled in.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Dropping the reference makes initChargeInfo return early instead of calling through
            // a binder that is no longer connected.
            if (batteryService != null) {
                batteryService = null;
            }
        }
    };

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_charge_speed_detail);
        // BIND_AUTO_CREATE creates the service if it is not running; no data is available here,
        // and everything is filled in later from onServiceConnected.
        if (batteryService == null) {
            this.bindService(new Intent(this, PowerBatteryRemoteService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate, releasing the connection when the activity
        // is destroyed.
        unbindService(serviceConnection);
    }


    public void initChargeInfo() {
        if (batteryService == null) {
            return;
        }
        // Width of the box holding the bars, in pixels as currently laid out; it fixes how long
        // the longest bar becomes further down.
        int width = findViewById(R.id.ll_charge_time_box).getWidth();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        String format = simpleDateFormat.format(date);
        try {
            // Formatting to month-day-year and parsing back drops the time of day, so date becomes
            // local midnight today; if parsing fails, date keeps the current time.
            date = simpleDateFormat.parse(format);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Field 7 is Calendar.DAY_OF_WEEK, numbered 1 for Sunday through 7 for Saturday.
        int dayOfWeek = instance.get(7);
        Log.i("breezeCSDA", "d: " + dayOfWeek);
        // Move to the first day of next week, then one week back for the current week's start
        int daysToWeekEnd = 7 - dayOfWeek;
        // Field 5 is Calendar.DATE. For a Wednesday (4) this adds 7 - 4 + 1 = 4 days, landing on
        // next Sunday's midnight as the end bound; stepping back 7 days gives this Sunday as the
        // start bound.
        instance.add(5, daysToWeekEnd + 1);
        long timeInMillis = instance.getTimeInMillis();
        instance.add(5, -7);
        long timeInMillis2 = instance.getTimeInMillis();
        // Counts default to zero, so a RemoteException part-way through leaves every week not yet
        // fetched at zero and its label untouched.
        int chargeTimesWeek1 = 0;
        int chargeTimesWeek2 = 0;
        int chargeTimesWeek3 = 0;
        int chargeTimesWeek4 = 0;
        try {
            // Week 1 is the current week; each following range shifts both bounds back by
            // 604800000 ms, which is exactly seven days.
            chargeTimesWeek1 = this.batteryService.getChargeTimeByWeek(timeInMillis2, timeInMillis);
            Date date2 = new Date(timeInMillis2);
            instance.setTime(date2);
            // Field 3 is Calendar.WEEK_OF_YEAR; each label below reads it from the start of its
            // range.
            Log.i("breezeCSDA", "week1:" + instance.get(3));
            Log.i("breezeCSDA", "date1 start:" + simpleDateFormat.format(date2));
            Date date3 = new Date(timeInMillis);
            instance.setTime(date3);
            Log.i("breezeCSDA", "date1 end:" + simpleDateFormat.format(date3));
            long currentTimeMillis2 = timeInMillis2 - 604800000;
            chargeTimesWeek2 = this.batteryService.getChargeTimeByWeek(currentTimeMillis2, timeInMillis2);
            Date date4 = new Date(currentTimeMillis2);
            instance.setTime(date4);
            int weekOfYear1 = instance.get(3);
            ((TextView) findViewById(R.id.tv_last_week1)).setText("\u7b2c" + weekOfYear1 + "\u5468");
            Log.i("breezeCSDA", "date2 start:" + simpleDateFormat.format(date4));
            Date date5 = new Date(timeInMillis2);
            instance.setTime(date5);
            Log.i("breezeCSDA", "date2 end:" + simpleDateFormat.format(date5));
            long currentTimeMillis3 = currentTimeMillis2 - 604800000;
            chargeTimesWeek3 = this.batteryService.getChargeTimeByWeek(currentTimeMillis3, currentTimeMillis2);
            Date date6 = new Date(currentTimeMillis3);
            instance.setTime(date6);
            int weekOfYear2 = instance.get(3);
            ((TextView) findViewById(R.id.tv_last_week2)).setText("\u7b2c" + weekOfYear2 + "\u5468");
            Log.i("breezeCSDA", "date3 start:" + simpleDateFormat.format(date6));
            Date date7 = new Date(currentTimeMillis2);
            instance.setTime(date7);
            Log.i("breezeCSDA", "date3 end:" + simpleDateFormat.format(date7));
            long currentTimeMillis4 = currentTimeMillis3 - 604800000;
            chargeTimesWeek4 = this.batteryService.getChargeTimeByWeek(currentTimeMillis4, currentTimeMillis3);
            Date date8 = new Date(currentTimeMillis4);
            instance.setTime(date8);
            int weekOfYear3 = instance.get(3);
            ((TextView) findViewById(R.id.tv_last_week3)).setText("\u7b2c" + weekOfYear3 + "\u5468");
            Log.i("breezeCSDA", "date4 start:" + simpleDateFormat.format(date8));
            Date date9 = new Date(currentTimeMillis3);
            instance.setTime(date9);
            Log.i("breezeCSDA", "date4 end:" + simpleDateFormat.format(date9));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_charge_times1)).setText(chargeTimesWeek1 + getString(chargeTimesWeek1 <= 0 ? R.string.charge_time : R.string.charge_times));
        ((TextView) findViewById(R.id.tv_charge_times2)).setText(chargeTimesWeek2 + getString(chargeTimesWeek1 <= 0 ? R.string.charge_time : R.string.charge_times));
        ((TextView) findViewById(R.id.tv_charge_times3)).setText(chargeTimesWeek3 + getString(chargeTimesWeek1 <= 0 ? R.string.charge_time : R.string.charge_times));
        ((TextView) findViewById(R.id.tv_charge_times4)).setText(chargeTimesWeek4 + getString(chargeTimesWeek1 <= 0 ? R.string.charge_time : R.string.charge_times));
        float boxWidth = (float) width;
        Log.i("breezeCSDA", "width: " + boxWidth);
        int dpToPx = BatteryUtils.dpToPx(this, 4);
        // Every bar keeps a 4 dp base, even at zero charges, so only the remaining width is shared
        // out by charge count.
        float barMaxWidth = boxWidth - ((float) dpToPx);
        // The maximum starts from week 1 clamped to zero, so negative counts never become it and
        // an all-zero set leaves it at 0.
        int maxChargeTimes = chargeTimesWeek1 > 0 ? chargeTimesWeek1 : 0;
        if (chargeTimesWeek2 > maxChargeTimes) {
            maxChargeTimes = chargeTimesWeek2;
        }
        if (chargeTimesWeek3 > maxChargeTimes) {
            maxChargeTimes = chargeTimesWeek3;
        }
        if (chargeTimesWeek4 > maxChargeTimes) {
            maxChargeTimes = chargeTimesWeek4;
        }
        int secondWeekTimes = chargeTimesWeek2;
        float thirdBarAlpha = 0.1f;
        // Pixels per charge, chosen so the busiest week fills barMaxWidth; with no charges it is
        // 0, which avoids dividing by zero and leaves every bar at its base width. Example: a 400
        // px box, a 12 px base and a maximum of 4 give (400 - 12) / 4 = 97 px, so 2 charges end at
        // 2 * 97 + 12 = 206 px.
        float unitWidth = maxChargeTimes > 0 ? barMaxWidth / ((float) maxChargeTimes) : 0.0f;
        Log.i("breezeCSDA", "unitWidth: " + unitWidth);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) ((((float) chargeTimesWeek1) * unitWidth) + ((float) dpToPx)), BatteryUtils.dpToPx(this, 24));
        layoutParams.setMargins(0, BatteryUtils.dpToPx(this, 6), 0, 0);
        // The opacity argument is 0.1 plus the week's share of the maximum; startHistogram turns
        // it into 0.9 * alpha + 0.1 at the end, so 2 of 4 charges passes 0.6 and finishes at 0.64.
        startHistogram(findViewById(R.id.v_charge_time1), unitWidth * ((float) chargeTimesWeek1), dpToPx, maxChargeTimes > 0 ? 0.1f + (((float) chargeTimesWeek1) / ((float) maxChargeTimes)) : 0.1f);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) ((((float) secondWeekTimes) * unitWidth) + ((float) dpToPx)), BatteryUtils.dpToPx(this, 24));
        layoutParams2.setMargins(0, BatteryUtils.dpToPx(this, 6), 0, 0);
        startHistogram(findViewById(R.id.v_charge_time2), unitWidth * ((float) secondWeekTimes), dpToPx, maxChargeTimes > 0 ? 0.1f + (((float) secondWeekTimes) / ((float) maxChargeTimes)) : 0.1f);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) ((((float) chargeTimesWeek3) * unitWidth) + ((float) dpToPx)), BatteryUtils.dpToPx(this, 24));
        layoutParams3.setMargins(0, BatteryUtils.dpToPx(this, 6), 0, 0);
        startHistogram(findViewById(R.id.v_charge_time3), unitWidth * ((float) chargeTimesWeek3), dpToPx, maxChargeTimes > 0 ? 0.1f + (((float) chargeTimesWeek3) / ((float) maxChargeTimes)) : 0.1f);
        View thirdBar = findViewById(R.id.v_charge_time3);
        if (maxChargeTimes > 0) {
            thirdBarAlpha = 0.1f + (((float) chargeTimesWeek3) / ((float) maxChargeTimes));
        }
        // Sets the third bar's opacity at once; the running animator replaces it on each following
        // frame.
        thirdBar.setAlpha(thirdBarAlpha);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) ((((float) chargeTimesWeek4) * unitWidth) + ((float) dpToPx)), BatteryUtils.dpToPx(this, 24));
        layoutParams4.setMargins(0, BatteryUtils.dpToPx(this, 6), 0, 0);
        startHistogram(findViewById(R.id.v_charge_time4), unitWidth * ((float) chargeTimesWeek4), dpToPx, maxChargeTimes > 0 ? 0.1f + (((float) chargeTimesWeek4) / ((float) maxChargeTimes)) : 0.1f);
    }

    /**
     * Grows view from padding pixels to width + padding pixels and fades it from 0.1 to 0.9 *
     * alpha + 0.1 over 1200 ms, as the animated fraction runs from 0 to 1.
     */
    public void startHistogram(View view, float width, int padding, float alpha) {
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame installs new LayoutParams: the width scales with the animated
                // fraction plus the constant padding, the height stays 24 dp and the top margin 6
                // dp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (width * ((Float) valueAnimator.getAnimatedValue()).floatValue()) + padding, BatteryUtils.dpToPx(ChargeSpeedDetailActivity.this, 24));
                layoutParams.setMargins(0, BatteryUtils.dpToPx(ChargeSpeedDetailActivity.this, 6), 0, 0);
                view.setLayoutParams(layoutParams);
                view.setAlpha((alpha * 0.9f * ((Float) valueAnimator.getAnimatedValue()).floatValue()) + 0.1f);
            }
        });
        animator.setDuration(1200);
        animator.start();
    }

    /**
     * Slides the cover view to the right by its own current width over 1200 ms; setFillAfter keeps
     * it at the end position instead of snapping back.
     */
    public void startMoveCoverView() {
        View coverView = findViewById(R.id.v_cover_charge_speed);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float) coverView.getWidth(), 0.0f, 0.0f);
        translateAnimation.setDuration(1200);
        translateAnimation.setFillAfter(true);
        coverView.startAnimation(translateAnimation);
    }

}
