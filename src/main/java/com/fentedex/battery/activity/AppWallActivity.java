/*
 * Shows an ad app wall: a grid of listed apps plus, when offered, a self-advancing gallery of
 * top-3 apps with dot indicators. onCreate subscribes to EventBus, hides every section behind a
 * loading layout and asks AdRequestManager for the wall; the answers come back as AppWallListEvent
 * and AppWallTop3Event and are handled in the two onEventMainThread methods. A Timer thread posts
 * to the main-thread handler, which fakes a fling to advance the gallery. Tapping a top-3 item
 * records the click and opens AdsWebViewActivity; onBackPressed and onDestroy null fields,
 * unregister and cancel the timer so the slide loop stops.
 */
package com.fentedex.battery.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.adlib.AdTracker;
import com.adlib.cache.CacheCleaner;
import com.adlib.memory.MemoryCache;
import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.adapter.appwall.Top3GalleryAdapter;
import com.fentedex.battery.event.appwall.AppWallListEvent;
import com.fentedex.battery.event.appwall.AppWallTop3Event;
import com.fentedex.battery.model.AdItem;
import unnamed.BatteryUtils;
import com.fentedex.battery.util.request.AdRequestManager;
import com.fentedex.battery.view.DetailGallery;
import com.fentedex.battery.view.MyGridView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppWallActivity extends BaseActivity {
    /**
     * Latest list from AppWallListEvent; replaced, not merged, on each event.
     */
    List        ads;
    private AppWallAdapter   adapter;
    private MyGridView adsAppList;
    AdRequestManager requestManager;

    PBApplication       app;
    private LinearLayout galleryIconLayout;
    private LinearLayout titleBack;
    private View         emptyView;
    String position, showType;

    /**
     * EventBus calls this on the main thread for each AppWallListEvent. A null list is ignored,
     * leaving the loading layout up; otherwise the grid, adapter and click listener are rebuilt
     * from scratch, and an empty list switches every section off and shows the empty view with
     * fixed text.
     */
    public void onEventMainThread(AppWallListEvent event) {
        List message = event.getMessage();

        if (message != null) {
            ads = message;
            adsAppList = (MyGridView) findViewById(R.id.ads_app_list);
            adsAppList.setSelector(new ColorDrawable(0));
            adsAppList.setOnItemClickListener(new AppWallItemClickListener(this));
            adapter = new AppWallAdapter(this, this, ads);
            adsAppList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            if (message != null && message.size() != 0) {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                findViewById(R.id.ads_app_list).setVisibility(View.VISIBLE);
                findViewById(R.id.title_layout_recommend).setVisibility(View.VISIBLE);
                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                findViewById(R.id.loading_layout).setVisibility(View.GONE);
                findViewById(R.id.ads_app_list).setVisibility(View.GONE);
                findViewById(R.id.title_layout_recommend).setVisibility(View.GONE);
                findViewById(R.id.scrollView).setVisibility(View.GONE);
                findViewById(R.id.main_layout).setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                TextView emptyViewText = (TextView) emptyView.findViewById(R.id.empty_text);
                emptyViewText.setText("No data");
            }

        }
    }

    List       top3List;
    DetailGallery gallery;
    /**
     * Stays true throughout; auto-slide stops instead when onBackPressed nulls gallery or handler.
     */
    boolean     autoSlide = true;
    Timer       timer;
    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's looper; the Timer thread posts to it and handleMessage then touches the
     * gallery on the main thread.
     */
    Handler     handler           = new Handler() {

                                      @Override
                                      public final void handleMessage(Message msg) {
                                          if (autoSlide && gallery != null) {
                                              // Simulates a leftward fling so the gallery advances to the next item.
                                              long downTime = SystemClock.uptimeMillis();
                                              long eventTime = SystemClock.uptimeMillis();
                                              float y = 265.33334f;
                                              int metaState = 0;
                                              MotionEvent motionEvent;
                                              motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 89.333336f, y, metaState);

                                              downTime = SystemClock.uptimeMillis();
                                              eventTime = SystemClock.uptimeMillis();
                                              MotionEvent motionEvent1;
                                              y = 238.00003f;
                                              metaState = 0;
                                              motionEvent1 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 300.0f, y, metaState);
                                              float x = -800.0f;
                                              y = 0.0f;
                                              // e1 is the ACTION_DOWN event and e2 the ACTION_UP
                                              // one, matching onFling's start-then-end order; the
                                              // negative velocityX describes a leftward fling.
                                              MotionEvent e1 = motionEvent1;
                                              MotionEvent e2 = motionEvent;
                                              float velocityX = x;
                                              float velocityY = y;
                                              gallery.onFling(e1, e2, velocityX, velocityY);
                                              super.handleMessage(msg);
                                          }

                                      }
                                  };
    /**
     * One indicator per top-3 item, each given its index as view id.
     */
    RadioButton[]       radioButtons;
    RadioGroup  galleryRadioGroup;
    private AdTracker tracker;

    /**
     * EventBus delivers each AppWallTop3Event here on the main thread. A null or empty list leaves
     * the top-3 section hidden, as onCreate set it; otherwise the gallery gets a new adapter, one
     * radio indicator per item, selection and click listeners, and a fresh auto-slide timer.
     */
    public void onEventMainThread(AppWallTop3Event event) {
        List message = event.getMessage();
        if (message != null) {
            top3List = message;
            if (top3List.size() > 0) {
                findViewById(R.id.title_layout_top3).setVisibility(View.VISIBLE);
                findViewById(R.id.top3Layout).setVisibility(View.VISIBLE);
                findViewById(R.id.title_layout_top3).requestFocus();
                gallery = (DetailGallery) findViewById(R.id.myGallery);
                galleryRadioGroup = (RadioGroup) findViewById(R.id.galleryRaidoGroup);

                Top3GalleryAdapter galleryAdapter = new Top3GalleryAdapter(this, message);
                gallery.setAdapter(galleryAdapter);
                galleryAdapter.notifyDataSetChanged();

                radioButtons = new RadioButton[message.size()];

                for (int i = 0; i < radioButtons.length; i++) {
                    galleryIconLayout = (LinearLayout) LayoutInflater.from(this.getBaseContext())
                            .inflate(R.layout.gallery_icon, null);
                    radioButtons[i] = (RadioButton) galleryIconLayout.findViewById(R.id.gallery_radiobutton);
                    // The id equals the item index so onItemSelected can look the button up by
                    // position % size; with three items, gallery position 7 checks button 1.
                    radioButtons[i].setId(i);
                    int dp10 = BatteryUtils.dpToPx(this, 10.0F);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(dp10, dp10);
                    radioButtons[i].setLayoutParams(params);
                    params.setMargins(4, 0, 4, 0);
                    radioButtons[i].setClickable(false);
                    // An Android view can have only one parent, so the button is detached from its
                    // inflated holder before RadioGroup.addView accepts it.
                    galleryIconLayout.removeView(radioButtons[i]);
                    galleryRadioGroup.addView(radioButtons[i]);
                }

                gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The modulo wraps any position beyond the list size back to an item
                        // index, which is also the button id.
                        RadioButton seletedButton = (RadioButton) galleryRadioGroup.findViewById(position % top3List.size());

                        if (seletedButton != null) {
                            seletedButton.setChecked(true);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The ad and the index reported in both calls come from the same wrapped
                        // position. Inside this listener the parameter named position shadows the
                        // activity field, so the field is reached as
                        // AppWallActivity.this.position.
                        AdItem ad = (AdItem) top3List.get(position % top3List.size());
                        requestManager.sendClickAdsURL(ad.getClickRecordUrl(), AppWallActivity.this.position,
                                String.valueOf(ad.getId()), showType, String.valueOf(position % top3List.size()),
                                "DAILY_TOP3_APPWALL", "DAILY_TOP3_APPWALLClick");
                        startAdsWebView(ad.getLinkUrl(), String.valueOf(ad.getId()), "list",
                                String.valueOf(position % top3List.size()), "DAILY_TOP3_APPWALL");
                    }
                });
                gallery.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves the touch unconsumed, so the gallery's own
                        // scrolling and click handling still run.
                        return false;
                    }
                });

                // A new Timer starts on every top-3 event, replacing any earlier one; it fires
                // after 6 s and then every 6 s, on a background thread.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        // The field is copied to a local because onBackPressed may null it on the
                        // main thread between the check and the send.
                        Handler currentHandler = handler;
                        if (currentHandler != null && top3List != null && top3List.size() > 0) {

                            currentHandler.sendEmptyMessage(1);

                        }
                    }

                }, 6000L, 6000L);
            }
        }
    }

    /**
     * Registration with EventBus comes before the app-wall request, so replies cannot arrive
     * before this activity is subscribed; every section starts hidden behind the loading layout
     * until the events reveal them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        app = (PBApplication) getApplication();
        setContentView(R.layout.activity_app_wall);

        tracker = new AdTracker(this);

        showType = getIntent().getStringExtra("showType");
        position = getIntent().getStringExtra("position");

        emptyView = findViewById(R.id.empty_view);

        titleBack = (LinearLayout) findViewById(R.id.tv_title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        findViewById(R.id.title_layout_top3).setVisibility(View.GONE);
        findViewById(R.id.top3Layout).setVisibility(View.GONE);
        findViewById(R.id.scrollView).setVisibility(View.GONE);
        findViewById(R.id.main_layout).setVisibility(View.GONE);
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.ads_app_list).setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        requestManager = new AdRequestManager(this);
        requestManager.sendGetAppWallRequest("MAIN_SIDE_SLIDER", "list");

    }

    @Override
    protected void onResume() {

        // EventBus rejects a second registration of the same subscriber, so the check keeps this
        // call and the one in onCreate from colliding.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Unregistering stops further events from reaching a destroyed activity, and cancelling
        // the Timer ends its background thread so no more slide messages are posted.
        EventBus.getDefault().unregister(this);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (isTaskRoot()) {
            CacheCleaner.cleanCacheAsync(this);
        }

    }

    /**
     * Logs a Flurry event named from position, show type and AdClick joined by hyphens, so
     * position P and type list give P-list-AdClick, then opens AdsWebViewActivity with the extra
     * keys that activity reads in onCreate.
     */
    private void startAdsWebView(String webUrl, String adId, String adShowType, String index, String adColumn) {
        FlurryAgent.logEvent(position + "-" + adShowType + "-AdClick");
        Intent intent = new Intent(this, AdsWebViewActivity.class);
        intent.putExtra("web_url", webUrl);
        intent.putExtra("position", position);
        intent.putExtra("id", adId);
        intent.putExtra("index", index);
        intent.putExtra("adColumn", adColumn);
        intent.putExtra("showType", adShowType);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // Nulling handler and gallery halts auto-slide at once: the Timer task skips a null
        // handler, and a message already queued finds gallery null in handleMessage. finish() then
        // closes the activity without the superclass back handling.
        requestManager = null;
        adsAppList = null;
        gallery = null;
        handler = null;
        System.gc();

        this.finish();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onLowMemory() {
        // Empties the shared MemoryCache on a low-memory signal; nothing else in the activity is
        // released.
        MemoryCache.clearCache();
    }

}
