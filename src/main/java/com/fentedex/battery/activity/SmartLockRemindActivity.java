/*
 * Shows a reminder screen that offers to turn on boost charging. Tapping the text area enables it
 * through BatteryUtils, brings up QuickChargingActivity with FLAG_ACTIVITY_CLEAR_TOP, so any
 * activities above an existing instance in the task are closed, and finishes. Tapping the cancel
 * text only finishes.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentedex.battery.R;

import unnamed.AppUtils;

public class SmartLockRemindActivity extends BaseShortcutActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_lock_remind);
        findViewById(R.id.text_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryUtils.openBoostCharging(SmartLockRemindActivity.this);
                Intent intent = new Intent(SmartLockRemindActivity.this, QuickChargingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
