/*
 * Keeps a log of battery level readings (charge status, percentage, timestamp) in the
 * battery_power table. Callers append readings with saveItem, read all of them or those from the
 * current day onward, and prune old rows with clear2DayBeforeData. Most methods lock on dbHelper
 * so reads, writes and deletes from different threads do not interleave.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.bean.BatteryPowerBean;

import java.util.ArrayList;
import java.util.List;

public final class BatteryPowerDao extends BaseDao<BatteryPowerBean> {

	public final void clear2DayBeforeData() {
	      synchronized (dbHelper) {
	    	  try{
		    	  SQLiteDatabase db = dbHelper.getWritableDatabase();
		    	  long time = System.currentTimeMillis();
		    	  // 1000*60*60*24*3 is 259,200,000 ms, three days, so rows stamped more than three
		    	  // days before now are deleted; the product fits in an int before it is
		    	  // subtracted from the long.
		    	  time -= 1000*60*60*24*3;
		    	  db.delete("battery_power","timestamp<"+ time, null);
		      } catch(Exception e){
		    	  e.printStackTrace();
		    	  }
	     }
	}
	
	@Override
	public final void createTable(SQLiteDatabase paramSQLiteDatabase) {
		paramSQLiteDatabase.execSQL("create table battery_power(id integer primary key not null, " +
				"charge_status integer, timestamp integer, persentage integer)");
	}
	
	public final List<BatteryPowerBean> findAllItems() {
		synchronized (dbHelper) {
			List<BatteryPowerBean> list = new ArrayList<BatteryPowerBean>();
			SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
			// No order clause is passed, so rows come back in whatever order SQLite returns them.
			Cursor localCursor = localSQLiteDatabase.query("battery_power", null, null, null, null, null, null, null);
			localCursor.moveToFirst();
			while (!localCursor.isAfterLast()) {
				BatteryPowerBean localItem = new BatteryPowerBean();
				localItem.id = localCursor.getLong(localCursor.getColumnIndex("id"));
				localItem.chargingStatus = localCursor.getInt(localCursor.getColumnIndex("charge_status"));
				localItem.percentage = localCursor.getInt(localCursor.getColumnIndex("persentage"));
				localItem.timestamp = localCursor.getLong(localCursor.getColumnIndex("timestamp"));
				list.add(localItem);
				localCursor.moveToNext();
			}
			localCursor.close();
			return list;
		}
	}
	
	/**
	 * Unlike the other readers this one does not lock on dbHelper. It returns rows whose timestamp
	 * is at or after BatteryUtils.getDayStartTime(0), oldest first, or an empty list if none
	 * match.
	 */
	public final List<BatteryPowerBean> getTodayBatteryItems() {
		List<BatteryPowerBean> list = new ArrayList<BatteryPowerBean>();
		long startTime = BatteryUtils.getDayStartTime(0);
		SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
		Cursor localCursor = localSQLiteDatabase.query("battery_power", null, "timestamp>=" + startTime, null, null, null, "timestamp asc", null);
		localCursor.moveToFirst();
		while (!localCursor.isAfterLast()) {
			BatteryPowerBean localItem = new BatteryPowerBean();
			localItem.id = localCursor.getLong(localCursor.getColumnIndex("id"));
			localItem.chargingStatus = localCursor.getInt(localCursor.getColumnIndex("charge_status"));
			localItem.percentage = localCursor.getInt(localCursor.getColumnIndex("persentage"));
			localItem.timestamp = localCursor.getLong(localCursor.getColumnIndex("timestamp"));
			list.add(localItem);
			localCursor.moveToNext();
		}
		localCursor.close();
		return list;
	}

	public final void saveItem(BatteryPowerBean paramWifiRecord) {
		synchronized (dbHelper) {
			SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("charge_status", paramWifiRecord.chargingStatus);
			localContentValues.put("persentage", paramWifiRecord.percentage);
			localContentValues.put("timestamp", paramWifiRecord.timestamp);
			// The new row id, or -1 if the insert fails, is written back into the bean.
			paramWifiRecord.id = localSQLiteDatabase.insert("battery_power", null, localContentValues);
			return;
		}
	}
}
