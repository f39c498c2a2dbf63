/*
 * Shows a one-button introduction to the battery protection feature. onCreate inflates the layout,
 * makes OK close the dialog, and draws the power-protect vector icon at size 24 into the header
 * image.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.battery.R;

/**
 * 电池保护功能介绍
 */
public final class ProtectIntroduceDialog extends Dialog {
    private ImageView icon;
    private Context  context;

    public ProtectIntroduceDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        // A transparent window background lets only the layout's own background show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protect_introduce);
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });

        icon = (ImageView)findViewById(R.id.package_icon);
        BatteryUtils.setSvg(icon, context, R.xml.power_protect_icon, 24);

    }
}
