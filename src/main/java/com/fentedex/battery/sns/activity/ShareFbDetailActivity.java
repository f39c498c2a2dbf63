/*
 * Shows the figures of the first FbShareBean in the share_fb_data extra, and later items are
 * ignored. Without a list, or with an empty one, nothing is filled and the layout's own text
 * stays.
 */
package com.fentedex.battery.sns.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.sns.bean.FbShareBean;

import java.util.List;

import unnamed.BatteryUtils;

/**
 * The day the usage detail screen shares to Facebook ("share_fb_data"): its mAh used, the day's
 * total, the time saved and the CO2 cut.
 */
public class ShareFbDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_fb_detail);
        List<FbShareBean> items = (List<FbShareBean>) getIntent().getSerializableExtra("share_fb_data");
        if (items != null && !items.isEmpty()) {
            // usage and totalUsage go into the mAh format as text, and the saved seconds go
            // through BatteryUtils.getSaverTime. The first colon of cers is dropped, so "12.5:mg"
            // shows as "12.5mg".
            FbShareBean bean = items.get(0);
            ((TextView) findViewById(R.id.share_usage)).setText(getString(R.string.util_mAh, bean.usage));
            ((TextView) findViewById(R.id.share_total_usage)).setText(getString(R.string.util_mAh, bean.totalUsage));
            ((TextView) findViewById(R.id.share_saver_time)).setText(BatteryUtils.getSaverTime(this, bean.saverTime));
            ((TextView) findViewById(R.id.share_cers)).setText(bean.cers.replaceFirst(":", ""));
        }
    }
}
