/*
 * Each method gets its database from dbHelper, which is inherited from BaseDao. Only the two list
 * reads synchronize on dbHelper; the single-row read and the writes do not. saveItem inserts a row
 * and writes the new row id into the bean. readItem maps every column back. findAllItemPkgName
 * reads only the package column, giving a plain list for contains checks.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.model.database.WhiteListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's white list (factory type 5): packages that saving and boosting leave alone, one
 * package name per row in white_list. The protect white list is WhiteListDao (type 19).
 */
public class ScheduleDao extends BaseDao<WhiteListBean> {

    @Override
    public void createTable(SQLiteDatabase db) {
        // Because id is an integer primary key, SQLite assigns it on insert. timestamp and type
        // are not null, so every insert must supply them.
        db.execSQL("create table white_list(id integer primary key not null, timestamp integer not null,type integer not null, packagenames text, description text)");
    }

    public void deleteItem(String pkgname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row with that package, so duplicates go together; an unknown package
        // changes nothing.
        db.delete("white_list", "packagenames=?", new String[]{pkgname});
    }

    public List<String> findAllItemPkgName() {
        synchronized (dbHelper) {
            List<String> items = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("white_list", new String[]{"packagenames"}, null, null, null, null, null);
            // The loop stops at isAfterLast, so an empty table gives an empty list.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                items.add(cursor.getString(0));
            }
            cursor.close();
            return items;
        }
    }

    public List<WhiteListBean> findAllItems() {
        synchronized (dbHelper) {
            List<WhiteListBean> items = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("white_list", null, null, null, null, null, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                items.add(readItem(cursor));
            }
            cursor.close();
            return items;
        }
    }

    public WhiteListBean findItemById(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("white_list", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        WhiteListBean r = null;
        if (cursor.moveToFirst()) {
            r = readItem(cursor);
        }
        cursor.close();
        return r;
    }

    public void saveItem(WhiteListBean item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("timestamp", item.getTimestamp());
        values.put("type", item.getType());
        // A null package is stored as "", so this path never writes null into packagenames.
        values.put("packagenames", item.getPackageinfo() == null ? "" : item.getPackageinfo());
        values.put("description", item.getDescription());
        // insert returns -1 on failure, and that value is stored as the bean's id unchanged.
        item.setId(db.insert("white_list", null, values));
    }

    private WhiteListBean readItem(Cursor cursor) {
        WhiteListBean r = new WhiteListBean();
        // Columns are found by name, so the column order in the table does not matter.
        r.setId(cursor.getLong(cursor.getColumnIndex("id")));
        r.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        r.setType(cursor.getInt(cursor.getColumnIndex("type")));
        r.setPackageinfo(cursor.getString(cursor.getColumnIndex("packagenames")));
        r.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        return r;
    }
}
