/*
 * Reads the sticky battery broadcast once in onCreate into two public fields that its fragments
 * read. It then pages two fragments in a ViewPager, starting at getStartPage.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.fentedex.battery.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPowerFragment;
import unnamed.BatteryDetailFragment;
import unnamed.ContentPagerAdapter;
import unnamed.DeviceUtils;

/**
 * Battery center: page 0 shows what the hardware draws (BatteryDetailFragment), page 1 what each
 * app used today (AppPowerFragment).
 */
public class DetailsActivity extends BaseFragmentActivity {

    /**
     * Battery voltage in volts from the sticky battery broadcast; AppPowerFragment lists nothing
     * while it is 0.
     */
    public double chargingStatus = 0.0;

    /**
     * The capacity left in mAh (capacity times level / scale), from which BatteryDetailFragment
     * works out each item's time left.
     */
    public double leftRatio = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // A null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent. That intent can be null, and both fields then stay 0.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            // The extra is in millivolts: 3850 gives 3.85.
            chargingStatus = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0;
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Guards the division; a zero scale leaves leftRatio at 0.
            if (scale > 0) {
                // Example: capacity 3000, level 50 and scale 100 give 1500.
                leftRatio = DeviceUtils.getBatteryCapacity(this)
                        * battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / scale;
            }
        }
        // List order fixes the page indexes: 0 is the hardware page, 1 the per-app page, matching
        // getStartPage.
        List<Fragment> contents = new ArrayList<>();
        contents.add(new BatteryDetailFragment());
        contents.add(AppPowerFragment.newInstance(1));
        ContentPagerAdapter adapter = new ContentPagerAdapter(getSupportFragmentManager());
        adapter.setContents(contents);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_details);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(getStartPage());
    }

    /**
     * Subclasses override this to open on another page; 0 is the hardware page.
     */
    protected int getStartPage() {
        return 0;
    }
}
