/*
 * One daily_saver_result row: the constructor takes the date, and the DAO then fills in saverTime.
 */
package com.fentedex.battery.sns.model.database;

/**
 * The battery time saved on one day (date yyyy-MM-dd), in seconds.
 */
public class DailySaverResultBean {
    public String date;
    public long saverTime;

    public DailySaverResultBean(String date) {
        this.date = date;
    }
}
