package com.fentedex.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.view.widget.BatteryWidgetOneProvider;
import com.fentedex.battery.view.widget.BatteryWidgetProvider;
import com.fentedex.battery.view.widget.BatteryWidgetTwoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.SharedPrefsProvider;

/** The home-screen widgets (jobs 44-46): placed, updated and tapped as the launcher would. */
@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetsTest {
    Application app;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void toggleWidgetBatteryIconOpensTheSaver() {
        int id = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget_main);
        widgets.getViewFor(id).findViewById(R.id.widget_battery).performClick();
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(BatterySaverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("widget", started.getStringExtra("from"));
    }

    @Test
    public void boostWidgetTapSpinsThenOpensTheCleaningResult() {
        SharedPrefsProvider.getRemoteStatShared(app).edit().putInt("widget_enable_optimize_count", 2).commit();
        int id = widgets.createWidget(BatteryWidgetOneProvider.class, R.layout.widget_one);
        BatteryWidgetOneProvider provider = (BatteryWidgetOneProvider) widgets.getAppWidgetProviderFor(id);
        provider.onReceive(app, new Intent("action_widget_one_clicked"));

        // The spin ends with an alarm 8 s later; the host delivers it.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("action_remove_optimizable", fired.getAction());
        provider.onReceive(app, fired);

        Intent started = nextStarted();
        assertEquals(WidgetOneResultActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isDoClean", false));
    }

    @Test
    public void saveWidgetOpensTheSaveScreenAndModeOpensSaverModes() {
        int id = widgets.createWidget(BatteryWidgetTwoProvider.class, R.layout.widget_two);
        BatteryWidgetTwoProvider.initView(app);
        View view = widgets.getViewFor(id);
        view.findViewById(R.id.ll_save).performClick();
        assertEquals(WidgetTwoSaveActivity.class.getName(), nextStarted().getComponent().getClassName());
        view.findViewById(R.id.ll_mode).performClick();
        Intent started = nextStarted();
        assertEquals(SaverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("widget_two", started.getStringExtra("from"));
        view.findViewById(R.id.ll_tem).performClick();
        assertEquals(BatteryCoolingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
