/*
 * Creates the center_message table and runs its read queries, each turned into a CenterMessageBean
 * list by one shared cursor loop under dbHelper's lock. Sorting on date, then time, then id as
 * text works because dates are yyyy-MM-dd and times HH:mm, so their text order is their time
 * order; the id breaks ties between reports made in the same minute.
 */
package com.fentedex.battery.sns.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;

/**
 * The community center's reports (DAO type 10), read newest first by the report screens through
 * the remote service.
 */
public class CenterMessageDao extends BaseDao<CenterMessageBean> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table center_message(id integer primary key not null, type integer, date text, time text,"
                + " content text, data text, has_badge integer)");
    }

    /** Reports of one type, newest first. */
    public List<CenterMessageBean> findItemsByType(int type) {
        return query("select * from center_message where type=? order by date desc, time desc, id desc",
                new String[]{String.valueOf(type)});
    }

    /** Page page (from 1) of pageSize reports of one type, newest first. */
    public List<CenterMessageBean> findItemsByPage(int page, int pageSize, int type) {
        // The offset counts the rows of earlier pages: page 3 with pageSize 10 skips 20 rows and
        // returns rows 21 to 30, and page 1 skips none.
        return query("select * from center_message where type=? order by date desc, time desc, id desc limit ? offset ?",
                new String[]{String.valueOf(type), String.valueOf(pageSize), String.valueOf((page - 1) * pageSize)});
    }

    /** The report of one type stored under the date, or null. */
    public CenterMessageBean findItemByDateAndType(String date, int type) {
        // When one date has several reports of the type, this gives the one made latest, and the
        // higher id when times are equal.
        List<CenterMessageBean> list = query("select * from center_message where date=? and type=? order by time desc, id desc limit 1",
                new String[]{date, String.valueOf(type)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest daily report and the newest weekly report, the newer of them first. */
    public List<CenterMessageBean> findNewestOfEachType() {
        // For the type of each outer row, the inner query finds the id of that type's newest
        // report, and only the row with that id stays. This gives one row per type, and a type
        // with no reports gives none, so the list holds zero to two beans.
        return query("select * from center_message m where id = (select id from center_message n where n.type=m.type"
                + " order by date desc, time desc, id desc limit 1) and type in (?, ?) order by date desc, time desc",
                new String[]{"1", "2"});
    }

    private List<CenterMessageBean> query(String sql, String[] args) {
        List<CenterMessageBean> list = new ArrayList<CenterMessageBean>();
        // Every method here holds dbHelper's monitor while it uses the database, and the cursor is
        // closed before the lock is released.
        synchronized (dbHelper) {
            Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                CenterMessageBean bean = new CenterMessageBean();
                bean.id = cursor.getLong(cursor.getColumnIndex("id"));
                bean.type = cursor.getInt(cursor.getColumnIndex("type"));
                bean.date = cursor.getString(cursor.getColumnIndex("date"));
                bean.time = cursor.getString(cursor.getColumnIndex("time"));
                bean.content = cursor.getString(cursor.getColumnIndex("content"));
                bean.data = bean.content; // the report JSON: the center reads it as data, the other screens as content
                bean.hasBadge = cursor.getInt(cursor.getColumnIndex("has_badge")) == 1;
                list.add(bean);
            }
            cursor.close();
        }
        return list;
    }
}
