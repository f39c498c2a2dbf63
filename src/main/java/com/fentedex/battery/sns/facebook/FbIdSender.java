/*
 * Posts the signed-in Facebook user's profile to the community server and reads back a device's
 * statistics. Both requests go through JsonPostHelper to one endpoint, with AppInfo's base
 * parameters plus an "action". Every reply is judged by status.code: 0 is success, and any other
 * code goes to onFailure with the whole reply as text. A reply that can't be read that way fails
 * with 997, and transport failures pass their code and message straight through. The shared
 * instance from getInstance keeps only the application context, and the short sendFbIdToServer
 * records in the local stat preferences that the upload finished.
 */
package com.fentedex.battery.sns.facebook;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.fentedex.battery.manager.RequestCallback;
import com.fentedex.battery.sns.bean.UserStats;

import org.json.JSONObject;

import java.util.Map;

import unnamed.AppInfo;
import unnamed.DeviceInfo;
import unnamed.JsonPostHelper;
import unnamed.ResponseCallback;
import unnamed.SharedPrefsProvider;

/**
 * Tells the community server which Facebook user this device belongs to, with the profile that
 * friends' rankings show (nickname, model, battery capacity, total saved time).
 */
public class FbIdSender {
    /**
     * The one endpoint for both actions; the action parameter tells them apart.
     */
    private static final String URL = "https://battery.vendor.example/view/portal/api.php";
    /**
     * Created by the first getInstance call; the context of later calls is ignored.
     */
    private static FbIdSender instance;

    private final Context context;

    public FbIdSender(Context context) {
        // The application context is kept, so the static instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads making the first call don't build two instances.
     */
    public static synchronized FbIdSender getInstance(Context context) {
        if (instance == null) {
            instance = new FbIdSender(context);
        }
        return instance;
    }

    /** Sends the id; once the server has it, send_facebook_id_finished is set. */
    public void sendFbIdToServer(RequestQueue queue, String fbId, String name, double batteryCapacity, Object tag) {
        sendFbIdToServer(queue, fbId, name, batteryCapacity, tag, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Only success sets the flag; a failure leaves it as it was.
                SharedPrefsProvider.getLocalStatShared(context).edit().putBoolean("send_facebook_id_finished", true).commit();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * On success the callback gets the whole JSON reply, not just its data.
     */
    public void sendFbIdToServer(RequestQueue queue, String fbId, String name, double batteryCapacity, Object tag,
                                 final RequestCallback callback) {
        Map<String, Object> params = AppInfo.getBaseParam(context);
        params.put("action", "upload_fb_id");
        params.put("fb_id", fbId);
        params.put("nickname", name);
        params.put("battery", batteryCapacity);
        params.put("model_code", DeviceInfo.getDeviceModel());
        // The cumulative saved time comes from the total_save_time_sf preferences and is 0 until
        // something has been saved there.
        params.put("cumulative_save_time", context.getSharedPreferences("total_save_time_sf", Context.MODE_PRIVATE)
                .getLong("total_save_time", 0));
        JsonPostHelper.doJsonPost(queue, URL, params, tag, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getJSONObject and getInt throw when "status" or "code" is missing, which
                    // lands in the 997 branch.
                    int code = response.getJSONObject("status").getInt("code");
                    if (code == 0) {
                        callback.onSuccess(response);
                    } else {
                        callback.onFailure(code, response.toString());
                    }
                } catch (Exception e) {
                    // 997 marks a reply that arrived but could not be read.
                    callback.onFailure(997, response.toString());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    /** Asks for the statistics the server keeps of a device and its user. */
    public void getUserDetailInfo(Context context, RequestQueue queue, Object tag, String androidId,
                                  final RequestCallback<UserStats> callback) {
        // The base parameters are built from the passed context, not the stored application
        // context.
        Map<String, Object> params = AppInfo.getBaseParam(context);
        params.put("action", "get_user_detail_info");
        params.put("device_id", androidId);
        JsonPostHelper.doJsonPost(queue, URL, params, tag, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int code = response.getJSONObject("status").getInt("code");
                    if (code != 0) {
                        callback.onFailure(code, response.toString());
                        return;
                    }
                    // "data" is required (missing gives 997), but every field inside it is
                    // optional: missing numbers become 0, missing strings "", and first_use_time
                    // "0".
                    JSONObject data = response.getJSONObject("data");
                    UserStats stats = new UserStats();
                    stats.fbId = data.optString("fb_id");
                    stats.nickName = data.optString("nickname");
                    stats.model = data.optString("model_code");
                    stats.batteryCapacity = data.optDouble("battery", 0);
                    stats.savedTime = data.optInt("save_time");
                    stats.extraSavedTime = data.optInt("extra_save_time");
                    stats.consumedPower = data.optDouble("usage", 0);
                    stats.extraConsumedPower = data.optDouble("extra_usage", 0);
                    stats.averagePower = data.optDouble("avg_power", 0);
                    stats.carbonReduced = data.optDouble("cers", 0);
                    stats.extraCarbonReduced = data.optDouble("extra_cers", 0);
                    stats.pkTotal = data.optInt("pk_total");
                    stats.pkWin = data.optInt("pk_win");
                    stats.pkDraw = data.optInt("pk_draw");
                    stats.pkLose = data.optInt("pk_lose");
                    stats.firstUseTime = data.optString("first_use_time", "0");
                    // This call is inside the try, so an exception thrown by the callback itself
                    // is caught and reported as failure 997.
                    callback.onSuccess(stats);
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
