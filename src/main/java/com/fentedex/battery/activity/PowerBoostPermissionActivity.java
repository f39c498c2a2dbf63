/*
 * Sends the user to accessibility settings when the app's accessibility service is off, then
 * closes. The first resume after creation either opens settings or finishes, and any activity
 * result also finishes the activity.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryAccessibilityService;

public class PowerBoostPermissionActivity extends BaseActivity {
    private boolean awaitingSettingsReturn = false;

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_power_boost_permission);
        awaitingSettingsReturn = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (awaitingSettingsReturn) {
            // The flag is cleared before the check, so later resumes, such as coming back from
            // settings, do nothing here.
            awaitingSettingsReturn = false;
            if (!PowerBatteryAccessibilityService.isEnabled(getApplicationContext())) {
                PowerBatteryAccessibilityService.showAccessibilitySettings(this);
            } else {
                finish();
            }
        }
    }
}
