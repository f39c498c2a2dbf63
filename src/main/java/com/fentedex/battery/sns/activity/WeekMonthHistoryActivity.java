/*
 * Shows weekly and monthly battery history as two swipeable pages with a sliding tab indicator.
 * onCreate sets up the title bar and binds to PowerBatteryRemoteService. The weekly and monthly
 * lists are fetched through the binder only once the connection arrives. The same callback builds
 * the two fragments, hands them to the pager adapter and creates the indicator. After that,
 * onPageSelected keeps the tab labels and indicator in step with the pager, and onClick moves the
 * pager when a label is tapped.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.fentedex.battery.R;
import unnamed.IBatteryService;
import com.fentedex.battery.activity.BaseActivity2;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.sns.fragment.MonthHistoryFragment;
import com.fentedex.battery.sns.fragment.WeekHistoryFragment;
import com.fentedex.battery.sns.model.adapter.HistoryPagerAdapter;
import com.fentedex.battery.sns.model.database.CenterMonthlyBean;
import com.fentedex.battery.sns.model.database.CenterWeeklyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the two tab labels. That listener is attached only after
 * the service connects, so pager is already set whenever onClick runs.
 */
public class WeekMonthHistoryActivity extends BaseActivity2 implements OnClickListener {

    private ViewPager                 pager;
    /**
     * Index 0 is the week fragment and index 1 the month fragment; onClick and onPageSelected both
     * rely on this order.
     */
    private ArrayList<Fragment>       fragments = new ArrayList<Fragment>();
    private HistoryPagerAdapter       pagerAdapter;
    private WeekHistoryFragment       weekFragment;
    private MonthHistoryFragment      monthFragment;
    TextView                          weekTag;
    TextView                          monthTag;
    private LinearLayout              backIconLayout;
    private TextView                  centerTitleView;
    private LinearLayout              pagerManagerLayout;
    private IBatteryService      remoteService;
    private List<CenterWeeklyBean>    weeklyBeans;
    private List<CenterMonthlyBean>   monthlyBeans;

    /**
     * Screen width divided by the page count, so each tab gets an equal slot; for example, 1080 px
     * over 2 pages gives 540.
     */
    int              pageWidth;
    /**
     * Holds the slider's inset within its slot after setup, then is overwritten with the start of
     * the selected page's slot on each page change.
     */
    int              sliderOffset;
    private int      sliderWidth;
    ImageView        slider;
    /**
     * Static, so it is shared by every instance and starts at 0; onPageSelected reads it as the
     * animation's starting slot before updating it.
     */
    protected static int currentPage;

    @Override
    public void onClick(View v) {

        // Page indices match the order of fragments, and the smooth scroll fires onPageSelected,
        // which recolours the labels and moves the slider.
        switch (v.getId()) {
        case R.id.tv_week_tag:
            pager.setCurrentItem(0, true);
            break;
        case R.id.tv_month_tag:
            pager.setCurrentItem(1, true);

            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_month);
        // Guarded by isInitialized so the SDK is set up only once per process, even when the
        // activity is recreated.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(WeekMonthHistoryActivity.this);
        }
        // Empty lists keep the fields non-null. They are also what the pages receive if a remote
        // call fails.
        weeklyBeans = new ArrayList<CenterWeeklyBean>();
        monthlyBeans = new ArrayList<CenterMonthlyBean>();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.week_month_title);
        TextView backCenter=(TextView) linearLayout.findViewById(R.id.image_back_center);
        BatteryUtils.setSvg(backCenter, WeekMonthHistoryActivity.this, R.xml.back_icon, 24);
        centerTitleView = (TextView) linearLayout.findViewById(R.id.tv_center_title);
        centerTitleView.setText(R.string.week_month_history_title);
        backIconLayout = (LinearLayout) linearLayout.findViewById(R.id.img_back_icon);
        backIconLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WeekMonthHistoryActivity.this.onBackPressed();
            }
        });

        // BIND_AUTO_CREATE starts the service if needed; the rest of the screen is built in
        // serviceConnection once the binder arrives.
        Intent intent = new Intent(WeekMonthHistoryActivity.this, PowerBatteryRemoteService.class);
        this.bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);

    }

    /**
     * The pager UI is built here rather than in onCreate because the fragments need data that is
     * only reachable through the bound service.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            // If either query throws, the trace is printed and any list not yet assigned keeps its
            // empty value, so both pages are still created.
            try {
                weeklyBeans = remoteService.findAllWeeklyData();
                monthlyBeans = remoteService.findAllMonthlyData();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            pager = (ViewPager) findViewById(R.id.week_month_pager);
            weekTag = (TextView) findViewById(R.id.tv_week_tag);
            // Week is the first page shown, so its label starts highlighted.
            weekTag.setTextColor(Color.WHITE);
            weekTag.setOnClickListener(WeekMonthHistoryActivity.this);
            monthTag = (TextView) findViewById(R.id.tv_month_tag);
            monthTag.setOnClickListener(WeekMonthHistoryActivity.this);

            weekFragment = WeekHistoryFragment.newInstance(weeklyBeans);
            monthFragment = MonthHistoryFragment.newInstance(monthlyBeans);
            fragments.add(weekFragment);
            fragments.add(monthFragment);
            pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());

            pagerAdapter.setContents(fragments);
            pagerAdapter.notifyDataSetChanged();
            // The adapter gets its contents before it is attached, so the pager sees both pages on
            // its first layout.
            pager.setAdapter(pagerAdapter);
            pager.addOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Moves the slider from the old slot to the new one; with pageWidth 540, going
                    // from page 0 to 1 translates from 0 to 540 px. setFillAfter keeps it there
                    // after the 300 ms animation.
                    int from = currentPage * pageWidth;
                    int to = pageWidth * position;
                    sliderOffset = pageWidth * position;
                    TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    slider.startAnimation(animation);
                    // Updated only after the animation is built, so from above uses the previous
                    // page.
                    currentPage = position;
                    switch (position) {
                    case 0:
                        weekTag.setTextColor(Color.WHITE);
                        monthTag.setTextColor(Color.GRAY);
                        break;
                    case 1:
                        weekTag.setTextColor(Color.GRAY);
                        monthTag.setTextColor(Color.WHITE);
                        break;

                    default:
                        break;
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The slot width comes from the number of fragments, so the slider matches however
            // many pages were added.
            int tabCount = fragments.size();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            pageWidth = metrics.widthPixels / tabCount;
            pagerManagerLayout = (LinearLayout) findViewById(R.id.pager_manager_layout);
            slider = new ImageView(WeekMonthHistoryActivity.this);
            slider.setImageResource(R.drawable.pager_slider);
            slider.setScaleType(ScaleType.MATRIX);
            // The slider is 2 px narrower than its slot. The bitmap is stretched horizontally by
            // sliderWidth divided by the image width, e.g. 538 / 269 gives 2.0.
            int sliderWidth = pageWidth - 2;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pager_slider);
            float scale = (float) sliderWidth / (float) bitmap.getWidth();
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(sliderWidth, LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.BOTTOM;
            slider.setLayoutParams(linearParams);
            slider.setBackgroundColor(0x786512);
            pagerManagerLayout.addView(slider, linearParams);
            WeekMonthHistoryActivity.this.sliderWidth = sliderWidth;
            // With sliderWidth equal to pageWidth - 2, this is always (2) / 2 = 1 px, so the
            // matrix below is applied for any width.
            sliderOffset = (pageWidth - WeekMonthHistoryActivity.this.sliderWidth) / 2;
            if (sliderOffset > 0) {
                Matrix matrix = new Matrix();
                // 设置偏移量
                matrix.postTranslate(sliderOffset, 0);
                // preScale acts before the existing translation, so the image is first stretched
                // to sliderWidth and then shifted right by sliderOffset.
                matrix.preScale(scale, 1);
                slider.setImageMatrix(matrix);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder reference is dropped; the pages already built keep the data fetched
            // at connect time.
            remoteService = null;
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate so the connection is released when the
        // activity ends.
        if (serviceConnection != null) {
            this.unbindService(serviceConnection);
        }
    }
}
