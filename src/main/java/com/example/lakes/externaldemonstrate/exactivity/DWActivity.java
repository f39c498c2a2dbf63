/*
 * Shows a drink-water reminder screen. onCreate records timestamps and a show counter, may hide
 * the close icon for a server-configured delay, and wires a more menu whose item toggles the flag
 * stored under DW_S. The close icon calls the inherited hideActivity, and taps on the switch area
 * dismiss an open menu.
 */
package com.example.lakes.externaldemonstrate.exactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.MagicManager;
import unnamed.SharedPrefsProvider;
import com.fentedex.battery.R;
import unnamed.ThreadUtils;

public class DWActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout moreLayout;

    private TextView drinkContentText;

    @Override
    public void onClick(View v) {
        // Only the close icon is registered here; the isFinishing check keeps a repeated tap from
        // hiding the activity twice.
        if (v.getId() == R.id.iv_drink_close && !isFinishing()) {
            hideActivity(this, this, MagicManager.CloseType.M_CLOSE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_activity_dw);

        // Must be set before the server-config lookups and the disable callback, which both key on
        // it.
        magicType = MagicManager.MagicType.M_DW;

        drinkContentText = (TextView) findViewById(R.id.tv_drink_content);

        findViewById(R.id.iv_drink_close).setOnClickListener(this);

        SharedPrefsProvider.setLong(this, "TIM_LTSSUHP", System.currentTimeMillis());

        SharedPrefsProvider.setLong(DWActivity.this, "TIM_LTDW", System.currentTimeMillis());
        // Increments DWP_NUMBER, starting from 0 when the key has never been written.
        SharedPrefsProvider.setInt(this, "DWP_NUMBER", SharedPrefsProvider.getInt(this, "DWP_NUMBER", 0) + 1);

        int closeDelay = MagicManager.getInstance().getServerConfig(magicType).closeDelay;
        // closeRate acts as a percentage against Math.random()*100 in [0,100): 0 never hides the
        // icon, and 100 or more always does.
        int closePos = MagicManager.getInstance().getServerConfig(magicType).closeRate;

        // With the configured percentage, hide the close button for a while
        if (Math.random() * 100 < closePos) {
            findViewById(R.id.iv_drink_close).setVisibility(View.GONE);

            ThreadUtils.scheduleTaskOnUiThread(closeDelay, new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.iv_drink_close).setVisibility(View.VISIBLE);
                }
            });
        }

        moreLayout = (RelativeLayout) findViewById(R.id.layout_drink_more);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layout_menu_drink_disable).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.layout_menu_drink_disable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips DW_S, which counts as true when unset. Disabling relabels the item to
                // enable, reports false and stores LCDS_TIME. Enabling reports true and sets the
                // flag back. The menu closes afterwards either way.
                if (SharedPrefsProvider.getBoolean(DWActivity.this, "DW_S", true)) {
                    SharedPrefsProvider.setBoolean(DWActivity.this, "DW_S", false);
                    TextView disable = (TextView) findViewById(R.id.tv_menu_quick_charging_disable);
                    disable.setText(getResources().getString(R.string.enable));
                    MagicManager.getInstance().getMagicOccurCallback().onFeatureDisabled(magicType, false);
                    SharedPrefsProvider.setLong(DWActivity.this, "LCDS_TIME", System.currentTimeMillis());
                } else {
                    TextView disable = (TextView) findViewById(R.id.tv_menu_quick_charging_disable);
                    disable.setText(getResources().getString(R.string.disable));
                    MagicManager.getInstance().getMagicOccurCallback().onFeatureDisabled(magicType, true);
                    SharedPrefsProvider.setBoolean(DWActivity.this, "DW_S", true);
                }
                findViewById(R.id.layout_menu_drink_disable).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.ll_drink_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the switch area only closes the disable menu when it is showing, so taps
                // while it is hidden do nothing.
                if (findViewById(R.id.layout_menu_drink_disable).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.layout_menu_drink_disable).setVisibility(View.GONE);
                }
            }
        });
    }
}
