/*
 * Listens to the system's notifications and, on every post or removal, either binds to
 * PowerBatteryRemoteService (the first time) or rebuilds a filtered snapshot of the active
 * notifications and broadcasts that it is ready. The snapshot lives in the static
 * filteredNotifications list and is rebuilt by sendBroadcastToMain, which is reached from
 * notification events, from the service connection and from a list-request broadcast. A private
 * receiver registered in onCreate also handles requests to cancel one notification or all of them,
 * and onDestroy unregisters it and unbinds the service.
 */
package com.fentedex.battery.service;

import unnamed.SharedPrefsProvider;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppInfo;
import unnamed.IBatteryService;
import unnamed.NotificationDeleteInfo;

@SuppressLint("NewApi")
public class NotificationMonitorService extends NotificationListenerService {
    /**
     * Assigned a new list on each filter pass rather than cleared, so code holding the old
     * reference keeps the previous snapshot.
     */
    public static List<StatusBarNotification> filteredNotifications = new ArrayList<>();
    /**
     * Always appended to the user's filter setting, so these packages never appear in the filtered
     * list.
     */
    private final String whiteListPackages = "android,com.android.providers.contacts,com.miui.securitycenter,com.miui.home,com.miui.gallery";
    private ActionReceiver actionReceiver = new ActionReceiver();
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; checkRemoteService uses
     * null to decide whether to bind.
     */
    private IBatteryService remoteService = null;

    final class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fentedex.battery.ACTION_DELETE_NOTIFICATION")) {
                // The sender must put a NotificationDeleteInfo under "delete_notification",
                // because its fields are read without a check.
                NotificationDeleteInfo details = (NotificationDeleteInfo) intent.getSerializableExtra("delete_notification");
                deleteNotification(details.packageName, details.tag, details.id, details.key);
            } else if (intent.getAction().equals("com.fentedex.battery.ACTION_LIST_NOTIFICATION")) {
                // Lets other components ask for a fresh snapshot without waiting for a
                // notification event.
                sendBroadcastToMain();
            } else if (intent.getAction().equals("com.fentedex.battery.ACTION_DELETE_ALL_NOTIFICATION")) {
                deleteAllNotification();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fentedex.battery.ACTION_LIST_NOTIFICATION");
        filter.addAction("com.fentedex.battery.ACTION_DELETE_NOTIFICATION");
        filter.addAction("com.fentedex.battery.ACTION_DELETE_ALL_NOTIFICATION");
        if (AppInfo.getAndroidSDKVersion() >= 33) {
            // From SDK 33 the not-exported flag stops other apps from sending these actions.
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before 33 there is no not-exported flag: only senders holding this app's own
            // signature permission reach the receiver, so other apps cannot delete notifications.
            registerReceiver(actionReceiver, filter, "com.fentedex.battery.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(actionReceiver);
            // A non-null remoteService means the bind completed, so there is a connection to
            // release.
            if (remoteService != null) {
                unbindService(remoteConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Tells listeners in the app that notification access is now active.
        sendBroadcast(new Intent("notification_open"));
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        // Posts and removals both change the active set, so each triggers the same refresh path.
        checkRemoteService();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        checkRemoteService();
    }

    // Keeps only titled notifications whose package is neither user-filtered nor a system package
    public void filterNotification(StatusBarNotification[] arr) {
        // For example, a setting of "com.a," plus the built-in list splits into "com.a",
        // "android", "com.android.providers.contacts" and so on; an empty setting leaves only the
        // built-in packages.
        String filterApps = SharedPrefsProvider.getLocalSettingShared(this).getString("notification_filter_app", "");
        filterApps += whiteListPackages;
        String[] apps = filterApps.split(",");
        filteredNotifications = new ArrayList<>();
        if (arr != null) {
            for (StatusBarNotification statusBarNotification : arr) {
                try {
                    Boolean isContain = false;
                    Bundle extras = statusBarNotification.getNotification().extras;
                    String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
                    // Notifications with a null or empty title are dropped, and package names are
                    // compared without regard to case.
                    if (notificationTitle != null && !"".equals(notificationTitle) && !"android".equalsIgnoreCase(statusBarNotification.getPackageName())) {
                        for (String packageName : apps) {
                            if (packageName.equalsIgnoreCase(statusBarNotification.getPackageName())) {
                                isContain = true;
                                break;
                            }
                        }
                        if (!isContain) {
                            filteredNotifications.add(statusBarNotification);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void checkRemoteService() {
        if (remoteService == null) {
            // On the first event only the bind happens; the refresh then runs from
            // onServiceConnected.
            bindService(new Intent(this, PowerBatteryRemoteService.class), remoteConnection, Context.BIND_AUTO_CREATE);
        } else {
            sendBroadcastToMain();
        }
    }

    public void sendBroadcastToMain() {
        try {
            StatusBarNotification[] currentFilteredNotifications = getActiveNotifications();
            filterNotification(currentFilteredNotifications);
            // Receivers of this action can read filteredNotifications, which was replaced just
            // before.
            sendBroadcast(new Intent("com.fentedex.battery.ACTION_GET_NOTIFICATION_COMPLETE"));
        } catch (Exception | Error e) {
        }
    }

    public void deleteAllNotification() {
        cancelAllNotifications();
    }

    public void deleteNotification(String pkg, String tag, int id, String key) {
        // From SDK 21 the notification key alone identifies it; older releases need package, tag
        // and id.
        if (AppInfo.getAndroidSDKVersion() >= 21)
            cancelNotification(key);
        else
            cancelNotification(pkg, tag, id);
    }

    private ServiceConnection remoteConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IBatteryService.BatteryServiceStub.asInterface(service);
            // Binding was started by a notification event, so the refresh it deferred runs here.
            sendBroadcastToMain();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next notification event bind again.
            remoteService = null;
        }
    };

}
