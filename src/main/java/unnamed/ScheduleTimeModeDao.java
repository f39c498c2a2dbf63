/*
 * Unlike the battery-level schedule, this table holds any number of rows. saveItem inserts a row
 * and writes back its new id. updateSaveMode and deleteItem find their row by getId. findAllItems
 * and findItemById both read through readItem. toValues and readItem mirror each other over the
 * same ten columns and leave id to SQLite, so adding a column means changing createTable, toValues
 * and readItem together.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.bean.ScheduleTimeMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Time schedules in scheduletime (factory type 7): on the given weekdays the mode in within is
 * applied from the start time and the mode in outer from the end time.
 */
public class ScheduleTimeModeDao extends BaseDao<ScheduleTimeMode> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table scheduletime(id integer primary key, selected integer, start_hour integer, start_min integer, end_hour integer, end_min integer, start_mode text, end_mode text, weekdays text, within integer, outer integer)");
    }

    public List<ScheduleTimeMode> findAllItems() {
        // Serialises list reads with other code that locks the same dbHelper; an empty table gives
        // an empty list.
        synchronized (dbHelper) {
            List<ScheduleTimeMode> items = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("scheduletime", null, null, null, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                items.add(readItem(cursor));
            }
            cursor.close();
            return items;
        }
    }

    public ScheduleTimeMode findItemById(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("scheduletime", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        ScheduleTimeMode r = null;
        if (cursor.moveToFirst()) {
            r = readItem(cursor);
        }
        cursor.close();
        return r;
    }

    public void saveItem(ScheduleTimeMode item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // insert returns -1 on failure. The id is written back only when it is 0 or more, so a
        // failed save leaves the bean's earlier id in place.
        long id = db.insert("scheduletime", null, toValues(item));
        if (id >= 0) {
            item.setId(id);
        }
    }

    public void deleteItem(ScheduleTimeMode item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes by the bean's id; if no row has that id, nothing changes.
        db.delete("scheduletime", "id=?", new String[]{String.valueOf(item.getId())});
    }

    public int updateSaveMode(ScheduleTimeMode item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows changed, which is 0 when no row has the bean's id.
        return db.update("scheduletime", toValues(item), "id=?", new String[]{String.valueOf(item.getId())});
    }

    private ContentValues toValues(ScheduleTimeMode item) {
        ContentValues values = new ContentValues();
        values.put("selected", item.isSelected() ? 1 : 0);
        values.put("start_hour", item.getStarthour());
        values.put("start_min", item.getStartmin());
        values.put("end_hour", item.getEndhour());
        values.put("end_min", item.getEndmin());
        values.put("start_mode", item.getStartmode());
        values.put("end_mode", item.getEndmode());
        values.put("weekdays", item.getWeekdays());
        values.put("within", item.getWithin());
        values.put("outer", item.getOuter());
        return values;
    }

    private ScheduleTimeMode readItem(Cursor cursor) {
        ScheduleTimeMode r = new ScheduleTimeMode();
        r.setId(cursor.getLong(cursor.getColumnIndex("id")));
        // Any stored value other than 1 reads as not selected.
        r.setSelected(cursor.getInt(cursor.getColumnIndex("selected")) == 1);
        r.setStarthour(cursor.getInt(cursor.getColumnIndex("start_hour")));
        r.setStartmin(cursor.getInt(cursor.getColumnIndex("start_min")));
        r.setEndhour(cursor.getInt(cursor.getColumnIndex("end_hour")));
        r.setEndmin(cursor.getInt(cursor.getColumnIndex("end_min")));
        r.setStartmode(cursor.getString(cursor.getColumnIndex("start_mode")));
        r.setEndmode(cursor.getString(cursor.getColumnIndex("end_mode")));
        r.setWeekdays(cursor.getString(cursor.getColumnIndex("weekdays")));
        r.setWithin(cursor.getLong(cursor.getColumnIndex("within")));
        r.setOuter(cursor.getLong(cursor.getColumnIndex("outer")));
        return r;
    }
}
