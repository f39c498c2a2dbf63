/*
 * Talks to the portal server: each call builds a base parameter map from AppInfo, adds an "action"
 * name, and posts it through NetworkClient, or asynchronously through JsonPostHelper on a Volley
 * queue for the charging ranking. Replies carry a "status" object whose code 0 means success,
 * which isCorrectResponse and initApiResponse read. Results are cached in SharedPrefsProvider
 * stores, and skin images are downloaded into a "skin/" folder under the app files directory.
 * saveSkin refuses any name whose canonical path leaves that folder. Most calls catch their
 * exceptions and return a default such as "", 0, false or null data.
 */
package unnamed;

import com.android.volley.RequestQueue;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LockerServerApi {



    /**
     * With no network, this reports code 999 and sends no request. A reply data of
     * {"rank":12,"total":300} yields begin 12 and end 300.
     */
    public static void getChargingSpeedRanking(final Context context, RequestQueue mQueue, Object tag, double speed, final ResponseCallback<IntRange> callback) {
        if (!AppInfo.isNetworkConnected(context)) {
            callback.onFailure(999, "no connection");
            return;
        }
        SharedPreferences sp = SharedPrefsProvider.getLocalSettingShared(context);
        Map<String, Object> params = AppInfo.getBaseParam(context, sp);
        params.put("action", "get_charging_rank");
        params.put("speed", speed);

        JsonPostHelper.doJsonPost(mQueue, "https://battery.vendor.example/view/portal/api.php", params, tag, new ResponseCallback<JSONObject>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (!isCorrectResponse(response)) {
                    return;
                }
                try {
                    IntRange rank = new IntRange();
                    // A missing "data", "rank" or "total" throws JSONException, which is reported
                    // as code 997.
                    JSONObject dataObj = response.getJSONObject("data");
                    rank.begin = dataObj.getInt("rank");
                    rank.end = dataObj.getInt("total");
                    callback.onSuccess(rank);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(997, "data error");
                }
            }
        });
    }

    /**
     * Fire-and-forget: it posts to the analysis endpoint rather than the main API, and any error
     * is only printed.
     */
    public static void sendNotificationInfoToServer(Context context, String notification_type, String time_zone, String action_type) {
        try {
            Map<String, Object> params = AppInfo.getBaseParam(context);
            params.put("action", "notification_static");
            params.put("notification_type", notification_type);
            params.put("time_zone", time_zone);
            params.put("action_type", action_type);
            NetworkClient.doPost("https://battery-analysis.vendor.example/view/portal/api.php", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void uploadUserPath(Context context, String user_path) {
        try {
            // getBaseParamMap also adds language and time zone. Exceptions here are dropped
            // without logging.
            Map<String, Object> params = getBaseParamMap(context);
            params.put("action", "upload_user_path");
            params.put("path", user_path);
            NetworkClient.doPost("https://battery.vendor.example/view/portal/api.php", params);
        } catch (Exception e) {
        }
    }

    public static void uploadScanStatus(Context context, int cost_time, int app_count) {
        try {
            // The base parameters come from the local stat store, not the local settings store
            // used by the ranking call.
            Map<String, Object> params = AppInfo.getBaseParam(context, SharedPrefsProvider.getLocalStatShared(context));
            params.put("action", "upload_scan_status");
            params.put("time", cost_time);
            params.put("number_of_app", app_count);
            NetworkClient.doPost("https://battery.vendor.example/view/portal/api.php", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only with status code 0 and a non-empty "data" does this store timestamps and return the
     * decrypted text. Otherwise it returns "".
     */
    public static String getServerConfigrations(Context context) {
        String result = "";
        try {
            Map<String, Object> params = AppInfo.getNewBaseParam(context);
            params.put("action", "get_config");
            JSONObject obj = NetworkClient.doServerConfigPost("https://parameter.vendor.example/return.php", params);
            JSONObject statusObj = obj.getJSONObject("status");
            if (0 == statusObj.getInt("code")) {
                if (!TextUtils.isEmpty(obj.getString("data"))) {
                    // The server's "millisecond" value is stored so later checks can use server
                    // time instead of the device clock.
                    long millisecond = statusObj.getLong("millisecond");
                    SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(context);

                    long first_val = sp.getLong("sync_server_time_first", 0);
                    long second_val = sp.getLong("sync_server_time_for_quickcharing_first", 0);
                    long third_val = sp.getLong("last_close_auto_save_time", 0);
                    long four_val = sp.getLong("last_close_swipe_time", 0);
                    // A stored 0 counts as unset, the same as a missing key. So the first good
                    // reply with millisecond 1000 sets all four "first"/"last_close" keys to 1000,
                    // and a later reply with 2000 leaves them at 1000.
                    if (!sp.contains("sync_server_time_first") || 0 == first_val) {
                        sp.edit().putLong("sync_server_time_first", millisecond).commit();
                    }
                    if (!sp.contains("sync_server_time_for_quickcharing_first") || 0 == second_val) {
                        sp.edit().putLong("sync_server_time_for_quickcharing_first", millisecond).commit();
                    }
                    if (!sp.contains("last_close_auto_save_time") || 0 == third_val) {
                        sp.edit().putLong("last_close_auto_save_time", millisecond).commit();
                    }
                    if (!sp.contains("last_close_swipe_time") || 0 == four_val) {
                        sp.edit().putLong("last_close_swipe_time", millisecond).commit();
                    }

                    // Unlike the seeded keys above, this one is overwritten on every successful
                    // reply.
                    sp.edit().putLong("sync_server_time_last", millisecond).commit();

                    // Decryption runs after the timestamps are committed. If it throws, the
                    // timestamps stay written and the method still returns "".
                    result = CipherUtil.decrypt(obj.getString("data"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Extends AppInfo's base map with the locale string, such as "en_US", and the time zone ID,
     * such as "Europe/Berlin".
     */
    public static Map getBaseParamMap(Context context) {
        Map<String, Object> params = AppInfo.getBaseParam(context);
        params.put("language", context.getResources().getConfiguration().locale.toString());
        params.put("time_zone", Calendar.getInstance().getTimeZone().getID());
        return params;
    }

    /**
     * Returns the reply's "data" object serialised as JSON text, or "" if the reply has no data or
     * anything throws.
     */
    public static String getModelSpeed(Context ctx) {
        String speed = "";
        try {
            SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(ctx);
            Map<String, Object> params = getBaseParamMap(ctx);
            params.put("action", "get_charging_speed");
            params.put("model_code", DeviceInfo.getDeviceModel());
            // model_name is read from the local stat store and is sent as "" if it was never
            // saved.
            params.put("model_name", sp.getString("model_name", ""));
            JSONObject obj = NetworkClient.doPost("https://battery.vendor.example/view/portal/api.php", params);
            if (obj.has("data")) {
                speed = obj.getJSONObject("data").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return speed;
    }

    /**
     * data is true once both icons and the skin's files exist locally or have been fetched. It is
     * false if any download throws. A refused filename counts as success.
     */
    public static ApiResult<Boolean> getSelectedSkin(Context context, SkinPack pack) {
        ApiResult<Boolean> result = new ApiResult<Boolean>();
        try {
            // Each file is fetched only if it is missing, so a repeat call downloads only what an
            // earlier failed call left out.
            if (!isFileExist(context, pack.listIcon)) {
                saveSkin(context, pack.listIcon, pack.listIconUrl);
            }
            if (!isFileExist(context, pack.detailIcon)) {
                saveSkin(context, pack.detailIcon, pack.detailIconUrl);
            }
            // the files that the applied skin is read from ("charging_skin", "home_skin")
            String[][] files = {{pack.chargingSkinPrimary, pack.chargingSkinUrl}, {pack.chargingSkinSecondary, pack.chargingBgUrl},
                    {pack.homeSkinPrimary, pack.mainSkinUrl}, {pack.homeSkinSecondary, pack.mainBgUrl}, {pack.homeSkinTertiary, pack.mainBottomUrl}};
            // Each pair is {local name, URL}. The first exception stops the remaining downloads,
            // but files already written stay on disk.
            for (String[] file : files) {
                if (!isFileExist(context, file[0])) {
                    saveSkin(context, file[0], file[1]);
                }
            }
            result.data = true;
        } catch (Exception e) {
            result.data = false;
        }
        return result;
    }

    /**
     * On code 0, a non-empty "data" array is cached under "skin" in local settings and returned as
     * text. An empty array leaves data null even though code is 0.
     */
    public static ApiResult<String> getSkin(Context context) {
        ApiResult<String> result = new ApiResult<String>();
        try {
            Map<String, Object> params = getBaseParamMap(context);
            params.put("action", "skin_list");
            JSONObject statusObj = NetworkClient.doPost("https://battery.vendor.example/view/portal/api.php", params);
            initApiResponse(statusObj, result);
            if (result.code == 0) {
                JSONArray array = statusObj.getJSONArray("data");
                if (array.length() > 0) {
                    SharedPrefsProvider.getLocalSettingShared(context).edit().putString("skin", array.toString()).commit();
                    result.data = array.toString();
                }
                // Missing list icons are downloaded here. An exception in any download sets data
                // back to null, yet the "skin" cache has already been committed.
                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject item = array.getJSONObject(i);
                    String list_icon = item.getString("list_icon");
                    String url = item.getString("list_icon_url");
                    if (!isFileExist(context, list_icon)) {
                        saveSkin(context, list_icon, url);
                    }
                }
            }
        } catch (Exception e) {
            result.data = null;
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns true only for status code 0. For example {"status":{"code":3}} gives false, and a
     * missing status or code also gives false.
     */
    public static boolean isCorrectResponse(JSONObject response) {
        boolean isCorrect = true;
        try {
            JSONObject statusObj = response.getJSONObject("status");
            if (statusObj.getInt("code") == 0) {
                isCorrect = true;
            } else {
                isCorrect = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isCorrect = false;
        }
        return isCorrect;
    }

    /**
     * code and msg are assigned before redirect_url is read, so a reply without "redirect_url"
     * ends with code 999 and the exception message, even if its status code was 0.
     */
    public static <T> void initApiResponse(JSONObject response, ApiResult<T> result) {
        try {
            JSONObject statusObj = response.getJSONObject("status");
            result.code = statusObj.getInt("code");
            result.msg = statusObj.getString("msg");
            result.redirectUrl = statusObj.getString("redirect_url");
        } catch (JSONException e) {
            e.printStackTrace();
            result.code = 999;
            result.msg = e.getMessage();
        }
    }

    public static boolean isFileExist(Context context, String fileName) {
        File file;
        // This builds the same path string that saveSkin writes to, so the existence check and the
        // download agree on where a file lives.
        String path = context.getFilesDir().getAbsolutePath() + "skin/" + fileName;
        try {
            file = new File(path);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks only the two icon files. getSelectedSkin also checks the five charging and home skin
     * files.
     */
    public static boolean isSkinIsExist(Context context, SkinPack pack) {
        if (isFileExist(context, pack.listIcon) && isFileExist(context, pack.detailIcon)) {
            return true;
        }
        return false;
    }

    public static ApiResult<String> requestLockList(Context context) {
        ApiResult<String> result = new ApiResult<String>();
        try {
            Map<String, Object> params = getBaseParamMap(context);
            params.put("action", "get_charging_skin");
            JSONObject statusObj = NetworkClient.doPost("https://battery.vendor.example/view/portal/api.php", params);
            initApiResponse(statusObj, result);
            if (result.code == 0) {
                // A missing "data" object throws into the catch below, leaving code at 0 but data
                // null.
                JSONObject array = statusObj.getJSONObject("data");
                // The data object is cached under "lock_show_list_cache_version_1" in the local
                // stat store before being returned as text.
                SharedPrefsProvider.getLocalStatShared(context).edit().putString("lock_show_list_cache_version_1", array.toString()).commit();
                result.data = array.toString();
            }
        } catch (Exception e) {
            result.data = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存皮肤文件到指定位置
     */
    public static boolean saveSkin(Context context, String filename, String url) throws IOException {
        String dir = context.getFilesDir().getAbsolutePath() + "skin/";
        File skinDir = new File(dir);
        if (!skinDir.exists()) {
            skinDir.mkdirs();
        }
        File file = new File(dir + filename);
        // Names such as "../x" resolve outside the skin folder. They are refused with false before
        // anything is downloaded.
        if (!isInsideDir(skinDir, file)) {
            return false;
        }
        // The whole file is held in memory and written in a single write call.
        byte[] bytes = NetworkClient.getFileByte(url);
        FileOutputStream outputStream = new FileOutputStream(file);
        outputStream.write(bytes);
        outputStream.close();
        return true;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator keeps a sibling folder with a longer name, such as "skinold/a",
        // from passing the prefix test meant for "skin/".
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public static boolean  uploadLockEmail(Context context, String email, String password, int password_type){
        boolean isOnsuccess = false;
        try{
            Map<String, Object> params = getBaseParamMap(context);
            params.put("action", "retrive_password");
            params.put("email", email);
            // The password goes through CipherUtil.encrypt before posting. A password_type of 0 is
            // sent as 2, and any other value is sent unchanged.
            params.put("password", CipherUtil.encrypt(password));
            params.put("password_type", password_type==0?2:password_type);
            JSONObject statusObj = NetworkClient.doPost("https://battery.vendor.example/view/portal/api.php", params);
            // Returns true only when the reply's status code is 0. A missing status or a thrown
            // exception leaves it false.
            isOnsuccess = (statusObj.getJSONObject("status").getInt("code") == 0);
        }catch(Exception e){
            e.printStackTrace();
        }
        return isOnsuccess;
    }

    /**
     * Returns the server's "data.version" on status code 0. Any failure also returns 0, so callers
     * cannot tell a real version 0 from an error.
     */
    public static int getLockShowMarketVersion(Context context) {
        int value = 0;
        try {
            Map<String, Object> params = getBaseParamMap(context);
            params.put("action", "get_charging_skin_version");
            JSONObject statusObj = NetworkClient.doPost("https://battery.vendor.example/view/portal/api.php", params);
            if(isCorrectResponse(statusObj)){
                JSONObject datas = statusObj.getJSONObject("data");
                value = datas.getInt("version");
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        return value;
    }
}
