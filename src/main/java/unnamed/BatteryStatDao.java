/*
 * Records battery state snapshots as text with a timestamp in the battery_stat table and reads
 * them back over different time windows. Every reader fills a BatteryStat the same way: the row id
 * goes into startTime, stat_content into state and the timestamp into duration. All methods except
 * createTable lock on dbHelper, and clear3DayBeforeData prunes old rows.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.model.database.BatteryStat;

import java.util.ArrayList;
import java.util.List;

public class BatteryStatDao extends BaseDao<BatteryStat> {
	private static final String tag = "ta";
	@Override
	public void createTable(SQLiteDatabase paramSQLiteDatabase) {
		paramSQLiteDatabase.execSQL("create table battery_stat(id integer primary key not null, timestamp integer timestamp," +
		" stat_content text)");
	}
	
	public List<BatteryStat> findAllItems() {
		synchronized (dbHelper) {
			List<BatteryStat> list = new ArrayList<BatteryStat>();
			Cursor localCursor = dbHelper.getWritableDatabase().query("battery_stat", null, null, null, null, null, null, null);
			// moveToNext on a fresh cursor steps onto the first row, so an empty table simply
			// yields an empty list.
			while (localCursor.moveToNext()) {
				BatteryStat localItem = new BatteryStat();
				localItem.startTime = localCursor.getLong(localCursor.getColumnIndex("id"));
				localItem.state = localCursor.getString(localCursor.getColumnIndex("stat_content"));
				localItem.duration = localCursor.getLong(localCursor.getColumnIndex("timestamp"));
				list.add(localItem);
			}
			localCursor.close();
			return list;
		}
	}

	public void clear3DayBeforeData() {
	      synchronized (dbHelper) {
	    	  try{
		    	  SQLiteDatabase db = dbHelper.getWritableDatabase();
		    	  long time = System.currentTimeMillis();
		    	  // 1000*60*60*24*4 is 345,600,000 ms, four days; rows stamped earlier than that
		    	  // before now are deleted, and errors are only printed.
		    	  time -= 1000*60*60*24*4;
		    	  db.delete("battery_stat","timestamp<"+ time, null);
		      } catch(Exception e){
		    	  e.printStackTrace();
		    	  }
	     }
	}
	
	/**
	 * The window is half-open: after startTime minus 600,000 ms, up to and including startTime.
	 * For startTime 1,000,000 it returns rows with 400,000 < timestamp <= 1,000,000. Both bounds
	 * are passed as string arguments.
	 */
	public List<BatteryStat> get10MinItemData(long startTime) {
		synchronized (dbHelper) {
			List<BatteryStat> list = new ArrayList<BatteryStat>();
			SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
			Cursor localCursor = localSQLiteDatabase.query("battery_stat", null,
					"timestamp>? and timestamp<=?", new String[] { startTime
					- 10 * 60 * 1000 + "", String.valueOf(startTime) }, null,
					null, null, null);
			localCursor.moveToFirst();
			while (!localCursor.isAfterLast()) {
				BatteryStat localItem = new BatteryStat();
				localItem.startTime = localCursor.getLong(localCursor
						.getColumnIndex("id"));
				localItem.state = localCursor.getString(localCursor
						.getColumnIndex("stat_content"));
				localItem.duration = localCursor.getLong(localCursor
						.getColumnIndex("timestamp"));
				list.add(localItem);
				localCursor.moveToNext();
			}
			localCursor.close();
			return list;
		}
	}
	
	/**
	 * Works like get10MinItemData, but the window reaches back 3,600,000 ms, one hour, and still
	 * excludes the lower bound.
	 */
	public List<BatteryStat> get1HItemData(long startTime) {
		synchronized (dbHelper) {
			List<BatteryStat> list = new ArrayList<BatteryStat>();
			SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
			Cursor localCursor = localSQLiteDatabase.query("battery_stat", null,
					"timestamp>? and timestamp<=?", new String[] { startTime
							- 60 * 60 * 1000 + "", String.valueOf(startTime) }, null,
					null, null, null);
			localCursor.moveToFirst();
			while (!localCursor.isAfterLast()) {
				BatteryStat localItem = new BatteryStat();
				localItem.startTime = localCursor.getLong(localCursor
						.getColumnIndex("id"));
				localItem.state = localCursor.getString(localCursor
						.getColumnIndex("stat_content"));
				localItem.duration = localCursor.getLong(localCursor
						.getColumnIndex("timestamp"));
				list.add(localItem);
				localCursor.moveToNext();
			}
			localCursor.close();
			return list;
		}
	}
	
	/**
	 * Both bounds are inclusive here, unlike the fixed windows above; if startTime exceeds endTime
	 * nothing matches and the list is empty.
	 */
	public List<BatteryStat> getRangeItemData(long startTime,long endTime) {
		synchronized (dbHelper) {
			List<BatteryStat> list = new ArrayList<BatteryStat>();
			SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
			Cursor localCursor = localSQLiteDatabase.query("battery_stat", null,
					"timestamp>=? and timestamp<=?", new String[] { startTime + "", String.valueOf(endTime) }, null,
					null, null, null);
			localCursor.moveToFirst();
			while (!localCursor.isAfterLast()) {
				BatteryStat localItem = new BatteryStat();
				localItem.startTime = localCursor.getLong(localCursor
						.getColumnIndex("id"));
				localItem.state = localCursor.getString(localCursor
						.getColumnIndex("stat_content"));
				localItem.duration = localCursor.getLong(localCursor
						.getColumnIndex("timestamp"));
				list.add(localItem);
				localCursor.moveToNext();
			}
			localCursor.close();
			return list;
		}
	}

	/**
	 * Only timestamp (taken from duration) and stat_content are stored; the generated row id is
	 * not written back to the bean.
	 */
	public void saveItem(BatteryStat paramWifiRecord) {
		synchronized (dbHelper) {
			SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("timestamp", paramWifiRecord.duration);
			localContentValues.put("stat_content", paramWifiRecord.state);
			localSQLiteDatabase.insert("battery_stat", null, localContentValues);
			return;
		}
	}

}
