/*
 * Supplies chartPager with the placeholder views in the activity's chartPages list, and reads that
 * list on every call, so its size is the page count. instantiateItem attaches the view for a
 * position and returns that same view as the page key. isViewFromObject matches the key by
 * identity, and destroyItem detaches it again.
 */
package com.fentedex.battery.sns.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

final class ChartPagerAdapter extends PagerAdapter{
	final UsageDetailActivity activity;
	ChartPagerAdapter(final UsageDetailActivity activity){
		super();
		this.activity=activity;
	}

	@Override
	public void destroyItem(final ViewGroup container,final int position,
			final Object object) {

		((ViewPager) container).removeView(this.activity.chartPages.get(position  % this.activity.chartPages.size()));
	}

	@Override
	public int getCount() {
		return this.activity.chartPages.size();
	}

	@Override
	public int getItemPosition(final Object object) {
		// The PagerAdapter default reports every page as unchanged, so notifyDataSetChanged keeps
		// the existing views.
		return super.getItemPosition(object);
	}

	// 这个方法用来实例化页卡
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		((ViewPager) container).addView(this.activity.chartPages.get(position%this.activity.chartPages.size()));

		return this.activity.chartPages.get(position%this.activity.chartPages.size());
	}

	@Override
	public boolean isViewFromObject(final View arg0, final Object arg1) {
		return arg0 == arg1;
	}
}
