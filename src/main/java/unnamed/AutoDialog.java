/*
 * Prompt dialog with one confirm control and two close controls. Confirming passes the stored
 * Context to a DeviceUtils2 helper, posts a PermissionGrantedEvent on the default EventBus and
 * then closes. Creating the dialog records in the local stat preferences that it has been shown.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fentedex.battery.R;

public final class AutoDialog extends Dialog implements View.OnClickListener {
    private Context context;

    public AutoDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        // Makes the window background transparent, so only the inflated layout's own drawing
        // appears around the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                DeviceUtils2.getHuaWeiAutoPermission(context);
                // The event is posted as soon as the helper call returns, so subscribers learn
                // only that the confirm button was tapped.
                EventBus.getDefault().post(new PermissionGrantedEvent());
                dismiss();
                break;
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_quit_auto_start_prompt);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Written on every onCreate, so the flag turns true the first time the dialog is built;
        // apply() saves it asynchronously.
        SharedPrefsProvider.getLocalStatShared(context).edit()
              .putBoolean("is_show_auto_dialog", true)
              .apply();

    }
}
