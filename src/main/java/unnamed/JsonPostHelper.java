/*
 * Posts a parameter map to a URL with Volley and reports the result to a ResponseCallback of
 * JSONObject. doJsonPost builds the request, and its getParams hook calls getPostData, which turns
 * the map into JSON with changeToJsonString and sends it as form field "data" beside the signature
 * "v". A reply body is parsed into a JSONObject for onSuccess, while parse failures and each
 * Volley error class become a numeric code and message for onFailure.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class JsonPostHelper {

    /**
     * Keys are cast to String, so a non-String key throws; the exception is only printed, and the
     * entries put before it are still returned.
     */
    public static String changeToJsonString(Map map) {
        JSONObject jsonobject = new JSONObject();
        try {
            Set set = map.keySet();
            for (Object key : set) {
                jsonobject.put((String) key, map.get(key));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return jsonobject.toString();
    }

    public static void doJsonPost(RequestQueue queue, final String url, final Map params, final Object tag,
                                  final ResponseCallback<JSONObject> callback) {
        // Method 1 is a Volley POST.
        StringRequest stringrequest = new StringRequest(1, url,
                new Response.Listener<String>() {

                    @Override
                    public final void onResponse(String response) {
                        JSONObject jsonobject;
                        // An empty or null body skips both callbacks, so the caller hears nothing
                        // for it; a body that is not a JSON object gives onFailure(997, "data
                        // error").
                        if (!TextUtils.isEmpty(response))
                            try {
                                jsonobject = new JSONObject(response);
                                callback.onSuccess(jsonobject);
                                return;
                            } catch (Exception exception) {

                                exception.printStackTrace();

                                callback.onFailure(997, "data error");
                                return;
                            }
                    }
                }, new Response.ErrorListener() {

            @Override
            public final void onErrorResponse(VolleyError requestError) {
                ResponseCallback callback1;
                int i;
                String s;
                // Maps the error class to a code, checked in this order: timeout 998, auth or
                // server 993, network or no connection 994, anything else 992; for example a
                // ServerError reaches onFailure(993, "Server error").
                if (requestError instanceof TimeoutError) {
                    callback1 = callback;
                    i = 998;
                    s = "connection time out";
                } else {
                    if ((requestError instanceof AuthFailureError)
                            || (requestError instanceof ServerError)) {
                        callback1 = callback;
                        i = 993;
                        s = "Server error";
                    } else {
                        if ((requestError instanceof NetworkError)
                                || (requestError instanceof NoConnectionError)) {
                            callback1 = callback;
                            i = 994;
                            s = "connection error";
                        } else {
                            callback1 = callback;
                            i = 992;
                            s = "Unknow error";
                        }
                    }
                }
                callback1.onFailure(i, s);

            }
        }) {

            @Override
            public final Map<String, String> getParams()
                    throws AuthFailureError {
                // A null params map yields null here, so the request carries no form fields.
                return getPostData(params);
            }
        };
        // The tag lets the caller cancel this request through the queue's cancelAll(tag).
        stringrequest.setTag(tag);
        // A 7000 ms first timeout and one retry; with a backoff multiplier of 1.0 the retry's
        // timeout grows to 7000 + 7000 × 1.0 = 14000 ms.
        stringrequest.setRetryPolicy(new DefaultRetryPolicy(7000, 1, 1.0F));
        stringrequest.setShouldCache(false);
        queue.add(stringrequest);
    }

    public static Map<String, String> getPostData(Map params) {
        if (params == null)
            return null;
        HashMap hashmap = new HashMap();
        String data = changeToJsonString(params);
        hashmap.put("data", data);
        // "v" is an MD5 signature over the JSON payload plus a fixed salt
        String v = BatteryUtils.MD5Encode((new StringBuffer()).append(data).append("_SIGNING_SALT_PLACEHOLDER").toString());
        hashmap.put("v", v);

        return hashmap;
    }

}
