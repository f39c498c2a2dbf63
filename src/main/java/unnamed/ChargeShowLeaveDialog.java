/*
 * Asks for confirmation on leaving, with three clickable views: ok dismisses and calls onSave,
 * quit dismisses and calls close, and a not-remind row toggles a boolean flag in the local stat
 * SharedPreferences. The listener from the constructor is called without a null check, so it must
 * not be null when ok or quit is tapped.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.battery.R;

public final class ChargeShowLeaveDialog extends Dialog implements View.OnClickListener {
    private Context context = null;
    private ChargeShowLeaveListener listener = null;
    private View notRemindLayout;
    private View okButton;
    private View quitButton;
    private ImageView selectedIcon;

    public interface ChargeShowLeaveListener {
        void close();

        void onSave();
    }

    public ChargeShowLeaveDialog(Context context2, ChargeShowLeaveListener myListener) {
        super(context2, R.style.Dialog);
        context = context2;
        listener = myListener;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The dialog is dismissed before the callback, so the callback runs with the
                // dialog already closing.
                dismiss();
                listener.onSave();
                return;
            case R.id.btn_quit:
                dismiss();
                listener.close();
                return;
            case R.id.ll_not_remind:
                // The stored flag is read and inverted, default false, so the first tap stores
                // true; apply() writes in the background and the icon is switched in the same step
                // to match the new value.
                if (SharedPrefsProvider.getLocalStatShared(context).getBoolean("charge_show_leave_not_remind", false)) {
                    SharedPrefsProvider.getLocalStatShared(context).edit().putBoolean("charge_show_leave_not_remind", false).apply();
                    selectedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.un_selected));
                    return;
                } else {
                    SharedPrefsProvider.getLocalStatShared(context).edit().putBoolean("charge_show_leave_not_remind", true).apply();
                    selectedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.selected));
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge_show_leave_confirm);
        // onCreate does not set this icon from the stored flag, so until the first tap it shows
        // whatever the layout declares.
        selectedIcon = (ImageView) findViewById(R.id.iv_selected);
        quitButton = findViewById(R.id.btn_quit);
        okButton = findViewById(R.id.btn_ok);
        notRemindLayout = findViewById(R.id.ll_not_remind);
        quitButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        notRemindLayout.setOnClickListener(this);
    }
}
