/*
 * Shows a confirmation dialog for one cache entry of a junk item: the app icon, the cache name,
 * its size and at most maxPathCount of its paths. The group, child and sub positions given to the
 * constructor are not used for display. They are handed back unchanged, with the item and cache
 * info, to the listener when the user confirms, so the caller can find the entry in its nested
 * list. Set the listener before the user can tap OK; with no listener, OK only closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

public final class CacheDetailDialog extends Dialog implements View.OnClickListener {

    CacheDetailListener listener;
    /**
     * Caps the listed paths: with 120 paths only the first 50 are shown. It is read only in
     * onCreate, so changing it after the dialog is first shown does not change the text already
     * built.
     */
    int maxPathCount = 50;
    private int groupPos = 0;
    private int childPos = 0;
    private int subPos = 0;
    private JunkItemNode junkItem;
    private CacheInfo cacheInfo;
    private Context context;

    public CacheDetailDialog(Context context, JunkItemNode junkItem, CacheInfo info, int groupPos, int childPos, int subPos) {
        super(context, R.style.ProcessCleanDialog);
        // A transparent window background means only what the layout draws is visible, not the
        // window's default background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.junkItem = junkItem;
        this.cacheInfo = info;
        this.groupPos = groupPos;
        this.childPos = childPos;
        this.subPos = subPos;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // Any view other than the two buttons is ignored by the default branch.
        switch (v.getId()) {
            case R.id.ok_button:
                if (listener != null) {
                    // The positions are returned exactly as the constructor received them.
                    listener.onCleanCacheDetail(junkItem, cacheInfo, groupPos, childPos, subPos);
                }
                // The dialog closes whether or not a listener was set.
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
        setContentView(R.layout.dialog_junk_cache_regex_detail);

        ImageView junk_app_icon = (ImageView) this.findViewById(R.id.junk_app_icon);
        // If no icon is returned for the package name, the platform's default app icon is shown.
        Drawable drawable = BatteryUtils.getPackageIcon(getContext(), junkItem.getContent().packageName);
        if (drawable != null) {
            junk_app_icon.setImageDrawable(drawable);
        } else {
            junk_app_icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        ((TextView) this.findViewById(R.id.header_text)).setText(cacheInfo.name);
        ((TextView) this.findViewById(R.id.size_text)).setText(getContext().getString(R.string.size_content, BatteryUtils.valueToDiskSize(cacheInfo.size)));
        TextView path = (TextView) this.findViewById(R.id.path_text);
        path.setVisibility(View.VISIBLE);
        // This counts entries in pathList, including null ones, so the loop below bounds its
        // indices by the real list size.
        int max = cacheInfo.pathList.size();

        // Clamps the count to maxPathCount so a long list cannot produce huge text. For example, a
        // size of 80 becomes 50 and a size of 3 stays 3.
        if (max > maxPathCount) {
            max = maxPathCount;
        }
        StringBuilder sbPath = new StringBuilder();
        for (int i = 0; i < max; i++) {
            String p = cacheInfo.pathList.get(i);
            // Null entries are skipped but still count toward the cap, so fewer than max lines may
            // appear.
            if (p != null)
                sbPath.append(p + "\n");
        }
        // Every path, including the last, ends with a newline before it is put into the
        // apk_detail_path format string.
        path.setText(getContext().getString(R.string.apk_detail_path, sbPath));
        this.findViewById(R.id.cancel_button).setOnClickListener(this);
        this.findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public final void setListener(CacheDetailListener listener) {
        this.listener = listener;
    }

    public interface CacheDetailListener {
        void onCleanCacheDetail(JunkItemNode junkItem, CacheInfo info, int groupPos, int childPos, int subPos);
    }
}
