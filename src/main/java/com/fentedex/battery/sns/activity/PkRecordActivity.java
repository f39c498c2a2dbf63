/*
 * Shows a PK record screen. The title carries the name from the fbName extra, or an empty name
 * when it is absent. PkResultActivity fills the body from the result text saved in the local stat
 * preferences.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;
import unnamed.SharedPrefsProvider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;

/**
 * The PK record of a user, opened from the PK row of MeActivity with the user's name in
 * "fbName": shows the last PK result this device received (saved as "pk_result" by the push
 * service), or that there is none.
 */
public class PkRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pk_record);
        ImageView returnImage = (ImageView) findViewById(R.id.imgReturn);
        BatteryUtils.setSvg(returnImage, this, R.xml.back_icon, 24.0f);
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only the title uses this name: the result shown is the last one saved on this device,
        // whatever name was passed.
        String fbName = getIntent().getStringExtra("fbName");
        ((TextView) findViewById(R.id.action_title)).setText(
                getString(R.string.pk_record_title, TextUtils.isEmpty(fbName) ? "" : fbName));
        String result = SharedPrefsProvider.getLocalStatShared(this).getString("pk_result", "");
        // Must run after setContentView, since showPk finds its views in this layout. An empty or
        // unreadable saved result gives null and the none text.
        PkResultActivity.showPk(this, PkResultActivity.fromJson(result));
    }
}
