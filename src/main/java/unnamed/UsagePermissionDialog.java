/*
 * Dialog prompting for usage access, with an icon drawn by BatteryUtils from an XML resource. Its
 * OK and cancel buttons only forward to the ConfirmDialogListener; neither dismisses the dialog,
 * so it stays open unless the listener closes it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.battery.R;

public final class UsagePermissionDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ConfirmDialogListener listener;
    private ImageView packageIcon;

    public UsagePermissionDialog(Context context, ConfirmDialogListener listener) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.listener = listener;
        // Makes the window background transparent, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                // The listener is called without a null check, so one must be passed to the
                // constructor.
                listener.onConfirm();
                break;

            case R.id.cancel_button:
                listener.onCancel();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_app_usage_permission_remind);
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);

        packageIcon = (ImageView) findViewById(R.id.package_icon);
        // The settings_icon XML resource is drawn into the package icon view through
        // BatteryUtils.setSvg.
        BatteryUtils.setSvg(packageIcon, context, R.xml.settings_icon, 40.0F);
    }

    public interface ConfirmDialogListener {
        public void onConfirm();

        public void onCancel();
    }
}
