/*
 * The table is meant to hold exactly one row. createTable inserts it, findItemById(1) reads it,
 * and updateSaveMode rewrites it by the bean's id; no other method inserts or deletes. toValues is
 * shared by creation and update and leaves id out, so an update never changes the key. createTable
 * adds the id itself.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.bean.SchedulePowerMode;

/**
 * The single battery-level schedule in schedulepower (factory type 8), row 1: when the level
 * falls to startHour percent the mode in outer is offered, when it rises to it the mode in within.
 */
public class SchedulePowerModeDao extends BaseDao<SchedulePowerMode> {

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table schedulepower(id integer primary key, selected integer, start_hour integer, within integer, outer integer)");
        // Row 1 is the one schedule every reader asks for; it starts with the bean's defaults, off.
        SchedulePowerMode mode = new SchedulePowerMode();
        mode.id = 1;
        ContentValues values = toValues(mode);
        values.put("id", mode.id);
        db.insert("schedulepower", null, values);
    }

    public SchedulePowerMode findItemById(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("schedulepower", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        SchedulePowerMode r = null;
        if (cursor.moveToFirst()) {
            r = new SchedulePowerMode();
            r.id = cursor.getInt(cursor.getColumnIndex("id"));
            // selected is stored as 1 or 0; any value other than 1 reads as false.
            r.enabled = cursor.getInt(cursor.getColumnIndex("selected")) == 1;
            r.startHour = cursor.getInt(cursor.getColumnIndex("start_hour"));
            r.within = cursor.getLong(cursor.getColumnIndex("within"));
            r.outer = cursor.getLong(cursor.getColumnIndex("outer"));
        }
        cursor.close();
        return r;
    }

    public int updateSaveMode(SchedulePowerMode item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows changed: 1 for row 1, and 0 for an id with no row (for
        // example 2).
        return db.update("schedulepower", toValues(item), "id=?", new String[]{String.valueOf(item.id)});
    }

    private ContentValues toValues(SchedulePowerMode item) {
        ContentValues values = new ContentValues();
        values.put("selected", item.enabled ? 1 : 0);
        values.put("start_hour", item.startHour);
        values.put("within", item.within);
        values.put("outer", item.outer);
        return values;
    }
}
