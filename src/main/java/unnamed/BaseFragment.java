/*
 * Turns the view pager's visibility hints into two callbacks, delivered by whichever of
 * setUserVisibleHint and onViewCreated runs last. rootView records that a view exists, so hints
 * that arrive earlier are deferred until onViewCreated. isFirstVisible makes
 * onFragmentFirstVisible fire once per instance. isFragmentVisible makes a hidden report follow
 * only a shown one, so a page that was never shown gets no hide callback.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Tab fragment that loads lazily: the view pager marks the shown page with setUserVisibleHint,
 * and subclasses hear of it through onFragmentFirstVisible (once, on the first showing) and
 * onFragmentVisibleChange (each time it is shown or hidden).
 */
public class BaseFragment extends Fragment {
    private boolean isFirstVisible = true;
    private boolean isFragmentVisible = false;
    private View rootView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists, onViewCreated reports the visibility instead.
        if (rootView == null) {
            return;
        }
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                onFragmentFirstVisible();
            }
            isFragmentVisible = true;
            onFragmentVisibleChange(true);
        } else if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the first view is kept; if the view is later recreated, rootView stays set and this
        // block does not run again, so from then on reports come only from setUserVisibleHint.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    isFirstVisible = false;
                    onFragmentFirstVisible();
                }
                isFragmentVisible = true;
                onFragmentVisibleChange(true);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    protected void onFragmentFirstVisible() {
    }

    protected void onFragmentVisibleChange(boolean isVisible) {
    }
}
