/*
 * Sends the user to the system usage-access settings unless that access is already granted, and
 * finishes once they come back.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fentedex.battery.R;

import unnamed.DeviceUtils2;

public class AppUsagePermissionActivity extends BaseActivity {
    /**
     * True only until the first onResume. Later resumes, such as returning from the settings
     * screen, just finish.
     */
    private boolean onResumeCount;
    private String tp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage_permission);
        this.onResumeCount = true;
        this.tp = getIntent().getStringExtra("to_page");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.onResumeCount) {
            this.onResumeCount = false;
            if (DeviceUtils2.isAppUsageOpen(getApplicationContext())) {
                // With access granted, the result page opens only when to_page is
                // "lock_result_page", and it receives "from" set to "lock_guide". The activity
                // finishes either way.
                if ("lock_result_page".equals(this.tp)) {
                    Intent toResultPage = new Intent(this, AppLockResultActivity.class);
                    toResultPage.putExtra("from", "lock_guide");
                    startActivity(toResultPage);
                }
                finish();
                return;
            }
            try {
                // If no activity handles this settings action, startActivity throws and the screen
                // closes instead of waiting.
                startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
            } catch (Exception e) {
                finish();
            }
        } else {
            finish();
        }
    }
}
