/*
 * Creates the daily_app_usage table, one row per date, and looks up the rows for a list of dates
 * the caller gives.
 */
package com.fentedex.battery.sns.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;

/**
 * Each day's use of the battery (DAO type 12), read by the usage detail screen.
 */
public class DailyAppUsageDao extends BaseDao<DailyAppUsageListBean> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table daily_app_usage(date text primary key not null, day text, usage text, consume text)");
    }

    /** The days of the given dates that have a row. */
    public List<DailyAppUsageListBean> findItemsByDates(String[] dates) {
        List<DailyAppUsageListBean> list = new ArrayList<DailyAppUsageListBean>();
        synchronized (dbHelper) {
            // Runs one query per date, all under a single hold of the lock. Dates without a row
            // are skipped, so the result keeps the order of dates but can be shorter, and its
            // indexes need not match those of dates. An empty array gives an empty list.
            for (String date : dates) {
                Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                        "select day, usage, consume from daily_app_usage where date=?", new String[]{date});
                if (cursor.moveToFirst()) {
                    DailyAppUsageListBean bean = new DailyAppUsageListBean();
                    bean.date = date;
                    bean.day = cursor.getString(0);
                    bean.usage = cursor.getString(1);
                    bean.consume = cursor.getString(2);
                    list.add(bean);
                }
                cursor.close();
            }
        }
        return list;
    }
}
