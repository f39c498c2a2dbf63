/*
 * Backs aboveSummaryPager with the views in the activity's dayPages list. The list is read live,
 * so it has to be filled before the adapter is set. Each page's view is also its key:
 * instantiateItem attaches and returns it, isViewFromObject compares by identity, and destroyItem
 * detaches it.
 */
package com.fentedex.battery.sns.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

final class DayPagerAdapter extends PagerAdapter{
	final UsageDetailActivity activity;
  DayPagerAdapter(final UsageDetailActivity activity) {
     super();
     this.activity=activity;
    }
  @Override
  public void destroyItem(final ViewGroup container,final int position,
                          final Object object) {

    ((ViewPager) container).removeView(this.activity.dayPages.get(position  % this.activity.dayPages.size()));
  }

  @Override
  public int getCount() {
    return this.activity.dayPages.size();
  }

  @Override
  public int getItemPosition(final Object object) {
    return super.getItemPosition(object);
  }

  // 这个方法用来实例化页卡
  @Override
  public Object instantiateItem(final ViewGroup container, final int position) {

    ((ViewPager) container).addView(this.activity.dayPages.get(position%this.activity.dayPages.size()));

    // The pager only asks for positions below getCount, so the modulo leaves the position
    // unchanged.
    return this.activity.dayPages.get(position%this.activity.dayPages.size());
  }

  @Override
  public boolean isViewFromObject(final View arg0, final Object arg1) {
    return arg0 == arg1;
  }
}
