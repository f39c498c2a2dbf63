/*
 * Only supplies the charging-hint string resource to the OverlayHintDialog constructor; all other
 * behaviour comes from that superclass.
 */
package unnamed;

import android.content.Context;

import com.fentedex.battery.R;

/** LocalService's overlay for the charging hint (ChargeDialogEvent). */
public class ChargeDialog extends OverlayHintDialog {

    public ChargeDialog(Context context) {
        super(context, R.string.core_charge_dialog_hint);
    }
}
