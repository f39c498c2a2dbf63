/*
 * build returns a new helper on every call, and showRateDialog builds and shows the dialog on the
 * given activity in one step.
 */
package unnamed;

import com.fentedex.battery.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The rate-us dialog: "rate" opens this app's store page.
 */
public final class RateHelper {

    public static RateHelper build() {
        return new RateHelper();
    }

    public void showRateDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market scheme asks a store app for this package's page; when
                            // nothing handles it, the exception is logged and nothing opens.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.rate_dialog_later, null)
                .show();
    }
}
