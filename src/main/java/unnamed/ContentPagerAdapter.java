/*
 * Serves a caller-supplied list of fragments to a FragmentPagerAdapter. setContents must be called
 * before the pager asks for a count or a page, because fragments stays null until then.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;

import java.util.List;

public final class ContentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = null;

	public ContentPagerAdapter(FragmentManager fg) {
		super(fg);
	}

	@Override
	public final int getCount() {
		return fragments.size();
	}

	@Override
	public final Fragment getItem(int i) {
		return fragments.get(i);
	}

	public final void setContents(List<Fragment> contents) {
		this.fragments = contents;
	}

}
