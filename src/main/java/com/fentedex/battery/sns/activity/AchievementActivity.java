/*
 * Shows the medal screen: a title bar with a back control and six achievement tiles. Each tile
 * opens AchievementBigActivity with an integer extra "achType" that names the tile. onCreate wires
 * every tile to this activity's onClick. onClick maps the clicked view id to one of the type
 * constants kept on AchievementBigActivity and starts that screen. The Facebook SDK is initialised
 * here when it has not been already.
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

public class AchievementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One Intent is reused for every tap. Each case sets the same target class and overwrites the
     * single "achType" extra, so the value from an earlier tap never carries into a later launch.
     */
    Intent intent = new Intent();
    TextView titleView;
    LinearLayout backButton;

    LinearLayout shareLayout, communityLayout, saveLayout,
            epLayout, pkLayout, rankLayout;

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, and ids other than the six tiles fall to default
        // and do nothing. Example: tapping ach_pk sends achType 4 (pkType), and tapping ach_share
        // sends 0.
        switch (v.getId()) {
            case R.id.ach_share:
                intent.setClass(this, AchievementBigActivity.class);
                intent.putExtra("achType", AchievementBigActivity.shareType);
                startActivity(intent);
                break;
            case R.id.ach_community:
                intent.setClass(this, AchievementBigActivity.class);
                intent.putExtra("achType", AchievementBigActivity.communityType);
                startActivity(intent);
                break;
            case R.id.ach_save:
                intent.setClass(this, AchievementBigActivity.class);
                intent.putExtra("achType", AchievementBigActivity.saveType);
                startActivity(intent);
                break;
            case R.id.ach_ep:
                intent.setClass(this, AchievementBigActivity.class);
                intent.putExtra("achType", AchievementBigActivity.epType);
                startActivity(intent);
                break;
            case R.id.ach_pk:
                intent.setClass(this, AchievementBigActivity.class);
                intent.putExtra("achType", AchievementBigActivity.pkType);
                startActivity(intent);
                break;
            case R.id.ach_rank:
                intent.setClass(this, AchievementBigActivity.class);
                intent.putExtra("achType", AchievementBigActivity.rankType);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);

        // Skipped when the SDK is already initialised, so reopening this screen does not
        // initialise it a second time.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }

        // The title bar is an included layout. Its icon, back button and title are looked up
        // inside that bar, so the ids resolve within it.
        View titleBar = (View) findViewById(R.id.achieve_title);
        TextView setIcon = (TextView) titleBar.findViewById(R.id.image_back_center);
        BatteryUtils.setSvg(setIcon, this, R.xml.back_icon, 24.0F);

        backButton = (LinearLayout) titleBar.findViewById(R.id.img_back_icon);
        // The back button runs the normal back behaviour, closing this screen.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) titleBar.findViewById(R.id.tv_center_title);
        titleView.setText(getResources().getString(R.string.medal));

        shareLayout = (LinearLayout) findViewById(R.id.ach_share);
        communityLayout = (LinearLayout) findViewById(R.id.ach_community);
        saveLayout = (LinearLayout) findViewById(R.id.ach_save);
        epLayout = (LinearLayout) findViewById(R.id.ach_ep);
        pkLayout = (LinearLayout) findViewById(R.id.ach_pk);
        rankLayout = (LinearLayout) findViewById(R.id.ach_rank);


        // All six tiles share one listener, this activity, and onClick tells them apart by id. A
        // tile's layout id must match its case there, or taps on it are ignored.
        shareLayout.setOnClickListener(this);
        communityLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        epLayout.setOnClickListener(this);
        pkLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);

    }

}
