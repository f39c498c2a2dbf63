package com.fentedex.battery.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fentedex.battery.TestState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.IBatteryService;

/**
 * The background jobs as the system drives them: the boot broadcast brings back the service host
 * (job 48), and the half-hourly heartbeat alarm counts the optimizable badge, which the optimize
 * broadcast clears (job 49).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private Application app;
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
            remote.destroy();
        }
    }

    @Test
    public void bootBringsBackTheServiceHostInTheForeground() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PowerBatteryRemoteService.class.getName(), started.getComponent().getClassName());
        remote = Robolectric.buildService(PowerBatteryRemoteService.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(remote.get()).getLastForegroundNotification());
    }

    @Test
    public void heartbeatCountsTheOptimizableBadgeAndOptimizingClearsIt() throws Exception {
        remote = Robolectric.buildService(PowerBatteryRemoteService.class).create();
        IBatteryService binder = IBatteryService.BatteryServiceStub.asInterface(
                remote.get().onBind(new Intent(app, PowerBatteryRemoteService.class)));
        assertEquals(0, binder.getOptimizableBadge());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm heartbeat = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.fentedex.battery_HeartBeatAction".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                heartbeat = alarm;
            }
        }
        assertEquals(30 * 60 * 1000L, heartbeat.interval);
        heartbeat.operation.send();
        // the count runs on a thread of its own
        for (int i = 0; i < 100 && binder.getOptimizableBadge() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(binder.getOptimizableBadge() > 0);

        app.sendBroadcast(new Intent("action_remove_optimizable"));
        idle();
        assertEquals(0, binder.getOptimizableBadge());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
