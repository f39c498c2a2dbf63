/*
 * Builds its layout in code: a centred column holding the title and the freed size.
 */
package com.fentedex.battery.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;

import unnamed.BatteryUtils;

/**
 * The junk clean's result: the space the clean freed ("clean_junk_size", bytes; none when the scan
 * found nothing).
 */
public class CleanResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0 bytes, so the line still shows, with a zero size.
        long size = getIntent().getLongExtra("clean_junk_size", 0L);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setId(R.id.header_text);
        title.setText(R.string.clean_result_title);
        TextView freed = new TextView(this);
        freed.setId(R.id.size_text);
        // The byte count is turned into a readable size by valueToDiskSize before it goes into
        // clean_result_freed.
        freed.setText(getString(R.string.clean_result_freed, BatteryUtils.valueToDiskSize(size)));
        layout.addView(title);
        layout.addView(freed);
        setContentView(layout);
    }
}
