/*
 * Shows the state of a PK invite on a screen with a back arrow and a title. The last invite is
 * read from the local stat preferences as JSON text, and its from_username goes into the pk_coming
 * text. When no invite is saved, or its text fails to parse, the none text shows instead.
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

import org.json.JSONObject;

/**
 * The PK in progress: opened from the PK card of HistoryNewsActivity and from the PK invite
 * notification. Shows who sent the last invite (saved as "pk_invite" by the push service), or
 * that no PK is going on.
 */
public class PkConductActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pk_conduct);
        ImageView returnImage = (ImageView) findViewById(R.id.imgReturn);
        BatteryUtils.setSvg(returnImage, this, R.xml.back_icon, 24.0f);
        // Leaves the screen as the system back key would.
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.action_title)).setText(R.string.pk_conduct_title);
        TextView state = (TextView) findViewById(R.id.tv_pk_state);
        // An absent key reads as the empty string, which skips parsing below.
        String invite = SharedPrefsProvider.getLocalStatShared(this).getString("pk_invite", "");
        // Stays null when there is no invite or when the catch below runs, and null picks the none
        // text.
        String username = null;
        if (!TextUtils.isEmpty(invite)) {
            try {
                username = new JSONObject(invite).optString("from_username", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (username == null) {
            state.setText(R.string.pk_conduct_none);
        } else {
            state.setText(getString(R.string.pk_coming, username));
        }
    }
}
