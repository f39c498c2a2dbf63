/*
 * Builds a two-button alert in which OK runs the optional listener and Cancel, which gets no
 * listener, only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A title and a message with OK, which calls the listener, and Cancel.
 */
public class TextDialog extends AlertDialog {

    public interface TextDialogListener {
        void onclick();
    }

    public TextDialog(Context context, String title, String message, final TextDialogListener listener) {
        super(context);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener may be null; OK then just closes the dialog.
                if (listener != null) {
                    listener.onclick();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
