/*
 * Shows a prompt offering to lock one app, whose package name arrives in the "applock_package"
 * extra, with its label, an icon and a running guide animation. Tapping the protect button passes
 * the package name and a "click_from" marker on to the lock flow and closes the prompt. It goes to
 * AppLockerPreActivity when the guide settings already have "locker_enable" set, and to the first
 * setup step otherwise.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.view.AppLockGuide;

import unnamed.BatteryUtils;
import unnamed.LockerPreferences;

public class ApplockRemindActivity extends BaseQuitGuideActivity implements View.OnClickListener {
    private String packageName = "";
    private Drawable appIcon = null;
    private AppLockGuide guideView;

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
        case R.id.protect_button:
            final Intent intent = new Intent();
            intent.setClass(this,
                    LockerPreferences.getGuideSettingShared(this).getBoolean("locker_enable", false) ? AppLockerPreActivity.class : ApplockerGuideStep1Activity.class);
            intent.putExtra("click_from", "applock_remind");
            intent.putExtra("package_name", packageName);
            startActivity(intent);
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_applock_remind);
        // getStringExtra yields null when the extra is absent, replacing the "" default; this same
        // value is forwarded as "package_name".
        packageName = getIntent().getStringExtra("applock_package");
        final ImageView appLogo = (ImageView) this.findViewById(R.id.app_logo);
        if (appIcon != null) {
            appLogo.setImageDrawable(appIcon);
        } else {
            appLogo.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        final TextView appName = (TextView) this.findViewById(R.id.app_name);
        appName.setText(BatteryUtils.getNameByPackage(this, packageName));
        guideView = (AppLockGuide) this.findViewById(R.id.alg_guide);
        guideView.setIcon(appIcon);
        findViewById(R.id.protect_button).setOnClickListener(this);
        // Started here and stopped in onDestroy.
        guideView.startAnima();
    }

    @Override
    protected void onDestroy() {
        if (guideView != null)
            guideView.stopAnima();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
