/*
 * Shows a personal summary screen whose figures come from a bound battery service and from stored
 * preferences. onCreate sets up the title bar and binds PowerBatteryRemoteService. The figures are
 * filled in only when onServiceConnected runs, which first looks up the views and then sets the
 * profile picture and name from the stored Facebook JSON, the saved time, the consumption total
 * and the emission text. onDestroy unbinds the same connection. The static helpers turn raw
 * numbers into display text: seconds into an hours/minutes/seconds string with larger digits, and
 * mAh into a two-decimal mAh or Ah string.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.SharedPrefsProvider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;
import unnamed.IBatteryService;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.model.database.HistoryFriendListBean;
import com.fentedex.battery.util.CerUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity {
    /**
     * Set when the service connects and cleared on disconnect; it is used only inside
     * onServiceConnected.
     */
    private IBatteryService remoteService;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            // Must come first: the view fields stay null until initViews assigns them.
            initViews();
            try {
                profilePicture.setProfileId(getFriendId(PersonalCenterActivity.this));
                userNameView.setText(getFriendName(PersonalCenterActivity.this));
                // The same stored value is passed to formatTime, which reads it as seconds, and to
                // CerUtil.getCERs below.
                long totalTime = getTotalTime();
                saveTimeView.setText(formatTime(totalTime));

                // The displayed total is this service sum plus the consumeValue of the first
                // history item for today. A missing, blank or unparsable value adds 0. Example:
                // 1200.0 plus "300.5" gives 1500.5, shown as "1500.50mAh".
                double consume1 = remoteService.getConsumeSum();

                List<HistoryFriendListBean> lists = remoteService.findHistoryFriendItemByDate(new String[]{BatteryUtils.getDateStringForToday2()});
                double consume2 = 0.0;
                if(lists != null && lists.size() != 0){
                    String str = lists.get(0).consumeValue;
                    try {
                        if (!TextUtils.isEmpty(str))
                            consume2 = Double.valueOf(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                powerView.setText(formatConsume(consume2 + consume1));
                double latestAveragePower =  remoteService.getLatestAveragePower();
                emissionView.setText(CerUtil.getCERs(PersonalCenterActivity.this, getTotalTime(), latestAveragePower, 0.909));
            }catch(RemoteException e){e.printStackTrace();}
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    };
    private ProfilePictureView profilePicture;
    private TextView userNameView;
    private TextView powerView;
    private TextView saveTimeView;
    private TextView emissionView;
    private LinearLayout backIcon;

    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to two characters,
     * and picks the shortest form that fits. Example: 3725 gives "01H02Min05s", where digits at
     * 0-2, 3-5 and 8-10 are 20sp and "H", "Min" and "s" are 16sp.
     */
    private static SpannableString formatTime(long time2s) {

        long h, m, s;

        h = time2s / 3600;
        m = (time2s % 3600) / 60;
        s = (time2s % 3600) % 60;

        String shour, smin, ssec;

        if (h < 10) {
            shour = "0" + String.valueOf(h);
        } else {
            shour = String.valueOf(h);
        }
        if (m < 10) {
            smin = "0" + String.valueOf(m);
        } else {
            smin = String.valueOf(m);
        }
        if (s < 10) {
            ssec = "0" + String.valueOf(s);
        } else {
            ssec = String.valueOf(s);
        }

        SpannableString spannableString = null;
        // Examples: 0 gives "0s" with a 20sp "0"; 7 gives "07s" with a 20sp "07".
        if(m == 0 && h == 0){
            if(s == 0){
                spannableString  = new SpannableString("0s");
                spannableString .setSpan(new TypefaceSpan("sans-serif-light"), 0, spannableString .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString .setSpan(new AbsoluteSizeSpan(20, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString .setSpan(new AbsoluteSizeSpan(16, true), 1, spannableString .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                spannableString  = new SpannableString(ssec +"s");
                spannableString .setSpan(new TypefaceSpan("sans-serif-light"), 0, spannableString .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString .setSpan(new AbsoluteSizeSpan(20, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString .setSpan(new AbsoluteSizeSpan(16, true), 2, spannableString .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if(h == 0){
            // Example: 125 gives "02Min05s": "02" at 0-2 and "05" at 5-7 are 20sp, while "Min" at
            // 2-5 and "s" from 7 are 16sp.
            spannableString  = new SpannableString(smin + "Min" +ssec +"s");
            spannableString .setSpan(new TypefaceSpan("sans-serif-light"), 0, spannableString .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString .setSpan(new AbsoluteSizeSpan(20, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString .setSpan(new AbsoluteSizeSpan(16, true), 2, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString .setSpan(new AbsoluteSizeSpan(20, true), 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString .setSpan(new AbsoluteSizeSpan(16, true), 7, spannableString .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            spannableString  = new SpannableString(shour + "H" + smin + "Min" +ssec +"s");
            spannableString .setSpan(new TypefaceSpan("sans-serif-light"), 0, spannableString .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString .setSpan(new AbsoluteSizeSpan(20, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString .setSpan(new AbsoluteSizeSpan(16, true), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString .setSpan(new AbsoluteSizeSpan(20, true), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString .setSpan(new AbsoluteSizeSpan(16, true), 5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString .setSpan(new AbsoluteSizeSpan(20, true), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString .setSpan(new AbsoluteSizeSpan(16, true), 10, spannableString .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * At 100000 mAh or more the value is shown in Ah. Example: 123456 gives "123.46Ah", while
     * 950.5 gives "950.50mAh". Locale.ENGLISH keeps '.' as the decimal separator whatever the
     * device locale is.
     */
    private static String formatConsume(double consume) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
        df.applyPattern("0.00");
        if (consume >= 100000) {
            return df.format(consume / 1000.0) + "Ah";
        } else {
            return df.format(consume) + "mAh";
        }
    }

    private void initViews(){
        profilePicture = (ProfilePictureView) findViewById(R.id.facebook_loading_id);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        saveTimeView = (TextView) findViewById(R.id.tv_save);
        powerView = (TextView) findViewById(R.id.tv_power);
        emissionView = (TextView) findViewById(R.id.tv_emiss);
    }

    /**
     * Reads the JSON stored under "friend_info_fb". Returns "" when it is empty, malformed or has
     * no "name".
     */
    private static String getFriendName(Context context) {
        SharedPreferences sharedPreferences = SharedPrefsProvider.getLocalStatShared(context);
        String content = sharedPreferences.getString("friend_info_fb", "");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String name = jsonObject.getString("name");
                return name;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same stored JSON as getFriendName. An empty or malformed value, or one without "id", leaves
     * the result "".
     */
    private static String getFriendId(Context context) {
        SharedPreferences sharedPreferences = SharedPrefsProvider.getLocalStatShared(context);
        String content = sharedPreferences.getString("friend_info_fb", "");
        String id = "";
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                id = jsonObject.getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }


    /**
     * Reads from its own preferences file, separate from the one used for the friend info; it is 0
     * if nothing was ever saved.
     */
    public long getTotalTime() {
        SharedPreferences sf = getSharedPreferences("total_save_time_sf", MODE_PRIVATE);
        long timemill = sf.getLong("total_save_time", 0);
        return timemill;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        if(!FacebookSdk.isInitialized())
        {
            FacebookSdk.sdkInitialize(this);
        }

        // BIND_AUTO_CREATE starts the service if it is not running. Because the connection is
        // asynchronous, the views are filled only later in onServiceConnected.
        bindService(new Intent(PersonalCenterActivity.this, PowerBatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.personal_title);

        TextView back = (TextView) titleLayout.findViewById(R.id.image_back_center);

        BatteryUtils.setSvg(back, this, R.xml.back_icon, 24);

        TextView pb_center_title = (TextView) titleLayout.findViewById(R.id.tv_center_title);
        pb_center_title.setText(R.string.personalCenter);

        backIcon = (LinearLayout) titleLayout.findViewById(R.id.img_back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View achi_liner = findViewById(R.id.liner_Achievement);
        achi_liner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unbinds the same connection object that onCreate bound.
        unbindService(serviceConnection);
        super.onDestroy();
    }

}
