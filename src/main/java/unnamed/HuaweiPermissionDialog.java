/*
 * Shows a permission notice in a window stretched to full width with wrapping height and no decor
 * padding; the confirm view only dismisses it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class HuaweiPermissionDialog extends Dialog implements View.OnClickListener {
    public HuaweiPermissionDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_huawei_permission);
        Window window = getWindow();
        if (window != null) {
            // Clearing the decor view's padding lets the content reach the screen edges once the
            // width is -1, which is MATCH_PARENT; -2 is WRAP_CONTENT.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = -1;
            lp.height = -2;
            window.setAttributes(lp);
        }
        ((TextView) findViewById(R.id.btn_confirm)).setOnClickListener(this);
    }
}
