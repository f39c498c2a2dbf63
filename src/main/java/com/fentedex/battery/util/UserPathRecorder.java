/*
 * Keeps one JSON document of pages and fragments in a preference and rewrites it on every event.
 * onPageResume appends a page entry, onFragmentChange appends a fragment entry to the last page,
 * and both first close the fragment that is still open. Pages are told apart by the identity hash
 * of their Context, which is kept in static fields shared by all callers.
 */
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
 * page entry when a page resumes and a fragment entry on onFragmentChange; a page's fragment change
 * before its first resume waits for its entry.
 */
public final class UserPathRecorder {
    private static final String KEY = "user_operator_path";

    private UserPathRecorder() {
    }

    /** The page (System.identityHashCode of its activity) that made the last page entry. */
    private static int currentPage;
    /** A fragment a page showed before its first resume (SaverActivity's onCreate): its entry takes it. */
    private static int pendingPage;
    private static String pendingFragment;

    /**
     * A page resumed: the page before ends its open fragment, a new page entry starts (and the
     * path's start time when the path is empty) with the fragment this page showed before.
     */
    public static void onPageResume(Context context, String pageName) {
        // This is set before anything else, so the onFragmentChange call at the end sees this page
        // as current and writes into the entry made here.
        currentPage = System.identityHashCode(context);
        SharedPreferences shared = SharedPrefsProvider.getLocalStatShared(context);
        String stored = shared.getString(KEY, "");
        long now = System.currentTimeMillis();
        try {
            // An empty preference starts a new path stamped with this resume's time; otherwise the
            // stored text is parsed and extended.
            JSONObject path = TextUtils.isEmpty(stored)
                    ? new JSONObject().put("app_start_time", now).put("operator", new JSONArray()) : new JSONObject(stored);
            JSONArray operator = path.getJSONArray("operator");
            endFragment(operator, now);
            operator.put(new JSONObject().put("page_name", pageName).put("start_time", now)
                    .put("fragments", new JSONArray()));
            // commit writes synchronously, so the next event reads this entry back.
            shared.edit().putString(KEY, path.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The pending fragment is used only by the page that left it, and it is cleared either
        // way, so a stale one never lands in another page's entry.
        String fragment = pendingPage == currentPage ? pendingFragment : null;
        pendingFragment = null;
        if (fragment != null) {
            onFragmentChange(context, fragment);
        }
    }

    /** The current page shows another fragment: the one before ends, the new one starts. */
    public static void onFragmentChange(Context context, String fragmentName) {
        if (System.identityHashCode(context) != currentPage) {
            // the page has no entry yet: it takes the fragment when it resumes
            pendingPage = System.identityHashCode(context);
            pendingFragment = fragmentName;
            return;
        }
        SharedPreferences shared = SharedPrefsProvider.getLocalStatShared(context);
        String stored = shared.getString(KEY, "");
        long now = System.currentTimeMillis();
        try {
            // With an empty preference the parse throws, and with no page entries
            // getJSONObject(-1) throws; both end in the catch, which writes nothing.
            JSONObject path = new JSONObject(stored);
            JSONArray operator = path.getJSONArray("operator");
            endFragment(operator, now);
            operator.getJSONObject(operator.length() - 1).getJSONArray("fragments")
                    .put(new JSONObject().put("fragment_name", fragmentName).put("start_time", now));
            shared.edit().putString(KEY, path.toString()).commit();
        } catch (JSONException e) {
            // no page entry yet (the path was just sent): the page's next resume starts one
        }
    }

    /** The last page's open fragment ends now. */
    private static void endFragment(JSONArray operator, long now) throws JSONException {
        // With no pages, or a last page that has no fragments, optJSONObject(-1) gives null and
        // nothing changes.
        JSONArray fragments = operator.length() == 0 ? new JSONArray()
                : operator.getJSONObject(operator.length() - 1).getJSONArray("fragments");
        JSONObject last = fragments.optJSONObject(fragments.length() - 1);
        if (last != null && !last.has("end_time")) {
            last.put("end_time", now);
            // The time is in whole seconds, rounded down: a fragment started at 1000 ms and ended
            // at 4500 ms records 3.
            last.put("operator_time", (now - last.getLong("start_time")) / 1000);
        }
    }
}
