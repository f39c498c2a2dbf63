/*
 * Puts the app's static state back between tests that share one JVM, and gives tests bounded
 * waits. reset() walks two lists of "class#field" names and sets each field to its type's zero, or
 * empties it if it is a collection. It then re-initialises unnamed.DbManager with the current
 * Application, hands its helper to unnamed.BaseDao's dbHelper and clears the stub server. The
 * waitFor methods repeat a round until a condition holds or WAIT_MILLIS passes. bindRemoteService
 * makes the app's bindService reach a freshly created PowerBatteryRemoteService.
 */
package com.fentedex.battery;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fentedex.battery.service.PowerBatteryRemoteService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import example.server.StubServer;

/**
 * All test classes of a run share one JVM, and Robolectric keeps one class loader per sandbox, so
 * the app's static fields (singletons holding the previous test's context, database helper or
 * service, screens' static fields, throttling times, the default EventBus with the registrations
 * of destroyed objects) and the stub server's stored requests outlive each test. reset(), the
 * first call of each test class's @Before, puts them back to what a new process would have once
 * the current test's Application has started.
 */
public final class TestState {

    /** Static fields set back to null / false / 0 / empty: "class#field". */
    private static final String[] CLEARED = {
            "com.fentedex.battery.activity.HistoryRecordActivity#current",
            "com.fentedex.battery.activity.ScreenLockDismissKeyguardActivity#current",
            "com.fentedex.battery.activity.KeepLiveActivity#isAlive",
            "com.fentedex.battery.activity.PowerProtectActivity#sProtectRequested",
            "com.fentedex.battery.activity.ChargeLightning.ChargeLightningActivity#launchSource",
            "com.fentedex.battery.activity.chargeFingerGyroscope.ChargeFingerGyroscopeActivity#launchSource",
            "com.fentedex.battery.activity.chargeFullScGif.ChargeFullScGifActivity#launchSource",
            "com.fentedex.battery.sns.activity.WeekMonthHistoryActivity#currentPage",
            "com.fentedex.battery.broadcast.KeepLiveServiceMonitor#lastTriggerTime",
            "com.fentedex.battery.broadcast.KeepLiveServiceReceiver#lastTriggerTime",
            "com.fentedex.battery.service.NotificationMonitorService#filteredNotifications",
            "com.fentedex.battery.sns.facebook.FbIdSender#instance",
            "com.fentedex.battery.view.widget.BatteryWidgetOneProvider#widgetViews",
            "com.fentedex.battery.view.widget.BatteryWidgetProvider#remoteViews",
            "com.fentedex.battery.view.widget.BatteryWidgetThreeProvider#remoteViews",
            "com.quick.easyswipe.swipe.SwipeManager#instance",
            "com.quick.easyswipe.swipe.service.JobLocalService#manualStart",
            "com.quick.easyswipe.swipe.service.JobLocalService#lastCheckTime",
            "unnamed.AlertWindowManager#instance",
            "unnamed.AppLaunchManager#instance",
            "unnamed.AppLockMonitor#instance",
            "unnamed.AppLockRemindManager#instance",
            "unnamed.AssetDatabaseManager#instance",
            "unnamed.AveragePowerManager#instance",
            "unnamed.BadgeManager#instance",
            "unnamed.BatteryDataManager#instance",
            "unnamed.BatteryInfo#instance",
            "unnamed.BatteryLevelModeManager#instance",
            "unnamed.BatteryNotificationManager#instance",
            "unnamed.BatteryNotifier#instance",
            "unnamed.BatteryNotifier2#instance",
            "unnamed.BatteryProtectManager#instance",
            "unnamed.BluetoothState#instance",
            "unnamed.CacheRuleManager#instance",
            "unnamed.ChargingMonitor#instance",
            "unnamed.ConsumptionMonitor#instance",
            "unnamed.DbManager#instance",
            "unnamed.FlashlightState#instance",
            "unnamed.FlashlightState#camera",
            "unnamed.FlashlightState#open",
            "unnamed.FlashlightState#savedFlashMode",
            "unnamed.ImageLoader#instance",
            "unnamed.InterstitialAdManager#instance",
            "unnamed.JunkCleanNotifier#instance",
            "unnamed.JunkManager#instance",
            "unnamed.LockScreenView#instance",
            "unnamed.LockScreenView#lockCount",
            "unnamed.LowBatteryNotifier#instance",
            "unnamed.MutexChecker#mutexPackages",
            "unnamed.OverheatNotifier#instance",
            "unnamed.PageChangeCallback#mPageChangeCallback",
            "unnamed.PowerCalculator#batteryCapacity",
            "unnamed.PowerCalculator#unavailableText",
            "unnamed.PowerModel#constants",
            "unnamed.PowerModel#calculator",
            "unnamed.PowerMonitor#instance",
            "unnamed.PriorityListManager#instance",
            "unnamed.ProcessManager#activityManager",
            "unnamed.ProcessManager#instance",
            "unnamed.ProcessStatsManager#context",
            "unnamed.RemoteProcessManager#instance",
            "unnamed.RingerState#instance",
            "unnamed.ScheduleTimeManager#instance",
            "unnamed.ScreenStateMonitor#instance",
            "unnamed.SettingsPrefs#instance",
            "unnamed.SwipeMenuManager#instance",
            "unnamed.ToastQueueManager#instance",
            "unnamed.WhiteListManager#appContext",
            "unnamed.WhiteListManager#instance",
            "unnamed.MagicManager#instance",
            "com.facebook.FacebookSdk#initialized",
            "com.facebook.login.LoginManager#instance",
            "de.greenrobot.event.EventBus#defaultInstance",
    };

    /** Set up by PBApplication.onCreate: kept when the current Application is a PBApplication. */
    private static final String[] APPLICATION_STARTED = {
            "com.fentedex.battery.PBApplication#instance",
            "unnamed.PriorityManager#instance",
            "unnamed.AdManager#instance",
            "unnamed.TypefaceHolder#typeface",
    };

    private TestState() {
    }

    public static void reset() {
        // The current test's Application, already created by Robolectric, so its onCreate has run
        // before anything is cleared.
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (String field : CLEARED) {
                clear(field);
            }
            // When the Application is the app's own, its onCreate has just set these for this
            // test, and clearing them would undo that; with any other Application class they are
            // left over from an earlier test and are cleared.
            if (!app.getClass().getName().equals("com.fentedex.battery.PBApplication")) {
                for (String field : APPLICATION_STARTED) {
                    clear(field);
                }
            }
            // The DAOs share the helper BaseDao read when it was loaded: point it at this test's
            // database, as the remote service's DbManager.init does in a new process.
            Class<?> dbManager = Class.forName("unnamed.DbManager");
            // init runs with the current Application after CLEARED has nulled DbManager#instance,
            // so a new manager is made for this test's database; clearing after init would drop
            // that new instance.
            dbManager.getMethod("init", android.content.Context.class).invoke(null, app);
            // Static methods are invoked with a null receiver; getDBHelper is called on the
            // instance init just made.
            Object helper = dbManager.getMethod("getDBHelper").invoke(dbManager.getMethod("instance").invoke(null));
            set(Class.forName("unnamed.BaseDao").getDeclaredField("dbHelper"), helper);
        } catch (ReflectiveOperationException e) {
            // A renamed field or a removed init or getDBHelper method fails the test here with
            // this message, instead of leaving a partial reset.
            throw new AssertionError("TestState no longer matches the app's static fields", e);
        }
        // Clears the stub server's stored requests, so the test sees only requests made from here
        // on.
        StubServer.reset();
    }

    /** The one bound of every wait in the tests: generous for a busy machine, a passing wait stops sooner. */
    public static final long WAIT_MILLIS = 30000;

    /** What a test does in each round of a wait while the app works: run the looper, move its clock, tap. */
    public interface Round {
        /**
         * May throw InterruptedException so a round can sleep; waitFor passes it on to the test.
         */
        void run() throws InterruptedException;
    }

    /**
     * Runs the main looper's due tasks until the condition holds, while worker threads do their
     * part; fails when it does not hold within WAIT_MILLIS.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // One idle before the first check, so main-thread work already queued can satisfy the
        // condition without any sleep.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        waitFor(condition, () -> {
            // The 20 ms sleep gives worker threads time to post their results, and the idle after
            // it runs what they posted to the main looper.
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        });
    }

    /** Does a round until the condition holds; fails when it does not hold within WAIT_MILLIS. */
    public static void waitFor(BooleanSupplier condition, Round round) throws InterruptedException {
        // Wall-clock time, not the looper's: a round that moves the looper's clock does not use up
        // the bound. With 30000 ms and the default 20 ms round, the condition is checked about
        // 1500 times before the wait fails.
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // The check comes before the deadline test, so a condition that already holds returns with
        // no round, and one that becomes true in the last round still passes.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + WAIT_MILLIS + " ms");
            }
            round.run();
        }
    }

    private static void clear(String classAndField) throws ReflectiveOperationException {
        String[] parts = classAndField.split("#");
        Class<?> owner;
        try {
            // Class.forName also runs the class's static initialiser if it has not run yet; a
            // class absent from the build skips the entry.
            owner = Class.forName(parts[0]);
        } catch (ClassNotFoundException e) {
            return; // not in this build
        }
        // A listed field missing from a present class throws NoSuchFieldException, which reset
        // turns into its AssertionError.
        Field field = owner.getDeclaredField(parts[1]);
        // The field's declared type picks the reset: a collection is emptied, boolean becomes
        // false, int, long and double become zero, and any other type becomes null, as in a new
        // process.
        Class<?> type = field.getType();
        // Emptied in place rather than nulled, so the field keeps the same object and anything
        // holding a reference to it sees it empty; a null collection stays null.
        if (Collection.class.isAssignableFrom(type)) {
            field.setAccessible(true);
            Collection<?> values = (Collection<?>) field.get(null);
            if (values != null) {
                values.clear();
            }
        } else if (type == boolean.class) {
            set(field, false);
        } else if (type == int.class) {
            set(field, 0);
        } else if (type == long.class) {
            set(field, 0L);
        } else if (type == double.class) {
            set(field, 0.0);
        } else {
            set(field, null);
        }
    }

    private static void set(Field field, Object value) throws IllegalAccessException {
        // setAccessible allows writing private fields; a null receiver writes the static field.
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The host's part for the ":base" process: creates PowerBatteryRemoteService and hands its
     * binder to the app's bindService calls.
     */
    public static PowerBatteryRemoteService bindRemoteService() {
        // A new instance on each call, so each test gets its own service and no state from an
        // earlier one.
        Application app = RuntimeEnvironment.getApplication();
        PowerBatteryRemoteService remote = Robolectric.buildService(PowerBatteryRemoteService.class).create().get();
        // The binder from onBind is registered for the component, so the app's later bindService
        // calls receive it; this must happen before the app binds.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PowerBatteryRemoteService.class),
                remote.onBind(new Intent(app, PowerBatteryRemoteService.class)));
        // Returned so the test can inspect or drive the service directly.
        return remote;
    }
}
