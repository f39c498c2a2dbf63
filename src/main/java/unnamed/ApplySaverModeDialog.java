/*
 * Shows a preview of a saved mode against the device's current settings and, on OK, hands the mode
 * to a listener to apply it. onCreate reads each setting through DeviceUtils and compares it with
 * the matching SaverModeBean field. A row whose values differ is tinted with
 * save_mode_settext_color, and on the toggle rows other than Wi-Fi it is labelled as a change that
 * will turn the setting on or off. The header comes from the bean's type and the preset index
 * passed to the constructor. onClick calls OnModeApplyListener.applyMode only after
 * AppUtils2.saveModePermissionCheck returns true, and only if setListener has been called.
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

public final class ApplySaverModeDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for string and color lookups, for the DeviceUtils reads and for the permission check.
     */
    private Context context = null;
    private TextView headerText;
    /**
     * Null until setListener runs. Then a passing permission check just dismisses the dialog.
     */
    OnModeApplyListener listener = null;
    /**
     * Only read in this dialog; none of its fields are written here.
     */
    private SaverModeBean mode = null;
    /**
     * Passed back unchanged to the listener. In onCreate, 0, 1 and 2 choose built-in header titles
     * for modes whose type is 0.
     */
    private int presetIndex = -1;

    /**
     * The third argument is kept as presetIndex. It is used for the header in onCreate and
     * returned to the listener on OK.
     */
    public ApplySaverModeDialog(Context paramContext, SaverModeBean paramSaverModeBean, int paramInt) {
        super(paramContext, R.style.ProcessCleanDialog);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = paramContext;
        this.mode = paramSaverModeBean;
        this.presetIndex = paramInt;
    }

    @Override
    public final void onClick(View paramView) {
        switch (paramView.getId()) {
            default:
                return;
            case R.id.ok_button:
                // When the check returns false, the dialog stays open and applyMode is not called.
                if (AppUtils2.saveModePermissionCheck(this.context)) {
                    if (this.listener != null) {
                        // presetIndex goes back exactly as given to the constructor.
                        this.listener.applyMode(this.mode, this.presetIndex);
                    }

                    this.dismiss();
                }

                return;
            case R.id.cancel_button:
                this.dismiss();
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.setContentView(R.layout.dialog_save_mode_apply);
        // layout is typed Object and reused for every row, so each use casts it back to View.
        // infoText and systemState are reused from row to row in the same way.
        Object layout = this.findViewById(R.id.brightness_layout);
        TextView infoText = (TextView) ((View) layout).findViewById(R.id.item_info);
        // Both values are read up front, though lightness only matters when auto brightness is
        // off.
        boolean systemState = DeviceUtils.isAutoBrightness(this.context);
        int lightness = DeviceUtils.GetLightness(this.context);
        // With auto brightness on, level 0 matches the device and shows the auto label untinted.
        // Any percentage is a change and is tinted.
        if (systemState) {
            if (this.mode.level == 0) {
                infoText.setText(R.string.activity_savemode_auto);
            } else {
                infoText.setText(this.context.getString(R.string.percent_s, this.mode.level));
                infoText.setTextColor(this.context.getResources().getColor(R.color.save_mode_settext_color));
            }
        } else {
            // With manual brightness, level 0 means switching to auto, so the auto label is
            // tinted.
            if (this.mode.level == 0) {
                infoText.setText(R.string.activity_savemode_auto);
                infoText.setTextColor(this.context.getResources().getColor(R.color.save_mode_settext_color));
            }

            // The device value is scaled from 0..255 to a percentage using integer division.
            // Lightness 128 gives 12800/255 = 50, so a mode level of 50 shows its percentage with
            // the default color. With lightness 2 or less the scaled value is 0, so a level of 0
            // also lands here, and the percent text replaces the auto label while the tint stays.
            if (this.mode.level == lightness * 100 / 255) {
                infoText.setText(this.context.getString(R.string.percent_s, this.mode.level));
            } else {
                // On a mismatch, level 0 still shows the auto label and anything else shows the
                // percentage, both tinted.
                String brightnessText = this.mode.level == 0 ? this.context.getString(R.string.activity_savemode_auto) : this.context.getString(R.string.percent_s, this.mode.level);
                infoText.setText(brightnessText);
                infoText.setTextColor(this.context.getResources().getColor(R.color.save_mode_settext_color));
            }
        }

        ((TextView) ((View) layout).findViewById(R.id.item_name)).setText(R.string.brightness);
        layout = this.findViewById(R.id.screen_timeout_layout);
        infoText = (TextView) ((View) layout).findViewById(R.id.item_info);
        // The device timeout is divided by 1000 so it can be compared with mode.timeout in
        // seconds. 30000 gives 30 and matches a 30-second mode, and 30500 also gives 30 because
        // integer division drops the remainder. Only the color marks a mismatch; the text always
        // shows the mode's value.
        if (DeviceUtils.getScreenOffTimeout(this.context) / 1000 != this.mode.timeout) {
            infoText.setTextColor(this.context.getResources().getColor(R.color.save_mode_settext_color));
        }

        String timeoutText = "";
        // Labels use the same seconds and minutes split as the add dialog's timeout cycle. Any
        // other value leaves timeoutText empty.
        switch (this.mode.timeout) {
            case 15:
                timeoutText = "15" + this.context.getString(R.string.activity_savemode_s);
                break;
            case 30:
                timeoutText = "30" + this.context.getString(R.string.activity_savemode_s);
                break;
            case 60:
                timeoutText = "1" + this.context.getString(R.string.activity_savemode_min);
                break;
            case 120:
                timeoutText = "2" + this.context.getString(R.string.activity_savemode_min);
                break;
            case 300:
                timeoutText = "5" + this.context.getString(R.string.activity_savemode_min);
                break;
            case 600:
                timeoutText = "10" + this.context.getString(R.string.activity_savemode_min);
                break;
            case 1800:
                timeoutText = "30" + this.context.getString(R.string.activity_savemode_min);
                break;
            default:
                break;
        }
        infoText.setText(timeoutText);
        ((TextView) ((View) layout).findViewById(R.id.item_name)).setText(R.string.screen_timeout);
        layout = this.findViewById(R.id.vibrate_layout);
        // Hidden on API 23 to match the add dialog. Vibrate state is compared against
        // mode.vibrate.
        if (Build.VERSION.SDK_INT == 23) {
            ((View) layout).setVisibility(View.GONE);
        } else {
            infoText = (TextView) ((View) layout).findViewById(R.id.item_info);
            // systemState now holds the device vibrate state, no longer auto brightness.
            systemState = DeviceUtils.getVibrate(this.context);
            if (this.mode.vibrate != systemState) {
                infoText.setTextColor(this.context.getResources().getColor(R.color.save_mode_settext_color));
                // The two following ifs are mutually exclusive, so exactly one sets the text.
                // Vibrate currently on means the mode will turn it off.
                if (systemState) {
                    infoText.setText(R.string.activity_savemode_willbeoff);
                }

                if (!systemState) {
                    infoText.setText(R.string.activity_savemode_willbeon);
                }
            } else if (this.mode.vibrate) {
                infoText.setText(R.string.activity_savemode_on);
            } else {
                infoText.setText(R.string.activity_savemode_off);
            }

            ((TextView) ((View) layout).findViewById(R.id.item_name)).setText(R.string.vibrate);
        }

        layout = this.findViewById(R.id.wifi_layout);
        infoText = (TextView) ((View) layout).findViewById(R.id.item_info);
        // getWifiData is read as 1 = off and 3 = on. Any other value, including a transitional
        // state, is always tinted as a pending change.
        switch (DeviceUtils.getWifiData(this.context)) {
            // Device state 1 is treated as off. Only a mode that wants Wi-Fi on counts as a change
            // here.
            case 1:
                if (this.mode.wifi) {
                    infoText.setText(R.string.activity_savemode_willbeon);
                    infoText.setTextColor(this.context.getResources().getColor(R.color.save_mode_settext_color));
                } else {
                    infoText.setText(R.string.activity_savemode_off);
                }

                break;
            // Any state other than 1 or 3 always tints, and the text reads as a coming change in
            // the mode's direction.
            default:
                if (this.mode.wifi) {
                    infoText.setText(R.string.activity_savemode_willbeon);
                } else {
                    infoText.setText(R.string.activity_savemode_willbeoff);
                }
                infoText.setTextColor(this.context.getResources().getColor(R.color.save_mode_settext_color));

                break;
            // Device state 3 is treated as on. Only a mode that wants Wi-Fi off is tinted.
            case 3:
                if (this.mode.wifi) {
                    infoText.setText(R.string.activity_savemode_on);
                } else {
                    infoText.setText(R.string.activity_savemode_willbeoff);
                    infoText.setTextColor(this.context.getResources().getColor(R.color.save_mode_settext_color));
                }

                break;
        }

        ((TextView) ((View) layout).findViewById(R.id.item_name)).setText(R.string.wifi);
        // The mobile data row is only shown on API 19 and lower, and is compared against
        // mode.mobileData.
        if (Build.VERSION.SDK_INT > 19) {
            this.findViewById(R.id.mobile_data_layout).setVisibility(View.GONE);
        } else {
            layout = this.findViewById(R.id.mobile_data_layout);
            infoText = (TextView) ((View) layout).findViewById(R.id.item_info);
            // Called with null as the second argument. The result is compared with mode.mobileData
            // just like the vibrate row.
            boolean mobileDataOn = DeviceUtils.getMobileDataState(this.context, null);
            if (this.mode.mobileData != mobileDataOn) {
                infoText.setTextColor(this.context.getResources().getColor(R.color.save_mode_settext_color));
                if (mobileDataOn) {
                    infoText.setText(R.string.activity_savemode_willbeoff);
                }

                if (!mobileDataOn) {
                    infoText.setText(R.string.activity_savemode_willbeon);
                }
            } else if (this.mode.mobileData) {
                infoText.setText(R.string.activity_savemode_on);
            } else {
                infoText.setText(R.string.activity_savemode_off);
            }

            ((TextView) ((View) layout).findViewById(R.id.item_name)).setText(R.string.mobile_data);
        }

        layout = this.findViewById(R.id.bluetooth_layout);
        infoText = (TextView) ((View) layout).findViewById(R.id.item_info);
        // Bluetooth is compared against mode.bluetooth. getBluetoothStatus takes no Context.
        boolean bluetoothOn = DeviceUtils.getBluetoothStatus();
        // On a mismatch the text describes the coming change: device on becomes "will be off",
        // device off becomes "will be on".
        if (bluetoothOn != this.mode.bluetooth) {
            infoText.setTextColor(this.context.getResources().getColor(R.color.save_mode_settext_color));
            if (bluetoothOn) {
                infoText.setText(R.string.activity_savemode_willbeoff);
            } else {
                infoText.setText(R.string.activity_savemode_willbeon);
            }
        } else if (this.mode.bluetooth) {
            infoText.setText(R.string.activity_savemode_on);
        } else {
            infoText.setText(R.string.activity_savemode_off);
        }

        ((TextView) ((View) layout).findViewById(R.id.item_name)).setText(R.string.bluetooth);
        // Auto sync uses the same compare, tint and label pattern as Bluetooth, reading its device
        // state through systemState.
        layout = this.findViewById(R.id.auto_sync_layout);
        infoText = (TextView) ((View) layout).findViewById(R.id.item_info);
        // Auto sync is compared against mode.autoSync.
        systemState = DeviceUtils.getAutoSync();
        if (systemState != this.mode.autoSync) {
            infoText.setTextColor(this.context.getResources().getColor(R.color.save_mode_settext_color));
            if (systemState) {
                infoText.setText(R.string.activity_savemode_willbeoff);
            } else {
                infoText.setText(R.string.activity_savemode_willbeon);
            }
        } else if (this.mode.autoSync) {
            infoText.setText(R.string.activity_savemode_on);
        } else {
            infoText.setText(R.string.activity_savemode_off);
        }

        ((TextView) ((View) layout).findViewById(R.id.item_name)).setText(R.string.auto_sync);
        layout = this.findViewById(R.id.haptic_layout);
        infoText = (TextView) ((View) layout).findViewById(R.id.item_info);
        // Haptic shows only the mode's value from mode.haptic. There is no device read here, so
        // this row is never tinted.
        if (this.mode.haptic) {
            infoText.setText(R.string.activity_savemode_on);
        } else {
            infoText.setText(R.string.activity_savemode_off);
        }

        ((TextView) ((View) layout).findViewById(R.id.item_name)).setText(R.string.haptic);
        // Kept as a field, but only written here in onCreate.
        this.headerText = (TextView) this.findViewById(R.id.header_text);
        // With type 1 the header is the default-mode title. With 0 the header is a built-in
        // preset title chosen by presetIndex, falling back to the stored name. Any other value
        // shows the user's name.
        if (this.mode.type != 1) {
            if (this.mode.type != 0) {
                this.headerText.setText(this.mode.name);
            } else {
                switch (this.presetIndex) {
                    case 0:
                        this.headerText.setText(R.string.prolong);
                        break;
                    case 1:
                        this.headerText.setText(R.string.general);
                        break;
                    case 2:
                        this.headerText.setText(R.string.sleep);
                        break;
                    default:
                        this.headerText.setText(this.mode.name);
                }
            }
        } else {
            this.headerText.setText(R.string.default_mode);
        }

        // The buttons are wired last and both route to onClick above.
        this.findViewById(R.id.ok_button).setOnClickListener(this);
        this.findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    /**
     * Must be set before OK for applyMode to be called. Otherwise a passed permission check only
     * closes the dialog.
     */
    public final void setListener(OnModeApplyListener paramOnModeApplyListener) {
        this.listener = paramOnModeApplyListener;
    }

    /**
     * Receives the bean unchanged and the preset index given to the constructor.
     */
    public interface OnModeApplyListener {
        void applyMode(SaverModeBean mode, int presetIndex);
    }
}
