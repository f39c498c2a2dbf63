/*
 * Keeps one ongoing status-bar notification that shows battery level, temperature, an estimated
 * charge or discharge time and shortcut buttons, and keeps the service's UI locale in line with a
 * stored language choice. A broadcast receiver turns battery and countdown broadcasts into fields,
 * then queues a delayed handler message whose handling calls showNotification. showNotification
 * reads those fields and several shared preferences and rebuilds the whole RemoteViews on every
 * call. A single instance is created by initInstance and reused after that. showNotification,
 * cancelNotification and unregister all use the same notification id, so each post replaces the
 * last one and a cancel removes it.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.SplashActivity;
import com.fentedex.battery.service.DaService;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Holds the latest battery readings in fields that the receiver writes and showNotification reads,
 * all on the threads Android uses for receiver and handler callbacks.
 */
public final class BatteryNotifier2 implements NotificationController {

    /**
     * Process-wide instance, set on the first initInstance call and never cleared in this class.
     */
    private static BatteryNotifier2 instance;
    private PowerBatteryRemoteService service;
    /**
     * Countdown shown at full charge until the trickle stage is marked finished;
     * stop_trickle_action resets it to 2, and update_countdown_action overwrites it from the
     * intent.
     */
    private int countdown = 2;
    /**
     * Charge percentage, 0 to 100 for a normal broadcast, and 0 until the first battery broadcast
     * arrives.
     */
    private int level;
    /**
     * Whole degrees after the receiver's divide-by-ten loop, so any positive value is at most 80.
     */
    private int temperature;
    /**
     * Derived from capacity and level in the receiver, rounded down to a multiple of ten.
     */
    private int remainingMah = 0;
    private double capacity = 0.0D;
    /**
     * Volts, normalised in the receiver from whatever unit the broadcast reports.
     */
    private double voltage = 3.9D;
    private boolean charging = false;
    private boolean acPlugged = false;
    /**
     * Never reassigned in this class, so every rebuilt notification carries the same when value.
     */
    private long whenTime = 0L;
    private PBApplication application;
    /**
     * Turns incoming broadcasts into field updates and then schedules a redraw, instead of drawing
     * on the spot.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "android.intent.action.BATTERY_CHANGED":
                    temperature = intent.getIntExtra("temperature", 0);
                    if (temperature > 0) {
                        // scale raw readings (e.g. tenths of a degree) down to whole degrees
                        while (temperature > 80) {
                            // Worked example: a raw 315 becomes 31. The loop stops as soon as the
                            // value is 80 or below, so a raw 850 becomes 85 and then 8.
                            temperature = temperature / 10;
                        }
                    }

                    int scale = intent.getIntExtra("scale", 0);
                    int rawLevel = intent.getIntExtra("level", 100);
                    // Integer percentage, truncated. For example, raw level 50 on scale 200 gives
                    // 100*50/200 = 25.
                    level = 100 * rawLevel / scale;
                    int voltage = intent.getIntExtra("voltage", 0);
                    // Picks the unit by size: below 10 the value is taken as volts, 10 to 999 is
                    // divided by 100, and 1000 or more is read as millivolts. So 4 gives 4.0, 420
                    // gives 4.2 and 4200 gives 4.2.
                    BatteryNotifier2.this.voltage = voltage < 1000 ? (voltage < 10 ? (double) voltage / 1.0D : (double) voltage / 100.0D) : (double) voltage / 1000.0D;
                    // With capacity 2715 and level 47, this gives 1276.05, which is truncated to
                    // 1276. The next line drops the last digit, giving 1270.
                    BatteryNotifier2.this.remainingMah = (int) (BatteryNotifier2.this.capacity * level / 100);
                    BatteryNotifier2.this.remainingMah = BatteryNotifier2.this.remainingMah / 10 * 10;
                    int status = intent.getIntExtra("status", 1);
                    // 2 and 5 are the BatteryManager charging and full statuses, so a full battery
                    // that is still plugged in counts as charging here.
                    if (status != 2 && status != 5) {
                        BatteryNotifier2.this.charging = false;
                    } else {
                        BatteryNotifier2.this.charging = true;
                    }

                    if (BatteryNotifier2.this.charging) {
                        int plugged = intent.getIntExtra("plugged", 1);
                        // 1 is BatteryManager's AC plug type. Any other source, such as USB or
                        // wireless, uses the non-AC per-percent charge rate in showNotification.
                        switch (plugged) {
                            case 1:
                                BatteryNotifier2.this.acPlugged = true;
                                handler.sendEmptyMessageDelayed(1, 500L);
                                // Returning here skips the schedule after the switch, so each
                                // battery broadcast queues exactly one redraw whichever branch it
                                // takes.
                                return;
                            default:
                                BatteryNotifier2.this.acPlugged = false;
                        }
                    }

                    handler.sendEmptyMessageDelayed(1, 500L);
                    break;
                // Resetting to 2 makes the full-charge view show "02" again on the next redraw.
                case "stop_trickle_action":
                    countdown = 2;
                    handler.sendEmptyMessageDelayed(1, 500L);
                    break;
                // A missing extra yields 0, which the full-charge view shows as "00".
                case "update_countdown_action":
                    countdown = intent.getIntExtra("countdown_extra", 0);
                    handler.sendEmptyMessageDelayed(1, 500L);
                    break;
            }
        }
    };
    /**
     * Message 1 is the only code it handles, and it redraws the notification. Each send queues its
     * own message, so several quick sends each lead to a full rebuild. The no-argument constructor
     * binds it to the looper of the thread that creates the instance.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showNotification();
                    break;
            }
        }
    };
    /**
     * Handed to DaService as its "callback". Because it is built on the handler, result callbacks
     * run on that handler's thread, and result code 1 triggers an immediate redraw.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(handler) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == 1) {
                showNotification();
            }
        }
    };

    /**
     * Reads the battery capacity once and applies the stored language. The stored default
     * "DEFAULT" matches none of the explicit codes in setLanguage, so on the first run the system
     * locale decides and is saved.
     */
    private BatteryNotifier2(PowerBatteryRemoteService remoteService) {
        service = remoteService;
        application = (PBApplication) service.getApplication();
        capacity = DeviceUtils.getBatteryCapacity(application);
        String defLan = SharedPrefsProvider.getRemoteSettingShared(service).getString("lion_language", "DEFAULT");
        setLanguage(defLan);
    }

    /**
     * Changes the service's own Resources configuration in place, so later getString and getText
     * calls in showNotification resolve in the new locale.
     */
    private void setLocale(Locale lo) {
        Configuration config = service.getResources().getConfiguration();
        Resources resources = service.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = lo;
        resources.updateConfiguration(config, dm);
    }

    /**
     * Lazily creates the shared instance. Once it exists, the argument of any later call is
     * ignored and the first instance is returned.
     */
    public static BatteryNotifier2 initInstance(PowerBatteryRemoteService remoteService) {
        return instance != null ? instance : (instance = new BatteryNotifier2(remoteService));
    }

    public final void cancelNotification() {
        NotificationManager mManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must match the id passed to notify in showNotification, or the ongoing notification
        // would stay.
        mManager.cancel(666);
    }

    /**
     * Finds a cached image in the ad_cache folder under the app cache directory. It returns the
     * decoded bitmap of the first regular file whose name equals name exactly, or null if there is
     * none. It creates the folder if it is missing.
     */
    public final Bitmap getLocalCacheImage(Context context, String name) {
        String rootPath = context.getCacheDir().getPath() + File.separator;
        String conentRootPath = rootPath + "ad_cache";
        File bitmapFile = new File(conentRootPath);
        if (!bitmapFile.exists()) {
            bitmapFile.mkdirs();
        }
        // The match is by exact file name; setFentedexAd passes a package name, so cache files are
        // expected to be named after packages.
        for (File f : bitmapFile.listFiles()) {
            if (!f.isDirectory() && name.equals(f.getName())) {
                return BitmapFactory.decodeFile(f.getPath());
            }
        }
        return null;
    }

    /**
     * Always false, so every layout path in showNotification takes the optimise branch and
     * setFentedexAd is never reached from there.
     */
    public final boolean isShowFentedexAd() {
        return false;
    }

    @Override
    public final void notificationRefresh() {
        // The 500 ms delay goes through the same handler message as broadcast updates, so a
        // refresh always reads the latest stored fields.
        handler.sendEmptyMessageDelayed(1, 500L);
    }

    @Override
    public final void notificationSwitcher(boolean enabled) {
        if (enabled) {
            // On API 10 and below, enabling does nothing at all, not even saving the preference.
            // Disabling below always saves and cancels.
            if (Build.VERSION.SDK_INT > 10) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putBoolean("notification", true).commit();
                handler.sendEmptyMessageDelayed(1, 500L);
            }
        } else {
            SharedPrefsProvider.getRemoteSettingShared(service).edit().putBoolean("notification", false).commit();
            cancelNotification();
        }
    }

    /**
     * Sets up the receiver for the actions above and draws the notification right away. The first
     * draw uses whatever fields are set at that point.
     */
    @Override
    public final void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("com.notifications.intent.action.ButtonClick");
        filter.addAction("stop_trickle_action");
        filter.addAction("update_countdown_action");
        // ButtonClick and WIFI_STATE_CHANGED have no case in the receiver's switch, so those
        // broadcasts are received and then ignored.
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        // Priority only affects ordered broadcasts. It does not change delivery order for normal
        // ones.
        filter.setPriority(Integer.MAX_VALUE);
        // Below API 11 nothing is registered and nothing is drawn.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                // BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
                // state soon after registration without waiting for a change.
                context.registerReceiver(batteryReceiver, filter);
            } catch (Exception ex) {
            }
            // Runs even if registration threw, so a notification can appear with the zero defaults
            // for level and temperature.
            showNotification();
        }
    }

    /**
     * Maps a language code to a Locale, applies it and saves a normalised code. The saved code
     * always matches one of the explicit branches, so the next start takes the same path. Unknown
     * codes fall through to the system locale.
     */
    @Override
    public final void setLanguage(String language) {
        // A null language throws on equals; the catch below prints the trace and leaves the locale
        // and the stored code unchanged.
        try {
            if (language.equals("en")) {
                setLocale(Locale.ENGLISH);
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "en").commit();
                return;
            }
            if (language.equals("de")) {
                setLocale(Locale.GERMAN);
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "de").commit();
                return;
            }
            // "zh" is saved as "CN" and "zh-TW" as "TW"; the exact "CN" and "TW" checks below then
            // handle those saved values on later starts.
            if (language.equals("zh")) {
                setLocale(Locale.SIMPLIFIED_CHINESE);
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "CN").commit();
                return;
            }
            if (language.equals("zh-TW")) {
                setLocale(Locale.TAIWAN);
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "TW").commit();
                return;
            }
            if (language.equals("TW")) {
                setLocale(Locale.TAIWAN);
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "TW").commit();
                return;
            }
            if (language.equals("CN")) {
                setLocale(Locale.SIMPLIFIED_CHINESE);
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "CN").commit();
                return;
            }

            // From here on the checks use contains, so a tag such as "pt_BR" matches and is saved
            // as plain "pt". The order matters when a string contains more than one code, because
            // the first match wins.
            if (language.contains("pt")) {
                setLocale(new Locale("pt"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "pt").commit();
                return;
            }

            if (language.contains("ja")) {
                setLocale(Locale.JAPANESE);
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "ja").commit();
                return;
            }

            if (language.contains("ru")) {
                setLocale(new Locale("ru"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "ru").commit();
                return;
            }

            if (language.contains("th")) {
                setLocale(new Locale("th"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "th").commit();
                return;
            }

            if (language.contains("es")) {
                setLocale(new Locale("es"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "es").commit();
                return;
            }

            if (language.contains("fr")) {
                setLocale(new Locale("fr"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "fr").commit();
                return;
            }

            if (language.contains("it")) {
                setLocale(new Locale("it"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "it").commit();
                return;
            }

            // Java's legacy code for Indonesian is "in"; a string such as "tr-in" would already
            // have stopped at an earlier contains check only if that check came first, so order
            // again decides.
            if (language.contains("in")) {
                setLocale(new Locale("in"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "in").commit();
                return;
            }

            if (language.contains("tr")) {
                setLocale(new Locale("tr"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "tr").commit();
                return;
            }

            if (language.contains("ko")) {
                setLocale(new Locale("ko"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "ko").commit();
                return;
            }

            if (language.contains("vi")) {
                setLocale(new Locale("vi"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "vi").commit();
                return;
            }
            if (language.contains("hi")) {
                setLocale(new Locale("hi"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "hi").commit();
                return;
            }
            if (language.contains("ar")) {
                setLocale(new Locale("ar"));
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "ar").commit();
                return;
            }
            // Fallback for "DEFAULT" or any unmatched code: the current configuration locale is
            // mapped onto the same set of languages and saved, so only the first unmatched run
            // depends on the system.
            Locale loc = service.getResources().getConfiguration().locale;
            if (loc.getLanguage().equals("en")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "en").commit();
                setLocale(Locale.ENGLISH);
            } else if (loc.getLanguage().equals("de")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "de").commit();
                setLocale(Locale.GERMAN);
            } else if (loc.getLanguage().contains("pt")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "pt").commit();
                setLocale(new Locale("pt"));
            } else if (loc.getCountry().equals("TW") || loc.getCountry().equals("HK")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "TW").commit();
                setLocale(Locale.TAIWAN);
            } else if (loc.getCountry().equals("CN")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "CN").commit();
                setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if (loc.getLanguage().contains("ja")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "ja").commit();
                setLocale(Locale.JAPANESE);
            } else if (loc.getLanguage().contains("ru")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "ru").commit();
                setLocale(new Locale("ru"));
            } else if (loc.getLanguage().contains("th")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "th").commit();
                setLocale(new Locale("th"));
            } else if (loc.getLanguage().contains("es")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "es").commit();
                setLocale(new Locale("es"));
            } else if (loc.getLanguage().contains("fr")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "fr").commit();
                setLocale(new Locale("fr"));
            } else if (loc.getLanguage().contains("it")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "it").commit();
                setLocale(new Locale("it"));
            } else if (loc.getLanguage().contains("in")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "in").commit();
                setLocale(new Locale("in"));
            } else if (loc.getLanguage().contains("tr")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "tr").commit();
                setLocale(new Locale("tr"));
            } else if (loc.getLanguage().contains("ko")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "ko").commit();
                setLocale(new Locale("ko"));
            } else if (loc.getLanguage().contains("vi")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "vi").commit();
                setLocale(new Locale("vi"));
            } else if (loc.getLanguage().contains("hi")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "hi").commit();
                setLocale(new Locale("hi"));
            } else if (loc.getLanguage().contains("ar")) {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "ar").commit();
                setLocale(new Locale("ar"));
            } else {
                SharedPrefsProvider.getRemoteSettingShared(service).edit().putString("lion_language", "en").commit();
                setLocale(Locale.ENGLISH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts a promotional logo into the lion-family slot of remoteViews. It picks the first listed
     * ad whose app is not installed and uses the bundled drawable when there is none, when the ad
     * has no logo URL, or while no cached logo exists.
     */
    public final void setFentedexAd(RemoteViews remoteViews) {
        String adString = SharedPrefsProvider.getRemoteStatShared(service).getString("lion_family_ad_string", "");
        Intent splashIntent = new Intent(service, SplashActivity.class);
        // These flags are NEW_TASK and SINGLE_TOP.
        splashIntent.setFlags(268435456 | 536870912);
        splashIntent.putExtra("from", "toolbar");
        splashIntent.putExtra("toolbar_type", 13);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 2, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The ad list is parsed from a preference string, which is empty when nothing has been
        // stored.
        List<PromoAdInfo> adInfos = BatteryUtils.getLionFamilyAdData(adString);
        PromoAdInfo ad = null;
        // The loop stops at the first package that is not installed, so list order sets priority.
        for (int i = 0; i < adInfos.size(); i++) {
            if (!AppUtils.isAppInstalled(service, adInfos.get(i).packageName)) {
                ad = adInfos.get(i);
                break;
            }
        }
        if (ad == null || TextUtils.isEmpty(ad.logoUrl)) {
            remoteViews.setImageViewResource(R.id.iv_lion_family, R.drawable.lion_falimy);
        } else {
            Bitmap bp = getLocalCacheImage(service, ad.packageName);
            // On a cache miss, the default image is shown now and DaService is started with the
            // logo URL, the package name and resultReceiver. A result code of 1 from it leads to a
            // redraw.
            if (bp == null) {
                remoteViews.setImageViewResource(R.id.iv_lion_family, R.drawable.lion_falimy);
                Intent intent = new Intent(service, DaService.class);
                intent.putExtra("callback", resultReceiver);
                intent.putExtra("url", ad.logoUrl);
                intent.putExtra("pkg", ad.packageName);
                service.startService(intent);
            } else {
                remoteViews.setImageViewBitmap(R.id.iv_lion_family, bp);
            }
        }
    }


    /**
     * Rebuilds and posts the whole notification from the current fields and preferences. It
     * cancels the notification when showing is turned off or a forced update is pending, and
     * leaves it as it is while the screen is off. Any exception during the build is printed and
     * the previous notification stays.
     */
    @Override
    public final void showNotification() {
        // Below API 15 this method does nothing, not even a cancel.
        if (Build.VERSION.SDK_INT > 14) {
            boolean isShow = SharedPrefsProvider.getRemoteSettingShared(service).getBoolean("notification", true);
            // On Android 8.0 and later the "notification" preference is overridden, so only the
            // forced-update check below can hide the notification.
            if (Build.VERSION.SDK_INT >= 26) {
                isShow = true;
            }
            boolean isForceupdate = SharedPrefsProvider.getRemoteStatShared(service).getBoolean("stat_is_force_update", false);
            int updateVersion = SharedPrefsProvider.getRemoteStatShared(service).getInt("stat_new_version_code", 0);
            // The notification is hidden only when the forced-update flag is set and the installed
            // version code is below the stored new version. With the default of 0, no forced
            // update applies.
            if (isForceupdate && AppInfo.getApkVersion(service) < updateVersion) {
                isShow = false;
            }
            if (isShow) {
                try {
                    // Screen off returns before anything is built or cancelled, so the last posted
                    // notification stays until a redraw while the screen is on.
                    if (!service.isScreenOn()) {
                        return;
                    }
                    final NotificationCompat.Builder notificationBuilder;
                    // Android 8.0 and later require a channel id on the builder. The "327" channel
                    // is expected to exist, since it is not created here.
                    if (Build.VERSION.SDK_INT >= 26) {
                        notificationBuilder = new NotificationCompat.Builder(service, "327");
                    } else {
                        notificationBuilder = new NotificationCompat.Builder(service);
                    }
                    notificationBuilder.setOngoing(true);

                    notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                    notificationBuilder.setWhen(whenTime);
                    RemoteViews remoteViews = new RemoteViews(service.getPackageName(), R.layout.notification_bar);
                    // The preference is named for white but is held as isRed. True gives the
                    // text_level0 background with title-coloured text and the blue saver icon, and
                    // false swaps those colours.
                    boolean isRed = SharedPrefsProvider.getRemoteSettingShared(service).getBoolean("toolbar_color_is_white", true);


                    if (isRed) {
                        remoteViews.setInt(R.id.toolbar_root, "setBackgroundColor", service.getResources().getColor(R.color.text_level0));
                        remoteViews.setTextColor(R.id.text_title2, service.getResources().getColor(R.color.notification_title));
                        remoteViews.setTextColor(R.id.dianliang_values, service.getResources().getColor(R.color.notification_title));
                        remoteViews.setTextColor(R.id.wendu_values, service.getResources().getColor(R.color.notification_title));
                        remoteViews.setImageViewResource(R.id.notification_power_clean, R.drawable.notification_saver_icon_blue);
                    } else {
                        remoteViews.setInt(R.id.toolbar_root, "setBackgroundColor", service.getResources().getColor(R.color.notification_title_color));
                        remoteViews.setTextColor(R.id.text_title2, service.getResources().getColor(R.color.text_level0));
                        remoteViews.setTextColor(R.id.dianliang_values, service.getResources().getColor(R.color.text_level0));
                        remoteViews.setTextColor(R.id.wendu_values, service.getResources().getColor(R.color.text_level0));
                        remoteViews.setImageViewResource(R.id.notification_power_clean, R.drawable.notification_saver_icon);
                    }
                    remoteViews.setImageViewResource(R.id.imageView, R.drawable.notification_icon_left);


                    boolean isProtect = SharedPrefsProvider.getRemoteSettingShared(service).getBoolean("protect_status", false);
                    int protect_text_color = 0;
                    if (isProtect) {
                        String protectString = service.getResources().getString(R.string.protecting);
                        // A protected app's name, when available, replaces the generic protecting
                        // text and is shown in parentheses.
                        if (service.getProtectManager() != null && !TextUtils.isEmpty(service.getProtectManager().getProtectAppName())) {
                            protectString = "(" + service.getProtectManager().getProtectAppName() + ")";
                        }
                        remoteViews.setTextViewText(R.id.protect_status_text, protectString);
                        protect_text_color = service.getResources().getColor(R.color.progress_green);
                    } else {
                        remoteViews.setTextViewText(R.id.protect_status_text, service.getResources().getString(R.string.unprotected));
                        protect_text_color = service.getResources().getColor(R.color.progress_yellow);
                    }
                    remoteViews.setTextColor(R.id.protect_status_text, protect_text_color);


                    if (charging) {
                        remoteViews.setTextViewText(R.id.text_title2, service.getResources().getString(R.string.notification_content_charging));
                        long chargingTime = 0;
                        // Time to full is the per-percent time for the plug type times the missing
                        // percent. At level 40 that is 60 steps, and at 100 it is zero.
                        if (acPlugged) {
                            chargingTime = DeviceUtils.getChargingTimeForOnePercent(true) * (100 - level);
                        } else {
                            chargingTime = DeviceUtils.getChargingTimeForOnePercent(false) * (100 - level);
                        }
                        long[] hm = BatteryUtils.getHMStringByTime(chargingTime);
                        // hm[0] fills the hour views and hm[1] the minute views. A zero hour hides
                        // both hour views, though the unit text is still set for the next time
                        // they show.
                        if (hm[0] == 0) {
                            remoteViews.setViewVisibility(R.id.hour_text_content, View.GONE);
                            remoteViews.setViewVisibility(R.id.hour_text_content_unit, View.GONE);
                            remoteViews.setTextViewText(R.id.hour_text_content_unit, service.getString(R.string.main_text_hour_unit_smail));
                        } else {
                            // Single-digit hours are zero-padded, so 5 shows as "05" and 12 as
                            // "12".
                            if (hm[0] < 10) {
                                remoteViews.setViewVisibility(R.id.hour_text_content, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.hour_text_content_unit, View.VISIBLE);
                                remoteViews.setTextViewText(R.id.hour_text_content_unit, service.getString(R.string.main_text_hour_unit_smail));
                                remoteViews.setTextViewText(R.id.hour_text_content, "0" + hm[0]);
                            } else {
                                remoteViews.setViewVisibility(R.id.hour_text_content, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.hour_text_content_unit, View.VISIBLE);
                                remoteViews.setTextViewText(R.id.hour_text_content_unit, service.getString(R.string.main_text_hour_unit_smail));
                                remoteViews.setTextViewText(R.id.hour_text_content, "" + hm[0]);
                            }
                        }
                        if (hm[1] < 10) {
                            // At 100 percent with fewer than ten minutes, the minute slot shows
                            // the trickle countdown, or the complete text once trickle_is_finish
                            // is set, instead of the computed time.
                            if (level == 100) {
                                if (!SharedPrefsProvider.getRemoteStatShared(service).getBoolean("trickle_is_finish", false)) {
                                    remoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.VISIBLE);
                                    // Countdown 0 to 9 is padded, so 2 shows as "02". A negative
                                    // value shows "2", and 10 or more shows as it is.
                                    if (countdown < 10 && countdown >= 0) {
                                        remoteViews.setTextViewText(R.id.minute_text_contente_unit, service.getString(R.string.main_text_minute_unit_smail));
                                        remoteViews.setTextViewText(R.id.minute_text_contente, "0" + countdown);
                                    } else if (countdown < 0) {
                                        remoteViews.setTextViewText(R.id.minute_text_contente_unit, service.getString(R.string.main_text_minute_unit_smail));
                                        remoteViews.setTextViewText(R.id.minute_text_contente, "" + 2);
                                    } else {
                                        remoteViews.setTextViewText(R.id.minute_text_contente_unit, service.getString(R.string.main_text_minute_unit_smail));
                                        remoteViews.setTextViewText(R.id.minute_text_contente, "" + countdown);
                                    }
                                } else {
                                    // The unit is hidden so that only the completion text fills
                                    // the minute area.
                                    remoteViews.setTextViewText(R.id.minute_text_contente, service.getText(R.string.activity_main_complete));
                                    remoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.GONE);
                                }
                            } else {
                                remoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.VISIBLE);
                                remoteViews.setTextViewText(R.id.minute_text_contente_unit, service.getString(R.string.main_text_minute_unit_smail));
                                remoteViews.setTextViewText(R.id.minute_text_contente, "0" + hm[1]);
                            }
                        } else {
                            remoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.VISIBLE);
                            remoteViews.setTextViewText(R.id.minute_text_contente_unit, service.getString(R.string.main_text_minute_unit_smail));
                            remoteViews.setTextViewText(R.id.minute_text_contente, "" + hm[1]);
                        }
                    } else {

                        // The discharge path makes the hour views visible first, so they come back
                        // after a charging redraw that had hidden them.
                        remoteViews.setTextViewText(R.id.text_title2, service.getResources().getString(R.string.notification_content_time));

                        remoteViews.setViewVisibility(R.id.hour_text_content, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.hour_text_content_unit, View.VISIBLE);

                        long disChargingTime = DeviceUtils.getDisChargingTimeForOnePercent((PBApplication) service.getApplication());
                        // Time left on battery is the per-percent discharge time times the current
                        // level, so level 0 gives zero.
                        long dischargingTimeLeft = disChargingTime * level;
                        long[] hm = BatteryUtils.getHMStringByTime(dischargingTimeLeft);
                        if (hm[0] == 0) {
                            remoteViews.setViewVisibility(R.id.hour_text_content, View.GONE);
                            remoteViews.setViewVisibility(R.id.hour_text_content_unit, View.GONE);
                        } else {
                            if (hm[0] < 10) {
                                remoteViews.setViewVisibility(R.id.hour_text_content, View.VISIBLE);
                                remoteViews.setTextViewText(R.id.hour_text_content_unit, service.getString(R.string.main_text_hour_unit_smail));
                                remoteViews.setViewVisibility(R.id.hour_text_content_unit, View.VISIBLE);
                                remoteViews.setTextViewText(R.id.hour_text_content, "0" + hm[0]);
                            } else {
                                remoteViews.setViewVisibility(R.id.hour_text_content, View.VISIBLE);
                                remoteViews.setTextViewText(R.id.hour_text_content_unit, service.getString(R.string.main_text_hour_unit_smail));
                                remoteViews.setViewVisibility(R.id.hour_text_content_unit, View.VISIBLE);
                                remoteViews.setTextViewText(R.id.hour_text_content, "" + hm[0]);
                            }
                        }
                        if (hm[1] < 10) {
                            remoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.VISIBLE);
                            remoteViews.setTextViewText(R.id.minute_text_contente, "0" + hm[1]);
                            remoteViews.setTextViewText(R.id.minute_text_contente_unit, service.getString(R.string.main_text_minute_unit_smail));
                        } else {
                            remoteViews.setViewVisibility(R.id.minute_text_contente_unit, View.VISIBLE);
                            remoteViews.setTextViewText(R.id.minute_text_contente, "" + hm[1]);
                            remoteViews.setTextViewText(R.id.minute_text_contente_unit, service.getString(R.string.main_text_minute_unit_smail));
                        }

                    }

                    // Level icons: exactly 100 uses the fourth image, 60 to 99 the third, 20 to 59
                    // the second, and anything below 20 the first.
                    if (level == 100) {
                        remoteViews.setImageViewResource(R.id.image_dianliang, R.drawable.electricity_value_fourth);
                    } else if (level < 100 && level >= 60) {
                        remoteViews.setImageViewResource(R.id.image_dianliang, R.drawable.electricity_value_third);
                    } else if (level < 60 && level >= 20) {
                        remoteViews.setImageViewResource(R.id.image_dianliang, R.drawable.electricity_value_second);
                    } else {
                        remoteViews.setImageViewResource(R.id.image_dianliang, R.drawable.electricity_value_first);
                    }
                    // After the receiver's loop a positive temperature is at most 80, so exactly
                    // 80 is the top bucket. 40 to 79 is third, 20 to 39 second, and 0 or below
                    // (including no reading yet) first.
                    if (temperature == 80) {
                        remoteViews.setImageViewResource(R.id.image_wendu, R.drawable.temperature_value_fourth);
                    } else if (temperature < 80 && temperature >= 40) {
                        remoteViews.setImageViewResource(R.id.image_wendu, R.drawable.temperature_value_third);
                    } else if (temperature < 40 && temperature >= 20) {
                        remoteViews.setImageViewResource(R.id.image_wendu, R.drawable.temperature_value_second);
                    } else {
                        remoteViews.setImageViewResource(R.id.image_wendu, R.drawable.temperature_value_first);
                    }
                    remoteViews.setTextViewText(R.id.dianliang_values, service.getString(R.string.percent_s, String.valueOf(level)));
                    // Fahrenheit is truncated to an int before the unit is appended, so a
                    // converted 87.8 shows as 87°F.
                    remoteViews.setTextViewText(R.id.wendu_values, application.isCelsiusRemote() ? temperature + "°C" : (int) DeviceUtils.temperatureConvert2Fahrenheit(temperature) + "°F");
                    remoteViews.setTextViewText(R.id.optimize_text, service.getResources().getString(R.string.main_text_optimize_button));

                    // A null manager is treated like a badge count of zero: the optimise button
                    // shows without a number.
                    BadgeManager badgeManager = service.getShortcutBadgeManager();
                    if (badgeManager != null) {
                        int optimizableBadge = badgeManager.getOptimizableBadge();
                        // A positive count shows the optimise button with the number and hides the
                        // power-clean and lion-family slots.
                        if (optimizableBadge > 0) {
                            remoteViews.setViewVisibility(R.id.optimize_layout, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.optimize_number, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.powerclean_layout, View.INVISIBLE);
                            remoteViews.setViewVisibility(R.id.rl_lion_family, View.INVISIBLE);
                            remoteViews.setTextViewText(R.id.optimize_number, String.valueOf(optimizableBadge));
                            Intent splashIntent = new Intent(service, SplashActivity.class);
                            // These flags are NEW_TASK and CLEAR_TOP, so tapping brings
                            // SplashActivity to the top of its task with toolbar_type 2.
                            splashIntent.setFlags(268435456 | 67108864);
                            splashIntent.putExtra("from", "toolbar");
                            splashIntent.putExtra("toolbar_type", 2);
                            PendingIntent optimizeIntent = PendingIntent.getActivity(service, 2, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            remoteViews.setOnClickPendingIntent(R.id.liner_function, optimizeIntent);
                        } else {
                            remoteViews.setViewVisibility(R.id.optimize_layout, View.INVISIBLE);
                            remoteViews.setViewVisibility(R.id.powerclean_layout, View.INVISIBLE);
                            remoteViews.setViewVisibility(R.id.optimize_number, View.INVISIBLE);
                            remoteViews.setViewVisibility(R.id.rl_lion_family, View.INVISIBLE);
                            if (!isShowFentedexAd()) {
                                remoteViews.setViewVisibility(R.id.optimize_layout, View.VISIBLE);
                                Intent splashIntent = new Intent(service, SplashActivity.class);
                                splashIntent.setFlags(268435456 | 67108864);
                                splashIntent.putExtra("from", "toolbar");
                                splashIntent.putExtra("toolbar_type", 2);
                                PendingIntent optimizeIntent = PendingIntent.getActivity(service, 2, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                remoteViews.setOnClickPendingIntent(R.id.liner_function, optimizeIntent);
                            } else {
                                remoteViews.setViewVisibility(R.id.rl_lion_family, View.VISIBLE);
                                setFentedexAd(remoteViews);
                            }
                        }
                    } else {
                        // Same layout as the zero-count branch above, used when the service has no
                        // badge manager.
                        remoteViews.setViewVisibility(R.id.optimize_layout, View.INVISIBLE);
                        remoteViews.setViewVisibility(R.id.powerclean_layout, View.INVISIBLE);
                        remoteViews.setViewVisibility(R.id.optimize_number, View.INVISIBLE);
                        remoteViews.setViewVisibility(R.id.rl_lion_family, View.INVISIBLE);
                        if (!isShowFentedexAd()) {
                            remoteViews.setViewVisibility(R.id.optimize_layout, View.VISIBLE);
                            Intent splashIntent = new Intent(service, SplashActivity.class);
                            splashIntent.setFlags(268435456 | 67108864);
                            splashIntent.putExtra("from", "toolbar");
                            splashIntent.putExtra("toolbar_type", 2);
                            PendingIntent optimizeIntent = PendingIntent.getActivity(service, 2, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            remoteViews.setOnClickPendingIntent(R.id.liner_function, optimizeIntent);
                        } else {
                            remoteViews.setViewVisibility(R.id.rl_lion_family, View.VISIBLE);
                            setFentedexAd(remoteViews);
                        }
                    }


                    // The app icon opens SplashActivity with toolbar_type 8. Its own request code
                    // 1 keeps this PendingIntent separate from the optimise (2) and protect (8)
                    // ones, and FLAG_UPDATE_CURRENT refreshes its extras on each rebuild.
                    Intent intent = new Intent(service, SplashActivity.class);
                    intent.putExtra("from", "toolbar");
                    intent.putExtra("toolbar_type", 8);
                    intent.setFlags(268435456 | 67108864);
                    remoteViews.setOnClickPendingIntent(R.id.toolbar_icon, PendingIntent.getActivity(service, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));


                    PendingIntent protectPng;
                    // With no badge manager, the protect button follows the same path as a zero
                    // badge count.
                    if (badgeManager != null && badgeManager.getCurrentProtectBadge() > 0) {
                        remoteViews.setViewVisibility(R.id.protect_badge_view, View.VISIBLE);
                        intent = new Intent(service, SplashActivity.class);
                        intent.putExtra("from", "toolbar");
                        intent.putExtra("toolbar_type", 3);
                        intent.setFlags(268435456 | 67108864);
                        protectPng = PendingIntent.getActivity(service, 8, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        remoteViews.setOnClickPendingIntent(R.id.protect_enter, protectPng);
                    } else {
                        remoteViews.setViewVisibility(R.id.protect_badge_view, View.INVISIBLE);
                        intent = new Intent(service, SplashActivity.class);
                        intent.putExtra("from", "toolbar");
                        intent.putExtra("toolbar_type", 4);
                        intent.setFlags(268435456 | 67108864);
                        protectPng = PendingIntent.getActivity(service, 8, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        remoteViews.setOnClickPendingIntent(R.id.protect_enter, protectPng);
                    }
                    // The time area reuses the protect PendingIntent, so tapping it does the same
                    // as the protect button.
                    remoteViews.setOnClickPendingIntent(R.id.toolbar_time, protectPng);

                    notificationBuilder.setContent(remoteViews);

                    String resName = "number_";
                    int level = this.level;
                    // Chooses a drawable named number_ plus at least two digits: level 0 uses
                    // "01", 7 uses "07", 47 uses "47" and 100 uses "100". The local level copies
                    // the field for this build.
                    String icricon = level == 0 ? "01" : (level < 10 ? "0" + level : String.valueOf(level));
                    // The lookup is by name at runtime, so a number_ drawable must exist for every
                    // level that can occur.
                    int resourceId = service.getResources().getIdentifier(resName + icricon, "drawable", service.getBaseContext().getPackageName());
                    notificationBuilder.setSmallIcon(resourceId);

                    notificationBuilder.setGroup("pb.notification.group.stand");
                    Notification notification = notificationBuilder.build();
                    // This replaces the flags set by the builder with ongoing and no-clear, so the
                    // user cannot swipe the notification away.
                    notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
                    NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Each call reposts under the same id, which replaces the previous
                    // notification instead of adding a new one.
                    notificationManager.notify(666, notification);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            } else {
                // Reached when the preference is off (below Android 8.0) or a forced update is
                // pending.
                cancelNotification();
            }
        }
    }

    @Override
    public final void unregister() {
        // The notification is removed before the receiver is unregistered. A broadcast that was
        // already queued can still schedule a redraw, which posts it again.
        cancelNotification();

        try {
            // Failures are ignored, for example when register was never called or registration had
            // failed.
            service.unregisterReceiver(batteryReceiver);
        } catch (Exception localException) {
        }
    }

    /**
     * The argument is unused. The redraw rereads the colour preference itself in showNotification.
     */
    @Override
    public final void updateColor(boolean color) {
        notificationRefresh();
    }



}
