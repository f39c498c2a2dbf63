/*
 * ToastWindow built from the no-email-address layout, placed bottom-centre with a y offset of 128.
 * One constructor replaces the tv_recommend text with a string resource; the other keeps the
 * layout's own text.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class LockToast extends ToastWindow {
    public LockToast(Context context, int recommendId, int duration) {
        super(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_custom_no_email_address_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_recommend);
        // recommendId is a string resource id, which setText(int) resolves to its text.
        textView.setText(recommendId);
        contentView = view;
        this.duration = duration;
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 128);
    }

    public LockToast(Context context, int duration) {
        super(context);
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_custom_no_email_address_toast, null);
        this.duration = duration;
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 128);
    }
}
