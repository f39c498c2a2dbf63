/*
 * Shows a daily saver ranking built from the serialized RankUser list in the "saverRank" intent
 * extra, and marks as the current user any entry whose social id matches the id stored under
 * "friend_info_fb" and whose Android ID matches this device. onCreate wraps the users as RankEntry
 * items, adds two list headers and preinflates a native ad layout into the date header. onResume
 * asks for a new NativeAd only when one of three listed packages is installed and at least ten
 * minutes have passed since an ad was last shown. When that ad loads, SaverAdListener rebinds it
 * through inflateAd, which stamps lastAdTime.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.AppUtils;
import unnamed.SharedPrefsProvider;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.sns.facebook.FacebookHelper;
import com.fentedex.battery.sns.bean.RankEntry;
import com.fentedex.battery.sns.bean.RankUser;
import com.fentedex.battery.sns.model.adapter.SaverRankAdapter;
import unnamed.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EverydaySaverAvtivity extends BaseActivity implements OnClickListener {

    /**
     * Set once in onCreate from the "user_friends" permission check; it decides whether the
     * permission prompt row is shown.
     */
    private boolean hasFbPermission;
    /**
     * One RankEntry per RankUser, in intent order; this same list instance is handed to
     * SaverRankAdapter.
     */
    private List<RankEntry> rankItems = new ArrayList<RankEntry>();
    private ListView rankListView;
    private SaverRankAdapter rankAdapter;
    private List<RankUser> saverRanks;
    private TextView centerTitle;
    private LinearLayout backButton;
    private String date;
    private View dateHeader = null;
    private RequestQueue requestQueue;
    private LinearLayout adContainer;
    /**
     * Epoch millis of the last inflateAd call. At 0 the first qualifying onResume always requests
     * an ad.
     */
    private long lastAdTime = 0;
    private LinearLayout adLayout;

    /**
     * Holds the most recent ad request; SaverAdListener ignores callbacks from any other Ad
     * instance.
     */
    private NativeAd nativeAd;

    /**
     * Fills the ad views under adView from nativeAd and registers adView for clicks. lastAdTime is
     * stamped here, when the ad is shown, so the ten-minute throttle in onResume counts from
     * display rather than from the request.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        lastAdTime = System.currentTimeMillis();
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        // Hiding an empty body removes its row instead of leaving a blank gap.
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        // 强制Native广告大小和长宽比
        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        int coverWidth = coverImage.getWidth();
        int coverHeight = coverImage.getHeight();

        // 获取屏幕宽度和高度
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Media width is the full screen width minus 32 dp.
        int screenWidth = width - BatteryUtils.dpToPx(this, 4 * 8);

        // Example: a 1080x1920 screen at density 3 gives screenWidth 1080-96=984. A 1200x628 cover
        // scales to 984/1200*628=514.96, truncated to 514, under the cap of 1920/3=640. A 600x800
        // cover would scale to 1312 and be capped at 640.
        int imageHeight = (int) (1.0 * screenWidth / coverWidth * coverHeight); // 按比例缩放Banner到全屏宽度后的高度
        // 最多为屏幕高度的三分之一
        int layoutHeight = Math.min(imageHeight, height / 3);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, layoutHeight);

        nativeAdMedia.setLayoutParams(layoutParams); // 按广告屏幕宽度和比例重新设置广告高度
        nativeAdMedia.setNativeAd(nativeAd);

        // This local FrameLayout shadows the adLayout field; it is the frame inside adView that
        // takes the AdChoicesView pinned 24 dp square to its top right.
        FrameLayout adLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);
        AdChoicesView adChoicesView = new AdChoicesView(this, (NativeAd) nativeAd, true);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                BatteryUtils.dpToPx(this, 24), BatteryUtils.dpToPx(this, 24));
        fl.gravity = Gravity.TOP | Gravity.RIGHT;
        adLayout.addView(adChoicesView, fl);
        // Registration comes last, after every view is filled. SaverAdListener calls
        // unregisterView before reaching here, so the same layout can be bound again to a new ad.
        nativeAd.registerViewForInteraction(adView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everyday_saver);

        requestQueue = Volley.newRequestQueue(this);
        String fb_id = "";
        List<String> mFriendIds = new ArrayList<String>();
        List<String> mFriendNames = new ArrayList<String>();
        String myId = AppInfo.getAndroidID(EverydaySaverAvtivity.this);
        // Any failure while reading or parsing the stored JSON is printed and leaves fb_id at its
        // initial value.
        try {
            String syncInfo = SharedPrefsProvider.getLocalStatShared(EverydaySaverAvtivity.this).getString("friend_info_fb", "");
            JSONObject jObj = new JSONObject(syncInfo);
            fb_id = jObj.getString("id");

        } catch (Exception e) {
            e.printStackTrace();
        }

        FacebookHelper helper = new FacebookHelper(EverydaySaverAvtivity.this);
        hasFbPermission = helper.isExistFBPermission("user_friends");

        saverRanks = (ArrayList<RankUser>) getIntent().getSerializableExtra("saverRank");

        for (int i = 0; i < saverRanks.size(); i++) {
            RankUser rankUser = saverRanks.get(i);
            RankEntry entry = new RankEntry(rankUser);
            // An entry is marked as the current user only when both the social id and the Android
            // ID match.
            if (rankUser.fbId.equals(fb_id) && rankUser.androidId.equals(myId)) {
                entry.isMe = true;
            }
            rankItems.add(entry);
        }

        date = getIntent().getStringExtra("date");
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rankListView = (ListView) findViewById(R.id.lv_everyday_rank);

        // Without the friends permission, a prompt row with HTML-formatted text is shown and
        // routed to this activity's onClick.
        if (!hasFbPermission) {
            findViewById(R.id.ll_remind_power_of_fb).setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(R.id.tv_permission_fb);
            tv.setText(Html.fromHtml(getString(R.string.granted_fb_friend_permission)));
            findViewById(R.id.ll_remind_power_of_fb).setOnClickListener(this);
        } else {
            findViewById(R.id.ll_remind_power_of_fb).setVisibility(View.GONE);
        }

        // Both headers are added before setAdapter, as older platform versions require for
        // ListView headers.
        View headView = mInflater.inflate(R.layout.head_layout, null);
        rankListView.addHeaderView(headView);

        // The date header also holds nativeAdContainer, so the ad scrolls with the list.
        dateHeader = (LinearLayout) mInflater.inflate(R.layout.head_every_date_layout, null);

        TextView dateView = (TextView) dateHeader.findViewById(R.id.tv_everyday_date);
        dateView.setText(date);
        rankAdapter = new SaverRankAdapter(this, rankItems, true, requestQueue);
        rankAdapter.setScrollToEndAction(new SaverRankAdapter.ScrollToEndListener() {
        });
        rankListView.addHeaderView(dateHeader);

        rankListView.setAdapter(rankAdapter);

        //set title and back icon
        View titleView = findViewById(R.id.everyday_rank_title);
        TextView backButton2 = (TextView) titleView.findViewById(R.id.image_back_center);
        BatteryUtils.setSvg(backButton2, this, R.xml.back_icon, 24);
        centerTitle = (TextView) titleView.findViewById(R.id.tv_center_title);
        centerTitle.setText(R.string.daily_saver_rank_title);
        backButton = (LinearLayout) titleView.findViewById(R.id.img_back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        adContainer = (LinearLayout) dateHeader.findViewById(R.id.nativeAdContainer);
        LayoutInflater mInflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a non-null root attaches the ad layout to adContainer and returns that
        // root, so adLayout is the container itself; inflateAd finds the ad's child views inside
        // it by id.
        adLayout = (LinearLayout) mInflater2.inflate(R.layout.facebook_center_list_native_ads, adContainer);

    }

    @Override
    public void onClick(View view) {


    }

    @Override
    protected void onDestroy() {
        // Cancels any Volley requests tagged with this activity before the activity is torn down.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppUtils.isAppInstalled(EverydaySaverAvtivity.this, "com.facebook.katana")
                || AppUtils.isAppInstalled(EverydaySaverAvtivity.this, "com.facebook.lite")
                || AppUtils.isAppInstalled(EverydaySaverAvtivity.this, "com.instagram.android")) {
            // 600000 ms is ten minutes. With an ad shown at minute 0, a resume at minute 5
            // requests nothing and a resume at minute 11 requests a new ad. A failed load never
            // updates lastAdTime, so the next resume tries again.
            if (System.currentTimeMillis() - lastAdTime > 600000L) {

                // Each qualifying resume replaces nativeAd, so a late callback from an earlier
                // request fails the identity check in onAdLoaded.
                nativeAd = new NativeAd(this, "YOUR_FB_PLACEMENT_ID");
                nativeAd.setAdListener(new SaverAdListener());
                // the ad is created and a load request is issued with all media cached
                nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);

            }
        }
    }

    /**
     * Receives the ad callbacks. Only onAdLoaded acts: it shows the container and binds the
     * current ad into adLayout.
     */
    final class SaverAdListener implements AdListener {

        @Override
        public void onAdLoaded(Ad ad) {
            // Acts only when the loaded ad is the instance currently held in nativeAd.
            if (nativeAd != null && nativeAd == ad) {
                if (null == adContainer) {
                    return;
                }
                adContainer.setVisibility(View.VISIBLE);
                // Detaches any earlier registration before inflateAd registers the layout again.
                nativeAd.unregisterView();

                inflateAd(nativeAd, adLayout);
                // The listener returns false in every case, so touches are not consumed and still
                // reach the ad's own click handling.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                switch (view.getId()) {
                                    case R.id.nativeAdIcon:
                                        break;
                                    case R.id.nativeAdTitle:
                                        break;
                                    case R.id.nativeAdMedia:
                                        break;
                                    case R.id.nativeAdCallToAction:
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public void onLoggingImpression(Ad arg0) {

        }

        @Override
        public void onAdClicked(Ad arg0) {

        }

        /**
         * Load errors leave the container hidden and lastAdTime unchanged.
         */
        @Override
        public void onError(Ad arg0, AdError arg1) {

        }

    }

}
