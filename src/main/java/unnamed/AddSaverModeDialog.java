/*
 * Lets the user build a saver mode by editing a SaverModeBean in place and hands the finished bean
 * to a listener. The constructor keeps the caller's context and bean. onCreate fills each row from
 * the bean's fields and wires click handlers that write new values straight back into that same
 * bean, so every tap changes the caller's object at once. On OK, onClick copies the typed name
 * into the bean, calls OnModeAddListener.addMode and then bumps a counter in shared preferences,
 * but only if setListener has already run. Cancel just dismisses, so row edits already made stay
 * on the bean.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;

public final class AddSaverModeDialog extends Dialog implements View.OnClickListener {
    /**
     * The caller's own bean, stored by reference in the constructor and changed directly by the
     * row handlers. onCreate reads its fields with no null check, so the constructor must get a
     * non-null bean.
     */
    private SaverModeBean mode = null;
    /**
     * Used for string lookups, for the setSvg icon helper and for the SharedPreferences counter
     * written on OK.
     */
    private Context context = null;
    /**
     * Package-private and null until setListener runs. While it is null, OK neither copies the
     * name nor touches the counter; it only closes the dialog.
     */
    OnModeAddListener listener = null;

    public AddSaverModeDialog(Context paramContext, SaverModeBean paramSaverModeBean) {
        super(paramContext, R.style.ProcessCleanDialog);
        // Replaces the dialog window's default background with transparent, so only the layout's
        // own backgrounds are drawn.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = paramContext;
        this.mode = paramSaverModeBean;
    }

    @Override
    public final void onClick(View paramView) {
        // Only ok_button and cancel_button are given this listener, at the end of onCreate. The
        // default branch ignores any other id.
        switch (paramView.getId()) {
            default:
                return;
            case R.id.ok_button:
                if (this.listener != null) {
                    // The name is read once, at the moment OK is clicked, not on each keystroke.
                    // An empty field gives the bean an empty name.
                    EditText headerEdit = (EditText) this.findViewById(R.id.header_edit);
                    this.mode.name = headerEdit.getText().toString();
                    // addMode runs before the counter is stored. If it throws, the counter is not
                    // increased and the dialog is not dismissed.
                    this.listener.addMode(this.mode);
                    // Counter in the "SaverModel" preferences file, opened with mode 0 (private).
                    // A missing key reads as 1, so the first saved mode stores 2, and a stored 5
                    // becomes 6. The read and the write use two separate getSharedPreferences
                    // calls, and commit writes synchronously.
                    int modeCount = this.context.getSharedPreferences("SaverModel", 0).getInt("num", 1) + 1;
                    SharedPreferences.Editor editor = this.context.getSharedPreferences("SaverModel", 0).edit();
                    editor.putInt("num", modeCount);
                    editor.commit();
                }

                // Reached whether or not a listener was set, so OK always closes the dialog.
                this.dismiss();
                return;
            case R.id.cancel_button:
                this.dismiss();
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.setContentView(R.layout.dialog_save_mode_add);
        ((EditText) this.findViewById(R.id.header_edit)).setText(this.mode.name);
        View brightnessLayout = this.findViewById(R.id.brightness_layout);
        // The down arrow is shown only on the brightness and timeout rows, which step through a
        // list of values instead of toggling.
        brightnessLayout.findViewById(R.id.arrow_down_image).setVisibility(View.VISIBLE);
        ((TextView) brightnessLayout.findViewById(R.id.item_info)).setText(R.string.activity_savemode_auto);
        // Cycles brightness: auto -> 10 -> 20 -> 50 -> 70 -> 90 -> 100 -> auto
        brightnessLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramView) {
                // The info text is looked up inside the clicked info_layout, which is the view
                // this listener is attached to.
                TextView infoText = (TextView) paramView.findViewById(R.id.item_info);
                // Two switches run in sequence. In the first, 0 becomes 10 and returns, while 100
                // becomes 0, shows the auto label and falls through to the second switch. There 0
                // hits default and returns. For example, level 90 misses the first switch and the
                // second sets it to 100.
                switch (AddSaverModeDialog.this.mode.level) {
                    case 0:
                        AddSaverModeDialog.this.mode.level = 10;
                        // percent_s is given the level as a string, built by concatenation, for
                        // example "10".
                        infoText.setText(AddSaverModeDialog.this.context.getString(R.string.percent_s, "" + AddSaverModeDialog.this.mode.level));
                        return;
                    case 100:
                        AddSaverModeDialog.this.mode.level = 0;
                        infoText.setText(R.string.activity_savemode_auto);
                }

                // A level outside the cycle, such as 30 or 40, matches no case. It is left
                // unchanged and its label stays as it was, so clicking stops advancing.
                switch (AddSaverModeDialog.this.mode.level) {
                    case 10:
                        AddSaverModeDialog.this.mode.level = 20;
                        infoText.setText(AddSaverModeDialog.this.context.getString(R.string.percent_s, "" + AddSaverModeDialog.this.mode.level));
                        return;
                    case 20:
                        AddSaverModeDialog.this.mode.level = 50;
                        infoText.setText(AddSaverModeDialog.this.context.getString(R.string.percent_s, "" + AddSaverModeDialog.this.mode.level));
                        return;
                    case 50:
                        AddSaverModeDialog.this.mode.level = 70;
                        infoText.setText(AddSaverModeDialog.this.context.getString(R.string.percent_s, "" + AddSaverModeDialog.this.mode.level));
                        return;
                    case 70:
                        AddSaverModeDialog.this.mode.level = 90;
                        infoText.setText(AddSaverModeDialog.this.context.getString(R.string.percent_s, "" + AddSaverModeDialog.this.mode.level));
                        return;
                    case 90:
                        AddSaverModeDialog.this.mode.level = 100;
                        infoText.setText(AddSaverModeDialog.this.context.getString(R.string.percent_s, "" + AddSaverModeDialog.this.mode.level));
                        return;
                    default:
                        return;
                }
            }
        });
        ((TextView) brightnessLayout.findViewById(R.id.item_name)).setText(R.string.brightness);
        // The timeout row is first labelled 30 seconds no matter what mode.timeout holds. The
        // label only follows the bean once the row is clicked.
        View timeoutLayout = this.findViewById(R.id.screen_timeout_layout);
        timeoutLayout.findViewById(R.id.arrow_down_image).setVisibility(View.VISIBLE);
        ((TextView) timeoutLayout.findViewById(R.id.item_info)).setText("" + 30 + this.context.getString(R.string.activity_savemode_s));
        // Cycles screen timeout (seconds): 15 -> 30 -> 60 -> 120 -> 300 -> 600 -> 1800 -> 15
        timeoutLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramView) {
                TextView infoText = (TextView) paramView.findViewById(R.id.item_info);
                // 30 and 1800 are checked first: 30 goes to 60 and returns, and 1800 wraps to 15.
                // The other values are handled by the second switch. Values are kept in seconds,
                // but labels switch to minutes from 60 up, so 300 shows as 5 plus the minute
                // suffix.
                switch (AddSaverModeDialog.this.mode.timeout) {
                    case 30:
                        AddSaverModeDialog.this.mode.timeout = 60;
                        infoText.setText("" + 1 + AddSaverModeDialog.this.context.getString(R.string.activity_savemode_min));
                        return;
                    case 1800:
                        AddSaverModeDialog.this.mode.timeout = 15;
                        infoText.setText("" + 15 + AddSaverModeDialog.this.context.getString(R.string.activity_savemode_s));
                        return;
                }

                // A timeout outside the seven listed values hits default and is never advanced or
                // relabelled.
                switch (AddSaverModeDialog.this.mode.timeout) {
                    case 15:
                        AddSaverModeDialog.this.mode.timeout = 30;
                        infoText.setText("" + 30 + AddSaverModeDialog.this.context.getString(R.string.activity_savemode_s));
                        return;
                    case 60:
                        AddSaverModeDialog.this.mode.timeout = 120;
                        infoText.setText("" + 2 + AddSaverModeDialog.this.context.getString(R.string.activity_savemode_min));
                        return;
                    case 120:
                        AddSaverModeDialog.this.mode.timeout = 300;
                        infoText.setText("" + 5 + AddSaverModeDialog.this.context.getString(R.string.activity_savemode_min));
                        return;
                    case 300:
                        AddSaverModeDialog.this.mode.timeout = 600;
                        infoText.setText("" + 10 + AddSaverModeDialog.this.context.getString(R.string.activity_savemode_min));
                        return;
                    case 600:
                        AddSaverModeDialog.this.mode.timeout = 1800;
                        infoText.setText("" + 30 + AddSaverModeDialog.this.context.getString(R.string.activity_savemode_min));
                        return;
                    default:
                        return;
                }
            }
        });
        ((TextView) timeoutLayout.findViewById(R.id.item_name)).setText(R.string.screen_timeout);
        // Vibrate is the first on/off row. Every toggle row below follows the same pattern: set
        // the icon from the bean, clear the text, then flip the bean field on each click.
        View vibrateLayout = this.findViewById(R.id.vibrate_layout);
        // On API 23 the vibrate row is hidden, so mode.vibrate keeps whatever value it was created
        // with. ApplySaverModeDialog reads the same fields per row, so the two dialogs must keep
        // the same pairing.
        if (Build.VERSION.SDK_INT == 23) {
            vibrateLayout.setVisibility(View.GONE);
        } else {
            TextView vibrateInfo = (TextView) vibrateLayout.findViewById(R.id.item_info);
            if (this.mode.vibrate) {
                // The first icon reflects the bean's current flag. The same selected1_icon /
                // unselected_icon pair, at size 24, is used by every toggle row.
                BatteryUtils.setSvg(vibrateInfo, this.context, R.xml.selected1_icon, 24.0f);
            } else {
                BatteryUtils.setSvg(vibrateInfo, this.context, R.xml.unselected_icon, 24.0f);
            }

            // The text is emptied after the icon is set, so the row shows no on/off words.
            vibrateInfo.setText("");
            vibrateLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramView) {
                    // The bean field is flipped before the icon is chosen, so the icon always
                    // matches the value addMode will receive.
                    AddSaverModeDialog.this.mode.vibrate = !AddSaverModeDialog.this.mode.vibrate;
                    TextView infoText = (TextView) paramView.findViewById(R.id.item_info);
                    if (AddSaverModeDialog.this.mode.vibrate) {
                        BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.selected1_icon, 24.0f);
                        return;
                    }

                    BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.unselected_icon, 24.0f);
                }
            });
            ((TextView) vibrateLayout.findViewById(R.id.item_name)).setText(R.string.vibrate);
        }

        // Unlike vibrate and mobile data, the Wi-Fi row has no API-level check and is always
        // shown.
        View wifiLayout = this.findViewById(R.id.wifi_layout);
        TextView wifiInfo = (TextView) wifiLayout.findViewById(R.id.item_info);
        if (this.mode.wifi) {
            BatteryUtils.setSvg(wifiInfo, this.context, R.xml.selected1_icon, 24.0f);
        } else {
            BatteryUtils.setSvg(wifiInfo, this.context, R.xml.unselected_icon, 24.0f);
        }

        wifiInfo.setText("");
        wifiLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramView) {
                // The toggle writes straight into the shared bean, so Cancel does not undo it.
                AddSaverModeDialog.this.mode.wifi = !AddSaverModeDialog.this.mode.wifi;
                TextView infoText = (TextView) paramView.findViewById(R.id.item_info);
                if (AddSaverModeDialog.this.mode.wifi) {
                    BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.selected1_icon, 24.0f);
                } else {
                    BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.unselected_icon, 24.0f);
                }
            }
        });
        ((TextView) wifiLayout.findViewById(R.id.item_name)).setText(R.string.wifi);
        // The mobile data row only appears on API 19 and lower. Above that, mode.mobileData
        // cannot be edited here.
        if (Build.VERSION.SDK_INT > 19) {
            this.findViewById(R.id.mobile_data_layout).setVisibility(View.GONE);
        } else {
            // mobile_data_layout is looked up again on each use instead of being kept in a local.
            // Every lookup returns the same row.
            TextView mobileDataInfo = (TextView) this.findViewById(R.id.mobile_data_layout).findViewById(R.id.item_info);
            if (this.mode.mobileData) {
                BatteryUtils.setSvg(mobileDataInfo, this.context, R.xml.selected1_icon, 24.0f);
            } else {
                BatteryUtils.setSvg(mobileDataInfo, this.context, R.xml.unselected_icon, 24.0f);
            }

            mobileDataInfo.setText("");
            this.findViewById(R.id.mobile_data_layout).findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramView) {
                    // Runs only on devices at API 19 or lower, because the listener is attached
                    // only in this branch.
                    AddSaverModeDialog.this.mode.mobileData = !AddSaverModeDialog.this.mode.mobileData;
                    TextView infoText = (TextView) paramView.findViewById(R.id.item_info);
                    if (AddSaverModeDialog.this.mode.mobileData) {
                        BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.selected1_icon, 24.0f);
                        return;
                    }

                    BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.unselected_icon, 24.0f);
                }
            });
            ((TextView) this.findViewById(R.id.mobile_data_layout).findViewById(R.id.item_name)).setText(R.string.mobile_data);
        }

        // The Bluetooth row is always shown and follows the same icon-then-toggle pattern as
        // Wi-Fi.
        View bluetoothLayout = this.findViewById(R.id.bluetooth_layout);
        TextView bluetoothInfo = (TextView) bluetoothLayout.findViewById(R.id.item_info);
        if (this.mode.bluetooth) {
            BatteryUtils.setSvg(bluetoothInfo, this.context, R.xml.selected1_icon, 24.0f);
        } else {
            BatteryUtils.setSvg(bluetoothInfo, this.context, R.xml.unselected_icon, 24.0f);
        }

        bluetoothInfo.setText("");
        bluetoothLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramView) {
                AddSaverModeDialog.this.mode.bluetooth = !AddSaverModeDialog.this.mode.bluetooth;
                TextView infoText = (TextView) paramView.findViewById(R.id.item_info);
                if (AddSaverModeDialog.this.mode.bluetooth) {
                    BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.selected1_icon, 24.0f);
                } else {
                    BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.unselected_icon, 24.0f);
                }
            }
        });
        ((TextView) bluetoothLayout.findViewById(R.id.item_name)).setText(R.string.bluetooth);
        // The auto sync row is always shown and is wired the same way as the other toggles.
        View autoSyncLayout = this.findViewById(R.id.auto_sync_layout);
        TextView autoSyncInfo = (TextView) autoSyncLayout.findViewById(R.id.item_info);
        if (this.mode.autoSync) {
            BatteryUtils.setSvg(autoSyncInfo, this.context, R.xml.selected1_icon, 24.0f);
        } else {
            BatteryUtils.setSvg(autoSyncInfo, this.context, R.xml.unselected_icon, 24.0f);
        }

        autoSyncInfo.setText("");
        autoSyncLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramView) {
                AddSaverModeDialog.this.mode.autoSync = !AddSaverModeDialog.this.mode.autoSync;
                TextView infoText = (TextView) paramView.findViewById(R.id.item_info);
                if (AddSaverModeDialog.this.mode.autoSync) {
                    BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.selected1_icon, 24.0f);
                } else {
                    BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.unselected_icon, 24.0f);
                }
            }
        });
        ((TextView) autoSyncLayout.findViewById(R.id.item_name)).setText(R.string.auto_sync);
        // Haptic is the last toggle row. Its value is stored in the bean like the others, with no
        // device check here.
        View hapticLayout = this.findViewById(R.id.haptic_layout);
        TextView hapticInfo = (TextView) hapticLayout.findViewById(R.id.item_info);
        if (this.mode.haptic) {
            BatteryUtils.setSvg(hapticInfo, this.context, R.xml.selected1_icon, 24.0f);
        } else {
            BatteryUtils.setSvg(hapticInfo, this.context, R.xml.unselected_icon, 24.0f);
        }

        hapticInfo.setText("");
        hapticLayout.findViewById(R.id.info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramView) {
                AddSaverModeDialog.this.mode.haptic = !AddSaverModeDialog.this.mode.haptic;
                TextView infoText = (TextView) paramView.findViewById(R.id.item_info);
                if (AddSaverModeDialog.this.mode.haptic) {
                    BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.selected1_icon, 24.0f);
                } else {
                    BatteryUtils.setSvg(infoText, AddSaverModeDialog.this.context, R.xml.unselected_icon, 24.0f);
                }
            }
        });
        ((TextView) hapticLayout.findViewById(R.id.item_name)).setText(R.string.haptic);
        // The buttons are wired last, after every row, and both route to this dialog's onClick.
        this.findViewById(R.id.ok_button).setOnClickListener(this);
        this.findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    /**
     * Must be called before OK is pressed for the name, addMode call and counter update to happen.
     * A later call affects only later clicks.
     */
    public final void setListener(OnModeAddListener paramOnModeAddListener) {
        this.listener = paramOnModeAddListener;
    }

    /**
     * Receives the same bean the dialog edited, with the name already copied from header_edit.
     */
    public interface OnModeAddListener {
        void addMode(SaverModeBean mode);
    }
}
