/*
 * Shows a per-app power ranking list under a swipeable header of battery-level graphs for
 * yesterday and today. onCreate binds PowerBatteryRemoteService; once it connects, a background
 * BatteryBeanLoader fetches the stored entries, raises the total with accumulatePower, builds the
 * graphs through setPowerGraph and then messages refreshHandler, which filters, deduplicates and
 * sorts the ranking on the main thread. batteryService and batteryBeans are shared by the loader
 * thread, the handler and onResume. Graph points are OffsetPair values whose offsetX is the minute
 * of the day and offsetY a battery percentage.
 */
package com.fentedex.battery.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.BatteryPowerBean;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.PowerGraph;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.AppEntry2;
import unnamed.BatteryUtils;
import unnamed.DiagramTipsDialog;
import unnamed.IBatteryService;
import unnamed.OffsetPair;
import unnamed.RankingAdapter;
import android.support.v4.view.PagerAdapter;

public class RankingActivity
  extends BaseActivity
{
  /**
   * Value of the entry for this app's own package; subtracted from totalPower when the adapter is
   * built, since this app is left out of the list.
   */
  private long appPower;
  private ListView rankingList;
  private List<AppEntry2> rankingItems;
  private RankingAdapter rankingAdapter;
  private TextView timeText;
  private ImageView backButton;
  private LinearLayout titleLayout;
  private TextView todayText;
  /**
   * Null until onServiceConnected and again after onServiceDisconnected; setPowerGraph and the
   * loader both skip their work while it is null.
   */
  IBatteryService batteryService = null;
  /**
   * Replaced wholesale by the loader thread with the service's list, then read by refreshHandler
   * on the main thread.
   */
  List<BatteryBean> batteryBeans;
  
  /**
   * Orders points by offsetX, newest minute first, by copying field values between positions, so
   * the OffsetPair objects stay where they are while their contents move. Example: offsetX 10, 30,
   * 20 becomes 30, 10, 20 after i = 0, then 30, 20, 10 after i = 1.
   */
  private static void sortPointsDescending(List<OffsetPair> paramList)
  {
    for (int i = 0; i < paramList.size(); i++)
    {
      int j = i + 1;
      for (int k = j; k < paramList.size(); k++) {
        if (((OffsetPair)paramList.get(i)).offsetX < ((OffsetPair)paramList.get(k)).offsetX)
        {
          OffsetPair localOffsetPair = new OffsetPair();
          localOffsetPair.offsetX = ((OffsetPair)paramList.get(k)).offsetX;
          localOffsetPair.offsetY = ((OffsetPair)paramList.get(k)).offsetY;
          ((OffsetPair)paramList.get(k)).offsetX = ((OffsetPair)paramList.get(i)).offsetX;
          ((OffsetPair)paramList.get(k)).offsetY = ((OffsetPair)paramList.get(i)).offsetY;
          ((OffsetPair)paramList.get(i)).offsetX = localOffsetPair.offsetX;
          ((OffsetPair)paramList.get(i)).offsetY = localOffsetPair.offsetY;
        }
      }
    }
  }

  static void startLoading(RankingActivity paramRankingActivity)
  {
    // A new thread keeps the remote service calls off the main thread; results reach the UI
    // through refreshHandler.
    new Thread(new BatteryBeanLoader(paramRankingActivity)).start();
  }
  
  /**
   * An uninstalled package shows up as NameNotFoundException, which is caught and turned into
   * false after printing the stack trace.
   */
  private static boolean isPackageInstalled(Context paramContext, String paramString)
  {
    PackageInfo localPackageInfo;
    try
    {
      localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramString, 0);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
      localPackageInfo = null;
    }
    return localPackageInfo != null;
  }
  
  // Raises the total entry (type -1) to the sum of all other entries when that sum is larger.
  static void accumulatePower(RankingActivity paramRankingActivity) {
    // Example: a total of 100 with other entries 40 and 70 gives l1 = 110 > 100, so the total
    // becomes 110; others of 30 and 20 leave it at 100. With no type -1 entry i stays -1 and
    // nothing changes; with several, only the last is kept and none count toward l1.
    long l1 = 0L;
    long l2 = 0L;
    int i = -1;
    for (int j = 0; j < paramRankingActivity.batteryBeans.size(); j++)
    {
      if (((BatteryBean)paramRankingActivity.batteryBeans.get(j)).type == -1) {
        l2 = new Float(((BatteryBean)paramRankingActivity.batteryBeans.get(j)).startTime).isNaN() ? 0L : ((BatteryBean)paramRankingActivity.batteryBeans.get(j)).startTime;
        i = j;
      }
      else if (!new Float(((BatteryBean)paramRankingActivity.batteryBeans.get(j)).startTime).isNaN())
      {
        l1 += ((BatteryBean)paramRankingActivity.batteryBeans.get(j)).startTime;
      }
    }
    if (i >= 0 && l1 > l2) {
      ((BatteryBean)paramRankingActivity.batteryBeans.get(i)).startTime = l1;
    }
  }
  
  /**
   * Pads a list sorted newest first from its newest point up to the current minute, adding a point
   * every 30 minutes that repeats the newest level; each goes in at the front so the order stays
   * descending. Null or empty lists are left alone.
   */
  public void makeEmptyPoint(List<OffsetPair> paramList)
  {
    if ((paramList == null) || (paramList.size() == 0)) {
      return;
    }
    SimpleDateFormat localSimpleDateFormat1 = new SimpleDateFormat("HH", Locale.ENGLISH);
    SimpleDateFormat localSimpleDateFormat2 = new SimpleDateFormat("mm", Locale.ENGLISH);
    // Current minute of the day, e.g. 11:10 gives 11 * 60 + 10 = 670.
    float f1 = Float.parseFloat(localSimpleDateFormat1.format(Long.valueOf(System.currentTimeMillis()))) * 60.0F + Float.parseFloat(localSimpleDateFormat2.format(Long.valueOf(System.currentTimeMillis())));
    float f2 = paramList.get(0).offsetX;
    // Example: newest point at 600 with now at 670 adds 630, then 660, and stops at 690, leaving
    // 660, 630, 600 at the front. f2 only grows, so every added point keeps the original newest
    // level.
    for (;;)
    {
      f2 += 30.0F;
      if (!(f2 < f1)) {
        break;
      }
      OffsetPair localOffsetPair = new OffsetPair();
      localOffsetPair.offsetX = f2;
      localOffsetPair.offsetY = ((OffsetPair)paramList.get(0)).offsetY;
      paramList.add(0, localOffsetPair);
    }
  }
  
  private ArrayList<BatteryPowerBean> powerBeans;
  private ViewPager powerPager;
  private View powerGraphLayout;
  private View headView;
  private ImageView pointOne;
  private ImageView pointTwo;
  /**
   * Value of the type -1 entry, which becomes the denominator of the ranking once appPower is
   * taken away.
   */
  private long totalPower;
  @SuppressLint({"HandlerLeak"})
  Handler refreshHandler = new Handler() {
    public final void handleMessage(Message msg) {
      // A late result is dropped once the activity is closing.
      if (RankingActivity.this.isFinishing()) {
        return;
      }
      if (msg.what == 1) {
        // Removing the list from itself empties it, so each rebuild starts fresh.
        RankingActivity.this.rankingItems.removeAll(RankingActivity.this.rankingItems);

        for (int i = 0; i < RankingActivity.this.batteryBeans.size(); ++i) {
          if (((BatteryBean) RankingActivity.this.batteryBeans.get(i)).type == -1) {
            RankingActivity.this.totalPower = ((BatteryBean) RankingActivity.this.batteryBeans.get(i)).startTime;
          }

          if ("com.fentedex.battery".equals(((BatteryBean) RankingActivity.this.batteryBeans.get(i)).packageName)) {
            RankingActivity.this.appPower = ((BatteryBean) RankingActivity.this.batteryBeans.get(i)).startTime;
          }

          // Entries are left out when they have no package, a value of zero or less, belong to
          // this app, or name a package that is no longer installed.
          if (((BatteryBean) RankingActivity.this.batteryBeans.get(i)).packageName == null ||
                  ((BatteryBean) RankingActivity.this.batteryBeans.get(i)).startTime <= 0L ||
                  ((BatteryBean) RankingActivity.this.batteryBeans.get(i)).packageName.equals("com.fentedex.battery") ||
                  !RankingActivity.isPackageInstalled(RankingActivity.this, ((BatteryBean) RankingActivity.this.batteryBeans.get(i)).packageName)) {
            continue;
          }

          AppEntry2 localAppEntry = new AppEntry2();
          ApplicationInfo appInfo = null;
          try {
            // 8192 is the package-manager flag that also matches packages uninstalled with their
            // data kept; if the lookup throws, the stored title is shown instead.
            appInfo = RankingActivity.this.getPackageManager()
                    .getApplicationInfo(((BatteryBean) RankingActivity.this.batteryBeans.get(i)).packageName, 8192);
            localAppEntry.appName = appInfo.loadLabel(RankingActivity.this.getPackageManager()).toString();
          } catch (Exception e) {
            e.printStackTrace();
            localAppEntry.appName = ((BatteryBean) RankingActivity.this.batteryBeans.get(i)).title;
          }

          localAppEntry.packageName = ((BatteryBean) RankingActivity.this.batteryBeans.get(i)).packageName;
          localAppEntry.size = ((BatteryBean) RankingActivity.this.batteryBeans.get(i)).startTime;
          localAppEntry.mode = ((BatteryBean) RankingActivity.this.batteryBeans.get(i)).type;
          RankingActivity.this.rankingItems.add(localAppEntry);
        }

        // Compares each entry i with every later entry from the end backwards; each match removes
        // the entry at i, so for a duplicated package the later occurrence is the one kept.
        for (int i = 0; i < RankingActivity.this.rankingItems.size() - 1; ++i) {
          for (int j = RankingActivity.this.rankingItems.size() - 1; j > i; --j) {
            if (!RankingActivity.this.rankingItems.isEmpty() &&
                    ((AppEntry2) RankingActivity.this.rankingItems.get(j)).packageName
                            .equals(((AppEntry2) RankingActivity.this.rankingItems.get(i)).packageName)) {
              RankingActivity.this.rankingItems.remove(i);
            }
          }
        }

        // The loading layout is hidden in both cases; the empty text appears only when nothing
        // survived the filtering.
        if (RankingActivity.this.rankingItems.size() > 0) {

          RankingActivity.this.findViewById(R.id.loading_layout_ranking).setVisibility(View.GONE);
          RankingActivity.this.findViewById(R.id.empty_text_ranking).setVisibility(View.GONE);
        } else {
          RankingActivity.this.findViewById(R.id.loading_layout_ranking).setVisibility(View.GONE);
          RankingActivity.this.findViewById(R.id.empty_text_ranking).setVisibility(View.VISIBLE);
        }

        Collections.sort(RankingActivity.this.rankingItems, new Comparator<AppEntry2>() {
          public final int compare(AppEntry2 lhs, AppEntry2 rhs) {
            // Largest value first; equal values compare as 0.
            return lhs.size > rhs.size ? -1 :
                    lhs.size == rhs.size ? 0 :
                            lhs.size < rhs.size ? 1 : 0;
          }
        });
        // The denominator leaves out this app's own value to match the list, e.g. a total of 1000
        // with 150 for this app gives 850.
        RankingActivity.this.rankingAdapter = new RankingAdapter(RankingActivity.this.rankingItems, RankingActivity.this,
                RankingActivity.this.totalPower - RankingActivity.this.appPower);
        RankingActivity.this.rankingList.setAdapter(RankingActivity.this.rankingAdapter);
        RankingActivity.this.rankingAdapter.notifyDataSetChanged();
      }

      super.handleMessage(msg);
    }
  };
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_ranking);
    this.rankingItems = new ArrayList();
    this.batteryBeans = new ArrayList();
    this.rankingList = ((ListView)findViewById(R.id.ranking_list));
    this.titleLayout = ((LinearLayout)findViewById(R.id.action_title));
    
    this.titleLayout.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View paramAnonymousView) {
        RankingActivity.this.finish();
      }
    });
    this.backButton = ((ImageView)findViewById(R.id.rank_img_back));
    BatteryUtils.setSvg(this.backButton, this, R.xml.back_icon, 24.0F);
    

    this.headView = getLayoutInflater().inflate(R.layout.headview_rankinglist, null);
    this.powerPager = ((ViewPager)this.headView.findViewById(R.id.vp_power));
    this.pointOne = ((ImageView)this.headView.findViewById(R.id.imv_point_one));
    this.pointTwo = ((ImageView)this.headView.findViewById(R.id.imv_point_two));
    this.powerGraphLayout = this.headView.findViewById(R.id.lin_power_graph);
    this.timeText = ((TextView)this.headView.findViewById(R.id.tv_time));
    this.todayText = ((TextView)this.headView.findViewById(R.id.today_text));
    this.todayText.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View paramAnonymousView) {
        RankingActivity.this.startActivity(new Intent(RankingActivity.this, ConsumptionHomeActivity.class));
      }
    });
    // The header is added here, before refreshHandler sets the adapter, so it sits above the list
    // rows.
    this.rankingList.addHeaderView(this.headView);
    // Flag 1 is BIND_AUTO_CREATE, so the service is created if needed; the binding is released in
    // onDestroy.
    bindService(new Intent(this, PowerBatteryRemoteService.class), this.serviceConnection, 1);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    unbindService(this.serviceConnection);
    if (this.rankingItems != null) {
      // Clearing each icon's callback drops the drawable's reference to the view that drew it
      // before the list is emptied.
      for (AppEntry2 appEntry: rankingItems) {
        if (appEntry.icon != null) {
          appEntry.icon.setCallback(null);
          appEntry.icon = null;
        }
      }

    this.rankingItems.clear();
    this.rankingAdapter = null;
    }

    if (this.batteryBeans != null)
      this.batteryBeans.clear();
    this.rankingList = null;
    this.titleLayout = null;
  }
  
  protected void onPause()
  {
    super.onPause();
  }
  
  protected void onResume()
  {
    super.onResume();
    // On the first resume the service is usually still binding, so setPowerGraph returns at once
    // and the loader thread draws the graph later; later resumes redraw it with fresh data.
    setPowerGraph();
    if (this.rankingAdapter != null) {
      this.rankingAdapter.notifyDataSetChanged();
    }
  }
  
  /**
   * Splits the service's power history into today, yesterday and the day before, closes the gaps
   * at midnight and up to now, and fills one or two pages of the header pager. Nothing happens
   * while batteryService is null, and any exception, including a failing remote call, is printed
   * and swallowed.
   */
  public void setPowerGraph() {
    try {
      if (this.batteryService != null) {
        this.powerBeans = ((ArrayList)this.batteryService.getPower());
        
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.ENGLISH);
        
        String today = dayFormat.format(Long.valueOf(System.currentTimeMillis()));
        // 86400000 ms is 24 hours and 172800000 ms is 48 hours, giving the date strings for
        // yesterday and the day before.
        String yesterday = dayFormat.format(Long.valueOf(System.currentTimeMillis() - 86400000));
        String dayBefore = dayFormat.format(Long.valueOf(System.currentTimeMillis() - 172800000));
        
        ArrayList<OffsetPair> todayPoints = new ArrayList<OffsetPair>();
        ArrayList<OffsetPair> yesterdayPoints = new ArrayList<OffsetPair>();
        ArrayList dayBeforePoints = new ArrayList();
        if (this.powerBeans != null) {
          int index;
          // Walks from the end of the list and stops at the first entry dated before the day
          // before, so it relies on older entries sitting toward the front.
          for (index = this.powerBeans.size() - 1; index >= 0; --index) {
            long time = this.powerBeans.get(index).timestamp;
            if (!dayFormat.format(Long.valueOf(time)).equals(today)) {
              if (dayFormat.format(Long.valueOf(time)).equals(yesterday)) {
                String hour = hourFormat.format(Long.valueOf(time));
                String minute = minuteFormat.format(Long.valueOf(time));
                OffsetPair point = new OffsetPair();
                // Minute of the day, e.g. 14:35 gives 14 * 60 + 35 = 875.
                point.offsetX = ((Float.parseFloat(hour) * 60.0f) + Float.parseFloat(minute));
                point.offsetY = this.powerBeans.get(index).percentage;
                yesterdayPoints.add(point);
              } else if (!dayFormat.format(Long.valueOf(time)).equals(dayBefore)) {
                break;
              } else {
                String hour = hourFormat.format(Long.valueOf(time));
                String minute = minuteFormat.format(Long.valueOf(time));
                OffsetPair point = new OffsetPair();
                point.offsetX = ((Float.parseFloat(hour) * 60.0f) + Float.parseFloat(minute));
                point.offsetY = this.powerBeans.get(index).percentage;
                dayBeforePoints.add(point);
              }
            } else {
              // Timestamps later than now are skipped rather than drawn.
              if (time > System.currentTimeMillis()) {
                continue;
              }

              String hour = hourFormat.format(Long.valueOf(time));
              String minute = minuteFormat.format(Long.valueOf(time));
              OffsetPair point = new OffsetPair();
              point.offsetX = ((Float.parseFloat(hour) * 60.0f) + Float.parseFloat(minute));
              point.offsetY = this.powerBeans.get(index).percentage;
              todayPoints.add(point);
            }
          }

          // Only today's and yesterday's points are sorted, newest first; dayBeforePoints keep the
          // order they were collected in.
          sortPointsDescending(todayPoints);
          sortPointsDescending(yesterdayPoints);
          View todayView = this.getLayoutInflater().inflate(R.layout.power_graph, null);
          View yesterdayView = this.getLayoutInflater().inflate(R.layout.power_graph, null);

          ArrayList pages = new ArrayList();

          PowerGraphPagerAdapter pagerAdapter = null;

            // Without yesterday's points only today's page is shown, so the page dots are hidden
            // and the date label is set here, as DotPageListener never fires.
            if(yesterdayPoints.size() == 0) {
              pages.add(todayView);
              this.pointOne.setVisibility(View.GONE);
              this.pointTwo.setVisibility(View.GONE);
              this.timeText.setText(this.getString(R.string.power_change) + dayFormat.format(Long.valueOf(System.currentTimeMillis())));
            } else {

                this.pointOne.setVisibility(View.VISIBLE);
                this.pointTwo.setVisibility(View.VISIBLE);
                pages.add(yesterdayView);
                pages.add(todayView);
            // Repeats yesterday's newest level at minute 1440 so its curve reaches midnight.
            if (yesterdayPoints.size() > 0) {
              OffsetPair point = new OffsetPair();
              point.offsetY = ((OffsetPair) yesterdayPoints.get(0)).offsetY;
              point.offsetX = 1440f;
              yesterdayPoints.add(0, point);
            }

            // Starts yesterday's curve at minute 0 with the level of the first day-before point
            // collected, which joins the two days.
            if(dayBeforePoints.size() > 0 && yesterdayPoints.size() > 0){
              OffsetPair point = new OffsetPair();
              point.offsetY = ((OffsetPair) dayBeforePoints.get(0)).offsetY;
              point.offsetX = 0;
              yesterdayPoints.add(point);
            }


            // Starts today's curve at minute 0 from yesterday's last level, read from the 1440
            // point just put at index 0; this only runs when yesterday has points, so that index
            // exists.
            if (todayPoints.size() != 0 && todayPoints.get(todayPoints.size() - 1).offsetX != 0) {
              OffsetPair point = new OffsetPair();
              point.offsetX = 0;
              point.offsetY = ((OffsetPair) yesterdayPoints.get(0)).offsetY;
              todayPoints.add(point);
            }

          }

          pagerAdapter = new RankingActivity.PowerGraphPagerAdapter(pages);
          // Runs after today's start point is added, so padding begins from today's newest sorted
          // point.
          this.makeEmptyPoint(todayPoints);
          PowerGraph todayGraph = (PowerGraph) todayView.findViewById(R.id.power_graph);
          todayGraph.setPointList(todayPoints);
          todayView.findViewById(R.id.power_graph).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View paramAnonymousView) {
              new DiagramTipsDialog(RankingActivity.this).show();
            }
          });

          PowerGraph yesterdayGraph = (PowerGraph) yesterdayView.findViewById(R.id.power_graph);
          yesterdayGraph.setPointList(yesterdayPoints);
          yesterdayView.findViewById(R.id.power_graph).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View paramAnonymousView) {
              new DiagramTipsDialog(RankingActivity.this).show();
            }
          });

            this.powerPager.setAdapter(pagerAdapter);
            this.powerPager.addOnPageChangeListener(new RankingActivity.DotPageListener());
            this.powerGraphLayout.setVisibility(View.VISIBLE);
            // Index 1 is today's page when both pages exist; with a single page the pager clamps
            // the index to 0, which is again today.
            this.powerPager.setCurrentItem(1);
        }

        return;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public ServiceConnection serviceConnection = new ServiceConnection()
  {
    public final void onServiceConnected(ComponentName paramAnonymousComponentName, IBinder paramAnonymousIBinder)
    {
      RankingActivity.this.batteryService = IBatteryService.BatteryServiceStub.asInterface(paramAnonymousIBinder);
      // Loads only while nothing has been loaded, so a reconnect with data already present does
      // not fetch again.
      if (RankingActivity.this.batteryBeans.size() == 0) {
        RankingActivity.startLoading(RankingActivity.this);
      }
    }
    
    public final void onServiceDisconnected(ComponentName paramAnonymousComponentName)
    {
      RankingActivity.this.batteryService = null;
    }
  };
  
  final class DotPageListener
    implements ViewPager.OnPageChangeListener
  {
    DotPageListener() {}
    
    public final void onPageScrollStateChanged(int paramInt) {}
    
    public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {}
    
    /**
     * Page 0 is yesterday, dated 24 hours back, and page 1 is today; each case swaps the
     * highlighted dot to match.
     */
    public final void onPageSelected(int paramInt)
    {
      SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      if (paramInt == 0)
      {
        RankingActivity.this.timeText.setText(RankingActivity.this.getString(R.string.power_change) + localSimpleDateFormat.format(Long.valueOf(System.currentTimeMillis() - 86400000)));
        RankingActivity.this.pointOne.setImageResource(R.drawable.viewpage_dot_h);
        RankingActivity.this.pointTwo.setImageResource(R.drawable.viewpage_dot_l);
      }
      else if (paramInt == 1)
      {
        RankingActivity.this.timeText.setText(RankingActivity.this.getString(R.string.power_change) + localSimpleDateFormat.format(Long.valueOf(System.currentTimeMillis())));
        RankingActivity.this.pointOne.setImageResource(R.drawable.viewpage_dot_l);
        RankingActivity.this.pointTwo.setImageResource(R.drawable.viewpage_dot_h);
      }
    }
  }
  
  /**
   * Pager adapter over a fixed list of already inflated page views, each view being its own page
   * key.
   */
  final class PowerGraphPagerAdapter
    extends PagerAdapter
  {
    private List<View> pages = null;
    
    PowerGraphPagerAdapter(List<View> paramList)
    {
      this.pages = paramList;
    }
    
    public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
    {
      paramViewGroup.removeView((View)this.pages.get(paramInt));
    }
    
    public final int getCount()
    {
      return this.pages.size();
    }
    
    public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
    {
      // The view is returned as the page object, which lets isViewFromObject match by identity.
      paramViewGroup.addView((View)this.pages.get(paramInt));
      return this.pages.get(paramInt);
    }
    
    public final boolean isViewFromObject(View paramView, Object paramObject)
    {
      return paramView == paramObject;
    }
  }
  
  static final class BatteryBeanLoader
    implements Runnable
  {
    final RankingActivity activity;

    BatteryBeanLoader(RankingActivity paramRankingActivity)
    {
      this.activity = paramRankingActivity;
    }
    
    /**
     * Fetches every stored entry, raises the total and builds the graphs on the loader thread;
     * failures are ignored.
     */
    public final void run()
    {
      try
      {
        if (this.activity.batteryService != null)
        {
          this.activity.batteryBeans = this.activity.batteryService.findAllBatteryBeans();
          if (this.activity.batteryBeans != null) {
            RankingActivity.accumulatePower(this.activity);
          }
          this.activity.setPowerGraph();
        }
      }
      catch (Exception localException) {}
      // Sent even when the fetch failed or the service was null, so the handler still hides the
      // loading layout.
      this.activity.refreshHandler.sendEmptyMessage(1);
    }
  }
}
