/*
 * One daily_app_usage row; usage and consume are kept as text and read "0" until they are set.
 */
package com.fentedex.battery.sns.model.database;

/**
 * One day's use of the battery (date yyyy-MM-dd, day of week): mAh used and mAh consumed by apps.
 */
public class DailyAppUsageListBean {
    public String date;
    public String day;
    public String usage = "0";
    public String consume = "0";
}
