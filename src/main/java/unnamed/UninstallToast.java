/*
 * Factory for a ToastWindow whose view shows the uninstall_app_tips string filled in with the
 * given label, plus a delete image that hides the toast when tapped. The init override sets a
 * custom window animation style.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class UninstallToast extends ToastWindow {
    public UninstallToast(Context context) {
        super(context);
    }

    public static UninstallToast makeText(final Context context, CharSequence label, int duration) {
        final UninstallToast toast = new UninstallToast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_uninstall_app_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.txt_uninstall_app_tips);
        // The label fills the format argument of the uninstall_app_tips string resource.
        String text = context.getString(R.string.uninstall_app_tips, label);
        textView.setText(text);

        ImageView iv = (ImageView) view.findViewById(R.id.img_delete);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception thrown by hide() is caught and dropped here.
                    if (toast != null) {
                        toast.hide();
                    }
                } catch (Exception e) {
                }
            }
        });

        // The view and duration are stored in fields inherited from ToastWindow.
        toast.contentView = view;
        toast.duration = duration;
        return toast;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Runs after super.init, so this style replaces any animation the parent put in params.
        params.windowAnimations = R.style.custom_toast_anim_view;
    }
}
