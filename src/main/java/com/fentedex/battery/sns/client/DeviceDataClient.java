package com.fentedex.battery.sns.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.fentedex.battery.manager.RequestCallback;
import com.fentedex.battery.sns.bean.RankUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppInfo;
import unnamed.JsonPostHelper;
import unnamed.ResponseCallback;

/**
 * Client of the community center on the portal (friends' devices and weekly friend rankings), and
 * the readers of the device lists that the center screens keep in "friend_info_deviceid".
 */
public class DeviceDataClient {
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
            JSONArray array = new JSONArray(deviceJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject device = array.getJSONObject(i);
                String androidId = device.optString("android_id");
                devices.put(androidId, device);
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
        JsonPostHelper.doJsonPost(queue, URL, params, tag, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getJSONObject("status").getInt("code") != 0) {
                        callback.onFailure(response.getJSONObject("status").getInt("code"), response.toString());
                        return;
                    }
                    callback.onSuccess(response.getJSONArray("data").toString());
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
                    String myId = AppInfo.getAndroidID(context);
                    ArrayList<RankUser> users = new ArrayList<RankUser>();
                    Map<String, Object> result = new HashMap<String, Object>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        RankUser user = new RankUser();
                        user.rank = row.getString("rank");
                        user.androidId = row.getString("android_id");
                        user.fbId = row.optString("fb_id");
                        user.value = row.getString("value");
                        user.name = row.optString("nickname");
                        Object profile = devices == null ? null : devices.get(user.androidId);
                        if (profile instanceof JSONObject && ((JSONObject) profile).optString("nickname").length() > 0) {
                            user.name = ((JSONObject) profile).optString("nickname");
                        }
                        if (user.androidId.equals(myId)) {
                            result.put("my_data", user);
                        }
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
}
