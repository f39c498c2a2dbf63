// Stand-in for the house-ad ("Lion family") SDK's lock-screen ad dialog: shows the promoted app's
// title and description.
package unnamed;

import android.app.Dialog;
import android.content.Context;

public class LockScreenAdDialog extends Dialog {

    public LockScreenAdDialog(Context context, PromoAdInfo info) {
        super(context);
        setTitle(info.title);
    }
}
