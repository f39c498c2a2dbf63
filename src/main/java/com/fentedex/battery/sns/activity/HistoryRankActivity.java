/*
 * Shows a history of daily battery reports as three ranked tabs (consumption, saver time, cers)
 * and links the user to a social login so friend device data can be fetched. onCreate only wires
 * views and binds to PowerBatteryRemoteService. The report list, the three ReportFragment pages,
 * the slider under the tabs and the login callback are all built in onServiceConnected, once the
 * binder arrives. Each page change slides the indicator and calls showRank, which recomputes the
 * summary from the shared reportList. After a login, requestFBFriendData uploads the user id, then
 * requestFriendDeviceID stores and broadcasts the merged friend device list.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.SharedPrefsProvider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import unnamed.IBatteryService;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity2;
import com.fentedex.battery.manager.RequestCallback;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.bean.DailyReportInfo;
import com.fentedex.battery.sns.client.DeviceDataClient;
import com.fentedex.battery.sns.facebook.FacebookHelper;
import com.fentedex.battery.sns.facebook.FbIdSender;
import com.fentedex.battery.sns.fragment.ReportFragment;
import com.fentedex.battery.sns.model.adapter.HistoryPagerAdapter;
import com.fentedex.battery.sns.model.database.CenterMessageBean;
import unnamed.DeviceInfo;
import unnamed.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab clicks go through onClick to the ViewPager, and the pager's page listener, not the click,
 * refreshes the summary.
 */
public class HistoryRankActivity extends BaseActivity2 implements View.OnClickListener {

    private TextView titleText, noDataText, beatFriendText, joinCountText, maxUsageText, winCountText, maxUnitText, maxContentText, circleRankText;
    private View titleBar, backButton, rankingLayout;
    private TextView consumeTab, saverTab, cersTab;
    private ViewPager viewPager;
    private ReportFragment consumeFragment, saverFragment, cersFragment;
    private RequestQueue requestQueue;
    /**
     * Filled only in onServiceConnected and handed to all three fragments; showRank reads its last
     * element as the latest report.
     */
    private ArrayList<DailyReportInfo> reportList = new ArrayList<DailyReportInfo>();
    private HistoryPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    ImageView sliderImage;
    /**
     * Width of one tab, the screen width divided by the page count, set in onServiceConnected; it
     * is zero until then.
     */
    int pageWidth;
    /**
     * Holds two meanings in turn: first the slider's centering inset inside a tab, then the x
     * target of the last slide animation.
     */
    int sliderOffset;
    private int sliderWidth;
    RelativeLayout loginLayout;
    private LoginButton loginButton;
    /**
     * Being static, the last selected page is shared by every instance of this activity and
     * outlives it; onPageSelected uses it as the start of the slide.
     */
    protected static int currentPosition;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    private IBatteryService remoteService;

    /**
     * Created in onCreate before any login can start, because onActivityResult forwards results to
     * it.
     */
    private CallbackManager callbackManager;
    private LinearLayout pagerManagerLayout;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the login button callback, registered in onServiceConnected,
        // receive the outcome of the login screen.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be initialized before the CallbackManager is created and before the layout
        // holding the LoginButton is inflated; the check keeps it to one initialization per
        // process.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_history_rank);
        // One queue per activity; onDestroy cancels its pending requests by tag.
        requestQueue = Volley.newRequestQueue(this);
        titleBar = findViewById(R.id.his_rank_title);
        BatteryUtils.setSvg((TextView) (titleBar.findViewById(R.id.image_back_center)), this, R.xml.back_icon, 24f);
        titleText = (TextView) (titleBar.findViewById(R.id.tv_center_title));
        titleText.setText(getResources().getString(R.string.history_data_page));
        backButton = (View) (titleBar.findViewById(R.id.img_back_icon));
        backButton.setOnClickListener(this);
        noDataText = (TextView) (findViewById(R.id.history_no_data));
        rankingLayout = findViewById(R.id.ranking_layout);
        beatFriendText = (TextView) (findViewById(R.id.tv_beat_friend));
        joinCountText = (TextView) (findViewById(R.id.tv_join_count));
        maxUsageText = (TextView) (findViewById(R.id.tv_max_usage));
        winCountText = (TextView) (findViewById(R.id.tv_win_count));
        maxUnitText = (TextView) (findViewById(R.id.tv_max_unit));
        maxContentText = (TextView) (findViewById(R.id.text_max_content));
        circleRankText = (TextView) (findViewById(R.id.history_tv_circle_rank));

        consumeTab = (TextView) (findViewById(R.id.consume_txt_fm));
        consumeTab.setOnClickListener(this);
        saverTab = (TextView) (findViewById(R.id.saver_txt_fm));
        saverTab.setOnClickListener(this);
        cersTab = (TextView) (findViewById(R.id.cers_txt_fm));
        cersTab.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.history_viewpager);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Whether this permission is granted later decides if requestFBFriendData can ask for the
        // friends field.
        loginButton.setReadPermissions("user_friends");
        loginLayout = (RelativeLayout) findViewById(R.id.login_relat);
        Intent intent = new Intent(this, PowerBatteryRemoteService.class);
        // Binding is asynchronous, so report data, the pager and the slider do not exist until
        // remoteConnection.onServiceConnected runs; code in onCreate must not touch them.
        bindService(intent, remoteConnection, BIND_AUTO_CREATE);
        findViewById(R.id.img_back_icon).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.cancelAll(this);
        if (remoteConnection != null)
            unbindService(remoteConnection);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_icon:
                onBackPressed();
                break;
            case R.id.consume_txt_fm:
                // Changing the item fires onPageSelected, which moves the slider and refreshes the
                // summary; choosing the page already shown fires nothing.
                viewPager.setCurrentItem(0);
                break;

            case R.id.saver_txt_fm:
                viewPager.setCurrentItem(1);
                break;

            case R.id.cers_txt_fm:
                viewPager.setCurrentItem(2);
                break;
        }
    }


    /**
     * Counts the reports whose circleRanking is 1, the days ranked first, for the consume tab;
     * returns 0 for an empty list.
     */
    private int countConsumeWins() {
        int days = 0;
        if (reportList != null && reportList.size() > 0) {
            DailyReportInfo userInfo;
            for (int i = 0, length = reportList.size(); i < length; i++) {
                userInfo = reportList.get(i);
                if (1 == userInfo.circleRanking) {
                    days++;
                }
            }
        }
        return days;
    }

    /**
     * Counts the reports whose saverRanking is 1, for the saver tab; returns 0 for an empty list.
     */
    private int countSaverWins() {
        int days = 0;
        if (reportList != null && reportList.size() > 0) {
            DailyReportInfo userInfo;
            for (int i = 0, length = reportList.size(); i < length; i++) {
                userInfo = reportList.get(i);
                if (1 == userInfo.saverRanking) {
                    days++;
                }
            }
        }
        return days;
    }

    /**
     * Counts the reports whose cersRanking is 1, for the cers tab; returns 0 for an empty list.
     */
    private int countCersWins() {
        int days = 0;
        if (reportList != null && reportList.size() > 0) {
            DailyReportInfo userInfo;
            for (int i = 0, length = reportList.size(); i < length; i++) {
                userInfo = reportList.get(i);
                if (1 == userInfo.cersRanking) {
                    days++;
                }
            }
        }
        return days;
    }

    /**
     * Largest saveTime over all reports, truncated to int. It returns 0 when the list is empty or
     * no value is above 0. Example: 45, 150 and 90 give 150.
     */
    private int maxSaverTime() {
        int maxTime = 0;
        if (reportList != null && reportList.size() > 0) {
            for (int i = 0, length = reportList.size(); i < length; i++) {
                if (maxTime < reportList.get(i).deviceData.saveTime) {
                    maxTime = (int) reportList.get(i).deviceData.saveTime;
                }
            }
        }

        return maxTime;
    }

    /**
     * Parses each cers string with Double.valueOf and keeps the largest, truncated: "12.7" and
     * "30.9" give 30. A string that does not parse throws out of this method. The start value of 0
     * means negative values never win.
     */
    private int maxCersValue() {
        int max = 0;
        if (reportList != null && reportList.size() > 0) {
            for (int i = 0, length = reportList.size(); i < length; i++) {
                if (max < Double.valueOf(reportList.get(i).deviceData.cers)) {
                    max = Double.valueOf(reportList.get(i).deviceData.cers).intValue();
                }
            }
        }

        return max;
    }


    /**
     * Recolors the tabs and fills the summary for page 0, 1 or 2; any other value changes nothing.
     * The numbers need at least one report, so with an empty list only colors, background and
     * labels change.
     */
    private void showRank(int position) {
        switch (position) {
            case 0:
                consumeTab.setTextColor(getResources().getColor(R.color.text_level0));
                saverTab.setTextColor(getResources().getColor(R.color.text_level50));
                cersTab.setTextColor(getResources().getColor(R.color.text_level50));
                rankingLayout.setBackgroundResource(R.drawable.oval_consme_bg);
                maxContentText.setText(getResources().getString(R.string.maximumUsage));
                maxUnitText.setText("mAh");
                if (reportList != null && reportList.size() > 0) {
                    // Friends beaten is the count of entries in the latest report's usageRank
                    // minus the user's rank; 5 entries and rank 2 shows 3.
                    beatFriendText.setText(String.valueOf(reportList.get(reportList.size() - 1).usageRank.size() - reportList.get(reportList.size() - 1).circleRanking));
                    double maxConsumption = 0d;
                    if (reportList != null && reportList.size() > 0) {
                        for (int i = 0; i < reportList.size(); i++) {
                            // Empty usage strings are skipped; every other value must parse as a
                            // double.
                            if (!TextUtils.isEmpty(reportList.get(i).deviceData.usage) && maxConsumption < Double.valueOf(reportList.get(i).deviceData.usage))
                                maxConsumption = Double.valueOf(reportList.get(i).deviceData.usage);

                        }
                    }
                    // Values over 1000 lose their decimals, so 1234.56 shows 1234, while 856.5 is
                    // shown as 856.5.
                    if (maxConsumption > 1000) {
                        maxUsageText.setText("" + (int) maxConsumption);
                    } else {
                        maxUsageText.setText(String.valueOf(maxConsumption));
                    }
                    winCountText.setText("" + countConsumeWins());
                    // Number of days that have a report.
                    joinCountText.setText("" + reportList.size());
                    // DeviceDataClient turns the latest report's numeric rank into its display
                    // text.
                    circleRankText.setText("" + DeviceDataClient.changeInt2Rank(reportList.get(reportList.size() - 1).circleRanking));
                }
                break;
            case 1:
                consumeTab.setTextColor(getResources().getColor(R.color.text_level50));
                saverTab.setTextColor(getResources().getColor(R.color.text_level10));
                cersTab.setTextColor(getResources().getColor(R.color.text_level50));
                rankingLayout.setBackgroundResource(R.drawable.oval_green_bg);
                maxContentText.setText(getResources().getString(R.string.maxsaver));
                if (reportList != null && reportList.size() > 0) {
                    beatFriendText.setText(String.valueOf(reportList.get(reportList.size() - 1).usageRank.size() - reportList.get(reportList.size() - 1).saverRanking));
                    int maxTime = maxSaverTime();
                    // Times above 60 seconds are shown in whole minutes by integer division, so
                    // 150 shows 2 minutes. Values of 60 or less stay in seconds, so 60 shows 60
                    // seconds.
                    if (maxTime > 60) {
                        maxUsageText.setText("" + (maxTime / 60));
                        maxUnitText.setText(getResources().getString(R.string.time_minute));
                    } else {
                        maxUsageText.setText(String.valueOf(maxTime));
                        maxUnitText.setText(getResources().getString(R.string.time_second));
                    }
                    winCountText.setText("" + countSaverWins());
                    joinCountText.setText("" + reportList.size());
                    circleRankText.setText("" + DeviceDataClient.changeInt2Rank(reportList.get(reportList.size() - 1).saverRanking));
                }
                break;
            case 2:
                consumeTab.setTextColor(getResources().getColor(R.color.text_level50));
                saverTab.setTextColor(getResources().getColor(R.color.text_level50));
                cersTab.setTextColor(getResources().getColor(R.color.text_level10));
                rankingLayout.setBackgroundResource(R.drawable.oval_cers_bg);
                maxContentText.setText(getResources().getString(R.string.maxcers));
                maxUnitText.setText(getResources().getString(R.string.unit_mg));
                if (reportList != null && reportList.size() > 0) {
                    // Same beaten-count rule, with the size of usageRank taken as the number of
                    // entrants.
                    beatFriendText.setText(String.valueOf(reportList.get(reportList.size() - 1).usageRank.size() - reportList.get(reportList.size() - 1).cersRanking));
                    maxUsageText.setText("" + maxCersValue());
                    winCountText.setText("" + countCersWins());
                    joinCountText.setText("" + reportList.size());
                    circleRankText.setText("" + DeviceDataClient.changeInt2Rank(reportList.get(reportList.size() - 1).cersRanking));
                }
                break;
        }
    }


    /**
     * Returns true both for an array with no elements and for text that is not a JSON array, such
     * as "[]" or an object string. Only a parsed array with at least one element gives false.
     */
    private static boolean isEmptyJsonArray(String resultStr) {
        boolean isEmpty = true;
        try {
            JSONArray jsonArray = new JSONArray(resultStr);
            if (jsonArray != null && jsonArray.length() > 0) {
                isEmpty = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEmpty;
    }


    /**
     * Does nothing without a current access token. Otherwise it asks the helper for the user's
     * profile, including the friends field only when user_friends was granted.
     */
    public void requestFBFriendData(final Context context) {
        final FacebookHelper facebookHelper = new FacebookHelper(context);
        if (AccessToken.getCurrentAccessToken() != null) {
            String[] permitsStr = null;
            if (facebookHelper.isExistFBPermission("user_friends")) {
                permitsStr = new String[]{"friends", "name"};
            } else {
                permitsStr = new String[]{"name"};
            }
            facebookHelper.getFBUserInfo(new FacebookHelper.FacebookUserInfoCallback() {

                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        // The friend ids plus the user's own id are joined into the string that
                        // requestFriendDeviceID later sends.
                        List<String> fblist = FacebookHelper.getFBIDList(object);
                        String fbid = object.getString("id");
                        fblist.add(fbid);
                        final String fidString = FacebookHelper.getFidString(fblist);


                        // This stored flag limits the id upload to one success; after it is set,
                        // this path no longer calls requestFriendDeviceID.
                        boolean sendFbIdFinish = SharedPrefsProvider.getLocalStatShared(HistoryRankActivity.this)
                                .getBoolean("send_facebook_id_finished", false);
                        if (!sendFbIdFinish) {
                            String user_name = object.getString("name");
                            double batteryCapacity = DeviceUtils.getBatteryCapacity((PBApplication) getApplication());
                            FbIdSender.getInstance(HistoryRankActivity.this).sendFbIdToServer(requestQueue, fbid, user_name, batteryCapacity, HistoryRankActivity.this, new RequestCallback() {
                                @Override
                                public void onFailure(int errcode, String errmsg) {
                                }

                                @Override
                                public void onSuccess(Object obj) {
                                    // The flag is written only after the server accepts the id, so
                                    // a failed upload is tried again on the next call.
                                    SharedPrefsProvider.getLocalStatShared(context).edit()
                                            .putBoolean("send_facebook_id_finished", true).commit();

                                    requestFriendDeviceID(fidString, HistoryRankActivity.this);
                                }
                            });

                        }
                        // Stored on every successful profile fetch, whether or not the upload ran;
                        // requestFriendDeviceID reads the name and id back from this entry.
                        SharedPrefsProvider.getLocalStatShared(context)
                                .edit()
                                .putString("friend_info_fb", object.toString())
                                .commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onfail(String errstr) {

                }
            }, permitsStr);
        }
    }

    /**
     * Fetches friend device data for the joined id string. An empty or unparsable response leaves
     * the stored data untouched. Otherwise the list, with this device appended when absent, is
     * saved, broadcast within the app and timestamped.
     */
    public void requestFriendDeviceID(final String fidString, final Context context) {
        DeviceDataClient.getFriendsDeviceData(this, requestQueue, fidString, SharedPrefsProvider.getLocalStatShared(this), this, new RequestCallback<String>() {
            @Override
            public void onFailure(int errcode, String errmsg) {
            }

            @Override
            public void onSuccess(String obj) {
                String extraDeviceidFriendInfo = obj;
                // The presence check below is a substring match of the android ID against the raw
                // response text, not a lookup by field.
                if (!isEmptyJsonArray(obj)) {
                    JSONArray jsonArray = null;

                    // append this device when the server list does not contain it yet
                    if (!extraDeviceidFriendInfo.contains(AppInfo.getAndroidID(context))) {

                        try {
                            // If the stored profile cannot be parsed, the catch sets jsonArray to
                            // null and the raw server response is kept unchanged.
                            String facebookFriendInfoStr = SharedPrefsProvider.getLocalStatShared(context).getString("friend_info_fb", "");

                            double batteryCapacity = DeviceUtils.getBatteryCapacity((PBApplication) HistoryRankActivity.this.getApplication());
                            // Cumulative saved time comes from a separate preferences file and
                            // defaults to 0.
                            long userTime = HistoryRankActivity.this.getSharedPreferences("total_save_time_sf", Context.MODE_PRIVATE).getLong("total_save_time", 0L);
                            JSONObject facebookObj = new JSONObject(facebookFriendInfoStr);
                            String fb_name = "";
                            if (facebookObj.has("name"))
                                fb_name = facebookObj.getString("name");
                            String fb_friend_id = "";
                            if (facebookObj.has("id"))
                                fb_friend_id = facebookObj.getString("id");

                            jsonArray = new JSONArray(obj);
                            JSONObject userInfoObj = new JSONObject();
                            userInfoObj.put("android_id", AppInfo.getAndroidID(context));
                            // avg_power is a fixed 1000 for this device's own entry.
                            userInfoObj.put("avg_power", 1000);
                            userInfoObj.put("battery", batteryCapacity);
                            userInfoObj.put("cumulative_save_time", userTime);
                            userInfoObj.put("fb_id", fb_friend_id);
                            userInfoObj.put("model_code", DeviceInfo.getDeviceModel());
                            userInfoObj.put("nickname", fb_name);
                            jsonArray.put(userInfoObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonArray = null;
                        }
                    }
                    // jsonArray is non-null only when this device was appended successfully;
                    // otherwise the server text is stored as it came.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        extraDeviceidFriendInfo = jsonArray.toString();
                    }
                    SharedPrefsProvider.getLocalStatShared(context)
                            .edit()
                            .putString("friend_info_deviceid", extraDeviceidFriendInfo)
                            .commit();
                    // setPackage limits delivery of the broadcast to receivers in this app.
                    Intent intent = new Intent("syn_deviceid_friend_info");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("extra_deviceid_friend_info", extraDeviceidFriendInfo);
                    context.sendBroadcast(intent);
                    // Records when the friend device list was last refreshed.
                    SharedPrefsProvider.getLocalStatShared(context)
                            .edit()
                            .putLong("time_request_android_id", System.currentTimeMillis()).commit();
                }
            }
        });
    }

    /**
     * Drives all data loading and page setup; it runs on the main thread once the bind started in
     * onCreate completes.
     */
    public ServiceConnection remoteConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);

            try {
                String androidId = AppInfo.getAndroidID(HistoryRankActivity.this);
                // The friend device info saved by requestFriendDeviceID is parsed and its
                // "devices" map is used while parsing each report.
                Map friendInfoMap = (Map) DeviceDataClient.getUserDeviceInfo(SharedPrefsProvider.getLocalStatShared(HistoryRankActivity.this).getString("friend_info_deviceid", "")).get("devices");

                // locally stored daily report messages (type 1)
                List<CenterMessageBean> dailyReportInfoList = remoteService.findCenterMessageByType(1);

                // Each message's content is parsed against the friend map, and a report missing
                // deviceData or usageRank is dropped. An exception anywhere in this block stops
                // the loading and keeps the reports gathered so far.
                for (int i = 0; i < dailyReportInfoList.size(); i++) {
                    DailyReportInfo reportInfo = DeviceDataClient.getDailyReportInfo(androidId, dailyReportInfoList.get(i).content, friendInfoMap);
                    reportInfo.time = dailyReportInfoList.get(i).time;
                    if (reportInfo.deviceData != null && reportInfo.usageRank != null) {
                        reportList.add(reportInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty list only shows the no-data text; the pages are still built below.
            if (reportList != null && reportList.size() > 0) {
            } else {
                noDataText.setVisibility(View.VISIBLE);
            }

            pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
            // All three fragments receive the same list, and the string picks which metric each
            // one shows.
            consumeFragment = ReportFragment.newInstance(reportList, "consume");
            saverFragment = ReportFragment.newInstance(reportList, "saver");
            cersFragment = ReportFragment.newInstance(reportList, "cers");
            fragments.add(consumeFragment);
            fragments.add(saverFragment);
            fragments.add(cersFragment);
            pagerAdapter.setContents(fragments);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int location) {
                    // Slides the indicator from the old tab's x to the new one's: with pageWidth
                    // 360, moving from page 0 to page 2 animates from 0 to 720. setFillAfter keeps
                    // it at the end position.
                    int one = pageWidth * currentPosition;
                    sliderOffset = pageWidth * location;
                    TranslateAnimation animation = new TranslateAnimation(one, sliderOffset, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    sliderImage.startAnimation(animation);
                    // Stored after the animation starts, so the next change slides from this page.
                    currentPosition = location;
                    showRank(location);
                }
            });

            int count = fragments.size();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // A 1080 px wide screen with three pages gives 360 px per tab.
            pageWidth = dm.widthPixels / count;

            // Fills the summary for the initial page, because onPageSelected does not fire for the
            // page shown first.
            showRank(viewPager.getCurrentItem());

            // The login prompt is shown only while no access token exists.
            if (AccessToken.getCurrentAccessToken() == null) {
                loginLayout.setVisibility(View.VISIBLE);
            } else {
                loginLayout.setVisibility(View.GONE);
            }
            // A successful login hides the prompt and starts the friend data request; cancel and
            // error are ignored.
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    loginLayout.setVisibility(View.GONE);
                    requestFBFriendData(HistoryRankActivity.this);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {
                }
            });

            pagerManagerLayout = (LinearLayout) findViewById(R.id.pager_manager_layout);
            // The slider is built in code and added under the tabs; onPageSelected animates this
            // view.
            sliderImage = new ImageView(HistoryRankActivity.this);
            sliderImage.setImageResource(R.drawable.pager_slider);
            sliderImage.setScaleType(ImageView.ScaleType.MATRIX);

            // Two pixels narrower than a tab, which leaves one pixel on each side.
            sliderWidth = pageWidth - 2;
            // Horizontal scale that stretches the drawable to the slider width: a 358 px slider
            // over a 179 px wide bitmap gives 2.0.
            float W = (float) sliderWidth
                    / BitmapFactory.decodeResource(getResources(),
                    R.drawable.pager_slider).getWidth();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sliderWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            sliderImage.setLayoutParams(params);
            // 0x00786512: alpha is zero, so the background stays transparent
            sliderImage
                    .setBackgroundColor(7890194);
            pagerManagerLayout.addView(sliderImage,
                    params);

            // Centering inset inside the first tab: (360 - 358) / 2 = 1. The matrix shifts the
            // image by it and scales only in x.
            sliderOffset = (pageWidth - sliderWidth) / 2;
            if (sliderOffset > 0) {
                Matrix mx = new Matrix();
                mx.postTranslate(sliderOffset, 0);
                mx.preScale(W, 1);
                sliderImage.setImageMatrix(mx);
            }


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the binder; reports already loaded stay on screen.
            remoteService = null;
        }

    };
}
