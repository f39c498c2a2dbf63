/*
 * Shows one cache entry of a junk item, namely its icon, name, formatted size and path, and on ok
 * hands the junk item, the CacheInfo and three indices to the CacheCleanListener before
 * dismissing. The indices are never read here; they are only stored and passed back unchanged. The
 * listener is set through setListener and may be left null, in which case ok only dismisses.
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

public final class JunkCacheDetailDialog extends Dialog implements View.OnClickListener {
    private CacheInfo cacheInfo;
    private int firstIndex = 0;
    CacheCleanListener listener;
    private Context context = null;
    private int secondIndex = 0;
    private int thirdIndex = 0;
    private JunkItemNode junkItem;

    public interface CacheCleanListener {
        void onCleanCacheDetail(JunkItemNode junkItemNode, CacheInfo cacheInfo2, int i, int i2, int i3);
    }

    public JunkCacheDetailDialog(Context context2, JunkItemNode myJunkItem, CacheInfo myCacheInfo, int myFirstIndex, int mySecondIndex, int myThirdIndex) {
        super(context2, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        junkItem = myJunkItem;
        cacheInfo = myCacheInfo;
        firstIndex = myFirstIndex;
        secondIndex = mySecondIndex;
        thirdIndex = myThirdIndex;
        context = context2;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                if (listener != null) {
                    listener.onCleanCacheDetail(junkItem, cacheInfo, firstIndex, secondIndex, thirdIndex);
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
        setContentView(R.layout.dialog_junk_cache_detail);
        ImageView iconView = (ImageView) findViewById(R.id.junk_app_icon);
        Context iconContext;
        String iconPackage;
        // When the junk item's systemType is 1, the icon comes from the cache entry's package;
        // otherwise it comes from the junk item's package. Both branches use getContext().
        if (junkItem.getContent().systemType == 1) {
            iconContext = getContext();
            iconPackage = cacheInfo.packageName;
        } else {
            iconContext = getContext();
            iconPackage = junkItem.getContent().packageName;
        }
        // A null icon falls back to the platform's default app icon, so the view is never left
        // empty.
        Drawable appIcon = BatteryUtils.getPackageIcon(iconContext, iconPackage);
        if (appIcon != null) {
            iconView.setImageDrawable(appIcon);
        } else {
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        ((TextView) findViewById(R.id.header_text)).setText(cacheInfo.name);
        ((TextView) findViewById(R.id.size_text)).setText(getContext().getString(R.string.size_content, BatteryUtils.valueToDiskSize(cacheInfo.size)));
        TextView pathText = (TextView) findViewById(R.id.path_text);
        // 0 is View.VISIBLE; the path is shown through the apk_detail_path format string with the
        // path as its argument.
        pathText.setVisibility(0);
        pathText.setText(getContext().getString(R.string.apk_detail_path, cacheInfo.path));
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    public final void setListener(CacheCleanListener ls) {
        listener = ls;
    }
}
