/*
 * Shows seven days of battery usage: per-day usage, saver time and a cers text, drawn on a line
 * chart and in three linked ViewPagers, with a native ad banner. onCreate binds the battery
 * service, and on connection a worker thread computes today's totals and posts message 1.
 * UiHandler then loads the week into dayUsages (row 0 newest, row 6 oldest) and builds the pages
 * and adapters. In the nine-page chart and day pagers, pages 1 to 7 are days, while pages 0 and 8
 * shift selectedDate by a week, reload dayUsages and re-bind labels and panels.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.AppUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import unnamed.IBatteryService;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.bean.FbShareBean;
import com.fentedex.battery.sns.bean.DayUsageBean;
import com.fentedex.battery.sns.client.DeviceDataClient;
import com.fentedex.battery.sns.model.database.DailyAppUsageListBean;
import com.fentedex.battery.sns.model.database.DailySaverResultBean;
import com.fentedex.battery.sns.view.LineChartView;
import com.fentedex.battery.util.CerUtil;
import unnamed.DeviceInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the page lists the three pager adapters read, plus all per-week state shared by the
 * listeners, the handler and the share button.
 */
public class UsageDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Nine empty placeholders for chartPager: index 0 and 8 are the week-change edges, and 1 to 7
     * are the days, oldest first.
     */
    ArrayList<View> chartPages = new ArrayList<View>();
    /**
     * Nine placeholders for aboveSummaryPager, indexed like chartPages so that both pagers can sit
     * on the same position.
     */
    ArrayList<View> dayPages = new ArrayList<View>();
    /**
     * Seven summary panels, oldest day first: page p shows dayUsages[6 - p], so page 6 is the
     * newest day.
     */
    ArrayList<View> summaryPages = new ArrayList<View>();
    private ViewPager chartPager;
    private ViewPager aboveSummaryPager;
    private ViewPager summaryPager;
    private View loadingLayout;
    private LineChartView lineChart;
    private IBatteryService powerService;
    /**
     * Seven per-day rows once loaded, with row 0 the day named by selectedDate. The list stays
     * empty until UiHandler runs, which its isEmpty check relies on, and afterwards it is reused,
     * never resized.
     */
    private List<DayUsageBean> dayUsages = new ArrayList<DayUsageBean>();
    /**
     * Handles chart page changes: pages 1 to 7 select a day, page 0 loads the previous week, and
     * page 8 loads the next one unless the shown week already ends today.
     */
    ViewPager.OnPageChangeListener chartPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0,
                                   float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Clears every highlight first, so that only the label for the new page ends up
            // circled.
            dayLabel1.setBackgroundDrawable(null);
            dayLabel2.setBackgroundDrawable(null);
            dayLabel3.setBackgroundDrawable(null);
            dayLabel4.setBackgroundDrawable(null);
            dayLabel5.setBackgroundDrawable(null);
            dayLabel6.setBackgroundDrawable(null);
            dayLabel7.setBackgroundDrawable(null);
            // Page k in 1 to 7 circles dayLabelk; pages 0 and 8 circle nothing here.
            switch (arg0) {
                case 1:
                    dayLabel1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));
                    break;
                case 2:
                    dayLabel2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));
                    break;
                case 3:
                    dayLabel3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));
                    break;
                case 4:
                    dayLabel4.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));
                    break;
                case 5:
                    dayLabel5.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));
                    break;
                case 6:
                    dayLabel6.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));
                    break;
                case 7:
                    dayLabel7.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));
                    break;
                default:
                    break;
            }

            // Recorded before any branch so the share button can turn it into a row. A nested
            // setCurrentItem below re-enters this method and overwrites it with the page finally
            // shown.
            selectedIndex = arg0;
            // Keeps the day pager on the same position, which in turn moves summaryPager through
            // dayPageListener.
            aboveSummaryPager.setCurrentItem(arg0);
            // Page 0 is the left edge: it steps selectedDate back a week and rebuilds dayUsages
            // for that week.
            if (arg0 == 0) {
                // Makes dayPageListener jump summaryPager without animation on its next page 1 or
                // 7 selection, because the content behind it has just been replaced.
                suppressNextScroll = true;
                // Moves selectedDate through getNDaybefore with 7; the page-8 branch passes -7 to
                // move the other way.
                selectedDate = DeviceDataClient.getNDaybefore(selectedDate, 7);

                {
                    String d = selectedDate;
                    try {
                        // dateKeys names the seven days to query, and the same array then orders
                        // both result lists.
                        dateKeys = DeviceDataClient.getStringArray2(d);

                        // Both lookups are remote calls on the main thread. If powerService has
                        // been cleared by a disconnect, the resulting exception lands in the catch
                        // below.
                        List<DailySaverResultBean> dailySaverResultBeens = powerService.findDailySaverResultItemData(dateKeys);
                        List<DailyAppUsageListBean> dailyAppUsageListBeens = powerService.findDailyAppUsageRangeItemData(dateKeys);

                        // Sorting both lists by dateKeys lines them up, so index i is the same day
                        // in each. The loop reads indexes 0 to 6, so each list needs at least
                        // seven entries.
                        List<DailySaverResultBean> dailySaverResultBeens1 = DeviceDataClient.dailySaverResultBeenSort(dailySaverResultBeens, dateKeys);
                        List<DailyAppUsageListBean> dailyAppUsageListBeens1 = DeviceDataClient.dailyAppUsageListBeenSort(dailyAppUsageListBeens, dateKeys);
                        for (int i = 0; i < 7; i++) {
                            dailySaverResultBeens1.get(i);

                            DailyAppUsageListBean dailyAppUsageListBean = dailyAppUsageListBeens1.get(i);

                            // Only the saver time is copied from the saver row; its other fields
                            // are not used here.
                            dayUsages.get(i).saverTime = dailySaverResultBeens1.get(i).saverTime;

                            // Keeps only the first five characters of the stored date for the
                            // label text; a shorter string throws and lands in the catch.
                            dayUsages.get(i).date = dailyAppUsageListBean.date.substring(0, 5);
                            dayUsages.get(i).usage = dailyAppUsageListBean.usage;
                            // The cers text is derived from that day's saver time and
                            // averagePower, using the same constant factor as every other
                            // getCERsSplit call in this class.
                            dayUsages.get(i).cers = CerUtil.getCERsSplit(UsageDetailActivity.this, dailySaverResultBeens1.get(i).saverTime, averagePower, 1.181);
                        }
                        // When the loaded week ends today, row 0 takes the live totalUsage and
                        // todaySaverResult in place of the stored daily row.
                        if (d.equals(todayDate)) {
                            dayUsages.get(0).usage = totalUsage + "";
                            dayUsages.get(0).saverTime = todaySaverResult.saverTime;
                            dayUsages.get(0).cers = CerUtil.getCERsSplit(UsageDetailActivity.this, todaySaverResult.saverTime, averagePower, 1.181);
                        }

                    } catch (Exception e) {
                        // On failure, rows up to the failing index already hold new values and the
                        // rest keep the previous week's values; the chart and labels are still
                        // re-bound below.
                        e.printStackTrace();
                    }
                }
                // 数据库加载完成


                lineChart.setZheXian(1, dayUsages);

                // Re-binds the panels and labels from the new rows; the views were created once in
                // UiHandler and are only updated here.
                bindSummaryPanels();
                bindDayLabels();

                // Shows the newest day of the earlier week, matching the jump to page 7 below.
                totalUsageText.setText(dayUsages.get(0).usage);
                updateTimeText.setText(dayUsages.get(0).date);
                // Lands on page 7, the newest day of the loaded week; this re-enters the listener,
                // whose else branch selects chart point 6.
                chartPager.setCurrentItem(7);
            } else if (arg0 == 8) {

                // Page 8 is the right edge: if the shown week already ends today there is nothing
                // newer, so both pagers go back to page 7.
                if (selectedDate.equals(todayDate)) {
                    aboveSummaryPager.setCurrentItem(7);
                    chartPager.setCurrentItem(7);
                } else {

                    // Both pagers move to page 1, the oldest day of the next week, before the
                    // reload. The nested page-1 selection therefore shows the old row 6, and its
                    // text is set again after the reload.
                    suppressNextScroll = true;
                    aboveSummaryPager.setCurrentItem(1);
                    chartPager.setCurrentItem(1);
                    // Apart from onCreate, this and the page-0 branch are the only places
                    // selectedDate changes.
                    selectedDate = DeviceDataClient.getNDaybefore(selectedDate, -7);

                    {
                        String d = selectedDate;
                        try {
                            dateKeys = DeviceDataClient.getStringArray2(d);

                            // Same load as in the page-0 branch, for the week ending at the new
                            // selectedDate.
                            List<DailySaverResultBean> dailySaverResultBeens = powerService.findDailySaverResultItemData(dateKeys);
                            List<DailyAppUsageListBean> dailyAppUsageListBeens = powerService.findDailyAppUsageRangeItemData(dateKeys);

                            List<DailySaverResultBean> dailySaverResultBeens1 = DeviceDataClient.dailySaverResultBeenSort(dailySaverResultBeens, dateKeys);
                            List<DailyAppUsageListBean> dailyAppUsageListBeens1 = DeviceDataClient.dailyAppUsageListBeenSort(dailyAppUsageListBeens, dateKeys);
                            for (int i = 0; i < 7; i++) {
                                dailySaverResultBeens1.get(i);

                                DailyAppUsageListBean dailyAppUsageListBean = dailyAppUsageListBeens1.get(i);

                                dayUsages.get(i).saverTime = dailySaverResultBeens1.get(i).saverTime;
                                dayUsages.get(i).date = dailyAppUsageListBean.date.substring(0, 5);
                                dayUsages.get(i).usage = dailyAppUsageListBean.usage;
                                dayUsages.get(i).cers = CerUtil.getCERsSplit(UsageDetailActivity.this, dailySaverResultBeens1.get(i).saverTime, averagePower, 1.181);
                            }
                            if (d.equals(todayDate)) {
                                dayUsages.get(0).usage = totalUsage + "";
                                dayUsages.get(0).saverTime = todaySaverResult.saverTime;
                                dayUsages.get(0).cers = CerUtil.getCERsSplit(UsageDetailActivity.this, todaySaverResult.saverTime, averagePower, 1.181);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 数据库加载完成


                    lineChart.setZheXian(1, dayUsages);

                    // Labels and panels only read dayUsages, so their order here does not matter.
                    bindDayLabels();
                    bindSummaryPanels();

                    // Row 6 is the oldest day of the new week, which page 1 and chart point 0
                    // stand for.
                    totalUsageText.setText(dayUsages.get(6).usage);
                    updateTimeText.setText(dayUsages.get(6).date);
                    // Selects point 0 again and redraws, because the chart got new data after the
                    // nested selection had already set it.
                    lineChart.setSelect(0);
                    lineChart.invalidate();
                }
            } else {


                // Pages 1 to 7 map to chart points 0 to 6 and to row 6 - i. For example, page 7
                // gives i = 6 and row 0 (newest), and page 1 gives i = 0 and row 6.
                int i = arg0 - 1;
                lineChart.setSelect(i);
                totalUsageText.setText(dayUsages.get(6 - i).usage);
                updateTimeText.setText(dayUsages.get(6 - i).date);
                lineChart.invalidate();
            }
        }
    };
    /**
     * summaryPanelk shows row k. They are created in UiHandler and later re-bound by
     * bindSummaryPanels.
     */
    private View summaryPanel6, summaryPanel5, summaryPanel4;
    private View summaryPanel3, summaryPanel2, summaryPanel1, summaryPanel0;
    /**
     * dayLabel1 shows the oldest row (6) and dayLabel7 the newest (0). They are looked up in
     * UiHandler before the pager listeners are attached, so the listeners never see them null.
     */
    private TextView dayLabel1, dayLabel2, dayLabel3, dayLabel4, dayLabel5, dayLabel6, dayLabel7;
    /**
     * Today formatted as MM-dd-yyyy in Locale.ENGLISH, taken once in onCreate and compared with
     * selectedDate by equals.
     */
    private String todayDate;
    /**
     * Filled on the worker thread from the service and passed to each getCERsSplit call.
     */
    private double averagePower;
    /**
     * Today's saver row from the service, or a fresh bean for todayDate when the remote call
     * throws.
     */
    private DailySaverResultBean todaySaverResult;
    /**
     * Date of row 0, in the same format as todayDate; it starts as today and moves in steps of
     * seven days.
     */
    private String selectedDate;
    /**
     * Keys of the seven days last queried, rebuilt on every load.
     */
    private String[] dateKeys;
    /**
     * Handles the day pager: it mirrors the position onto chartPager and maps day pages 1 to 7
     * onto summary pages 0 to 6.
     */
    ViewPager.OnPageChangeListener dayPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0,
                                   float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            dayLabel1.setBackgroundDrawable(null);
            dayLabel2.setBackgroundDrawable(null);
            dayLabel3.setBackgroundDrawable(null);
            dayLabel4.setBackgroundDrawable(null);
            dayLabel5.setBackgroundDrawable(null);
            dayLabel6.setBackgroundDrawable(null);
            dayLabel7.setBackgroundDrawable(null);
            // Uses the same highlight rule as chartPageListener, so a selection on either pager
            // circles the same label.
            switch (arg0) {
                case 1:
                    dayLabel1.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));

                    break;
                case 2:
                    dayLabel2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));

                    break;
                case 3:
                    dayLabel3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));

                    break;
                case 4:
                    dayLabel4.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));

                    break;
                case 5:
                    dayLabel5.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));

                    break;
                case 6:
                    dayLabel6.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));

                    break;
                case 7:
                    dayLabel7.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));
                    break;
                default:
                    break;
            }
            // Keeps chartPager on the same page; for pages 0 and 8, chartPageListener then does
            // the week change.
            chartPager.setCurrentItem(arg0);
            switch (arg0) {
                // Day page 0 resets to the newest day. The flag makes the nested page 7 selection
                // jump summaryPager without animation, and summaryPager is then set to 6 without
                // animation too.
                case 0:
                    suppressNextScroll = true;
                    aboveSummaryPager.setCurrentItem(7);
                    summaryPager.setCurrentItem(6, false);
                    chartPager.setCurrentItem(7);
                    break;
                case 1:
                    // After a week jump the summary pager jumps without smooth scroll. Any
                    // selection of pages 1 to 7 clears the flag, so later changes animate again.
                    summaryPager.setCurrentItem(0, !suppressNextScroll);
                    suppressNextScroll = false;
                    break;
                case 2:
                    summaryPager.setCurrentItem(1);
                    suppressNextScroll = false;
                    break;
                case 3:
                    summaryPager.setCurrentItem(2);
                    suppressNextScroll = false;
                    break;
                case 4:
                    summaryPager.setCurrentItem(3);
                    suppressNextScroll = false;
                    break;
                case 5:
                    summaryPager.setCurrentItem(4);
                    suppressNextScroll = false;
                    break;
                case 6:
                    summaryPager.setCurrentItem(5);
                    suppressNextScroll = false;
                    break;
                case 7:
                    summaryPager.setCurrentItem(6, !suppressNextScroll);
                    suppressNextScroll = false;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set by the week-change branches and read only for day pages 1 and 7, where it turns off
     * smooth scrolling once.
     */
    private boolean suppressNextScroll = false;
    /**
     * Last selected chart page; the share button uses 7 - selectedIndex as the row to share.
     */
    private int selectedIndex = 6;
    /**
     * Created on the main thread together with the activity, so messages sent from the worker
     * thread are handled on the main thread.
     */
    private UiHandler uiHandler = new UiHandler(this);
    private TextView totalUsageText, shareButton, updateTimeText;
    private TextView mobileTypeText;
    /**
     * Connection to the battery service. Each connect ends in message 1, but UiHandler builds the
     * screen only once.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Clearing the reference makes later service lookups fail into the callers' catch
            // blocks.
            powerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            powerService = IBatteryService.BatteryServiceStub.asInterface(service);

            // The remote calls run off the main thread here; their results reach the UI through
            // the fields below and uiHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        List<AppPowerBean> items = powerService.findTodayAppPower();

                        // Reset before summing, so a reconnect does not add to the earlier total.
                        totalUsage = 0f;

                        for (int i = 0; i < items.size(); i++) {
                            // Each app's power value is converted with getmAHUnit and summed as a
                            // float.
                            totalUsage += DeviceUtils.getmAHUnit(items.get(i).power);
                        }
                        BigDecimal decimal = new BigDecimal(totalUsage);

                        // Rounds half-up to two decimals; for example, a sum of 7.1289 becomes
                        // 7.13.
                        totalUsage = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                        averagePower = powerService.getLatestAveragePower();

                        // todayDate was set in onCreate before bindService, so the query always
                        // has a date.
                        todaySaverResult = powerService.findDailySaverResultBeanToday(todayDate);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // Only the saver row gets a fallback; totalUsage and averagePower keep
                        // whatever was computed before the failure.
                        todaySaverResult = new DailySaverResultBean(todayDate);
                    }

                    // Sent even after a failure, so the screen is still built, with fallback data.
                    uiHandler.sendEmptyMessage(1);
                }
            }).start();

        }
    };
    private Intent launchIntent;
    /**
     * Today's total in the unit returned by getmAHUnit, rounded to two decimals. It is shown as
     * text and used for row 0 whenever the loaded week ends today.
     */
    private float totalUsage = 0f;
    private LinearLayout adContainer;
    private NativeAd facebookAd;
    private LinearLayout adBannerView;
    /**
     * Time of the last inflateAd call in milliseconds; its starting value of 0 makes the first
     * qualifying onResume load an ad.
     */
    private long lastAdLoadTime = 0;
    private List<FbShareBean> shareItems;
    /**
     * Builds a one-item list from the selected day and hands it to ShareFbDetailActivity as a
     * Serializable extra.
     */
    public View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Maps the chart page to a row: page 7 gives 0 (newest) and page 1 gives 6. Page 0
            // gives 7, which the size check turns away, as it does any click made before dayUsages
            // is filled.
            int i = 7 - selectedIndex;
            if (i >= dayUsages.size()) {
                return;
            }
            List<FbShareBean> fbShareBeans = new ArrayList<FbShareBean>();
            FbShareBean shareBean = new FbShareBean();
            if (dayUsages != null) {
                DayUsageBean bean = dayUsages.get(i);
                shareBean.usage = bean.usage;
                shareBean.saverTime = bean.saverTime;
                shareBean.cers = bean.cers;
                // Today's total is attached whichever day is selected.
                shareBean.totalUsage = "" + totalUsage;
                fbShareBeans.add(shareBean);
            }
            shareItems = fbShareBeans;
            Intent itent = new Intent(UsageDetailActivity.this, ShareFbDetailActivity.class);
            // The list travels as a Serializable extra, so FbShareBean and everything it holds
            // must be serializable.
            itent.putExtra("share_fb_data", (Serializable) shareItems);
            startActivity(itent);

        }
    };

    /**
     * Day label clicks go through chartPager, so chartPageListener does the highlight, text and
     * pager sync exactly as for a swipe; label k opens page k.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_d1:
                chartPager.setCurrentItem(1);
                break;
            case R.id.tv_d2:
                chartPager.setCurrentItem(2);
                break;
            case R.id.tv_d3:
                chartPager.setCurrentItem(3);
                break;
            case R.id.tv_d4:
                chartPager.setCurrentItem(4);
                break;
            case R.id.tv_d5:
                chartPager.setCurrentItem(5);
                break;
            case R.id.tv_d6:
                chartPager.setCurrentItem(6);
                break;
            case R.id.tv_d7:
                chartPager.setCurrentItem(7);
                break;
            default:
                break;
        }
    }

    /**
     * Joins the first two colon-separated parts; for example, "12:30" becomes "1230". Anything
     * after a second colon is dropped.
     */
    private static String stripColon(String time) {

        String newTime = "";
        // Null and empty input return the empty string.
        if (time == null || time.equals("")) {
            return newTime;
        }
        // Input without a colon skips this block and also returns the empty string, not the input.
        if (time.contains(":")) {
            StringBuffer sb = new StringBuffer();
            String[] times = time.split(":");
            newTime = sb.append(times[0]).append(times[1]).toString();
        }


        return newTime;
    }

    /**
     * Writes row k's usage, saver time and colon-stripped cers text into summaryPanelk. It needs
     * all seven rows and the panels that UiHandler creates.
     */
    private void bindSummaryPanels() {
        ((TextView) summaryPanel6.findViewById(R.id.tv_three_usage)).setText(this.getString(R.string.util_mAh, dayUsages.get(6).usage));
        ((TextView) summaryPanel5.findViewById(R.id.tv_three_usage)).setText(this.getString(R.string.util_mAh, dayUsages.get(5).usage));
        ((TextView) summaryPanel4.findViewById(R.id.tv_three_usage)).setText(this.getString(R.string.util_mAh, dayUsages.get(4).usage));
        ((TextView) summaryPanel3.findViewById(R.id.tv_three_usage)).setText(this.getString(R.string.util_mAh, dayUsages.get(3).usage));
        ((TextView) summaryPanel2.findViewById(R.id.tv_three_usage)).setText(this.getString(R.string.util_mAh, dayUsages.get(2).usage));
        ((TextView) summaryPanel1.findViewById(R.id.tv_three_usage)).setText(this.getString(R.string.util_mAh, dayUsages.get(1).usage));
        ((TextView) summaryPanel0.findViewById(R.id.tv_three_usage)).setText(this.getString(R.string.util_mAh, dayUsages.get(0).usage));
        ((TextView) summaryPanel6.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(this, dayUsages.get(6).saverTime));
        ((TextView) summaryPanel5.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(this, dayUsages.get(5).saverTime));
        ((TextView) summaryPanel4.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(this, dayUsages.get(4).saverTime));
        ((TextView) summaryPanel3.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(this, dayUsages.get(3).saverTime));
        ((TextView) summaryPanel2.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(this, dayUsages.get(2).saverTime));
        ((TextView) summaryPanel1.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(this, dayUsages.get(1).saverTime));
        ((TextView) summaryPanel0.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(this, dayUsages.get(0).saverTime));
        ((TextView) summaryPanel6.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(6).cers));
        ((TextView) summaryPanel5.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(5).cers));
        ((TextView) summaryPanel4.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(4).cers));
        ((TextView) summaryPanel3.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(3).cers));
        ((TextView) summaryPanel2.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(2).cers));
        ((TextView) summaryPanel1.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(1).cers));
        ((TextView) summaryPanel0.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(0).cers));
    }

    /**
     * Labels run oldest to newest: with seven rows, dayLabel1 gets row 6 and dayLabel7 row 0. Each
     * date needs at least five characters.
     */
    private void bindDayLabels() {
        dayLabel1.setText(dayUsages.get(dayUsages.size() - 1).date.substring(0, 5));
        dayLabel2.setText(dayUsages.get(dayUsages.size() - 2).date.substring(0, 5));
        dayLabel3.setText(dayUsages.get(dayUsages.size() - 3).date.substring(0, 5));
        dayLabel4.setText(dayUsages.get(dayUsages.size() - 4).date.substring(0, 5));
        dayLabel5.setText(dayUsages.get(dayUsages.size() - 5).date.substring(0, 5));
        dayLabel6.setText(dayUsages.get(dayUsages.size() - 6).date.substring(0, 5));
        dayLabel7.setText(dayUsages.get(dayUsages.size() - 7).date.substring(0, 5));
    }

    /**
     * Sets up the static header, shows the loading overlay and binds the service; the data views
     * are filled only when message 1 arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the SDK once before onResume can create a NativeAd.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }
        setContentView(R.layout.activity_usage_detail);
        loadingLayout = findViewById(R.id.loading_layout);
        // Stays visible until UiHandler has built all pages.
        loadingLayout.setVisibility(View.VISIBLE);
        adContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a root is given, inflate attaches the banner layout to adContainer and returns
        // adContainer itself, so adBannerView is that container.
        adBannerView = (LinearLayout) inflater.inflate(R.layout.facebook_center_banner_ads, adContainer);

        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.usage_detail_title);
        TextView backTextView = (TextView) titleLayout.findViewById(R.id.image_back_center);
        BatteryUtils.setSvg(backTextView, this, R.xml.back_icon, 24f);
        shareButton = (TextView) titleLayout.findViewById(R.id.tv_right_title);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(shareClickListener);
        shareButton.setText(R.string.detail_share_to_fb_title);
        View backbtnview = titleLayout.findViewById(R.id.img_back_icon);
        backbtnview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tv_center_title = (TextView) titleLayout.findViewById(R.id.tv_center_title);
        tv_center_title.setText(getString(R.string.user_detail));
        launchIntent = getIntent();
        String type = DeviceInfo.getDeviceModel();
        TextView tv_device_type = (TextView) findViewById(R.id.tv_device_type);
        tv_device_type.setText(BatteryUtils.upperFirstLetter(type));
        totalUsageText = (TextView) findViewById(R.id.tv_total_usage);


        // A fixed locale and pattern keep the string comparable by equals with selectedDate. It is
        // computed once, so it does not change while the screen stays open.
        todayDate = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH).format(new Date());
        // Row 0 starts as today; only the week-change branches move it.
        selectedDate = new String(todayDate);

        updateTimeText = (TextView) findViewById(R.id.update_time);
        TextView timetextView = updateTimeText;
        // -1 means the launching intent carried no time, so the current time is shown instead.
        long lastUpdateTime = getIntent().getLongExtra("update_time", -1);
        if (timetextView != null) {
            if (lastUpdateTime == -1) {
                timetextView.setText(BatteryUtils.getTimeHMString(System.currentTimeMillis()));
            } else {
                timetextView.setText(BatteryUtils.getTimeHMString(lastUpdateTime));
            }
        }
        aboveSummaryPager = (ViewPager) findViewById(R.id.vp_above_three_data);
        summaryPager = (ViewPager) findViewById(R.id.vp_three_data);
        mobileTypeText = (TextView) findViewById(R.id.tv_mobile_type);
        lineChart = (LineChartView) findViewById(R.id.blv_polyline);
        chartPager = (ViewPager) findViewById(R.id.vp_above_blv);



        // BIND_AUTO_CREATE starts the service if it is not running; all data-driven setup waits
        // for onServiceConnected.
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);

    }


    @Override
    protected void onDestroy() {
        // unbindService throws if the connection is not registered. That exception is ignored, and
        // super.onDestroy runs in finally either way.
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception ex) {
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Fills the banner views from the loaded ad, adds a 20 dp AdChoicesView at the top left of
     * ad_layout, and registers the whole view for interaction. It also stamps lastAdLoadTime for
     * onResume's ten-minute gate.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        lastAdLoadTime = System.currentTimeMillis();
        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

        // Setting the Text
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        // An empty body is hidden instead of leaving a blank line.
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }

        // Downloading and setting the ad icon.

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        //set ad choice view
        RelativeLayout adcc = (RelativeLayout) adView.findViewById(R.id.ad_layout);
        AdChoicesView choicesView = new AdChoicesView(this, nativeAd, true);
        // Converting 20 dp to pixels keeps the badge the same physical size across screen
        // densities.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BatteryUtils.dpToPx(this, 20), BatteryUtils.dpToPx(this, 20));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        adcc.addView(choicesView, params);
        // Wire up the view with the native ad
        nativeAd.registerViewForInteraction(adView);

    }


    /**
     * Requests a new native ad only when one of three listed packages is installed and more than
     * ten minutes have passed since the last inflateAd.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!AppUtils.isAppInstalled(this, "com.facebook.katana")
                && !AppUtils.isAppInstalled(this, "com.facebook.lite")
                && !AppUtils.isAppInstalled(this, "com.instagram.android")) {
            return;
        }

        // 10 * 60 * 1000 = 600000 ms. lastAdLoadTime changes only when an ad is inflated, so a
        // failed load is requested again on the next resume.
        if (System.currentTimeMillis() - lastAdLoadTime > 10 * 60 * 1000) {

            // The new NativeAd replaces facebookAd, so onAdLoaded drops callbacks from any older
            // request by its identity check.
            facebookAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
            facebookAd.setAdListener(new FbAdListener());
            facebookAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        }
    }

    /**
     * Shows the banner when the current request loads; errors, impressions and clicks are ignored.
     */
    final class FbAdListener implements AdListener {

        @Override
        public void onAdLoaded(Ad ad) {

            // Ignores a callback for an ad that is no longer the current facebookAd.
            if (facebookAd == null || facebookAd != ad) {
                return;
            }
            if (adContainer != null) {

                adContainer.setVisibility(View.VISIBLE);
                // Unregisters before inflateAd registers the banner again, so the same view is not
                // registered twice.
                facebookAd.unregisterView();

                inflateAd(facebookAd, adBannerView);
                // The touch listener returns false, so touches are not consumed and still reach
                // the ad's own handling.
                facebookAd.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.getId();
                        }
                        return false;
                    }
                });

            }

        }

        @Override
        public void onError(Ad ad, AdError error) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad arg0) {
        }
    }

    /**
     * Runs on the main thread; message 1 builds the week view and any other message is ignored.
     */
    private final class UiHandler extends Handler {
        WeakReference<UsageDetailActivity> weak = null;

        public UiHandler(UsageDetailActivity activity) {
            weak = new WeakReference<UsageDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Skips building views once the activity is finishing, because the background
                    // load may finish after the user has left, and once the week is built, when a
                    // reconnect sends message 1 again.
                    if (!isFinishing() && dayUsages.isEmpty()) {
                        // Shows today's total before the week is loaded.
                        totalUsageText.setText(totalUsage + "");
                        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
                        // The seven rows are created first, so the load and the fallback below can
                        // fill them by index.
                        for (int i = 0; i < 7; i++) {
                            DayUsageBean dayUsageBean = new DayUsageBean();
                            dayUsages.add(dayUsageBean);
                        }

                        // Loads the week ending today, in the same format as todayDate.
                        CharSequence str1 = formatter.format(System.currentTimeMillis());

                        {
                            String d = str1.toString();
                            try {
                                dateKeys = DeviceDataClient.getStringArray2(d);

                                List<DailySaverResultBean> dailySaverResultBeens = powerService.findDailySaverResultItemData(dateKeys);
                                List<DailyAppUsageListBean> dailyAppUsageListBeens = powerService.findDailyAppUsageRangeItemData(dateKeys);

                                List<DailySaverResultBean> dailySaverResultBeens1 = DeviceDataClient.dailySaverResultBeenSort(dailySaverResultBeens, dateKeys);
                                List<DailyAppUsageListBean> dailyAppUsageListBeens1 = DeviceDataClient.dailyAppUsageListBeenSort(dailyAppUsageListBeens, dateKeys);
                                // Same copy loop as in chartPageListener, starting from today.
                                for (int i = 0; i < 7; i++) {
                                    dailySaverResultBeens1.get(i);

                                    DailyAppUsageListBean dailyAppUsageListBean = dailyAppUsageListBeens1.get(i);

                                    dayUsages.get(i).saverTime = dailySaverResultBeens1.get(i).saverTime;

                                    dayUsages.get(i).date = dailyAppUsageListBean.date.substring(0, 5);
                                    dayUsages.get(i).usage = dailyAppUsageListBean.usage;
                                    dayUsages.get(i).cers = CerUtil.getCERsSplit(UsageDetailActivity.this, dailySaverResultBeens1.get(i).saverTime, averagePower, 1.181);
                                }
                                if (d.equals(todayDate)) {
                                    dayUsages.get(0).usage = totalUsage + "";
                                    dayUsages.get(0).saverTime = todaySaverResult.saverTime;
                                    dayUsages.get(0).cers = CerUtil.getCERsSplit(UsageDetailActivity.this, todaySaverResult.saverTime, averagePower, 1.181);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // On failure, every row still without a date gets d shifted back
                                // by i days, so the labels read as a week; usage and saver fields
                                // stay at their defaults.
                                for (int i = 0; i < 7; i++) {
                                    if (TextUtils.isEmpty(dayUsages.get(i).date)) {
                                        dayUsages.get(i).date = DeviceDataClient.getNDaybefore(d, i).substring(0, 5);
                                    }
                                }
                            }
                        }
                        // 数据库加载完成
                        mobileTypeText.setText(DeviceInfo.getDeviceModel());
                        dayLabel1 = (TextView) findViewById(R.id.tv_d1);
                        dayLabel2 = (TextView) findViewById(R.id.tv_d2);
                        dayLabel3 = (TextView) findViewById(R.id.tv_d3);
                        dayLabel4 = (TextView) findViewById(R.id.tv_d4);
                        dayLabel5 = (TextView) findViewById(R.id.tv_d5);
                        dayLabel6 = (TextView) findViewById(R.id.tv_d6);
                        dayLabel7 = (TextView) findViewById(R.id.tv_d7);
                        // The newest day's label starts circled, matching the initial page 7.
                        dayLabel7.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_test));
                        dayLabel1.setOnClickListener(UsageDetailActivity.this);
                        dayLabel2.setOnClickListener(UsageDetailActivity.this);
                        dayLabel3.setOnClickListener(UsageDetailActivity.this);
                        dayLabel4.setOnClickListener(UsageDetailActivity.this);
                        dayLabel5.setOnClickListener(UsageDetailActivity.this);
                        dayLabel6.setOnClickListener(UsageDetailActivity.this);
                        dayLabel7.setOnClickListener(UsageDetailActivity.this);
                        // First pass at the labels, which bindDayLabels below writes again;
                        // dayLabel7 is taken from the clock, not from row 0.
                        dayLabel1.setText(dayUsages.get(dayUsages.size() - 1).date.substring(0, 5));
                        dayLabel2.setText(dayUsages.get(dayUsages.size() - 2).date.substring(0, 5));
                        dayLabel3.setText(dayUsages.get(dayUsages.size() - 3).date.substring(0, 5));
                        dayLabel4.setText(dayUsages.get(dayUsages.size() - 4).date.substring(0, 5));
                        dayLabel5.setText(dayUsages.get(dayUsages.size() - 5).date.substring(0, 5));
                        dayLabel6.setText(dayUsages.get(dayUsages.size() - 6).date.substring(0, 5));
                        dayLabel7.setText(new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH).format(new Date()).substring(0, 5));
                        // Gives the chart the loaded week and today's total.
                        lineChart.setZheXian(totalUsage, dayUsages);

                        // The pages carry no content; the listeners turn their positions into
                        // chart, label and summary updates.
                        View nullPage01 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View nullPage02 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View nullPage03 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View nullPage04 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View nullPage05 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View nullPage06 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View nullPage07 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View nullPage08 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View nullPage09 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View dayPager1 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View dayPager2 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View dayPager3 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View dayPager4 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View dayPager5 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View dayPager6 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View dayPager7 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View dayPager8 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);
                        View dayPager9 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.null_pager, null);

                        // One panel per row, all inflated from the same layout; panel k shows row
                        // k.
                        summaryPanel6 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.three_data_layout, null);
                        summaryPanel5 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.three_data_layout, null);
                        summaryPanel4 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.three_data_layout, null);
                        summaryPanel3 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.three_data_layout, null);
                        summaryPanel2 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.three_data_layout, null);
                        summaryPanel1 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.three_data_layout, null);
                        summaryPanel0 = LayoutInflater.from(UsageDetailActivity.this).inflate(R.layout.three_data_layout, null);

                        // Overwrites the labels set above, including dayLabel7, with the dates
                        // held in the rows.
                        bindDayLabels();

                        ((TextView) summaryPanel6.findViewById(R.id.tv_three_usage)).setText(UsageDetailActivity.this.getString(R.string.util_mAh, dayUsages.get(6).usage));
                        ((TextView) summaryPanel5.findViewById(R.id.tv_three_usage)).setText(UsageDetailActivity.this.getString(R.string.util_mAh, dayUsages.get(5).usage));
                        ((TextView) summaryPanel4.findViewById(R.id.tv_three_usage)).setText(UsageDetailActivity.this.getString(R.string.util_mAh, dayUsages.get(4).usage));
                        ((TextView) summaryPanel3.findViewById(R.id.tv_three_usage)).setText(UsageDetailActivity.this.getString(R.string.util_mAh, dayUsages.get(3).usage));
                        ((TextView) summaryPanel2.findViewById(R.id.tv_three_usage)).setText(UsageDetailActivity.this.getString(R.string.util_mAh, dayUsages.get(2).usage));
                        ((TextView) summaryPanel1.findViewById(R.id.tv_three_usage)).setText(UsageDetailActivity.this.getString(R.string.util_mAh, dayUsages.get(1).usage));
                        ((TextView) summaryPanel0.findViewById(R.id.tv_three_usage)).setText(UsageDetailActivity.this.getString(R.string.util_mAh, dayUsages.get(0).usage));
                        ((TextView) summaryPanel6.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(UsageDetailActivity.this, dayUsages.get(6).saverTime));
                        ((TextView) summaryPanel5.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(UsageDetailActivity.this, dayUsages.get(5).saverTime));
                        ((TextView) summaryPanel4.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(UsageDetailActivity.this, dayUsages.get(4).saverTime));
                        ((TextView) summaryPanel3.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(UsageDetailActivity.this, dayUsages.get(3).saverTime));
                        ((TextView) summaryPanel2.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(UsageDetailActivity.this, dayUsages.get(2).saverTime));
                        ((TextView) summaryPanel1.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(UsageDetailActivity.this, dayUsages.get(1).saverTime));
                        ((TextView) summaryPanel0.findViewById(R.id.tv_three_saver)).setText(BatteryUtils.getSaverTime(UsageDetailActivity.this, dayUsages.get(0).saverTime));
                        ((TextView) summaryPanel6.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(6).cers));
                        ((TextView) summaryPanel5.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(5).cers));
                        ((TextView) summaryPanel4.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(4).cers));
                        ((TextView) summaryPanel3.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(3).cers));
                        ((TextView) summaryPanel2.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(2).cers));
                        ((TextView) summaryPanel1.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(1).cers));
                        ((TextView) summaryPanel0.findViewById(R.id.tv_three_EP)).setText(stripColon(dayUsages.get(0).cers));

                        chartPages.add(nullPage01);
                        chartPages.add(nullPage02);
                        chartPages.add(nullPage03);
                        chartPages.add(nullPage04);
                        chartPages.add(nullPage05);
                        chartPages.add(nullPage06);
                        chartPages.add(nullPage07);
                        chartPages.add(nullPage08);
                        chartPages.add(nullPage09);

                        dayPages.add(dayPager1);
                        dayPages.add(dayPager2);
                        dayPages.add(dayPager3);
                        dayPages.add(dayPager4);
                        dayPages.add(dayPager5);
                        dayPages.add(dayPager6);
                        dayPages.add(dayPager7);
                        dayPages.add(dayPager8);
                        dayPages.add(dayPager9);

                        // Added oldest first, so summary page p shows row 6 - p and page 6 shows
                        // the newest day.
                        summaryPages.add(summaryPanel6);
                        summaryPages.add(summaryPanel5);
                        summaryPages.add(summaryPanel4);
                        summaryPages.add(summaryPanel3);
                        summaryPages.add(summaryPanel2);
                        summaryPages.add(summaryPanel1);
                        summaryPages.add(summaryPanel0);
                        // The page lists are filled before the adapters are set, because the
                        // adapters read the lists live for their page counts.
                        ChartPagerAdapter chartPagerAdapter = new ChartPagerAdapter(UsageDetailActivity.this);
                        chartPager.setAdapter(chartPagerAdapter);
                        DayPagerAdapter dayPagerAdapter = new DayPagerAdapter(UsageDetailActivity.this);
                        aboveSummaryPager.setAdapter(dayPagerAdapter);
                        SummaryPagerAdapter summaryPagerAdapter = new SummaryPagerAdapter(UsageDetailActivity.this);
                        summaryPager.setAdapter(summaryPagerAdapter);

                        // The listeners are attached before the initial jump to page 7, so that
                        // jump runs the same highlighting and syncing as a user selection.
                        chartPager.addOnPageChangeListener(chartPageListener);
                        aboveSummaryPager.addOnPageChangeListener(dayPageListener);
                        chartPager.setCurrentItem(7);
                        // ViewPager clamps 7 to the last of the seven summary pages, 6.
                        summaryPager.setCurrentItem(7);
                        aboveSummaryPager.setCurrentItem(7);

                        // The overlay is hidden only after every pager has an adapter.
                        loadingLayout.setVisibility(View.GONE);

                    }

                    break;
                default:
                    break;
            }
        }
    }
}
