/*
 * Supplies only its hint string; the overlay's layout and behaviour all come from
 * OverlayHintDialog.
 */
package unnamed;

import android.content.Context;

import com.fentedex.battery.R;

/** LocalService's overlay for the usage-access hint shown over the system settings while App Lock asks for the permission (LockSettingEvent). */
public class LockSettingDialog extends OverlayHintDialog {

    public LockSettingDialog(Context context) {
        super(context, R.string.core_lock_setting_hint);
    }
}
