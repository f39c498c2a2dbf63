/*
 * Shows a read-only preview of one saver mode before it is applied. For each setting row it reads
 * the device's current state through DeviceUtils and shows the mode's target. Where the two
 * differ, it tints the text and makes the single shared change indicator visible. The vibrate and
 * mobile data rows are hidden on some API levels, and the haptic row shows only the mode's value.
 * The recover button runs the permission check in AppUtils2, hands the bean and its index to the
 * listener from setListener, and closes; cancel only closes. The header text depends on the bean's
 * type and the index.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;

public final class SaverModeDialog extends Dialog {
    TextView recoverButton;
    TextView cancelButton;
    /**
     * Shared by all rows: any row whose target differs from the device state makes it visible, and
     * nothing in this class hides it again, so one differing row is enough to show it.
     */
    View changeIndicator;
    /**
     * The bean being previewed and the context used for every string, color and device lookup;
     * both are set once in the constructor.
     */
    private SaverModeBean saverMode = null;
    private Context context = null;
    /**
     * Index of the mode in its list. 0, 1 and 2 pick built-in header strings when type is 0;
     * any other value falls back to the bean's headerText.
     */
    private int modeIndex = -1;
    /**
     * Stays null until setListener is called; with a null listener, recover still closes the
     * dialog after the permission check but applies nothing.
     */
    ApplySaverModeDialog.OnModeApplyListener listener = null;

    /**
     * modeIndex is kept only to pick the header name and to be passed back unchanged to the
     * listener. The transparent window background is set here, before onCreate inflates the
     * layout.
     */
    public SaverModeDialog(Context context, SaverModeBean saverModeBean,int modeIndex) {
        super(context, R.style.ProcessCleanDialog);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        saverMode = saverModeBean;
        this.modeIndex = modeIndex;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById. Each row below looks up its views inside
        // its own row layout, which lets rows share the item_info and item_name ids.
        setContentView(R.layout.dialog_save_mode);
        recoverButton = (TextView) findViewById(R.id.save_mode_id_recovery);
        cancelButton = (TextView) findViewById(R.id.save_mode_id_cancel);
        changeIndicator = findViewById(R.id.save_mode_change_state);
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // If the permission check returns false, neither the listener nor dismiss runs, so
                // the dialog stays open and recover can be tapped again.
                if(AppUtils2.saveModePermissionCheck(context)){
                    if (listener != null) {
                        listener.applyMode(saverMode,modeIndex);
                    }
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Cancel closes without a permission check or a listener call.
                dismiss();
            }
        });

        // t and tv are reused by every row block below: each block points tv at its row's
        // item_info view for the value, then at item_name for the label.
        String t;
        TextView tv;
        //brightness
        {
            View brightnessLayout = findViewById(R.id.brightness_layout);
            tv = (TextView) brightnessLayout.findViewById(R.id.item_info);
            {
                // A bean level of 0 stands for automatic brightness; any other value is a fixed
                // percentage.
                boolean isAutoBrightness=DeviceUtils.isAutoBrightness(context);
                int level = DeviceUtils.GetLightness(context);
                // With auto brightness on, only a bean level of 0 counts as unchanged; any fixed
                // percentage is marked as a change.
                if(isAutoBrightness==true){
                    if(saverMode.level==0)
                        tv.setText(R.string.activity_savemode_auto);
                    else
                    {
                        changeIndicator.setVisibility(View.VISIBLE);
                        tv.setText(context.getString(R.string.percent_s,saverMode.level));
                        tv.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
                    }
                }
                else{
                    // With manual brightness, a level of 0 means switching to auto, so it is
                    // marked here; the comparison that follows then sets the final text for every
                    // level.
                    if(saverMode.level==0){
                        changeIndicator.setVisibility(View.VISIBLE);
                        tv.setText(R.string.activity_savemode_auto);
                        tv.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
                    }
                    // current brightness (0-255) as a percentage; one point off still counts as unchanged
                    int currentPercentage=level*100/255;
                    // Example: a raw brightness of 128 gives 128*100/255 = 50 by integer division,
                    // so bean levels 49, 50 and 51 show without tint, and any other level is
                    // marked as a change.
                    if ((saverMode.level == currentPercentage + 1)||(saverMode.level == currentPercentage - 1)||(saverMode.level==currentPercentage)) {
                        tv.setText(context.getString(R.string.percent_s, saverMode.level));
                    } else {
                        changeIndicator.setVisibility(View.VISIBLE);
                        if (saverMode.level == 0) {
                            tv.setText(context.getString(R.string.activity_savemode_auto));
                        } else {
                            tv.setText(context.getString(R.string.percent_s, saverMode.level));
                        }
                        tv.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
                    }
                }
            }
            tv = (TextView) brightnessLayout.findViewById(R.id.item_name);
            tv.setText(R.string.brightness);
        }

        //screen timeout
        {
            View screenTimeoutLayout = findViewById(R.id.screen_timeout_layout);
            tv = (TextView) screenTimeoutLayout.findViewById(R.id.item_info);
            // Dividing by 1000 puts the device timeout in the same unit as saverMode.timeout,
            // which the switch below reads as seconds; a sub-second remainder is dropped, so a raw
            // 30500 becomes 30 and matches a timeout of 30.
            int curTimeOut = (DeviceUtils.getScreenOffTimeout(context) / 1000);
            if(curTimeOut!=saverMode.timeout){
                changeIndicator.setVisibility(View.VISIBLE);
                tv.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
            // The seven listed timeouts use localized second or minute suffixes; any other value
            // falls to default, which uses plain min and s units.
            switch (saverMode.timeout) {
                case 15:
                    t = "15" + context.getString(R.string.activity_savemode_s);
                    break;
                case 30:
                    t = "30" + context.getString(R.string.activity_savemode_s);
                    break;
                case 60:
                    t = "1" + context.getString(R.string.activity_savemode_min);
                    break;
                case 120:
                    t = "2" + context.getString(R.string.activity_savemode_min);
                    break;
                case 300:
                    t = "5" + context.getString(R.string.activity_savemode_min);
                    break;
                case 600:
                    t = "10" + context.getString(R.string.activity_savemode_min);
                    break;
                case 1800:
                    t = "30" + context.getString(R.string.activity_savemode_min);
                    break;
                default:
                    // Example: 90 gives min 1 and shows 1min, dropping the extra 30 seconds; 45
                    // gives min 0 and shows 45s.
                    int min = saverMode.timeout / 60;
                    if (min > 0) {
                        t = min + "min";
                    } else {
                        t = saverMode.timeout + "s";

                    }
                    break;
            }
            tv.setText(t);
            tv = (TextView) screenTimeoutLayout.findViewById(R.id.item_name);
            tv.setText(R.string.screen_timeout);
        }

        //vibrate
        {

            // Only API level 23 hides the vibrate row; lower and higher levels both show it, and
            // no vibrate state is read while it is hidden.
            if (Build.VERSION.SDK_INT == 23) {
                View vibrateLayout = findViewById(R.id.vibrate_layout);
                vibrateLayout.setVisibility(View.GONE);
            } else {
                View vibrateLayout = findViewById(R.id.vibrate_layout);
                tv = (TextView) vibrateLayout.findViewById(R.id.item_info);
                // This row reads the device vibrate state and compares it against the bean's
                // vibrate field.
                boolean curVibrate=DeviceUtils.getVibrate(context);
                // When the states differ, the text names what will happen to the current state: a
                // device with vibrate on shows will-be-off, and one with vibrate off shows
                // will-be-on.
                if(saverMode.vibrate!=curVibrate){
                    changeIndicator.setVisibility(View.VISIBLE);
                    tv.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
                    if(curVibrate)
                        tv.setText(R.string.activity_savemode_willbeoff);
                    if(!curVibrate)
                        tv.setText(R.string.activity_savemode_willbeon);

                }
                else{
                    // No change, so the text just reports the value both sides share.
                    if(saverMode.vibrate)
                        tv.setText(R.string.activity_savemode_on);
                    else
                        tv.setText(R.string.activity_savemode_off);

                }
                tv = (TextView) vibrateLayout.findViewById(R.id.item_name);
                tv.setText(R.string.vibrate);

            }
        }
        //wifi
        {
            View wifiLayout = findViewById(R.id.wifi_layout);
            tv = (TextView) wifiLayout.findViewById(R.id.item_info);
            // The wifi row is driven by bean.wifi, where true means wifi should end up
            // enabled. Transitional states such as ENABLING or DISABLING are not equal to the
            // target, so they count as a change.
            int curState=DeviceUtils.getWifiData(context);
            if(saverMode.wifi==true){
                if(curState==WifiManager.WIFI_STATE_ENABLED)
                    tv.setText(R.string.activity_savemode_on);
                else{
                    tv.setText(R.string.activity_savemode_willbeon);
                        changeIndicator.setVisibility(View.VISIBLE);
                        tv.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));

                }
            }
            else{
                // With a false target, only WIFI_STATE_DISABLED matches; ENABLED and every other
                // state show will-be-off and set the indicator.
                if(curState==WifiManager.WIFI_STATE_DISABLED)
                    tv.setText(R.string.activity_savemode_off);
                else{
                    changeIndicator.setVisibility(View.VISIBLE);
                    tv.setText(R.string.activity_savemode_willbeoff);
                    tv.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));

                }
            }
            tv = (TextView) wifiLayout.findViewById(R.id.item_name);
            tv.setText(R.string.wifi);
        }
        //mobile data
        {
            // The mobile data row is shown only on API level 19 and below; above that it is hidden
            // and getMobileDataState is never called.
            if (Build.VERSION.SDK_INT > 19) {
                View mobileDataLayout = findViewById(R.id.mobile_data_layout);
                mobileDataLayout.setVisibility(View.GONE);
            } else {
                View mobileDataLayout = findViewById(R.id.mobile_data_layout);
                tv = (TextView) mobileDataLayout.findViewById(R.id.item_info);
                boolean curState=DeviceUtils.getMobileDataState(this.context,null);
                // This row compares the current mobile data state with the bean's mobileData
                // field.
                if(curState==saverMode.mobileData){
                    if(curState)
                    tv.setText(R.string.activity_savemode_on);
                    else
                    tv.setText(R.string.activity_savemode_off);
                }
                else{
                    changeIndicator.setVisibility(View.VISIBLE);
                    tv.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
                    if(curState)
                    tv.setText(R.string.activity_savemode_willbeoff);
                    else
                    tv.setText(R.string.activity_savemode_willbeon);
                }

                tv = (TextView) mobileDataLayout.findViewById(R.id.item_name);
                tv.setText(R.string.mobile_data);
            }
        }

        //bluetooth
        {
            View bluetoothLayout = findViewById(R.id.bluetooth_layout);
            tv = (TextView) bluetoothLayout.findViewById(R.id.item_info);
            boolean curDataState=DeviceUtils.getBluetoothStatus();
            // The bluetooth row compares the current Bluetooth status with the bean's bluetooth
            // field.
            if(curDataState!=saverMode.bluetooth){
                changeIndicator.setVisibility(View.VISIBLE);
                tv.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
                if(curDataState)
                tv.setText(R.string.activity_savemode_willbeoff);
                else
                tv.setText(R.string.activity_savemode_willbeon);
            }
            else{
                if(saverMode.bluetooth)
                    tv.setText(R.string.activity_savemode_on);
                else
                    tv.setText(R.string.activity_savemode_off);
            }

            tv = (TextView) bluetoothLayout.findViewById(R.id.item_name);
            tv.setText(R.string.bluetooth);
        }

        //auto sync
        {
            View autoSyncLayout = findViewById(R.id.auto_sync_layout);
            tv = (TextView) autoSyncLayout.findViewById(R.id.item_info);
            boolean curState=DeviceUtils.getAutoSync();
            // The auto-sync row compares the current sync state with the bean's autoSync
            // field.
            if(curState!=saverMode.autoSync){
                changeIndicator.setVisibility(View.VISIBLE);
                tv.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
                if(curState)
                tv.setText(R.string.activity_savemode_willbeoff);
                else
                tv.setText(R.string.activity_savemode_willbeon);
            }
            else{
                if(saverMode.autoSync)
                    tv.setText(R.string.activity_savemode_on);
                else
                    tv.setText(R.string.activity_savemode_off);
            }

            tv = (TextView) autoSyncLayout.findViewById(R.id.item_name);
            tv.setText(R.string.auto_sync);
        }

        //haptic feedback
        {
            View hapticLayout = findViewById(R.id.haptic_layout);
            tv = (TextView) hapticLayout.findViewById(R.id.item_info);

            // The haptic row only shows the mode's haptic value. It reads no device state, so it
            // never tints or sets the change indicator.
            if (saverMode.haptic == true) {
                tv.setText(R.string.activity_savemode_on);

            } else {
                tv.setText(R.string.activity_savemode_off);
            }
            tv = (TextView) hapticLayout.findViewById(R.id.item_name);
            tv.setText(R.string.haptic);
        }

        tv = (TextView) findViewById(R.id.header_text);
        // type 1 marks the default mode. 0 uses the built-in name chosen by modeIndex. Any
        // other value shows the stored headerText.
        if (saverMode.type == 1) {
            // Type 1 ignores both modeIndex and the bean's name.
            tv.setText(R.string.default_mode);
        } else if(saverMode.type == 0) {
            // Example: type 0 with modeIndex 1 shows the general string, while modeIndex -1 (the
            // field's initial value) or 3 falls through to the bean's name.
            switch(modeIndex) {
            case 0:
                tv.setText(R.string.prolong);
                break;
            case 1:
                tv.setText(R.string.general);
                break;
            case 2:
                tv.setText(R.string.sleep);
                break;
            default:
                tv.setText(saverMode.name);
                break;

            }
        }else{
            tv.setText(saverMode.name);
        }
    }

    /**
     * The recover handler reads listener at tap time, so this can be called before or after the
     * dialog is shown.
     */
    public final void setListener(ApplySaverModeDialog.OnModeApplyListener onModeApplyListener) {
        listener = onModeApplyListener;
    }


}
