/*
 * Filled by getWeekReportInfo, which appends to the three lists, so they start empty rather than
 * null. Absent keys leave the other defaults.
 */
package com.fentedex.battery.sns.bean;

import com.fentedex.battery.sns.activity.WeeklyDetailsActivity;

import java.util.ArrayList;

/**
 * A weekly report of the community center, read from the report's JSON (see
 * DeviceDataClient.getWeekReportInfo): the week (weekTime, its first day), each day's usage, the
 * apps used, this device's and the user's totals.
 */
public class WeekReportInfo extends BaseBean {

    /** The user's totals of the week: seconds saved and CERs (mg). */
    public static class UserInfo extends BaseBean {
        public String fbId;
        public String userName;
        public int saveTotal;
        public int cersTotal;
    }

    public long id;
    public long weekTime;
    public ArrayList<String> days = new ArrayList<String>();
    /**
     * Null when the report has no week_data key, and the key's text otherwise.
     */
    public String weekData;
    /**
     * Its items carry consume, not totalUsage.
     */
    public ArrayList<DailyUsageItem> dailyUsage = new ArrayList<DailyUsageItem>();
    public ArrayList<WeeklyDetailsActivity.AppUsageItem> appUsage = new ArrayList<WeeklyDetailsActivity.AppUsageItem>();
    public double totalConsume;
    public double lastWeekSaveTime;
    public int inactiveDays;
    public boolean needLogin;
    public UserInfo userInfo;
    /**
     * Reuses the daily report's type, and is null when the report has no entry for this device.
     */
    public DailyReportInfo.DeviceData deviceData;
}
