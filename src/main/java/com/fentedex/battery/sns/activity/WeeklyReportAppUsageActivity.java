/*
 * Lists per-app usage items passed in through the launching intent, with a back row and a link
 * that opens ConsumptionHomeActivity.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.activity.ConsumptionHomeActivity;
import com.fentedex.battery.sns.model.adapter.AppUsageAdapter;

import java.util.ArrayList;

public class WeeklyReportAppUsageActivity extends BaseActivity {
    private ListView detailList;
    private ArrayList<WeeklyDetailsActivity.AppUsageItem> usageData;
    private AppUsageAdapter usageAdapter;
    private View rlBack;
    private TextView tvCraft;
    private TextView tvBack;

    /**
     * Finds the views and wires the clicks; the adapter is attached only when onCreate read a
     * list, so with no data the ListView stays empty.
     */
    public void initView() {

        detailList = (ListView) findViewById(R.id.lv_weekly_detail_app_usage);
        rlBack = findViewById(R.id.rl_back);
        tvCraft = (TextView) findViewById(R.id.tv_craft);
        tvBack = (TextView) findViewById(R.id.tv_back);
        BatteryUtils.setSvg(tvBack, this, R.xml.back_icon, 24);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tapping tv_craft opens ConsumptionHomeActivity on top of this screen without closing it.
        tvCraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WeeklyReportAppUsageActivity.this, ConsumptionHomeActivity.class);
                startActivity(intent);
            }
        });

        if (usageData != null) {
            usageAdapter = new AppUsageAdapter(usageData, this);
            detailList.setAdapter(usageAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_report_app_detail);

        // The list arrives as a Serializable under the key data. Without extras the activity is
        // finished, but initView still runs once with usageData null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.usageData = (ArrayList<WeeklyDetailsActivity.AppUsageItem>) bundle.getSerializable("data");
        } else {
            this.finish();
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
