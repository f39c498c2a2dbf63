/*
 * Pages summaryPager through the activity's summaryPages list, seven panels ordered oldest day
 * first. Each view doubles as the key that instantiateItem returns and that isViewFromObject
 * compares by identity, and destroyItem detaches it. getItemPosition keeps the PagerAdapter
 * default, so notifyDataSetChanged does not rebuild panels. Their texts are rewritten in place
 * instead.
 */
package com.fentedex.battery.sns.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

final class SummaryPagerAdapter extends PagerAdapter{
	final UsageDetailActivity activity;
	 SummaryPagerAdapter(final UsageDetailActivity activity) {
	     super();
	     this.activity=activity;
	    }
	  @Override
	  public void destroyItem(final ViewGroup container,final int position,
	                          final Object object) {

	    ((ViewPager) container).removeView(this.activity.summaryPages.get(position  % this.activity.summaryPages.size()));
	  }
	
	  @Override
	  public int getCount() {
	    return this.activity.summaryPages.size();
	  }
	
	  @Override
	  public int getItemPosition(final Object object) {
	    return super.getItemPosition(object);
	  }
	
	  // 这个方法用来实例化页卡
	  @Override
	  public Object instantiateItem(final ViewGroup container, final int position) {
	
	    ((ViewPager) container).addView(this.activity.summaryPages.get(position%this.activity.summaryPages.size()));
	
	    return this.activity.summaryPages.get(position%this.activity.summaryPages.size());
	  }
	
	  @Override
	  public boolean isViewFromObject(final View arg0, final Object arg1) {
	    return arg0 == arg1;
	  }
}
