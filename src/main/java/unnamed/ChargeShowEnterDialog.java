/*
 * Asks the user to turn a feature on: the ok button, the only view wired here, dismisses the
 * dialog, logs an analytics event through FlurryAgent, calls BatteryUtils.openBoostCharging and
 * then starts ChargeShowActivity2. Nothing else in the layout gets a handler.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ChargeShowActivity2;

public final class ChargeShowEnterDialog extends Dialog {
    private Context context;

    public ChargeShowEnterDialog(Context context2) {
        super(context2, R.style.ProcessCleanDialog);
        context = context2;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge_show_enter);
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // getContext() still returns the dialog's context after dismiss(), so dismissing
                // first leaves the later calls working.
                ChargeShowEnterDialog.this.dismiss();
                FlurryAgent.logEvent("ChargeShowEnterDialog-Enable");
                // openBoostCharging runs before the activity is started, so the activity opens
                // only after that call has returned.
                BatteryUtils.openBoostCharging(ChargeShowEnterDialog.this.getContext());
                Intent intent = new Intent(ChargeShowEnterDialog.this.getContext(), ChargeShowActivity2.class);
                ChargeShowEnterDialog.this.getContext().startActivity(intent);
            }
        });
    }
}
