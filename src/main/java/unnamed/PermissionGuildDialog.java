/*
 * Asks the user to grant a permission and, on OK, opens the matching system screen through
 * AppUtils2. The type string picks both the description text and the target: "phone_setting" or
 * "no_disturbing". With any other value the text stays as the layout defines it, and OK only
 * closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class PermissionGuildDialog extends Dialog implements android.view.View.OnClickListener {
    private Context context;
    private ImageView icon;
    private String type;

    public PermissionGuildDialog(Context viewContext, String t) {
        super(viewContext, R.style.ProcessCleanDialog);
        context = viewContext;
        type = t;
    }

    /**
     * Cancel closes the dialog. OK opens the screen chosen by type and then closes. Other ids do
     * nothing.
     */
    public final void onClick(View v) {
        int id = v.getId();
        if (id != R.id.ok_button) {
            if (id == R.id.cancel_button) {
                dismiss();
            }

        } else {
            // Calling equals on the literal means a null type matches neither branch instead of
            // throwing.
            if ("phone_setting".equals(type)) {
                AppUtils2.jumpToWriteSettingsActivity(context);
            } else if ("no_disturbing".equals(type)) {
                AppUtils2.jumpToNotificationPloicy(context);
            }
            // The dialog closes after the system screen has been requested, whichever type was
            // given.
            dismiss();

        }
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_guild_popup);

        TextView tvContent = (TextView) findViewById(R.id.content_text);
        // Uses the same two type values as onClick, so the text always matches the screen OK will
        // open.
        if ("phone_setting".equals(type)) {
            tvContent.setText(context.getString(R.string.save_mode_phone_setting_desc));
        } else if ("no_disturbing".equals(type)) {
            tvContent.setText(context.getString(R.string.save_mode_no_disturbing_desc));
        }

        findViewById(R.id.cancel_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.ok_button)).setOnClickListener(this);
        icon = (ImageView) findViewById(R.id.package_icon);
        // The settings icon is drawn at size 24 into package_icon.
        BatteryUtils.setSvg(icon, context, R.xml.settings_icon, 24);

    }
}
