/*
 * Shows a list of ready-made page views in a ViewPager, adding each one to the container when its
 * page is created and removing it when the page is destroyed. Each view serves as its own page
 * key.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class ViewPagerAdapter extends PagerAdapter {

    List<View> pages = null;

    private PageChangeCallback pageCallback;

    public ViewPagerAdapter(List<View> pages, PageChangeCallback callback) {
        this.pages = pages;
        this.pageCallback = callback;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (pages == null)
            return 0;
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so changes to the list show up.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page view must have no parent when it is added; destroyItem detaches it before it is
        // created again.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
