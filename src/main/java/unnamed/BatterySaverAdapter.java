/*
 * Feeds a grid of apps, each shown only by its icon, from a list the caller supplies. Tapping a
 * cell opens a BatterySaverDialog for that item, at most once per second across the whole grid.
 * The dialog gets whiteListCallback, which removes the item from the list, passes its package name
 * to any registered WhiteListListener and redraws the grid. The list is kept by reference, so
 * removals and recycle() also change the caller's list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatterySaverActivity;

import java.util.List;

public final class BatterySaverAdapter extends BaseAdapter {

    private List<AppPowerItem> items;
    private Context context;
    private IBatteryService actionHandler;
    private BatterySaverActivity.WhiteListListener whiteListListener;
    /**
     * Time in milliseconds of the last tap that opened a dialog. One value serves every cell, so a
     * second tap anywhere in the grid within 1000 ms is ignored.
     */
    private long lastClickTime = 0;

    public BatterySaverAdapter(Context context, List<AppPowerItem> items, IBatteryService actionHandler) {
        this.context = context;
        this.items = items;
        this.actionHandler = actionHandler;
        this.lastClickTime = 0;
    }

    @Override
    public final int getCount() {
        if (items == null) return 0;
        else return items.size();
    }

    @Override
    public final Object getItem(int position) {
        if (items == null) return null;
        else return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final View getView(final int position, View view, ViewGroup viewgroup) {
        // Only the icon is bound, so a recycled view is reused as it is. A new view is inflated
        // with no parent.
        if (view == null) view = ((LayoutInflater) viewgroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.buttery_saver_gridview_item, null);
        Object obj = getItem(position);
        ImageView imageview = (ImageView) view.findViewById(R.id.grid_icon);
        AppPowerItem info = (AppPowerItem) obj;

        // A loaded icon is cached on the item, so later binds skip the package lookup. If the
        // lookup returns null, the default system icon is shown and the lookup runs again on the
        // next bind.
        if (info.icon == null) info.icon = BatteryUtils.getPackageIcon(context, info.packageName);

        if (info.icon != null) {
            imageview.setImageDrawable(info.icon);
        } else {
            imageview.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        // The click handler reads the item back from the tag of the clicked view, so a recycled
        // cell opens the item it shows now.
        view.setTag(info);
        view.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // No dialog is opened while the hosting activity is finishing.
                if (context instanceof  Activity) {
                    if (((Activity)context).isFinishing()) return;
                }
                // Example: a tap at 5000 ms after one at 4500 ms is dropped because the gap is
                // 500. A tap at 5600 ms opens the dialog and becomes the new reference time.
                if(System.currentTimeMillis() - lastClickTime > 1000L){
                    lastClickTime =System.currentTimeMillis();
                    final AppPowerItem appInfo = (AppPowerItem) view.getTag();
                    BatterySaverDialog dialog = new BatterySaverDialog(context, appInfo, actionHandler);
                    dialog.show();
                    dialog.setListener(whiteListCallback);
                }
            }
        });
        return view;
    }

    /**
     * Empties the shared list in place without notifying the view, so callers refresh the list
     * themselves if it is still displayed.
     */
    public void recycle(){
        if (items != null)
            items.clear();
    }

    public void setWhiteListener(BatterySaverActivity.WhiteListListener listener){
        this.whiteListListener = listener;
    }

    /**
     * The dialog calls this to remove the item. remove(Object) matches with equals(), so the right
     * cell goes only if AppPowerItem equality finds it. The listener is told the package name
     * before the grid redraws.
     */
    private BatterySaverDialog.ItemDeleteListener whiteListCallback = new BatterySaverDialog.ItemDeleteListener() {
        @Override
        public void delItem(AppPowerItem item) {
            items.remove(item);

            if(BatterySaverAdapter.this.whiteListListener != null){
                BatterySaverAdapter.this.whiteListListener.onWhiteListAdd(item.packageName);
            }
            BatterySaverAdapter.this.notifyDataSetChanged();
        }
    };
}
