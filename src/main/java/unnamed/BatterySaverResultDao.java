/*
 * Appends one saver result record per call to the battery_saver_result table, mapping each bean
 * field to a fixed column and writing the new row id back into recordId. Any failure is printed
 * and the bean's recordId is left unchanged.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.model.database.BatterySaverResultBean;

public final class BatterySaverResultDao extends BaseDao<BatterySaverResultBean> {
	
	@Override
	public final void createTable(SQLiteDatabase paramSQLiteDatabase) {
		paramSQLiteDatabase.execSQL("create table battery_saver_result(id integer primary key not null, timestamp integer, current_save_time integer," +
				" aver_power double, total_save_Time integer, time_millis integer, city text, city_code text, country text, country_code text, date text, send_status integer)");
	}

	public final void saveItem(BatterySaverResultBean resultBean) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues localContentValues = new ContentValues();
			// The field-to-column pairing is fixed and any reader must use the same one: for
			// example packageName goes into city, appName into city_code and level into
			// send_status.
			localContentValues.put("timestamp", resultBean.timestamp);
			localContentValues.put("current_save_time", resultBean.startTime);
			localContentValues.put("aver_power", resultBean.percentage);
			localContentValues.put("total_save_Time", resultBean.savedTime);
			localContentValues.put("time_millis", resultBean.duration);
			localContentValues.put("city", resultBean.packageName);
			localContentValues.put("city_code", resultBean.appName);
			localContentValues.put("country", resultBean.iconPath);
			localContentValues.put("country_code", resultBean.summary);
			localContentValues.put("date", resultBean.detail);
			localContentValues.put("send_status", resultBean.level);
			resultBean.recordId = db.insert("battery_saver_result", null, localContentValues);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
