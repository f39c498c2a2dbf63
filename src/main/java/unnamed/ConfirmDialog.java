/*
 * Builds the app-lock quit question as an AlertDialog and sends each button press to one listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fentedex.battery.R;

/**
 * Asks whether to lock the picked apps before leaving the app-lock list. The buttons only notify
 * the listener; closing the dialog is left to the listener.
 */
public class ConfirmDialog extends AlertDialog {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * The listener is captured for both buttons; a null listener fails only when a button is
     * pressed.
     */
    public ConfirmDialog(Context context, final ConfirmListener listener) {
        super(context);
        setTitle(R.string.applock_quit_confirm_title);
        setMessage(context.getString(R.string.applock_quit_confirm_message));
        // The positive button (lock) calls onConfirm.
        setButton(BUTTON_POSITIVE, context.getString(R.string.applock_quit_confirm_lock), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });
        // Only this button calls onCancel. Closing the dialog with Back or a touch outside does
        // not reach the listener.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.applock_quit_confirm_leave), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
    }
}
