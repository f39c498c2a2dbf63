/*
 * Shows a junk item's other cache folders: the app name, the total size, a folder-count line and a
 * path list. The path list starts hidden and is shown or hidden by tapping the expand label. The
 * expanded flag records whether the list is visible and is reset in onCreate, so the arrow icon
 * and the visibility start out matching. OK hands the item and its group and child positions to
 * the listener and closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class OtherFolderDialog extends Dialog implements View.OnClickListener {

    OtherFolderListener listener;
    private int groupPos = 0;
    private int childPos = 0;
    /**
     * Must match the visibility of path_layout: false means hidden with a down arrow, true means
     * visible with an up arrow.
     */
    private boolean expanded = false;
    private JunkItemNode junkItem;
    private Context context;
    private ImageView expandIcon;

    public OtherFolderDialog(Context context, JunkItemNode junkItem, int groupPos, int childPos) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.junkItem = junkItem;
        this.context = context;
        this.groupPos = groupPos;
        this.childPos = childPos;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                if (listener != null) {
                    listener.onCleanOtherFolder(junkItem, groupPos, childPos);
                }
                this.dismiss();
                break;
            case R.id.cancel_button:
                this.dismiss();
                break;
            case R.id.expand_label:
                // The branch follows the old state, and the flag is flipped afterwards. For
                // example, false shows the list, sets the up arrow and becomes true.
                if (!expanded) {
                    BatteryUtils.setSvg(expandIcon, context, R.xml.up_arrow_icon, 24);
                    this.findViewById(R.id.path_layout).setVisibility(View.VISIBLE);
                } else {
                    BatteryUtils.setSvg(expandIcon, context, R.xml.down_arrow_icon, 24);
                    this.findViewById(R.id.path_layout).setVisibility(View.GONE);
                }
                expanded = !expanded;
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_junk_other_cache);
        JunkListModel content = junkItem.getContent();
        // Reset here so the toggle logic matches the path_layout that is hidden further down.
        expanded = false;

        ((TextView) this.findViewById(R.id.junk_cache_name)).setText(content.appName);

        ((TextView) this.findViewById(R.id.total_size_text)).setText(getContext().getString(R.string.size_content, Formatter.formatFileSize(getContext(), content.size)));

        TextView operationText = (TextView) this.findViewById(R.id.operation_text);

        // Any exception while setting the details icon is caught and ignored, so the rest of the
        // dialog is still built.
        try {
            ImageView operationIcon = (ImageView) this.findViewById(R.id.img_operation);
            BatteryUtils.setSvg(operationIcon, context, R.xml.details_icon, 24);
        } catch (Exception e) {
        }
        // More than one folder uses the plural string. A count of 0 or 1 uses contains_one_folder,
        // with the count passed in.
        if (content.otherCacheFolderSet.size() > 1) {
            operationText.setText(getContext().getString(R.string.contains_folders, content.otherCacheFolderSet.size()));
        } else {
            operationText.setText(getContext().getString(R.string.contains_one_folder, content.otherCacheFolderSet.size()));
        }

        StringBuilder path = new StringBuilder();
        // Every folder path ends with a newline, including the last.
        for (String p : content.otherCacheFolderSet) {
            path.append(p + "\n");
        }
        ((TextView) this.findViewById(R.id.path_text)).setText(path);

        // The list starts hidden and is revealed only through the expand label.
        this.findViewById(R.id.path_layout).setVisibility(View.GONE);

        expandIcon = (ImageView) this.findViewById(R.id.expand_text);
        // The expand click is wired only when at least one folder exists. With an empty set the
        // arrow is hidden and the path list can never be opened.
        if (content.otherCacheFolderSet.size() > 0) {
            BatteryUtils.setSvg(expandIcon, context, R.xml.down_arrow_icon, 24);
            this.findViewById(R.id.expand_label).setOnClickListener(this);
        } else {
            expandIcon.setVisibility(View.GONE);
        }

        this.findViewById(R.id.cancel_button).setOnClickListener(this);
        this.findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public final void setListener(OtherFolderListener listener) {
        this.listener = listener;
    }

    public interface OtherFolderListener {
        void onCleanOtherFolder(JunkItemNode junkItem, int groupPos, int childPos);
    }
}
