/*
 * Shows one day's user ranking, passed in as the "cersRank" extra, with the current user's row
 * flagged. The list sits under a header that shows the "date" extra and holds a native ad slot.
 * onCreate reads the stored profile id and the device id to find that row, adds two list headers,
 * and shows a prompt to grant the friends permission when it is missing. Ads follow a fixed flow:
 * onResume requests one at most every ten minutes when a listed package is installed, onAdLoaded
 * checks it is current, and inflateAd fills and sizes it. A Volley queue is created for the
 * adapter, and requests tagged with this activity are cancelled in onDestroy.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.AppUtils;
import unnamed.SharedPrefsProvider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.sns.facebook.FacebookHelper;
import com.fentedex.battery.sns.bean.CenterUserBean;
import com.fentedex.battery.sns.bean.RankEntry;
import com.fentedex.battery.sns.bean.RankUser;
import com.fentedex.battery.sns.model.adapter.CersRankAdapter;
import unnamed.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EverydayCersActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private Intent intent;
    private CersRankAdapter adapter;

    private ArrayList<CenterUserBean> cersList = new ArrayList<CenterUserBean>();
    private String date = "";

    /**
     * One entry per ranked user, in input order, built in onCreate and handed to the adapter.
     */
    private List<RankEntry> rankItems = new ArrayList<>();

    private ArrayList<RankUser> cersRank;

    private List<String> friendIds;
    private List<String> friendNames;

    private RequestQueue requestQueue;

    /**
     * Read once in onCreate. The prompt's visibility is set from this value only there.
     */
    private boolean hasFbPermission;

    private LinearLayout backButton;

    private TextView titleView;

    private LinearLayout dateHeader;

    private TextView dateView;

    private LinearLayout adContainer;
    private LinearLayout adView;
    private NativeAd fbAd;
    /**
     * Milliseconds at which an ad was last filled in. 0 lets the first onResume load an ad.
     */
    private long lastAdTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The prompt shown when the friends permission is missing. Tapping it asks for
            // user_friends through FacebookHelper.
            case R.id.ll_remind_power_of_fb:
                FacebookHelper helper = new FacebookHelper(this);
                helper.requestFBPermission(this, "user_friends");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!FacebookSdk.isInitialized()) {
            // Initialised with the application context, and only when no earlier screen has done
            // so.
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_everyday_cers);
        hasFbPermission = new FacebookHelper(this).isExistFBPermission("user_friends");
        intent = getIntent();
        friendIds = new ArrayList<String>();
        friendNames = new ArrayList<String>();
        String deviceID = AppInfo.getAndroidID(this);
        String yourID = "";
        // Reads this user's id from the stored profile JSON under "friend_info_fb". A missing key
        // gives an empty string, which JSONObject rejects, and a missing "id" also throws. Either
        // way the trace is printed and yourID stays empty.
        try {
            SharedPreferences fbSharedPreferences = SharedPrefsProvider.getLocalStatShared(this);
            String fbInfo = fbSharedPreferences.getString("friend_info_fb", "");
            JSONObject jFBInfo = new JSONObject(fbInfo);
            yourID = jFBInfo.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unchecked cast: the caller must supply this list, since the loop below reads its size
        // without a null check.
        cersRank = (ArrayList<RankUser>) intent.getSerializableExtra("cersRank");

        for (int y = 0; y < cersRank.size(); y++) {
            RankUser user = cersRank.get(y);
            RankEntry entry = new RankEntry(user);
            // A row counts as this user only when both the profile id and the device id match, so
            // the same account on another device is not marked. equals is called on each user's
            // fbId and androidId, so both must be non-null.
            if (user.fbId.equals(yourID) && user.androidId.equals(deviceID)) {
                entry.isMe = true;
            }
            rankItems.add(entry);

        }

        date = intent.getStringExtra("date");

        LayoutInflater inflater;
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView = (ListView) findViewById(R.id.lv_everyday_rank);

        // Without the friends permission, a tappable prompt with HTML-formatted text is shown;
        // otherwise the prompt is hidden.
        if (!hasFbPermission) {
            findViewById(R.id.ll_remind_power_of_fb).setVisibility(View.VISIBLE);
            TextView permission_fb = (TextView) findViewById(R.id.tv_permission_fb);
            permission_fb.setText(Html.fromHtml(getString(R.string.granted_fb_friend_permission)));
            findViewById(R.id.ll_remind_power_of_fb).setOnClickListener(this);
        } else {
            findViewById(R.id.ll_remind_power_of_fb).setVisibility(View.GONE);
        }

        // Headers appear in the order they are added: head_layout first, then the date and ad
        // header. Both are added before setAdapter, which older platform versions require.
        View headView = inflater.inflate(R.layout.head_layout, null);

        listView.addHeaderView(headView);

        dateHeader = (LinearLayout) inflater.inflate(R.layout.head_every_date_layout, null);
        dateView = (TextView) dateHeader.findViewById(R.id.tv_everyday_date);
        dateView.setText(date);
        // The adapter receives this screen's request queue along with the entries built above.
        adapter = new CersRankAdapter(rankItems, this, true, requestQueue);
        adapter.setScrollToEndAction(new CersRankAdapter.ScrollToEndAction() {
        });
        listView.addHeaderView(dateHeader);
        listView.setAdapter(adapter);

        View titleBar = (View) findViewById(R.id.everyday_cers_title);
        TextView setIcon = (TextView) titleBar.findViewById(R.id.image_back_center);
        BatteryUtils.setSvg(setIcon, this, R.xml.back_icon, 24.0F);

        titleView = (TextView) titleBar.findViewById(R.id.tv_center_title);
        titleView.setText(R.string.daily_cers_rank_title);

        backButton = (LinearLayout) titleBar.findViewById(R.id.img_back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The ad slot sits in the date header. inflate with a root attaches the ad layout to it
        // and returns the container itself, so adView and adContainer are the same view.
        adContainer = (LinearLayout) dateHeader.findViewById(R.id.nativeAdContainer);

        adView = (LinearLayout) ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.facebook_center_list_native_ads, adContainer);

    }

    /**
     * Fills the ad views and sizes the media view as the screen width less 32dp, with height
     * following the cover image's ratio and capped at a third of the screen height. Example: on a
     * 720 by 1280 screen where dpToPx gives 64 for 32dp, a 1200 by 628 image gives width 656 and
     * height 656 / 1200 * 628 = 343, under the cap of 426.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        // Stamped first, so onResume measures the ten-minute gap from this fill.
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

        // The body view is collapsed when the ad has no body text, so it takes no space.
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            nativeAdBody.setVisibility(View.GONE);
        } else {
            nativeAdBody.setVisibility(View.VISIBLE);
        }

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

        NativeAd.Image img = nativeAd.getAdCoverImage();
        int imageWidth = img.getWidth();
        int imageHeight = img.getHeight();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        int adWidth = dm.widthPixels - BatteryUtils.dpToPx(this, 32);
        int adHeight = dm.heightPixels;

        int viewWidth = adWidth;
        int viewHeight = (int) ((double) viewWidth / imageWidth * imageHeight);
        int maxHeight = adHeight / 3;
        if (viewHeight > maxHeight) viewHeight = maxHeight;
        android.widget.FrameLayout.LayoutParams para = new android.widget.FrameLayout.LayoutParams(viewWidth, viewHeight);
        nativeAdMedia.setLayoutParams(para);
        nativeAdMedia.setNativeAd(nativeAd);

        // Add adChoices icon
        FrameLayout frameLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

        // AdChoices icon, 24dp square, pinned to the top right of the image frame.
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(BatteryUtils.dpToPx(this, 24),
                BatteryUtils.dpToPx(this, 24));
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        frameLayout.addView(adChoicesView, lp);

        // Registers the whole ad layout so taps on it count as ad clicks.
        nativeAd.registerViewForInteraction(adView);
    }

    final class FbAdListener implements AdListener {
        final class OnTouchListener implements View.OnTouchListener {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The touch is never consumed: the handler returns false, so normal click handling
                // continues.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (view.getId()) {
                    }
                }

                return false;
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The identity check ignores callbacks from a request that a later onResume has
            // already replaced.
            if (fbAd != null && fbAd == ad

                    && adContainer != null) {

                adContainer.setVisibility(View.VISIBLE);

                // Unbinds views registered for this ad before inflateAd registers the layout
                // again.
                fbAd.unregisterView();
                inflateAd(fbAd, adView);
                fbAd.setOnTouchListener(new OnTouchListener());
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    @Override
    protected void onDestroy() {
        // cancelAll with this activity as the tag cancels pending requests carrying that tag
        // before the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads load only when one of three listed packages is installed and more than 600000 ms (10
        // * 60 * 1000) have passed since lastAdTime.
        if ((AppUtils.isAppInstalled(this, "com.facebook.katana") || AppUtils.isAppInstalled(this, "com.facebook.lite") || AppUtils.isAppInstalled(this, "com.instagram.android"))

                && System.currentTimeMillis() - lastAdTime > 10 * 60 * 1000) {
            // Each qualifying resume replaces fbAd, so callbacks from the previous request fail
            // the identity check in onAdLoaded.
            fbAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
            fbAd.setAdListener(new FbAdListener());
            fbAd.loadAd(NativeAd.MediaCacheFlag.ALL);

        }
    }

}
