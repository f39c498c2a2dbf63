/*
 * Shows a title and a message about a new version, with an OK button and an optional view button
 * that notifies a listener. The text views exist only after onCreate, which runs when the dialog
 * is first shown. So setTv_title and setTv_content take effect only if called after show; earlier
 * calls are ignored because the fields are still null. Both buttons close the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class NewVersionDialog extends Dialog implements View.OnClickListener {

    private TextView okButton, viewButton, contentText, titleText;
    private Context context;
    /**
     * Set through setListener; onView fires when the view button is tapped.
     */
    private ViewListener listener;
    /**
     * Chosen at construction and applied once in onCreate; there is no setter to change it later.
     */
    private boolean showView = false;

    public NewVersionDialog(Context context, boolean showView) {
        // Uses the context's default dialog theme; no custom style is passed.
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.showView = showView;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_view:
                if (listener != null) {
                    // The listener is notified before the dialog closes; if it is unset, the tap
                    // only closes the dialog.
                    listener.onView();
                }
                dismiss();
                break;
            case R.id.btn_ok:
                dismiss();
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_newversion_introduce);
        okButton = (TextView) findViewById(R.id.btn_ok);
        viewButton = (TextView) findViewById(R.id.btn_view);
        contentText = (TextView) findViewById(R.id.tv_content);
        titleText = (TextView) findViewById(R.id.tv_title);
        okButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        // GONE, not INVISIBLE, so a hidden view button also takes up no space in the layout.
        viewButton.setVisibility(showView ? View.VISIBLE : View.GONE);
    }

    public final void setTv_content(String content) {
        // The check makes a call before onCreate a silent no-op rather than a
        // NullPointerException.
        if (contentText != null) {
            contentText.setText(content);
        }
    }

    public final void setTv_title(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public final void setListener(ViewListener listener) {
        this.listener = listener;
    }

    public interface ViewListener {
        void onView();
    }
}
