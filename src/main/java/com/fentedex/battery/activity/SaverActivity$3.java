package com.fentedex.battery.activity;

import android.support.v4.app.Fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class SaverActivity$3 extends FragmentPagerAdapter {
    final SaverActivity this$0;

    SaverActivity$3(final SaverActivity this$0, final FragmentManager fragmentManagerCompat) {
        super(fragmentManagerCompat);
        this.this$0 = this$0;
    }

    public final int getCount() {
        // There are exactly two pages, and the positions must match the tab order in tabTexts.
        return 2;
    }

    /**
     * Returns the same instances created in onCreate; any other index gives null.
     */
    public final Fragment getItem(final int n) {
        Fragment fragment = null;
        switch (n) {
            case 0:
                fragment = this$0.saveModeFragment;
                break;
            case 1:
                fragment = this$0.smartModeFragment;
                break;
        }
        return fragment;
    }
}
