package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class DbManager {
  private static DbManager instance;
  private DatabaseHelper dbHelper;
  private Context context;
  /**
   * Raising this version makes the helper run its upgrade path on existing databases.
   */
  private int dbVersion = 8;
  private String dbName = "battery_stat.db";

  private DbManager(Context context) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    this.dbHelper = new DatabaseHelper(this.context, this.dbName, null, this.dbVersion);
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

  public static DbManager getInstance(Context context) {
    init(context);
    return instance;
  }

  /**
   * Opens, creating it when missing, one of the app's other databases: "lionigoredb" holds the
   * packages the user took off (state 1) or put back on (state 2) the ignore list.
   */
  public final SQLiteDatabase getdb(String name) {
    SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    if ("lionigoredb".equals(name)) {
      db.execSQL("create table if not exists userigorelist(id integer primary key autoincrement, pkgname text unique, state integer)");
    }
    return db;
  }
}
