/*
 * Base for the charging screens: it sets the display language, tracks screen visits and sends a
 * once-a-day device report. onCreate maps the stored 'lion_language' value, or on first run the
 * device locale, to a Locale applied to the Resources configuration. Each onResume logs the screen
 * label to Flurry and UserPathRecorder, counts a page view and calls sendBaseData. sendBaseData
 * starts a background thread only when today's report is unconfirmed and none is running. That
 * thread posts a signed JSON record and, on a '0' reply, stores today's day and broadcasts an
 * intent.
 */
package com.fentedex.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.util.UserPathRecorder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import unnamed.AdIdHelper;
import unnamed.AppUtils2;
import unnamed.BatteryUtils;
import unnamed.DeviceInfo;
import unnamed.SharedPrefsProvider;

public class BaseChargingActivity extends Activity {
    /**
     * Label last sent to Flurry and UserPathRecorder by onResume.
     */
    private String pageName;

    /**
     * Sets the locale on the Resources configuration in place, so any strings loaded after this
     * call come from the chosen language.
     */
    private void setLocale(Locale locale) {
        Configuration config = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getApplication();

        // Failures here, such as a non-string value under 'lion_language', are printed and leave
        // the current locale in place.
        try {
            SharedPreferences sp = SharedPrefsProvider.getLocalSettingShared(this);
            // A stored choice takes priority. Exact codes are checked first, then substring tests
            // in this fixed order, where the first hit wins. 'CN' or 'zh' give Simplified Chinese,
            // 'TW' or 'zh-TW' give Taiwan Chinese, and anything matching no code gives English.
            if (sp.contains("lion_language")) {
                String mylanguage = sp.getString("lion_language", "DEFAULT");
                if (mylanguage.equals("zh")) {
                    setLocale(Locale.SIMPLIFIED_CHINESE);
                } else if (mylanguage.equals("zh-TW")) {
                    setLocale(Locale.TAIWAN);
                } else if (mylanguage.equals("TW")) {
                    setLocale(Locale.TAIWAN);
                } else if (mylanguage.equals("CN")) {
                    setLocale(Locale.SIMPLIFIED_CHINESE);
                } else if (mylanguage.contains("de")) {
                    setLocale(Locale.GERMAN);
                } else if (mylanguage.contains("pt")) {
                    setLocale(new Locale("pt"));
                } else if (mylanguage.contains("ja")) {
                    setLocale(Locale.JAPANESE);
                } else if (mylanguage.contains("ru")) {
                    setLocale(new Locale("ru"));
                } else if (mylanguage.contains("th")) {
                    setLocale(new Locale("th"));
                } else if (mylanguage.contains("es")) {
                    setLocale(new Locale("es"));
                } else if (mylanguage.contains("fr")) {
                    setLocale(new Locale("fr"));
                } else if (mylanguage.contains("it")) {
                    setLocale(new Locale("it"));
                } else if (mylanguage.contains("in")) {
                    setLocale(new Locale("in"));
                } else if (mylanguage.contains("tr")) {
                    setLocale(new Locale("tr"));
                } else if (mylanguage.contains("ko")) {
                    setLocale(new Locale("ko"));
                } else if (mylanguage.contains("vi")) {
                    setLocale(new Locale("vi"));
                } else if (mylanguage.contains("hi")) {
                    setLocale(new Locale("hi"));
                } else if (mylanguage.contains("ar")) {
                    setLocale(new Locale("ar"));
                } else {
                    setLocale(Locale.ENGLISH);
                }

            } else {
                // On first run the device country is checked for Taiwan, Hong Kong or mainland
                // China, then the language for the listed codes. The chosen code is committed so
                // later starts use the stored branch. For example, a device in Portuguese (Brazil)
                // has language 'pt', so 'pt' is stored and the 'pt' locale is applied.
                Locale locale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault()
                        .getCountry());
                if (locale.getCountry().equals("TW") || locale.getCountry().equals("HK")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "TW").commit();
                    setLocale(Locale.TAIWAN);
                } else if (locale.getCountry().equals("CN")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "CN").commit();
                    setLocale(Locale.SIMPLIFIED_CHINESE);
                } else if (locale.getLanguage().contains("de")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "de").commit();
                    setLocale(Locale.GERMAN);
                } else if (locale.getLanguage().contains("pt")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "pt").commit();
                    setLocale(new Locale("pt"));
                } else if (locale.getLanguage().contains("ru")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "ru").commit();
                    setLocale(new Locale("ru"));
                } else if (locale.getLanguage().contains("ja")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "ja").commit();
                    setLocale(Locale.JAPANESE);
                } else if (locale.getLanguage().contains("th")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "th").commit();
                    setLocale(new Locale("th"));
                } else if (locale.getLanguage().contains("es")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "es").commit();
                    setLocale(new Locale("es"));
                } else if (locale.getLanguage().contains("fr")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "fr").commit();
                    setLocale(new Locale("fr"));
                } else if (locale.getLanguage().contains("it")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "it").commit();
                    setLocale(new Locale("it"));
                } else if (locale.getLanguage().contains("in")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "in").commit();
                    setLocale(new Locale("in"));
                } else if (locale.getLanguage().contains("tr")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "tr").commit();
                    setLocale(new Locale("tr"));
                } else if (locale.getLanguage().contains("ko")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "ko").commit();
                    setLocale(new Locale("ko"));
                } else if (locale.getLanguage().contains("vi")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "vi").commit();
                    setLocale(new Locale("vi"));
                } else if (locale.getLanguage().contains("hi")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "hi").commit();
                    setLocale(new Locale("hi"));
                } else if (locale.getLanguage().contains("ar")) {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "ar").commit();
                    setLocale(new Locale("ar"));
                } else {
                    SharedPrefsProvider.getLocalSettingShared(this).edit()
                            .putString("lion_language", "en").commit();
                    setLocale(Locale.ENGLISH);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the manifest label of this activity and falls back to the simple class name when
        // the label is empty or equals the app name. For example, 'a.b.Charging' has its last dot
        // at index 3, so 'Charging' is logged.
        try {
            PackageManager manager = this.getPackageManager();
            ActivityInfo info = manager.getActivityInfo(this.getComponentName(), 0);
            String activitylabel = info.loadLabel(manager).toString();
            String appName = this.getResources().getString(R.string.app_name);
            if (activitylabel == null || "".equals(activitylabel) || appName.equals(activitylabel)) {
                String calssName = info.name;
                int pos = calssName.lastIndexOf(".");
                activitylabel = calssName.substring(pos + 1);
            }
            FlurryAgent.logEvent(activitylabel);
            pageName = activitylabel;
            // UserPathRecorder receives this activity and the same name that went to Flurry.
            UserPathRecorder.onPageResume(this, pageName);
        } catch (Exception e) {
        }
        // Errors in the lookup are swallowed, so the page view and the daily report check still
        // run on every resume.
        FlurryAgent.onPageView();
        sendBaseData();
    }

    @Override
    protected void onStart() {
        // The session opens before the framework start and closes in onStop before the framework
        // stop, pairing each start with one end.
        FlurryAgent.onStartSession(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }


    /**
     * Forwards the fragment name, with this activity, to UserPathRecorder.
     */
    public void onFragmentChange(String fragment) {
        UserPathRecorder.onFragmentChange(this, fragment);
    }

    public void setAdClick() {

    }

    /**
     * True while a report thread runs. It is set on the UI thread before the thread starts and
     * cleared by that thread at its end, so resumes in between start no second upload.
     */
    private boolean sendingData = false;

    /**
     * Sends at most one confirmed report per day number by comparing the stored 'used_day_base'
     * with BatteryUtils.getTodayDayInYear. Example: if the last report was confirmed on day 45, a
     * resume on day 45 does nothing and one on day 46 starts the thread. Only the day number is
     * kept, not the year, and an absent value reads as 0.
     */
    public void sendBaseData() {
        SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
        if (sp.getInt("used_day_base", 0) != BatteryUtils.getTodayDayInYear() && !sendingData) {
            sendingData = true;
            (new Thread(new Runnable() {
                public final void run() {
                    // first report waits a little after install
                    if (SharedPrefsProvider.getLocalStatShared(BaseChargingActivity.this).getInt("used_day_base", 0) == 0) {
                        // The pause runs on the worker thread, so the UI is not held, and
                        // sendingData stays true for the whole wait.
                        SystemClock.sleep(8000);
                    }
                    JSONObject sendObj = new JSONObject();
                    String androidId = Settings.Secure.getString(BaseChargingActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);

                    BaseChargingActivity.this.getApplication();
                    try {
                        sendObj.put("aid", androidId);
                        SharedPreferences sp = SharedPrefsProvider
                                .getLocalStatShared(BaseChargingActivity.this);
                        String ch = AppUtils2.getChannel(BaseChargingActivity.this);
                        String from = sp.getString("from", "");
                        String sub_ch = sp.getString("sub_ch", "");
                        sendObj.put("sub_ch", sub_ch);
                        String referrer = sp.getString("referrer", "");

                        sendObj.put("ch", ch);
                        // The first source value is kept for good. With no stored 'from', the
                        // channel is used, or 'empty' when there is none. That value is committed,
                        // so later reports send the same one even if the channel changes.
                        if (TextUtils.isEmpty(from)) {
                            if (TextUtils.isEmpty(ch)) {
                                from = "empty";
                            } else {
                                from = ch;
                            }
                            sp.edit().putString("from", from).commit();
                        }
                        sendObj.put("from", from);
                        // referrer is sent only when a non-empty value was stored.
                        if (!"".equals(referrer))
                            sendObj.put("referrer", referrer);

                        try {
                            // The advertising ID is sent only when limit ad tracking is off. When
                            // it is on, or the lookup throws, 'gaid' is empty and 'ad_tracking' is
                            // false.
                            AdIdHelper.AdIdInfo info = AdIdHelper.getAdvertisingIdInfo(BaseChargingActivity.this);
                            boolean isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
                            String adId;
                            if (!isLimitAdTrackingEnabled)
                                adId = info.getId();
                            else
                                adId = "";
                            sendObj.put("gaid", adId);
                            sendObj.put("ad_tracking", !isLimitAdTrackingEnabled);

                        } catch (Exception e) {

                            sendObj.put("gaid", "");
                            sendObj.put("ad_tracking", false);
                        }

                        sendObj.put("type", "aid_sig_base");
                        sendObj.put("client", 4);
                        try {
                            // If the package lookup fails, the record goes out without 'ver'.
                            int versionCode = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionCode;
                            sendObj.put("ver", versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        sendObj.put("model", DeviceInfo.getDeviceModel());
                        sendObj.put("osver", DeviceInfo.getOSVersion());
                        HttpPost httpPost = new HttpPost(
                                "https://analysis.stats.example/api.php");
                        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                        nvps.add(new BasicNameValuePair("data", sendObj.toString()));
                        // sig is the MD5 of the same JSON string sent as 'data', wrapped in two
                        // fixed strings, so the receiver can recompute it. sendObj must not change
                        // between the two toString calls, or the digest no longer matches.
                        String sig = BatteryUtils.MD5Encode("<SIG_PREFIX>" + sendObj.toString()
                                + "<SIG_SUFFIX>");
                        nvps.add(new BasicNameValuePair("sig", sig));
                        try {
                            // Sent as a form-encoded POST in UTF-8. Network and protocol errors
                            // are printed and leave 'used_day_base' unchanged, so the next resume
                            // sends again.
                            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                            int code = httpResponse.getStatusLine().getStatusCode();
                            if (code == 200) {
                                String responeString = EntityUtils.toString(httpResponse
                                        .getEntity());

                                String dayString = responeString;
                                // Only a 200 reply whose body is exactly '0' counts as delivered.
                                // Then today's day number is stored, which stops further sends
                                // today, and the base_stat broadcast goes out. Any other body or
                                // status leaves the day unstored.
                                if (dayString.equals("0")) {
                                    sp.edit().putInt("used_day_base", BatteryUtils.getTodayDayInYear())
                                            .commit();

                                    sendBroadcast(new Intent("com.fentedex.battery.base_stat"));
                                }
                            }
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        // JSON errors and other failures inside the try are printed; the flag
                        // below is still cleared.
                        e.printStackTrace();
                    }
                    // Reached on every path through the try, so a later resume can start a new
                    // report.
                    sendingData = false;
                }
            })).start();
        }
    }

}
