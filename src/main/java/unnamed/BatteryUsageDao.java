/*
 * Tracks per-uid energy figures in the battery_usage table, one row per uid, with a current value
 * and a running total. updateByUid merges a fresh batch: it adds new uids, adds each known uid's
 * new value to its total, and zeroes the current value of uids missing from the batch. The readers
 * map columns onto BatteryBean the same way: uid into type, name into packageName, package_name
 * into title, current_energy into startTime and total_energy into duration.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.fentedex.battery.model.database.BatteryBean;

import java.util.ArrayList;
import java.util.List;

public class BatteryUsageDao extends BaseDao<BatteryBean> {
	private static final String tag = "sx";
	@Override
	public void createTable(SQLiteDatabase paramSQLiteDatabase) {
		paramSQLiteDatabase.execSQL("create table battery_usage(id integer primary key not null, uid integer not null," +
				"name text not null, package_name text, current_energy integer, total_energy integer)");
	}
	

	/**
	 * Holds the dbHelper lock while reading every row; a read error is printed and the rows
	 * collected so far are returned, so the result may be partial but is never null.
	 */
	public List<BatteryBean> findAllItems() {
		List<BatteryBean> list = new ArrayList<BatteryBean>();
		synchronized (dbHelper) {
			try {
				SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
				Cursor localCursor = localSQLiteDatabase.query("battery_usage", null, null, null, null, null, null, null);
				localCursor.moveToFirst();
				while (!localCursor.isAfterLast()) {
					BatteryBean localItem = new BatteryBean();
					localItem.recordId = localCursor.getLong(localCursor.getColumnIndex("id"));
					localItem.type = localCursor.getInt(localCursor.getColumnIndex("uid"));
					localItem.packageName = localCursor.getString(localCursor.getColumnIndex("name"));
					localItem.title = localCursor.getString(localCursor.getColumnIndex("package_name"));
					localItem.startTime = localCursor.getLong(localCursor.getColumnIndex("current_energy"));
					localItem.duration = localCursor.getLong(localCursor.getColumnIndex("total_energy"));
					list.add(localItem);
					localCursor.moveToNext();
				}
				localCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}
	
	/**
	 * Does the same read as findAllItems but keys by uid, so if two rows shared a uid the one read
	 * later would replace the earlier.
	 */
	public SparseArray<BatteryBean> findAllItemsBySparseArray() {
		SparseArray<BatteryBean> array = new SparseArray();
		synchronized (dbHelper) {
			try {
				SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
				Cursor localCursor = localSQLiteDatabase.query("battery_usage", null, null, null, null, null, null, null);
				localCursor.moveToFirst();
				while (!localCursor.isAfterLast()) {
					BatteryBean localItem = new BatteryBean();
					localItem.recordId = localCursor.getLong(localCursor.getColumnIndex("id"));
					localItem.type = localCursor.getInt(localCursor.getColumnIndex("uid"));
					localItem.packageName = localCursor.getString(localCursor.getColumnIndex("name"));
					localItem.title = localCursor.getString(localCursor.getColumnIndex("package_name"));
					localItem.startTime = localCursor.getLong(localCursor.getColumnIndex("current_energy"));
					localItem.duration = localCursor.getLong(localCursor.getColumnIndex("total_energy"));
					array.put(localItem.type, localItem);
					localCursor.moveToNext();
				}
				localCursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return array;
		}
	}

	/**
	 * Returns the first matching row or null; not synchronized on dbHelper, unlike the list
	 * readers. The package is in the name column (package_name holds the label, see above).
	 */
	public BatteryBean findByPkgName(String pkgName) {
		SQLiteDatabase localSQLiteDatabase = dbHelper.getReadableDatabase();
		Cursor localCursor = localSQLiteDatabase.query("battery_usage", null, "name=?", new String[] { pkgName }, null,
				null, null, null);
		localCursor.moveToFirst();
		if (localCursor.isAfterLast()) {
			localCursor.close();
			return null;
		}
		BatteryBean localItem = new BatteryBean();
		localItem.recordId = localCursor.getLong(localCursor.getColumnIndex("id"));
		localItem.type = localCursor.getInt(localCursor.getColumnIndex("uid"));
		localItem.packageName = localCursor.getString(localCursor.getColumnIndex("name"));
		localItem.title = localCursor.getString(localCursor.getColumnIndex("package_name"));
		localItem.startTime = localCursor.getLong(localCursor.getColumnIndex("current_energy"));
		localItem.duration = localCursor.getLong(localCursor.getColumnIndex("total_energy"));
		localCursor.close();
		return localItem;
	}
	
	/**
	 * Not locked on dbHelper. Returns null when no row has this uid; on an exception the trace is
	 * printed and whatever localItem holds at that point is returned.
	 */
	public BatteryBean findItemByUid(int uid) {
		BatteryBean localItem = null;
		try {
			SQLiteDatabase localSQLiteDatabase = dbHelper.getWritableDatabase();
			Cursor localCursor = localSQLiteDatabase.query("battery_usage", null, "uid=" + uid, null, null, null, null, null);
			localCursor.moveToFirst();
			if (localCursor.isAfterLast()) {
				localCursor.close();
				return null;
			}
			localItem = new BatteryBean();
			localItem.recordId = localCursor.getLong(localCursor.getColumnIndex("id"));
			localItem.type = localCursor.getInt(localCursor.getColumnIndex("uid"));
			localItem.packageName = localCursor.getString(localCursor.getColumnIndex("name"));
			localItem.title = localCursor.getString(localCursor.getColumnIndex("package_name"));
			localItem.startTime = localCursor.getLong(localCursor.getColumnIndex("current_energy"));
			localItem.duration = localCursor.getLong(localCursor.getColumnIndex("total_energy"));
			localCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localItem;
	}
	
	/**
	 * Runs two transactions under the dbHelper lock; the nested calls to findItemByUid and
	 * findAllItems do not block because Java monitors are reentrant for the same thread.
	 */
	public void updateByUid(List<BatteryBean> list) {
		synchronized (dbHelper) {
			try{
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				for(BatteryBean bean : list){
					ContentValues values = new ContentValues();
					// Example: a stored uid 1000 with total_energy 50 and a new bean with
					// startTime 20 becomes current 20, total 70; an unknown uid is inserted with
					// both set to its startTime. For known uids the stored name and label are kept
					// over the bean's.
					BatteryBean temp = findItemByUid(bean.type);
					if(temp == null){
						values.put("uid", bean.type);
						values.put("name", bean.packageName);
						values.put("package_name", bean.title);
						values.put("current_energy", bean.startTime);
						values.put("total_energy", bean.startTime);
					}else{
						values.put("uid", bean.type);
						values.put("name", temp.packageName);
						values.put("package_name", temp.title);
						values.put("current_energy", bean.startTime);
						values.put("total_energy", bean.startTime + temp.duration);
					}
					if(temp == null){
						db.insert("battery_usage", null, values);
					}else{
						db.update("battery_usage", values, "id=" + temp.recordId, null);
					}
				}
				// New rows are committed before the rescan; the rescan then covers them too, but
				// each matches a uid in the batch and is left alone.
				db.setTransactionSuccessful();
				db.endTransaction();
			
				// Stored rows whose uid is not in the new list get their current energy reset
				List<BatteryBean> allList = findAllItems();
				db.beginTransaction();
				// Each stored row is matched against the batch by a linear search on uid, so this
				// pass costs rows times batch size comparisons.
				for(BatteryBean bean : allList){
					BatteryBean tempBean = null;
					for(BatteryBean b : list){
						if(b.type == bean.type){
							tempBean = b;
							break;
						}
					}
					if(tempBean == null){
						ContentValues values = new ContentValues();
						values.put("uid", bean.type);
						values.put("name", bean.packageName);
						values.put("package_name", bean.title);
						// Rows missing from the batch keep their total but get current_energy 0,
						// e.g. a uid absent this round goes from current 20, total 70 to current
						// 0, total 70.
						values.put("current_energy", 0);
						values.put("total_energy", bean.duration);
						db.update("battery_usage", values, "id=" + bean.recordId, null);
					}
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
