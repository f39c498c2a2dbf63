/*
 * Shows three charge counts passed in as the "boost", "health" and "total" extras, each defaulting
 * to 0 when absent, and closes through onBackPressed when the back area is tapped. The back arrow
 * is drawn from an XML icon at size 24.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;

import unnamed.BatteryUtils;

public class ChargeIntroduceActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onClick(View v) {
        // Only the back area has this listener; its case runs on into default, which does nothing
        // more.
        switch (v.getId()) {
            case R.id.liner_charge_back:
                onBackPressed();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_introduce);

        Intent intent = getIntent();
        int boost = intent.getIntExtra("boost", 0);
        int health = intent.getIntExtra("health", 0);
        int total = intent.getIntExtra("total", 0);

        TextView tvBoost = (TextView) findViewById(R.id.tv_boost_times);
        tvBoost.setText(String.valueOf(boost));
        TextView tvHealth = (TextView) findViewById(R.id.tv_health_charge_times);
        tvHealth.setText(String.valueOf(health));
        TextView tvTotal = (TextView) findViewById(R.id.tv_total_charge_times);
        tvTotal.setText(String.valueOf(total));
        findViewById(R.id.liner_charge_back).setOnClickListener(this);

        TextView back = (TextView) findViewById(R.id.change_introduce_back);
        BatteryUtils.setSvg(back, this, R.xml.back_icon, 24);
    }

}
