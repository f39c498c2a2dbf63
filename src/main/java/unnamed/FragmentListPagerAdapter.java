/*
 * Serves a ViewPager's pages straight from a caller-supplied list of fragments: the page count is
 * the list size and page n is element n of that list. The list reference is kept as given, so
 * later changes the caller makes to it show up here, and every page is rebuilt after
 * notifyDataSetChanged.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 使用FragmentListPagerAdapter，实现多个页面的fragment。Fragment对象的List传入FragmentListPagerAdapter，由该Adpater类自动进行管理
 */
public final class FragmentListPagerAdapter extends FragmentPagerAdapter {
  private List<Fragment> fragments;


  public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
    super(fm);
    this.fragments = fragments;
  }


  public final int getCount() {
    return fragments.size();
  }


  public final Fragment getItem(int position) {
    return fragments.get(position);
  }


  @Override
  public final int getItemPosition(Object arg0) {
    // POSITION_NONE: pages are rebuilt on every data change
    return -2;
  }
}
