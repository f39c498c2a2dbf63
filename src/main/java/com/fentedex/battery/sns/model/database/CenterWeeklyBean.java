/*
 * One center_weekly row as CenterWeeklyDao reads it; saveTime is in whole seconds.
 */
package com.fentedex.battery.sns.model.database;

/**
 * One week's totals of the community center (week = its first day, yyyy-MM-dd): mAh consumed,
 * seconds saved and CERs (mg).
 */
public class CenterWeeklyBean {
    public String week;
    public double consume;
    public long saveTime;
    public double cers;
}
