package com.fentedex.battery.activity;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.fentedex.battery.R;

final class SaverActivity$4 implements ViewPager.OnPageChangeListener {
    final SaverActivity this$0;

    SaverActivity$4(final SaverActivity this$0) {
        this.this$0 = this$0;
    }

    public final void onPageScrollStateChanged(final int n) {
    }

    public final void onPageScrolled(final int n, final float n2, final int n3) {
    }

    public final void onPageSelected(final int n) {
        Log.d("onPageSelected", "onPageSelected");
        // The previous tab is dimmed first, so the order matters when n equals currentPage: the
        // new tab still ends up highlighted.
        this$0.tabTexts[this$0.currentPage].setTextColor( this$0.getResources().getColor( R.color.text_level0));
        this$0.tabTexts[n].setTextColor( this$0.selectedTabColor);
        // currentPage is updated here, so the next selection knows which tab to dim.
        this$0.currentPage = n;
        // The fragment change is reported with the same tags that onCreate uses.
        switch (n) {
            case 0:
                this$0.onFragmentChange("save_mode_frg");
                break;
            case 1:
                this$0.onFragmentChange("smart_mode_frg");
                break;
        }
    }
}
