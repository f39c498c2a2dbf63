/*
 * Asks the user to confirm deleting saver modes. OK hands the whole bean list given at
 * construction to the fragment callback and closes, while cancel only closes. The dialog itself
 * does not change the list.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;

import java.util.List;

public final class SaverModeDeleteDialog extends Dialog implements View.OnClickListener {
    /**
     * Passed through unchanged to fragmentDeleteMode.
     */
    private List<SaverModeBean> beans;
    private Context context = null;
    private SaverModeAdapter.SaveModeDeleteCallback selectionCallback = null;
    private SaverModeAdapter.SaveModeFragmentListener deleteCallback = null;
    private SaverModeBean selectedBean = null;

    public SaverModeDeleteDialog(Context context, SaverModeAdapter.SaveModeFragmentListener deleteCallback, List<SaverModeBean> beans) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.deleteCallback = deleteCallback;
        this.beans = beans;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                // A null callback makes OK behave like cancel, closing without a delete request.
                if (deleteCallback != null) {
                    deleteCallback.fragmentDeleteMode(beans);
                }
                dismiss();
                break;
            case R.id.cancel_button:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_mode_delete);
        // Both buttons share this dialog's onClick, which dispatches by view id.
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }
}
