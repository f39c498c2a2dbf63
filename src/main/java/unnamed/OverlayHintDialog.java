/*
 * Builds a bottom-anchored hint panel in code: a dark translucent box holding the formatted hint
 * text and a green "got it" label, closed by a tap on the panel or outside it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.battery.R;

/**
 * A one-text hint that LocalService lays over another screen (its caller sets the overlay window
 * type); a tap anywhere closes it.
 */
class OverlayHintDialog extends Dialog {

    OverlayHintDialog(Context context, int hintResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels; at density 2.0 this is 32 px, used for the box padding and for the gap
        // above the label.
        int pad = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xEE263238);

        TextView hint = new TextView(context);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(16);
        // The hint string takes the app name as its format argument.
        hint.setText(context.getString(hintResId, context.getString(R.string.app_name)));
        layout.addView(hint);

        TextView ok = new TextView(context);
        ok.setTextColor(0xFF00E676);
        ok.setTextSize(16);
        ok.setGravity(Gravity.END);
        ok.setPadding(0, pad, 0, 0);
        ok.setText(R.string.core_got_it);
        layout.addView(ok);

        // The listener sits on the whole box, so the label is not a separate button; any tap on
        // the panel dismisses.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the box's own colour visible, and bottom
            // gravity pins the panel to the lower edge of the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
