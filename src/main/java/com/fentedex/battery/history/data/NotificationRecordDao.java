package com.fentedex.battery.history.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;

/**
 * Notification history (DAO type 4): the notifications the app has shown, newest first on the
 * history screen.
 */
public class NotificationRecordDao extends BaseDao<NotificationRecord> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table notification_record(id integer primary key not null, type integer, timestamp integer,"
                + " description text)");
    }

    public List<NotificationRecord> findAllItemsReverse() {
        List<NotificationRecord> list = new ArrayList<NotificationRecord>();
        synchronized (dbHelper) {
            Cursor cursor = dbHelper.getWritableDatabase().query("notification_record", null, null, null, null, null,
                    "timestamp desc, id desc");
            while (cursor.moveToNext()) {
                NotificationRecord record = new NotificationRecord();
                record.setType(cursor.getInt(cursor.getColumnIndex("type")));
                record.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                record.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                list.add(record);
            }
            cursor.close();
        }
        return list;
    }
}
