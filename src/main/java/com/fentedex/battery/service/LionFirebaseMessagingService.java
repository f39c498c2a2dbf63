/*
 * Handles incoming messages about PK invites and results: it stores their JSON payload in the
 * local stat preferences and posts notifications. onMessageReceived reads the "data" entry, parses
 * its integer type, and sets is_have_pk for types 1 and 3. Type 1 posts an invite notification
 * through showPkInviteNotification, up to a daily cap tracked by a count and date in preferences,
 * and always saves the payload as pk_invite. Type 3 saves pk_result and posts a result
 * notification whose intent carries a PkInfoBean built from the payload. Any other type, including
 * a message with no parseable data, only reads the cap values and posts nothing.
 */
package com.fentedex.battery.service;

import unnamed.BatteryUtils;
import unnamed.SharedPrefsProvider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fentedex.battery.R;
import com.fentedex.battery.sns.activity.PkConductActivity;
import com.fentedex.battery.sns.activity.PkResultActivity;
import com.fentedex.battery.sns.bean.PkInfoBean;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LionFirebaseMessagingService extends FirebaseMessagingService {

    private void showPkInviteNotification(String json) {
        FlurryAgent.logEvent("接收到PK邀请推送，并发送通知消息");

        // Stays null if parsing throws before the empty-string fallback; otherwise a missing or
        // empty from_username becomes an empty string.
        String username = null;

        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("from_username")) {
                    username = jsonObject.getString("from_username");
                }
            }
            if (TextUtils.isEmpty(username)) {
                username = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // The notification body is a custom layout filled with the sender's name and the button
        // label.
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.remoteview_pk_app_usage);
        remoteView.setTextViewText(R.id.tv_remind, getString(R.string.pk_coming, username));
        remoteView.setTextViewText(R.id.tv_save, getString(R.string.notification_app_use_button));
        Intent i = new Intent(this, PkConductActivity.class);
        i.putExtra("extra_daily_click_app_usage_notification", true);
        i.putExtra("from", "toolbar");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 8 with FLAG_UPDATE_CURRENT means a later invite replaces the extras of this
        // pending intent. The result notification also uses code 8, but it targets another
        // activity, so the two pending intents stay separate.
        PendingIntent intent = PendingIntent.getActivity(this, 8, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        builder.setContent(remoteView);
        builder.setSmallIcon(R.drawable.about_logo);
        Notification notification = builder.build();
        // The notification is dismissed when tapped; the flags field is set to this single value.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 10 means a new invite replaces any invite notification still showing, while results
        // use id 11 and can appear alongside it.
        notificationManager.notify(10, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Zero matches no case below, so a message without a parseable type posts nothing.
        int type = 0;
        String pkdata = "";
        SharedPreferences mSharedPreferences = SharedPrefsProvider.getLocalStatShared(this);
        // Only the data payload is read; without a "data" key, type stays 0.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> map = remoteMessage.getData();
            if (map.containsKey("data")) {
                String data = map.get("data");
                pkdata = data;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);
                    type = jsonObject.getInt("type");
                    if(type == 1 || type == 3){
                        // commit writes the preference synchronously before the method goes on.
                        mSharedPreferences.edit().putBoolean("is_have_pk",true).commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        int times = mSharedPreferences.getInt("notifi_show_pk_times",0);
        String date = mSharedPreferences.getString("notifi_show_pk_date","");
        switch (type) {
            case 1:
                // at most three invite notifications per day
                if(BatteryUtils.getDateStringForToday2().equals(date)){
                    if(times < 3){
                        showPkInviteNotification(pkdata);
                        times += 1;
                        mSharedPreferences.edit().putInt("notifi_show_pk_times",times).commit();
                    }
                }else{
                    showPkInviteNotification(pkdata);
                    mSharedPreferences.edit().putInt("notifi_show_pk_times",1).commit();
                    mSharedPreferences.edit().putString("notifi_show_pk_date",BatteryUtils.getDateStringForToday2()).commit();
                }
                try {
                    // This event is logged for every type 1 message, whether or not a notification
                    // was posted above.
                    FlurryAgent.logEvent("接收到PK邀请推送，未发送通知消息");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each invite overwrites the previous stored payload, so only the latest one is
                // kept.
                mSharedPreferences.edit().putString("pk_invite",pkdata).commit();
                break;
            case 3:
                try {
                    FlurryAgent.logEvent("接收到PK结果推送");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Saved before the notification is built, so the stored result is available even
                // if the payload fails to parse below.
                mSharedPreferences.edit().putString("pk_result",pkdata).commit();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.remoteview_app_usage);
                remoteView.setTextViewText(R.id.tv_click, getString(R.string.click_to_view));
                remoteView.setTextViewText(R.id.tv_remind, getString(R.string.pk_result));
                remoteView.setTextViewText(R.id.tv_save, getText(R.string.notification_app_use_button));
                Intent i = new Intent(this, PkResultActivity.class);
                i.putExtra("from", "toolbar");
                // Only keys present in the payload are copied, and absent ones keep the bean's
                // defaults. A JSON error stops copying at the failing key, and the fields set
                // before it are kept.
                PkInfoBean pkInfoBean = new PkInfoBean();
                if(!TextUtils.isEmpty(pkdata)){
                    try {
                        JSONObject jb = new JSONObject(pkdata);
                        if(jb.has("id")){
                            int id = jb.getInt("id");
                            pkInfoBean.id = id;
                        }
                        if(jb.has("b_username")){
                            String b_username = jb.getString("b_username");
                            pkInfoBean.b_username = b_username;
                        }
                        if(jb.has("b_fb_id")){
                            String b_fb_id = jb.getString("b_fb_id");
                            pkInfoBean.b_fb_id = b_fb_id;
                        }
                        if(jb.has("b_device_id")){
                            String b_device_id = jb.getString("b_device_id");
                            pkInfoBean.b_device_id = b_device_id;
                        }
                        if(jb.has("a_username")){
                            String a_username = jb.getString("a_username");
                            pkInfoBean.a_username = a_username;
                        }
                        if(jb.has("a_fb_id")){
                            String a_fb_id = jb.getString("a_fb_id");
                            pkInfoBean.a_fb_id = a_fb_id;
                        }
                        if(jb.has("a_device_id")){
                            String a_device_id = jb.getString("a_device_id");
                            pkInfoBean.a_device_id = a_device_id;
                        }
                        if(jb.has("pk_date")){
                            String pk_date = jb.getString("pk_date");
                            pkInfoBean.pk_date = pk_date;
                        }
                        if(jb.has("result")){
                            int result = jb.getInt("result");
                            pkInfoBean.result = result;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                i.putExtra("pkinfo",pkInfoBean);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent for the
                // same activity and request code, so tapping opens the latest result.
                PendingIntent intent = PendingIntent.getActivity(this, 8, i, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(intent);
                builder.setContent(remoteView);
                builder.setSmallIcon(R.drawable.about_logo);
                Notification notification = builder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 11 means a newer result replaces any result notification still showing.
                notificationManager.notify(11, notification);
                break;
        }
    }
}
