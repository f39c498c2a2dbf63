/*
 * Runs the service host and its receivers as the system would and checks their effects. The boot
 * broadcast starts the host, which goes to the foreground and registers the heartbeat receiver,
 * and a forced update to a newer version makes the next start drop it. An unlock on a Samsung S7
 * at API M starts the host both directly and through the keep-alive screen. Heartbeats, sent by
 * hand or fired by the shadow alarm clock, count the optimizable badge and decide which banner to
 * show. Banners are added as window views and found by the text view ids they contain. The default
 * time zone and SDK_INT are changed per test and restored in tearDown.
 */
package com.fentedex.battery.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.TestState;
import com.fentedex.battery.activity.KeepLiveActivity;
import com.fentedex.battery.activity.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import unnamed.BatteryUtils;
import unnamed.IBatteryService;
import unnamed.SharedPrefsProvider;

/**
 * The background jobs as the system drives them: the boot broadcast brings back the service host
 * (job 48; an outdated build under a forced update stops its monitors; on a Samsung S7 the unlock
 * opens the keep-alive screen), and the half-hourly heartbeat alarm counts the optimizable badge, which the optimize
 * broadcast clears, and decides the junk reminder and the CPU / memory banners (job 49).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private Application app;
    /**
     * Captured at construction, so tearDown can undo the zone that the junk and banner test sets
     * with TimeZone.setDefault.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Saved because Build.VERSION.SDK_INT is a static field one test overwrites through
     * reflection.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    /**
     * Kept so tearDown can destroy whatever service a test created. Null when a test never builds
     * one.
     */
    private ServiceController<PowerBatteryRemoteService> remote;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // the service's monitors are process-wide singletons: end them as the system would
        if (remote != null) {
            // Destroying the service ends its monitors, so a later test does not see receivers or
            // alarms registered here.
            remote.destroy();
        }
        TimeZone.setDefault(zone);
        // Restores SDK_INT by reflection, since it is a static final field the language would not
        // let the test assign.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void bootBringsBackTheServiceHostInTheForeground() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues delivery, and idling the main looper runs the receivers.
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PowerBatteryRemoteService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the very intent the receiver sent. startCommand(0, 1) means no
        // flags and start id 1.
        remote = Robolectric.buildService(PowerBatteryRemoteService.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(remote.get()).getLastForegroundNotification());
        Intent beat = new Intent("com.fentedex.battery_HeartBeatAction");
        // A registered receiver for the heartbeat action is how the test sees that the monitors
        // are running.
        assertFalse(shadowOf(app).getReceiversForIntent(beat).isEmpty());
        // the update server forces a newer version: the next start of this outdated build stops its monitors
        SharedPrefsProvider.getRemoteStatShared(app).edit().putBoolean("stat_is_force_update", true)
                .putInt("stat_new_version_code", 2).commit();
        // A second start command with start id 2. The heartbeat receiver is then gone, so the
        // monitors stopped.
        remote.startCommand(0, 2);
        assertTrue(shadowOf(app).getReceiversForIntent(beat).isEmpty());
    }

    @Test
    public void onASamsungS7TheUnlockBringsBackTheServiceHostThroughTheKeepAliveScreen() {
        // API M plus the Samsung SM-G930F manufacturer and model is the device the keep-alive path
        // is checked on.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G930F");
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        // ServiceMonitor restarts the service host
        assertEquals(PowerBatteryRemoteService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // KeepLiveServiceMonitor opens the one-pixel screen, which starts the host from the foreground and closes
        Intent keepLive = shadowOf(app).getNextStartedActivity();
        assertEquals(KeepLiveActivity.class.getName(), keepLive.getComponent().getClassName());
        // Only create() runs, and the screen is already finishing, so it closes from onCreate
        // after starting the host.
        KeepLiveActivity screen = Robolectric.buildActivity(KeepLiveActivity.class, keepLive).create().get();
        assertTrue(screen.isFinishing());
        assertEquals(PowerBatteryRemoteService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void heartbeatCountsTheOptimizableBadgeAndOptimizingClearsIt() throws Exception {
        // Created without a start command. The binder is then taken straight from onBind, and
        // asInterface wraps it for calls.
        remote = Robolectric.buildService(PowerBatteryRemoteService.class).create();
        IBatteryService binder = IBatteryService.BatteryServiceStub.asInterface(
                remote.get().onBind(new Intent(app, PowerBatteryRemoteService.class)));
        // The badge is zero before any heartbeat has counted.
        assertEquals(0, binder.getOptimizableBadge());

        ShadowAlarmManager.ScheduledAlarm heartbeat = heartbeatAlarm();
        // 30 * 60 * 1000 = 1,800,000 ms, that is, half an hour.
        assertEquals(30 * 60 * 1000L, heartbeat.interval);
        // its first time is counted from boot (ten seconds after the start), so it is set on that clock
        assertEquals(AlarmManager.ELAPSED_REALTIME, heartbeat.type);
        // Fires the alarm's PendingIntent directly instead of waiting for its trigger time.
        heartbeat.operation.send();
        // the count runs on a thread of its own
        TestState.waitFor(() -> {
            try {
                return binder.getOptimizableBadge() > 0;
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(binder.getOptimizableBadge() > 0);

        // The optimize broadcast resets the badge, and idle() delivers it before the check.
        app.sendBroadcast(new Intent("action_remove_optimizable"));
        idle();
        assertEquals(0, binder.getOptimizableBadge());
    }

    @Test
    public void heartbeatRemindsOfJunkAndBannersHotCpuAndFullMemoryOncePerDay() throws Exception {
        // local time is 10 o'clock (the time zone is chosen so); memory is 80 % used, the CPU at 55 °C, the last clean four days ago
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // Works out the offset that makes local time 10 o'clock. At UTC hour 20, (10 - 20) % 24 is
        // -10, plus 24 gives 14, so shift is 14, and since it exceeds 12 the offset becomes -10,
        // giving 20 - 10 = 10 local. At UTC hour 3, shift is 7 and the zone is UTC+7.
        int shift = ((10 - utcHour) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(shift > 12 ? shift - 24 : shift)));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting left by 20 gives MiB: 4000 total and 800 available, so 20 % free, matching the
        // memory banner's text.
        memory.totalMem = 4000L << 20;
        memory.availMem = 800L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        File sensor = File.createTempFile("cpu_temp", "");
        sensor.deleteOnExit();
        // The sensor file holds the reading the service parses, 55000 for the 55 °C the comment
        // above names.
        Files.write(sensor.toPath(), "55000".getBytes());
        SharedPreferences stat = SharedPrefsProvider.getRemoteStatShared(app);
        stat.edit().putString("cpu_temp_path", sensor.getPath())
                .putLong("latest_junk_clean_clicked_time", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        // Scheduled alarms then fire when idleFor moves the looper clock past their trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        remote = Robolectric.buildService(PowerBatteryRemoteService.class).create();
        ShadowAlarmManager.ScheduledAlarm heartbeat = heartbeatAlarm();

        // the first beat comes ten seconds after the service starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, shownBanners().size());
        // 5 + 6 = 11 s passes the 10-second first beat, which shows only the junk reminder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("You have not cleaned junk for 4 days"), shownBanners());
        // every second beat looks at CPU and memory: their banners wait while one was shown just now
        heartbeat.operation.send();
        heartbeat.operation.send();
        idle();
        // Still one banner: the CPU and memory banners are kept waiting because the reminder was
        // shown just now.
        assertEquals(1, shownBanners().size());
        // half an hour later the user unlocks the phone: the newest waiting banner shows
        stat.edit().putLong("last_show_customize_toast_time", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertTrue(shownBanners().contains("Only 20% of memory is free. Boost now."));
        assertEquals(BatteryUtils.getDateStringForToday(), stat.getString("memory_boost_notification_date", ""));
        // a tap on it opens the memory booster through the splash (toolbar type 18)
        View banner = bannerWith(R.id.tv_notification_memory_boost_content);
        // Down and up at the same point 50 ms apart make a tap, which the banner's touch handling
        // turns into a launch.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(18, tap.getIntExtra("toolbar_type", 0));
        // the same day the beats bring no new memory banner; at the next unlock the waiting CPU one shows
        heartbeat.operation.send();
        heartbeat.operation.send();
        idle();
        stat.edit().putLong("last_show_customize_toast_time", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        // The list follows shownBanners' fixed id order, not the order of display, and the memory
        // banner is gone after its tap.
        assertEquals(Arrays.asList("You have not cleaned junk for 4 days", "CPU is hot. Cool it down now."), shownBanners());
        assertEquals(BatteryUtils.getDateStringForToday(), stat.getString("cpu_cooling_notification_date", ""));
    }

    /**
     * Finds the alarm whose PendingIntent carries the heartbeat action. Returns null when none is
     * scheduled, and the callers would then fail on first use.
     */
    private ShadowAlarmManager.ScheduledAlarm heartbeatAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.fentedex.battery_HeartBeatAction".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** The texts of the banners (top notifications) the service has put on the screen. */
    private List<String> shownBanners() {
        // Texts come in a fixed id order: junk reminder, CPU, memory. An absent banner is simply
        // skipped.
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.tv_remind, R.id.tv_notification_cpu_cooling_content,
                R.id.tv_notification_memory_boost_content}) {
            View banner = bannerWith(id);
            if (banner != null) {
                texts.add(((TextView) banner.findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    private View bannerWith(int id) {
        // The shadow window manager lists every view added as a window, which is how the service's
        // banners appear.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View banner : windows.getViews()) {
            // Returns the first window view containing the id, so at most one banner per kind is
            // seen.
            if (banner.findViewById(id) != null) {
                return banner;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs all main-looper work that is due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
