/*
 * Lets the user switch a screen-off saving mode on or off and pick its mode and its delay in
 * minutes. onCreate only binds to PowerBatteryRemoteService. The views, their click handlers and
 * the initial state are set up in onServiceConnected, which reads the mode list from the service
 * and the saved choices from SharedPrefsProvider. Each change is written both to the service and
 * to one of three preference keys: screen_off_mode_is_on, screen_off_mode_id and
 * screen_off_mode_time. Mode and time changes arrive through two ScreenOffListener instances that
 * are handed to the selection dialogs.
 */
package com.fentedex.battery.activity;

import unnamed.SharedPrefsProvider;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

import unnamed.IBatteryService;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.dialog.ModeSelectDialog;
import com.fentedex.battery.view.dialog.ScreenOffListener;
import com.fentedex.battery.view.dialog.TimeSelectDialog;

import java.util.List;

public class ScreenOffModeActivity extends BaseActivity implements View.OnClickListener {

    View switchView;
    ImageView switchImage;
    TextView timeDetailView;
    TextView modeDetailView;
    View returnView;
    View timeDesView;
    View modeDesView;
    View loadingView;
    /**
     * Filled from the service on connect and null until then, which is why the mode dialog opens
     * only once it is set.
     */
    List<SaverModeBean> modes;

    /**
     * Remote interface, null before the connection completes and after a disconnect; every call on
     * it sits inside a try block.
     */
    public IBatteryService service = null;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IBatteryService.BatteryServiceStub.asInterface(binder);
            // Views are looked up here rather than in onCreate, so no click handler is attached
            // until the service is available.
            modeDetailView = (TextView) findViewById(R.id.tv_mode_detail);
            timeDetailView = (TextView) findViewById(R.id.tv_time_detail);
            switchView = findViewById(R.id.tv_switch);
            switchImage = (ImageView) findViewById(R.id.img_off_on);
            loadingView = findViewById(R.id.rl_loading);
            returnView = findViewById(R.id.power_imgReturn);
            modeDesView = findViewById(R.id.rl_mode_des);
            timeDesView = findViewById(R.id.rl_time_des);
            timeDesView.setOnClickListener(ScreenOffModeActivity.this);
            modeDesView.setOnClickListener(ScreenOffModeActivity.this);
            switchView.setOnClickListener(ScreenOffModeActivity.this);
            returnView.setOnClickListener(ScreenOffModeActivity.this);
            if (SharedPrefsProvider.getLocalStatShared(ScreenOffModeActivity.this).getBoolean("screen_off_mode_is_on", false)) {
                switchImage.setImageResource(R.drawable.setting_on);
            } else {
                switchImage.setImageResource(R.drawable.setting_off);
            }
            try {
                String st = "";
                modes = service.findAllSaverMode();
                // With a saved id, only the mode whose id matches is shown. The four built-in
                // names are swapped for localized strings, and any other name is shown as stored.
                // If no mode matches, the label keeps its layout text.
                if (SharedPrefsProvider.getLocalStatShared(ScreenOffModeActivity.this).contains("screen_off_mode_id")) {
                    long id = SharedPrefsProvider.getLocalStatShared(ScreenOffModeActivity.this).getLong("screen_off_mode_id", 0);
                    for (SaverModeBean mode : modes) {
                        if (mode.id == id) {
                            st = mode.name;
                            if (st.equals("Prolong")) {
                                st = getString(R.string.prolong);
                            } else if (st.equals("General")) {
                                st = getString(R.string.general);
                            } else if (st.equals("Sleep")) {
                                st = getString(R.string.sleep);
                            } else if (st.equals("Default Mode")){
                                st = getString(R.string.default_mode);
                            }
                            modeDetailView.setText(st);
                        }
                    }
                } else {
                    // First run: every enabled mode is written in turn, so when several are
                    // enabled, the service and preferences end up holding the last one in the
                    // list.
                    for (SaverModeBean mode : modes) {
                        if (mode.enabled) {
                            st = mode.name;
                            if (st.equals("Prolong")) {
                                st = getString(R.string.prolong);
                            } else if (st.equals("General")) {
                                st = getString(R.string.general);
                            } else if (st.equals("Sleep")) {
                                st = getString(R.string.sleep);
                            } else if (st.equals("Default Mode")){
                                st = getString(R.string.default_mode);
                            }
                            modeDetailView.setText(st);
                            service.synScreenOffModeModeID(mode.id);
                            SharedPrefsProvider.getLocalStatShared(ScreenOffModeActivity.this).edit().putLong("screen_off_mode_id", mode.id).commit();
                        }
                    }
                }
                // The delay defaults to 10 minutes on first run and is pushed to the service as
                // well as saved.
                if (!SharedPrefsProvider.getLocalStatShared(ScreenOffModeActivity.this).contains("screen_off_mode_time")) {
                    SharedPrefsProvider.getLocalStatShared(ScreenOffModeActivity.this).edit().putInt("screen_off_mode_time", 10).commit();
                    service.synScreenOffModeTime(10);
                    timeDetailView.setText("10" + getResources().getString(R.string.main_text_minute_unit));
                } else {
                    int time = SharedPrefsProvider.getLocalStatShared(ScreenOffModeActivity.this).getInt("screen_off_mode_time", 10);
                    timeDetailView.setText(time + getResources().getString(R.string.main_text_minute_unit));
                }
                // Reached only if nothing above threw; a failed remote call leaves the loading
                // view visible.
                loadingView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * Updates the label first, then the service, then preferences; if the service call throws, the
     * id is not saved.
     */
    ScreenOffListener modeListener = new ScreenOffListener() {
        @Override
        public void onChangeMode(String st, long id) {
            modeDetailView.setText(st);
            try {
                service.synScreenOffModeModeID(id);
                SharedPrefsProvider.getLocalStatShared(ScreenOffModeActivity.this).edit().putLong("screen_off_mode_id", id).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onChangeTime(int time) {

        }
    };

    /**
     * Handles only time changes, in the same order as modeListener, so a failed service call skips
     * saving the time.
     */
    ScreenOffListener timeListener = new ScreenOffListener() {
        @Override
        public void onChangeMode(String st, long id) {

        }

        @Override
        public void onChangeTime(int time) {
            timeDetailView.setText(time + getResources().getString(R.string.main_text_minute_unit));
            try {
                service.synScreenOffModeTime(time);
                SharedPrefsProvider.getLocalStatShared(ScreenOffModeActivity.this).edit().putInt("screen_off_mode_time", time).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.tv_switch:
                // The new state is the inverse of the saved flag, not of the displayed icon.
                boolean is_on = false;
                if (SharedPrefsProvider.getLocalStatShared(this).getBoolean("screen_off_mode_is_on", false)) {
                    is_on = false;
                    switchImage.setImageResource(R.drawable.setting_off);
                } else {
                    is_on = true;
                    switchImage.setImageResource(R.drawable.setting_on);
                }
                try {
                    // The broadcast and the preference write come before the service call, so they
                    // still take effect when the service is null or the remote call fails.
                    Intent i = new Intent("action_syn_screen_off_mode_switch");
                    i.putExtra("extra_syn_screen_off_mode_switch", is_on);
                    sendBroadcast(i);

                    SharedPrefsProvider.getLocalStatShared(this).edit().putBoolean("screen_off_mode_is_on", is_on).commit();
                    service.synScreenOffModeSwitch(is_on);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_mode_des:
                if (modes != null) {
                    ModeSelectDialog dialog = new ModeSelectDialog(this, modes);
                    dialog.setListener(modeListener);
                    dialog.show();
                }
                break;
            case R.id.rl_time_des:
                // Unlike the mode dialog, the time dialog needs no loaded data.
                TimeSelectDialog dialog = new TimeSelectDialog(this);
                dialog.setListener(timeListener);
                dialog.show();
                break;
            case R.id.power_imgReturn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_off_mode);
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if needed; setup continues
        // in onServiceConnected.
        bindService(new Intent(this, PowerBatteryRemoteService.class), this.serviceConnection, 1);
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate before the activity is torn down.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
