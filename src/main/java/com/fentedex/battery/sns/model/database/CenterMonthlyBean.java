/*
 * One center_monthly row as CenterMonthlyDao reads it; saveTime is in whole seconds.
 */
package com.fentedex.battery.sns.model.database;

/**
 * One month's totals of the community center (month yyyy-MM): mAh consumed, seconds saved and
 * CERs (mg).
 */
public class CenterMonthlyBean {
    public String month;
    public double consume;
    public long saveTime;
    public double cers;
}
