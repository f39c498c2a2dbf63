package com.fentedex.battery.charging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.QuickChargingActivity;
import com.fentedex.battery.activity.QuickChargingNewActivity;
import com.fentedex.battery.service.NotificationMonitorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 32: with notification access granted, the charging screen's notifications page lists the
 * status-bar notifications NotificationMonitorService filtered, and clears one on request.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingNotificationsTest {

    @Before
    public void resetSharedState() {
        TestState.reset();
    }

    @Test
    public void chargingScreenListsAndClearsNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        ChargingScreenTest.startRemoteService(app);
        NotificationMonitorService monitor = Robolectric.buildService(NotificationMonitorService.class).create().get();
        Notification message = new Notification.Builder(app, "chat").setSmallIcon(R.drawable.app_logo)
                .setContentTitle("Dinner at 8").setContentText("See you there").build();
        shadowOf(monitor).addActiveNotification("com.example.chat", 7, message);

        QuickChargingActivity screen = Robolectric.buildActivity(QuickChargingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.notificationList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dinner at 8", ((TextView) row.findViewById(R.id.notification_title)).getText().toString());

        row.findViewById(R.id.delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, monitor.getActiveNotifications().length);
    }

    /** The per-app filter set on the charging screen's notification page hides that app; clear-all clears all. */
    @Test
    public void filteredAppIsHiddenAndClearAllClearsEverything() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.example.shop";
        shop.applicationInfo = new ApplicationInfo();
        shop.applicationInfo.packageName = shop.packageName;
        shadowOf(app.getPackageManager()).installPackage(shop);
        ChargingScreenTest.startRemoteService(app);
        NotificationMonitorService monitor = Robolectric.buildService(NotificationMonitorService.class).create().get();
        shadowOf(monitor).addActiveNotification("com.example.chat", 7, new Notification.Builder(app, "chat")
                .setSmallIcon(R.drawable.app_logo).setContentTitle("Dinner at 8").build());
        shadowOf(monitor).addActiveNotification("com.example.shop", 8, new Notification.Builder(app, "shop")
                .setSmallIcon(R.drawable.app_logo).setContentTitle("Sale").build());

        QuickChargingNewActivity themed = Robolectric.buildActivity(QuickChargingNewActivity.class).setup().get();
        View setting = themed.findViewById(R.id.nogification_setting);
        GridView apps = (GridView) themed.findViewById(R.id.apps);
        TestState.waitFor(() -> themed.findViewById(R.id.apps_setting_layout).getVisibility() == View.VISIBLE, () -> {
            Thread.sleep(20); // the installed apps load in the background
            shadowOf(Looper.getMainLooper()).idle();
            setting.performClick();
        });
        int at = -1;
        String label = app.getPackageManager().getApplicationLabel(shop.applicationInfo).toString();
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (label.equals(((TextView) apps.getAdapter().getView(i, null, apps).findViewById(R.id.app_name)).getText().toString())) {
                at = i;
            }
        }
        apps.performItemClick(apps.getAdapter().getView(at, null, apps), at, at);
        themed.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        QuickChargingActivity screen = Robolectric.buildActivity(QuickChargingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.notificationList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dinner at 8", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.notification_title)).getText().toString());

        screen.findViewById(R.id.delete_all_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, monitor.getActiveNotifications().length);
    }

    /** Below Android 13, another app's clear-all broadcast clears nothing; the app's own still does. */
    @Test
    public void belowAndroid13OtherAppsCannotClearNotifications() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            NotificationMonitorService monitor = Robolectric.buildService(NotificationMonitorService.class).create().get();
            shadowOf(monitor).addActiveNotification("com.example.chat", 7, new Notification.Builder(app, "chat")
                    .setSmallIcon(R.drawable.app_logo).setContentTitle("Dinner at 8").build());
            PackageInfo other = new PackageInfo();
            other.packageName = "com.example.other";
            other.applicationInfo = new ApplicationInfo();
            other.applicationInfo.packageName = other.packageName;
            shadowOf(app.getPackageManager()).installPackage(other);
            Intent clearAll = new Intent("com.fentedex.battery.ACTION_DELETE_ALL_NOTIFICATION");
            app.createPackageContext(other.packageName, 0).sendBroadcast(clearAll);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, monitor.getActiveNotifications().length);

            app.sendBroadcast(clearAll);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, monitor.getActiveNotifications().length);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
