/*
 * Shows one HighConsumptionItem: an app icon with the platform default as fallback, the label, a
 * formatted timestamp, and four lines that each join a localized prefix with formatEnergy of a
 * different item field. Stop dismisses and asks PBApplication.showInstalledAppDetails to open the
 * app's details, showing a long toast if that returns false; cancel only dismisses. Every view is
 * filled once in onCreate from the item passed to the constructor, so the item must be non-null by
 * then.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;

public final class HighConsumptionDialog extends Dialog {
    private Button cancelButton;
    private Context context = null;
    private ImageView iconView;
    private HighConsumptionItem info = null;
    HighConsumptionCallback listener = null;
    private Button stopButton;
    private TextView timeInfoText;
    private TextView titleText;
    private TextView nowText;
    private TextView tenMinText;
    private TextView hourText;
    private TextView totalText;

    public interface HighConsumptionCallback {
    }

    public HighConsumptionDialog(Context context2, HighConsumptionItem infoItem) {
        super(context2, R.style.ProcessCleanDialog);
        context = context2;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        info = infoItem;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.high_consumption_dialog);
        this.iconView = (ImageView) findViewById(R.id.high_consumption_dialog_title_image);
        this.titleText = (TextView) findViewById(R.id.high_consumption_dialog_title_text);
        this.nowText = (TextView) findViewById(R.id.high_consumption_dialog_now_text);
        this.tenMinText = (TextView) findViewById(R.id.high_consumption_dialog_ten_text);
        this.hourText = (TextView) findViewById(R.id.high_consumption_dialog_hour_text);
        this.totalText = (TextView) findViewById(R.id.high_consumption_dialog_total_text);
        this.timeInfoText = (TextView) findViewById(R.id.time_info);
        this.stopButton = (Button) findViewById(R.id.bt_high_consumpion_dialog_stop);
        this.cancelButton = (Button) findViewById(R.id.bt_high_consumpion_dialog_cancel);
        Drawable appIcon = BatteryUtils.getPackageIcon(context, info.packageName);
        if (appIcon != null) {
            this.iconView.setImageDrawable(appIcon);
        } else {
            this.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        this.titleText.setText(info.label);
        // The pattern is year/month/day with a 24-hour clock; how the field is turned into a time
        // is left to BatteryUtils.getTimeString.
        this.timeInfoText.setText(BatteryUtils.getTimeString(info.gpsTime, "yyyy/MM/dd HH:mm:ss"));
        // Prefix and value are joined with nothing in between, so any spacing has to come from the
        // string resource.
        this.nowText.setText(this.context.getString(R.string.consume_now) + formatEnergy(info.usageTime));
        this.tenMinText.setText(this.context.getString(R.string.consume_10min) + formatEnergy(info.bgTime));
        this.hourText.setText(this.context.getString(R.string.consume_hour) + formatEnergy(info.wakelockTime));
        this.totalText.setText(this.context.getString(R.string.consume_total) + formatEnergy(info.wifiTime));
        this.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                HighConsumptionDialog.this.dismiss();
                // A false return makes the dialog show a toast instead; 1 is Toast.LENGTH_LONG.
                if (!PBApplication.showInstalledAppDetails(HighConsumptionDialog.this.context, HighConsumptionDialog.this.info.packageName, 0)) {
                    Toast.makeText(HighConsumptionDialog.this.context, R.string.unable_open_details, 1).show();
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                HighConsumptionDialog.this.dismiss();
            }
        });
    }

    /**
     * Input is in millijoules: 850 gives "850mJ", 12345 gives "12.3J", and 1234567 gives
     * "1.2kJ".
     */
    private static String formatEnergy(long energy) {
        // Units switch at 900, not 1000: 899 prints "899mJ", but 905 prints "0.9J", and 900000
        // prints "0.9kJ".
        if (energy < 900) {
            return energy + "mJ";
        }
        if (energy < 900000) {
            // String.format uses the default locale, so the decimal separator can differ from a
            // dot.
            return String.format("%.1fJ", new Object[]{Double.valueOf(((double) energy) / 1000.0d)});
        }
        // Divides by 1000000, so this value is the kilojoule figure printed with a "kJ" suffix.
        return String.format("%,.1fkJ", new Object[]{Double.valueOf(((double) energy) / 1000000.0d)});
    }
}
