/*
 * Shows a daily usage ranking: the RankUser list from the "usageRank" extra goes straight to
 * UsageRankAdapter, with no wrapping and no current-user marking. onCreate initializes the SDK if
 * needed, checks the "user_friends" permission, and builds a list with two headers. The second
 * header hosts a preinflated native ad layout. Tapping the permission prompt asks for that
 * permission through FacebookHelper. onResume and UsageAdListener load and bind an ad at most once
 * per ten minutes, and only when one of three listed packages is installed. inflateAd sizes the
 * media view to the screen and records lastAdTime.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.AppUtils;

import android.content.Context;
import android.content.Intent;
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
import com.facebook.FacebookSdk;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.sns.facebook.FacebookHelper;
import com.fentedex.battery.sns.bean.CenterUserBean;
import com.fentedex.battery.sns.bean.RankUser;
import com.fentedex.battery.sns.model.adapter.UsageRankAdapter;

import java.util.ArrayList;
import java.util.List;

public class EverydayUsageActivity extends BaseActivity implements OnClickListener {

    private boolean hasFbPermission;
    private ListView rankListView;
    private UsageRankAdapter usageRankAdapter;
    private TextView centerTitle;
    private LinearLayout backButton;
    /**
     * Passed to the adapter as received from the intent.
     */
    private ArrayList<RankUser> usageRanks;
    private ArrayList<CenterUserBean> centerUsers = new ArrayList<CenterUserBean>();
    private List<String> friendIds, friendNames;
    private Intent intent;
    private String date = "";
    private LinearLayout dateHeader;
    private TextView dateView;
    private RequestQueue requestQueue;
    /**
     * Time inflateAd last ran. At 0 the first qualifying resume always loads an ad.
     */
    private long lastAdTime = 0;
    private LinearLayout adContainer;
    private LinearLayout adLayout;

    /**
     * Current ad request; callbacks from replaced instances are ignored by the identity check in
     * UsageAdListener.
     */
    private NativeAd nativeAd;

    /**
     * Binds nativeAd's text, icon, cover and AdChoicesView into the views under adView, then
     * registers adView so the SDK handles its clicks. Stamping lastAdTime first makes the throttle
     * in onResume measure from display.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        lastAdTime = System.currentTimeMillis();
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

        FrameLayout adLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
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
        int screenWidth = width - BatteryUtils.dpToPx(this, 4 * 8);

        // Example: a 720x1280 screen at density 2 gives screenWidth 720-64=656. A 1200x628 cover
        // scales to 656/1200*628=343.3, truncated to 343, which stays under 1280/3=426.
        int imageHeight = (int) (1.0 * screenWidth / coverWidth * coverHeight); // 按比例缩放Banner到全屏宽度后的高度
        // 最多为屏幕高度的三分之一
        int layoutHeight = Math.min(imageHeight, height / 3);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, layoutHeight);
        nativeAdMedia.setLayoutParams(layoutParams); // 按广告屏幕宽度和比例重新设置广告高度
        nativeAdMedia.setNativeAd(nativeAd);

        // 获取Fb logo

        AdChoicesView adChoicesView = new AdChoicesView(this, (NativeAd) nativeAd, true);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                BatteryUtils.dpToPx(this, 24), BatteryUtils.dpToPx(this, 24));
        fl.gravity = Gravity.TOP | Gravity.RIGHT;
        // The choices view sits 24 dp square in the frame's top right corner.
        adLayout.addView(adChoicesView, fl);

        nativeAd.registerViewForInteraction(adView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized once per process, before the layout is set and before the
        // FacebookHelper permission check runs.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        setContentView(R.layout.activity_everyday_rank);
        requestQueue = Volley.newRequestQueue(this);
        FacebookHelper helper = new FacebookHelper(EverydayUsageActivity.this);
        hasFbPermission = helper.isExistFBPermission("user_friends");
        intent = getIntent();

        friendIds = new ArrayList<String>();
        friendNames = new ArrayList<String>();

        // The ranking list arrives serialized under "usageRank"; the date string under "date"
        // fills the date header.
        usageRanks = (ArrayList<RankUser>) intent.getSerializableExtra("usageRank");

        date = intent.getStringExtra("date");

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rankListView = (ListView) findViewById(R.id.lv_everyday_rank);
        // Shows the permission prompt row only when "user_friends" is missing; its click goes to
        // onClick below.
        if (!hasFbPermission) {
            findViewById(R.id.ll_remind_power_of_fb).setVisibility(View.VISIBLE);
            TextView tv = (TextView) findViewById(R.id.tv_permission_fb);
            tv.setText(Html.fromHtml(getString(R.string.granted_fb_friend_permission)));
            findViewById(R.id.ll_remind_power_of_fb).setOnClickListener(this);
        } else {
            findViewById(R.id.ll_remind_power_of_fb).setVisibility(View.GONE);
        }

        // Headers must be added before setAdapter on older platform versions.
        View headView = mInflater.inflate(R.layout.head_layout, null);
        rankListView.addHeaderView(headView);

        dateHeader = (LinearLayout) mInflater.inflate(R.layout.head_every_date_layout, null);
        dateView = (TextView) dateHeader.findViewById(R.id.tv_everyday_date);
        dateView.setText(date);
        usageRankAdapter = new UsageRankAdapter(this, usageRanks, requestQueue);
        rankListView.addHeaderView(dateHeader);

        rankListView.setAdapter(usageRankAdapter);
        //set title and back icon
        View titleView = findViewById(R.id.everyday_rank_title);
        TextView backButton2 = (TextView) titleView.findViewById(R.id.image_back_center);
        BatteryUtils.setSvg(backButton2, this, R.xml.back_icon, 24);
        centerTitle = (TextView) titleView.findViewById(R.id.tv_center_title);
        centerTitle.setText(R.string.daily_usage_rank_title);
        backButton = (LinearLayout) titleView.findViewById(R.id.img_back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adContainer = (LinearLayout) dateHeader.findViewById(R.id.nativeAdContainer);
        LayoutInflater mInflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With adContainer as root, inflate attaches the ad layout and returns adContainer, so
        // adLayout is the container that inflateAd searches by id.
        adLayout = (LinearLayout) mInflater2.inflate(R.layout.facebook_center_list_native_ads, adContainer);

    }

    /**
     * Only the permission prompt row is handled; each tap builds a new FacebookHelper and requests
     * "user_friends". hasFbPermission is not rechecked here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_remind_power_of_fb:
                FacebookHelper helper = new FacebookHelper(EverydayUsageActivity.this);
                helper.requestFBPermission(this, "user_friends");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels Volley requests tagged with this activity before super.onDestroy.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppUtils.isAppInstalled(EverydayUsageActivity.this, "com.facebook.katana")
                || AppUtils.isAppInstalled(EverydayUsageActivity.this, "com.facebook.lite")
                || AppUtils.isAppInstalled(EverydayUsageActivity.this, "com.instagram.android")) {
            // Ten-minute throttle: a resume 4 minutes after an ad was shown skips the request, and
            // one 12 minutes after loads again. Since only a shown ad updates lastAdTime, failed
            // loads are retried on the next resume.
            if (System.currentTimeMillis() - lastAdTime > 600000L) {
                nativeAd = new NativeAd(this, "YOUR_FB_PLACEMENT_ID");
                nativeAd.setAdListener(new UsageAdListener());
                // the ad is created and a load request is issued with all media cached
                nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);

            }
        }

    }

    /**
     * Ad callbacks for this screen; only a successful load for the current request changes the UI.
     */
    final class UsageAdListener implements AdListener {

        @Override
        public void onAdLoaded(Ad ad) {
            // Drops callbacks from any Ad other than the one now held in nativeAd.
            if (nativeAd != null && nativeAd == ad) {
                if (null == adContainer) {
                    return;
                }
                adContainer.setVisibility(View.VISIBLE);
                // Clears the previous registration so inflateAd can register the reused layout for
                // the new ad.
                nativeAd.unregisterView();

                inflateAd(nativeAd, adLayout);

                // Returning false leaves every touch unconsumed, so the SDK's own click handling
                // still runs.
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
         * On error nothing is shown and lastAdTime is left as it was.
         */
        @Override
        public void onError(Ad arg0, AdError arg1) {

        }

    }
}
