/*
 * Runs the charge-show settings screen. Creating it marks "charge_show_is_new" false, the back row
 * closes it and the other row opens NeonLightsActivity. Each resume reads the stored show type
 * again and picks a mode label, so a value changed while another screen was on top shows on
 * return.
 */
package com.fentedex.battery.activity;

import unnamed.BatteryUtils;
import unnamed.SharedPrefsProvider;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

public class ChargeShowActivity extends BaseActivity implements View.OnClickListener {

    private View backButton, otherButton;
    private ImageView backIcon;
    private TextView modeNameText;
    @Override
    public void onClick(View v) {

        // Both rows share this listener and are told apart by view id; any other id does nothing.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_other:
                Intent intent = new Intent(this, NeonLightsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_show);
        // Cleared on every creation; apply() writes in the background, so the flag is already
        // false for any later read in this process.
        SharedPrefsProvider.getLocalStatShared(this).edit().putBoolean("charge_show_is_new", false).apply();
        backButton = findViewById(R.id.ll_back);
        otherButton = findViewById(R.id.ll_other);
        backIcon = (ImageView)findViewById(R.id.iv_back);
        modeNameText = (TextView)findViewById(R.id.tv_mode_name);
        // Layout must contain ll_back and ll_other, or these calls throw a NullPointerException.
        backButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        BatteryUtils.setSvg(backIcon, this, R.xml.back_icon, 24.0F);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored charge show type selects which mode name is displayed; -100 means none saved
        int mType = SharedPrefsProvider.getLocalStatShared(this).getInt("charge_show_type_version_1", -100);
        // Example: stored 9 shows neon_mode_two. The missing-key value -100, or any unlisted value
        // such as 11, shows default_battery.
        if (mType == 8) {
            modeNameText.setText(R.string.neon_mode_one);
        } else if (mType == 9) {
            modeNameText.setText(R.string.neon_mode_two);
        } else if (mType == 10) {
            modeNameText.setText(R.string.neon_mode_three);
        } else if (mType == 101){
            modeNameText.setText(R.string.neon_lightning);
        } else {
            modeNameText.setText(R.string.default_battery);
        }
    }

}
