/*
 * A preference that, when clicked, shows a TextDialog built from the title and message attributes
 * and the listener set through setmListener. The dialog is created on the first click and reused
 * after that. Because the listener is passed in only at creation, setmListener must be called
 * before the first click.
 */
package com.fentedex.battery.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

import com.fentedex.battery.R;
import unnamed.TextDialog;

public class GeneralTextDialogPreference extends Preference {

    private String title;
    private String message;
    private Context context;
    private Dialog dialog;
    private TextDialog.TextDialogListener listener;

    public GeneralTextDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.GeneralTextDialogPreference);
            title = a.getString(0);
            message = a.getString(1);
            a.recycle();
        }
    }

    @Override
    protected void onClick() {
        super.onClick();

        // A click while the dialog is showing is ignored, so dialogs do not stack.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The preference's context must be an Activity, or this cast throws.
        final Activity activity = (Activity) getContext();

        if (dialog == null) {
            dialog = new TextDialog(context, title, message, listener);
        }

        // No dialog is shown once the activity is finishing, and any exception from show() is
        // printed and swallowed.
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setmListener(TextDialog.TextDialogListener listener) {
        this.listener = listener;
    }
}
