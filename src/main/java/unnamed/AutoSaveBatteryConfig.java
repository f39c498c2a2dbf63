/*
 * Decides whether the automatic battery saver should run. isOpenAutoSaveBattery checks the
 * configured mode, and isAutoSaveBattery checks a given time against a trigger record (times,
 * last_save_time, date) stored as JSON in remote stat preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Random;

import org.json.JSONObject;

/**
 * 自动省电模式配置类
 */
public final class AutoSaveBatteryConfig implements Serializable {

    /** 省电模式：1=开启，2=间隔随机天数后开启，3=默认开启 */
    public int mode = 0;

    /** 随机天数最小值（默认2天） */
    public int minRandomDays = 2;

    /** 随机天数最大值（默认4天） */
    public int maxRandomDays = 4;

    // ==================== 自动省电周期配置 ====================

    /** 触发最大次数（默认5次） */
    public int maxTimes = 5;

    /** 距传入时间的最小间隔（分钟，默认1分钟） */
    public int intervalMinutes = 1;

    /** 距上次自动省电的最小间隔（分钟，默认120分钟） */
    public int maxWaitMinutes = 120;

    public boolean forced = false;

    public int lastState = 0;

    public final boolean isAutoSaveBattery(Context context, long saveTime) {
        int times = 0;

        // Rejects a non-positive saveTime or one within intervalMinutes of now; with the default
        // 1, a time 30 s old gives false.
        if (System.currentTimeMillis() - saveTime <= this.intervalMinutes * 60 * 1000 || saveTime <= 0) {
            return false;
        }

        try {
            SharedPreferences spRemote = SharedPrefsProvider.getRemoteStatShared(context);
            String data = spRemote.getString("auto_battery_saver_data", "");
            // No stored record yet means the saver may trigger.
            if (TextUtils.isEmpty(data)) {
                return true;
            }

            JSONObject jSONObject = new JSONObject(data);
            times = jSONObject.getInt("times");
            long lastSaveTime = jSONObject.getLong("last_save_time");
            String date = jSONObject.getString("date");
            boolean today = BatteryUtils.getTodayDate().equals(date);

            // Outside the stored date only the wait matters, not the count; the default 120
            // minutes is 7,200,000 ms.
            if (!today && System.currentTimeMillis() - lastSaveTime > this.maxWaitMinutes * 60 * 1000) {
                return true;
            }

            // Otherwise it triggers only while times is below maxTimes and the wait has passed.
            if (times < this.maxTimes && ((System.currentTimeMillis() - lastSaveTime) > (this.maxWaitMinutes * 60 * 1000))) {
                return true;
            }

        } catch (Exception e) {
            // Missing keys or bad JSON fall through to false.
            e.printStackTrace();
        }

        return false;
    }

    public final boolean isDefaultOpen() {
        return mode == 3;
    }

    public final boolean isOpenAutoSaveBattery(Context context) {
        if (1 == mode) {
            return true;
        }


        if (2 == mode) {
            // n is drawn anew on each call, uniform from minRandomDays to maxRandomDays (2 to 4 by
            // default).
            int random = (new Random()).nextInt(this.maxRandomDays - this.minRandomDays + 1);
            int n = this.minRandomDays + random;
            SharedPreferences localStatShared = SharedPrefsProvider.getLocalStatShared(context);
            long lastCloseAutoSaveTime = localStatShared.getLong("last_close_auto_save_time", 0L);
            long syncServerTimeLast = localStatShared.getLong("sync_server_time_last", 0L);

            // Both stored times must be positive and at least n days apart.
            return lastCloseAutoSaveTime > 0L && syncServerTimeLast > 0L &&
                    BatteryUtils.daysBetween(lastCloseAutoSaveTime, syncServerTimeLast) >= n;
        }

        return false;
    }

}
