/*
 * Shows two history pages in a ViewPager, one for notifications and one for operations, with a tab
 * label for each and a SlidingView indicator under the labels. Tapping a label and swiping a page
 * both lead to the same tab-change callback. That callback scrolls the indicator by half the
 * screen width for each position. The swipe path also tracks currentPage so the old tab's color
 * can be reset before the new one is highlighted. halfScreenWidth is measured in onCreate before
 * the listeners can fire, because the indicator offset depends on it.
 */
package com.fentedex.battery.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.fragment.HistoryNotificationFragment;
import com.fentedex.battery.activity.fragment.HistoryOperationFragment;
import com.fentedex.battery.view.SlidingView;

public class HistoryRecordActivity extends FragmentActivity implements android.view.View.OnClickListener {
    SlidingView      slidingView;

    private TextView         notificationTab;
    private TextView         operationTab;


    int              currentPage          = 0;
    /**
     * Default listener, which moves the indicator left by half a screen per tab: on a
     * 1080-pixel-wide screen, position 1 scrolls to -540 and position 0 back to 0.
     */
    TabChangeListener tabChangeListener    = new TabChangeListener() {


        @Override
        public void onTabChange(int position) {
            slidingView.smoothScrollTo(-position * halfScreenWidth, 0);
        }
    };
    /**
     * Points at the most recently created instance; the shown code only assigns it in onCreate.
     */
    public static HistoryRecordActivity current = null;
    int              halfScreenWidth;
    private LinearLayout     backLayout;
    private ViewPager        viewPager            = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current =this;
        setContentView(R.layout.activity_history_record);

        backLayout = (LinearLayout) findViewById(R.id.history_record_back);
        viewPager = (ViewPager) findViewById(R.id.history_viewpager);
        notificationTab = (TextView) findViewById(R.id.tab_notification);
        operationTab =(TextView) findViewById(R.id.tab_operation);
        slidingView =(SlidingView)findViewById(R.id.slidingView);
        // Array order matches the pager positions, so views[position] is the label for page
        // position.
        final TextView[] views = { notificationTab, operationTab };

        setOnTabChangeListener(tabChangeListener);
        notificationTab.setOnClickListener(this);
        operationTab.setOnClickListener(this);


        backLayout.setOnClickListener(this);
        // Each tab label takes half the width, so this is the indicator's step per tab.
        halfScreenWidth =getScreenWidth()/2;

        // The pager has exactly two pages; getCount returns 2, so the default branch is never
        // asked for by the pager.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                case 0:
                    return new HistoryNotificationFragment(HistoryRecordActivity.this);
                case 1:
                    return new HistoryOperationFragment(HistoryRecordActivity.this);

                default:
                    return null;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // currentPage still holds the old position here, so the previous label goes back
                // to the normal color before the new position is highlighted and stored.
                views[currentPage].setTextColor(getResources().getColor(R.color.history_operation_color));
                views[position].setTextColor(Color.parseColor("#31BE1D"));
                currentPage = position;
                if (tabChangeListener != null) {
                    // Scrolls the indicator under the newly selected page for swipes as well as
                    // taps.
                    tabChangeListener.onTabChange(currentPage);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.history_record_back:
            this.finish();
            break;
        case R.id.tab_notification:
            // A page change also reaches onPageSelected. The direct call below places the
            // indicator even when the tapped tab is already the current page.
            viewPager.setCurrentItem(0);
            if (tabChangeListener != null) {
                tabChangeListener.onTabChange(0);
            }
            break;
        case R.id.tab_operation:
            viewPager.setCurrentItem(1);
            if (tabChangeListener != null) {
                tabChangeListener.onTabChange(1);
            }
            break;
        }

    }

    /**
     * Returns the default display's width in pixels, read fresh on each call.
     */
    public int getScreenWidth() {
        DisplayMetrics dis = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dis);
        return dis.widthPixels;
    }
    public void setOnTabChangeListener (TabChangeListener l){
        this.tabChangeListener = l;
    }
}
