/*
 * Creates the center_monthly table, one row per month keyed by its month text, and reads every row
 * back as CenterMonthlyBean objects.
 */
package com.fentedex.battery.sns.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;

/**
 * The community center's monthly totals (DAO type 14), newest month first.
 */
public class CenterMonthlyDao extends BaseDao<CenterMonthlyBean> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table center_monthly(month text primary key not null, consume real, save_time integer, cers real)");
    }

    public List<CenterMonthlyBean> findAllItems() {
        List<CenterMonthlyBean> list = new ArrayList<CenterMonthlyBean>();
        synchronized (dbHelper) {
            // Columns are read by position, so the select list must keep the order month, consume,
            // save_time, cers. yyyy-MM text sorts in time order, so descending text puts the
            // newest month first. An empty table gives an empty list.
            Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
                    "select month, consume, save_time, cers from center_monthly order by month desc", null);
            while (cursor.moveToNext()) {
                CenterMonthlyBean bean = new CenterMonthlyBean();
                bean.month = cursor.getString(0);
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
