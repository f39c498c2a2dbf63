/*
 * Lists the empty folders recorded for one junk item and asks whether to clean them. onCreate
 * walks the item's emptyFolderSet once. It sums each path's File.length and joins the paths one
 * per line, then fills in the size, the path list, the folder count and a fixed name label.
 * Confirming hands the item and its group and child positions to the listener, then closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;

import java.io.File;

public final class EmptyFolderDialog extends Dialog implements View.OnClickListener {

    EmptyFolderListener listener;
    private int groupPos = 0;
    private int childPos = 0;
    private JunkItemNode junkItem;
    private Context context;

    public EmptyFolderDialog(Context context, JunkItemNode junkItem, int groupPos, int childPos) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.junkItem = junkItem;
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // There is no default branch, so clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.ok_button:
                if (listener != null) {
                    // The group and child positions are passed back unchanged so the caller can
                    // find the row it opened this dialog for.
                    listener.onCleanEmptyFolder(junkItem, groupPos, childPos);
                }
                this.dismiss();
                break;
            case R.id.cancel_button:
                this.dismiss();
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_junk_empty_folder);
        JunkListModel content = junkItem.getContent();

        TextView size = (TextView) this.findViewById(R.id.size_text);
        // Starts at 0, so an empty set shows a size of zero and an empty path list.
        long _size = 0;
        String path = "";
        for (String p : content.emptyFolderSet) {
            File f = new File(p);
            // File.length returns 0 for a path that no longer exists, so such a folder adds
            // nothing to the total.
            _size += f.length();
            // Each path is followed by a newline, the last one included. For example, folders a
            // and b give "a\nb\n".
            path = path + p + "\n";
        }
        // The size text goes through Html.fromHtml, so markup in the size_tag string is rendered
        // as styling.
        size.setText(Html.fromHtml(getContext().getString(R.string.size_tag, BatteryUtils.valueToDiskSize(_size))));
        ((TextView) this.findViewById(R.id.path_text)).setText(path);
        ((TextView) this.findViewById(R.id.contain_text)).setText(Html.fromHtml(getContext().getString(R.string.contains_tag,
                getContext().getString(R.string.empty_contains, content.emptyFolderSet.size() + ""))));

        ((TextView) this.findViewById(R.id.name_text)).setText(Html.fromHtml(getContext().getString(R.string.name_tag, getContext().getString(R.string.empty_folder))));
        ((TextView) this.findViewById(R.id.header_text)).setText(content.appName);
        this.findViewById(R.id.cancel_button).setOnClickListener(this);
        this.findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public final void setListener(EmptyFolderListener listener) {
        this.listener = listener;
    }

    public interface EmptyFolderListener {
        void onCleanEmptyFolder(JunkItemNode junkItem, int groupPos, int childPos);
    }
}
