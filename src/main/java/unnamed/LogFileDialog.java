/*
 * Lists the log files recorded for one junk item and asks whether to clean them, using the same
 * layout as the empty-folder dialog. onCreate walks logFileSet once. It adds up each file's length
 * and joins the paths one per line, then sets the size, the paths, the file count, the logFiles
 * name label and the app name. OK passes the item and its group and child positions to the
 * listener, if one is set, and then closes.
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

public final class LogFileDialog extends Dialog implements View.OnClickListener {

    LogFileListener listener;
    private int groupPos = 0;
    private int childPos = 0;
    private JunkItemNode junkItem;
    private Context context;

    public LogFileDialog(Context context, JunkItemNode junkItem, int groupPos, int childPos) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.junkItem = junkItem;
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Only the OK and cancel ids are handled; other clicks fall through silently.
        switch (v.getId()) {
            case R.id.ok_button:
                if (listener != null) {
                    // The positions are returned as received so the caller can update the matching
                    // list row after cleaning.
                    listener.onCleanLogFile(junkItem, groupPos, childPos);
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
        // Starts at 0, so an empty logFileSet shows zero bytes and no paths.
        long _size = 0;
        String path = "";
        for (String p : content.logFileSet) {
            File f = new File(p);
            // A file that no longer exists has a File.length of 0 and does not raise the total.
            _size += f.length();
            // Each path gets its own trailing newline. For example, x.log and y.log give
            // "x.log\ny.log\n".
            path = path + p + "\n";
        }
        size.setText(Html.fromHtml(getContext().getString(R.string.size_tag, BatteryUtils.valueToDiskSize(_size))));
        ((TextView) this.findViewById(R.id.path_text)).setText(path);
        ((TextView) this.findViewById(R.id.contain_text)).setText(Html.fromHtml(getContext().getString(R.string.contains_tag,
                getContext().getString(R.string.empty_contains, content.logFileSet.size() + ""))));

        ((TextView) this.findViewById(R.id.name_text)).setText(Html.fromHtml(getContext().getString(R.string.name_tag, getContext().getString(R.string.logFiles))));
        ((TextView) this.findViewById(R.id.header_text)).setText(content.appName);
        this.findViewById(R.id.ok_button);
        this.findViewById(R.id.cancel_button).setOnClickListener(this);
        this.findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public final void setListener(LogFileListener listener) {
        this.listener = listener;
    }

    public interface LogFileListener {
        void onCleanLogFile(JunkItemNode junkItem, int groupPos, int childPos);
    }
}
