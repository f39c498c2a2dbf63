/*
 * Creates the history_friend table, one row per date. It writes a day's consumption over any
 * earlier value, reads the rows of given dates and sums the days before a date.
 */
package com.fentedex.battery.sns.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;

/**
 * The mAh this device consumed per day as sent to the friends' center (DAO type 16).
 */
public class HistoryFriendDao extends BaseDao<HistoryFriendListBean> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table history_friend(date text primary key not null, consume_value text)");
    }

    /** Keeps the day's consumption, replacing what the day had. */
    public void saveItem(String date, String consumeValue) {
        synchronized (dbHelper) {
            // date is the primary key, so a second save for the same day deletes the old row and
            // inserts the new value.
            dbHelper.getWritableDatabase().execSQL("insert or replace into history_friend(date, consume_value) values(?, ?)",
                    new Object[]{date, consumeValue});
        }
    }

    public List<HistoryFriendListBean> findItemsByDates(String[] dates) {
        List<HistoryFriendListBean> list = new ArrayList<HistoryFriendListBean>();
        synchronized (dbHelper) {
            // Dates without a row are left out, and the list keeps the order of dates.
            for (String date : dates) {
                Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                        "select consume_value from history_friend where date=?", new String[]{date});
                if (cursor.moveToFirst()) {
                    HistoryFriendListBean bean = new HistoryFriendListBean();
                    bean.date = date;
                    bean.consumeValue = cursor.getString(0);
                    list.add(bean);
                }
                cursor.close();
            }
        }
        return list;
    }

    /** The mAh of all days before the given one. */
    public double getConsumeSumBefore(String date) {
        double sum = 0;
        synchronized (dbHelper) {
            Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                    "select sum(consume_value) from history_friend where date<?", new String[]{date});
            if (cursor.moveToFirst()) {
                sum = cursor.getDouble(0);
            }
            cursor.close();
        }
        return sum;
    }
}
