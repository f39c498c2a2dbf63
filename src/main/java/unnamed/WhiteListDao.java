/*
 * Keeps package entries in the protect_white_list table, one row per saved entry with a timestamp,
 * an integer type, a package string and a description. DatabaseHelper creates the table through
 * type code 19. saveItem inserts rows and deleteItem removes them by package string. The two
 * find-all methods read every row, one returning just the package strings and the other whole
 * beans.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.model.database.WhiteListBean;

import java.util.ArrayList;
import java.util.List;

public final class WhiteListDao extends BaseDao<WhiteListBean> {

    @Override
    public final void createTable(SQLiteDatabase db) {
        // timestamp and type are NOT NULL, so a row lacking either is rejected.
        String protect = String.format("create table protect_white_list(id integer primary key not null, timestamp integer not null,type integer not null, packagenames text, description text)");
        db.execSQL(protect);
    }

    public final void deleteItem(String pkgname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Exact match on the stored string; every row holding it is removed.
        db.delete("protect_white_list", "packagenames=?", new String[]{pkgname});
    }

    public final List<String> findAllItemPkgName() {
        // Reads use getReadableDatabase and hold the dbHelper monitor, while saveItem and
        // deleteItem take no lock.
        synchronized (dbHelper) {
            List<String> items = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("protect_white_list", null, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Rows saved with null packageinfo come back as empty strings, and a package saved
                // twice appears once per row.
                items.add(cursor.getString(cursor.getColumnIndex("packagenames")));
                cursor.moveToNext();
            }
            cursor.close();
            return items;
        }
    }

    public final List<WhiteListBean> findAllItems() {
        synchronized (dbHelper) {
            List<WhiteListBean> items = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("protect_white_list", null, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                WhiteListBean r = new WhiteListBean();
                r.setId(cursor.getLong(cursor.getColumnIndex("id")));
                r.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                r.setType(cursor.getInt(cursor.getColumnIndex("type")));
                r.setPackageinfo(cursor.getString(cursor.getColumnIndex("packagenames")));
                r.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                items.add(r);
                cursor.moveToNext();
            }
            cursor.close();
            return items;
        }
    }

    public final WhiteListBean findItemById(long id) {
        return null;
    }

    public final void saveItem(WhiteListBean item) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("timestamp", item.getTimestamp());
        values.put("type", item.getType());
        // A null packageinfo is stored as an empty string, so this path never writes NULL into
        // packagenames.
        String pkg = "";
        if (item.getPackageinfo() != null)
            pkg = item.getPackageinfo();
        values.put("packagenames", pkg);
        values.put("description", item.getDescription());
        // The bean's id becomes the new row id, or -1 if the insert fails.
        item.setId(db.insert("protect_white_list", null, values));
    }

}
