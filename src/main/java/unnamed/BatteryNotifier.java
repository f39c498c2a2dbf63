/*
 * Owns the service's single battery notification. register subscribes to battery broadcasts, whose
 * handler stores the level and temperature and then reposts. The NotificationController calls
 * repost or cancel the notification. showNotification reads the notification switch, the
 * force-update stats, the temperature unit and the toolbar colour afresh on every call, so a
 * change to any of them shows on the next repost.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;

/**
 * The ongoing battery notification in the new toolbar style (setting toolbar_style_is_new): a
 * toolbar with the level and the temperature, which opens the home screen, and buttons for the
 * consumption, charge show and battery cooler screens, each through the splash as in the old style
 * (BatteryNotifier2). Both post under id 666, so switching the style replaces the one shown.
 */
public final class BatteryNotifier implements NotificationController {
    /**
     * Only the first service passed to initInstance is kept; later calls return the existing
     * instance, whatever service they pass.
     */
    private static BatteryNotifier instance;
    private PowerBatteryRemoteService service;
    private int level;
    private int temperature;
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // The extra is divided by 10 until it is at most 80: 315 becomes 31, and 3150
                // becomes 315 and then 31.
                temperature = intent.getIntExtra("temperature", 0);
                while (temperature > 80) {
                    temperature = temperature / 10;
                }
                // Percent of scale, multiplied before dividing so the integer result keeps its
                // precision: level 45 of scale 50 gives 90. Missing extras read as 100.
                level = 100 * intent.getIntExtra("level", 100) / intent.getIntExtra("scale", 100);
                // Every battery broadcast rebuilds and reposts the whole notification.
                showNotification();
            }
        }
    };

    private BatteryNotifier(PowerBatteryRemoteService service) {
        this.service = service;
    }

    public static BatteryNotifier initInstance(PowerBatteryRemoteService service) {
        return instance != null ? instance : (instance = new BatteryNotifier(service));
    }

    @Override
    public void notificationRefresh() {
        showNotification();
    }

    @Override
    public void notificationSwitcher(boolean enabled) {
        // Saved synchronously so that showNotification, which reads the same key, sees the new
        // value.
        SharedPrefsProvider.getRemoteSettingShared(service).edit().putBoolean("notification", enabled).commit();
        if (enabled) {
            showNotification();
        } else {
            cancelNotification();
        }
    }

    @Override
    public void register(Context context) {
        // A failed registration is ignored; the notification is still posted with the values
        // already held, which start at 0.
        try {
            context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception ignored) {
        }
        showNotification();
    }

    @Override
    public void unregister() {
        // Cancelled first so the notification goes away even when unregistering throws, e.g. for a
        // receiver that was never registered.
        cancelNotification();
        try {
            service.unregisterReceiver(batteryReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setLanguage(String lan) {
        SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", lan).commit();
    }

    @Override
    public void showNotification() {
        // Default true: the notification is shown unless the user switched it off.
        boolean isShow = SharedPrefsProvider.getRemoteSettingShared(service).getBoolean("notification", true);
        // From API 26 the foreground service needs its notification, so the setting is not asked.
        if (Build.VERSION.SDK_INT >= 26) {
            isShow = true;
        }
        // Checked after the API 26 override, so a pending force update hides the notification on
        // every API level. E.g. installed version 10 with stat_new_version_code 12 cancels it.
        boolean isForceUpdate = SharedPrefsProvider.getRemoteStatShared(service).getBoolean("stat_is_force_update", false);
        int updateVersion = SharedPrefsProvider.getRemoteStatShared(service).getInt("stat_new_version_code", 0);
        if (isForceUpdate && AppInfo.getApkVersion(service) < updateVersion) {
            isShow = false;
        }
        if (!isShow) {
            cancelNotification();
            return;
        }
        // The application chooses the unit; Fahrenheit is converted and then cast to int, which
        // drops the fraction.
        String temperatureText = ((PBApplication) service.getApplication()).isCelsiusRemote()
                ? temperature + "°C" : (int) DeviceUtils.temperatureConvert2Fahrenheit(temperature) + "°F";
        String levelText = service.getString(R.string.percent_s, String.valueOf(level));
        RemoteViews toolbar = new RemoteViews(service.getPackageName(), R.layout.notification_toolbar);
        // true, the default, selects the light colour set, as in the old style
        boolean light = SharedPrefsProvider.getRemoteSettingShared(service).getBoolean("toolbar_color_is_white", true);
        // Light: notification_title text on a text_level0 background. Dark: text_level0 text on
        // notification_title_color.
        int textColor = service.getResources().getColor(light ? R.color.notification_title : R.color.text_level0);
        toolbar.setInt(R.id.toolbar_root, "setBackgroundColor",
                service.getResources().getColor(light ? R.color.text_level0 : R.color.notification_title_color));
        int[] texts = {R.id.dianliang_values, R.id.wendu_values, R.id.toolbar_consumption, R.id.toolbar_charge_show, R.id.toolbar_cooler};
        for (int id : texts) {
            toolbar.setTextColor(id, textColor);
        }
        toolbar.setTextViewText(R.id.dianliang_values, levelText);
        toolbar.setTextViewText(R.id.wendu_values, temperatureText);
        // The same home intent serves both the battery area and the notification body.
        PendingIntent home = toolbarIntent(8);
        toolbar.setOnClickPendingIntent(R.id.toolbar_battery, home);
        toolbar.setOnClickPendingIntent(R.id.toolbar_consumption, toolbarIntent(1));
        toolbar.setOnClickPendingIntent(R.id.toolbar_charge_show, toolbarIntent(14));
        toolbar.setOnClickPendingIntent(R.id.toolbar_cooler, toolbarIntent(15));
        // From API 26 the builder is given a channel id; older levels use the constructor without
        // one.
        NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new NotificationCompat.Builder(service, "327") : new NotificationCompat.Builder(service);
        builder.setOngoing(true)
                .setSmallIcon(R.drawable.about_logo)
                .setContentTitle(levelText)
                .setContentText(temperatureText)
                .setContent(toolbar)
                .setGroup("pb.notification.group.stand")
                .setContentIntent(home);
        Notification notification = builder.build();
        // Replaces the flags the builder set, leaving only ongoing and no-clear, so the user
        // cannot swipe the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(666, notification);
    }

    @Override
    public void updateColor(boolean isToolKitOpen) {
        // The argument is not used; the colour comes from the preference that showNotification
        // reads.
        notificationRefresh();
    }

    /** Opens the splash from the toolbar, which routes the type to its screen. */
    private PendingIntent toolbarIntent(int type) {
        Intent intent = new Intent(service, SplashActivity.class);
        intent.putExtra("from", "toolbar");
        intent.putExtra("toolbar_type", type);
        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP removes any activities
        // above an existing splash in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 100 + type (108, 101, 114, 115) keeps the four intents apart. They differ
        // only in extras, which PendingIntent matching ignores, so a single shared code would let
        // FLAG_UPDATE_CURRENT overwrite them all with the last type.
        return PendingIntent.getActivity(service, 100 + type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void cancelNotification() {
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(666);
    }
}
