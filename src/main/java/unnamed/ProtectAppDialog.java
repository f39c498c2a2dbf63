/*
 * Shows details of one protected app and fills its icon, name, package, version and historical mAh
 * from the given AppUsageInfo. Its own onClick handles all three buttons. Stop and uninstall each
 * log a distinct analytics event, pass the package to PBApplication.showInstalledAppDetails, show
 * a toast with the app name, and then close. OK only closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;

public final class ProtectAppDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Supplies every displayed value and the package name used by both actions.
     */
    private AppUsageInfo appInfo = null;

    public ProtectAppDialog(Context context, AppUsageInfo appInfo) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.appInfo = appInfo;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Dispatches by view id; any id not matched here falls to the default branch and does nothing.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                dismiss();
                break;

            case R.id.stop_layout:
                FlurryAgent.logEvent("ProtectApp-stop");
                // Both actions pass the same arguments here, so they differ only in the logged
                // event name.
                PBApplication.showInstalledAppDetails(context, appInfo.packageName, 0);
                try {
                    // The toast gets 3500 as its duration; a failure to show it is logged and does
                    // not block the dismiss.
                    CustomToast.makeText(context, appInfo.appName, 3500).show();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;

            case R.id.uninstall_layout:
                FlurryAgent.logEvent("ProtectApp-uninstall");
                PBApplication.showInstalledAppDetails(context, appInfo.packageName, 0);
                try {
                    CustomToast.makeText(context, appInfo.appName, 3500).show();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protect_app);

        ImageView image = (ImageView) findViewById(R.id.package_icon);
        image.setImageDrawable(appInfo.icon);

        // One TextView variable is reused; each findViewById rebinds it to the next field.
        TextView text = (TextView) findViewById(R.id.header_text);
        text.setText(appInfo.appName);

        text = (TextView) findViewById(R.id.version_value);
        text.setText(appInfo.packageName);

        text = (TextView) findViewById(R.id.install_date_value);
        text.setText(appInfo.versionName);

        text = (TextView) findViewById(R.id.total_consume_value);
        // getMAHRound formats historyMah, and the unit is appended here.
        text.setText(BatteryUtils.getMAHRound(appInfo.historyMah) + " mAh");

        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.stop_layout).setOnClickListener(this);
        findViewById(R.id.uninstall_layout).setOnClickListener(this);

        // Both action icons are drawn from vector XML resources at size 16.
        BatteryUtils.setSvg(findViewById(R.id.img_force_stop_app), context, R.xml.force_stop_icon, 16);
        BatteryUtils.setSvg(findViewById(R.id.img_uninstall_app), context, R.xml.uninstall_icon, 16);
    }
}
