/*
 * Watches battery broadcasts for a remote service and posts overheating notifications that open
 * BatteryCoolingActivity with the temperature, unit and alert type. initInstance creates a single
 * shared instance. register attaches its receiver for battery-changed, battery-low and a private
 * dismiss action, and unregister clears the instance and detaches the receiver. On each accepted
 * battery update the receiver normalises the temperature and resets the per-day counters kept in
 * the remote stat preferences. It may then call setHighestTempNotification and setNotification,
 * which store counts, day numbers, show time and a showing flag; dismissing a notification sends
 * the private action back to the receiver, which clears that flag.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.BatteryCoolingActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds the state the receiver and the notification builders share: the latest temperature, its
 * display value and unit, the charging state, and a ready flag that throttles battery updates.
 */
public final class OverheatNotifier {
    public static int OVERHEAT_TYPE_SIMPLE = 16;
    public static int OVERHEAT_TYPE_SECONDARY = 17;
    public static int OVERHEAT_TYPE_HIGHEST = 18;
    /**
     * 7,200,000 ms is two hours, the minimum gap the receiver enforces between simple
     * notifications, measured from the stored last show time.
     */
    public static int NOTIFICATION_INTERVAL_MILLIS = 7200000;
    private static OverheatNotifier instance;
    private final String cancelAction = "overheating_notification_cancel_action";
    private final int highestNoticeId = 8813;
    private final int simpleNoticeId = 8812;
    private ActivityManager activityManager;
    private int alertTemperature;
    private PBApplication app;
    private boolean charging;
    private OverheatReceiver receiver;
    /**
     * Throttle flag: cleared when a battery update is processed and set again only when the
     * handler receives message 16.
     */
    private boolean ready;
    private Handler handler;
    private NotificationCompat.Builder highestBuilder;
    /**
     * Day number of the install time, counted in whole 86,400,000 ms days; the receiver posts
     * nothing while the current day number equals it.
     */
    private int installDay;
    private PowerBatteryRemoteService service;
    private NotificationCompat.Builder simpleBuilder;
    private float temperature;
    private float displayTemperature;
    private String temperatureUnit;

    /**
     * Starts with a 40-degree alert threshold and ready set, so the first battery update is
     * processed. Each builder is reused for every notification of its kind, so later calls
     * overwrite earlier settings.
     */
    private OverheatNotifier(PowerBatteryRemoteService service) {
        this.receiver = new OverheatReceiver();
        alertTemperature = 40;
        ready = true;
        handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                // The receiver sends message 16 with a delay while it is throttled; receiving it
                // re-arms processing of the next battery update.
                if (message.what == 16)
                    ready = true;
            }
        };
        this.service = service;
        this.simpleBuilder = new NotificationCompat.Builder(this.service);
        this.highestBuilder = new NotificationCompat.Builder(this.service);
        this.activityManager = (ActivityManager) this.service
                .getSystemService("activity");
        this.app = (PBApplication) this.service.getApplication();
        // Integer division keeps whole days, e.g. 172,900,000 ms / 86,400,000 gives day 2.
        this.installDay = (int) (MemoryUtils
                .getPBInstallTime(this.service) / 86400000L);
    }

    /**
     * Only configures simpleBuilder; the caller builds and posts it. A given list travels as the
     * Serializable extra "list". The body text is the same with or without a list, formatted from
     * the description, the temperature and the current temperatureUnit, so the unit must be set
     * before this runs.
     */
    private void showSimpleNotification(float temperature, int type,
            List<HighConsumptionItem>... lists) {
        Intent intent = new Intent(this.service, BatteryCoolingActivity.class);
        intent.putExtra("battery_temperature", temperature);
        intent.putExtra("unit_of_temperature", this.temperatureUnit);
        intent.putExtra("overheating_type", type);
        intent.putExtra("overheating.from_where", "simple_notify");
        intent.putExtra("click_from", "OverHeatNotification");
        this.simpleBuilder.setSmallIcon(R.drawable.about_logo);
        this.simpleBuilder.setLargeIcon(BitmapFactory.decodeResource(
                this.service.getResources(), R.drawable.app_logo));
        this.simpleBuilder.setContentTitle(this.service
                .getString(R.string.overheating_notification_title));
        NotificationCompat.Builder builder;
        PowerBatteryRemoteService context;
        Object[] formatArgs;
        if (lists.length > 0) {
            intent.putExtra("list", (Serializable) lists[0]);
            builder = this.simpleBuilder;
            context = this.service;
            formatArgs = new Object[3];
            formatArgs[0] = this.service
                    .getString(R.string.overheating_notification_desc);
            formatArgs[1] = temperature;
            formatArgs[2] = this.temperatureUnit;
            builder
                    .setContentText(Html
                            .fromHtml(context
                                    .getString(R.string.overheating_notification_temperature, formatArgs)));
        } else {
            builder = this.simpleBuilder;
            context = this.service;
            formatArgs = new Object[3];
            formatArgs[0] = this.service
                    .getString(R.string.overheating_notification_desc);
            formatArgs[1] = temperature;
            formatArgs[2] = this.temperatureUnit;
            builder
                    .setContentText(Html
                            .fromHtml(context
                                    .getString(
                                            R.string.overheating_notification_temperature,
                                            formatArgs)));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A random request code from 0 to 999 with FLAG_UPDATE_CURRENT gives most notifications
        // their own PendingIntent, so an earlier notification's extras are usually not reused.
        PendingIntent activities = PendingIntent.getActivity(this.service,
                (int) (Math.random() * 1000.0D), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The delete intent carries 8812 so the receiver can tell the simple notification was
        // dismissed; request code 12 keeps it apart from the highest notification's 11.
        PendingIntent broadcast = PendingIntent.getBroadcast(this.service, 12,
                new Intent().putExtra("delete_notice", 8812).setAction(
                        "overheating_notification_cancel_action"), 0);
        this.simpleBuilder.setContentIntent(activities);
        this.simpleBuilder.setDeleteIntent(broadcast);
        this.simpleBuilder.setGroup("pb.notification.group.battery.cooling");
    }

    /**
     * Lazily creates the singleton; a later call with a different service still returns the first
     * instance until unregister clears it.
     */
    public static OverheatNotifier initInstance(
            PowerBatteryRemoteService service) {
        if (instance == null)
            instance = new OverheatNotifier(service);
        return instance;
    }

    /**
     * The setting "temperature_type" defaults to "0", so Celsius is assumed when it is absent; any
     * other value means Fahrenheit.
     */
    public static boolean isCelsiusLocal(Context context) {
        if (SharedPrefsProvider
                .getRemoteSettingShared(context)
                .getString("temperature_type", "0").equals("0"))
            return true;
        return false;
    }

    /**
     * The receiver acts only on battery-changed and the private cancel action; battery-low passes
     * the filter but onReceive ignores it.
     */
    public final void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("android.intent.action.BATTERY_LOW");
        intentFilter
                .addAction("overheating_notification_cancel_action");
        context.registerReceiver(this.receiver, intentFilter);
    }

    /**
     * Counts the highest alert in today's counter and stores today's day number before posting;
     * the receiver reads both to allow at most one highest alert per day.
     */
    public final void setHighestTempNotification(float temperature) {
        int day = (int) (MemoryUtils.getCurrTimeZoneMillis() / 86400000L);
        SharedPreferences statPreferences = SharedPrefsProvider
                .getRemoteStatShared(this.service);
        // Read-then-write increment; commit saves each value synchronously before the next step
        // runs.
        int count = statPreferences.getInt(
                "com.fentedex.battery.overheat_highest_temp_notification_count_in_day", 0);
        statPreferences
                .edit()
                .putInt("com.fentedex.battery.overheat_highest_temp_notification_count_in_day", count + 1)
                .commit();
        statPreferences.edit().putInt("com.fentedex.battery.last_highest_notification_day_in_total", day)
                .commit();
        Intent intent = new Intent(this.service, BatteryCoolingActivity.class);
        intent.putExtra("battery_temperature", temperature);
        intent.putExtra("unit_of_temperature", this.temperatureUnit);
        intent.putExtra("overheating_type", OVERHEAT_TYPE_HIGHEST);
        intent.putExtra("overheating.from_where", "highest_notify");
        intent.putExtra("click_from", "OverHeatNotification");
        this.highestBuilder.setSmallIcon(R.drawable.about_logo);
        this.highestBuilder.setLargeIcon(BitmapFactory.decodeResource(this.service.getResources(), R.drawable.low_power_red));
        this.highestBuilder.setContentTitle(Html.fromHtml(this.service.getString(R.string.over_highest_temp_notification_title)));
        this.highestBuilder.setContentText(Html.fromHtml(this.service.getString(R.string.over_highest_temp_notification_desc, this.temperatureUnit)));
        // A defaults value of 1 is Notification.DEFAULT_SOUND, so of the two alerts only this one
        // sets the default sound.
        this.highestBuilder.setDefaults(1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this.service, (int) (Math.random() * 1000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(
                this.service, 11, new Intent().putExtra("delete_notice", 8813)
                        .setAction("overheating_notification_cancel_action"), 0);
        this.highestBuilder.setContentIntent(contentIntent);
        this.highestBuilder.setDeleteIntent(deleteIntent);
        this.highestBuilder.setGroup("pb.notification.group.battery.cooling");
        NotificationManager notificationManager = (NotificationManager) this.service.getSystemService("notification");
        Notification notification = this.highestBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Both notifications are posted with id 667, so posting one replaces whichever overheat
        // notification is showing.
        notificationManager.notify(667, notification);
        // Stays true until the delete intent reaches the receiver's 8813 case.
        statPreferences.edit().putBoolean("com.fentedex.battery.overheat_highest_notification_flag", true).commit();
    }

    /**
     * Adds the show to today's count and stores the day number, builds and posts the simple
     * notification, then stores the show time that the receiver checks against the two-hour
     * interval.
     */
    public final void setNotification(float temperature, int type, List<HighConsumptionItem>... lists) {
        long now = System.currentTimeMillis();
        int day = (int) (MemoryUtils.getCurrTimeZoneMillis() / 86400000L);
        SharedPreferences statPreferences = SharedPrefsProvider
                .getRemoteStatShared(this.service);
        int count = statPreferences.getInt(
                "com.fentedex.battery.overheat_notification_count_in_day_v1", 0);
        statPreferences
                .edit()
                .putInt("com.fentedex.battery.overheat_notification_count_in_day_v1", count + 1)
                .commit();
        statPreferences.edit()
                .putInt("com.fentedex.battery.key_of_day_in_total_v1", day)
                .commit();
        // A null or empty varargs array leads to a call with no list, so no "list" extra is added.
        if ((lists == null) || (lists.length <= 0))
            showSimpleNotification(temperature, type);
        else
            showSimpleNotification(temperature, type, lists[0]);
        NotificationManager notificationManager = (NotificationManager) this.service
                .getSystemService("notification");
        Notification notification = this.simpleBuilder.build();
        // 0x10 is Notification.FLAG_AUTO_CANCEL, so tapping the notification removes it.
        notification.flags = (0x10 | notification.flags);
        notificationManager.notify(667, notification);
        statPreferences
                .edit()
                .putLong("com.fentedex.battery.last_overheat_notification_show_time_v1", now)
                .commit();
        statPreferences.edit()
                .putBoolean("com.fentedex.battery.overheat_simple_notification_flag", true)
                .commit();
    }

    /**
     * Clears the singleton first so that the next initInstance creates a new object. The receiver
     * is removed through the service, and any exception, such as the receiver not being registered
     * there, is printed and ignored.
     */
    public final void unregister() {
        instance = null;
        try {
            this.service.unregisterReceiver(this.receiver);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Inner receiver that reads and writes the outer notifier's fields, so every update goes
     * through OverheatNotifier.this.
     */
    final class OverheatReceiver extends BroadcastReceiver {
        private OverheatReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("overheating_notification_cancel_action".equals(action)) {
                // The user dismissed one of the overheat notifications
                switch (intent.getIntExtra("delete_notice", -1)) {
                    // 8812 and 8813 are the values put into the simple and highest delete intents;
                    // any other value is ignored.
                    case 8812:
                        SharedPrefsProvider.getRemoteStatShared(OverheatNotifier.this.service).edit()
                                .putBoolean("com.fentedex.battery.overheat_simple_notification_flag", false)
                                .commit();
                        return;
                    case 8813:
                        SharedPrefsProvider.getRemoteStatShared(OverheatNotifier.this.service).edit()
                                .putBoolean("com.fentedex.battery.overheat_highest_notification_flag", false)
                                .commit();
                        return;
                    default:
                        return;
                }
            }
            // Past this point only battery-changed broadcasts are handled.
            if (!"android.intent.action.BATTERY_CHANGED".equals(action)) {
                return;
            }

            // Battery updates are handled at most once per 3 seconds
            if (!OverheatNotifier.this.ready) {
                // While throttled, the update is dropped; each dropped update schedules message 16
                // three seconds later, which sets ready again.
                OverheatNotifier.this.handler.sendEmptyMessageDelayed(
                        16, 3000L);
                return;
            }
            // Cleared before any early return below, so even an update that ends early throttles
            // the next one.
            OverheatNotifier.this.ready = false;
            TimeZone timeZone = TimeZone.getDefault();
            long now = System.currentTimeMillis();
            long zoneMillis = MemoryUtils.getCurrTimeZoneMillis();
            SharedPreferences statPreferences = SharedPrefsProvider
                    .getRemoteStatShared(OverheatNotifier.this.service);
            SharedPreferences sdkSettings = SharedPrefsProvider
                    .getRemoteSettingShared(OverheatNotifier.this.service);
            // A setting of -1 turns alerts off, and the check below then returns without posting
            // anything.
            OverheatNotifier.this.alertTemperature = sdkSettings.getInt(
                    "com.fentedex.battery.over_heating_action_temperature",
                    40);
            if (OverheatNotifier.this.alertTemperature == -1)
                return;
            int status = intent.getIntExtra("status", -1);
            // In BatteryManager, status 2 is charging and 5 is full, so both count as charging.
            OverheatNotifier.this.charging = ((status == 2) || (status == 5));
            // The extra is read as an int. A reported 412 is divided once, to 41.2. The loop runs
            // until the value is below 80, so 850 becomes 85 and then 8.5. Zero or negative values
            // are left as they are.
            OverheatNotifier.this.temperature = intent.getIntExtra(
                    "temperature", 0);
            // The reported value is scaled (e.g. tenths of a degree); bring it down to degrees
            if (OverheatNotifier.this.temperature > 0.0f)
                while (OverheatNotifier.this.temperature >= 80.0F)
                    OverheatNotifier.this.temperature /= 10.0F;
            // Starts as the normalised value and is replaced by the converted one below when the
            // setting asks for Fahrenheit.
            OverheatNotifier.this.displayTemperature = OverheatNotifier.this.temperature;
            if (isCelsiusLocal(context))
                OverheatNotifier.this.temperatureUnit = OverheatNotifier.this.service
                        .getString(R.string.c_unit_temperature);
            else {
                OverheatNotifier.this.temperatureUnit = OverheatNotifier.this.service
                        .getString(R.string.f_unit_temperature);
                OverheatNotifier.this.displayTemperature = DeviceUtils
                        .temperatureConvert2Fahrenheit(OverheatNotifier.this.temperature);
            }
            Calendar notifyCalendar = Calendar.getInstance(timeZone);
            notifyCalendar.setTimeInMillis(now);
            int lastShowInDay = statPreferences.getInt(
                    "com.fentedex.battery.key_of_day_in_total_v1", 0);
            int lastHighestDay = statPreferences
                    .getInt("com.fentedex.battery.last_highest_notification_day_in_total", 0);
            // Uses the same 86,400,000 ms division as the day numbers stored by the two
            // notification methods, so the values compare directly.
            int currentDay = (int) (zoneMillis / 86400000L);
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(now);
            // Nothing is posted on the install day.
            if (currentDay == OverheatNotifier.this.installDay)
                return;
            // A stored day of 0 means nothing has been recorded yet, so no reset happens. On a
            // later day the count returns to 0 and the stored day moves to today; e.g. stored
            // 19000 and current 19001 allow a new simple notification.
            if ((currentDay > lastShowInDay) && (lastShowInDay != 0)) {
                statPreferences
                        .edit()
                        .putInt("com.fentedex.battery.overheat_notification_count_in_day_v1", 0)
                        .commit();
                statPreferences.edit()
                        .putInt("com.fentedex.battery.key_of_day_in_total_v1", currentDay)
                        .commit();
            }
            // The highest counter resets the same way, but its stored day changes only when
            // setHighestTempNotification runs.
            if ((currentDay > lastHighestDay) && (lastHighestDay != 0))
                statPreferences
                        .edit()
                        .putInt("com.fentedex.battery.overheat_highest_temp_notification_count_in_day", 0)
                        .commit();
            int highestCount = statPreferences.getInt(
                    "com.fentedex.battery.overheat_highest_temp_notification_count_in_day", 0);
            // Compares the normalised temperature, not the displayed one. The highest alert fires
            // above 45 degrees, at most once per day, and never when the alert threshold is
            // exactly 45.
            if ((OverheatNotifier.this.alertTemperature != 45)
                    && (OverheatNotifier.this.temperature > 45.0F)
                    && (highestCount <= 0))
                OverheatNotifier.this
                        .setHighestTempNotification(OverheatNotifier.this.displayTemperature);
            // One simple notification per day: a positive count ends processing here.
            if (statPreferences.getInt("com.fentedex.battery.overheat_notification_count_in_day_v1", 0) > 0)
                return;
            long lastShowTime = statPreferences.getLong(
                    "com.fentedex.battery.last_overheat_notification_show_time_v1", 0L);
            // E.g. a show 1.5 hours ago gives 5,400,000 ms, below 7,200,000, so nothing is posted.
            if (now - lastShowTime < OverheatNotifier.NOTIFICATION_INTERVAL_MILLIS)
                return;
            // The threshold is compared with the normalised value, not the converted display
            // value.
            if ((OverheatNotifier.this.temperature < OverheatNotifier.this.alertTemperature))
                return;
            // Posted without a consumption list, so the activity receives no "list" extra.
            setNotification(displayTemperature, OverheatNotifier.OVERHEAT_TYPE_SIMPLE);
        }
    }
}
