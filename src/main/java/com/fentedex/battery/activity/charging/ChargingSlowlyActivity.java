/*
 * Builds a small vertical screen in code, with no layout resource: a title, a description filled
 * from the PowerSample extra, and a button that opens BatterySaverActivity and closes this screen.
 */
package com.fentedex.battery.activity.charging;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;
import com.fentedex.battery.activity.BatterySaverActivity;

import unnamed.PowerSample;

/**
 * Opened by ChargingMonitor, when charging is slow, on the home screen or the lock screen (else it
 * shows the same as an alert window). "charging_speed_data" carries the slow stretch: timestamp and
 * level at its start, duration and eventCount as its end time and level.
 */
public class ChargingSlowlyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in raw pixels, not dp, so it looks smaller on denser screens.
        root.setPadding(48, 48, 48, 48);

        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(R.string.charge_slow_title);
        root.addView(title);

        TextView content = new TextView(this);
        content.setPadding(0, 24, 0, 24);
        // Without the extra, the description view is still added but left empty.
        PowerSample sample = (PowerSample) getIntent().getSerializableExtra("charging_speed_data");
        if (sample != null) {
            // Minutes come from the millisecond difference, truncated: a gap of 150000 ms gives 2.
            int min = (int) ((sample.duration - sample.timestamp) / (60L * 1000L));
            // The gain is the end level minus the start level; levels 35 and 42 give 7%.
            int percent = sample.eventCount - sample.level;
            content.setText(getString(R.string.charging_slowly_desc, String.valueOf(min), percent + "%"));
        }
        root.addView(content);

        Button check = new Button(this);
        check.setText(R.string.check_now);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargingSlowlyActivity.this, BatterySaverActivity.class);
                // If BatterySaverActivity is already in the task, CLEAR_TOP finishes the screens
                // above it so that no second copy sits over them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        root.addView(check);
        setContentView(root);
    }
}
