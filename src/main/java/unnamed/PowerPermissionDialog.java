/*
 * An alert dialog with a title, a message and two buttons; only the positive button reaches the
 * listener, and only if one was set before the tap.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fentedex.battery.R;

/**
 * Asks to turn on the accessibility service that stops apps; "go to settings" tells the listener
 * to open the accessibility settings.
 */
public class PowerPermissionDialog extends AlertDialog {

    public interface PermissionActionListener {
        void opensystemsting();
    }

    /**
     * Null until setListener; without it the positive button only closes the dialog.
     */
    private PermissionActionListener listener;

    public PowerPermissionDialog(Context context) {
        super(context);
        setTitle(R.string.power_permission_title);
        setMessage(context.getString(R.string.power_permission_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.permission_go_settings), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.opensystemsting();
                }
            }
        });
        // Cancel has no listener, so it only dismisses.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void setListener(PermissionActionListener listener) {
        this.listener = listener;
    }
}
