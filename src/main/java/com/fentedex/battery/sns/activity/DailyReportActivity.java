/*
 * Shows a daily battery report passed in through the launching intent and rotates native ads
 * beneath it. onCreate reads the report, the date and the caller tag from the intent.
 * bindReportViews then fills the profile header and three friend-ranking cards that appear only
 * with a Facebook login, and drawUsageBars draws seven daily usage bars scaled against their
 * average. Ads are first requested in onResume through loadAdProvider, which walks a provider
 * priority list; each Facebook or AdMob load failure increments adFailureCount and retries with
 * the next entry. The login result reaches the LoginButton callback only because onActivityResult
 * forwards it to the shared callbackManager, which must exist before bindReportViews runs.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.activity.MainActivity;
import com.fentedex.battery.sns.bean.DailyReportInfo;
import com.fentedex.battery.sns.bean.DailyUsageItem;
import com.fentedex.battery.sns.client.DeviceDataClient;
import unnamed.PriorityListManager;
import com.fentedex.battery.util.AdRequestHelper;
import com.fentedex.battery.util.ImageCache;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Report deserialized from the "data" intent extra; bindReportViews and drawUsageBars
     * dereference it without a null check, so the activity needs that extra.
     */
    private DailyReportInfo  reportData           = null;
    /**
     * Recomputed on every bindReportViews call from whether a current Facebook access token
     * exists.
     */
    private boolean          isFacebookLoggedIn;
    /**
     * Replaced in onCreate by the "date" extra; used as the header date fallback, as the date
     * handed to detail screens and as the seed for placeholder bar dates.
     */
    private String           reportDate           = "--";
    /**
     * Set at the end of a bind that ran without a login, so the next bindReportViews call finishes
     * the activity before rebinding.
     */
    private boolean          pendingFinish        = false;
    private int              pendingAdCount       = 1;
    private Map<String, String>    extraParams = new HashMap<String, String>();

    private ImageCache       facebookHelper       = new ImageCache();

    /**
     * The "from" intent extra; the value "toolbar" makes back navigation return to MainActivity.
     */
    private String           fromSource;
    /**
     * Holds the Facebook native ad; while it is visible, AdMob ads that load are attached but kept
     * hidden.
     */
    LinearLayout nativeAdContainer;
    /**
     * Shared by the LoginButton callback and onActivityResult; created in onCreate before the
     * first bind.
     */
    private CallbackManager  callbackManager;

    /**
     * Replaced on each Facebook request; onAdLoaded ignores callbacks from any ad that is no
     * longer this one.
     */
    private NativeAd facebookNativeAd;
    private AdChoicesView adChoicesView;

    private LinearLayout resultNativeAdContainer;
    private LinearLayout facebookDailyAdView;
    private LinearLayout facebookResultAdView;

    /**
     * Ordered provider names such as "facebook", "admob" or "none"; loadAdProvider indexes into it
     * with adFailureCount.
     */
    private List<String> priorityList;
    /**
     * Time of the last Facebook request, limiting requests to one every ten minutes.
     */
    private long lastFacebookLoadTime = 0;
    private long lastRefreshTime = 0;

    /**
     * Index of the priority entry being tried; reset to 0 in onResume and advanced on each load
     * failure.
     */
    int adFailureCount = 0;

    private RequestQueue requestQueue;
    /**
     * Time the last AdMob request was issued, limiting requests to one every two minutes.
     */
    private long lastAdmobLoadTime = 0;
    /**
     * Looked up again inside each AdMob loaded callback rather than once in onCreate.
     */
    FrameLayout admobContainer;

    /**
     * Picks the English ordinal suffix resource for a rank. Ranks over 100 are reduced mod 100
     * only to detect the 11 to 13 exception, while the last digit of the full rank picks st, nd or
     * rd; everything else gets th. For example 21 gives st, 112 reduces to 12 and gives th, and
     * 103 reduces to 3 and gives rd.
     */
    private static int getOrdinalSuffixRes(int rank) {
        int j = rank;
        if (j > 100) {
            j = j % 100;
        }
        if (!((j >= 11 && j <= 13))) {
            switch (rank % 10) {
                case 1:
                    return R.string.daily_report_sort_st;
                case 2:
                    return R.string.daily_report_sort_nd;
                case 3:
                    return R.string.daily_report_sort_rd;
                default:
                    break;

            }
        }
        return R.string.daily_report_sort_th;
    }

    /**
     * Fills every report section from reportData and the current login state, and runs again from
     * the LoginButton callback after a successful login. Each friend card needs both a login and
     * non-null userInfo; otherwise it is hidden.
     */
    final void bindReportViews() {

        // Because a bind without a login sets pendingFinish at its end, the rebind from a later
        // successful login finishes the activity here; the rest of the method still runs, since
        // finish only schedules the close.
        if (pendingFinish) {
            finish();
        }

        if (AccessToken.getCurrentAccessToken() == null) {
            isFacebookLoggedIn = false;
        } else {
            isFacebookLoggedIn = true;
        }

        // topbar
        findViewById(R.id.liner_home_back).setOnClickListener(this);

        // 用户头像，姓名
        View userLayout = findViewById(R.id.user_layout);
        if (!isFacebookLoggedIn) {
            userLayout.setVisibility(View.GONE);
        } else {
            // The try guards only the profile id; the name, model and date below fall back to
            // "--", empty text and reportDate when userInfo is null.
            ProfilePictureView imageView = (ProfilePictureView) findViewById(R.id.user_sns_avatar);
            try {
                if (reportData.userInfo != null) {
                    imageView.setProfileId(reportData.userInfo.profileId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((TextView) findViewById(R.id.user_sns_name)).setText(reportData.userInfo == null ? "--"
                    : reportData.userInfo.name);
                    ((TextView) findViewById(R.id.user_sns_model)).setText(reportData.userInfo == null ? ""
                            : reportData.userInfo.model);
                    ((TextView) findViewById(R.id.user_sns_date)).setText(reportData.userInfo == null ? reportDate
                            : BatteryUtils.getDateStringFromLong2(reportData.updateTime));
        }

        // 我的圈子耗电排名
        View drainFriendLayout = findViewById(R.id.drain_friend_layout);
        if (isFacebookLoggedIn && reportData.userInfo != null) {
            drainFriendLayout.setVisibility(View.VISIBLE);
            drainFriendLayout.setOnClickListener(this);

            ((TextView) findViewById(R.id.tv_circle_rank)).setText(String.valueOf(reportData.circleRanking));
            ((TextView) findViewById(R.id.consume_rank_unit)).setText(getString(getOrdinalSuffixRes(reportData.circleRanking)));
            ((TextView) findViewById(R.id.update_time_text)).setText(getString(R.string.center_update_server, BatteryUtils.getTimeHMString(reportData.updateTime)));

            // The padded integer width follows the final value, so the animated figure keeps the
            // same digit count while it counts up: a target of 250 uses "000.00", and a frame
            // value of 7.456 rounds to 7.46 and shows as "007.46". Float.valueOf throws on a usage
            // string that is not numeric.
            DecimalFormat df;
            float ut = Float.valueOf(reportData.userInfo.usage);
            if (ut > 10000) {
                df = new DecimalFormat("00000.00");
            } else if (ut > 1000) {
                df = new DecimalFormat("0000.00");
            } else if (ut > 100) {
                df = new DecimalFormat("000.00");
            } else if (ut > 10) {
                df = new DecimalFormat("00.00");
            } else {
                df = new DecimalFormat("0.00");
            }

            final DecimalFormat finalDf = df;
            // Counts from 0 to the user's usage over 1.5 seconds; each frame is rounded half-up to
            // two decimals before formatting.
            ValueAnimator va = ValueAnimator.ofFloat(0, ut);
            va.setDuration(1500);
            final TextView personal_consumption_usage = (TextView) findViewById(R.id.personal_consumption_usage);

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    BigDecimal b = new BigDecimal((float) animation.getAnimatedValue());
                    float value = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    final String s = finalDf.format(value);
                    personal_consumption_usage.setText(s);

                }
            });

            va.start();

            ((TextView) findViewById(R.id.friend_aver_usage_text)).setText(getString(R.string.center_friend_aver_usage,
                    String.valueOf(BatteryUtils.getMAHRound(reportData.friendAverageUsage))));

        } else {
            drainFriendLayout.setVisibility(View.GONE);
        }

        // 我的圈子续航排名
        View saverFriendLayout = findViewById(R.id.saver_friend_layout);
        if (isFacebookLoggedIn && reportData.userInfo != null) {
            saverFriendLayout.setVisibility(View.VISIBLE);
            saverFriendLayout.setOnClickListener(this);

            ((TextView) findViewById(R.id.saver_point_text)).setText(String.valueOf(reportData.userInfo.saverPoint));
            ((TextView) findViewById(R.id.saver_ranking)).setText(String.valueOf(reportData.saverRanking));
            ((TextView) findViewById(R.id.save_ranking_unit)).setText(getString(getOrdinalSuffixRes(reportData.saverRanking)));
            ((TextView) findViewById(R.id.saver_times)).setText(String.valueOf(reportData.saverTimes));


        } else {
            saverFriendLayout.setVisibility(View.GONE);
        }

        // 我的朋友圈废电排行
        View cersFriendLayout = findViewById(R.id.cers_friend_layout);
        if (isFacebookLoggedIn && reportData.userInfo != null) {
            cersFriendLayout.setVisibility(View.VISIBLE);
            cersFriendLayout.setOnClickListener(this);

            TextView cersPointUnitView = (TextView) findViewById(R.id.cers_point_unit);
            // Scales the raw value into the largest unit it exceeds: 2,500,000 shows 2.5 with the
            // kg unit, 1,500 shows 1.5 with g, and 1,000 or less stays in mg. Rounding is half-up
            // to two places, and String.valueOf of the float drops trailing zeros.
            float value = reportData.userInfo.cersPoint;
            if (value > 1000000) {
                cersPointUnitView.setText(getString(R.string.unit_kg));
                value = value / 1000000;
            } else if (value > 1000) {
                cersPointUnitView.setText(getString(R.string.unit_g));
                value = value / 1000;
            } else {
                cersPointUnitView.setText(getString(R.string.unit_mg));
            }
            BigDecimal b = new BigDecimal(value);
            ((TextView) findViewById(R.id.cers_point_text)).setText(String.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
            ((TextView) findViewById(R.id.cers_ranking)).setText(String.valueOf(reportData.cersRanking));
            ((TextView) findViewById(R.id.cers_ranking_unit)).setText(getString(getOrdinalSuffixRes(reportData.cersRanking)));
            ((TextView) findViewById(R.id.cers_times)).setText(String.valueOf(reportData.cersTimes));

        } else {
            cersFriendLayout.setVisibility(View.GONE);
        }

        // The usage bars and the local update time are drawn whether or not the user is logged in.
        drawUsageBars();

        View remindNotLoginLayout = findViewById(R.id.ll_remind_not_login);
        ((TextView) findViewById(R.id.tv_today_date)).setText(reportDate);
        LoginButton loginButton = (com.facebook.login.widget.LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions("user_friends");

        // The callback fires only when onActivityResult forwards results to callbackManager;
        // cancel and error leave the screen unchanged.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                bindReportViews();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });

        if (isFacebookLoggedIn) {
            remindNotLoginLayout.setVisibility(View.GONE);
        } else {
            remindNotLoginLayout.setVisibility(View.VISIBLE);
        }

        if (!isFacebookLoggedIn) {
            pendingFinish = true;
        }
    }

    /**
     * Shows today's usage and the local update time, then sizes seven bar views, one per list
     * item, against the average usage and labels each with its date.
     */
    private void drawUsageBars() {
        // Same padding scheme as the animated usage figure: 3.5 falls in the "0.00" range and
        // shows as "3.50".
        DecimalFormat df;
        float ut = (float) reportData.todayUsage;
        if (ut > 10000) {
            df = new DecimalFormat("00000.00");
        } else if (ut > 1000) {
            df = new DecimalFormat("0000.00");
        } else if (ut > 100) {
            df = new DecimalFormat("000.00");
        } else if (ut > 10) {
            df = new DecimalFormat("00.00");
        } else {
            df = new DecimalFormat("0.00");
        }
        BigDecimal b = new BigDecimal(ut);
        ((TextView) findViewById(R.id.today_usage)).setText(df.format(b.setScale(2, BigDecimal.ROUND_HALF_UP)));
        ((TextView) findViewById(R.id.app_update_time_text)).setText(getString(R.string.center_update_local, BatteryUtils.getTimeHMString(reportData.updateTime)));
        int i = 0, j;
        RelativeLayout idOfTiao = null;
        ArrayList<DailyUsageItem> usages = reportData.dailyUsages;
        // Without daily data, seven zero-usage items are built with dates from
        // DeviceDataClient.getStringArray(reportDate), so that array needs at least seven entries;
        // their zero average puts every bar at the minimum height.
        if (usages == null) {
            String[] datas = DeviceDataClient.getStringArray(reportDate);
            usages = new ArrayList<DailyUsageItem>();
            for (int iItem = 0; iItem < 7; iItem++) {
                DailyUsageItem duitem = new DailyUsageItem();
                duitem.totalUsage = "0";
                duitem.date = datas[iItem];
                usages.add(duitem);
            }
        }
        // A zero average means no item had positive usage; the text then shows the no-data string
        // instead of a figure.
        double avguse = getAvg(usages);
        if (avguse == 0) {
            ((TextView) findViewById(R.id.aver_used_text)).setText(getString(R.string.center_aver_usage, getString(R.string.no_data)));
        } else {
            BigDecimal b1 = new BigDecimal(avguse);
            ((TextView) findViewById(R.id.aver_used_text)).setText(getString(R.string.center_aver_usage, b1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "mAh"));
        }
        // Integer division: (30 + 4) / 2 gives 17, the multiplier applied to each bar's unit
        // count.
        heightFactor = (maxBarUnits + minBarUnits) / 2;
        // One density-independent pixel in screen pixels; every bar size below is a multiple of
        // it.
        float dotWidth = BatteryUtils.dpToPx(this, 1);

        for (i = 0; i < usages.size(); i++) {
            // Walks the list from its end, so the last item fills tiao_1st and the first of seven
            // fills tiao_7th.
            DailyUsageItem item = usages.get(usages.size() - 1 - i);

            Log.i("HH", item.date + ":total_usage:" + item.totalUsage);
            switch (i) {
                case 0:
                    idOfTiao = (RelativeLayout) findViewById(R.id.tiao_1st);
                    break;
                case 1:
                    idOfTiao = (RelativeLayout) findViewById(R.id.tiao_2nd);
                    break;
                case 2:
                    idOfTiao = (RelativeLayout) findViewById(R.id.tiao_3rd);
                    break;
                case 3:
                    idOfTiao = (RelativeLayout) findViewById(R.id.tiao_4th);
                    break;
                case 4:
                    idOfTiao = (RelativeLayout) findViewById(R.id.tiao_5th);
                    break;
                case 5:
                    idOfTiao = (RelativeLayout) findViewById(R.id.tiao_6th);
                    break;
                case 6:
                    idOfTiao = (RelativeLayout) findViewById(R.id.tiao_7th);
                    break;
                default:
                    break;
            }
            if (idOfTiao != null) {
                ImageView displayBar = (ImageView) idOfTiao.findViewById(R.id.imageView);
                // Copies the bar's current margins into fresh RelativeLayout params, then sets the
                // size and rules so the bar sits centered above its date label.
                ViewGroup.MarginLayoutParams barParams = new ViewGroup.MarginLayoutParams(displayBar
                        .getLayoutParams());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(barParams);
                // With no average, every bar uses the tiao2 drawable at minBarUnits dp.
                if (avguse == 0) {
                    displayBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.tiao2));
                    layoutParams.height = (int) (minBarUnits * dotWidth);
                } else {
                    // bar height scales with the day's usage relative to the average
                    if (Float.valueOf(item.totalUsage).floatValue() > avguse) {
                        displayBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.tiao1));
                        // Above the average the unit count works out to (int)(dotWidth * usage /
                        // avg), truncated before it is multiplied by heightFactor, plus a 3dp
                        // base. With dotWidth 3, avg 100 and usage 150: (int)4.5 is 4, so the
                        // height is 4 × 17 + 9 = 77 pixels.
                        j = (int) (dotWidth * ((Float.valueOf(item.totalUsage).floatValue() - avguse) / avguse + 1.0));
                        layoutParams.height = (int) (j * heightFactor + 3.0F * dotWidth);
                    } else {
                        displayBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.tiao2));
                        // At or below the average the same ratio applies with the tiao2 drawable:
                        // usage 50 gives (int)(3 × 0.5) = 1 and a height of 17 + 9 = 26 pixels,
                        // and zero usage leaves only the 3dp base.
                        j = (int) (dotWidth * (1.0 - (avguse - Float.valueOf(item.totalUsage).floatValue()) / avguse));
                        layoutParams.height = (int) (j * heightFactor + 3.0F * dotWidth);
                    }
                }
                layoutParams.width = (int) (dotWidth * 8);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.textView);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                displayBar.setLayoutParams(layoutParams);

                TextView t = (TextView) idOfTiao.findViewById(R.id.textView);

                // Dates longer than five characters show their first five; shorter dates show N/A.
                if (item.date.length() > 5) {
                    t.setText(item.date.substring(0, 5));
                }
                else t.setText("N/A");
            }

        }
        // The app usage card is wired here rather than in bindReportViews, so it is clickable
        // regardless of login.
        findViewById(R.id.drain_app_layout).setOnClickListener(this);
    }

    /**
     * Tries the ad provider at the given index in priorityList. An index past the end or a missing
     * list ends the chain silently; if reading the entry throws, "facebook" is used, and any
     * unrecognized name is also treated as Facebook. A provider still inside its time window
     * neither loads nor moves on to the next entry, and exceptions anywhere in the dispatch are
     * swallowed.
     */
    final void loadAdProvider(int index) {

        try {
            if (index >= priorityList.size()) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        String type = "facebook";
        try {
            type = priorityList.get(index);
        } catch (Exception e) {
        }

        try {
            if ("facebook".equalsIgnoreCase(type)) {
                // Facebook is requested at most once per 10 minutes (600,000 ms); the timestamp is
                // taken once the request is issued, not when it succeeds.
                if (System.currentTimeMillis() - lastFacebookLoadTime > 1000 * 60 * 10) {

                    loadFacebookAd();
                    lastFacebookLoadTime = System.currentTimeMillis();
                }

            } else if ("admob".equalsIgnoreCase(type)) {
                // AdMob uses a 2-minute window (120,000 ms), stamped after loadAd is called.
                if (System.currentTimeMillis() - lastAdmobLoadTime > 1000 * 60 * 2) {
                    AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_AD_UNIT_ID");


                    // Both app install and content formats are registered on one loader; whichever
                    // one the network returns is rendered into layout_admob.
                    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                            // Show the app install ad.
                            if (null == appInstallAd) return;
                            // The container is looked up inside the callback, and a missing
                            // container drops the ad.
                            admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
                            if (null == admobContainer) return;
                            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                    .inflate(R.layout.admob_daily_report_appinstall_native_ad, null);

                            adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
                            adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
                            adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
                            adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
                            adView.setImageView(adView.findViewById(R.id.appinstall_image));

                            ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());

                            ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
                            ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());

                            ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

                            List<com.google.android.gms.ads.formats.NativeAd.Image> images = appInstallAd.getImages();
                            // Only the first image is shown; with no images the layout's own image
                            // is left in place.
                            if (images.size() > 0) {
                                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                            }
                            // Called after all asset views are assigned and filled, so the ad is
                            // bound to a complete view.
                            adView.setNativeAd(appInstallAd);

                            // Replaces any AdMob ad shown earlier.
                            admobContainer.removeAllViews();
                            admobContainer.addView(adView);

                            // A visible Facebook container takes precedence, so the AdMob ad is
                            // attached but hidden.
                            if (null != nativeAdContainer && nativeAdContainer.getVisibility() == View.VISIBLE) {
                                admobContainer.setVisibility(View.GONE);
                            } else {
                                admobContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                        @Override
                        public void onContentAdLoaded(NativeContentAd contentAd) {
                            // Show the content ad.
                            if (null == contentAd) return;
                            admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
                            if (null == admobContainer) return;
                            // Same steps as the app install case, except the headline and body are
                            // parsed as HTML and a logo replaces the icon, hidden when the ad has
                            // none.
                            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                    .inflate(R.layout.admob_daily_report_content_native_ad, null);
                            adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
                            adView.setImageView(adView.findViewById(R.id.adcontent_image));
                            adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
                            adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
                            adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

                            ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));

                            ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));


                            ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

                            List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
                            if (images.size() > 0) {
                                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                            }

                            com.google.android.gms.ads.formats.NativeAd.Image logoImage = contentAd.getLogo();
                            if (logoImage == null) {
                                adView.getLogoView().setVisibility(View.GONE);
                            } else {
                                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                                adView.getLogoView().setVisibility(View.VISIBLE);
                            }

                            adView.setNativeAd(contentAd);

                            admobContainer.removeAllViews();
                            admobContainer.addView(adView);

                            if (null != nativeAdContainer && nativeAdContainer.getVisibility() == View.VISIBLE) {
                                admobContainer.setVisibility(View.GONE);
                            } else {
                                admobContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // On failure the shared adFailureCount advances and the next priority entry is
                    // tried; the recursion ends once the index passes the end of priorityList.
                    AdLoader admobLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Fall through to the next provider in the priority list.
                            adFailureCount++;
                            loadAdProvider(adFailureCount);
                        }
                    }).build();

                    admobLoader.loadAd(AdRequestHelper.getAdRequestBuilder().build());

                    lastAdmobLoadTime = System.currentTimeMillis();
                }

            } else if ("none".equalsIgnoreCase(type)) {

                // "none" hides the Facebook ad container and does not advance to another provider.
                if (nativeAdContainer != null) {
                    nativeAdContainer.setVisibility(View.GONE);
                }

            } else {
                // Unrecognized provider names take the Facebook path with the same ten-minute
                // window.
                if (System.currentTimeMillis() - lastFacebookLoadTime > 1000 * 60 * 10) {

                    loadFacebookAd();
                    lastFacebookLoadTime = System.currentTimeMillis();
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates a fresh NativeAd each time and replaces facebookNativeAd, so only callbacks from the
     * latest request get rendered; MediaCacheFlag.ALL asks the SDK to cache all the ad's media
     * before reporting the load.
     */
    private void loadFacebookAd() {

        facebookNativeAd = new NativeAd(DailyReportActivity.this, "YOUR_FACEBOOK_PLACEMENT_ID");
        facebookNativeAd.setAdListener(new FacebookAdListener());

        facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Adds each positive item's usage divided by the total item count, so zero items are left out
     * of the sum but still counted in the divisor: usages 0, 100 and 200 give 100/3 + 200/3 = 100.
     * totalUsage must parse as a double, and an empty list returns 0.
     */
    public static double getAvg(ArrayList<DailyUsageItem> usages) {
        double avg = 0;
        for (int k = 0; k < usages.size(); k++) {

            if (Double.valueOf(usages.get(k).totalUsage) > 0)// 平均值计算时排除0
                avg += Double.valueOf(usages.get(k).totalUsage) / usages.size();
        }
        return avg;
    }

    /**
     * Bars are minBarUnits dp tall when there is no average; the integer midpoint of the two
     * bounds becomes heightFactor.
     */
    private static int                     minBarUnits          = 4;
    private static int                     maxBarUnits          = 30;
    /**
     * Set at the start of drawUsageBars and read only there.
     */
    private int  heightFactor;

    /**
     * Binds a loaded Facebook native ad into adView: the texts, the icon, a media view sized to
     * the screen and an AdChoices badge, then registers the whole view for interaction. adView is
     * the container the Facebook layout was inflated into in onCreate.
     */
    public void inflateAd(final NativeAd nativeAd, View adView) {

        // Reads only the touched view's id and returns false, so the touch event is not consumed.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.getId();
                }
                return false;
            }
        });


        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout fbImageLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());


        NativeAd.downloadAndDisplayImage(
                nativeAd.getAdIcon(),
                nativeAdIcon);

        // The cover image's aspect ratio drives the media height.
        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        int width = coverImage.getWidth();
        int height = coverImage.getHeight();

        // Set the Size.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Media width is the display width less 16dp, and the height keeps the cover's ratio,
        // capped at a third of the screen height: on a 1080 × 1920 display at density 3 the width
        // is 1032, and a 1200 × 628 cover gives 540, under the 640 cap.
        int screenWidth = displayMetrics.widthPixels - BatteryUtils.dpToPx(this, 16);
        int screenHeight = displayMetrics.heightPixels;
        int imageHeight = (int) (((double) screenWidth / (double) width) * height);
        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, Math.min(imageHeight, screenHeight / 3)));

        // Wire up the media view with the native ad
        nativeAdMedia.setNativeAd(nativeAd);


        // Add adChoices icon
        adChoicesView = new AdChoicesView(this, nativeAd, true);
        // The 24dp AdChoices badge is pinned to the top right of the image frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(BatteryUtils.dpToPx(this, 24), BatteryUtils.dpToPx(this, 24));
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        fbImageLayout.addView(adChoicesView, params);

        // Makes the whole ad layout interactive for the ad; onAdLoaded calls unregisterView before
        // binding again.
        nativeAd.registerViewForInteraction(adView);

    }

    /**
     * Forwards results so the LoginButton callback registered in bindReportViews receives the
     * login outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears pendingFinish and, when opened from the toolbar, brings MainActivity to the front
     * with CLEAR_TOP before finishing.
     */
    @Override
    public void onBackPressed() {
        pendingFinish = false;
        if ("toolbar".equals(fromSource)) {
            Intent intent = new Intent(DailyReportActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {

        // Each card logs a Flurry event and opens its detail list with the rank data and
        // reportDate; the friend cards open only when their rank data is non-null, while the app
        // card has no such check.
        switch (v.getId()) {
            case R.id.liner_home_back:
                onBackPressed();
                break;
            case R.id.drain_friend_layout:// 进入好友耗电排行
                FlurryAgent.logEvent("DailyReport-UsageList");

                if (reportData.usageRank != null) {
                    Intent it = new Intent();
                    it.setClass(DailyReportActivity.this, EverydayUsageActivity.class);
                    it.putExtra("usageRank", reportData.usageRank);
                    it.putExtra("date", reportDate);
                    startActivity(it);
                }
                break;
            case R.id.cers_friend_layout:
                FlurryAgent.logEvent("DailyReport-CERsList");
                if (reportData.cersRank != null) {
                    Intent it = new Intent();
                    it.setClass(DailyReportActivity.this, EverydayCersActivity.class);
                    it.putExtra("cersRank", reportData.cersRank);
                    it.putExtra("date", reportDate);
                    startActivity(it);
                }

                break;
            case R.id.drain_app_layout:// 进入应用耗电排行
                FlurryAgent.logEvent("DailyReport-AppConsumptionList");
                Intent it = new Intent();
                it.setClass(DailyReportActivity.this, EverydayAppUsageActivity.class);
                it.putExtra("powerRank", reportData.powerRank);
                it.putExtra("date", reportDate);
                startActivity(it);
                break;
            case R.id.saver_friend_layout:// 进入续航排行
                FlurryAgent.logEvent("DailyReport-SaverList");
                if (reportData.saverRank != null) {
                    // Reuses the variable declared in the drain_app_layout case; a switch body is
                    // one scope, so this assignment is required before use.
                    it = new Intent();
                    it.setClass(DailyReportActivity.this, EverydaySaverAvtivity.class);
                    it.putExtra("saverRank", reportData.saverRank);
                    it.putExtra("date", reportDate);
                    startActivity(it);
                }
                break;
        }
    }

    /**
     * Order matters: the Facebook SDK is initialized before any Facebook class is used,
     * setContentView precedes every view lookup, and callbackManager and the intent extras are set
     * before bindReportViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check and initialize FacebookSdk
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }

        // Instantiate the RequestQueue.
        requestQueue = Volley.newRequestQueue(this);
        try {
            // Reads the provider order for the "COMMUNITY_NATIVE_AD" slot; a failure is only
            // logged, and a missing or empty list falls back to Facebook then AdMob.
            priorityList = PriorityListManager.initInstance(getApplicationContext(), (PBApplication)getApplication()).getPriorityList(getApplicationContext(), "COMMUNITY_NATIVE_AD");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (priorityList == null || priorityList.size() == 0) {
            priorityList = new ArrayList<String>();
            priorityList.add("facebook");
            priorityList.add("admob");
        }

        setContentView(R.layout.activity_daily_report);
        BatteryUtils.setSvg((TextView) findViewById(R.id.img_daily_report_back), this, R.xml.back_icon, 24);
        fromSource = getIntent().getStringExtra("from");

        callbackManager = CallbackManager.Factory.create();
        reportData = (DailyReportInfo) getIntent().getSerializableExtra("data");
        reportDate = getIntent().getStringExtra("date");

        // The ad containers are looked up after the bind; ads are first requested in onResume,
        // which runs after onCreate, so the containers exist by then.
        bindReportViews();

        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);

        // Create facebook Ad view.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to nativeAdContainer and returns that
        // root, so facebookDailyAdView is the container itself.
        facebookDailyAdView = (LinearLayout) inflater.inflate(R.layout.facebook_daily_report_native_ads, nativeAdContainer);
        // Create facebook Ad view.
        resultNativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer2);

        // Same attach-and-return-root behaviour for nativeAdContainer2.
        facebookResultAdView = (LinearLayout) inflater.inflate(R.layout.facebook_result_native_ads, resultNativeAdContainer);

        Intent intent = new Intent("action_remove_daily_report");
        // Sends the action_remove_daily_report broadcast on every creation of this screen.
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume restarts the provider chain from the first entry; the per-provider time
        // windows keep repeated resumes from re-requesting too often.
        adFailureCount = 0;
        loadAdProvider(adFailureCount);
    }

    /**
     * Handles Facebook ad callbacks; a failure advances the shared provider chain the same way an
     * AdMob failure does.
     */
    final class FacebookAdListener implements AdListener {

        @Override
        public void onError(Ad ad, AdError error) {
            try {
                // A finishing activity stops the chain instead of trying the next provider.
                if (!isFinishing()) {
                    adFailureCount++;
                    loadAdProvider(adFailureCount);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Shows only the ad from the latest loadFacebookAd call; the container becomes visible
            // before inflating, which also keeps AdMob ads that load afterwards hidden.
            if (null != facebookNativeAd && facebookNativeAd == ad) {

                if (nativeAdContainer != null) {
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    // Drops the previous view registration before inflateAd registers the layout
                    // again.
                    facebookNativeAd.unregisterView();
                    inflateAd(facebookNativeAd, facebookDailyAdView);
                    facebookNativeAd.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                view.getId();
                            }
                            return false;
                        }
                    });

                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

    }
}
