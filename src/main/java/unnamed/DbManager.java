package unnamed;

import android.content.Context;

public final class DbManager {
  private static DbManager instance;
  private DatabaseHelper dbHelper;
  /**
   * Raising this version makes the helper run its upgrade path on existing databases.
   */
  private int dbVersion = 8;
  private String dbName = "battery_stat.db";

  private DbManager(Context context) {
    this.dbHelper = new DatabaseHelper(context, this.dbName, null, this.dbVersion);
  }

  public static DbManager instance() {
    return instance;
  }

  /**
   * Only the first call creates the manager; later contexts are ignored.
   */
  public static void init(Context context) {
    if (instance == null) {
      instance = new DbManager(context);
    }
  }

  public final DatabaseHelper getDBHelper() {
    return dbHelper;
  }
}
