/*
 * Shows a fixed introduction layout in a dialog with a transparent window background; it has no
 * click handling of its own, and a touch outside the dialog dismisses it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.fentedex.battery.R;

public final class BatterySaverIntroDialog extends Dialog {
    public BatterySaverIntroDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver_introduce);
        setCanceledOnTouchOutside(true);
    }
}
