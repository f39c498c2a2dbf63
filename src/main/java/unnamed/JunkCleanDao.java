/*
 * Creates the junk_clean table, with an integer id, timestamp and size per row, when
 * DatabaseHelper asks for type code 21.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.model.database.JunkCleanBean;

public final class JunkCleanDao extends BaseDao<JunkCleanBean> {

    @Override
    public final void createTable(SQLiteDatabase db) {
        String junk = String.format("create table junk_clean(id integer primary key not null, timestamp integer not null,junksize integer not null)");
        db.execSQL(junk);
    }
}
