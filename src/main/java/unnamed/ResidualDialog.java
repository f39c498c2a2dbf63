/*
 * Asks whether to clean the files left behind for one junk item. onCreate shows the app name as
 * the header and inside the HTML residual_dialog_content sentence, then the item's stored size and
 * its residualPathList, one path per line. OK passes the item and its group and child positions to
 * the listener, if one is set, and then closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class ResidualDialog extends Dialog implements View.OnClickListener {
    ResidualListener listener;
    private int groupPos = 0;
    private int childPos = 0;
    private JunkItemNode junkItem;
    private Context context;

    public ResidualDialog(Context context, JunkItemNode junkItem, int groupPos, int childPos) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.junkItem = junkItem;
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Only the OK and cancel ids are handled; other clicks are ignored.
        switch (v.getId()) {
            case R.id.ok_button:
                if (listener != null) {
                    // The positions go back unchanged so the caller can remove or update the right
                    // row.
                    listener.onCleanResidual(junkItem, groupPos, childPos);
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
        setContentView(R.layout.dialog_junk_residual);
        JunkListModel content = junkItem.getContent();

        ((TextView) this.findViewById(R.id.header_text)).setText(content.appName);
        ((TextView) this.findViewById(R.id.content_text)).setText(Html.fromHtml(getContext().getString(R.string.residual_dialog_content, content.appName)));
        ((TextView) this.findViewById(R.id.size_text)).setText(getContext().getString(R.string.size_content, BatteryUtils.valueToDiskSize(content.size)));
        TextView path = (TextView) this.findViewById(R.id.path_text);
        StringBuilder sbPath = new StringBuilder();
        // Each path gets a trailing newline. An empty list leaves the path text empty.
        for (String p : junkItem.getContent().residualPathList) {
            sbPath.append(p + "\n");
        }
        path.setText(sbPath);
        this.findViewById(R.id.ok_button).setOnClickListener(this);
        this.findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    public final void setListener(ResidualListener listener) {
        this.listener = listener;
    }

    public interface ResidualListener {
        void onCleanResidual(JunkItemNode junkItem, int groupPos, int childPos);
    }
}
