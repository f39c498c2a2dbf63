/*
 * Shows a fixed confirmation layout with no controls of its own. The constructor lets a touch
 * outside the content close it, so the user needs no button to dismiss it.
 */
package com.fentedex.battery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.fentedex.battery.R;

/** Tells the user that the chosen charging animation was saved; a touch outside closes it. */
public final class SaveSuccessDialog extends Dialog {

    public SaveSuccessDialog(Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_success);
    }
}
