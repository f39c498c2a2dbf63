package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fentedex.battery.R;

public final class VersionLowDialog extends Dialog {
    private Context context = null;

    public VersionLowDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_low);

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String appPackageName = "com.fentedex.battery";
                try {
                    Uri uri = Uri.parse("market://details?id=" + appPackageName);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    // When com.android.vending is installed the intent is pinned to it; otherwise
                    // any app that handles market links may open it.
                    if (AppUtils.isAppInstalled(context, "com.android.vending")) {
                        i.setPackage("com.android.vending");
                    }
                    context.startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + appPackageName);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after either path, so the dialog closes even when no store could be opened.
                VersionLowDialog.this.dismiss();
            }
        });

    }


}
