package com.fentedex.battery.history.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;

/**
 * Operation history (DAO type 3): every add, apply and delete of a saver mode, newest first on
 * the history screen.
 */
public class HistoryDao extends BaseDao<HistoryRecord> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table history_record(id integer primary key not null, type integer, timestamp integer,"
                + " description text, mode_name text, mode_parameter text)");
    }

    public void saveItem(HistoryRecord record) {
        synchronized (dbHelper) {
            ContentValues values = new ContentValues();
            values.put("type", record.getType());
            values.put("timestamp", record.getTimestamp());
            values.put("description", record.getDescription());
            values.put("mode_name", record.getMode_name());
            values.put("mode_parameter", record.getMode_parameber());
            record.setId(dbHelper.getWritableDatabase().insert("history_record", null, values));
        }
    }

    public List<HistoryRecord> findAllItemsReverse() {
        List<HistoryRecord> list = new ArrayList<HistoryRecord>();
        synchronized (dbHelper) {
            Cursor cursor = dbHelper.getWritableDatabase().query("history_record", null, null, null, null, null,
                    "timestamp desc, id desc");
            while (cursor.moveToNext()) {
                HistoryRecord record = new HistoryRecord();
                record.setId(cursor.getLong(cursor.getColumnIndex("id")));
                record.setType(cursor.getInt(cursor.getColumnIndex("type")));
                record.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                record.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                record.setMode_name(cursor.getString(cursor.getColumnIndex("mode_name")));
                record.setMode_parameber(cursor.getString(cursor.getColumnIndex("mode_parameter")));
                list.add(record);
            }
            cursor.close();
        }
        return list;
    }
}
