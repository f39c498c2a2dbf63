/*
 * Builds the device and app parameter maps sent to a server, and turns the server's update-check
 * reply into an UpdateInfo. The two getBaseParam variants fill the same keys and differ only in
 * how the channel is found. With preferences, a stored "channel" string wins over the manifest
 * meta-data "PREF_CHANNEL", and both paths fall back to "googleplay". getUpdateInfo checks
 * connectivity first, posts the base map with "language" replaced by the caller's locale, and
 * copies only the fields present in the reply's "data" object. Lookup failures are printed and
 * give defaults rather than exceptions.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public final class AppInfo {

    /**
     * A null ANDROID_ID becomes "", so the "android_id" and "aid" map values are never null.
     */
    public static String getAndroidID(Context context) {
        String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id == null ? "" : android_id;
    }


    public static String getAndroidOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getAndroidSDKVersion() {
        int i = 0;
        try {
            i = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Any failure, such as the package not being found, returns Integer.MAX_VALUE, so a map built
     * after a failed lookup reports that value as "ver".
     */
    public static int getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return Integer.MAX_VALUE;
        }
    }

    /**
     * "language" is the resource locale's toString form, for example "en_US", and "cid" is a fixed
     * constant.
     */
    public static Map getBaseParam(Context context) {
        Map map = new HashMap();
        map.put("ch", getChannel(context));
        map.put("pkg_name", context.getPackageName());
        map.put("ver", Integer.valueOf(getApkVersion(context)));
        map.put("os_ver", getAndroidOsVersion());
        map.put("api_level", Integer.valueOf(Build.VERSION.SDK_INT));
        map.put("android_id", getAndroidID(context));
        map.put("language", context.getResources().getConfiguration().locale.toString());
        map.put("timezone", TimeZone.getDefault().getID());
        map.put("cid", 4);
        return map;
    }

    public static Map getBaseParam(Context context , SharedPreferences preferences) {
        Map map = new HashMap();
        map.put("ch", getChannel(context, preferences));
        map.put("pkg_name", context.getPackageName());
        map.put("ver", Integer.valueOf(getApkVersion(context)));
        map.put("os_ver", getAndroidOsVersion());
        map.put("api_level", Integer.valueOf(Build.VERSION.SDK_INT));
        map.put("android_id", getAndroidID(context));
        map.put("language", context.getResources().getConfiguration().locale.toString());
        map.put("timezone", TimeZone.getDefault().getID());
        map.put("cid", 4);
        return map;
    }

    /**
     * The catch also covers an app with no meta-data block, where metaData is null and getString
     * throws; channel then stays "" and falls back. A whitespace-only value such as "  " also
     * falls back, because it is trimmed before the check.
     */
    public static String getChannel(Context context) {
        String channel = "";
        try {
            channel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).
                    metaData.getString("PREF_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (channel == null || "".equals(channel.trim())) {
            channel = "googleplay";
        }
        return channel;
    }

    /**
     * Order is the preference "channel", then the manifest meta-data, then "googleplay". Unlike
     * the one-argument version there is no trim, so a stored "  " is returned as it is.
     */
    public static String getChannel(Context context , SharedPreferences preferences) {
        String channel = preferences.getString("channel", "");
        if (TextUtils.isEmpty(channel)) {
            try {
                channel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).
                        metaData.getString("PREF_CHANNEL");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(channel)) {
            channel = "googleplay";
        }
        return channel;
    }


    /**
     * Uses a different key set from getBaseParam. The ID is under "aid", the channel comes from
     * AppUtils2 rather than this class, "model_code" and "sub_ch" are added, and "language" and
     * "api_level" are left out.
     */
    public static Map getNewBaseParam(Context context) {
        Map map = new HashMap();
        map.put("aid", getAndroidID(context));
        map.put("timezone", TimeZone.getDefault().getID());
        map.put("pkg_name", context.getPackageName());
        map.put("cid", 4);
        map.put("os_ver", getAndroidOsVersion());
        map.put("ver", getApkVersion(context));
        map.put("model_code", DeviceInfo.getDeviceModel());
        map.put("ch", AppUtils2.getChannel(context));
        map.put("sub_ch", AppUtils2.getSubChannel(context));
        return map;
    }

    /**
     * Always returns a fresh UpdateInfo. When offline, on any error, or on a non-zero code it
     * holds only UpdateInfo's defaults, so callers cannot tell "no update" from "check failed".
     */
    public static UpdateInfo getUpdateInfo(Context context, Locale locale) {
        UpdateInfo updateInfo = new UpdateInfo();
        if (isNetworkConnected(context)) {
            try {
                Map baseParam = getBaseParam(context);
                // Overrides the resource-locale language that getBaseParam set, so the server sees
                // the caller's locale.
                baseParam.put("language", locale.toString());
                JSONObject doPost = NetworkClient.doPost("https://update.example/api/check_update", baseParam);
                if (doPost.getInt("code") == 0) {
                    doPost = doPost.getJSONObject("data");
                    // Each key is optional and a missing key keeps the default. A value of the
                    // wrong type makes getBoolean, getInt or getString throw JSONException, which
                    // the outer catch takes, so the fields set before it are kept and the rest
                    // stay default.
                    if (doPost.has("url")) {
                        updateInfo.setUrl(doPost.getString("url"));
                    }
                    if (doPost.has("description")) {
                        updateInfo.setDescription(doPost.getString("description"));
                    }
                    if (doPost.has("forceUpdate")) {
                        updateInfo.setForceUpdate(doPost.getBoolean("forceUpdate"));
                    }
                    if (doPost.has("isGooglePlay")) {
                        updateInfo.setIsGooglePlay(doPost.getBoolean("isGooglePlay"));
                    }
                    if (doPost.has("title")) {
                        updateInfo.setTitle(doPost.getString("title"));
                    }
                    if (doPost.has("updatable")) {
                        updateInfo.setUpdatable(doPost.getBoolean("updatable"));
                    }
                    if (doPost.has("newestVersion")) {
                        updateInfo.setNewestVersion(doPost.getInt("newestVersion"));
                    }
                    if (doPost.has("isShowUpdateInfo")) {
                        updateInfo.setIsShowUpdateInfo(doPost.getBoolean("isShowUpdateInfo"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return updateInfo;
    }

    /**
     * A null context or no active network gives false; "connectivity" is the
     * Context.CONNECTIVITY_SERVICE name.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            if (context != null) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    return activeNetworkInfo.isAvailable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
