/*
 * Stores average power samples in the battery_aver_power table and reads back the 30 newest ranked
 * by power. Each row pairs a power value with a timestamp, and the row id is copied into the
 * bean's startTime both on insert and on read.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.model.database.BatteryAveragePowerBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class BatteryAveragePowerDao extends BaseDao<BatteryAveragePowerBean> {
    
	@Override
    public final void createTable(SQLiteDatabase paramSQLiteDatabase) {
        paramSQLiteDatabase.execSQL("create table battery_aver_power(id integer primary key not null, timestamp integer, power_w double)");
    }

    /**
     * Takes the 30 rows with the highest ids, then lets the TreeMap order them by averagePower,
     * highest first. Since equal powers compare as -1, a later-read row lands before an earlier
     * one with the same power: ids 30 and 29 both at power 5 come out as 29, then 30.
     */
    public final List<BatteryAveragePowerBean> getLast30AverPowerItemsByOrder() {
        synchronized (dbHelper) {
        	Map<BatteryAveragePowerBean, Long> powerMap =  new TreeMap(new PowerDescComparator());
            Cursor localCursor = dbHelper.getWritableDatabase().query("battery_aver_power", null, null, null, null, null, "id desc", "30");
            localCursor.moveToFirst();
            while (!localCursor.isAfterLast()) {
            	BatteryAveragePowerBean localBatteryAver = new BatteryAveragePowerBean();
            	localBatteryAver.startTime = localCursor.getLong(localCursor.getColumnIndex("id"));
            	localBatteryAver.averagePower = localCursor.getInt(localCursor.getColumnIndex("power_w"));
            	localBatteryAver.endTime = localCursor.getInt(localCursor.getColumnIndex("timestamp"));
            	powerMap.put(localBatteryAver, localBatteryAver.startTime);
                localCursor.moveToNext();
            }
            localCursor.close();
            return new ArrayList(powerMap.keySet());
        }
    }

    public final void saveItem(BatteryAveragePowerBean paramBatteryAver) {
        SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("power_w", paramBatteryAver.averagePower);
        localContentValues.put("timestamp", paramBatteryAver.endTime);
        // insert returns the new row id, or -1 on failure, and that value is written into
        // startTime so the caller's bean points at its row.
        paramBatteryAver.startTime = localSQLiteDatabase.insert("battery_aver_power", null, localContentValues);
    }
    
    // Highest power first; never returns 0, so items with equal power are all kept
    public static final class PowerDescComparator implements Comparator<BatteryAveragePowerBean> {
    	@Override
    	public final int compare(BatteryAveragePowerBean bean1, BatteryAveragePowerBean bean2) {
    		if (bean1.averagePower < bean2.averagePower)
    	    	return 1;
    	    return -1;
    	}
    }
}
