/*
 * Lists one day's per-app usage ranking, passed in as the serializable "powerRank" extra, under a
 * header that shows the "date" extra and holds a native ad slot. onCreate builds the list and the
 * empty ad slot. onResume requests a new ad when one of three listed packages is installed and
 * more than ten minutes have passed since the last ad was filled in. When the ad arrives,
 * FbAdListener.onAdLoaded checks it is still the current request, shows the slot and passes it to
 * inflateAd. inflateAd fills, sizes and registers the ad views and stamps lastAdTime.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.AppUtils;

import android.content.Context;
import android.os.Bundle;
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.sns.bean.DailyUsageItem;
import com.fentedex.battery.sns.model.adapter.DailyUsageAdapter;

import java.util.List;

public class EverydayAppUsageActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private List<DailyUsageItem> rankList;
    private String date;
    private LinearLayout backButton;

    private TextView titleView;

    /**
     * Header row holding the date text and the ad slot; it scrolls together with the list rows.
     */
    private View headerView = null;

    private LinearLayout adContainer;
    private LinearLayout adView;
    private NativeAd fbAd;
    /**
     * Milliseconds at which an ad was last filled in. Starting at 0 lets the first onResume pass
     * the ten-minute test.
     */
    private long lastAdTime = 0;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_everyday_usage);
        // Unchecked cast: the caller must put a serializable list of DailyUsageItem under
        // "powerRank". A missing extra passes null to the adapter.
        rankList = (List<DailyUsageItem>) this.getIntent().getSerializableExtra("powerRank");
        date = this.getIntent().getStringExtra("date");
        View titleBar = (View) findViewById(R.id.everyday_usage_title);
        TextView setIcon = (TextView) titleBar.findViewById(R.id.image_back_center);
        BatteryUtils.setSvg(setIcon, this, R.xml.back_icon, 24.0F);
        titleView = (TextView) titleBar.findViewById(R.id.tv_center_title);
        titleView.setText(R.string.daily_appusage_rank_title);
        backButton = (LinearLayout) titleBar.findViewById(R.id.img_back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        headerView = LayoutInflater.from(this).inflate(R.layout.head_every_date_layout, null);
        TextView tv_everyday_date = (TextView) headerView.findViewById(R.id.tv_everyday_date);
        tv_everyday_date.setText(date);

        listView = (ListView) findViewById(R.id.consumption_list);


        // The header is added before setAdapter, which older platform versions require for
        // ListView headers.
        listView.addHeaderView(headerView);
        listView.setAdapter(new DailyUsageAdapter(this, rankList));

        adContainer = (LinearLayout) headerView.findViewById(R.id.nativeAdContainer);
        // inflate with a non-null root attaches the ad layout to adContainer and returns that
        // root. So adView refers to adContainer itself, and later lookups search the attached ad
        // views.
        adView = (LinearLayout) ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.facebook_center_list_native_ads, adContainer);

    }

    /**
     * Fills the ad layout from a loaded ad and hides the body text when it is empty. The media
     * view spans the screen width less 32dp, keeps the cover image's aspect ratio, and is capped
     * at a third of the screen height. Example: on a 1080 by 1920 screen where dpToPx gives 96 for
     * 32dp, a 1200 by 628 image gives width 984 and height 984 / 1200 * 628 = 514, under the cap
     * of 640. A square image would give 984 and be cut down to 640.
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
        // If the image width is 0 and its height is positive, the division gives infinity. The int
        // cast turns that into Integer.MAX_VALUE, so the cap below still applies.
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

        // Registers the whole ad layout for clicks. onAdLoaded unregisters the previous binding
        // before calling this method again.
        nativeAd.registerViewForInteraction(adView);
    }

    final class FbAdListener implements AdListener {
        final class OnTouchListener implements View.OnTouchListener {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The touch is never consumed: returning false lets normal click handling
                // continue.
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
            // The identity check drops callbacks from an older request once onResume has replaced
            // fbAd with a newer one.
            if (fbAd != null && fbAd == ad

                    && adContainer != null) {

                adContainer.setVisibility(View.VISIBLE);

                fbAd.unregisterView();
                inflateAd(fbAd, adView);
                // The touch listener is attached after inflateAd, so it applies to the freshly
                // registered ad.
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
    protected void onResume() {
        super.onResume();
        // Example: for an ad filled in at time T, a resume after T + 600000 ms loads a new one,
        // while a resume five minutes after T keeps the current ad.
        if ((AppUtils.isAppInstalled(this, "com.facebook.katana") || AppUtils.isAppInstalled(this, "com.facebook.lite") || AppUtils.isAppInstalled(this, "com.instagram.android"))
                && System.currentTimeMillis() - lastAdTime > 10 * 60 * 1000) {
            fbAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
            fbAd.setAdListener(new FbAdListener());
            fbAd.loadAd(NativeAd.MediaCacheFlag.ALL);

        }

    }
}
