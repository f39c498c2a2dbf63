/*
 * Shows a weekly friends ranking for type 1 under a header that reports the user's standing, then
 * loads one native ad that SaverAdListener inserts just above the current user's row. onCreate
 * sets up the views, gives SaverRankAdapter the entries list and calls initData, which requests
 * the ranking and fills entries in its callback. onCreate sets the error text once and the failure
 * branch reuses it; tapping that text runs initData again.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.SharedPrefsProvider;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.manager.RequestCallback;
import com.fentedex.battery.sns.bean.RankEntry;
import com.fentedex.battery.sns.bean.RankUser;
import com.fentedex.battery.sns.client.DeviceDataClient;
import com.fentedex.battery.sns.model.adapter.SaverRankAdapter;
import unnamed.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeekSaverRankActivity extends BaseActivity {

    private View backButton;

    private View     dataView;
    private View     loadingLayout;
    private TextView errorInfo;

    private ListView rankList;
    private SaverRankAdapter rankAdapter;
    /**
     * Rows for SaverRankAdapter; the load callback appends to it and the ad listener may insert
     * one ad row, each followed by notifyDataSetChanged.
     */
    private List<RankEntry> entries;
    /**
     * Lives in the list header, not the activity layout, and is filled from my_data.
     */
    private TextView contentText;

    private RequestQueue requestQueue;

    /**
     * Current ad; SaverAdListener ignores callbacks for any other.
     */
    private NativeAd adView;

    private long lastTime = 0;

    /**
     * Puts the screen in its loading state and sends the ranking request; the callback applies the
     * results, so the views found in onCreate must be set first.
     */
    public void initData() {
        dataView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        rankList.setVisibility(View.GONE);
        errorInfo.setVisibility(View.GONE);

        SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
        // The saved friend_info_deviceid is expanded into the device_ids string and devices map
        // for the request; if none is saved an empty string is passed.
        Map<String, Object> defaultSettings = DeviceDataClient.getUserDeviceInfo(sp.getString("friend_info_deviceid", ""));
        String deviceId = (String) defaultSettings.get("device_ids");
        Map<String, Object> userDevices = (Map<String, Object>) defaultSettings.get("devices");

        // 获取好友省电排行
        DeviceDataClient.getWeekFriendsRank(
                WeekSaverRankActivity.this,
                requestQueue,
                deviceId,
                userDevices,
                1,
                WeekSaverRankActivity.this,
                new RequestCallback<Map>() {
                    @Override
                    public void onSuccess(Map map) {
                        RankUser myData = (RankUser) map.get("my_data");
                        List<RankUser> allData = (ArrayList<RankUser>) map.get("sort_data");
                        if (allData != null && allData.size() > 0) {
                            // The header argument is the entry count minus my_data.rank: 12
                            // entries with rank 5 give 7. Because of Integer.valueOf, the rank
                            // must be a whole number.
                            contentText.setText(getResources().getString(R.string.head_fragment_power_content, allData.size() - Integer.valueOf(myData.rank)));
                            String fbId = BatteryUtils.getMyFbid(WeekSaverRankActivity.this);
                            String deviceId = AppInfo.getAndroidID(WeekSaverRankActivity.this);
                            for (int i = 0; i < allData.size(); i++) {
                                RankEntry entry = new RankEntry(allData.get(i));
                                // Both fbId and androidId must match this device's values for the
                                // row to be marked as the user's.
                                if (entry.user.fbId.equals(fbId) && entry.user.androidId.equals(deviceId)) {
                                    entry.isMe = true;
                                }
                                entries.add(entry);
                            }
                            entries.size();

                            rankList.setVisibility(View.VISIBLE);
                            rankAdapter.notifyDataSetChanged();
                            loadingLayout.setVisibility(View.GONE);

                            // Requested only after rows are in place, because the listener
                            // positions the ad by the isMe row.
                            adView = new NativeAd(WeekSaverRankActivity.this, "YOUR_PLACEMENT_ID");
                            adView.setAdListener(new SaverAdListener());

                            adView.loadAd(NativeAd.MediaCacheFlag.ALL);
                        } else {
                            // With no rows, the data view, loading layout and list are hidden and
                            // the no-data text is shown.
                            dataView.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            rankList.setVisibility(View.GONE);
                            errorInfo.setVisibility(View.VISIBLE);
                            errorInfo.setText(getString(R.string.no_consume_data));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // No text is set here, so errorInfo shows whatever it last held: the HTML
                        // error set in onCreate, or the no-data text if an earlier load came back
                        // empty.
                        loadingLayout.setVisibility(View.GONE);
                        dataView.setVisibility(View.GONE);
                        errorInfo.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_saver_rank);

        // Created before SaverRankAdapter, which takes the same queue.
        requestQueue = Volley.newRequestQueue(this);

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView img_back = (TextView) findViewById(R.id.img_back);
        BatteryUtils.setSvg(img_back, this, R.xml.back_icon, 24);

        dataView = findViewById(R.id.data_view);
        loadingLayout = findViewById(R.id.loading_layout);
        errorInfo =(TextView) findViewById(R.id.error_info);
        // Set once up front so the failure branch has text to show.
        errorInfo.setText(Html.fromHtml(getString(R.string.ranking_list_error)));
        errorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        // The header is inflated without a parent and added to the list, so it scrolls with the
        // rows at ListView position 0.
        View headerView = this.getLayoutInflater().inflate(R.layout.headview_fank_saver, null);
        BatteryUtils.setSvg((ImageView) headerView.findViewById(R.id.header_img), this, R.xml.cers_icon, 24);
        contentText = (TextView) headerView.findViewById(R.id.text_content);
        rankList = (ListView) findViewById(R.id.rank_list);
        rankList.addHeaderView(headerView);
        entries = new ArrayList<RankEntry>();
        rankAdapter = new SaverRankAdapter(WeekSaverRankActivity.this,
                entries, false, requestQueue);
        rankList.setAdapter(rankAdapter);
        rankAdapter.setScrollToEndAction(new SaverRankAdapter.ScrollToEndListener() {
            @Override
            public void onScrollToEnd() {
            }
        });
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancels Volley requests tagged with this activity, so none deliver after it is
        // destroyed.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
        super.onDestroy();
    }

    /**
     * Native ad callbacks; only onAdLoaded acts, changing entries and notifying the adapter.
     */
    final class SaverAdListener implements AdListener {

        @Override
        public void onError(Ad ad, AdError error) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Skips callbacks for an ad other than adView, and any that arrive while the activity
            // is finishing.
            if (adView == null || adView != ad || isFinishing()){
                return;
            }
            if (entries != null && entries.size() > 0) {
                int index = -1;
                // Finds the first isMe row from the top; an ad row before it makes the method
                // return, so no second ad is added and the touch listener is not set again.
                for (int i = 0; i < entries.size(); i++) {
                    RankEntry entry = entries.get(i);

                    // 如果已经存在被添加的广告则不再添加
                    if (entry.nativeAd != null) {
                        return;
                    }
                    if (entry.isMe) {
                        index = i;
                        break;
                    }
                }
                // the ad goes right before the current user's entry
                if (index >= 0) {
                    // Inserting at the user's index shifts that row down one; for example, index 0
                    // turns [Me, A] into [ad, Me, A]. No isMe row means no ad.
                    RankEntry adEntry = new RankEntry();
                    adEntry.nativeAd = adView;
                    entries.add(index, adEntry);
                    rankAdapter.notifyDataSetChanged();
                }
            }
            // Returning false leaves the touch unconsumed, so the ad view keeps its own handling.
            adView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.getId();
                    }
                    return false;
                }
            });
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
