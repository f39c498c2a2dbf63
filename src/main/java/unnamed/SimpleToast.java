/*
 * Factory for a ToastWindow using the plain custom toast layout, with a delete image that hides
 * the toast when tapped. The init override gives it a custom window animation style.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.battery.R;

public final class SimpleToast extends ToastWindow {
    public SimpleToast(Context context) {
        super(context);
    }

    public static SimpleToast makeText(Context context, CharSequence label, int duration) {
        final SimpleToast toast = new SimpleToast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        ImageView iv = (ImageView) view.findViewById(R.id.img_delete);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Exceptions from hide() are swallowed, so the click handler never throws.
                    if (toast != null) {
                        toast.hide();
                    }
                } catch (Exception e) {
                }
            }
        });
        // The view and duration are written into fields inherited from ToastWindow.
        toast.contentView = view;
        toast.duration = duration;
        return toast;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Set after super.init, so it overrides any animation style the parent assigned.
        params.windowAnimations = R.style.custom_toast_anim_view;
    }
}
