/*
 * Shows the detail screen for one achievement, opened with an "achType" extra that is stored in
 * achType. Both the title bar's back control and the "view all" text return to the previous screen
 * through onBackPressed.
 */
package com.fentedex.battery.sns.activity;

import unnamed.BatteryUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BaseActivity;

public class AchievementBigActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Type codes for the "achType" extra, read by AchievementActivity when it builds its intent.
     * The two screens stay in step only while these values remain distinct (0 to 5).
     */
    public static int shareType = 0;
    public static int communityType = 1;
    public static int saveType = 2;
    public static int epType = 3;
    public static int pkType = 4;
    public static int rankType = 5;
    private int achType = 0;

    TextView titleView;
    LinearLayout backButton;
    TextView viewAllButton;

    @Override
    public void onClick(View v) {
        // Only the view-all text is handled here. It goes back, which returns to the achievement
        // list when this screen was opened from there.
        switch (v.getId()) {
            case R.id.tv_view_all_ach:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_big);

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }

        Intent i = getIntent();
        // A missing extra yields the default 0, which equals shareType.
        achType = i.getIntExtra("achType",0);
        View titleBar = (View) findViewById(R.id.AchBig_title);
        TextView setIcon = (TextView) titleBar.findViewById(R.id.image_back_center);
        BatteryUtils.setSvg(setIcon, this, R.xml.back_icon, 24.0F);

        backButton = (LinearLayout) titleBar.findViewById(R.id.img_back_icon);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        titleView = (TextView)titleBar.findViewById(R.id.tv_center_title);
        titleView.setText(getString(R.string.medal));

        viewAllButton = (TextView)findViewById(R.id.tv_view_all_ach);
        viewAllButton.setOnClickListener(this);



    }


}
