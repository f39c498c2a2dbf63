/*
 * All values are text. Daily report rows fill date, day and totalUsage, while weekly rows fill
 * consume instead. App rows fill packageName and consume.
 */
package com.fentedex.battery.sns.bean;

/**
 * One entry of a report's usage list: a day's total usage (date, day, totalUsage in mAh) or, in
 * the app consumption ranking, one app (packageName) and the mAh it consumed (consume).
 */
public class DailyUsageItem extends BaseBean {
    public String packageName = "";
    public String date = "";
    public String day = "";
    public String totalUsage = "0";
    public String consume = "0";
}
