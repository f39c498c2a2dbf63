/*
 * Builds an AlertDialog whose message and two buttons come from string resources, and passes
 * button presses to the one ShareConfirmListener given to setOnAcceptListener. Clicking either
 * button also closes the dialog, as AlertDialog buttons do. Closing it any other way calls neither
 * callback.
 */
package com.fentedex.battery.sns.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.fentedex.battery.R;

/**
 * Asks before the community center stops sharing this device's data: accept keeps it, refuse
 * stops it. The detail text and the two button labels can be changed after show().
 */
public class ShareConfirmDialog extends AlertDialog {

    public interface ShareConfirmListener {
        void onAccept();

        void onRefuse();
    }

    private ShareConfirmListener listener;

    public ShareConfirmDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.sns_share_confirm_detail));
        setButton(BUTTON_POSITIVE, context.getString(R.string.sns_share_confirm_ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a listener, a press only closes the dialog.
                if (listener != null) {
                    listener.onAccept();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.sns_share_confirm_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onRefuse();
                }
            }
        });
    }

    public void setOnAcceptListener(ShareConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * setMessage works both before and after show, so the detail text can change while the dialog
     * is visible.
     */
    public void setDetailInfo(String detail) {
        setMessage(detail);
    }

    public void setOkAndCancelnfo(String ok, String cancel) {
        // getButton gives null until the dialog has been shown and has built its views, so a call
        // before show() changes nothing and the resource labels stay.
        Button accept = getButton(BUTTON_POSITIVE);
        Button refuse = getButton(BUTTON_NEGATIVE);
        if (accept != null) {
            accept.setText(ok);
        }
        if (refuse != null) {
            refuse.setText(cancel);
        }
    }
}
