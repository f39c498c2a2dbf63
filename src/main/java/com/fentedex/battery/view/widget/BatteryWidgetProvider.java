/*
 * Drives a home-screen quick-settings widget with icons for airplane mode, Bluetooth, brightness,
 * GPS, ringer, rotation, screen timeout, vibrate and Wi‑Fi, plus a count badge, and turns taps on
 * it into setting changes. Every path builds or reuses one static RemoteViews, paints each toggle
 * icon from the state DeviceUtils reports, then hands the views to AppWidgetManager. onReceive
 * handles both system state broadcasts and the widget's own tap actions and changes the matching
 * setting. It then ends by calling onUpdate, which attaches a PendingIntent to each button and
 * pushes the views to every placed instance of this provider. The badge count is kept in a static
 * field so it survives the views being rebuilt.
 */
package com.fentedex.battery.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatterySaverActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import unnamed.AliveTracker;
import unnamed.DeviceUtils;
import unnamed.SharedPrefsProvider;

/**
 * Receives widget lifecycle callbacks and the broadcasts tested in onReceive; all methods share
 * the two static fields, so whichever call last replaced remoteViews decides what the next
 * updateAppWidget call shows.
 */
public class BatteryWidgetProvider extends AppWidgetProvider {

    /**
     * Shared view description for every widget instance; it stays null until onEnabled, onReceive
     * or onUpdate first builds it, and refushShortCutBadge assumes it is already set.
     */
    private static RemoteViews remoteViews;

    /**
     * Last badge number passed to refushShortCutBadge, reapplied by onReceive after it rebuilds
     * remoteViews; it lives only as long as the process and starts at 0.
     */
    private static int badgeCount;

    /**
     * Like the other init methods, this only records an image change on the given RemoteViews;
     * nothing reaches the screen until updateAppWidget pushes the views.
     */
    public void initAirPlan(RemoteViews remoteViews, Context context) {
        boolean mode = DeviceUtils.getAirplaneMode(context);
        if (mode) {
            remoteViews.setImageViewResource(R.id.widget_airplan_image, R.drawable.settings_app_airplan_on);
        } else {
            remoteViews.setImageViewResource(R.id.widget_airplan_image, R.drawable.settings_app_airplan_off);
        }
    }

    /**
     * Reads the adapter state through DeviceUtils without using the passed context.
     */
    public void initBlueTooth(RemoteViews remoteViews, Context context) {
        if (DeviceUtils.getBluetoothStatus()) {
            remoteViews.setImageViewResource(R.id.widget_bluetooth_image, R.drawable.settings_app_bluetooth_on);
        } else {
            remoteViews.setImageViewResource(R.id.widget_bluetooth_image, R.drawable.settings_app_bluetooth_off);
        }
    }

    /**
     * Auto mode wins over the level; otherwise the level from GetLightness picks low below 70, mid
     * from 70 to 229 and high from 230 up, so 127 shows mid and 255 shows high.
     */
    public void initBrightness(RemoteViews remoteViews, Context context) {
        int ligh = DeviceUtils.GetLightness(context);
        if (DeviceUtils.isAutoBrightness(context)) {
            remoteViews.setImageViewResource(R.id.widget_brightness_image, R.drawable.settings_app_screen_auto);
        } else {
            if (ligh < 70) {
                remoteViews.setImageViewResource(R.id.widget_brightness_image, R.drawable.settings_app_screen_low);
            } else if (ligh >= 70 && ligh < 230) {
                remoteViews.setImageViewResource(R.id.widget_brightness_image, R.drawable.settings_app_screen_mid);
            } else {
                remoteViews.setImageViewResource(R.id.widget_brightness_image, R.drawable.settings_app_screen_high);
            }
        }
    }

    public void initGPS(RemoteViews remoteViews, Context context) {
        boolean status = DeviceUtils.getGpsState(context);
        if (status) {
            remoteViews.setImageViewResource(R.id.widget_gps_image, R.drawable.settings_app_gps_on);
        } else {
            remoteViews.setImageViewResource(R.id.widget_gps_image, R.drawable.settings_app_gps_off);
        }
    }

    public void initRing(RemoteViews remoteViews, Context context) {
        boolean status = DeviceUtils.getRingStatus(context);
        if (status) {
            remoteViews.setImageViewResource(R.id.widget_ring_image, R.drawable.settings_app_ring_on);
        } else {
            remoteViews.setImageViewResource(R.id.widget_ring_image, R.drawable.settings_app_ring_off);
        }
    }

    public void initRotating(RemoteViews remoteViews, Context context) {
        boolean status = DeviceUtils.getRotationStatus(context);
        if (status) {
            remoteViews.setImageViewResource(R.id.widget_rotation_image, R.drawable.settings_app_rotation_on);
        } else {
            remoteViews.setImageViewResource(R.id.widget_rotation_image, R.drawable.settings_app_rotation_off);
        }
    }

    /**
     * Only the exact values 15000, 60000 and 1800000 get their own icons; any other timeout, such
     * as 30000, falls to the default icon.
     */
    public void initTimeOut(RemoteViews remoteViews, Context context) {
        int status = DeviceUtils.getScreenOffTimeout(context);
        if (15000 == status) {
            remoteViews.setImageViewResource(R.id.widget_timeout_image, R.drawable.settings_app_screentimeout_15s);
        } else if (60000 == status) {
            remoteViews.setImageViewResource(R.id.widget_timeout_image, R.drawable.settings_app_screentimeout_1min);
        } else if (1800000 == status) {
            remoteViews.setImageViewResource(R.id.widget_timeout_image, R.drawable.settings_app_screentimeout_30min);
        } else {
            remoteViews.setImageViewResource(R.id.widget_timeout_image, R.drawable.settings_app_screentimeout_default);
        }
    }

    public void initVibrate(RemoteViews remoteViews, Context context) {
        boolean status = DeviceUtils.getVibrate(context);
        if (status) {
            remoteViews.setImageViewResource(R.id.widget_vibrate_image, R.drawable.settings_app_vibrate_on);
        } else {
            remoteViews.setImageViewResource(R.id.widget_vibrate_image, R.drawable.settings_app_vibrate_off);
        }
    }

    /**
     * Transitional or unknown Wi‑Fi states, such as enabling or disabling, show the mid icon
     * rather than on or off.
     */
    public void initWlan(RemoteViews remoteViews, Context context) {
        int status = DeviceUtils.getWifiState(context);
        if (WifiManager.WIFI_STATE_ENABLED == status) {
            remoteViews.setImageViewResource(R.id.widget_wlan_image, R.drawable.settings_app_wifi_on);
        } else if (WifiManager.WIFI_STATE_DISABLED == status) {
            remoteViews.setImageViewResource(R.id.widget_wlan_image, R.drawable.settings_app_wifi_off);
        } else {
            remoteViews.setImageViewResource(R.id.widget_wlan_image, R.drawable.settings_app_wifi_mid);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Ends the analytics session that onEnabled started; the base class calls onDisabled when
        // the last instance of this widget is removed.
        FlurryAgent.onEndSession(context);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance of this widget is placed; it builds fresh views and paints
        // every toggle so the badge call below has views to write into.
        super.onEnabled(context);
        FlurryAgent.onStartSession(context);
        FlurryAgent.logEvent("BatteryWidget_Create");
        int count = 0;
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        initAirPlan(remoteViews, context);
        initBlueTooth(remoteViews, context);
        initBrightness(remoteViews, context);
        initGPS(remoteViews, context);
        initRing(remoteViews, context);
        initRotating(remoteViews, context);
        initTimeOut(remoteViews, context);
        initVibrate(remoteViews, context);
        initWlan(remoteViews, context);
        // The first badge comes from the stored "widget_enable_optimize_count" value, which is 0
        // when the key is absent and so hides the badge.
        SharedPreferences batteryWidgetPref = SharedPrefsProvider.getRemoteStatShared(context);
        count = batteryWidgetPref.getInt("widget_enable_optimize_count", 0);

        // Only updates remoteViews and badgeCount; nothing is pushed here, so the result appears
        // once onReceive, which dispatched to onEnabled, reaches its final onUpdate call.
        refushShortCutBadge(count);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions to onUpdate, onDeleted, onEnabled
        // and onDisabled before the custom handling below runs, so for an update broadcast
        // onUpdate runs here and again at the end.
        super.onReceive(context, intent);

        // Starts PowerBatteryRemoteService whenever AliveTracker does not report it live; from
        // Android O on the start goes through startForegroundService, and any exception is printed
        // so the widget refresh still goes on.
        if (!AliveTracker.isLive()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, PowerBatteryRemoteService.class));
                } else {
                    context.startService(new Intent(context, PowerBatteryRemoteService.class));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every broadcast rebuilds the views from scratch and repaints all toggles, so most
        // branches below only need to change a setting; the repaint calls inside some branches
        // pick up the value just written.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main);

        initAirPlan(remoteViews, context);
        initBlueTooth(remoteViews, context);
        initBrightness(remoteViews, context);
        initGPS(remoteViews, context);
        initRing(remoteViews, context);
        initRotating(remoteViews, context);
        initTimeOut(remoteViews, context);
        initVibrate(remoteViews, context);
        initWlan(remoteViews, context);
        // Restores the remembered badge, since the rebuilt views start without it.
        refushShortCutBadge(badgeCount);

        // Clean notification
        if ("action_remove_optimizable".equals(intent.getAction())) {
            // Clearing uses 0, which hides the badge and also stores 0 in badgeCount for later
            // rebuilds.
            refushShortCutBadge(0);
        }
        // Update notification
        else if ("action_widget_optimize_count".equals(intent.getAction())) {
            // A missing extra gives 0 and so hides the badge; an extra of 3 shows "3" next to the
            // saver icon.
            int count = intent.getIntExtra("widget_optimize_count", 0);
            refushShortCutBadge(count);
        }
        // Screen rotation
        else if ("action_widget_riation_change".equals(intent.getAction())) {
            initRotating(remoteViews, context);
        }
        // Airplane mode
        else if ("action_widget_airplan_change".equals(intent.getAction())) {
            initAirPlan(remoteViews, context);
        }
        // Backlight brightness
        else if ("action_widget_brightness_change".equals(intent.getAction())) {
            initBrightness(remoteViews, context);
        }
        // Screen off timeout
        else if ("action_widget_timeout_change".equals(intent.getAction())) {
            initTimeOut(remoteViews, context);
        }
        // Wlan
        else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            initWlan(remoteViews, context);
        }
        // Bluetooth
        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            initBlueTooth(remoteViews, context);
        }
        // Ringer mode(silent, vibrate, etc)
        else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
            // A ringer mode change can affect both the ring and the vibrate icons, so both are
            // repainted.
            initRing(remoteViews, context);
            initVibrate(remoteViews, context);
        }
        // vibrate
        else if ("action_widget_vibrate_change".equals(intent.getAction())) {
            initVibrate(remoteViews, context);
        }
        // gps
        else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            initGPS(remoteViews, context);
        }
        // Widget update or service start: refresh every toggle
        else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) || "action_service_start_init_widget".equals(intent.getAction())) {
            // These repaint the views built at the start of this call; the click bindings and the
            // push happen in the onUpdate call at the end.
            initAirPlan(remoteViews, context);
            initBlueTooth(remoteViews, context);
            initBrightness(remoteViews, context);
            initGPS(remoteViews, context);
            initRing(remoteViews, context);
            initRotating(remoteViews, context);
            initTimeOut(remoteViews, context);
            initVibrate(remoteViews, context);
            initWlan(remoteViews, context);

        }
        // click wlan button
        else if ("action_widget_wlan".equals(intent.getAction())) {
            FlurryAgent.logEvent("BatteryWidget_Clicked");
            // Only a fully enabled or fully disabled radio is toggled; a tap while Wi‑Fi is
            // enabling or disabling changes nothing and just gets the final refresh.
            final int state = DeviceUtils.getWifiState(context);
            if (WifiManager.WIFI_STATE_ENABLED == state) {
                DeviceUtils.setWifiData(context, false);
                Toast tipsToast = Toast.makeText(context, R.string.wlan_is_closing, Toast.LENGTH_SHORT);
                tipsToast.show();
            } else if (WifiManager.WIFI_STATE_DISABLED == state) {
                DeviceUtils.setWifiData(context, true);
                Toast tipsToast = Toast.makeText(context, R.string.wlan_is_opening, Toast.LENGTH_LONG);
                tipsToast.show();
            }
        }
        // click timeout button
        else if ("action_widget_timeout".equals(intent.getAction())) {
            FlurryAgent.logEvent("BatteryWidget_Clicked");
            // Cycles 15000 to 60000 to 1800000 and back to 15000; any other current value, such as
            // 30000, jumps to 15000, and the toast names the value just set.
            int status = DeviceUtils.getScreenOffTimeout(context);
            int toastID = R.string.timeout_set_to_15s;

            if (15000 == status) {
                DeviceUtils.setScreenOffTimeout(context, 60000);
                toastID = R.string.timeout_set_to_1m;
            } else if (60000 == status) {
                DeviceUtils.setScreenOffTimeout(context, 1800000);
                toastID = R.string.timeout_set_to_30m;
            } else {
                DeviceUtils.setScreenOffTimeout(context, 15000);
                toastID = R.string.timeout_set_to_15s;
            }
            // Repainting right after the write lets the icon show the new timeout when the final
            // onUpdate pushes the views.
            initTimeOut(remoteViews, context);

            Toast tipsToast = Toast.makeText(context, toastID, Toast.LENGTH_SHORT);
            tipsToast.show();
        }
        // click ring button
        else if ("action_widget_ring".equals(intent.getAction())) {
            FlurryAgent.logEvent("BatteryWidget_Clicked");
            boolean status = DeviceUtils.getRingStatus(context);
            // The toast starts as the closing message and is switched only when the ringer is
            // being turned on.
            int toastID = R.string.ring_is_closing;

            if (status) {
                // The current vibrate state is passed along with the new ring state in both
                // directions.
                DeviceUtils.setRingStatus(context, false, DeviceUtils.getVibrate(context));
            } else {
                DeviceUtils.setRingStatus(context, true, DeviceUtils.getVibrate(context));
                toastID = R.string.ring_is_opening;
            }

            Toast tipsToast = Toast.makeText(context, toastID, Toast.LENGTH_SHORT);
            tipsToast.show();
        }
        // click brightness button
        else if ("action_widget_brightness".equals(intent.getAction())) {
            FlurryAgent.logEvent("BatteryWidget_Clicked");
            // Both values are read before any change; in auto mode the level is ignored and the
            // tap always drops to 26 and leaves auto mode.
            boolean mode = DeviceUtils.isAutoBrightness(context);
            int ligh = DeviceUtils.GetLightness(context);
            if (mode) {
                ligh = 26;
                DeviceUtils.SetLightness(context, ligh);
                Toast.makeText(context, R.string.set_screen_low, Toast.LENGTH_SHORT).show();

                DeviceUtils.stopAutoBrightness(context);
            } else {

                // Manual mode steps up: below 26 goes to 26, 26 to 126 goes to 127, 127 to 254
                // goes to 255, and exactly 255 stays at 255 and turns auto on; for example 100
                // becomes 127 and 200 becomes 255.
                if (ligh < 26) {
                    ligh = 26;
                    DeviceUtils.SetLightness(context, ligh);

                    Toast tipsToast = Toast.makeText(context, R.string.set_screen_low, Toast.LENGTH_SHORT);
                    tipsToast.show();
                } else if (ligh == 26 || ligh < 127) {
                    ligh = 127;
                    DeviceUtils.SetLightness(context, ligh);

                    Toast tipsToast = Toast.makeText(context, R.string.set_screen_mid, Toast.LENGTH_SHORT);
                    tipsToast.show();
                } else if (ligh == 127 || ligh < 255) {
                    ligh = 255;
                    DeviceUtils.SetLightness(context, ligh);

                    Toast tipsToast = Toast.makeText(context, R.string.set_screen_high, Toast.LENGTH_SHORT);
                    tipsToast.show();
                } else if (ligh == 255) {
                    ligh = 255;
                    DeviceUtils.SetLightness(context, ligh);
                    // The level is set to 255 before switching to auto, so the next tap finds auto
                    // mode and goes to 26, closing the cycle auto, 26, 127, 255, auto.
                    DeviceUtils.startAutoBrightness(context);

                    Toast tipsToast = Toast.makeText(context, R.string.set_screen_auto, Toast.LENGTH_SHORT);
                    tipsToast.show();
                }
            }
            // Repaints from the new mode and level, so 127 shows the mid icon and auto shows the
            // auto icon.
            initBrightness(remoteViews, context);
        }
        // click vibrate button
        else if ("action_widget_vibrate".equals(intent.getAction())) {
            FlurryAgent.logEvent("BatteryWidget_Clicked");
            boolean status = DeviceUtils.getVibrate(context);
            int toastID = R.string.vibrate_is_closing;

            if (status) {
                // The second argument is the opposite of the ring status, read fresh on each tap,
                // so the ringer state feeds into the vibrate change.
                DeviceUtils.setVibrate(context, false, !DeviceUtils.getRingStatus(context));
            } else {
                DeviceUtils.setVibrate(context, true, !DeviceUtils.getRingStatus(context));
                toastID = R.string.vibrate_is_opening;
            }
            initVibrate(remoteViews, context);

            Toast tipsToast = Toast.makeText(context, toastID, Toast.LENGTH_SHORT);
            tipsToast.show();
        }
        // click bluetooth button
        else if ("action_widget_bluetooth".equals(intent.getAction())) {
            FlurryAgent.logEvent("BatteryWidget_Clicked");
            // Turns the adapter off when DeviceUtils reports it on and on otherwise; there is no
            // repaint here, so the icon changes when a later broadcast such as the Bluetooth state
            // change reaches onReceive.
            if (DeviceUtils.getBluetoothStatus()) {
                DeviceUtils.setBluetooth(false);
                Toast tipsToast = Toast.makeText(context, R.string.bluetooth_is_closing, Toast.LENGTH_SHORT);
                tipsToast.show();
            } else {
                if (!DeviceUtils.getBluetoothStatus()) {
                    DeviceUtils.setBluetooth(true);

                    Toast tipsToast = Toast.makeText(context, R.string.bluetooth_is_opening, Toast.LENGTH_SHORT);
                    tipsToast.show();
                }
            }
        }
        // click airplan button
        else if ("action_widget_airplan".equals(intent.getAction())) {
            // Airplane mode is not switched here; the tap opens the system airplane mode settings
            // screen instead.
            Intent intent3 = new Intent();
            intent3.setAction(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            // A receiver context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent3);
            } catch (Exception ex) {
                // startActivity throws when no activity handles the action, and a short toast is
                // shown in its place.
                Toast tipsToast = Toast.makeText(context, "No Airplane Mode settings be found.", Toast.LENGTH_SHORT);
                tipsToast.show();
            }
        }
        // click rotation button
        else if ("action_widget_riation".equals(intent.getAction())) {
            FlurryAgent.logEvent("BatteryWidget_Clicked");
            boolean status = DeviceUtils.getRotationStatus(context);
            int toastID = R.string.rotation_is_closing;

            if (status) {
                // Writes 0 or 1, the opposite of the current status, then repaints so the icon
                // follows.
                DeviceUtils.setRotationStatus(context, 0);
            } else {
                DeviceUtils.setRotationStatus(context, 1);
                toastID = R.string.rotation_is_opening;
            }
            initRotating(remoteViews, context);

            Toast tipsToast = Toast.makeText(context, toastID, Toast.LENGTH_SHORT);
            tipsToast.show();
        } else if ("action_widget_gps".equals(intent.getAction())) {
            FlurryAgent.logEvent("BatteryWidget_Clicked");
            // GPS likewise opens the location source settings screen rather than switching the
            // provider; the icon changes when the providers-changed broadcast arrives.
            Intent intent2 = new Intent();
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            try {
                context.startActivity(intent2);
            } catch (Exception ex) {
                Toast tipsToast = Toast.makeText(context, "No GPS settings be found.", Toast.LENGTH_SHORT);
                tipsToast.show();
            }
        }

        // Pushes the result only when at least one instance of this provider is placed, passing
        // all its ids to onUpdate; with none placed the changes stay in remoteViews.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, BatteryWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        if (appWidgetIds != null && appWidgetIds.length != 0) {
            this.onUpdate(context, appWidgetManager, appWidgetIds);
        }

    }

    /**
     * Attaches every click action to the views and pushes them; the system calls it for update
     * broadcasts, and onReceive calls it after each broadcast.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // remoteViews is static, so it is null only when no other path has built it in this
        // process; onUpdate then builds and paints it itself.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main);

            initAirPlan(remoteViews, context);
            initBlueTooth(remoteViews, context);
            initBrightness(remoteViews, context);
            initGPS(remoteViews, context);
            initRing(remoteViews, context);
            initRotating(remoteViews, context);
            initTimeOut(remoteViews, context);
            initVibrate(remoteViews, context);
            initWlan(remoteViews, context);
        }

        PendingIntent batteryPendingIntent;

        // Tapping the battery area opens BatterySaverActivity with "from" and "click_from" both
        // set to "widget".
        Intent batteryIntent = new Intent();
        batteryIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        batteryIntent.putExtra("from", "widget");
        batteryIntent.setClass(context, BatterySaverActivity.class);
        batteryIntent.putExtra("click_from", "widget");

        // Each button gets its own request code (80 here, 60 to 68 for the toggles) and its own
        // target, so the system keeps separate PendingIntents; FLAG_UPDATE_CURRENT lets a rebind
        // refresh the extras of an existing one.
        batteryPendingIntent = PendingIntent.getActivity(context, 80, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_battery, batteryPendingIntent);

        // Airplan mode
        PendingIntent airplanMode;
        Intent widgetAirplanIntent = new Intent();
        widgetAirplanIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        widgetAirplanIntent.setClass(context, BatteryWidgetProvider.class);
        widgetAirplanIntent.setAction("action_widget_airplan");
        // Each toggle broadcast names this class explicitly, so it comes back into onReceive with
        // the action tested there; FLAG_INCLUDE_STOPPED_PACKAGES lets it reach the app even in the
        // stopped state.
        airplanMode = PendingIntent.getBroadcast(context, 60, widgetAirplanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_airplan, airplanMode);

        // Vibrate
        PendingIntent vibrate;
        Intent widgetVibrateIntent = new Intent();
        widgetVibrateIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        widgetVibrateIntent.setClass(context, BatteryWidgetProvider.class);
        widgetVibrateIntent.setAction("action_widget_vibrate");
        vibrate = PendingIntent.getBroadcast(context, 61, widgetVibrateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_vibrate, vibrate);

        // Screen off timeout
        PendingIntent timeout;
        Intent widgetTimeoutIntent = new Intent();
        widgetTimeoutIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        widgetTimeoutIntent.setClass(context, BatteryWidgetProvider.class);
        widgetTimeoutIntent.setAction("action_widget_timeout");
        timeout = PendingIntent.getBroadcast(context, 62, widgetTimeoutIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_timeout, timeout);

        // Rotation lock
        PendingIntent rotation;
        Intent widgetRiationIntent = new Intent();
        widgetRiationIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        widgetRiationIntent.setClass(context, BatteryWidgetProvider.class);
        widgetRiationIntent.setAction("action_widget_riation");
        rotation = PendingIntent.getBroadcast(context, 63, widgetRiationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_rotation, rotation);

        // Ringer
        PendingIntent ring;
        Intent widgetRingIntent = new Intent();
        widgetRingIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        widgetRingIntent.setClass(context, BatteryWidgetProvider.class);
        widgetRingIntent.setAction("action_widget_ring");
        ring = PendingIntent.getBroadcast(context, 64, widgetRingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_ring, ring);

        // Wlan
        PendingIntent wlan;
        Intent widgetWlanIntent = new Intent();
        widgetWlanIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        widgetWlanIntent.setClass(context, BatteryWidgetProvider.class);
        widgetWlanIntent.setAction("action_widget_wlan");
        wlan = PendingIntent.getBroadcast(context, 65, widgetWlanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_wlan, wlan);

        // Bluetooth
        Intent widgetBluetoothIntent = new Intent("action_widget_bluetooth").setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES).setClass(context, BatteryWidgetProvider.class);
        // Same pattern as the other toggles, built with chained setters, using request code 66 and
        // the "action_widget_bluetooth" action.
        remoteViews.setOnClickPendingIntent(R.id.widget_bluetooth, PendingIntent.getBroadcast(context, 66, widgetBluetoothIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Backlight brightness
        PendingIntent brightness;
        Intent widgetBrightnessIntent = new Intent();
        widgetBrightnessIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        widgetBrightnessIntent.setClass(context, BatteryWidgetProvider.class);
        widgetBrightnessIntent.setAction("action_widget_brightness");
        brightness = PendingIntent.getBroadcast(context, 67, widgetBrightnessIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_brightness, brightness);

        // GPS
        PendingIntent gps;
        Intent widgetGPSIntent = new Intent();
        widgetGPSIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        widgetGPSIntent.setClass(context, BatteryWidgetProvider.class);
        widgetGPSIntent.setAction("action_widget_gps");
        gps = PendingIntent.getBroadcast(context, 68, widgetGPSIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_gps, gps);

        try {
            AppWidgetManager myAppWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName myComponentName = new ComponentName(context, BatteryWidgetProvider.class);
            // Looks the instances up again and updates all of them rather than only the
            // appWidgetIds argument, so every placed widget shows the same views.
            int[] myWidgetIdList = myAppWidgetManager.getAppWidgetIds(myComponentName);
            if (myWidgetIdList != null && myWidgetIdList.length != 0) {
                // updateAppWidget sends the whole RemoteViews, including the click bindings above;
                // any exception from the manager is printed and ignored.
                myAppWidgetManager.updateAppWidget(myWidgetIdList, remoteViews);
                myAppWidgetManager.getAppWidgetInfo(myWidgetIdList[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the badge into remoteViews and remembers count in badgeCount; it needs remoteViews to
     * be built first and does not push the views itself.
     */
    public void refushShortCutBadge(int count) {
        badgeCount = count;

        // A positive count shows the label and number with the saver icon, so 5 shows "5"; 0 or a
        // negative count hides both and restores the plain icon.
        if (count > 0) {
            remoteViews.setViewVisibility(R.id.tv_msg_text, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tv_msg_number, View.VISIBLE);

            remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.notification_saver_icon);

            remoteViews.setTextViewText(R.id.tv_msg_number, String.valueOf(count));

        } else {
            remoteViews.setViewVisibility(R.id.tv_msg_number, View.GONE);
            remoteViews.setViewVisibility(R.id.tv_msg_text, View.GONE);
            remoteViews.setImageViewResource(R.id.iv_icon, R.drawable.notification_icon_left);

        }
    }

}
