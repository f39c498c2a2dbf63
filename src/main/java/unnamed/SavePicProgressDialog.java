/*
 * A progress dialog that cannot be cancelled and shows a caller-supplied message beside a loading
 * view. The loading view's animation is stopped when the dialog is dismissed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.view.LoadingView;

public final class SavePicProgressDialog extends Dialog {

    private String content = "";
    private LoadingView loadingView;

    public SavePicProgressDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
    }

    @Override
    public final void dismiss() {
        loadingView.stopAnimation();
        super.dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_pic_progress);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        loadingView = (LoadingView)findViewById(R.id.v_loading).findViewById(R.id.lv);
        ((TextView)findViewById(R.id.tv_content)).setText("" + content);

    }

    /**
     * The text is read only in onCreate, so calling this after the dialog has been created does
     * not change the label.
     */
    public final void setContent(String str) {
        content = str;
    }
}
