/*
 * Supplies only its hint string to OverlayHintDialog, which builds and shows the overlay; it
 * differs from LockSettingDialog only in that text.
 */
package unnamed;

import android.content.Context;

import com.fentedex.battery.R;

/** LocalService's overlay for the hint shown over the system settings while a boost asks for the accessibility or notification permission (NotificationSettingsEvent). */
public class NotificationSettingsDialog extends OverlayHintDialog {

    public NotificationSettingsDialog(Context context) {
        super(context, R.string.core_notification_setting_hint);
    }
}
