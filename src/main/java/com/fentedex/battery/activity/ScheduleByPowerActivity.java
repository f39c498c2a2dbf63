/*
 * Shows and edits a battery-level schedule kept by the bound battery service. The schedule has a
 * threshold percent on a slider, plus two saver modes shown in the under and exceed rows. onCreate
 * sets the layout and binds the service. Only when the connection arrives does the activity load
 * all saver modes and schedule record 1, then wire and fill its views, so the row and switch click
 * handlers exist only after schedulePowerMode is loaded. The slider, both mode dialogs and the
 * on/off switch change that one shared SchedulePowerMode object and save it through
 * updateSchedulePowerMode.
 */
package com.fentedex.battery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.SchedulePowerMode;
import com.fentedex.battery.service.PowerBatteryRemoteService;
import com.fentedex.battery.view.SwitchView;

import java.util.List;

import unnamed.AppUtils2;
import unnamed.BatteryUtils;
import unnamed.EndModeDialog;
import unnamed.IBatteryService;
import unnamed.ScheduleFormatter;
import unnamed.ScheduleKeys;
import unnamed.StartModeDialog;

public class ScheduleByPowerActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout  exceedLayout,underLayout;
    private RelativeLayout powerSwitchLayout;
    private ImageView backIcon;
    private SwitchView powerSwitch;
    /**
     * Schedule record fetched with id 1 on connection and null until then; the slider, the dialogs
     * and the switch all change this same instance before saving it.
     */
    private SchedulePowerMode schedulePowerMode = null;
    private int modeIndex = 0;
    /**
     * All saver modes from the service, handed to both mode dialogs as their choices.
     */
    private List<SaverModeBean> saverModes = null;
    private TextView underModeText, exceedModeText,lowerPercentText,higherPercentText,seekBarText;


    /**
     * Set in onServiceConnected; null before the bind completes.
     */
    private IBatteryService remoteService = null;
    private SeekBar seekBar;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);

            try {
                saverModes = remoteService.findAllSaverMode();
                // Asks only for record 1, so this screen edits a single schedule entry.
                schedulePowerMode = remoteService.findSchedulePowerMode(1L);

                underModeText = (TextView)findViewById(R.id.text_mode_under);
                exceedModeText = (TextView)findViewById(R.id.text_mode_exceed);


                findViewById(R.id.power_imgReturn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                exceedLayout = (RelativeLayout)findViewById(R.id.low_power_relat_exceed);
                underLayout = (RelativeLayout)findViewById(R.id.low_power_relat_under);
                exceedLayout.setOnClickListener(ScheduleByPowerActivity.this);
                underLayout.setOnClickListener(ScheduleByPowerActivity.this);


                powerSwitchLayout = (RelativeLayout)findViewById(R.id.power_relat_off_on);
                powerSwitchLayout.setOnClickListener(ScheduleByPowerActivity.this);
                powerSwitch = (SwitchView)findViewById(R.id.switch_off_on);

                // linear_Cover is visible while the schedule is disabled and hidden while it is
                // enabled; the switch click in onClick keeps the same rule.
                if (schedulePowerMode.enabled){
                    findViewById(R.id.linear_Cover).setVisibility(View.GONE);
                }else{
                    findViewById(R.id.linear_Cover).setVisibility(View.VISIBLE);

                }

                powerSwitch.setOpened(schedulePowerMode.enabled);



                lowerPercentText = (TextView) findViewById(R.id.lower_Percent_text);
                higherPercentText = (TextView)findViewById(R.id.higher_Percent_text);
                seekBarText = (TextView)findViewById(R.id.mySeekBar_text);
                seekBar = (SeekBar)findViewById(R.id.mySeekBar);
                // The bar has 40 steps offset by 10, so percents run from 10 to 50; startHour
                // holds the percent, so startHour 25 gives progress 15.
                seekBar.setMax(40);
                int percent = schedulePowerMode.startHour;
                seekBar.setProgress(percent - 10);
                // The same percent fills the slider label and both threshold labels.
                seekBarText.setText(getString(R.string.percent_s, percent));
                lowerPercentText.setText(getString(R.string.percent_s, percent));
                higherPercentText.setText(getString(R.string.percent_s, percent));


                seekBar.setOnSeekBarChangeListener(seekBarListener);




                // within selects the mode named in the under row and outer the one named in the
                // exceed row.
                final SaverModeBean startMode = remoteService.findSaverModeById(schedulePowerMode.within);
                final SaverModeBean endMode = remoteService.findSaverModeById(schedulePowerMode.outer);


                underModeText.setText(ScheduleFormatter.getModeName(ScheduleByPowerActivity.this, startMode));
                exceedModeText.setText(ScheduleFormatter.getModeName(ScheduleByPowerActivity.this, endMode));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedulebypower);


        backIcon = (ImageView) findViewById(R.id.img_back_icon);
        BatteryUtils.setSvg(backIcon, this, R.xml.back_icon, 24.0F);
        findViewById(R.id.nativeAdContainer).setVisibility(View.GONE);
        // The views other than the back icon are set up in onServiceConnected rather than here
        // because they need data from the service.
        bindService(new Intent(this, PowerBatteryRemoteService.class), serviceConnection, BIND_AUTO_CREATE);

    }


    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent("SchedulePowerPage");
    }

    private long pendingId = 0;


    /**
     * Called by StartModeDialog after a choice. It saves schedulePowerMode as it stands, the same
     * object given to that dialog, then labels the under row with the chosen mode's name.
     */
    private StartModeDialog.ModeChangeListener underModeListener = new StartModeDialog.ModeChangeListener() {
        public void changed(SaverModeBean mode) {

            try {
                remoteService.updateSchedulePowerMode(schedulePowerMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            underModeText.setText(ScheduleFormatter.getModeName(ScheduleByPowerActivity.this, mode));
        }
    };

    /**
     * Works like underModeListener, but for EndModeDialog and the exceed row.
     */
    private EndModeDialog.ModeChangeListener exceedModeListener = new EndModeDialog.ModeChangeListener() {
        public void changed(SaverModeBean mode) {
            try {
                remoteService.updateSchedulePowerMode(schedulePowerMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            exceedModeText.setText(ScheduleFormatter.getModeName(ScheduleByPowerActivity.this, mode));
        }
    };



    /**
     * onProgressChanged only updates the labels and startHour in memory; the record is saved once,
     * when the user lifts off the bar.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                remoteService.updateSchedulePowerMode(schedulePowerMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // the bar starts at 10 percent
            int percent = progress + 10;
            seekBarText.setText(getString(R.string.percent_s, percent));
            lowerPercentText.setText(getString(R.string.percent_s, percent));
            higherPercentText.setText(getString(R.string.percent_s, percent));
            // startHour carries the threshold percent, not an hour.
            schedulePowerMode.startHour = percent;
        }
    };


    @Override
    public void onClick(View v) {
        Intent intent = null;
        String schedulePowerIntent = null;


        switch (v.getId()) {
            case R.id.power_relat_off_on:
                // If the permission check fails, the toggle is left unchanged.
                if (!AppUtils2.saveModePermissionCheck(ScheduleByPowerActivity.this)) {
                    return;
                }
                // The order matters: flip the flag, update the cover and switch from it, save,
                // then broadcast the enabled or disabled key as the intent action so that
                // receivers learn the new state.
                schedulePowerMode.enabled = schedulePowerMode.enabled ? false : true;


                if(schedulePowerMode.enabled){
                    schedulePowerIntent = ScheduleKeys.schedulePowerEnabledKey;
                    findViewById(R.id.linear_Cover).setVisibility(View.GONE);
                }else{
                    schedulePowerIntent = ScheduleKeys.schedulePowerDisabledKey;
                    findViewById(R.id.linear_Cover).setVisibility(View.VISIBLE);

                }


                powerSwitch.setOpened(schedulePowerMode.enabled);


                // A failed save is ignored here, and the broadcast still goes out.
                try {
                    remoteService.updateSchedulePowerMode(schedulePowerMode);
                } catch (Exception e) {
                }
                intent = new Intent(schedulePowerIntent);
                sendBroadcast(intent);
                break;
            case R.id.low_power_relat_under:
                // Both dialogs receive the shared schedulePowerMode and the full saver mode list.
                StartModeDialog underDialog = new StartModeDialog(ScheduleByPowerActivity.this, schedulePowerMode,
                        saverModes);
                underDialog.setListener(underModeListener);
                underDialog.show();
                break;
            case R.id.low_power_relat_exceed:
                EndModeDialog exceedDialog = new EndModeDialog(ScheduleByPowerActivity.this, schedulePowerMode,
                        saverModes);
                exceedDialog.setListener(exceedModeListener);
                exceedDialog.show();
                break;

            default:
                break;
        }
    }

}
