/*
 * Asks whether to clean one thumbnail junk item, showing only its stored size and its single path
 * inside the apk_detail_path format string. No app name or header is set here. OK hands the item
 * and its group and child positions to the listener, if one is set, and then closes; cancel only
 * closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class ThumbnailDialog extends Dialog implements View.OnClickListener {

    ThumbnailListener listener;
    private int groupPos = 0;
    private int childPos = 0;
    private JunkItemNode junkItem;
    private Context context;

    public ThumbnailDialog(Context context, JunkItemNode junkItem, int groupPos, int childPos) {
        super(context, R.style.ProcessCleanDialog);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.junkItem = junkItem;
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // The default branch makes clicks on any other view a no-op.
        switch (v.getId()) {
            case R.id.ok_button:
                if (listener != null) {
                    // The group and child positions are passed back unchanged so the caller can
                    // locate the row.
                    listener.onCleanThumbnail(junkItem, groupPos, childPos);
                }
                // The dialog closes even when no listener was set.
                this.dismiss();
                break;
            case R.id.cancel_button:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_junk_thumbnails);
        JunkListModel content = junkItem.getContent();

        ((TextView) this.findViewById(R.id.size_text)).setText(getContext().getString(R.string.size_content, BatteryUtils.valueToDiskSize(content.size)));
        ((TextView) this.findViewById(R.id.path_text)).setText(getContext().getString(R.string.apk_detail_path, content.path));
        // Both buttons share this dialog's onClick, which tells them apart by view id.
        this.findViewById(R.id.cancel_button).setOnClickListener(this);
        this.findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public final void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    public interface ThumbnailListener {
        void onCleanThumbnail(JunkItemNode junkItem, int groupPos, int childPos);
    }
}
