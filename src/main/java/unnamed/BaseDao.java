/*
 * Shares one SQLiteOpenHelper, taken from DbManager at class load, with every table DAO, so
 * DbManager.init must run first.
 */
package unnamed;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseDao<E> implements TableDao<E> {
  private static int instanceCount = 0;

  private static Set<BaseDao> registeredDaos = new HashSet<>();

  protected static SQLiteOpenHelper dbHelper;

  static {
    dbHelper = DbManager.instance().getDBHelper();
  }

}
