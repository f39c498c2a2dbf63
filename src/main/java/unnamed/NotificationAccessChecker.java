/*
 * A fragment that talks to NotificationMonitorService only through broadcasts and its static list.
 * On creation it registers for the list-complete broadcast and, with access, asks for a list; each
 * reply rebuilds the notifications list from the service's filtered set and refreshes
 * NotificationListAdapter2. Back goes to the owner's PageCallback and delete-all is broadcast to
 * the service. init is meant to run before the view is created; otherwise the host activity is
 * used and back does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ListView;

import com.fentedex.battery.R;
import com.fentedex.battery.service.NotificationMonitorService;
import com.fentedex.battery.view.ScreenLockNotificationView;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications page of the charging screens (the page right of the charging page). With
 * notification access it lists what NotificationMonitorService filtered, refreshed on each
 * ACTION_GET_NOTIFICATION_COMPLETE; without it, one row that opens the access settings.
 */
public class NotificationAccessChecker extends Fragment implements NotificationCallback {

    /**
     * Implemented by the owner to leave this page; called when back is tapped.
     */
    public interface PageCallback {
        void goBack();
    }

    private Activity activity;
    private PageCallback callback;
    private View rootView;
    private View settingView;
    private NotificationListAdapter2 adapter;
    /**
     * Shared with the adapter, so changes here only show after notifyDataSetChanged.
     */
    private final List<NotificationItem> notifications = new ArrayList<>();
    /**
     * Stops cancelBroadcastReceiver from unregistering twice.
     */
    private boolean receiverRegistered = false;

    private final BroadcastReceiver listReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    /** Whether this app's notification listener has been granted access. */
    public static boolean isEnabled(Context context) {
        return AppUtils2.isPermissionEnabled(context);
    }

    public void init(Activity activity, PageCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }
        // Inflated without a parent, so no layout params from the container are applied.
        rootView = inflater.inflate(R.layout.screen_lock_notification, null);
        settingView = rootView.findViewById(R.id.nogification_setting);
        rootView.findViewById(R.id.notification_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationComeback();
            }
        });
        rootView.findViewById(R.id.delete_all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.sendBroadcast(new Intent("com.fentedex.battery.ACTION_DELETE_ALL_NOTIFICATION"));
            }
        });
        adapter = new NotificationListAdapter2(activity, notifications, this);
        ((ListView) rootView.findViewById(R.id.notificationList)).setAdapter(adapter);

        // Registered before the list request goes out, so the reply cannot arrive unheard.
        IntentFilter filter = new IntentFilter("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE");
        activity.registerReceiver(listReceiver, filter);
        receiverRegistered = true;
        if (isEnabled(activity)) {
            // With access the settings icon shows and a list is requested; the answer comes back
            // through listReceiver.
            settingView.setVisibility(View.VISIBLE);
            activity.sendBroadcast(new Intent("com.fentedex.battery.ACTION_LIST_NOTIFICATION"));
        } else {
            settingView.setVisibility(View.GONE);
            // A marker item with isSettings set stands for the whole list until access is granted.
            NotificationItem settingsItem = new NotificationItem();
            settingsItem.setIsSettings(true);
            notifications.add(settingsItem);
            adapter.notifyDataSetChanged();
        }
        return rootView;
    }

    private void refreshList() {
        notifications.clear();
        // Walks a copy of the service's static list; entries buildNotificationItem turns into null
        // are dropped.
        for (StatusBarNotification sbn : new ArrayList<>(NotificationMonitorService.filteredNotifications)) {
            NotificationItem item = ScreenLockNotificationView.buildNotificationItem(sbn);
            if (item != null) {
                notifications.add(item);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Turns the settings icon once, to point the user at the per-app filter. */
    public void animationSettingsIcon() {
        // Only when the icon is visible, that is when access was granted.
        if (settingView != null && settingView.getVisibility() == View.VISIBLE) {
            // One full turn about the view's centre in 800 ms.
            RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(800);
            settingView.startAnimation(rotate);
        }
    }

    /** This page shows no ad of its own. */
    public void getPriorityAd() {
    }

    /**
     * A second call does nothing; an error while unregistering is printed, not thrown.
     */
    public void cancelBroadcastReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            try {
                activity.unregisterReceiver(listReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        cancelBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void unLock() {
    }

    @Override
    public void notificationComeback() {
        if (callback != null) {
            callback.goBack();
        }
    }

    @Override
    public void updateNotificationNum(int notificationNum) {
    }

    @Override
    public void gotoNotification() {
    }
}
