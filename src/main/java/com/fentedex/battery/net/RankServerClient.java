package com.fentedex.battery.net;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fentedex.battery.bean.FacebookUserInfo;
import com.fentedex.battery.bean.RankListResponse;
import com.fentedex.battery.bean.RankUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.JsonPostHelper;
import unnamed.ResponseCallback;

/**
 * Client of the saver ranking on the portal: sends this device's total saved time (the one the
 * save screens keep in total_save_time_sf) and reads back where it stands; also hands the
 * signed-in user's Facebook profile to the server so the ranking can show a name.
 */
public class RankServerClient {
    private static final String URL = "https://battery.vendor.example/view/portal/api.php";

    private final Context context;
    private final RequestQueue queue;

    public RankServerClient(Context context) {
        this.context = context;
        this.queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    private Map<String, Object> baseParams(String action) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", action);
        params.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("pkg_name", context.getPackageName());
        return params;
    }

    public void getRankListInfo(final DataCallback<RankListResponse> callback) {
        Map<String, Object> params = baseParams("get_saver_rank");
        params.put("save_time", context.getSharedPreferences("total_save_time_sf", 0).getLong("total_save_time", 0));
        JsonPostHelper.doJsonPost(queue, URL, params, this, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (response.getJSONObject("status").getInt("code") != 0) {
                        callback.onFailure(response.getJSONObject("status").getInt("code"), response.toString());
                        return;
                    }
                    JSONObject data = response.getJSONObject("data");
                    RankListResponse result = new RankListResponse();
                    result.rankList = new ArrayList<RankUserInfo>();
                    JSONArray list = data.getJSONArray("rank_list");
                    for (int i = 0; i < list.length(); i++) {
                        result.rankList.add(toUser(list.getJSONObject(i)));
                    }
                    result.userInfo = toUser(data.optJSONObject("user_info"));
                    result.nearbyItem = toUser(data.optJSONObject("nearby_item"));
                    result.bottomItem = toUser(data.optJSONObject("bottom_item"));
                    result.totalCount = data.getInt("total_count");
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    callback.onFailure(997, response.toString());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    public void facebookUserInfoToServer(FacebookUserInfo userInfo) {
        Map<String, Object> params = baseParams("upload_fb_user_info");
        params.put("fb_id", userInfo.userId);
        params.put("name", userInfo.name);
        params.put("gender", userInfo.gender);
        params.put("age_min", userInfo.ageMin);
        params.put("age_max", userInfo.ageMax);
        params.put("email", userInfo.email);
        JsonPostHelper.doJsonPost(queue, URL, params, this, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    private static RankUserInfo toUser(JSONObject object) {
        if (object == null) {
            return null;
        }
        RankUserInfo user = new RankUserInfo();
        user.rank = object.optInt("rank");
        user.deviceId = object.optString("android_id");
        user.facebookId = object.optString("fb_id");
        user.name = object.optString("name");
        user.saveTime = object.optLong("save_time");
        return user;
    }
}
