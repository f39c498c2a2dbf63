/*
 * Talks to one portal endpoint and parses the report JSON of the community center. The three
 * network calls each post AppInfo's base parameters plus an action through JsonPostHelper, then
 * hand the outcome to a RequestCallback. The ranking and friends calls check status.code, with 0
 * as success, and report any parse failure as code 997. The readers turn stored JSON into beans
 * and only print their errors, so a bad report gives a partly filled bean rather than an
 * exception. The date helpers convert between the MM-dd-yyyy form of the usage detail screen and
 * the yyyy-MM-dd form of the day tables.
 */
package com.fentedex.battery.sns.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.fentedex.battery.manager.RequestCallback;
import com.fentedex.battery.sns.activity.WeeklyDetailsActivity;
import com.fentedex.battery.sns.bean.DailyReportInfo;
import com.fentedex.battery.sns.bean.DailyUsageItem;
import com.fentedex.battery.sns.bean.RankUser;
import com.fentedex.battery.sns.bean.WeekReportInfo;
import com.fentedex.battery.sns.model.database.DailyAppUsageListBean;
import com.fentedex.battery.sns.model.database.DailySaverResultBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AppInfo;
import unnamed.JsonPostHelper;
import unnamed.ResponseCallback;

/**
 * Client of the community center on the portal (friends' devices and weekly friend rankings), and
 * the readers of the device lists that the center screens keep in "friend_info_deviceid".
 */
public class DeviceDataClient {
    /**
     * Every request goes to this one address, and the action parameter selects the operation.
     */
    private static final String URL = "https://battery.vendor.example/view/portal/api.php";

    /**
     * Reads a JSON array of device profiles (friend_info_deviceid): "device_ids" holds their
     * android ids joined by commas, "devices" maps each android id to its profile. Text that is no
     * array gives no devices.
     */
    public static Map<String, Object> getUserDeviceInfo(String deviceJson) {
        Map<String, Object> result = new HashMap<String, Object>();
        Map<String, Object> devices = new HashMap<String, Object>();
        StringBuilder ids = new StringBuilder();
        try {
            // An exception at any element stops the loop but keeps the devices read before it, so
            // a list broken at its third element still gives the first two.
            JSONArray array = new JSONArray(deviceJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject device = array.getJSONObject(i);
                // A device without android_id is keyed by the empty string.
                String androidId = device.optString("android_id");
                // A repeated android id keeps the later profile in the map but appears twice in
                // device_ids.
                devices.put(androidId, device);
                // The comma goes before every id but the first, so ids a1 and b2 give "a1,b2".
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(androidId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.put("device_ids", ids.toString());
        result.put("devices", devices);
        return result;
    }

    /** Sends this device's data of one day: consumed mAh, saved seconds and CERs (mg). */
    public static void uploadTodayData(Context context, RequestQueue queue, String date, double usage, long saveTime,
                                       double cers, final RequestCallback<String> callback) {
        Map<String, Object> params = AppInfo.getBaseParam(context);
        params.put("action", "upload_device_data");
        params.put("date", date);
        params.put("usage", usage);
        params.put("save_time", saveTime);
        params.put("cers", cers);
        // Here the context serves as the request tag. The whole response goes to the callback as
        // text, and its status is never read.
        JsonPostHelper.doJsonPost(queue, URL, params, context, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response.toString());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /** Asks for the profiles of the devices signed in with the given Facebook ids (commas). */
    public static void getFriendsDeviceData(Context context, RequestQueue queue, String fbIds, SharedPreferences sp,
                                            Object tag, final RequestCallback<String> callback) {
        Map<String, Object> params = AppInfo.getBaseParam(context);
        params.put("action", "get_friends_device_data");
        params.put("fb_ids", fbIds);
        // Unlike the upload, a status code other than 0 becomes a failure carrying that code and
        // the whole response.
        JsonPostHelper.doJsonPost(queue, URL, params, tag, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getJSONObject("status").getInt("code") != 0) {
                        callback.onFailure(response.getJSONObject("status").getInt("code"), response.toString());
                        return;
                    }
                    // On success only the data array goes on, as JSON text.
                    callback.onSuccess(response.getJSONArray("data").toString());
                } catch (Exception e) {
                    // 997 marks a response without a readable status.code or data array.
                    callback.onFailure(997, response.toString());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Asks for this week's ranking of the given devices and this one, by type 1 saved time, 2 CERs
     * or 3 consumption. The answer map holds "sort_data" (the RankUsers in rank order, named by
     * the profiles in devices) and "my_data" (this device's RankUser).
     */
    public static void getWeekFriendsRank(final Context context, RequestQueue queue, String deviceIds,
                                          final Map<String, Object> devices, int type, Object tag,
                                          final RequestCallback<Map> callback) {
        Map<String, Object> params = AppInfo.getBaseParam(context);
        params.put("action", "get_week_friends_rank");
        params.put("device_ids", deviceIds);
        params.put("type", type);
        JsonPostHelper.doJsonPost(queue, URL, params, tag, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getJSONObject("status").getInt("code") != 0) {
                        callback.onFailure(response.getJSONObject("status").getInt("code"), response.toString());
                        return;
                    }
                    JSONArray rows = response.getJSONArray("data");
                    // Compared with each row's android_id to find this device's row.
                    String myId = AppInfo.getAndroidID(context);
                    ArrayList<RankUser> users = new ArrayList<RankUser>();
                    Map<String, Object> result = new HashMap<String, Object>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        RankUser user = new RankUser();
                        // rank, android_id and value are required: a row missing one throws, and
                        // the whole answer fails with 997 and no partial list.
                        user.rank = row.getString("rank");
                        user.androidId = row.getString("android_id");
                        user.fbId = row.optString("fb_id");
                        user.value = row.getString("value");
                        user.name = row.optString("nickname");
                        // A profile with a non-empty nickname replaces the server's nickname.
                        // devices may be null, and a profile that is not a JSONObject is ignored.
                        Object profile = devices == null ? null : devices.get(user.androidId);
                        if (profile instanceof JSONObject && ((JSONObject) profile).optString("nickname").length() > 0) {
                            user.name = ((JSONObject) profile).optString("nickname");
                        }
                        // my_data is absent from the map when this device has no row, so callers
                        // must handle a missing key. If this device has several rows, the last one
                        // is kept.
                        if (user.androidId.equals(myId)) {
                            result.put("my_data", user);
                        }
                        // Rows keep the server's order, since no sorting is done here.
                        users.add(user);
                    }
                    result.put("sort_data", users);
                    callback.onSuccess(result);
                } catch (Exception e) {
                    callback.onFailure(997, response.toString());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * Reads a daily report: {"update_time", "usage", "today_usage", "user": {"fb_id", "name",
     * "model", "usage", "saver_point", "cers_point"}, "devices": {android id: {"usage",
     * "save_time", "cers", "battery"}}, "daily_usages": [{"date", "day", "total_usage"}],
     * "app_usages": [{"package", "consume"}], "usage_rank"/"saver_rank"/"cers_rank": [rank rows],
     * "circle_ranking", "saver_ranking", "cers_ranking", "saver_times", "cers_times",
     * "friend_average_usage"}. deviceData is the entry of the given device; rank rows without a
     * name take the nickname the friends' devices carry.
     */
    public static DailyReportInfo getDailyReportInfo(String androidId, String json, Map<String, Object> devices) {
        // Made before parsing, so a failure still returns a bean with the fields read so far.
        DailyReportInfo info = new DailyReportInfo();
        try {
            JSONObject report = new JSONObject(json);
            info.updateTime = report.optLong("update_time");
            // Numbers default to 0 when absent, and text fields that hold numbers default to "0".
            info.usage = report.optDouble("usage", 0);
            info.todayUsage = report.optDouble("today_usage", 0);
            // When the report has no user object, userInfo stays null.
            JSONObject user = report.optJSONObject("user");
            if (user != null) {
                info.userInfo = new DailyReportInfo.UserInfo();
                info.userInfo.profileId = user.optString("fb_id");
                info.userInfo.name = user.optString("name");
                info.userInfo.model = user.optString("model");
                info.userInfo.usage = user.optString("usage", "0");
                info.userInfo.saverPoint = user.optLong("saver_point");
                info.userInfo.cersPoint = (float) user.optDouble("cers_point", 0);
            }
            // Only this device's entry is kept, and the other devices' figures are not read.
            info.deviceData = deviceData(report, androidId);
            JSONArray days = report.optJSONArray("daily_usages");
            // Lists stay null when their key is absent, so callers must tell null from empty.
            if (days != null) {
                info.dailyUsages = new ArrayList<DailyUsageItem>();
                for (int i = 0; i < days.length(); i++) {
                    DailyUsageItem item = new DailyUsageItem();
                    // getJSONObject throws for an element that is not an object. That ends parsing
                    // at the outer catch and leaves the later fields at their defaults.
                    item.date = days.getJSONObject(i).optString("date");
                    item.day = days.getJSONObject(i).optString("day");
                    item.totalUsage = days.getJSONObject(i).optString("total_usage", "0");
                    info.dailyUsages.add(item);
                }
            }
            JSONArray apps = report.optJSONArray("app_usages");
            if (apps != null) {
                // The app ranking reuses DailyUsageItem with only packageName and consume set, in
                // the order the report gives.
                info.powerRank = new ArrayList<DailyUsageItem>();
                for (int i = 0; i < apps.length(); i++) {
                    DailyUsageItem item = new DailyUsageItem();
                    item.packageName = apps.getJSONObject(i).optString("package");
                    item.consume = apps.getJSONObject(i).optString("consume", "0");
                    info.powerRank.add(item);
                }
            }
            // The three rankings share one reader, and an absent key gives null for that list
            // only.
            info.usageRank = rankUsers(report.optJSONArray("usage_rank"), devices);
            info.saverRank = rankUsers(report.optJSONArray("saver_rank"), devices);
            info.cersRank = rankUsers(report.optJSONArray("cers_rank"), devices);
            info.circleRanking = report.optInt("circle_ranking");
            info.saverRanking = report.optInt("saver_ranking");
            info.cersRanking = report.optInt("cers_ranking");
            info.saverTimes = report.optInt("saver_times");
            info.cersTimes = report.optInt("cers_times");
            info.friendAverageUsage = report.optDouble("friend_average_usage", 0);
        } catch (Exception e) {
            // Errors are only printed, so the caller gets a bean whose unread fields hold their
            // defaults.
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Reads a weekly report: {"week_time", "days": [dates the app was open], "week_data",
     * "daily_usage": [{"date", "day", "consume"}], "app_usage": [{"package", "consume", "days"}],
     * "total_consume", "last_week_save_time" (min), "inactive_days", "need_login", "user":
     * {"fb_id", "name", "save_total", "cers_total"}, "devices": {android id: {...}}}.
     */
    public static WeekReportInfo getWeekReportInfo(String androidId, String json, Map<String, Object> devices) {
        // Its lists start empty, so a failure here leaves whatever was appended.
        WeekReportInfo info = new WeekReportInfo();
        try {
            JSONObject report = new JSONObject(json);
            info.weekTime = report.optLong("week_time");
            JSONArray days = report.optJSONArray("days");
            // The null check sits in the loop condition, so an absent array adds nothing.
            for (int i = 0; days != null && i < days.length(); i++) {
                info.days.add(days.getString(i));
            }
            // has() tells an absent week_data, kept as null, from a present one.
            info.weekData = report.has("week_data") ? report.optString("week_data") : null;
            JSONArray daily = report.optJSONArray("daily_usage");
            for (int i = 0; daily != null && i < daily.length(); i++) {
                DailyUsageItem item = new DailyUsageItem();
                item.date = daily.getJSONObject(i).optString("date");
                item.day = daily.getJSONObject(i).optString("day");
                // Weekly day rows fill consume, whereas the daily report fills totalUsage.
                item.consume = daily.getJSONObject(i).optString("consume", "0");
                info.dailyUsage.add(item);
            }
            JSONArray apps = report.optJSONArray("app_usage");
            for (int i = 0; apps != null && i < apps.length(); i++) {
                WeeklyDetailsActivity.AppUsageItem item = new WeeklyDetailsActivity.AppUsageItem();
                item.packageName = apps.getJSONObject(i).optString("package");
                // consume is read as a double here but kept as text for the day rows.
                item.consumeMah = apps.getJSONObject(i).optDouble("consume", 0);
                item.usageDays = apps.getJSONObject(i).optInt("days");
                info.appUsage.add(item);
            }
            info.totalConsume = report.optDouble("total_consume", 0);
            info.lastWeekSaveTime = report.optDouble("last_week_save_time", 0);
            info.inactiveDays = report.optInt("inactive_days");
            info.needLogin = report.optBoolean("need_login");
            JSONObject user = report.optJSONObject("user");
            if (user != null) {
                info.userInfo = new WeekReportInfo.UserInfo();
                // An absent name or fb_id gives null, unlike the daily reader, which gives the
                // empty string.
                info.userInfo.fbId = user.optString("fb_id", null);
                info.userInfo.userName = user.optString("name", null);
                info.userInfo.saveTotal = user.optInt("save_total");
                info.userInfo.cersTotal = user.optInt("cers_total");
            }
            info.deviceData = deviceData(report, androidId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Shared by both readers. Returns null when there is no devices object or no entry under this
     * android id. Within an entry, absent values become "0" or 0.
     */
    private static DailyReportInfo.DeviceData deviceData(JSONObject report, String androidId) {
        JSONObject all = report.optJSONObject("devices");
        JSONObject mine = all == null ? null : all.optJSONObject(androidId);
        if (mine == null) {
            return null;
        }
        DailyReportInfo.DeviceData data = new DailyReportInfo.DeviceData();
        data.usage = mine.optString("usage", "0");
        data.saveTime = mine.optLong("save_time");
        data.cers = mine.optString("cers", "0");
        data.battery = mine.optDouble("battery", 0);
        return data;
    }

    /**
     * Throws only when a row is not a JSON object, and the caller's catch then stops the whole
     * report.
     */
    private static ArrayList<RankUser> rankUsers(JSONArray rows, Map<String, Object> devices) throws Exception {
        // An absent ranking is null rather than an empty list.
        if (rows == null) {
            return null;
        }
        ArrayList<RankUser> users = new ArrayList<RankUser>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            RankUser user = new RankUser();
            user.rank = row.optString("rank");
            user.fbId = row.optString("fb_id");
            user.androidId = row.optString("android_id");
            user.value = row.optString("value");
            user.name = row.optString("name");
            Object profile = devices == null ? null : devices.get(user.androidId);
            // Here the report's name wins, and the profile's nickname only fills an empty one, the
            // reverse of getWeekFriendsRank. An empty nickname leaves the name empty.
            if (user.name.length() == 0 && profile instanceof JSONObject) {
                user.name = ((JSONObject) profile).optString("nickname");
            }
            users.add(user);
        }
        return users;
    }

    /** The 7 days (yyyy-MM-dd) up to the given one, the oldest first. */
    public static String[] getStringArray(String date) {
        String[] days = new String[7];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        try {
            // An unparsable date leaves the calendar at the current moment, so the week then ends
            // today.
            calendar.setTime(format.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Steps back 6 days first, then forward one at a time. For day D this gives D-6 at index 0
        // and D at index 6, with month and year ends handled by Calendar.
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        for (int i = 0; i < 7; i++) {
            days[i] = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** The starts of the 7 days of the week that begins at weekTime. */
    public static long[] getWeekTime(long weekTime) {
        long[] days = new long[7];
        for (int i = 0; i < 7; i++) {
            // Uses fixed steps of 86,400,000 ms, so index 3 is weekTime + 259,200,000.
            days[i] = weekTime + i * 86400000L;
        }
        return days;
    }

    /** The date (yyyy-MM-dd) of a time, as the weekly reports are stored under. */
    public static String getWeekDate(long time) {
        // Formatted in the device's default time zone, so the same time can give a different date
        // on devices set to other zones.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(time));
    }

    /** A rank as an ordinal: 1st, 2nd, 3rd, 4th, ... 11th, 12th, 13th, 21st. */
    public static String changeInt2Rank(int rank) {
        // The last two digits catch the teens: 11, 12, 13, 111 and 112 all end in th.
        int tens = rank % 100;
        // Otherwise the last digit decides: 22 gives 22nd, 103 gives 103rd, and 0 or 40 give th. A
        // negative rank has a negative remainder, so -1 gives -1th.
        String suffix = tens >= 11 && tens <= 13 ? "th"
                : rank % 10 == 1 ? "st" : rank % 10 == 2 ? "nd" : rank % 10 == 3 ? "rd" : "th";
        return rank + suffix;
    }

    /** The date (MM-dd-yyyy, as the usage detail screen writes it) n days before the given one. */
    public static String getNDaybefore(String date, int n) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        try {
            // An unparsable date counts from now instead.
            calendar.setTime(format.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // n may be 0, which returns the same day, and a negative n moves forward.
        calendar.add(Calendar.DAY_OF_MONTH, -n);
        return format.format(calendar.getTime());
    }

    /**
     * The 7 days up to the given one (MM-dd-yyyy), the newest first, as the day tables store them
     * (yyyy-MM-dd).
     */
    public static String[] getStringArray2(String date) {
        String[] days = new String[7];
        for (int i = 0; i < 7; i++) {
            // i from 0 to 6 walks back from the given day, so index 0 is that day and index 6 is
            // six days before. Each step parses the date again.
            days[i] = toTableDate(getNDaybefore(date, i));
        }
        return days;
    }

    private static String toTableDate(String date) {
        // Needs the full MM-dd-yyyy form: substring(6) is the year and substring(0, 5) the MM-dd
        // part, giving yyyy-MM-dd. Shorter text throws StringIndexOutOfBoundsException.
        return date.substring(6) + "-" + date.substring(0, 5);
    }

    private static String toScreenDate(String tableDate) {
        // The reverse: yyyy-MM-dd becomes MM-dd-yyyy by moving the first four characters to the
        // end. Text under five characters throws.
        return tableDate.substring(5) + "-" + tableDate.substring(0, 4);
    }

    /** The saved time of each of the dates, in their order; a day without a row saved nothing. */
    public static List<DailySaverResultBean> dailySaverResultBeenSort(
            List<DailySaverResultBean> days, String[] dates) {
        // Makes one entry per date, so the list always has dates.length items, whatever days
        // holds.
        List<DailySaverResultBean> sorted = new ArrayList<DailySaverResultBean>();
        for (String date : dates) {
            // A placeholder for a date with no row, which a matching row replaces.
            DailySaverResultBean found = new DailySaverResultBean(date);
            // The scan does not stop at a match, so with repeated dates the last row in days wins.
            for (DailySaverResultBean day : days) {
                if (date.equals(day.date)) {
                    found = day;
                }
            }
            // The rows of days are added themselves, not copies.
            sorted.add(found);
        }
        return sorted;
    }

    /**
     * The usage of each of the dates, in their order, dated MM-dd-yyyy as the usage detail screen
     * shows them; a day without a row used nothing.
     */
    public static List<DailyAppUsageListBean> dailyAppUsageListBeenSort(
            List<DailyAppUsageListBean> days, String[] dates) {
        List<DailyAppUsageListBean> sorted = new ArrayList<DailyAppUsageListBean>();
        for (String date : dates) {
            // A day with no row gets an empty bean, dated like the others below.
            DailyAppUsageListBean found = new DailyAppUsageListBean();
            for (DailyAppUsageListBean day : days) {
                // day.date must be in the table form yyyy-MM-dd to match, and the last match wins.
                if (date.equals(day.date)) {
                    found = day;
                }
            }
            // Rewrites the date of the bean from days itself, so after this call those rows no
            // longer match table dates.
            found.date = toScreenDate(date);
            sorted.add(found);
        }
        return sorted;
    }
}
