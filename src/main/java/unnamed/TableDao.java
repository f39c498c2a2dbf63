/*
 * Single-method contract each DAO fulfils to create its own table.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public interface TableDao<E> {

    void createTable(SQLiteDatabase db);

}
