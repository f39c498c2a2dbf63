/*
 * Shows a preview of a saver mode before it is applied, with one row each for brightness, screen
 * timeout, vibrate, Wi-Fi, mobile data, Bluetooth, auto-sync and haptic feedback. For most rows
 * onCreate reads the device's current setting through DeviceUtils and compares it with the mode's
 * target. On a mismatch the row shows a "will be on/off" text or the target value in the highlight
 * colour, and the shared change indicator is made visible. The header gets a title chosen from the
 * mode's type and modeIndex. The apply button hands the mode and modeIndex to an
 * ApplySaverModeDialog.OnModeApplyListener, and both buttons dismiss.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;

public final class SaverModeDialog2 extends Dialog {
    private SaverModeBean mode = null;
    private Context context = null;

    TextView recoveryText;
    TextView cancelText;
    private int modeIndex = -1;

    /**
     * Set through setListener; if it stays null, the apply button only dismisses.
     */
    ApplySaverModeDialog.OnModeApplyListener listener = null;


    /**
     * modeIndex is passed back to the listener unchanged and picks the built-in title when
     * mode.type is 0.
     */
    public SaverModeDialog2(Context context, SaverModeBean mode, int modeIndex) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.mode = mode;
        this.modeIndex = modeIndex;
    }

    /**
     * changeIndicator is only ever made VISIBLE here, never hidden, so its starting state comes
     * from the layout and any one differing row is enough to show it.
     */
    View changeIndicator;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shortcut_save_mode);

        // recoveryText acts as the apply button and cancelText only closes the dialog.
        recoveryText = (TextView) findViewById(R.id.save_mode_id_recovery);
        cancelText = (TextView) findViewById(R.id.save_mode_id_cancel);

        changeIndicator = findViewById(R.id.save_mode_change_state);

        recoveryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.applyMode(mode, modeIndex);
                }
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Each row is an included layout with its own item_name and item_info, so the text views
        // are looked up inside the row's view rather than on the dialog.
        View brightnessLayout = findViewById(R.id.brightness_layout);
        TextView info = (TextView) brightnessLayout.findViewById(R.id.item_info);
        // A mode.level of 0 stands for automatic brightness and any other value is a percentage;
        // the device side is an auto flag plus a raw level.
        boolean auto = DeviceUtils.isAutoBrightness(context);
        int level = DeviceUtils.GetLightness(context);
        // With auto on, a mode that also wants auto matches; a non-zero level is a change and is
        // shown highlighted.
        if (auto) {
            if (mode.level == 0) {
                info.setText(R.string.activity_savemode_auto);
            } else {
                changeIndicator.setVisibility(View.VISIBLE);
                info.setText(context.getString(R.string.percent_s, mode.level));
                info.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
        } else {
            // Here the device is manual and a level-0 mode would switch it to auto, so the auto
            // text is highlighted; the percentage check below still runs and can replace that
            // text.
            if (mode.level == 0) {
                changeIndicator.setVisibility(View.VISIBLE);
                info.setText(R.string.activity_savemode_auto);
                info.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
            // the current level (0..255) counts as matching within one percent
            if (mode.level == level * 100 / 255 + 1
                    || mode.level == level * 100 / 255 - 1
                    || mode.level == level * 100 / 255) {
                // Example: a device level of 128 gives 128 * 100 / 255 = 50 with integer division,
                // so mode levels 49, 50 and 51 are shown plainly without the highlight.
                info.setText(context.getString(R.string.percent_s, mode.level));
            } else {
                changeIndicator.setVisibility(View.VISIBLE);
                if (mode.level == 0) {
                    info.setText(context.getString(R.string.activity_savemode_auto));
                } else {
                    info.setText(context.getString(R.string.percent_s, mode.level));
                }
                info.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
        }
        TextView name = (TextView) brightnessLayout.findViewById(R.id.item_name);
        name.setText(R.string.brightness);

        View screenTimeoutLayout = findViewById(R.id.screen_timeout_layout);
        TextView info2 = (TextView) screenTimeoutLayout
                .findViewById(R.id.item_info);
        // The device timeout is divided by 1000 before comparing, so mode.timeout is in seconds;
        // for example 30000 gives 30, which matches a mode timeout of 30 and leaves the row
        // unhighlighted.
        int time = DeviceUtils.getScreenOffTimeout(context);
        if (time / 1000 != mode.timeout) {
            changeIndicator.setVisibility(View.VISIBLE);
            info2.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
        }
        String timeEnd = null;
        // Known timeouts map to a localized seconds or minutes suffix; values of 60 and above are
        // shown in whole minutes.
        switch (mode.timeout) {
            case 15:
                timeEnd = "15" + context.getString(R.string.activity_savemode_s);
                break;
            case 30:
                timeEnd = "30" + context.getString(R.string.activity_savemode_s);
                break;
            case 60:
                timeEnd = "1" + context.getString(R.string.activity_savemode_min);
                break;
            case 120:
                timeEnd = "2" + context.getString(R.string.activity_savemode_min);
                break;
            case 300:
                timeEnd = "5" + context.getString(R.string.activity_savemode_min);
                break;
            case 600:
                timeEnd = "10" + context.getString(R.string.activity_savemode_min);
                break;
            case 1800:
                timeEnd = "30" + context.getString(R.string.activity_savemode_min);
                break;
            default:
                // Other values use literal unit suffixes and integer division, so 90 shows as 1min
                // and 45 as 45s.
                if (mode.timeout / 60 > 0) {
                    timeEnd = (mode.timeout / 60) + "min";
                } else {
                    timeEnd = mode.timeout + "s";
                }
                break;
        }
        info2.setText(timeEnd);

        name = (TextView) screenTimeoutLayout.findViewById(R.id.item_name);
        name.setText(R.string.screen_timeout);

        View vibrateLayout = findViewById(R.id.vibrate_layout);
        // The vibrate row is hidden only on API 23; it is compared with mode.vibrate.
        if (Build.VERSION.SDK_INT == 23) {
            vibrateLayout.setVisibility(View.GONE);
        } else {
            TextView vibrateInfo = (TextView) vibrateLayout
                    .findViewById(R.id.item_info);
            boolean state = DeviceUtils.getVibrate(context);
            // On a mismatch the text names the change the mode would make from the current state:
            // on becomes "will be off", off becomes "will be on".
            if (state != mode.vibrate) {
                changeIndicator.setVisibility(View.VISIBLE);
                vibrateInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
                if (state) {
                    vibrateInfo.setText(R.string.activity_savemode_willbeoff);
                }
                if (!state) {
                    vibrateInfo.setText(R.string.activity_savemode_willbeon);
                }
            } else {
                if (mode.vibrate) {
                    vibrateInfo.setText(R.string.activity_savemode_on);
                } else {
                    vibrateInfo.setText(R.string.activity_savemode_off);
                }

            }
            name = (TextView) vibrateLayout.findViewById(R.id.item_name);
            name.setText(R.string.vibrate);
        }

        View wiFiLayout = findViewById(R.id.wifi_layout);

        TextView btInfo = (TextView) wiFiLayout.findViewById(R.id.item_info);
        // Unlike the other rows the Wi-Fi state is an int: 3 counts as already on and 1 as already
        // off, and any other value is treated as a pending change in either direction.
        int btState = DeviceUtils.getWifiData(context);


        // This row is the Wi-Fi row and reads mode.wifi as the target; true means Wi-Fi
        // expected on.
        if (mode.wifi) {
            if (btState == 3) {
                btInfo.setText(R.string.activity_savemode_on);
            } else {
                btInfo.setText(R.string.activity_savemode_willbeon);
                changeIndicator.setVisibility(View.VISIBLE);
                btInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
        } else {
            if (btState == 1) {
                btInfo.setText(R.string.activity_savemode_off);
            } else {
                changeIndicator.setVisibility(View.VISIBLE);
                btInfo.setText(R.string.activity_savemode_willbeoff);
                btInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            }
        }


        name = (TextView) wiFiLayout.findViewById(R.id.item_name);
        name.setText(R.string.wifi);

        // The mobile-data row is shown only up to API 19; above that it is removed from the layout
        // with GONE.
        if (Build.VERSION.SDK_INT > 19) {
            findViewById(R.id.mobile_data_layout).setVisibility(View.GONE);
        } else {

            View networkLayout = findViewById(R.id.mobile_data_layout);
            TextView networkInfo = (TextView) networkLayout.findViewById(R.id.item_info);
            boolean networkState = DeviceUtils.getMobileDataState(context, null);
            if (mode.mobileData != networkState) {
                changeIndicator.setVisibility(View.VISIBLE);
                networkInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
                if (networkState) {
                    networkInfo.setText(R.string.activity_savemode_willbeoff);
                }
                if (!networkState) {
                    networkInfo.setText(R.string.activity_savemode_willbeon);
                }
            } else {
                if (mode.mobileData) {
                    networkInfo.setText(R.string.activity_savemode_on);
                } else {
                    networkInfo.setText(R.string.activity_savemode_off);
                }

            }
            name = (TextView) networkLayout.findViewById(R.id.item_name);
            name.setText(R.string.mobile_data);
        }

        View bluetoothState = findViewById(R.id.bluetooth_layout);
        TextView BluetoothInfo = (TextView) bluetoothState.findViewById(R.id.item_info);
        // Bluetooth and auto-sync are read through static calls that take no Context, and both
        // follow the same mismatch pattern as vibrate.
        boolean btooh = DeviceUtils.getBluetoothStatus();
        // The Bluetooth row uses mode.bluetooth as its target flag.
        if (btooh != mode.bluetooth) {
            changeIndicator.setVisibility(View.VISIBLE);
            BluetoothInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            if (btooh) {
                BluetoothInfo.setText(R.string.activity_savemode_willbeoff);
            } else {
                BluetoothInfo.setText(R.string.activity_savemode_willbeon);
            }
        } else {
            if (mode.bluetooth) {
                BluetoothInfo.setText(R.string.activity_savemode_on);
            } else {
                BluetoothInfo.setText(R.string.activity_savemode_off);
            }
        }

        name = (TextView) bluetoothState.findViewById(R.id.item_name);
        name.setText(R.string.bluetooth);

        View autoSyncState = findViewById(R.id.auto_sync_layout);
        TextView automaticInfo = (TextView) autoSyncState.findViewById(R.id.item_info);

        boolean sync = DeviceUtils.getAutoSync();
        // The auto-sync row uses mode.autoSync as its target flag.
        if (sync != mode.autoSync) {
            changeIndicator.setVisibility(View.VISIBLE);
            automaticInfo.setTextColor(context.getResources().getColor(R.color.save_mode_settext_color));
            if (sync) {
                automaticInfo.setText(R.string.activity_savemode_willbeoff);
            } else {
                automaticInfo.setText(R.string.activity_savemode_willbeon);
            }
        } else {
            if (mode.autoSync) {
                automaticInfo.setText(R.string.activity_savemode_on);
            } else {
                automaticInfo.setText(R.string.activity_savemode_off);
            }
        }
        name = (TextView) autoSyncState.findViewById(R.id.item_name);
        name.setText(R.string.auto_sync);

        View hapticLayout = findViewById(R.id.haptic_layout);
        TextView hapticInfo = (TextView) hapticLayout.findViewById(R.id.item_info);
        // Haptic is not compared with any device state, so this row never highlights and never
        // shows the change indicator.
        if (mode.haptic) {
            hapticInfo.setText(R.string.activity_savemode_on);
        } else {
            hapticInfo.setText(R.string.activity_savemode_off);
        }
        name = (TextView) hapticLayout.findViewById(R.id.item_name);
        name.setText(R.string.haptic);

        //title
        TextView headText = (TextView) findViewById(R.id.header_text);
        // type 1 always gets the default-mode title; 0 takes a built-in title by modeIndex
        // 0..2, otherwise the stored name.
        if (mode.type == 1) {
            headText.setText(R.string.default_mode);
        } else if (mode.type == 0) {
            // modeIndex 3 falls to the default case here, unlike the list dialogs, where position
            // 3 maps to the default-mode title.
            switch (modeIndex) {
                case 0: {
                    headText.setText(R.string.prolong);
                }
                break;
                case 1: {
                    headText.setText(R.string.general);
                }
                break;
                case 2: {
                    headText.setText(R.string.sleep);
                }
                break;
                default:
                    headText.setText(mode.name);
                    break;
            }
        } else {
            headText.setText(mode.name);
        }

    }


    /**
     * Must be called before the apply button is tapped for the mode to be reported.
     */
    public final void setListener(ApplySaverModeDialog.OnModeApplyListener listener) {
        this.listener = listener;
    }

}
