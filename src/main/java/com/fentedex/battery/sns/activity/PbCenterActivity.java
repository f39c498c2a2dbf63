/*
 * Parses friend-ranking entries from JSON strings passed in the launching intent's "content_list"
 * extra and shows them in a three-page ViewPager of lists, all backed by one FriendRankAdapter.
 * Tapping a tab's text or swiping selects a page. The page-change listener then slides an
 * indicator image under the tabs and turns the selected tab white. The indicator is sized in
 * onCreate to one page slot less two pixels. onPageSelected relies on pageWidth set there and on
 * the static currentPage to know where the slider starts its move.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity2;
import com.fentedex.battery.sns.bean.FriendRankBean;
import com.fentedex.battery.sns.model.adapter.FriendRankAdapter;
import com.fentedex.battery.sns.model.adapter.ViewPagerAdapter2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PbCenterActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance of this activity and keeps its value across
     * recreations while the process lives; onPageSelected reads it as the slider's previous page
     * before overwriting it.
     */
    protected static int currentPage;
    private ViewPager viewPager;
    private ListView friendListView;
    private View friendView;
    private View monthView;
    private List<View> pageViews;
    private RelativeLayout backButton;
    private TextView friendTab, monthTab, zoneTab;
    private View zoneView;
    private ListView zoneListView;
    private ListView monthListView;
    /**
     * Holds the centering inset after onCreate, then the slider's target x offset once a page has
     * been selected.
     */
    private int sliderOffset;
    private ImageView sliderImage;
    private LinearLayout slidingContainer;
    private int sliderWidth;
    /**
     * Pixel width of one tab slot: the screen width divided by the number of pages.
     */
    private int pageWidth;
    private ImageView menuImage;
    private List<FriendRankBean> rankList;
    private List<String> contentList;
    private FriendRankBean currentBean;
    private FriendRankAdapter listAdapter;


    /**
     * Builds a new rankList in which each string must be a JSON array of objects with "fb_id",
     * "rank" and "consume", and appends their entries in order. It replaces the list reference, so
     * it must run before the adapter is created, as onCreate does; an adapter built earlier would
     * keep the old list.
     */
    private void parseRankList(List<String> contentList) {
        rankList = new ArrayList<FriendRankBean>();
        for(int i=0;i< contentList.size();i++){
            String content = contentList.get(i);
            JSONArray contentArray = null;
            try {
                // An invalid array or an object missing a key logs the exception and skips the
                // rest of that string's entries; beans already added stay, and the next string is
                // still parsed.
                contentArray = new JSONArray(content);
                for(int j=0;j<contentArray.length();j++) {
                    currentBean = new FriendRankBean();
                    JSONObject contentObj = contentArray.getJSONObject(j);
                    currentBean.fbId = contentObj.getString("fb_id");
                    currentBean.rank = contentObj.getString("rank");
                    currentBean.consume = contentObj.getString("consume");
                    rankList.add(currentBean);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();}

        }

    }

    @Override
    public void onClick(View v) {
        // Tab texts map to page indices 0, 1 and 2, the order in which onCreate adds pages; a
        // smooth setCurrentItem then fires onPageSelected, which moves the slider and recolors the
        // tabs.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_friend:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.tv_month:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.tv_zone:
                viewPager.setCurrentItem(2, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_show);
        if(!FacebookSdk.isInitialized())
        {
            FacebookSdk.sdkInitialize(this);
        }
        contentList = new ArrayList<String>();
        rankList = new ArrayList<FriendRankBean>();
        // The extra may be absent, giving null. In that case, or when it is empty, rankList
        // remains the empty list from the line above, so the adapter never receives null.
        contentList = (List<String>) getIntent().getSerializableExtra("content_list");
        if(contentList!=null && contentList.size()!=0){
            parseRankList(contentList);
        }


        menuImage= (ImageView) findViewById(R.id.imgMenu);
        BatteryUtils.setSvg(menuImage, this, R.xml.back_icon, 24);

        viewPager = (ViewPager) findViewById(R.id.more_viewpager);
        // A limit of 3 keeps all three pages' views alive instead of recreating them while
        // swiping.
        viewPager.setOffscreenPageLimit(3);

        friendTab = (TextView) findViewById(R.id.tv_friend);
        monthTab = (TextView) findViewById(R.id.tv_month);
        zoneTab = (TextView) findViewById(R.id.tv_zone);
        // All tabs start gray; only onPageSelected turns one white.
        friendTab.setTextColor(Color.GRAY);
        monthTab.setTextColor(Color.GRAY);
        zoneTab.setTextColor(Color.GRAY);
        friendTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
        zoneTab.setOnClickListener(this);

        backButton = (RelativeLayout) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        /*
          viewpager slider
         */
        pageViews = new ArrayList<View>();

        friendView = LayoutInflater.from(this).inflate(R.layout.pb_more_list, null);

        monthView = LayoutInflater.from(this).inflate(R.layout.pb_more_month, null);
        monthListView = (ListView) monthView.findViewById(R.id.month_listview);

        zoneView = LayoutInflater.from(this).inflate(R.layout.pb_more_zone, null);
        zoneListView = (ListView) zoneView.findViewById(R.id.zone_listview);

        friendListView = (ListView) friendView.findViewById(R.id.more_listview);
        // The same adapter feeds all three ListViews, so every page shows the same rows.
        listAdapter = new FriendRankAdapter(PbCenterActivity.this,rankList);

        View head = LayoutInflater.from(this).inflate(R.layout.pb_more_list_head_item, null);
        // Only the first page's list gets a header and footer, and they are added before
        // setAdapter.
        friendListView.addHeaderView(head);
        View foot = LayoutInflater.from(this).inflate(R.layout.pb_more_list_foot_item,null);
        friendListView.addFooterView(foot);
        friendListView.setAdapter(listAdapter);
        monthListView.setAdapter(listAdapter);
        zoneListView.setAdapter(listAdapter);

        pageViews.add(friendView);
        pageViews.add(monthView);
        pageViews.add(zoneView);
        viewPager.setAdapter(new ViewPagerAdapter2(pageViews));
        viewPager.addOnPageChangeListener(pageChangeListener);

        //slider image init
        int tabNum = pageViews.size();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080-pixel-wide screen with three pages gives 360.
        pageWidth = metrics.widthPixels / tabNum;
        slidingContainer = (LinearLayout) findViewById(R.id.slidingView);
        sliderImage = new ImageView(this);
        sliderImage.setImageResource(R.drawable.pager_slider);
        sliderImage.setScaleType(ImageView.ScaleType.MATRIX);
        // Example: pageWidth 360 gives newWidth 358; with a 100-pixel bitmap the scale is 3.58.
        // The offset is (360 - 358) / 2 = 1, so the branch below always runs. The matrix scales
        // the image first and then shifts it 1 pixel right.
        int newWidth = pageWidth - 2;
        int sliderBitmapWidth = BitmapFactory.decodeResource(getResources(), R.drawable.pager_slider).getWidth();
        float newImageWidth = (float) newWidth / sliderBitmapWidth;
        Matrix mtx = new Matrix();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        sliderImage.setLayoutParams(lp);
        slidingContainer.addView(sliderImage, lp);
        sliderWidth = newWidth;
        sliderOffset = (pageWidth - sliderWidth) / 2;
        if (sliderOffset > 0) {
            mtx.postTranslate(sliderOffset, 0);
            mtx.preScale(newImageWidth, 1);
            sliderImage.setImageMatrix(mtx);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            int offset = pageWidth;

            // Example: with pageWidth 360, moving from page 0 to page 2 animates x from 0 to 720
            // over 300 ms. setFillAfter keeps the slider at 720 afterwards. currentPage is updated
            // only after the animation is built, so the next move starts from here.
            int one = offset * currentPage;// previous slider position
            sliderOffset = offset * position;
            Animation animation = new TranslateAnimation(one, sliderOffset, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            sliderImage.startAnimation(animation);
            currentPage = position;
            switch (position) {
                case 0:
                    friendTab.setTextColor(Color.WHITE);
                    monthTab.setTextColor(Color.GRAY);
                    zoneTab.setTextColor(Color.GRAY);
                    break;
                case 1:
                    friendTab.setTextColor(Color.GRAY);
                    monthTab.setTextColor(Color.WHITE);
                    zoneTab.setTextColor(Color.GRAY);
                    break;
                case 2:
                    friendTab.setTextColor(Color.GRAY);
                    monthTab.setTextColor(Color.GRAY);
                    zoneTab.setTextColor(Color.WHITE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


}
