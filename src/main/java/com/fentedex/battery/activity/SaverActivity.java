/*
 * Hosts a two-page ViewPager that switches between a saver-mode fragment and a smart-mode
 * fragment, with two tab headers whose text colour follows the selected page. onCreate binds to
 * PowerBatteryRemoteService, builds both fragments, and then picks the first page from the "from"
 * intent extra. ModePagerAdapter serves the activity's two fragment fields by index, and
 * ModePageChangeListener recolours the tabs and reports the page change through onFragmentChange.
 * Back presses may first be consumed by a one-shot BackModeListener that a fragment registers. For
 * some entry sources, back returns to Main2Activity instead.
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import unnamed.BatteryUtils;
import unnamed.IBatteryService;
import unnamed.SaverModeFragment;
import unnamed.SmartModeFragment;

public class SaverActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * One-shot handler for back presses; onBackPressed clears it after a single call, so the next
     * back press takes the normal path.
     */
    SaverActivity.BackModeListener backListener;
    /**
     * Index of the tab now drawn in the selected colour; onPageSelected uses it to reset the old
     * tab before it highlights the new one.
     */
    int currentPage;
    private RelativeLayout saverTab;
    /**
     * 省电模式Fragment
     */
    SaverModeFragment saveModeFragment;
    private TextView saverTabText;
    private RelativeLayout smartTab;
    /**
     * 智能模式Fragment
     */
    SmartModeFragment smartModeFragment;
    private TextView smartTabText;
    private ViewPager viewPager;

    public ServiceConnection serviceConnection;
    /**
     * Stays null until onServiceConnected runs, so callers must expect null right after onCreate;
     * onServiceDisconnected leaves the old value in place.
     */
    public IBatteryService remoteService;
    private int halfScreenWidth;
    private String fromAction;
    /**
     * 标签文字
     */
    TextView[] tabTexts;
    /**
     * Colour for the active tab, read from the theme's icon_color attribute.
     */
    int selectedTabColor;
    private ImageView backIcon;

    public SaverActivity() {
        currentPage = 0;
        viewPager = null;
        fromAction = "";
        saveModeFragment = null;
        smartModeFragment = null;
        remoteService = null;
        serviceConnection = new ServiceConnection() {
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                remoteService = IBatteryService.BatteryServiceStub.asInterface(binder);
            }

            public final void onServiceDisconnected(final ComponentName componentName) {
            }
        };
        backListener = null;
        isBack = false;
    }

    public int getScreenWidth() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public void onBackPressed() {
        // The listener is consulted only when isBack is true; if isBack is false, the listener is
        // ignored even when one is set.
        if (isBack) {
            if (backListener != null) {
                backListener.backMode();
                backListener = null;
            } else {
                // Entries from "drifter", the shortcut or "widget_two" go back to Main2Activity
                // instead of the previous activity.
                if ("drifter".equals(fromAction) || "add_mode_action_from_shortcut".equals(fromAction) || "widget_two".equals(fromAction)) {
                    final Intent intent = new Intent(this, Main2Activity.class);
                    // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing Main2Activity is
                    // brought forward and the activities above it are removed.
                    intent.addFlags(67108864);
                    startActivity(intent);
                    this.finish();
                    return;
                }
                super.onBackPressed();
            }
        } else if ("drifter".equals(fromAction) || "add_mode_action_from_shortcut".equals(fromAction) || "widget_two".equals(fromAction)) {
            final Intent intent2 = new Intent(this, Main2Activity.class);
            intent2.addFlags(67108864);
            startActivity(intent2);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.Relat_smart:
                viewPager.setCurrentItem(1);
                break;

            case R.id.Relat_saver:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Flag 1 is Context.BIND_AUTO_CREATE; onDestroy pairs this call with unbindService.
        this.bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, 1);
        this.setContentView(R.layout.activity_saver);
        final TypedArray obtainStyledAttributes = this.getTheme().obtainStyledAttributes(new int[]{
                R.attr.icon_color
        });
        // Falls back to battery_green_light when the theme does not define icon_color.
        selectedTabColor = obtainStyledAttributes.getColor( 0, this.getResources().getColor( R.color.battery_green_light));
        obtainStyledAttributes.recycle();
        // The extra may be null; every check calls equals on a string literal, so a null value
        // simply matches no source.
        fromAction = this.getIntent().getStringExtra("from");
        saverTab = (RelativeLayout) this.findViewById(R.id.Relat_saver);
        smartTab = (RelativeLayout) this.findViewById(R.id.Relat_smart);
        viewPager = (ViewPager) this.findViewById(R.id.vPager);
        saverTabText = (TextView) this.findViewById(R.id.text1);
        saverTabText.setTextColor( selectedTabColor);
        smartTabText = (TextView) this.findViewById(R.id.text2);
        halfScreenWidth = getScreenWidth() / 2;
        tabTexts = new TextView[]{
                saverTabText, smartTabText
        };
        saverTab.setOnClickListener(this);
        smartTab.setOnClickListener(this);
        // Both fragments must exist before the adapter is set, because getItem returns these
        // fields directly.
        saveModeFragment = new SaverModeFragment();
        smartModeFragment = new SmartModeFragment();
        viewPager.setAdapter(new ModePagerAdapter(this, this.getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ModePageChangeListener(this));
        // Starts on the smart page (index 1) for "drifter" or "result", and on the saver page
        // (index 0) otherwise.
        if ("drifter".equals(fromAction) || "result".equals(fromAction)) {
            viewPager.setCurrentItem( 1);
            this.onFragmentChange("smart_mode_frg");
        } else {
            viewPager.setCurrentItem( 0);
            this.onFragmentChange("save_mode_frg");
        }
        if ("add_mode_action_from_shortcut".equals(fromAction)) {
            // Coming from the shortcut opens the saver fragment's add view straight away.
            saveModeFragment.showAddView();
        }
        this.findViewById(R.id.action_title).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                SaverActivity.this.onBackPressed();
            }
        });
        backIcon = (ImageView) this.findViewById(R.id.img_back_icon_saveractivity);
        BatteryUtils.setSvg(backIcon, this, R.xml.back_icon, 24.0F);
    }

    @Override
    public void onDestroy() {
        // Balances the bind made in onCreate.
        unbindService( serviceConnection);
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Set by setIsBack; decides whether a registered BackModeListener gets the first chance at a
     * back press.
     */
    boolean isBack = false;

    public void setIsBack(boolean state) {
        isBack = state;
    }

    public void setListener(SaverActivity.BackModeListener l) {
        backListener = l;
    }

    /**
     * Implemented by whatever calls setListener; backMode runs in place of the activity's own back
     * handling.
     */
    public interface BackModeListener {
        void backMode();
    }

    static final class ModePagerAdapter extends FragmentPagerAdapter {
        final SaverActivity activity;

        ModePagerAdapter(final SaverActivity activity, final FragmentManager fragmentManagerCompat) {
            super(fragmentManagerCompat);
            this.activity = activity;
        }

        public final int getCount() {
            return 2;
        }

        /**
         * getCount returns 2, so n is 0 or 1; any other index would yield null.
         */
        public final Fragment getItem(final int n) {
            Fragment fragment = null;
            switch (n) {
                case 0:
                    fragment = activity.saveModeFragment;
                    break;
                case 1:
                    fragment = activity.smartModeFragment;
                    break;
            }
            return fragment;
        }
    }

    static final class ModePageChangeListener implements ViewPager.OnPageChangeListener {
        final SaverActivity activity;

        ModePageChangeListener(final SaverActivity activity) {
            this.activity = activity;
        }

        public final void onPageScrollStateChanged(final int n) {
        }

        public final void onPageScrolled(final int n, final float n2, final int n3) {
        }

        /**
         * Example: a swipe from the saver page to the smart page gives n = 1. tabTexts[0] turns
         * text_level0, tabTexts[1] gets selectedTabColor, currentPage becomes 1, and
         * onFragmentChange receives "smart_mode_frg".
         */
        public final void onPageSelected(final int n) {
            Log.d("onPageSelected", "onPageSelected");
            activity.tabTexts[activity.currentPage].setTextColor( activity.getResources().getColor( R.color.text_level0));
            activity.tabTexts[n].setTextColor( activity.selectedTabColor);
            activity.currentPage = n;
            switch (n) {
                case 0:
                    activity.onFragmentChange("save_mode_frg");
                    break;
                case 1:
                    activity.onFragmentChange("smart_mode_frg");
                    break;
            }
        }
    }
}
