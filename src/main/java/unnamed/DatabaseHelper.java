/*
 * Creates and migrates the app's SQLite schema by asking ItemDaoFactory for a table DAO for each
 * integer type code and calling its createTable. On first creation it walks all 21 codes. On
 * upgrade it picks one branch by the old version alone and creates only the tables that version
 * lacked, plus two drops and one added column. Each step runs in its own try block, so a table
 * that already exists, or any other SQL error, does not stop the next step. The newVersion
 * argument is never consulted.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "tg";
    /**
     * Type codes passed to ItemDaoFactory.createItemDao in onCreate; each value from 1 to 21 has a
     * case in the factory's switch, and array order is the order the tables are created in.
     */
    private int[] daoTypes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};

    /**
     * Passes every argument straight to SQLiteOpenHelper, which later calls onCreate for a new
     * database file or onUpgrade when the stored version is lower than version.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        for (int i = 0; i < daoTypes.length; i++) {
            // Fetched outside the try, but for codes 1 to 21 the factory switch always builds a
            // DAO, so the call below is never made on null here.
            TableDao dao = ItemDaoFactory.getInstance().createItemDao(daoTypes[i]);
            // A failing createTable is caught per code, so one bad table does not stop the rest;
            // onCreate still returns normally, and the helper records the database as created even
            // if some tables are absent.
            try {
                dao.createTable(sqLiteDatabase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch takes one old version straight to the current schema. For example, from
        // version 5 it adds the protect_update column and then creates the tables for types 20 and
        // 21. Versions outside 1 to 7 match no branch and change nothing.
        if (oldVersion == 1) {
            try {
                // A failed drop, such as a missing table, is printed and the upgrade carries on.
                String sql1 = String.format("drop table scheduletime;");
                db.execSQL(sql1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike every other step, this createTable is outside a try, so an error here leaves
            // onUpgrade with the exception. None of the later steps run, and SQLiteOpenHelper's
            // transaction is rolled back, so the stored version stays at 1.
            TableDao timeModeDao = ItemDaoFactory.getInstance().createItemDao(7);
            timeModeDao.createTable(db);

            try {
                String sql2 = String.format("drop table schedulepower;");
                db.execSQL(sql2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao powerModeDao = ItemDaoFactory.getInstance().createItemDao(8);
                powerModeDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao BatteryPowerDao = ItemDaoFactory.getInstance().createItemDao(9);
                BatteryPowerDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao BatterySaverResultDao = ItemDaoFactory.getInstance().createItemDao(15);
                BatterySaverResultDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao ProtectLogDao = ItemDaoFactory.getInstance().createItemDao(17);
                ProtectLogDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao BatteryAveragePowerDao = ItemDaoFactory.getInstance().createItemDao(18);
                BatteryAveragePowerDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao WhiteListDao = ItemDaoFactory.getInstance().createItemDao(19);
                WhiteListDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao ChargeRecordDao = ItemDaoFactory.getInstance().createItemDao(20);
                ChargeRecordDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The type-21 step has an empty catch in every branch, so its failure leaves no
                // stack trace at all.
                TableDao JunkCleanDao = ItemDaoFactory.getInstance().createItemDao(21);
                JunkCleanDao.createTable(db);
            } catch (Exception e) {
            }
        } else if (oldVersion == 2) {

            // From version 2 the same creations as from version 1 run, starting at type 9, without
            // the drops or types 7 and 8.
            try {
                TableDao BatteryPowerDao = ItemDaoFactory.getInstance().createItemDao(9);
                BatteryPowerDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao BatterySaverResultDao = ItemDaoFactory.getInstance().createItemDao(15);
                BatterySaverResultDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao ProtectLogDao = ItemDaoFactory.getInstance().createItemDao(17);
                ProtectLogDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao BatteryAveragePowerDao = ItemDaoFactory.getInstance().createItemDao(18);
                BatteryAveragePowerDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao WhiteListDao = ItemDaoFactory.getInstance().createItemDao(19);
                WhiteListDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                TableDao ChargeRecordDao = ItemDaoFactory.getInstance().createItemDao(20);
                ChargeRecordDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao JunkCleanDao = ItemDaoFactory.getInstance().createItemDao(21);
                JunkCleanDao.createTable(db);
            } catch (Exception e) {
            }

        } else if (oldVersion == 3) {

            // From version 3 only types 15 and 17 to 21 are created.
            try {
                TableDao BatterySaverResultDao = ItemDaoFactory.getInstance().createItemDao(15);
                BatterySaverResultDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao ProtectLogDao = ItemDaoFactory.getInstance().createItemDao(17);
                ProtectLogDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao BatteryAveragePowerDao = ItemDaoFactory.getInstance().createItemDao(18);
                BatteryAveragePowerDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao WhiteListDao = ItemDaoFactory.getInstance().createItemDao(19);
                WhiteListDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                TableDao ChargeRecordDao = ItemDaoFactory.getInstance().createItemDao(20);
                ChargeRecordDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao JunkCleanDao = ItemDaoFactory.getInstance().createItemDao(21);
                JunkCleanDao.createTable(db);
            } catch (Exception e) {
            }
        } else if (oldVersion == 4) {
            try {
                TableDao ProtectLogDao = ItemDaoFactory.getInstance().createItemDao(17);
                ProtectLogDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao BatteryAveragePowerDao = ItemDaoFactory.getInstance().createItemDao(18);
                BatteryAveragePowerDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao WhiteListDao = ItemDaoFactory.getInstance().createItemDao(19);
                WhiteListDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Type 17 builds protect_log with protect_update already present. If that create
                // just succeeded, this ALTER hits a duplicate column and is caught. If an older
                // protect_log already existed, the create failed instead and this ALTER adds the
                // column.
                String sql1 = String.format("ALTER TABLE protect_log ADD COLUMN protect_update integer;");
                db.execSQL(sql1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao ChargeRecordDao = ItemDaoFactory.getInstance().createItemDao(20);
                ChargeRecordDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao JunkCleanDao = ItemDaoFactory.getInstance().createItemDao(21);
                JunkCleanDao.createTable(db);
            } catch (Exception e) {
            }
        } else if (oldVersion == 5) {
            try {
                // Version 5 only needs the protect_update column plus the tables for types 20 and
                // 21.
                String sql1 = String.format("ALTER TABLE protect_log ADD COLUMN protect_update integer;");
                db.execSQL(sql1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao ChargeRecordDao = ItemDaoFactory.getInstance().createItemDao(20);
                ChargeRecordDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao JunkCleanDao = ItemDaoFactory.getInstance().createItemDao(21);
                JunkCleanDao.createTable(db);
            } catch (Exception e) {
            }
        } else if (oldVersion == 6) {
            // Version 6 needs only the tables for types 20 and 21.
            try {
                TableDao ChargeRecordDao = ItemDaoFactory.getInstance().createItemDao(20);
                ChargeRecordDao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TableDao JunkCleanDao = ItemDaoFactory.getInstance().createItemDao(21);
                JunkCleanDao.createTable(db);
            } catch (Exception e) {
            }
        } else if (oldVersion == 7) {
            // Version 7 needs only the type-21 table.
            try {
                TableDao JunkCleanDao = ItemDaoFactory.getInstance().createItemDao(21);
                JunkCleanDao.createTable(db);
            } catch (Exception e) {
            }
        }
    }
}
