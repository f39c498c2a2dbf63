/*
 * Reads and writes charging sessions in the battery_charge_record table through the helper shared
 * by BaseDao. A session starts with saveNewRecord, which stores the date string, start level and
 * start time and returns the row id. updateLastRecord later fills in the end level, end time and
 * charge_contain for that id, and updateRecordState can flag it as quick. The query methods count
 * or list sessions, most of them only those lasting over 60000 ms, and several treat a health
 * charge as one starting below 20 and ending at 100. Month queries match the date text with a
 * month-%-year LIKE pattern.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentedex.battery.model.database.ChargeRecordBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ChargeRecordDao extends BaseDao<ChargeRecordBean> {

  /**
   * Returns one date string per day in the given month and year that has at least one session over
   * a minute. The pattern monthString-%-yearString lets any day text sit between the two parts.
   * The list is empty when nothing matches.
   */
  public final List<String> checkChargeRecordByDate(String monthString, String yearString) {
    String date;

    SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
    StringBuffer sb = new StringBuffer("select date, count(*) as count ").append(" from battery_charge_record ")
        .append(" where end_time_stamp-start_time_stamp > 60000 ").append(" and date like ? ")
        .append(" group by date ");

    List<String> dateList = new ArrayList();
    Cursor cursor = sqliteDatabase.rawQuery(sb.toString(), new String[]{monthString + "-%-" + yearString});
    if (cursor != null) {
      for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        date = "";

        int count = cursor.getInt(cursor.getColumnIndex("count"));
        if (count > 0) {
          date = cursor.getString(cursor.getColumnIndex("date"));
          dateList.add(date);
        }

      }
      cursor.close();
    }
    return dateList;
  }

  /**
   * True only when a row with this id exists and lasted over a minute. An unfinished session still
   * has end_time_stamp 0, so it fails the test. Any exception yields false.
   */
  public final boolean checkChargeTime(long id) {
    boolean rt = false;
    try {
      SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
      String sql = "";
      StringBuilder sb = new StringBuilder();
      sb.append("select * ").append(" from battery_charge_record ");
      sql = sb.toString();
      sql += " where id =" + id + " ";
      sql += " and end_time_stamp-start_time_stamp > 60000 ";
      Cursor cursor = sqliteDatabase.rawQuery(sql, null);
      int count = 0;
      count = cursor.getCount();
      if (count > 0) {
        rt = true;
      } else {
        rt = false;
      }

      cursor.close();

    } catch (Exception e) {
      e.printStackTrace();
    }

    return rt;
  }

  /**
   * end_time_stamp defaults to 0, so a row inserted by saveNewRecord has a negative end minus
   * start until updateLastRecord runs, and that keeps it out of every over-60000 filter. id is an
   * integer primary key, so SQLite assigns it on insert.
   */
  @Override
  public final void createTable(SQLiteDatabase db) {
    String sql_create = "create table battery_charge_record"
        + "(id integer primary key not null, "
        + "date text, "
        + "start_time_stamp integer, "
        + "end_time_stamp integer default 0, "
        + "charge_contain text, "
        + "is_quick_charge int default 0, "
        + "start_power integer, "
        + "end_power integer)";
    db.execSQL(sql_create);
  }

  /**
   * Counts sessions that started in the half-open range [startTime, endTime) and lasted over a
   * minute; returns 0 when there are none.
   */
  public final int getChargeTimeByWeek(long startTime, long endTime) {
    int count = 0;
    SQLiteDatabase mdb = dbHelper.getWritableDatabase();
    String sql = "select count(*) as count from battery_charge_record where start_time_stamp >= " + startTime + " and start_time_stamp < "
        + endTime + " and end_time_stamp - start_time_stamp > 60000";

    Cursor mcursor = mdb.rawQuery(sql, null);
    if (mcursor.getCount() > 0) {
      mcursor.moveToFirst();
      count = mcursor.getInt(mcursor.getColumnIndex("count"));
    }
    mcursor.close();
    return count;
  }

  /**
   * Counts health charges with no duration filter; count(*) always returns one row, so moveToFirst
   * lands on it.
   */
  public final int getHealthChargeCount() {
    int count = 0;
    SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
    StringBuffer sb = new StringBuffer("select count(*) as count ").append(" from battery_charge_record ")
        .append(" where start_power <20 ").append(" and end_power =100 ");

    Cursor cursor = sqliteDatabase.rawQuery(sb.toString(), null);
    if (cursor != null) {
      cursor.moveToFirst();
      count = cursor.getInt(cursor.getColumnIndex("count"));
      cursor.close();
    }
    return count;
  }

  /**
   * Lists every health charge in table order, copying each column except is_quick_charge into a
   * bean.
   */
  public final List<ChargeRecordBean> getHealthChargeList() {
    SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();

    StringBuffer sb = new StringBuffer("select * ").append(" from battery_charge_record ")
        .append(" where start_power <20 ").append(" and end_power =100 ");

    List<ChargeRecordBean> list = new ArrayList();
    Cursor cursor = sqliteDatabase.rawQuery(sb.toString(), null);
    if (cursor != null) {
      for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        ChargeRecordBean bean = new ChargeRecordBean();
        bean.id = cursor.getLong(cursor.getColumnIndex("id"));
        bean.date = cursor.getString(cursor.getColumnIndex("date"));
        bean.startTime = cursor.getLong(cursor.getColumnIndex("start_time_stamp"));
        bean.endTime = cursor.getLong(cursor.getColumnIndex("end_time_stamp"));
        bean.data = cursor.getString(cursor.getColumnIndex("charge_contain"));
        bean.startLevel = cursor.getInt(cursor.getColumnIndex("start_power"));
        bean.endLevel = cursor.getInt(cursor.getColumnIndex("end_power"));
        list.add(bean);
      }
      cursor.close();
    }
    return list;
  }

  /**
   * Uses looser levels than the health queries (start below 60, end above 70) and returns
   * charge_contain of the most recently started match, or the empty string when none exists.
   */
  public final String getLastHealthContain() {
    String result = "";
    SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();

    Cursor cursor = sqliteDatabase.query("battery_charge_record", null,
        "start_power < 60 and end_power > 70", null, null, null,
        "start_time_stamp desc ", null);
    if (cursor.getCount() > 0) {
      cursor.moveToFirst();
      result = cursor.getString(cursor.getColumnIndex("charge_contain"));
    }

    cursor.close();

    return result;
  }

  /**
   * Returns the session with the latest start time, whether finished or not. With no rows, or on
   * an exception, the caller gets a new bean whose fields keep their defaults.
   */
  public final ChargeRecordBean getLastRecord() {
    ChargeRecordBean bean = new ChargeRecordBean();

    try {
      SQLiteDatabase mdb = dbHelper.getWritableDatabase();

      Cursor cursor = mdb.query("battery_charge_record", null, null,
          null, null, null,
          "start_time_stamp desc ", " 1 ");
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        bean.id = cursor.getLong(cursor.getColumnIndex("id"));
        bean.date = cursor.getString(cursor.getColumnIndex("date"));
        bean.startTime = cursor.getLong(cursor.getColumnIndex("start_time_stamp"));
        bean.endTime = cursor.getLong(cursor.getColumnIndex("end_time_stamp"));
        bean.data = cursor.getString(cursor.getColumnIndex("charge_contain"));
        bean.startLevel = cursor.getInt(cursor.getColumnIndex("start_power"));
        bean.endLevel = cursor.getInt(cursor.getColumnIndex("end_power"));
      }
      cursor.close();

    } catch (Exception e) {
      e.printStackTrace();
    }

    return bean;
  }

  /**
   * Counts consecutive days with no stored health charge, starting from today as i = 0 and going
   * back, comparing date strings built by BatteryUtils. It stops at the day whose string equals
   * endTime's date, at the first day that has a health charge, or after 8 days. Example: endTime
   * three days ago and no health charges since means days 0, 1 and 2 are counted and i = 3 stops
   * the loop, giving 3.
   */
  public final int getNumberOfWithoutHealthCharge(long endTime) {
    int number = 0;

    long currentTime = System.currentTimeMillis();
    String endTimeString = BatteryUtils.getDateStringFromLong2(endTime);
    String currentTimeString = BatteryUtils.getDateStringFromLong2(currentTime);

    for (int i = 0; i < 8; i++) {
      String dateString = BatteryUtils.getNDaybefore(currentTimeString, i);
      if (dateString.equals(endTimeString)) {
        break;
      }

      List<ChargeRecordBean> list = new ArrayList();
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      // Only whether this query returns any row matters; none of its columns are read.
      Cursor cursor = db.query("battery_charge_record", null,
          "date=? and start_power <20 and end_power =100 ",
          new String[]{dateString}, null, null,
          null, null);
      if (cursor.getCount() != 0) {
        cursor.close();
        break;
      }
      number++;
      cursor.close();
    }

    return number;
  }

  /**
   * Returns whole days from the latest health charge (highest id) to now, or from endTime when no
   * health charge exists.
   */
  public final int getNumberWithHealthCharge(long endTime) {
    int number = 0;

    long currentTime = System.currentTimeMillis();

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);

    Cursor cursor = db.rawQuery(
        "select start_time_stamp from battery_charge_record where start_power<20 and end_power=100 order by id desc limit 1", null);

    if (cursor.getCount() != 0) {
      cursor.moveToFirst();
      long startTime = cursor.getLong(cursor.getColumnIndex("start_time_stamp"));
      // Formatting to MM-dd-yyyy and parsing back drops the time of day, so the result counts
      // calendar days: a start at 23:00 with now at 01:00 the next day gives 1, not 0.
      String startday = sdf.format(Long.valueOf(startTime));
      String today = sdf.format(Long.valueOf(currentTime));

      try {
        Date startDay = sdf.parse(startday);
        long day = (sdf.parse(today).getTime() - startDay.getTime()) / 24L / 60L / 60L / 1000L;
        number = (int) day;
      } catch (ParseException e) {
        e.printStackTrace();
      }
    } else {
      String startday = sdf.format(Long.valueOf(endTime));
      String today = sdf.format(Long.valueOf(currentTime));

      try {
        Date startDay = sdf.parse(startday);
        long day = (sdf.parse(today).getTime() - startDay.getTime()) / 24L / 60L / 60L / 1000L;
        number = (int) day;
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    cursor.close();

    return number;
  }

  /**
   * Counts sessions flagged quick (is_quick_charge = 1) that lasted over a minute.
   */
  public final int getQuickChargeCount() {
    int count = 0;
    SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
    StringBuffer sb = new StringBuffer("select count(*) as count ").append(" from battery_charge_record ")
        .append(" where is_quick_charge = 1 ")
        .append(" and end_time_stamp-start_time_stamp > 60000 ");

    Cursor cursor = sqliteDatabase.rawQuery(sb.toString(), null);
    if (cursor != null) {
      cursor.moveToFirst();
      count = cursor.getInt(cursor.getColumnIndex("count"));
      cursor.close();
    }
    return count;
  }

  /**
   * Returns up to 7 values, newest session first, for finished sessions (end level and end time
   * set, over a minute long), or null when there are none.
   */
  public final float[] getRecentChargeSpeed(long maxCap) {
    SQLiteDatabase mdb = dbHelper.getWritableDatabase();
    String sqlstring = "select *, (case when end_power > start_power then (end_time_stamp-start_time_stamp)/(1000*(end_power-start_power)) else (end_time_stamp-start_time_stamp)/1000 end) as speed from battery_charge_record where end_power > 0 and end_time_stamp > 0 and end_time_stamp - start_time_stamp > 60000 order by start_time_stamp desc limit 7";
    Cursor cursor = mdb.rawQuery(sqlstring, null);

    if (cursor.getCount() > 0) {
      float[] speeds = new float[cursor.getCount()];
      cursor.moveToFirst();

      SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z", Locale.ENGLISH);
      for (int i = 0; i < speeds.length; i++) {
        float speedtime = 0;
        float speed = cursor.getFloat(cursor.getColumnIndex("speed"));
        speedtime = maxCap / 100L / speed * 60.0f;
        speeds[i] = speedtime;

        int startPower = cursor.getInt(cursor.getColumnIndex("start_power"));
        int endPower = cursor.getInt(cursor.getColumnIndex("end_power"));
        long endTime = cursor.getLong(cursor.getColumnIndex("end_time_stamp"));
        long startTime = cursor.getLong(cursor.getColumnIndex("start_time_stamp"));
        int diffPower = endPower - startPower;
        // percent gained per minute, scaled by 26
        if (diffPower > 0) {
          // Uses long arithmetic and truncates before the value is stored as a float: 20 points
          // gained over 30 minutes gives 20*26/30 = 520/30 = 17. The over-60000 filter makes the
          // minute count at least 1, so the divisor is never 0.
          speeds[i] = diffPower * 26 / ((endTime - startTime) / 60L / 1000L);
        } else {
          // A session that ended at or below its start level gets 0.
          speeds[i] = 0L;
        }

        cursor.moveToNext();
      }

      cursor.close();
      return speeds;
    }
    cursor.close();
    return null;
  }

  /**
   * Uses the same month-%-year match as checkChargeRecordByDate, but returns full beans for
   * sessions over a minute, newest start first.
   */
  public final List<ChargeRecordBean> getThisMonthChargeRecord(String monthString, String yearString) {
    List<ChargeRecordBean> list = new ArrayList();
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Cursor cursor = db.query("battery_charge_record", null,
        "date like ? and end_time_stamp - start_time_stamp > 60000",
        new String[]{monthString + "-%-" + yearString}, null,
        null, "start_time_stamp desc ", null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      ChargeRecordBean bean = new ChargeRecordBean();
      bean.id = cursor.getLong(cursor.getColumnIndex("id"));
      bean.date = cursor.getString(cursor.getColumnIndex("date"));
      bean.startTime = cursor.getLong(cursor.getColumnIndex("start_time_stamp"));
      bean.endTime = cursor.getLong(cursor.getColumnIndex("end_time_stamp"));
      bean.data = cursor.getString(cursor.getColumnIndex("charge_contain"));
      bean.startLevel = cursor.getInt(cursor.getColumnIndex("start_power"));
      bean.endLevel = cursor.getInt(cursor.getColumnIndex("end_power"));
      list.add(bean);
      cursor.moveToNext();
    }
    cursor.close();

    return list;
  }

  /**
   * Counts every session over a minute; the empty argument array matches a query with no
   * placeholders.
   */
  public final int getTotalChargeCount() {
    int count = 0;
    SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
    StringBuilder sb = new StringBuilder();
    sb.append("select count(*) as count ").append(" from battery_charge_record ");
    String sql = sb.toString();
    sql = sql + " where end_time_stamp-start_time_stamp > 60000 ";
    Cursor cursor = sqliteDatabase.rawQuery(sql, new String[0]);
    if (cursor != null) {
      cursor.moveToFirst();
      count = cursor.getInt(cursor.getColumnIndex("count"));
      cursor.close();
    }
    return count;
  }

  /**
   * Returns the new row id, or -1 when the insert fails or throws. is_quick_charge takes its
   * default 0, and end_time_stamp stays 0 until updateLastRecord runs.
   */
  public final long saveNewRecord(String dateString, int startPower, long startTime) {
    long recordId = -1;
    try {
      SQLiteDatabase db = dbHelper.getReadableDatabase();

      ContentValues cv = new ContentValues();
      cv.put("date", dateString);
      cv.put("start_power", startPower);
      cv.put("start_time_stamp", startTime);

      recordId = db.insert("battery_charge_record", null, cv);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return recordId;
  }

  /**
   * Works like the three-argument form but also stores isQuickCharge.
   */
  public final long saveNewRecord(String dateString, int startPower, long startTime, int isQuickCharge) {
    long recordId = -1;

    try {
      SQLiteDatabase db = dbHelper.getReadableDatabase();

      ContentValues cv = new ContentValues();
      cv.put("date", dateString);
      cv.put("start_power", startPower);
      cv.put("is_quick_charge", isQuickCharge);
      cv.put("start_time_stamp", startTime);

      recordId = db.insert("battery_charge_record", null, cv);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return recordId;
  }

  /**
   * Matches the date text exactly and returns sessions over a minute, newest start first.
   */
  public final List<ChargeRecordBean> selectChargeRecordByDate(String dateString) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    List<ChargeRecordBean> list = new ArrayList();
    Cursor cursor = db.query("battery_charge_record", null,
        "date=? and end_time_stamp - start_time_stamp > 60000",
        new String[]{dateString}, null, null,
        "start_time_stamp desc ", null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      ChargeRecordBean bean = new ChargeRecordBean();
      bean.id = cursor.getLong(cursor.getColumnIndex("id"));
      bean.date = cursor.getString(cursor.getColumnIndex("date"));
      bean.startTime = cursor.getLong(cursor.getColumnIndex("start_time_stamp"));
      bean.endTime = cursor.getLong(cursor.getColumnIndex("end_time_stamp"));
      bean.data = cursor.getString(cursor.getColumnIndex("charge_contain"));
      bean.startLevel = cursor.getInt(cursor.getColumnIndex("start_power"));
      bean.endLevel = cursor.getInt(cursor.getColumnIndex("end_power"));
      list.add(bean);
      cursor.moveToNext();
    }
    cursor.close();

    return list;
  }

  /**
   * Finishes the session with this id. If no row matches, as with -1 from a failed saveNewRecord,
   * nothing changes. Errors are printed and swallowed.
   */
  public final void updateLastRecord(long id, int endPower, long endTime, String contain) {
    try {
      SQLiteDatabase db = dbHelper.getReadableDatabase();

      ContentValues cv = new ContentValues();
      cv.put("end_power", endPower);
      cv.put("end_time_stamp", endTime);
      cv.put("charge_contain", contain);

      db.update("battery_charge_record", cv, "id=" + id, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the quick flag on an existing session; getQuickChargeCount counts it only once it has
   * lasted over a minute.
   */
  public final void updateRecordState(long id) {
    try {
      SQLiteDatabase db = dbHelper.getReadableDatabase();

      ContentValues cv = new ContentValues();
      cv.put("is_quick_charge", 1);

      db.update("battery_charge_record", cv, "id=" + id, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
