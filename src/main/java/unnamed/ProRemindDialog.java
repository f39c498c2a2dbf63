/*
 * Prompts the user to get the paid edition from the store. The cancel button just closes, and the
 * download button opens the store listing, then closes. Building the dialog, not showing it,
 * stores the current time under last_show_pro_remind_time in local shared preferences.
 */
package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fentedex.battery.R;

/**
 * 弹出购买pro版本的弹框
 */
public final class ProRemindDialog extends Dialog {
    private Context context;

    public ProRemindDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        // commit writes synchronously, so the time is saved even if the dialog is never shown.
        SharedPrefsProvider.getLocalStatShared(context).edit().putLong("last_show_pro_remind_time", System.currentTimeMillis()).commit();
    }

    /**
     * Limits the intent to the store app's package only when that app is installed. If no activity
     * can take the intent, it retries with the bare market URI so any handler may open it. A
     * second failure is only logged.
     */
    public final void downloadPro() {
        try {
            String proUrl = "market://details?id=com.fentedex.batterypro2018";
            Uri uri = Uri.parse(proUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (AppUtils.isAppInstalled(context, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                String proUrl = "market://details?id=com.fentedex.batterypro2018";
                Uri uri = Uri.parse(proUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pro_remind);
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                dismiss();
            }
        });

        findViewById(R.id.download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                // The store is opened before the dialog closes; any failure was already caught
                // inside downloadPro.
                downloadPro();
                dismiss();
            }
        });
    }
}
