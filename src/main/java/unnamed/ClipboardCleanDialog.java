/*
 * Confirms a clipboard clean: it shows a fixed header and a content text, and on ok passes an
 * index and an item to the ClipboardCleanListener given through setListener, then dismisses. The
 * listener has two overloads, and useAlt decides which one fires and which text is shown; the
 * constructor sets it to false, so the ProcessInfo2 path is the one taken when the dialog is built
 * that way.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class ClipboardCleanDialog extends Dialog implements View.OnClickListener {
    private Context context = null;
    private ProcessInfo2 appInfo;
    private int index;
    private ClipboardCleanListener listener;
    private ContentHolder<JunkListModel> altItem;
    private int altIndex;
    /**
     * altItem and altIndex are read only when this is true, in both onClick and onCreate.
     */
    private boolean useAlt = false;

    public interface ClipboardCleanListener {
        void onClipboardClean(int i, ProcessInfo2 pkgInfo);

        void onClipboardClean(int i, ContentHolder<JunkListModel> contentHolder);
    }

    public ClipboardCleanDialog(Context context2, int myIndex, ProcessInfo2 myPkgInfo) {
        super(context2, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        index = myIndex;
        appInfo = myPkgInfo;
        context = context2;
        useAlt = false;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                // With no listener set, ok just dismisses.
                if (listener != null) {
                    if (useAlt) {
                        listener.onClipboardClean(altIndex, altItem);
                    } else {
                        listener.onClipboardClean(index, appInfo);
                    }
                }
                dismiss();
                return;
            case R.id.cancel_button:
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clipboard);
        TextView contentText = (TextView) findViewById(R.id.content_text);
        ((TextView) findViewById(R.id.header_text)).setText(R.string.clipboard);
        // The text uses the same useAlt switch as onClick, so the text shown and the callback
        // refer to the same item; with useAlt false, appInfo must be non-null here.
        contentText.setText(useAlt ? altItem.getContent().remark : appInfo.summary);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public final void setListener(ClipboardCleanListener l) {
        listener = l;
    }
}
