/*
 * Creates the daily_saver_result table, one row per date. It adds saved seconds to a day's running
 * total and reads the totals of given dates.
 */
package com.fentedex.battery.sns.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;

/**
 * The battery time saved per day (DAO type 11), read by the usage detail screen.
 */
public class DailySaverResultDao extends BaseDao<DailySaverResultBean> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table daily_saver_result(date text primary key not null, saver_time integer)");
    }

    /** Adds saved seconds to the day's total. */
    public void addSaverTime(String date, long seconds) {
        synchronized (dbHelper) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The insert gives the day a row starting at 0 and does nothing when the row already
            // exists, so the update always finds a row to add to. A first call with 120 stores
            // 120, and a second call with 60 makes it 180.
            db.execSQL("insert or ignore into daily_saver_result(date, saver_time) values(?, 0)", new Object[]{date});
            db.execSQL("update daily_saver_result set saver_time=saver_time+? where date=?", new Object[]{seconds, date});
        }
    }

    /** The days of the given dates that have a row. */
    public List<DailySaverResultBean> findItemsByDates(String[] dates) {
        List<DailySaverResultBean> list = new ArrayList<DailySaverResultBean>();
        synchronized (dbHelper) {
            // Dates without a row are left out, so the list keeps the order of dates but can be
            // shorter.
            for (String date : dates) {
                Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                        "select saver_time from daily_saver_result where date=?", new String[]{date});
                if (cursor.moveToFirst()) {
                    DailySaverResultBean bean = new DailySaverResultBean(date);
                    bean.saverTime = cursor.getLong(0);
                    list.add(bean);
                }
                cursor.close();
            }
        }
        return list;
    }
}
