/*
 * An alert dialog with a title, a message and two buttons; the positive one forwards to an
 * optional listener, which must be set before the tap to have any effect.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fentedex.battery.R;

/**
 * Asks for the draw-over-other-apps permission; "go to settings" tells the listener to open the
 * permission screen.
 */
public class OverlayPermissionDialog extends AlertDialog {

    public interface OverlayPermissionListener {
        void openPopupWindow();
    }

    /**
     * Null until setListener; without it the positive button only closes the dialog.
     */
    private OverlayPermissionListener listener;

    public OverlayPermissionDialog(Context context) {
        super(context);
        setTitle(R.string.overlay_permission_title);
        setMessage(context.getString(R.string.overlay_permission_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.permission_go_settings), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.openPopupWindow();
                }
            }
        });
        // Cancel has no listener, so it only dismisses.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void setListener(OverlayPermissionListener listener) {
        this.listener = listener;
    }
}
