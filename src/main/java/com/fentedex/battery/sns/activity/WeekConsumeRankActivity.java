/*
 * Shows the weekly friends ranking for type 3 in a plain list and, once rows are present, loads
 * one native ad that ConsumeAdListener places above the current user's row. onCreate wires the
 * views and ConsumeRankAdapter over the entries list, then initData requests the ranking from
 * DeviceDataClient and fills entries in the callback. Unlike the sibling ranking screens, it fills
 * no summary header and never reads my_data. The error text also works as a reload button.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.SharedPrefsProvider;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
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
import com.fentedex.battery.sns.model.adapter.ConsumeRankAdapter;
import unnamed.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeekConsumeRankActivity extends BaseActivity {
    private View     backButton;

    private View     dataView;
    private View     loadingLayout;
    private TextView errorInfo;

    private ListView          rankList;
    private ConsumeRankAdapter rankAdapter;
    /**
     * Shared between this activity and ConsumeRankAdapter; the callback and the ad listener both
     * add to it and then notify the adapter.
     */
    private List<RankEntry>   entries;

    private RequestQueue      requestQueue;

    /**
     * Latest ad created after a successful load; ConsumeAdListener drops callbacks from any other
     * ad.
     */
    private NativeAd     adView;
    private long    lastTime = 0;

    /**
     * Resets the screen to its loading state, then requests the ranking; all later view changes
     * happen in the callback, so the views from onCreate must already be set.
     */
    public void initData() {
        dataView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        rankList.setVisibility(View.GONE);
        errorInfo.setVisibility(View.GONE);

        SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
        // device_ids and devices come from the device id saved under friend_info_deviceid; an
        // empty string goes in if none is saved.
        Map<String, Object> defaultSettings = DeviceDataClient.getUserDeviceInfo(sp.getString("friend_info_deviceid", ""));
        String deviceId = (String) defaultSettings.get("device_ids");
        Map<String, Object> userDevices = (Map<String, Object>) defaultSettings.get("devices");

        DeviceDataClient.getWeekFriendsRank(
                this,
                requestQueue,
                deviceId,
                userDevices,
                3,
                this,
                new RequestCallback<Map>() {
                    @Override
                    public void onSuccess(Map response) {
                        // Only sort_data is read: with entries the list is shown, otherwise the
                        // no-data text replaces the whole data view.
                        List<RankUser> allData = (ArrayList<RankUser>) response.get("sort_data");
                        if (allData != null && allData.size() > 0) {
                            String fbId = BatteryUtils.getMyFbid(WeekConsumeRankActivity.this);
                            String deviceId = AppInfo.getAndroidID(WeekConsumeRankActivity.this);
                            for (int i = 0; i < allData.size(); i++) {
                                RankEntry entry = new RankEntry(allData.get(i));
				                // Marks the current user only when both fbId and androidId equal
				                // this device's values.
				                if (entry.user.fbId.equals(fbId) && entry.user.androidId.equals(deviceId)) {
					                entry.isMe = true;
				                }
                                entries.add(entry);
                            }

                            loadingLayout.setVisibility(View.GONE);
                            rankList.setVisibility(View.VISIBLE);
                            rankAdapter.notifyDataSetChanged();

                            // The ad is created only after rows exist, since its placement depends
                            // on the isMe row.
                            adView = new NativeAd(WeekConsumeRankActivity.this, "YOUR_PLACEMENT_ID");
                            adView.setAdListener(new ConsumeAdListener());
                            adView.loadAd(NativeAd.MediaCacheFlag.ALL);
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            dataView.setVisibility(View.GONE);
                            errorInfo.setText(getString(R.string.no_consume_data));
                            errorInfo.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // Failure hides the data view and shows the HTML error string; tapping it
                        // calls initData again.
                        loadingLayout.setVisibility(View.GONE);
                        dataView.setVisibility(View.GONE);
                        errorInfo.setText(Html.fromHtml(getString(R.string.ranking_list_error)));
                        errorInfo.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_consume_rank);

        TextView img_back = (TextView) findViewById(R.id.img_back);
        BatteryUtils.setSvg(img_back, this, R.xml.back_icon, 24);

        // Must exist before the adapter is built, because the adapter receives this queue.
        requestQueue = Volley.newRequestQueue(this);

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dataView = findViewById(R.id.data_view);
        loadingLayout = findViewById(R.id.loading_layout);
        errorInfo =(TextView) findViewById(R.id.error_info);
        errorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });

        // footer_8dp is inflated and added as the list header, so it sits above every row at
        // ListView position 0.
        View headerView = this.getLayoutInflater().inflate(R.layout.footer_8dp, null);
        rankList = (ListView) findViewById(R.id.rank_list);
        rankList.addHeaderView(headerView);
        entries = new ArrayList<RankEntry>();
        rankAdapter = new ConsumeRankAdapter(WeekConsumeRankActivity.this, entries, requestQueue);
        rankList.setAdapter(rankAdapter);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Drops pending Volley requests tagged with this activity before it is destroyed.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }

        super.onDestroy();
    }

    /**
     * Handles the native ad's callbacks; only onAdLoaded acts, editing entries and notifying the
     * adapter.
     */
    final class ConsumeAdListener implements AdListener {

        @Override
        public void onError(Ad ad, AdError error) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Ignores any ad other than the current adView, and any load that finishes while the
            // activity is being torn down.
            if (adView == null || adView != ad || isFinishing()){
                return;
            }

            if (entries != null && entries.size() > 0) {
                int index = -1;
                // Walks from the top to the first isMe row; an ad row met on the way ends the
                // method at once, which also skips the touch listener.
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
                    // Inserting at the user's index moves that row down: for [A, Me, B] the index
                    // is 1 and the list becomes [A, ad, Me, B]. Without an isMe row nothing is
                    // added.
                    RankEntry adEntry = new RankEntry();
                    adEntry.nativeAd = adView;
                    entries.add(index, adEntry);
                    rankAdapter.notifyDataSetChanged();
                }
            }
            // Returning false leaves touches unconsumed, so the ad view still handles them.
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
