/*
 * Offers the user a jump to a settings screen, leaving the caller to decide what each button does.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.battery.R;

/**
 * 提供给用户跳转到设置界面
 */
public final class ProtectPermissionDialog extends Dialog {
    private Context context;
    /**
     * Supplied by the caller and never replaced; it is the only reaction to either button.
     */
    private View.OnClickListener clickListener = null;
    private ImageView icon;

    public ProtectPermissionDialog(Context context, View.OnClickListener clickListener) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.clickListener = clickListener;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protect_permission);
        // One listener receives both the OK and the cancel clicks, so it must tell them apart by
        // view id. The dialog does not dismiss itself here.
        findViewById(R.id.ok_button).setOnClickListener(clickListener);
        findViewById(R.id.cancel_button).setOnClickListener(clickListener);
        icon = (ImageView)findViewById(R.id.package_icon);
        // The settings vector icon is drawn at size 40.
        BatteryUtils.setSvg(icon,context,R.xml.settings_icon,40);
    }
}
