/*
 * Creates the center_weekly table, one row per week keyed by its first day's text, and reads every
 * row back as CenterWeeklyBean objects.
 */
package com.fentedex.battery.sns.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;

/**
 * The community center's weekly totals (DAO type 13), newest week first.
 */
public class CenterWeeklyDao extends BaseDao<CenterWeeklyBean> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table center_weekly(week text primary key not null, consume real, save_time integer, cers real)");
    }

    public List<CenterWeeklyBean> findAllItems() {
        List<CenterWeeklyBean> list = new ArrayList<CenterWeeklyBean>();
        synchronized (dbHelper) {
            // Columns are read by position, so the select list must keep the order week, consume,
            // save_time, cers. yyyy-MM-dd text sorts in time order, so descending text puts the
            // newest week first. An empty table gives an empty list.
            Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                    "select week, consume, save_time, cers from center_weekly order by week desc", null);
            while (cursor.moveToNext()) {
                CenterWeeklyBean bean = new CenterWeeklyBean();
                bean.week = cursor.getString(0);
                bean.consume = cursor.getDouble(1);
                bean.saveTime = cursor.getLong(2);
                bean.cers = cursor.getDouble(3);
                list.add(bean);
            }
            cursor.close();
        }
        return list;
    }
}
