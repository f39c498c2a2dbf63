/*
 * Turns the install-referrer broadcast into attribution data. onReceive URL-decodes the referrer
 * and splits it into key/value pairs, then picks a channel and sub-channel by a fixed precedence
 * and commits them with the decoded referrer to the local stat preferences. It then notifies
 * EventBus listeners, updates PriorityManager, broadcasts the result and calls sendChBaseData.
 * That method reads the same preferences back on a worker thread and posts two signed JSON reports
 * to a collector until the is_posted_channel flag is set. The preferences are the shared state, so
 * the commit has to finish before any of the later reads.
 */
package com.fentedex.battery.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import unnamed.AdIdHelper;
import unnamed.AppUtils2;
import unnamed.BatteryUtils;
import unnamed.ReferrerEvent;
import unnamed.DeviceInfo;
import de.greenrobot.event.EventBus;
import unnamed.PriorityManager;
import unnamed.SharedPrefsProvider;

public class InstallRefererReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Only this action is processed, and any other action stores nothing. A null action
            // throws here and is caught by the outer catch.
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
            {
                if (intent.hasExtra("referrer"))
                {
                    String referrer = intent.getStringExtra("referrer");
                    // Decoding happens before splitting, so percent-encoded separators count as
                    // separators. For example, channel%3Dabc%26sub_ch%3Dx%2By decodes to
                    // channel=abc&sub_ch=x y and gives channel abc and sub-channel x_y after the
                    // space replacement. A malformed escape throws and aborts the whole receive.
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                    Map<String, String> map = new HashMap<String, String>();
                    String[] referrerArray = referrer.split("&");
                    // Every branch below assigns channel. sub_ch starts empty, so branches that
                    // skip it still leave a non-null value for replaceAll.
                    String channel, sub_ch = "";
                    for (String refer : referrerArray)
                    {
                        String[] temp = refer.split("=");
                        // Only exact key=value pieces are kept. a=b=c splits into three parts and
                        // a= into one, because trailing empty strings are dropped, so both are
                        // ignored. A repeated key keeps its last value.
                        if (temp.length == 2)
                        {
                            map.put(temp[0], temp[1]);
                        }
                    }
                    // Precedence: an explicit channel key wins first, then any of the
                    // campaign-style keys, then a utm_source/utm_medium pair, and otherwise the
                    // fallback channel.
                    if (map.containsKey("channel"))
                    {
                        channel = map.get("channel");
                        if (map.containsKey("sub_ch"))
                        {
                            sub_ch = map.get("sub_ch");
                        }
                    }
                    else if (map.containsKey("campaignid") || map.containsKey("loc_physical_ms")
                            || map.containsKey("network") || map.containsKey("conv")
                            || map.containsKey("pcampaignid"))
                    {
                        channel = "lion_adw";
                        // campaignid is preferred over pcampaignid. When only the other
                        // campaign-style keys are present, the sub-channel becomes unknown.
                        if (map.containsKey("campaignid"))
                        {
                            sub_ch = map.get("campaignid");
                        }
                        else if (map.containsKey("pcampaignid"))
                        {
                            sub_ch = map.get("pcampaignid");
                        }
                        else
                        {
                            sub_ch = "unknown";
                        }
                    }
                    else if (map.containsKey("utm_source") && map.containsKey("utm_medium"))
                    {
                        // Both values are compared case-insensitively. Every other source/medium
                        // combination goes to the fixed channel below, with utm_medium as its
                        // sub-channel.
                        if (map.get("utm_source").equalsIgnoreCase("google-play")
                                && map.get("utm_medium").equalsIgnoreCase("organic"))
                        {
                            channel = "gp_new";
                            sub_ch = "";
                        }
                        else
                        {
                            channel = "facebook";
                            sub_ch = map.get("utm_medium");
                        }
                    }
                    else
                    // 非广告归因，放到其他渠道
                    {
                        // sub_ch keeps its empty default in this branch.
                        channel = "other_ads";
                    }
                    // 替换 空格

                    sub_ch = sub_ch.replaceAll(" ", "_");

                    // The referrer is stored already decoded, and from is set equal to channel
                    // here. sendChBaseData only fills from itself when it is empty.
                    SharedPreferences.Editor editor = SharedPrefsProvider.getLocalStatShared(context)
                            .edit();
                    editor.putString("referrer", referrer);
                    editor.putString("channel", channel);
                    editor.putString("sub_ch", sub_ch);
                    editor.putString("from", channel);

                    // commit writes synchronously, so the EventBus subscribers, sendChBaseData and
                    // the sub-channel read below all see the new values.
                    editor.commit();


                    EventBus.getDefault().post(new ReferrerEvent());

                    sendChBaseData(context);
                    // The channel given to PriorityManager comes from AppUtils2.getChannel, not
                    // from the local variable. The sub-channel is read back from the preferences
                    // just committed.
                    PriorityManager.getInstance(context.getApplicationContext()).setChannel(AppUtils2.getChannel(context));
                    PriorityManager.getInstance(context.getApplicationContext()).setSubChannel(SharedPrefsProvider.getLocalStatShared(context).getString("sub_ch", ""));

                    // An implicit broadcast that carries the same channel and the space-replaced
                    // sub-channel, for components listening on this action.
                    Intent it = new Intent("remote_channel_update");
                    it.putExtra("channel", channel);
                    it.putExtra("sub_ch", sub_ch);
                    context.sendBroadcast(it);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure in parsing, storing or notifying ends here. Steps already done, such as
            // the commit, are not undone.
            e.printStackTrace();

        }

    }



    /**
     * Sends the channel report only after at least one launch has been counted and while
     * is_posted_channel is false; otherwise it returns without doing anything. Network I/O runs on
     * a new thread because onReceive runs on the main thread.
     */
    public void sendChBaseData(final Context context)
    {



        final SharedPreferences preferences = SharedPrefsProvider.getLocalStatShared(context);
        int lanuch_times = preferences.getInt("lanuch_times",0);
        if (!preferences.getBoolean("is_posted_channel",false)&&lanuch_times>0){


            new Thread(new Runnable() {
                @Override
                public void run() {
                    {
                        // Builds the first report with client 11. The second block builds the same
                        // fields with client 4. Each block has its own catch, so a failure in one
                        // does not stop the other.
                        JSONObject request = new JSONObject();
                        String aid = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        SharedPreferences localStatShared = SharedPrefsProvider.getLocalStatShared(context);
                        try {
                            request.put("aid", aid);
                            String channel = AppUtils2.getChannel(context);
                            // These values are read back from the preferences. When called from
                            // onReceive, they are the values it has just committed.
                            String from = localStatShared.getString("from", "");
                            String sub_ch = localStatShared.getString("sub_ch", "");
                            request.put("sub_ch", sub_ch);
                            String refer = localStatShared.getString("referrer", "");
                            request.put("ch", channel);
                            try {
                                // If the advertising ID lookup throws, the report still goes out
                                // with an empty gaid and ad_tracking false. When limit-ad-tracking
                                // is on, the ID is sent empty too.
                                AdIdHelper.AdIdInfo adInfo = AdIdHelper.getAdvertisingIdInfo(context);
                                final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                                request.put("gaid", isLAT ? "" : adInfo.getId());
                                request.put("ad_tracking", !isLAT);
                            } catch (Exception e) {
                                request.put("gaid", "");
                                request.put("ad_tracking", false);
                            }

                            // An empty from falls back to the channel, or to the literal empty
                            // when the channel is empty too. The fallback is saved, so both
                            // reports and later runs use the same value.
                            if (TextUtils.isEmpty(from)) {
                                if (TextUtils.isEmpty(channel)) {
                                    from = "empty";
                                } else {
                                    from = channel;
                                }
                                localStatShared.edit().putString("from", from).commit();
                            }
                            request.put("from",from);


                            // The referrer key is left out entirely, rather than sent empty, when
                            // nothing was stored.
                            if (!"".equals(refer)) {
                                request.put("referrer", refer);
                            }
                            request.put("type", "aid_sig_ch");
                            request.put("client", 11);
                            try {
                                // If the package lookup fails, ver is left out of the report and
                                // the report is still sent.
                                PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                                        context.getApplicationContext().getPackageName(), 0);
                                request.put("ver", packInfo.versionCode);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            try {
                                // Repeats the advertising ID lookup with the application context.
                                // Its result overwrites the gaid and ad_tracking values put above.
                                AdIdHelper.AdIdInfo adInfo = AdIdHelper.getAdvertisingIdInfo(context.getApplicationContext());
                                final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                                request.put("gaid", isLAT ? "" : adInfo.getId());
                                request.put("ad_tracking", !isLAT);

                            } catch (Exception e) {
                                request.put("gaid", "");
                                request.put("ad_tracking", false);
                            }

                            request.put("model", DeviceInfo.getDeviceModel());
                            request.put("osver", DeviceInfo.getOSVersion());

                            HttpPost post = new HttpPost("https://collector.example/api.php");
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("data", request.toString()));
                            // The signature is the MD5 of the exact data string wrapped in fixed
                            // prefix and suffix strings. Any change to request after this point
                            // would make data and sig disagree.
                            String sig = BatteryUtils.MD5Encode("SIG_PREFIX_PLACEHOLDER" + request.toString()
                                    + "SIG_SUFFIX_PLACEHOLDER");
                            params.add(new BasicNameValuePair("sig", sig));
                            // A form-encoded POST with two fields, data and sig. The response is
                            // never read, so only a thrown exception counts as a failure.
                            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            DefaultHttpClient httpClient = new DefaultHttpClient();
                            httpClient.execute(post);
                        } catch (Exception e) {
                            e.printStackTrace();
                            android.util.Log.e("InstallRefererReceiver", "22 exception: " + e.getMessage());
                        }
                    }
                    {
                        // The second report is identical to the first except that client is 4 and
                        // errors are only printed, not logged.
                        JSONObject request = new JSONObject();
                        String aid = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        SharedPreferences localStatShared = SharedPrefsProvider.getLocalStatShared(context);
                        try {
                            request.put("aid", aid);
                            String channel = AppUtils2.getChannel(context);
                            String from = localStatShared.getString("from", "");
                            String sub_ch = localStatShared.getString("sub_ch", "");
                            request.put("sub_ch", sub_ch);
                            String refer = localStatShared.getString("referrer", "");
                            request.put("ch", channel);
                            try {
                                AdIdHelper.AdIdInfo adInfo = AdIdHelper.getAdvertisingIdInfo(context);
                                final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                                request.put("gaid", isLAT ? "" : adInfo.getId());
                                request.put("ad_tracking", !isLAT);
                            } catch (Exception e) {
                                request.put("gaid", "");
                                request.put("ad_tracking", false);
                            }

                            if (TextUtils.isEmpty(from)) {
                                if (TextUtils.isEmpty(channel)) {
                                    from = "empty";
                                } else {
                                    from = channel;
                                }
                                localStatShared.edit().putString("from", from).commit();
                            }
                            request.put("from",from);


                            if (!"".equals(refer)) {
                                request.put("referrer", refer);
                            }
                            request.put("type", "aid_sig_ch");
                            request.put("client", 4);
                            try {
                                PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                                        context.getApplicationContext().getPackageName(), 0);
                                request.put("ver", packInfo.versionCode);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            try {
                                AdIdHelper.AdIdInfo adInfo = AdIdHelper.getAdvertisingIdInfo(context.getApplicationContext());
                                final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                                request.put("gaid", isLAT ? "" : adInfo.getId());
                                request.put("ad_tracking", !isLAT);

                            } catch (Exception e) {
                                request.put("gaid", "");
                                request.put("ad_tracking", false);
                            }

                            request.put("model", DeviceInfo.getDeviceModel());
                            request.put("osver", DeviceInfo.getOSVersion());

                            HttpPost post = new HttpPost("https://collector.example/api.php");
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("data", request.toString()));
                            String sig = BatteryUtils.MD5Encode("SIG_PREFIX_PLACEHOLDER" + request.toString()
                                    + "SIG_SUFFIX_PLACEHOLDER");
                            params.add(new BasicNameValuePair("sig", sig));
                            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                            DefaultHttpClient httpClient = new DefaultHttpClient();
                            httpClient.execute(post);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The flag is set once both blocks have finished, whether or not their posts
                    // succeeded, so later calls skip sending.
                    preferences.edit().putBoolean("is_posted_channel",true).commit();

                }
            }).start();

        }

    }

}
