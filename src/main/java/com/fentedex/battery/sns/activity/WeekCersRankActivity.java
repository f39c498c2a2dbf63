/*
 * Shows a weekly friends ranking in a list with a summary header, then tries to load one native ad
 * and place it in that list. onCreate finds the views, builds CersRankAdapter over the entries
 * list and calls initData, which asks DeviceDataClient for the ranking and fills entries in its
 * callback. The NativeAd is created only after the ranking has arrived, and CersAdListener later
 * inserts it as an extra RankEntry just above the current user's row. Each branch switches the
 * loading, list and error views by hand, and tapping the error text runs initData again.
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
import com.fentedex.battery.sns.model.adapter.CersRankAdapter;
import unnamed.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeekCersRankActivity extends BaseActivity {

    private View backButton;

    private View dataView;
    private View loadingLayout;
    private TextView errorInfo;

    private ListView rankList;
    private CersRankAdapter rankAdapter;
    /**
     * Backing list owned by this activity and handed to CersRankAdapter; the load callback appends
     * to it and the ad listener may insert into it, each followed by notifyDataSetChanged.
     */
    private List<RankEntry> entries;

    /**
     * Lives inside the list header view, not the activity layout; it is filled from my_data when
     * the ranking arrives.
     */
    private TextView beatPercentText;

    private RequestQueue requestQueue;

    /**
     * The ad most recently created by initData; CersAdListener compares against it to ignore
     * callbacks for any other ad.
     */
    private NativeAd adView;

    private long lastTime = 0;

    /**
     * Starts or restarts a ranking load by showing the loading layout inside dataView, with the
     * list and error hidden, and then firing the request; every later view change happens in the
     * callback, so the views from onCreate must already be set.
     */
    public void initData() {
        dataView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        rankList.setVisibility(View.GONE);
        errorInfo.setVisibility(View.GONE);

        // DeviceDataClient turns the device id saved under friend_info_deviceid into the
        // device_ids string and devices map the request needs; when nothing is saved an empty
        // string is passed in.
        SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this);
        Map<String, Object> defaultSettings = DeviceDataClient.getUserDeviceInfo(sp.getString("friend_info_deviceid", ""));
        String deviceId = (String) defaultSettings.get("device_ids");
        Map<String, Object> userDevices = (Map<String, Object>) defaultSettings.get("devices");

        // The value 2 is the only argument that differs from the other weekly ranking screens in
        // this package, which pass 1 and 3.
        DeviceDataClient.getWeekFriendsRank(
                this,
                requestQueue,
                deviceId,
                userDevices,
                2,
                this,
                new RequestCallback<Map>() {
                    @Override
                    public void onSuccess(Map map) {
                        RankUser myData = (RankUser) map.get("my_data");
                        List<RankUser> allData = (ArrayList<RankUser>) map.get("sort_data");
                        if (allData != null && allData.size() > 0) {
                            // The header text gets the number of ranked users minus my_data.rank;
                            // for example, 10 entries with rank 3 give 7. The rank goes through
                            // Integer.valueOf, so it must hold a whole number.
                            beatPercentText.setText(getResources().getString(R.string.head_fragment_power_content, allData.size() - Integer.valueOf(myData.rank)));
                            String fbId = BatteryUtils.getMyFbid(WeekCersRankActivity.this);
                            String deviceId = AppInfo.getAndroidID(WeekCersRankActivity.this);
                            for (int i = 0; i < allData.size(); i++) {
                                RankEntry entry = new RankEntry(allData.get(i));
                                // A row is marked as the current user only when both fbId and
                                // androidId equal the values read for this device, so the same
                                // fbId on another device stays unmarked.
                                if (entry.user.fbId.equals(fbId) && entry.user.androidId.equals(deviceId)) {
                                    entry.isMe = true;
                                }
                                entries.add(entry);
                            }
                            loadingLayout.setVisibility(View.GONE);
                            rankList.setVisibility(View.VISIBLE);
                            rankAdapter.notifyDataSetChanged();

                            // The ad is requested only after rows exist, because onAdLoaded places
                            // it relative to the isMe row.
                            adView = new NativeAd(WeekCersRankActivity.this, "YOUR_PLACEMENT_ID");
                            adView.setAdListener(new CersAdListener());

                            // Loading is asynchronous; the result comes back through
                            // CersAdListener.
                            adView.loadAd(NativeAd.MediaCacheFlag.ALL);
                        } else {
                            // An empty or missing sort_data hides the whole data view and shows
                            // the no-data text instead of an empty list.
                            loadingLayout.setVisibility(View.GONE);
                            dataView.setVisibility(View.GONE);
                            errorInfo.setText(getString(R.string.no_consume_data));
                            errorInfo.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // On failure the error text comes from an HTML string resource; because
                        // errorInfo retries on click, this view also serves as the retry control.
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
        setContentView(R.layout.activity_week_cers_rank);

        // Created before the adapter because CersRankAdapter is given the same queue.
        requestQueue = Volley.newRequestQueue(this);

        TextView img_back = (TextView) findViewById(R.id.img_back);
        BatteryUtils.setSvg(img_back, this, R.xml.back_icon, 24);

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

        // The header is inflated without a parent and added to the ListView, so ListView position
        // 0 is this header and the adapter rows follow it.
        View headerView = this.getLayoutInflater().inflate(R.layout.headview_rank, null);
        BatteryUtils.setSvg((ImageView) headerView.findViewById(R.id.header_img), this, R.xml.cers_icon, 24);
        beatPercentText = (TextView) headerView.findViewById(R.id.tv_beat_percent);
        rankList = (ListView) findViewById(R.id.rank_list);
        rankList.addHeaderView(headerView);
        entries = new ArrayList<RankEntry>();
        rankAdapter = new CersRankAdapter(entries, WeekCersRankActivity.this, false, requestQueue);
        rankList.setAdapter(rankAdapter);
        rankAdapter.setScrollToEndAction(new CersRankAdapter.ScrollToEndListener() {
            @Override
            public void onScrollToEnd() {
            }
        });
        rankList.setVisibility(View.GONE);
        initData();
    }

    @Override
    protected void onDestroy() {
        // Volley's cancelAll(tag) drops pending requests tagged with this activity, so their
        // responses are not delivered to a destroyed screen.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
        super.onDestroy();
    }

    /**
     * Receives the native ad's callbacks; only onAdLoaded does anything, and it edits the
     * activity's entries list and adapter directly.
     */
    final class CersAdListener implements AdListener {

        @Override
        public void onError(Ad ad, AdError error) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Ignores results for an ad other than the current adView, and any result arriving
            // while the activity is finishing.
            if (adView == null || adView != ad || isFinishing()){
                return;
            }
            if (entries != null && entries.size() > 0) {
                int index = -1;
                // Scans from the top for the first isMe row; if an ad row comes before it, the
                // method returns early, which also skips setting the touch listener below.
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
                    // Inserting at the user's index pushes that row down one: rows [A, B, Me, C]
                    // become [A, B, ad, Me, C]. With no isMe row nothing is inserted.
                    RankEntry adEntry = new RankEntry();
                    adEntry.nativeAd = adView;
                    entries.add(index, adEntry);
                    rankAdapter.notifyDataSetChanged();
                }
            }
            // The touch listener returns false, so touches are not consumed and still reach the ad
            // view's own handling.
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
