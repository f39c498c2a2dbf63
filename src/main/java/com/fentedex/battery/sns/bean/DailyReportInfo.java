/*
 * Filled field by field by getDailyReportInfo, so a key missing from the report leaves its
 * default: zero, the empty string or "0", and null for the objects and lists.
 */
package com.fentedex.battery.sns.bean;

import java.util.ArrayList;

/**
 * A daily report of the community center, read from the report's JSON (see
 * DeviceDataClient.getDailyReportInfo): this device's figures, the signed-in user's, the last
 * days' usage, the day's app consumption and the friends' rankings with this user's place.
 */
public class DailyReportInfo extends BaseBean {

    /** The signed-in user's figures of the day. */
    public static class UserInfo extends BaseBean {
        /**
         * Read from the report user's fb_id key.
         */
        public String profileId = "";
        public String name = "";
        public String model = "";
        public String usage = "0";
        public long saverPoint;
        public float cersPoint;
    }

    /** This device's figures of the day: mAh used, seconds saved, CERs (mg), battery mAh. */
    public static class DeviceData extends BaseBean {
        public String usage = "0";
        public long saveTime;
        public String cers = "0";
        public double battery;
    }

    /**
     * getDailyReportInfo does not fill id or time.
     */
    public long id;
    public String time = "";
    public long updateTime;
    public double usage;
    public double todayUsage;
    public UserInfo userInfo;
    /**
     * Null when the report has no devices entry for the android id asked for.
     */
    public DeviceData deviceData;
    public ArrayList<DailyUsageItem> dailyUsages;
    /**
     * Filled from app_usages: each item has packageName and consume, and its date fields keep
     * their defaults.
     */
    public ArrayList<DailyUsageItem> powerRank;
    public ArrayList<RankUser> usageRank;
    public ArrayList<RankUser> saverRank;
    public ArrayList<RankUser> cersRank;
    public int circleRanking;
    public int saverRanking;
    public int cersRanking;
    public int saverTimes;
    public int cersTimes;
    public double friendAverageUsage;
}
