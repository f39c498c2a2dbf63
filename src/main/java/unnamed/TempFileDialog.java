/*
 * Lists the temporary files recorded for one junk item and asks whether to clean them, using the
 * empty-folder layout. onCreate goes through tempFileSet once, adding up File.length and joining
 * the paths with newlines. It then sets the size, the path list, the file count, the tempFiles
 * name label and the app name. OK hands the item and its group and child positions to the
 * listener, if set, and closes.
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

public final class TempFileDialog extends Dialog implements View.OnClickListener {

    TempFileListener listener;
    private int groupPos = 0;
    private int childPos = 0;
    private JunkItemNode junkItem;
    private Context context;

    public TempFileDialog(Context context, JunkItemNode junkItem, int groupPos, int childPos) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.junkItem = junkItem;
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Only the OK and cancel ids are handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.ok_button:
                if (listener != null) {
                    // The positions are passed through unchanged so the caller can find the tapped
                    // row.
                    listener.onCleanTempFile(junkItem, groupPos, childPos);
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
        // Starts at 0, so an empty tempFileSet shows zero bytes and an empty path list.
        long _size = 0;
        String path = "";
        for (String p : content.tempFileSet) {
            File f = new File(p);
            // A path that no longer exists has a File.length of 0 and does not change the total.
            _size += f.length();
            // Each path ends with a newline. For example, t1 and t2 give "t1\nt2\n".
            path = path + p + "\n";
        }
        size.setText(Html.fromHtml(getContext().getString(R.string.size_tag, BatteryUtils.valueToDiskSize(_size))));
        ((TextView) this.findViewById(R.id.path_text)).setText(path);
        ((TextView) this.findViewById(R.id.contain_text)).setText(Html.fromHtml(getContext().getString(R.string.contains_tag,
                getContext().getString(R.string.empty_contains, content.tempFileSet.size() + ""))));

        ((TextView) this.findViewById(R.id.name_text)).setText(Html.fromHtml(getContext().getString(R.string.name_tag, getContext().getString(R.string.tempFiles))));
        ((TextView) this.findViewById(R.id.header_text)).setText(content.appName);
        this.findViewById(R.id.cancel_button).setOnClickListener(this);
        this.findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public final void setListener(TempFileListener listener) {
        this.listener = listener;
    }

    public interface TempFileListener {
        void onCleanTempFile(JunkItemNode junkItem, int groupPos, int childPos);
    }
}
