/*
 * Renders a sectioned list in which category entries act as headers and app entries act as
 * lockable rows, inflating a new view for every position. Tapping an app row toggles its hidden
 * flag and reports the package to the listener. For priority-4 entries, locking goes through a
 * ConfirmAppDialog while no "locker_email" preference is stored, and the dialog's ok callback
 * performs the lock. Category rows with priority 5 show an email hint under the same no-email
 * condition. The dialog receives whatever service setmRemoteService last stored, which is null if
 * it was never called.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;

import java.util.List;

public final class LockAppListAdapter extends BaseAdapter {
    private List<AppEntry> appList;
    private Context context;
    private LayoutInflater inflater;
    private LockActionListener listener;
    private IBatteryService remoteService;

    public LockAppListAdapter(Context mcontext, List<AppEntry> mlist, LockActionListener mLockActionListener) {
        context = mcontext;
        appList = mlist;
        listener = mLockActionListener;
        inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Callback handed to ConfirmAppDialog. cancel leaves the entry unlocked, and ok does exactly
     * what a direct lock does: it sets hidden, swaps the icon of the row that opened the dialog,
     * and calls addApp.
     */
    private ConfirmAppDialog.EamilDialogCallback lockListener = new ConfirmAppDialog.EamilDialogCallback() {
        @Override
        public final void cancel() {

        }

        @Override
        public final void ok(AppEntry app, ImageView selectBtn) {
            app.hidden = true;
            selectBtn.setImageResource(R.drawable.app_locked);
            listener.addApp(app.pkgName);
        }
    };

    /**
     * Inflates a fresh row on every call rather than reusing convertView. isLastItem shows the
     * bottom spacer, which closes the run of apps before the next header or the end of the list.
     */
    public final View getAppView(AppEntry appEntry, boolean isLastItem) {
        final View view = inflater.inflate(R.layout.item_lock_app, null);
        ((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(
                BatteryUtils.getPackageIcon(context, appEntry.pkgName));
        ((TextView) view.findViewById(R.id.appName)).setText(appEntry.title);
        final ImageView selectBtn = (ImageView) view.findViewById(R.id.select_btn);
        selectBtn.setImageResource(appEntry.hidden ? R.drawable.app_locked : R.drawable.app_un_lock);
        if(isLastItem){
            view.findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.bottom_view).setVisibility(View.GONE);
        }

        view.setTag(appEntry);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppEntry app = (AppEntry) view.getTag();
                // Priority-4 apps need a stored email before they lock directly; unlocking them
                // never asks.
                if (app.priority == 4) {
                    if (app.hidden) {
                        app.hidden = false;
                        selectBtn.setImageResource(R.drawable.app_un_lock);
                        listener.removeApp(app.pkgName);
                    } else {
                        // The preference is read on each click, and the empty default makes an
                        // unset value open the dialog too.
                        String email = LockerPreferences.getLocalSettingShared(context).getString("locker_email", "");
                        if (TextUtils.isEmpty(email)) {
                            // The dialog changes nothing itself; the row stays unlocked until
                            // lockListener.ok runs.
                            new ConfirmAppDialog(context, lockListener, app, selectBtn, remoteService).show();
                        } else {
                            app.hidden = true;
                            selectBtn.setImageResource(R.drawable.app_locked);
                            listener.addApp(app.pkgName);
                        }
                    }
                } else {
                    if (app.hidden) {
                        app.hidden = false;
                        selectBtn.setImageResource(R.drawable.app_un_lock);
                        listener.removeApp(app.pkgName);
                    } else {
                        app.hidden = true;
                        selectBtn.setImageResource(R.drawable.app_locked);
                        listener.addApp(app.pkgName);
                    }
                }
            }
        });
        return view;
    }

    /**
     * A null list yields zero rows.
     */
    public final int getCount() {
        return appList == null ? 0 : appList.size();
    }

    /**
     * Returns null for every position; rows are built straight from appList in getView.
     */
    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        // The type of each entry decides the layout: apps get an app row and anything else gets a
        // category row.
        AppEntry entry = appList.get(position);
        if (entry.isApp()) {
            // Example with [header, A, B, header, C]: A's next entry is B, an app, so A gets no
            // bottom spacer. B's next entry is a header and C is at the end, so both B and C get
            // it.
            int nextIndex = position + 1;
            // the bottom view is shown on the last app of a group
            if (nextIndex != getCount() && (nextIndex >= getCount() || appList.get(nextIndex).isApp())) {
                view = getAppView(entry, false);
            } else {
                view = getAppView(entry, true);
            }
        } else {
            // Only a header at position 0 shows the blank top spacer.
            if (position == 0) {
                view = getCategoryView(entry, true);
            } else {
                view = getCategoryView(entry, false);
            }
        }
        return view;
    }

    public final View getCategoryView(AppEntry appEntry, boolean isFirst) {
        View view = inflater.inflate(R.layout.item_lock_category, null);
        if(isFirst){
            view.findViewById(R.id.v_blank_header).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.v_blank_header).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.category_name)).setText(appEntry.title);
        // The email hint is decided on each bind from the current preference, so it follows a
        // newly saved email the next time the list redraws.
        if (appEntry.priority == 5) {
            String email = LockerPreferences.getLocalSettingShared(context).getString("locker_email", "");
            if (TextUtils.isEmpty(email)) {
                view.findViewById(R.id.email_name).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.email_name).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.email_name).setVisibility(View.GONE);
        }
        return view;
    }
    /**
     * Only dialogs opened after this call receive the new service.
     */
    public final void setmRemoteService(IBatteryService iBatteryService) {
        remoteService = iBatteryService;
    }

    public interface LockActionListener {
        void addApp(String pkg);

        void removeApp(String pkg);
    }
}
