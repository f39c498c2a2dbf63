/*
 * Binds a list of app entries to lock rows that show the app's icon, its title and a lock button.
 * Tapping a row flips that entry's hidden flag and reports its package to the listener through
 * addApp or removeApp. The flag is changed on the entry objects of the list passed in, so the
 * caller's list ends up holding the toggled state.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

import java.util.List;

public final class LockAppAdapter extends BaseAdapter {
    private Context context;
    private List<AppEntry> items;
    private LockToggleListener listener;
    public LockAppAdapter(Context context, List<AppEntry> items, LockToggleListener listener) {
        super();
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * A null list counts as empty, so the list view asks for no rows.
     */
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null for every position; click handling reads the row's entry from the view tag
     * instead.
     */
    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        if (convertView == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_lock_app, null);
        } else {
            view = convertView;
        }

        // A lone row shows both spacers. Otherwise the first row shows only the top spacer, the
        // last row only the bottom one, and middle rows neither. With three items, positions 0, 1
        // and 2 get top, none and bottom.
        if(getCount() == 1){
            view.findViewById(R.id.top_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
        }else{
            if(position == 0){
                view.findViewById(R.id.top_view).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bottom_view).setVisibility(View.GONE);
            }else if(position == getCount() - 1){
                view.findViewById(R.id.top_view).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
            }else{
                view.findViewById(R.id.top_view).setVisibility(View.GONE);
                view.findViewById(R.id.bottom_view).setVisibility(View.GONE);
            }
        }

        // The position is always below getCount() here, so a non-empty items list is present.
        final AppEntry appEntry = (AppEntry) items.get(position);
        ((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(
                BatteryUtils.getPackageIcon(context, appEntry.pkgName));
        ((TextView) view.findViewById(R.id.appName)).setText(appEntry.title);
        final ImageView selectBtn = (ImageView) view.findViewById(R.id.select_btn);
        selectBtn.setImageResource(appEntry.hidden ? R.drawable.app_locked : R.drawable.app_un_lock);
        // The entry is tagged on each bind, so a recycled view's handler reads the entry it is
        // showing now, not an earlier one.
        view.setTag(appEntry);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Unlocking calls removeApp and locking calls addApp. The icon swap uses the
                // captured selectBtn, which belongs to this same row view.
                AppEntry entry = (AppEntry) view.getTag();
                if (entry.hidden) {
                    selectBtn.setImageResource(R.drawable.app_un_lock);
                    entry.hidden = false;
                    listener.removeApp(entry.pkgName);
                } else {
                    selectBtn.setImageResource(R.drawable.app_locked);
                    entry.hidden = true;
                    listener.addApp(entry.pkgName);
                }
            }
        });
        return view;
    }

    public interface LockToggleListener {
        void addApp(String pkg);

        void removeApp(String pkg);
    }
}
