package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.DeviceUtils;
import unnamed.SharedPrefsProvider;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Pinkamena;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import unnamed.IBatteryService;
import unnamed.CalendarDay;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.util.AdRequestHelper;
import unnamed.BatteryUtils;
import unnamed.PriorityListManager;
import com.fentedex.battery.util.fontutil.FontIconDrawable;
import com.fentedex.battery.view.BatteryChargeProgressBar;
import com.fentedex.battery.view.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class ChargeActivity extends BaseActivity implements OnClickListener {
    private TextView fullChargedText;

    private TextView currentCapacityText;

    FrameLayout admobLayout;
    private NativeAd facebookNativeAd;
    private LinearLayout facebookAdContainer;
    LinearLayout nativeAdContainer;
    FrameLayout admobNativeLayout;
    private AdChoicesView adChoicesView;

    private AdView admobBannerView;

    private List<String> adPriorityList;

    private int batteryLevel = 0;

    private boolean isCharging = false;

    private TextView chargeModeText;

    private long fullChargeTime = 0;

    private LinearLayout plugLayout;

    private BatteryChargeProgressBar chargeProgressBar = null;

    private TextView hourText = null;
    private TextView hourUnitText = null;

    private TextView minuteText = null;

    private TextView backIconText;
    private LinearLayout chargeBodyLayout;

    private View plugModeView;

    private ImageView calendarIcon;

    private View healthChargeDescView;
    private TextView healthChargeMoreText;

    private CalendarView calendarView;

    private IBatteryService remoteService;

    int screenWidth = 0;

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        // The remote service is required before the counts, hint, calendar and prompt can be
        // filled. onResume refreshes them only after this has set remoteService.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);

            loadChargeCounts();//加载充电记录
            showMaintainHint();//加载保养文字提示
            buildCalendar();//加载日历

            try {
                String maintainDay = remoteService.getFinishChargeMaintain();
                final View llPrompt = findViewById(R.id.ll_charge_prompt);
                // The prompt is shown only when the maintain string contains today's date. Tapping
                // it hides it until the next connection.
                if (!TextUtils.isEmpty(maintainDay) && maintainDay.contains(BatteryUtils.getTodayDate())) {
                    llPrompt.setVisibility(View.VISIBLE);
                    llPrompt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            llPrompt.setVisibility(View.GONE);
                        }
                    });
                } else {
                    llPrompt.setVisibility(View.GONE);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    };

    private void loadChargeCounts() {
        //set svg icon 
        BatteryUtils.setSvg((ImageView) findViewById(R.id.img_charge_boost), this, R.xml.boost_times_icon, 24.0f);
        BatteryUtils.setSvg((ImageView) findViewById(R.id.img_charge_health), this, R.xml.health_times_icon, 24.0f);
        BatteryUtils.setSvg((ImageView) findViewById(R.id.img_charge_total), this, R.xml.total_times_icon, 24.0f);


        try {
            final TextView boostNumberTv = (TextView) this.findViewById(R.id.boost_charge_number);
            final TextView boostUnitTv = (TextView) this.findViewById(R.id.boost_charge_unit);
            final int quickCount = remoteService.getQuickChargeCount();
            boostNumberTv.setText(String.valueOf(quickCount));
            // Counts of 0 and 1 take the singular unit, and only counts above 1 take the plural.
            boostUnitTv.setText(quickCount > 1 ? getString(R.string.charge_times) : getString(R.string.charge_time));
            final TextView healthNumberTv = (TextView) this.findViewById(R.id.health_charge_number);
            final TextView healthUnitTv = (TextView) this.findViewById(R.id.health_charge_unit);
            final int healthCount = remoteService.getHealthChargeCount();
            healthNumberTv.setText(String.valueOf(healthCount));
            healthUnitTv.setText(healthCount > 1 ? getString(R.string.charge_times) : getString(R.string.charge_time));
            final TextView totalNumberTv = (TextView) this.findViewById(R.id.total_charge_number);
            final TextView totalUnitTv = (TextView) this.findViewById(R.id.total_charge_unit);
            final int totalCount = remoteService.getTotalChargeCount();
            totalNumberTv.setText(String.valueOf(totalCount));
            totalUnitTv.setText(totalCount > 1 ? getString(R.string.charge_times) : getString(R.string.charge_time));
            LinearLayout lsChargeTimesTitle = (LinearLayout) this.findViewById(R.id.ll_charge_times_title);
            // The three counts read here are passed on to the introduction screen as extras.
            lsChargeTimesTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(ChargeActivity.this, ChargeIntroduceActivity.class);
                    intent.putExtra("boost", quickCount);
                    intent.putExtra("health", healthCount);
                    intent.putExtra("total", totalCount);
                    startActivity(intent);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private long facebookLastLoadTime = 0;

    private long admobLastLoadTime = 0;
    private long admobEcpmLastLoadTime = 0;

    /**
     * Tries the ad provider at position index in adPriorityList. A failed load calls this again
     * with the next index, so the list is walked in order until one provider succeeds. Once index
     * reaches the list size, nothing more is tried. Every exception is swallowed so ad loading can
     * never break the screen.
     */
    final void loadAdByIndex(final int index) {
        try {
            if (index < adPriorityList.size()) {
                String provider = "facebook";
                try {
                    provider = adPriorityList.get(index);
                } catch (Exception e) {
                }
                if ("facebook".equalsIgnoreCase(provider)) {
                    // Facebook is requested at most once per 10 minutes (10 * 60 * 1000 = 600000
                    // ms). The timestamp is set right after the request is issued, not when it
                    // succeeds.
                    if (System.currentTimeMillis() - facebookLastLoadTime > 10 * 60 * 1000) {
                        loadFacebookAd();
                        facebookLastLoadTime = System.currentTimeMillis();
                    }

                } else if ("admob_ecpm_floor".equalsIgnoreCase(provider)) {
                    // Each AdMob variant has its own 2-minute window (120 * 1000 = 120000 ms),
                    // kept apart from the other variant.
                    if (System.currentTimeMillis() - admobEcpmLastLoadTime > 120 * 1000) {
                        AdLoader.Builder builder = new AdLoader.Builder(ChargeActivity.this, "YOUR_ADMOB_ECPM_FLOOR_NATIVE_UNIT_ID");
                        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(final NativeAppInstallAd ad) {
                                showAdmobAppInstallAd(ad);
                            }
                        });
                        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(final NativeContentAd ad) {
                                showAdmobContentAd(ad);
                            }
                        });
                        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // Once the activity is finishing, the fallback stops here so no
                                // further providers are requested for a closed screen.
                                if (!isFinishing()) {
                                    loadAdByIndex(index + 1);
                                }
                            }
                        }).build();
                        AdRequestHelper.getAdRequestBuilder().build();
                        Pinkamena.DianePie();

                        admobEcpmLastLoadTime = System.currentTimeMillis();
                    }
                } else if ("admob".equalsIgnoreCase(provider)) {
                    if (System.currentTimeMillis() - admobLastLoadTime > 120 * 1000) {
                        AdLoader.Builder builder = new AdLoader.Builder(ChargeActivity.this, "YOUR_ADMOB_NATIVE_UNIT_ID");
                        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(final NativeAppInstallAd ad) {
                                showAdmobAppInstallAd(ad);
                            }
                        });
                        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(final NativeContentAd ad) {
                                showAdmobContentAd(ad);
                            }
                        });
                        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                if (!isFinishing()) {
                                    loadAdByIndex(index + 1);
                                }
                            }
                        }).build();
                        AdRequestHelper.getAdRequestBuilder().build();
                        Pinkamena.DianePie();

                        admobLastLoadTime = System.currentTimeMillis();
                    }
                } else if ("none".equalsIgnoreCase(provider)) {
                    if (nativeAdContainer != null)
                        nativeAdContainer.setVisibility(View.GONE);
                    if (admobLayout != null)
                        admobLayout.setVisibility(View.GONE);
                } else {
                    // Any provider name not recognised falls back to Facebook, under the same
                    // 10-minute throttle.
                    if (System.currentTimeMillis() - facebookLastLoadTime > 10 * 60 * 1000) {
                        loadFacebookAd();
                        facebookLastLoadTime = System.currentTimeMillis();
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    private void showAdmobAppInstallAd(NativeAppInstallAd ad) {
        admobNativeLayout = (FrameLayout) findViewById(R.id.layout_admob);
        if (admobNativeLayout != null) {
            NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                    .inflate(R.layout.admob_health_charge_appinstall_native_ad, null);
            adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
            adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
            adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
            adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
            adView.setImageView(adView.findViewById(R.id.appinstall_image));
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
            ((TextView) adView.getBodyView()).setText(ad.getBody());
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
            adView.setNativeAd(ad);
            // The old ad views are cleared first so the frame never holds more than one ad.
            admobNativeLayout.removeAllViews();
            admobNativeLayout.addView(adView);
            // a Facebook ad that is already shown keeps its place
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                admobNativeLayout.setVisibility(View.GONE);
            } else {
                admobNativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showAdmobContentAd(NativeContentAd ad) {
        admobNativeLayout = (FrameLayout) findViewById(R.id.layout_admob);
        if (admobNativeLayout != null) {
            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                    .inflate(R.layout.admob_health_charge_content_native_ad, null);
            adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
            adView.setImageView(adView.findViewById(R.id.adcontent_image));
            adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
            adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
            adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));
            ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(ad.getHeadline())));
            ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(ad.getBody())));
            ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }
            com.google.android.gms.ads.formats.NativeAd.Image logo = ad.getLogo();
            // Content ads may come without a logo. In that case the logo view is hidden instead of
            // keeping an earlier image.
            if (logo == null) {
                adView.getLogoView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
            adView.setNativeAd(ad);
            admobNativeLayout.removeAllViews();
            admobNativeLayout.addView(adView);
            // a Facebook ad that is already shown keeps its place
            if (nativeAdContainer != null && nativeAdContainer.getVisibility() == View.VISIBLE) {
                admobNativeLayout.setVisibility(View.GONE);
            } else {
                admobNativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows one hint line. The later checks overwrite the earlier ones, so the days-without-charge
     * hint wins over the consecutive-charge hint. Counts of 0 or 1 leave the default maintain
     * text.
     */
    private void showMaintainHint() {

        TextView tvHint = (TextView) this.findViewById(R.id.tv_charge_hint);
        tvHint.setText(getString(R.string.charge_maintain));

        try {
            long firstLaunchTime = SharedPrefsProvider.getLocalStatShared(this).getLong("first_launch_time", 0L);
            int continuityCharge = remoteService.getNumberOfContinuityCharge(firstLaunchTime);
            // Counts from 2 to 7 are shown as a number. Counts above 7 use the fixed "more than a
            // week" text.
            if (continuityCharge >= 2 && continuityCharge <= 7) {
                tvHint.setText(getString(R.string.has_charge_some_day, continuityCharge));
            }
            if (continuityCharge > 7) {
                tvHint.setText(getString(R.string.has_charge_more_than_week));
            }
            int numberOfWich = remoteService.getNumberOfWithoutCharge(firstLaunchTime);
            if (numberOfWich >= 2 && numberOfWich <= 7) {
                tvHint.setText(getString(R.string.no_charge_some_day, numberOfWich));
            }
            if (numberOfWich > 7) {
                tvHint.setText(getString(R.string.no_charge_more_than_week));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 42-cell month grid (6 weeks of 7 days) that starts on the Sunday on or before the
     * first day of the current month. Cells before the first day are marked type 1.
     */
    private void buildCalendar() {

        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        String today = format.format(new Date());
        List<CalendarDay> listDays = new ArrayList<CalendarDay>();

        // With the "MM-dd-yyyy" pattern, characters 3 to 5 are the day of month.
        int date = Integer.valueOf(today.substring(3, 5)).intValue();
        Date parse = null;
        try {
            parse = format.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (parse != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parse);
            // Adding 1 - date moves the calendar to the 1st of the month. Example: on the 17th it
            // moves back 16 days.
            calendar.add(Calendar.DAY_OF_MONTH, 1 - date);       // 把日期设置为当月第一天
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week is 0 to 6. It is the
            // number of leading days taken from the previous month.
            int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;   // 1 = 星期日, 7 = 星期六
            calendar.add(Calendar.DAY_OF_MONTH, -week);          // 周日为first day of week

            calendarView.setVisibility(View.VISIBLE);

            //前一个月的操作
            for (int i = 0; i < week; i++) {
                String nowDate = format.format(calendar.getTime());
                CalendarDay chargeRecordDay = new CalendarDay(nowDate, 1);
                listDays.add(chargeRecordDay);

                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // After the leading days the calendar sits on the 1st of the current month. Its month
            // (characters 0 to 2) and year (characters 6 to 10) select the charge records to
            // fetch.
            String firstday = format.format(calendar.getTime());
            List<String> chargedays;
            String maintainDays;
            try {
                String finishChargeMaintain = remoteService.getFinishChargeMaintain();
                maintainDays = finishChargeMaintain;
                chargedays = remoteService.checkChargeRecordByDate(firstday.substring(0, 2), firstday.substring(6, 10));
            } catch (RemoteException e) {
                e.printStackTrace();
                calendarView.setVisibility(View.GONE);
                return;
            }

            List<String> listString = new ArrayList<String>();
            boolean flag = true;
            // 本月天数操作        总共42 减掉前一个月的所用的天数
            for (int i = 0; i < 42 - week; i++) {
                String nowDate = format.format(calendar.getTime());
                CalendarDay chargeRecordDay = new CalendarDay();
                chargeRecordDay.date = nowDate;

                // A day numbered 1 seen after the 11th cell can only be the next month's 1st,
                // because the current month's 1st is cell 0. From that point on, cells are marked
                // type 1.
                if (flag && i > 10 && Integer.valueOf(nowDate.substring(3, 5)).intValue() == 1) {
                    flag = false;
                }

                if (flag) {   //属于当月

                    chargeRecordDay.dayType = 2;
                    // Status 1 means charged that day and 2 means not charged. Status 3, set
                    // below, overrides both when the maintain string contains the date.
                    if (chargedays.contains(chargeRecordDay.date)) {
                        chargeRecordDay.chargeState = 1;//设置充电状态

                    } else {
                        chargeRecordDay.chargeState = 2;
                    }

                    // This is a substring test on the single maintain string, not a list lookup.
                    if (maintainDays.contains(chargeRecordDay.date)) {
                        chargeRecordDay.chargeState = 3;
                    }
                    listString.add(chargeRecordDay.date);

                } else {
                    chargeRecordDay.dayType = 1;

                }
                listDays.add(chargeRecordDay);

                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            calendarView.setView(listDays);

            // Focus is moved to this view after the grid is rebuilt.
            View viewById = findViewById(R.id.v_charge_first);
            viewById.setFocusable(true);
            viewById.setFocusableInTouchMode(true);
            viewById.requestFocus();
        }
    }

    private void loadFacebookAd() {
        facebookNativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        facebookNativeAd.setAdListener(new FacebookAdListener());
        NativeAd nativeAd = facebookNativeAd;
        EnumSet<NativeAd.MediaCacheFlag> cacheFlags = NativeAd.MediaCacheFlag.ALL;
        Pinkamena.DianePie();
    }


    GestureDetector gestureDetector;

    private OnGestureListener gestureListener = new OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A rightward fling faster than 4 px/s closes the screen. Leftward flings are ignored.
            if (e2.getX() - e1.getX() > 0 && Math.abs(velocityX) > 4) {
                ChargeActivity.this.finish();
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_charge_inner);
        gestureDetector = new GestureDetector(this, gestureListener);

        calendarView = (CalendarView) this.findViewById(R.id.calendar);

        chargeBodyLayout = (LinearLayout) this.findViewById(R.id.charge_body);
        // Returning true consumes every touch on the body, so the gesture detector sees the whole
        // down-to-up sequence needed to report a fling.
        chargeBodyLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        backIconText = (TextView) this.findViewById(R.id.img_back_charge);

        BatteryUtils.setSvg(backIconText, this, R.xml.back_icon, 24.0f);

        plugModeView = this.findViewById(R.id.view_charge_plug_mode_activity_charge);

        FontIconDrawable iconDrawable = FontIconDrawable.inflate(this, R.xml.plugin_icon);
        iconDrawable.setTextSize(getResources().getDimensionPixelSize(R.dimen.charge_inner_plug_size));
        plugModeView.setBackgroundDrawable(iconDrawable);

        calendarIcon = (ImageView) this.findViewById(R.id.calendar_icon);

        BatteryUtils.setSvg(calendarIcon, this, R.xml.weekly_report_icon, 24.0f);

        currentCapacityText = (TextView) this.findViewById(R.id.text_current_activity_charge);

        fullChargedText = (TextView) this.findViewById(R.id.full_charged_text);

        hourText = (TextView) this.findViewById(R.id.text_full_charged_hour);

        hourUnitText = (TextView) this.findViewById(R.id.text_hour_unit_activity_charge);

        minuteText = (TextView) this.findViewById(R.id.text_minute_activity_charge);

        healthChargeDescView = this.findViewById(R.id.health_charge_desc);
        healthChargeDescView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChargeActivity.this);
                builder.setTitle(ChargeActivity.this.getString(R.string.about));
                builder.setCancelable(true);
                builder.setMessage(ChargeActivity.this.getString(R.string.health_charge_about_desc));
                AlertDialog dialog = builder.create();
                builder.setPositiveButton(ChargeActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                ChargeActivity.this.tryToShowDialog(dialog);

            }
        });

        healthChargeMoreText = (TextView) this.findViewById(R.id.health_charge_more);
        healthChargeMoreText.setText(Html.fromHtml(getString(R.string.health_charge_more)));

        chargeModeText = (TextView) this.findViewById(R.id.text_charge_mode_text_activity_charge);
        plugLayout = (LinearLayout) this.findViewById(R.id.linear_charge_plug);

        chargeProgressBar = (BatteryChargeProgressBar) this.findViewById(R.id.battery_charge_progress_activity_charge);
        chargeProgressBar.startCharging();
        this.findViewById(R.id.liner_charge_back).setOnClickListener(this);
        // BIND_AUTO_CREATE starts the service if needed. Its results arrive in serviceConnection,
        // not here.
        this.bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;

        // Screens narrower than 320 px get no ads at all. adPriorityList stays null in that case,
        // and onResume checks the same width, so loadAdByIndex is never reached with a null list.
        if (screenWidth < 320) {
            findViewById(R.id.nativeAdContainer).setVisibility(View.GONE);
        } else {
            try {
                PriorityListManager priorityManager = PriorityListManager.initInstance(this.getApplicationContext(), (PBApplication) getApplication());
                adPriorityList = priorityManager.getPriorityList(this.getApplicationContext(), "HEALTH_CHARGING");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the stored priority list is missing or empty, this default order is used:
            // ecpm-floor AdMob first, then Facebook, then plain AdMob.
            if (adPriorityList == null || adPriorityList.size() == 0) {
                adPriorityList = new ArrayList<>();
                adPriorityList.add("admob_ecpm_floor");
                adPriorityList.add("facebook");
                adPriorityList.add("admob");
            }

            nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing nativeAdContainer as the root attaches the inflated layout to it.
            facebookAdContainer = (LinearLayout) inflater.inflate(R.layout.facebook_health_charge_native_ads, nativeAdContainer);

            admobLayout = (FrameLayout) ChargeActivity.this.findViewById(R.id.layout_admob);
            admobBannerView = new AdView(this);

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            d.getMetrics(metrics);
            final int adWidth = metrics.widthPixels;
            // The banner is the screen width in dp minus 16 dp margins on each side. Its height is
            // 56 plus that width scaled by 159/320, using integer division. Example: 1080 px at
            // density 3 gives 360 dp, so the width is 328 and the height is 56 + 328 * 159 / 320 =
            // 56 + 162 = 218.
            int adHeight = BatteryUtils.pxToDp(getApplicationContext(), adWidth) - 2 * 16;
            int adheightPixel = 56 + adHeight * 159 / 320;
            com.google.android.gms.ads.AdSize bannerAdSize = new com.google.android.gms.ads.AdSize(BatteryUtils.pxToDp(getApplicationContext(), adWidth) - 2 * 16, adheightPixel);
            admobBannerView.setAdSize(bannerAdSize);
            admobBannerView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");

            admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
                // A loaded banner hides the AdMob area.
                @Override
                public void onAdLoaded() {
                    admobLayout.setVisibility(View.GONE);

                }

                // A banner failure continues from the position after adErrorCount, without
                // changing the count itself.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (!isFinishing()) {
                        loadAdByIndex(adErrorCount + 1);
                    }
                }

                // isAdShowing tracks whether the banner has opened a full-screen view. Closing the
                // banner or leaving the app clears it.
                @Override
                public void onAdClosed() {
                    isAdShowing = false;
                }


                @Override
                public void onAdLeftApplication() {
                    isAdShowing = false;

                }

                @Override
                public void onAdOpened() {
                    isAdShowing = true;

                }
            });
            FrameLayout bannerLayout = admobLayout;
            AdView bannerView = admobBannerView;
        }


        findViewById(R.id.battery_line).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(ChargeActivity.this, ChangeSkinActivity.class);
                startActivity(intent);


            }
        });

    }

    /**
     * Fills the Facebook ad layout from nativeAd and registers adView for clicks and impressions.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {

        nativeAd.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (v.getId()) {
                        case 1:
                            break;
                        case 3:
                            break;
                        case 2:
                            break;
                    }

                }
                return false;
            }
        });

        ImageView adIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView adTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView adBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView adMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button adCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout frameLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);


        adCallToAction.setText(nativeAd.getAdCallToAction());
        adCallToAction.setVisibility(View.VISIBLE);
        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());
        if (TextUtils.isEmpty(nativeAd.getAdBody()))
            adBody.setVisibility(View.GONE);
        else
            adBody.setVisibility(View.VISIBLE);

        NativeAd.Image adIcon1 = nativeAd.getAdIcon();
        Pinkamena.DianePie();

        // Size the media view from the cover image's aspect ratio
        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        // The media view keeps the cover image's aspect ratio at the screen width minus 32 dp,
        // capped at a third of the screen height. Example: a 1080 px screen at density 3 gives
        // 1080 - 96 = 984 px wide. A 1200x628 cover then gives 984 / 1200 * 628 = 514 px, which is
        // under the 1920 / 3 = 640 px cap.
        int coverWidth = coverImage.getWidth();
        int coverHeight = coverImage.getHeight();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        int imageWidth = metrics.widthPixels - BatteryUtils.dpToPx(this, 32);
        int imageHeight = (int) (imageWidth / (double) coverWidth * coverHeight);
        int screenHeight = metrics.heightPixels;
        imageHeight = Math.min(imageHeight, screenHeight / 3);
        adMedia.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));
        adMedia.setNativeAd(nativeAd);
        // The AdChoices view is created and added only once per activity. Later ads reuse the
        // existing view.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(BatteryUtils.dpToPx(this, 24), BatteryUtils.dpToPx(this, 24));
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            frameLayout.addView(adChoicesView, lp);
        }

        // Register the ad view for clicks and impressions.

        nativeAd.registerViewForInteraction(adView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.liner_charge_back:
                this.finish();
                break;
        }

    }

    boolean isAdShowing = false;

    /** Shows the dialog unless this screen is already closing. */
    private void tryToShowDialog(AlertDialog dialog) {
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // unbindService is guarded, and super.onDestroy runs in finally so it is always called
        // even if unbinding throws.
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        // The receiver is registered in onResume, so every pause must unregister it to keep the
        // two calls paired.
        super.onPause();
        this.unregisterReceiver(batteryReceiver);

    }

    int adErrorCount = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // The monitor entry is shown only while boost charging is off.
        boolean isTurn = BatteryUtils.isOpenBoostChargingLocal(this);

        View monitor = findViewById(R.id.ll_charge_monitor);

        if (isTurn) {
            monitor.setVisibility(View.GONE);
        } else {
            monitor.setVisibility(View.VISIBLE);
            BatteryUtils.setSvg((ImageView) monitor.findViewById(R.id.iv_charge_monitor), this, R.xml.charging_icon, 40.0f);
            monitor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From SDK 11 on the monitor is opened as a service, and below that by
                    // broadcast. From Android O the intent is limited to this package.
                    if (Build.VERSION.SDK_INT >= 11) {
                        Intent intent = new Intent("action_open_charge_monitor");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setPackage(getPackageName());
                        }
                        startService(intent);
                    } else {
                        Intent intent = new Intent("action_open_charge_monitor");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setPackage(getPackageName());
                        }
                        ChargeActivity.this.sendBroadcast(intent);
                    }
                }
            });
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("stop_trickle_action");
        filter.addAction("update_countdown_action");
        // Time-tick and the two custom actions are registered along with battery changes, so the
        // views refresh while the screen is visible.
        this.registerReceiver(batteryReceiver, filter);

        if (screenWidth >= 320) {
            // The error count restarts at 0 on every resume, so the chain always begins at the
            // highest-priority provider. The per-provider timestamps still stop a provider that
            // loaded recently from being requested again.
            adErrorCount = 0;
            loadAdByIndex(adErrorCount);
        }

        // The skin setting holds two file names separated by a comma, the progress image and then
        // the wave image. An empty setting resets to the default skin.
        String thememode = SharedPrefsProvider.getLocalSettingShared(this).getString("charging_skin", null);
        if (!TextUtils.isEmpty(thememode)) {
            String path = getFilesDir().getAbsolutePath() + "skin/";
            String[] split = thememode.split(",");

            Bitmap proBitmap = BitmapFactory.decodeFile(path + split[0]);
            Bitmap waveBitmap = BitmapFactory.decodeFile(path + split[1]);

            chargeProgressBar.setSkin(proBitmap, waveBitmap);
        } else {
            chargeProgressBar.setSkin(null, null);
        }


        // Before the service connects, remoteService is null and onServiceConnected does the first
        // load instead.
        if (remoteService != null) {
            buildCalendar();
            loadChargeCounts();
            showMaintainHint();
        }
    }

    /**
     * Updates the capacity, progress and time-left views from battery broadcasts, and the minute
     * view from countdown broadcasts.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {

            if (arg1.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int maxLevel = arg1.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int currentLevel = arg1.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // Level is scaled to a percentage of EXTRA_SCALE. Example: level 25 on scale 50
                // gives 25 * 100 / 50 = 50.
                batteryLevel = ((currentLevel * 100) / maxLevel);
                currentCapacityText.setText(getString(R.string.current_capacity, ChargeActivity.this.getString(R.string.percent_s, batteryLevel)));
                chargeProgressBar.setProgress(batteryLevel);
                int preCharge = 0;
                arg1.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                DeviceUtils.getBatteryCapacity((PBApplication) getApplication());
                preCharge = batteryLevel;
                // A full battery counts as still charging, so a plugged-in phone at 100% keeps the
                // charging layout.
                int state = arg1.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                switch (state) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        isCharging = true;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        isCharging = true;
                        break;
                    default:
                        isCharging = false;
                        break;
                }
                getApplication();

                boolean trickleIsFinish = false;
                try {
                    // The trickle-finished flag comes from the service when it is connected,
                    // otherwise from local prefs. Any failure falls back to the prefs value.
                    trickleIsFinish = (remoteService != null) ? remoteService.getTrickleIsFinish()
                            : SharedPrefsProvider.getLocalStatShared(ChargeActivity.this).getBoolean("trickle_is_finish", false);
                } catch (Exception e) {
                    trickleIsFinish = SharedPrefsProvider.getLocalStatShared(ChargeActivity.this).getBoolean("trickle_is_finish", false);
                }

                if (isCharging && !trickleIsFinish) {
                    plugLayout.setVisibility(View.VISIBLE);
                    if (!chargeProgressBar.isStarted()) {
                        chargeProgressBar.startCharging();
                    }
                    if (batteryLevel < 80) {
                        fullChargedText.setText(R.string.quick_charge_title1);
                    } else if (batteryLevel < 100) {
                        fullChargedText.setText(R.string.quick_charge_title1);
                    } else {
                        fullChargedText.setText(R.string.quick_charge_title3);
                    }
                    long leftTime = 0;
                    long time = 0;

                    // If the plug extra is missing, AC is assumed.
                    switch (arg1.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                            chargeModeText.setText("AC");
                            time = DeviceUtils.getChargingTimeForOnePercent(true);
                            // Remaining time is the per-percent charge time multiplied by the
                            // missing percentage. For example, at 70% it is 30 times the
                            // per-percent time.
                            leftTime = (100 - preCharge) * time;
                            fullChargeTime = System.currentTimeMillis() + leftTime;
                            long[] strTimeAC = BatteryUtils.getHMStringByTime(leftTime);
                            // A zero hour count hides the hour fields. Hours below 10 are
                            // zero-padded to two digits.
                            if (strTimeAC[0] == 0) {
                                hourText.setVisibility(View.GONE);
                                hourUnitText.setVisibility(View.GONE);
                            } else {
                                if (strTimeAC[0] < 10) {
                                    hourText.setVisibility(View.VISIBLE);
                                    hourUnitText.setVisibility(View.VISIBLE);
                                    hourText.setText("0" + strTimeAC[0]);
                                } else {
                                    hourText.setVisibility(View.VISIBLE);
                                    hourUnitText.setVisibility(View.VISIBLE);
                                    hourText.setText("" + strTimeAC[0]);
                                }
                            }

                            if (strTimeAC[1] < 10) {
                                // At 100% the remaining time is zero, so the stored trickle
                                // minutes (default 2) are shown instead. Values 1 to 9 are padded,
                                // negative values show "2", and 0 or 10 and above are shown as
                                // they are.
                                if (batteryLevel == 100) {
                                    if (!trickleIsFinish)

                                    {
                                        SharedPreferences mSharedPreferences = SharedPrefsProvider.getLocalStatShared(arg0);
                                        int trickle = mSharedPreferences.getInt("trickle_TIME", 2);
                                        if (trickle < 10 && trickle > 0) {
                                            minuteText.setText("0" + trickle);
                                        } else if (trickle < 0) {
                                            minuteText.setText("2");
                                        } else {
                                            minuteText.setText(String.valueOf(trickle));
                                        }
                                        // This break leaves the plug switch, skipping the normal
                                        // minute text.
                                        break;
                                    }

                                } else {
                                    minuteText.setText("0" + strTimeAC[1]);
                                }

                            } else {
                                minuteText.setText("" + strTimeAC[1]);
                            }
                            break;
                        case BatteryManager.BATTERY_PLUGGED_USB:
                            chargeModeText.setText("USB");
                            time = DeviceUtils.getChargingTimeForOnePercent(false);
                            leftTime = (100 - preCharge) * time;
                            fullChargeTime = System.currentTimeMillis() + leftTime;


                            long[] strTimeUSB = BatteryUtils.getHMStringByTime(leftTime);
                            if (strTimeUSB[0] == 0) {
                                hourText.setVisibility(View.GONE);
                                hourUnitText.setVisibility(View.GONE);
                            } else {
                                if (strTimeUSB[0] < 10) {
                                    hourText.setVisibility(View.VISIBLE);
                                    hourUnitText.setVisibility(View.VISIBLE);
                                    hourText.setText("0" + strTimeUSB[0]);
                                } else {
                                    hourText.setVisibility(View.VISIBLE);
                                    hourUnitText.setVisibility(View.VISIBLE);
                                    hourText.setText("" + strTimeUSB[0]);
                                }
                            }

                            if (strTimeUSB[1] < 10) {
                                if (batteryLevel == 100) {
                                    if (!trickleIsFinish)

                                    {
                                        SharedPreferences mSharedPreferences = SharedPrefsProvider.getLocalStatShared(arg0);

                                        int trickle = mSharedPreferences.getInt("trickle_TIME", 2);
                                        if (trickle < 10 && trickle > 0) {
                                            minuteText.setText("0" + trickle);
                                        } else if (trickle < 0) {
                                            minuteText.setText("2");
                                        } else {
                                            minuteText.setText(String.valueOf(trickle));
                                        }
                                        break;
                                    }

                                } else {
                                    minuteText.setText("0" + strTimeUSB[1]);
                                }

                            } else {
                                minuteText.setText("" + strTimeUSB[1]);
                            }
                            break;
                    }
                } else {
                    hourText.setVisibility(View.VISIBLE);
                    hourUnitText.setVisibility(View.VISIBLE);
                    if (chargeProgressBar.isStarted()) {
                        chargeProgressBar.stopCharging();
                    }

                    plugLayout.setVisibility(View.INVISIBLE);

                    fullChargedText.setText(R.string.quick_charge_title2);

                    // When not charging, the remaining time is the per-percent discharge time
                    // multiplied by the current level.
                    long timeLeft = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getApplication());

                    if (timeLeft == 0) {
                        timeLeft = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) getApplication());
                    }

                    timeLeft *= batteryLevel;

                    long[] strTime = BatteryUtils.getHMStringByTime(timeLeft);
                    if (strTime[0] == 0) {
                        hourText.setVisibility(View.GONE);
                        hourUnitText.setVisibility(View.GONE);
                    } else {
                        if (strTime[0] < 10) {
                            hourText.setVisibility(View.VISIBLE);
                            hourUnitText.setVisibility(View.VISIBLE);
                            hourText.setText("0" + strTime[0]);
                        } else {
                            hourText.setVisibility(View.VISIBLE);
                            hourUnitText.setVisibility(View.VISIBLE);
                            hourText.setText("" + strTime[0]);
                        }

                    }
                    if (strTime[1] < 10) {
                        minuteText.setText("0" + strTime[1]);
                    } else {
                        minuteText.setText("" + strTime[1]);
                    }

                }

            } else if ("update_countdown_action".equals(arg1.getAction())) {
                int remainTime = arg1.getIntExtra("countdown_extra", 0);
                // A zero countdown shows "01" instead of "00". A negative value shows "2".
                if (remainTime == 0) {
                    minuteText.setText("01");
                } else {
                    if (remainTime < 10 && remainTime >= 0) {
                        minuteText.setText("0" + remainTime);
                    } else if (remainTime < 0) {
                        minuteText.setText("2");
                    } else {
                        minuteText.setText(String.valueOf(remainTime));
                    }
                }

            } else if ("stop_trickle_action".equals(arg1.getAction())) {
                // nothing to update when trickle charging stops
            }
        }
    };

    /**
     * Receives Facebook native ad results for the ad most recently created by loadFacebookAd.
     */
    final class FacebookAdListener implements com.facebook.ads.AdListener {

        @Override
        public void onAdLoaded(Ad ad) {

            Ad ad2 = facebookNativeAd;
            // The identity check drops callbacks from an older NativeAd that was replaced by a
            // newer request, so only the current ad is ever shown.
            if (ad2 != null && facebookNativeAd == ad && nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.VISIBLE);
                // A Facebook ad takes the slot, so the AdMob area is hidden.
                if (admobLayout != null) {
                    admobLayout.setVisibility(View.GONE);
                }

                // The previous registration is cleared before inflateAd registers the container
                // again, so the same views are not bound twice.
                facebookNativeAd.unregisterView();
                inflateAd(facebookNativeAd, facebookAdContainer);
                facebookNativeAd.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, android.view.MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            switch (v.getId()) {
                                case 1:
                                    break;
                                case 3:
                                    break;
                                case 2:
                                    break;
                            }

                        }
                        return false;
                    }
                });

            }
        }

        /**
         * A Facebook failure moves the shared adErrorCount forward by one and tries the provider
         * at that new position.
         */
        @Override
        public void onError(Ad arg0, AdError arg1) {
            try {
                if (!isFinishing()) {
                    adErrorCount++;
                    loadAdByIndex(adErrorCount);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdClicked(Ad arg0) {
        }

        @Override
        public void onLoggingImpression(Ad arg0) {

        }
    }
}
