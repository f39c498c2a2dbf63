/*
 * Shows a tips layout with two buttons: ok only dismisses, and today logs an analytics event
 * through FlurryAgent, starts ConsumptionHomeActivity and then dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.ConsumptionHomeActivity;

public final class DiagramTipsDialog extends Dialog implements View.OnClickListener {
    private Context context = null;

    public DiagramTipsDialog(Context context2) {
        super(context2, R.style.ProcessCleanDialog);
        context = context2;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                dismiss();
                return;
            case R.id.today_button:
                FlurryAgent.logEvent("BatteryDiagram-onToday");
                // The activity is started from the context given to the constructor, not
                // getContext(), and the dialog is dismissed only after the launch call returns.
                context.startActivity(new Intent(context, ConsumptionHomeActivity.class));
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_diagram_tips);
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.today_button).setOnClickListener(this);
    }
}
