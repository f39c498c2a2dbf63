/*
 * Key listener that asks the ScreenLockRelativeLayout to dismiss its setting layout when the back
 * key arrives.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.fentedex.battery.view.screenLock.ScreenLockRelativeLayout;

public final class PageChangeCallback implements View.OnKeyListener {

    private ScreenLockRelativeLayout mLayout;
    private static PageChangeCallback mPageChangeCallback;

    public PageChangeCallback(ScreenLockRelativeLayout layout) {
        mLayout = layout;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both the down and the up event of one back press reach this check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLayout != null) {
                mLayout.dismissSettingLayout();
            }
        }

        // Returning false leaves the key unconsumed, so other handlers still receive back.
        return false;
    }


}
