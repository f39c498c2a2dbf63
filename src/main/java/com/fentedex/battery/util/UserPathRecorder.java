package com.fentedex.battery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SharedPrefsProvider;

/**
 * Records the user path that the home screen, LocalService and the charging themes upload, in the
 * local stat preference "user_operator_path": {app_start_time, operator:[{page_name, start_time,
 * fragments:[{fragment_name, start_time, end_time, operator_time}]}]}. The base activities add a
 * page entry when a page resumes and a fragment entry on onFragmentChange.
 */
public final class UserPathRecorder {
    private static final String KEY = "user_operator_path";

    private UserPathRecorder() {
    }

    /** A page resumed: a new page entry, and the path's start time when the path is empty. */
    public static void onPageResume(Context context, String pageName) {
        SharedPreferences shared = SharedPrefsProvider.getLocalStatShared(context);
        String stored = shared.getString(KEY, "");
        long now = System.currentTimeMillis();
        try {
            JSONObject path = TextUtils.isEmpty(stored)
                    ? new JSONObject().put("app_start_time", now).put("operator", new JSONArray()) : new JSONObject(stored);
            path.getJSONArray("operator").put(new JSONObject().put("page_name", pageName).put("start_time", now)
                    .put("fragments", new JSONArray()));
            shared.edit().putString(KEY, path.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The current page shows another fragment: the one before ends, the new one starts. */
    public static void onFragmentChange(Context context, String fragmentName) {
        SharedPreferences shared = SharedPrefsProvider.getLocalStatShared(context);
        String stored = shared.getString(KEY, "");
        long now = System.currentTimeMillis();
        try {
            JSONObject path = new JSONObject(stored);
            JSONArray operator = path.getJSONArray("operator");
            JSONArray fragments = operator.getJSONObject(operator.length() - 1).getJSONArray("fragments");
            if (fragments.length() > 0) {
                JSONObject last = fragments.getJSONObject(fragments.length() - 1);
                if (!last.has("end_time")) {
                    last.put("end_time", now);
                    last.put("operator_time", (now - last.getLong("start_time")) / 1000);
                }
            }
            fragments.put(new JSONObject().put("fragment_name", fragmentName).put("start_time", now));
            shared.edit().putString(KEY, path.toString()).commit();
        } catch (JSONException e) {
            // no page entry yet (the path was just sent): the page's next resume starts one
        }
    }
}
