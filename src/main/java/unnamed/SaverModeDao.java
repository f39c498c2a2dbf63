/*
 * Keeps mode profiles in the save_mode table, one row per profile with a brightness level, a
 * screen timeout and on/off switches for vibrate, auto sync, haptic, mobile data, wifi and
 * bluetooth. createTable builds the table and seeds three profiles through the saveItem overload
 * that takes a database. The other methods go through the inherited dbHelper. Reads map columns
 * back to bean fields (brightness to level, screen_timeout to timeout, selected to enabled) and
 * treat a stored 1 as true.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.bean.SaverModeBean;

import java.util.ArrayList;
import java.util.List;

public class SaverModeDao extends BaseDao<SaverModeBean> {
    private static final String TAG = "tl";

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        // The create statement and all three seeds share one try: the first failure is printed,
        // the remaining seeds are skipped, and nothing reaches DatabaseHelper's own catch.
        try {
            String dbsql = String.format("create table save_mode(id integer primary key, name text not null, description text, selected integer, type integer, brightness integer, screen_timeout integer,vibrate integer,auto_sync integer,haptic integer,mobile_data integer,wifi integer,bluetooth integer)");
            sqLiteDatabase.execSQL(dbsql);

            // Seeded rows keep type 0, which deleteItem treats as a built-in type below 2.
            SaverModeBean prolongMode = new SaverModeBean();
            // This id is replaced by the insert result; id is not among the inserted values, so
            // SQLite assigns it.
            prolongMode.id = -1L;
            prolongMode.type = 0;
            prolongMode.name = "Prolong";
            prolongMode.description = "";
            prolongMode.timeout = 15;
            prolongMode.level = 10;
            prolongMode.bluetooth = false;
            prolongMode.wifi = false;
            prolongMode.mobileData = false;
            prolongMode.haptic = false;
            prolongMode.autoSync = false;
            prolongMode.vibrate = false;
            // Writes through the database handed to createTable, the one being created, instead of
            // going through dbHelper.
            saveItem(sqLiteDatabase, prolongMode);

            // General uses timeout 30 and level 0 with wifi and mobile data on; Sleep keeps
            // Prolong's 15 and 10 but turns auto sync on.
            SaverModeBean generalMode = new SaverModeBean();
            generalMode.id = -1L;
            prolongMode.type = 0;
            generalMode.name = "General";
            generalMode.description = "";
            generalMode.timeout = 30;
            generalMode.level = 0;
            generalMode.bluetooth = false;
            generalMode.wifi = true;
            generalMode.mobileData = true;
            generalMode.haptic = false;
            generalMode.autoSync = false;
            generalMode.vibrate = false;
            saveItem(sqLiteDatabase, generalMode);
            SaverModeBean sleepMode = new SaverModeBean();
            sleepMode.id = -1L;
            prolongMode.type = 0;
            sleepMode.name = "Sleep";
            sleepMode.description = "";
            sleepMode.timeout = 15;
            sleepMode.level = 10;
            sleepMode.bluetooth = false;
            sleepMode.wifi = false;
            sleepMode.mobileData = false;
            sleepMode.haptic = false;
            sleepMode.autoSync = true;
            sleepMode.vibrate = false;
            saveItem(sqLiteDatabase, sleepMode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteItem(SaverModeBean item) {
        int type = item.type;
        if (type < 2) {

            new Throwable("the saver mode, of which type isn't 2, been delete.");

        }
        // Removes the row with this id; an id with no row deletes nothing.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete("save_mode", "id=" + item.id, null);
    }

    public List<SaverModeBean> findAllItems() {
        // Holds the dbHelper monitor for the read; the save, update and delete methods here take
        // no lock.
        synchronized (this.dbHelper) {
            List<SaverModeBean> items = new ArrayList<SaverModeBean>();
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            Cursor cursor = db.query("save_mode", null, null, null, null, null, null);
            // An empty table skips the loop and yields an empty list.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SaverModeBean r = new SaverModeBean();
                r.id = cursor.getLong(cursor.getColumnIndex("id"));
                r.level = cursor.getInt(cursor.getColumnIndex("brightness"));
                r.timeout = cursor.getInt(cursor.getColumnIndex("screen_timeout"));
                // Columns are read back into the fields they were written from; this mirrors
                // saveItem's mapping so values round-trip.
                r.bluetooth = cursor.getInt(cursor.getColumnIndex("bluetooth")) == 1;
                r.haptic = cursor.getInt(cursor.getColumnIndex("haptic")) == 1;
                r.mobileData = cursor.getInt(cursor.getColumnIndex("mobile_data")) == 1;
                r.enabled = cursor.getInt(cursor.getColumnIndex("selected")) == 1;
                r.type = cursor.getInt(cursor.getColumnIndex("type"));
                r.vibrate = cursor.getInt(cursor.getColumnIndex("vibrate")) == 1;
                r.wifi = cursor.getInt(cursor.getColumnIndex("wifi")) == 1;
                r.autoSync = cursor.getInt(cursor.getColumnIndex("auto_sync")) == 1;
                r.name = cursor.getString(cursor.getColumnIndex("name"));
                r.description = cursor.getString(cursor.getColumnIndex("description"));
                items.add(r);
                cursor.moveToNext();
            }
            cursor.close();
            return items;
        }
    }

    public SaverModeBean findItemById(long id) {
        SaverModeBean r = new SaverModeBean();
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // The long id is concatenated into the selection, and because id is the primary key at
        // most one row can match.
        Cursor cursor = db.query("save_mode", null, "id=" + String.valueOf(id), null, null, null, null, null);
        cursor.moveToFirst();
        // No row for the id gives null rather than the empty bean created above.
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        r.id = cursor.getLong(cursor.getColumnIndex("id"));
        r.level = cursor.getInt(cursor.getColumnIndex("brightness"));
        r.timeout = cursor.getInt(cursor.getColumnIndex("screen_timeout"));
        r.bluetooth = cursor.getInt(cursor.getColumnIndex("bluetooth")) == 1;
        r.haptic = cursor.getInt(cursor.getColumnIndex("haptic")) == 1;
        r.mobileData = cursor.getInt(cursor.getColumnIndex("mobile_data")) == 1;
        r.enabled = cursor.getInt(cursor.getColumnIndex("selected")) == 1;
        r.type = cursor.getInt(cursor.getColumnIndex("type"));
        r.vibrate = cursor.getInt(cursor.getColumnIndex("vibrate")) == 1;
        r.wifi = cursor.getInt(cursor.getColumnIndex("wifi")) == 1;
        r.autoSync = cursor.getInt(cursor.getColumnIndex("auto_sync")) == 1;
        r.name = cursor.getString(cursor.getColumnIndex("name"));
        r.description = cursor.getString(cursor.getColumnIndex("description"));
        cursor.close();
        return r;
    }

    /**
     * Overload for callers that already hold a database, as createTable does. Booleans go in as
     * Boolean values, which Android binds as 1 or 0, so the == 1 checks on read recover them.
     * item.id is set from insert even when insert returns -1 on failure.
     */
    public void saveItem(SQLiteDatabase db, SaverModeBean item) {
        ContentValues values = new ContentValues();
        values.put("type", item.type);
        values.put("brightness", item.level);
        values.put("screen_timeout", item.timeout);
        values.put("name", item.name);
        values.put("description", item.description);
        values.put("selected", item.enabled);
        values.put("brightness", item.level);
        values.put("screen_timeout", item.timeout);
        values.put("vibrate", item.vibrate);
        values.put("auto_sync", item.autoSync);
        values.put("haptic", item.haptic);
        values.put("mobile_data", item.mobileData);
        values.put("wifi", item.wifi);
        values.put("bluetooth", item.bluetooth);
        long id = db.insert("save_mode", null, values);
        item.id = id;
    }

    /**
     * Same column mapping as the overload above, but it opens the database through dbHelper. A
     * failed insert (-1) leaves item.id as it was.
     */
    public void saveItem(SaverModeBean item) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", item.type);
        values.put("brightness", item.level);
        values.put("screen_timeout", item.timeout);
        values.put("name", item.name);
        values.put("description", item.description);
        values.put("selected", item.enabled ? 1 : 0);
        values.put("brightness", item.level);
        values.put("screen_timeout", item.timeout);
        values.put("vibrate", item.vibrate);
        values.put("auto_sync", item.autoSync);
        values.put("haptic", item.haptic);
        values.put("mobile_data", item.mobileData);
        values.put("wifi", item.wifi);
        values.put("bluetooth", item.bluetooth);
        long id = db.insert("save_mode", null, values);
        if (id >= 0) {
            item.id = id;
        }
    }

    /**
     * Rewrites every column of the row whose id equals item.id, including id set to its own value.
     * Returns the number of rows changed: 1 on a match, 0 otherwise.
     */
    public int updateSaveMode(SaverModeBean item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("type", item.type);
        values.put("brightness", item.level);
        values.put("screen_timeout", item.timeout);
        values.put("name", item.name);
        values.put("description", item.description);
        values.put("selected", item.enabled ? 1 : 0);
        values.put("brightness", item.level);
        values.put("screen_timeout", item.timeout);
        values.put("vibrate", item.vibrate);
        values.put("auto_sync", item.autoSync);
        values.put("haptic", item.haptic);
        values.put("mobile_data", item.mobileData);
        values.put("wifi", item.wifi);
        values.put("bluetooth", item.bluetooth);
        return db.update("save_mode", values, "id=" + item.id, null);
    }
}
