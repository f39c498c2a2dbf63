/*
 * Stores per-package records in the protect_log table, each holding a package name, an integer
 * count, a double amount and an on/off flag. DatabaseHelper reaches createTable through type code
 * 17. The other methods use the inherited dbHelper and map protect_number to protectType,
 * protect_mah to startLevel and protect_update (1 or 0) to enabled. Rows are keyed by an
 * auto-assigned integer id, and package_name is not unique.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.bean.ProtectLogBean;

import java.util.ArrayList;
import java.util.List;

public final class ProtectLogDao extends BaseDao<ProtectLogBean> {

    private static final String TAG = SaverModeDao.class.getSimpleName();

    @Override
    public final void createTable(SQLiteDatabase db) {
        // Includes protect_update, so a table made here already has the column that
        // DatabaseHelper's upgrade adds with ALTER TABLE.
        String dbsql = String.format("create table protect_log(id integer primary key not null, package_name text, protect_number integer, protect_mah double, protect_update integer)");
        db.execSQL(dbsql);
    }

    public final void deleteItemByPkg(String pkgname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row with this package name, since nothing keeps package_name unique; a
        // name with no match deletes nothing.
        db.delete("protect_log", "package_name=?", new String[]{pkgname});
    }

    public final List<ProtectLogBean> findAllItems() {
        // Holds the dbHelper monitor for the whole read; the write methods in this class take no
        // lock.
        synchronized (this.dbHelper) {
            List<ProtectLogBean> items = new ArrayList<>();
            SQLiteDatabase readableDatabase = dbHelper.getWritableDatabase();
            Cursor cursor = readableDatabase.query("protect_log", null, null, null, null, null, null, null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ProtectLogBean r = new ProtectLogBean();
                r.id = cursor.getLong(cursor.getColumnIndex("id"));
                r.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                r.protectType = cursor.getInt(cursor.getColumnIndex("protect_number"));
                r.startLevel = cursor.getDouble(cursor.getColumnIndex("protect_mah"));
                r.startLevel = cursor.getDouble(cursor.getColumnIndex("protect_mah"));
                int flag = cursor.getInt(cursor.getColumnIndex("protect_update"));
                // Only a stored 1 gives enabled true; 0 or any other value gives false.
                r.enabled = flag == 1;
                items.add(r);
                cursor.moveToNext();
            }
            cursor.close();
            return items;
        }
    }

    public final ProtectLogBean findItemByPkg(String pkgname) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // If several rows share the package, only the first row the query returns is mapped.
        Cursor cursor = db.query("protect_log", null, "package_name=?", new String[]{pkgname}, null, null, null, null);
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        } else {
            ProtectLogBean r = new ProtectLogBean();
            r.id = cursor.getLong(cursor.getColumnIndex("id"));
            r.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            r.protectType = cursor.getInt(cursor.getColumnIndex("protect_number"));
            r.startLevel = cursor.getDouble(cursor.getColumnIndex("protect_mah"));
            int flag = cursor.getInt(cursor.getColumnIndex("protect_update"));
            r.enabled = flag == 1;
            cursor.close();
            return r;
        }
    }

    public final void saveItem(ProtectLogBean i) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("package_name", i.packageName);
        values.put("protect_number", i.protectType);
        values.put("protect_mah", i.startLevel);
        values.put("protect_update", i.enabled ? 1 : 0);
        // insert returns the new row id, or -1 on failure, and that value is copied onto the bean
        // either way.
        long id = db.insert("protect_log", null, values);
        i.id = id;
    }

    public final int updateItem(ProtectLogBean i) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("package_name", i.packageName);
        values.put("protect_number", i.protectType);
        values.put("protect_mah", i.startLevel);
        values.put("protect_update", i.enabled ? 1 : 0);
        // Matches on the integer primary key, so at most one row changes; the result is 0 when no
        // row has that id.
        return db.update("protect_log", values, "id=" + i.id, null);
    }

}
