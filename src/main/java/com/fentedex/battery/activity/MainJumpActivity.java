/*
 * Shows a one-button prompt that offers to open one of four tool screens, picked by an int passed
 * in the launching intent, and backs out on cancel or after launching. onCreate checks the intent,
 * chooses the target activity class and the two texts, and stores the class in targetClass.
 * onClick later reads that field to start the chosen screen. An intent without the expected "from"
 * value, or with an unrecognised type, leads to onBackPressed.
 */
package com.fentedex.battery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;

public class MainJumpActivity extends BaseQuitGuideActivity implements View.OnClickListener {
    private View     cancelLayout;
    private View     goLayout;
    private TextView goTextView;
    private TextView titleView;
    /**
     * -1 means no type was supplied. It is also the default given to getIntExtra, so a missing
     * extra leaves it at -1.
     */
    private int  toolbarType = -1;
    /**
     * Stays null unless onCreate matches type 18, 17, 16 or 2.
     */
    private Class targetClass;

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_cancel:
                onBackPressed();
                return;
            case R.id.ll_go:
                startActivity(new Intent(this, this.targetClass));
                onBackPressed();
                return;
            default:
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_jump);
        // Both checks are needed: the screen is only configured when launched with "from" equal to
        // "toolbar_main_jump", and any other launch backs out.
        if (getIntent().hasExtra("from") && "toolbar_main_jump".equals(getIntent().getStringExtra("from"))) {
            this.toolbarType = getIntent().getIntExtra("toolbar_type", this.toolbarType);
            if (this.toolbarType == -1) {
                onBackPressed();
            }
        } else {
            onBackPressed();
        }
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.goLayout = findViewById(R.id.ll_go);
        this.cancelLayout = findViewById(R.id.rl_cancel);
        this.goTextView = (TextView) findViewById(R.id.tv_go);
        this.cancelLayout.setOnClickListener(this);
        this.goLayout.setOnClickListener(this);
        // For example, toolbar_type 17 selects CPUCoolerActivity with the cooling texts. Any value
        // other than 18, 17, 16 or 2 falls through to the final else.
        if (this.toolbarType == 18) {
            TextView textView = this.goTextView;
            // API level 26 is Android 8.0, which gets its own memory boost screen.
            if (Build.VERSION.SDK_INT >= 26) {
                this.targetClass = MemoryBoostActivityForAndroidO.class;
            } else {
                this.targetClass = MemoryBoostActivity.class;
            }
            textView.setText(R.string.bt_main_RamBoost);
            this.titleView.setText(R.string.memory_boost_guide_desc);
        } else if (this.toolbarType == 17) {
            this.targetClass = CPUCoolerActivity.class;
            this.goTextView.setText(R.string.battery_cool_right_now);
            this.titleView.setText(R.string.notification_cpu_cooling_down);
        } else if (this.toolbarType == 16) {
            this.targetClass = JunkScanActivity.class;
            this.goTextView.setText(R.string.clean);
            this.titleView.setText(R.string.junk_clean_desc);
        } else if (this.toolbarType == 2) {
            this.targetClass = BatterySaverActivity.class;
            goTextView.setText(R.string.main_text_optimize_button);
            this.titleView.setText(R.string.activity_notificationrecord_low40);
        } else {
            onBackPressed();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
    }
}
