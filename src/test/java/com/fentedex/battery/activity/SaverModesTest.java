package com.fentedex.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.battery.TestState;
import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.SchedulePowerMode;
import com.fentedex.battery.bean.ScheduleTimeMode;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import unnamed.IBatteryService;

/**
 * Saver modes and their schedules, run against the real remote service and its database: a mode
 * is created, applied to the device settings, edited and deleted, schedules are added and an overlapping one is
 * refused, and reaching a schedule's minute or battery level brings the switch reminder, which
 * applies the mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SaverModesTest {
    private Application app;
    private ServiceController<PowerBatteryRemoteService> serviceController;
    private IBatteryService service;

    @Before
    public void bindRemoteService() {
        TestState.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // a service that another test left running keeps its level monitor in the process-wide
        // slot; start from none, as a new process would
        try {
            java.lang.reflect.Field level = unnamed.BatteryLevelModeManager.class.getDeclaredField("instance");
            level.setAccessible(true);
            level.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        serviceController = Robolectric.buildService(PowerBatteryRemoteService.class).create();
        IBinder binder = serviceController.get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PowerBatteryRemoteService.class), binder);
        service = IBatteryService.BatteryServiceStub.asInterface(binder);
    }

    @After
    public void stopRemoteService() {
        serviceController.destroy();
    }

    private SaverModeBean modeNamed(String name) throws Exception {
        for (SaverModeBean mode : service.findAllSaverMode()) {
            if (name.equals(mode.name)) {
                return mode;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started reminder among the activities started so far (other monitors start theirs). */
    private Intent startedReminder() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (SwitchModeReminderActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static void click(ListView list, int position) {
        list.getOnItemClickListener().onItemClick(list, null, position, 0);
    }

    @Test
    public void saveModeScreenCreatesAndAppliesAMode() throws Exception {
        SaveModeActivity activity = Robolectric.buildActivity(SaveModeActivity.class).setup().get();
        idle();

        // Add: the new custom mode starts with auto brightness, a 30 s timeout, Wi-Fi on and
        // vibrate, Bluetooth, auto sync and haptic feedback off; one tap on each of those rows
        // makes it 10 %, 60 s, Wi-Fi off and the others on before it is saved.
        activity.findViewById(R.id.add_mode).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        for (int row : new int[] {R.id.brightness_layout, R.id.screen_timeout_layout, R.id.vibrate_layout,
                R.id.wifi_layout, R.id.bluetooth_layout, R.id.auto_sync_layout, R.id.haptic_layout}) {
            add.findViewById(row).findViewById(R.id.info_layout).performClick();
        }
        add.findViewById(R.id.ok_button).performClick();
        String name = activity.getString(R.string.customize_mode) + 1;
        SaverModeBean created = modeNamed(name);
        assertNotNull(created);
        assertEquals(60, created.timeout);
        assertFalse(created.enabled);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());

        // Apply it from the list: it becomes the one enabled mode and its timeout is set.
        ListView list = (ListView) activity.findViewById(R.id.list);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SaverModeBean) list.getAdapter().getItem(i)).id == created.id) {
                position = i;
            }
        }
        click(list, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        ContentResolver resolver = app.getContentResolver();
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(10 * 255 / 100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(1, Settings.System.getInt(resolver, "vibrate_when_ringing"));
        assertFalse(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED));
        for (SaverModeBean mode : service.findAllSaverMode()) {
            assertEquals(mode.id == created.id, mode.enabled);
        }
    }

    /** Opened again with fewer than four modes stored, the mode screen adds no second Default Mode. */
    @Test
    public void saveModeScreenAddsTheDefaultModeOnlyOnce() throws Exception {
        // The first visit adds the Default Mode to the three built-in ones; then one built-in goes.
        org.robolectric.android.controller.ActivityController<SaveModeActivity> first =
                Robolectric.buildActivity(SaveModeActivity.class).setup();
        idle();
        first.destroy();
        service.deleteSaverMode(modeNamed("Sleep"));

        Robolectric.buildActivity(SaveModeActivity.class).setup();
        idle();
        int defaults = 0;
        int enabled = 0;
        for (SaverModeBean mode : service.findAllSaverMode()) {
            defaults += mode.type == 1 ? 1 : 0;
            enabled += mode.enabled ? 1 : 0;
        }
        assertEquals(1, defaults);
        assertEquals(1, enabled);
    }

    /** SaverActivity's mode page once its service is bound and its list loaded. */
    private ListView saverModeList(SaverActivity activity) throws Exception {
        ListView[] list = {null};
        TestState.waitFor(() -> (list[0] = (ListView) activity.saveModeFragment.getView().findViewById(R.id.list)).getAdapter() != null);
        return list[0];
    }

    @Test
    public void saverPageEditsAndDeletesACustomModeAfterALongPress() throws Exception {
        SaverActivity activity = Robolectric.buildActivity(SaverActivity.class).setup().get();
        ListView list = saverModeList(activity);
        View page = activity.saveModeFragment.getView();
        page.findViewById(R.id.add_mode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        int custom = list.getAdapter().getCount() - 1;
        long id = ((SaverModeBean) list.getAdapter().getItem(custom)).id;
        assertEquals(30, service.findSaverModeById(id).timeout);

        // A long press puts the custom rows in edit mode: the row's edit button opens the editor,
        // where one tap on the timeout row makes it 60 s.
        list.getOnItemLongClickListener().onItemLongClick(list, null, custom, 0);
        list.setSelection(custom); // scrolled into view
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        list.getChildAt(custom - list.getFirstVisiblePosition()).findViewById(R.id.edit_mode_relat).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.screen_timeout_layout).findViewById(R.id.info_layout).performClick();
        edit.findViewById(R.id.ok_button).performClick();
        assertEquals(60, service.findSaverModeById(id).timeout);

        // Tapping the row selects it; the add button, now "delete", asks and deletes it.
        click(list, custom);
        page.findViewById(R.id.add_mode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertNull(service.findSaverModeById(id));
        assertEquals(custom, list.getAdapter().getCount());
    }

    @Test
    public void shortcutPopupAppliesTheTappedMode() throws Exception {
        // The splash screen pins the shortcut; the launcher starts its intent.
        unnamed.MemoryUtils.setUpSaverModeShortCut(app);
        Intent shortcut = null;
        for (android.content.pm.ShortcutInfo info : app.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts()) {
            if ("saver_mode_shortcut".equals(info.getId())) shortcut = info.getIntent();
        }
        assertNotNull(shortcut);
        ShortCutOfSaverModeActivity activity = Robolectric.buildActivity(ShortCutOfSaverModeActivity.class, shortcut).setup().get();
        idle();

        ListView list = (ListView) activity.findViewById(R.id.shortcut_savermode_listview);
        SaverModeBean sleep = null;
        int position = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SaverModeBean mode = (SaverModeBean) list.getAdapter().getItem(i);
            if ("Sleep".equals(mode.name)) {
                sleep = mode;
                position = i;
            }
        }
        assertNotNull(sleep);
        click(list, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_mode_id_recovery).performClick();

        assertTrue(service.findSaverModeById(sleep.id).enabled);
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // "More" opens the saver page with its add-mode dialog, and closes the popup.
        activity.findViewById(R.id.shortcut_add_mode).performClick();
        assertTrue(activity.isFinishing());
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaverActivity.class.getName(), more.getComponent().getClassName());
        Robolectric.buildActivity(SaverActivity.class, more).setup();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof unnamed.AddSaverModeDialog);
    }

    @Test
    public void timeScheduleTurnedOnWithoutPolicyAccessAsksForItAndStaysOff() throws Exception {
        AddScheduleByTimeActivity add = Robolectric.buildActivity(AddScheduleByTimeActivity.class).setup().get();
        idle();
        add.findViewById(R.id.add_Save).performClick();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(false);
        ScheduleByTimeActivity list = Robolectric.buildActivity(ScheduleByTimeActivity.class).setup().get();
        idle();
        click((ListView) list.findViewById(R.id.list), 0);
        assertFalse(service.findAllScheduleTimeModes().get(0).isSelected());
        assertTrue(ShadowDialog.getLatestDialog() instanceof unnamed.PermissionGuildDialog);
    }

    @Test
    public void timeScheduleIsAddedOverlapRefusedAndItsMinuteBringsTheReminder() throws Exception {
        // Two schedules starting 23:00 on every day but one; the first is set with the pickers: the
        // end wheel dragged one minute on (07:01), "outer" mode Prolong, tomorrow's weekday off.
        Calendar now = Calendar.getInstance();
        int tomorrow = (now.get(Calendar.DAY_OF_WEEK) + 6) % 7; // Monday is 0
        for (int i = 0; i < 2; i++) {
            AddScheduleByTimeActivity add = Robolectric.buildActivity(AddScheduleByTimeActivity.class).setup().get();
            idle();
            if (i == 0) {
                View endMin = add.findViewById(R.id.end_min);
                endMin.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 100, 0));
                endMin.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 10, 50, 0));
                endMin.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 10, 50, 0));
                add.findViewById(R.id.add_ontime_relat_low).performClick();
                click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 0);
                add.findViewById(R.id.add_ontime_relat_week).performClick();
                click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), tomorrow);
                assertEquals(app.getString(R.string.prolong),
                        ((android.widget.TextView) add.findViewById(R.id.add_text_mode_outer)).getText().toString());
            }
            add.findViewById(R.id.add_Save).performClick();
            assertTrue(add.isFinishing());
        }
        List<ScheduleTimeMode> stored = service.findAllScheduleTimeModes();
        assertEquals(2, stored.size());
        ScheduleTimeMode picked = stored.get(0);
        assertEquals(23 * 60 + 0, picked.getStarthour() * 60 + picked.getStartmin());
        assertEquals(7 * 60 + 1, picked.getEndhour() * 60 + picked.getEndmin());
        assertEquals(1, picked.getOuter());
        assertEquals(3, picked.getWithin());
        assertFalse(("," + picked.getWeekdays() + ",").contains("," + (tomorrow + 1) + ","));
        assertEquals(6, picked.getWeekdays().split(",").length);

        ScheduleByTimeActivity list = Robolectric.buildActivity(ScheduleByTimeActivity.class).setup().get();
        idle();
        ListView listView = (ListView) list.findViewById(R.id.list);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("23:00 - 07:01", ((android.widget.TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals(app.getString(R.string.prolong), ((android.widget.TextView) row.findViewById(R.id.mode_end)).getText().toString());
        click(listView, 0);
        click(listView, 1);
        assertEquals(app.getString(R.string.time_conflict), ShadowToast.getTextOfLatestToast());
        int on = 0;
        for (ScheduleTimeMode mode : service.findAllScheduleTimeModes()) {
            on += mode.isSelected() ? 1 : 0;
        }
        assertEquals(1, on);

        // Move the enabled (picked) schedule's start to the current minute; the minute tick then
        // raises the reminder for its "within" mode (Sleep, id 3).
        for (ScheduleTimeMode mode : service.findAllScheduleTimeModes()) {
            if (mode.isSelected()) {
                mode.setStarthour(now.get(Calendar.HOUR_OF_DAY));
                mode.setStartmin(now.get(Calendar.MINUTE));
                service.updateScheduleTimeMode(mode);
            }
        }
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        Intent[] started = {null};
        TestState.waitFor(() -> (started[0] = startedReminder()) != null);
        Intent reminder = started[0];
        assertNotNull(reminder);
        assertEquals(SwitchModeReminderActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals(3, reminder.getLongExtra("mode_id", -1));

        // Applying from the reminder switches the stored selection and the device timeout.
        SwitchModeReminderActivity remind = Robolectric.buildActivity(SwitchModeReminderActivity.class, reminder).setup().get();
        idle();
        remind.findViewById(R.id.tv_apply).performClick();
        assertTrue(service.findSaverModeById(3).enabled);
        assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(remind.isFinishing());

        // At its end minute the reminder offers the "outer" mode (Prolong); left alone, its 15 s
        // countdown applies it and the schedule notification tells the user, opening the home screen.
        for (ScheduleTimeMode mode : service.findAllScheduleTimeModes()) {
            if (mode.isSelected()) {
                mode.setStarthour((now.get(Calendar.HOUR_OF_DAY) + 12) % 24);
                mode.setEndhour(now.get(Calendar.HOUR_OF_DAY));
                mode.setEndmin(now.get(Calendar.MINUTE));
                service.updateScheduleTimeMode(mode);
            }
        }
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        TestState.waitFor(() -> (started[0] = startedReminder()) != null);
        reminder = started[0];
        assertNotNull(reminder);
        assertEquals(1, reminder.getLongExtra("mode_id", -1));
        assertEquals(3, reminder.getLongExtra("current_mode_id", -1));
        remind = Robolectric.buildActivity(SwitchModeReminderActivity.class, reminder).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        assertTrue(service.findSaverModeById(1).enabled);
        assertFalse(service.findSaverModeById(3).enabled);
        assertTrue(remind.isFinishing());
        android.app.Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(672);
        assertNotNull(posted);
        assertEquals(app.getString(R.string.schedulebytime_Automatic_Notification) + app.getString(R.string.prolong),
                posted.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        assertEquals("schedule_time", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("from"));
    }

    @Test
    public void batteryLevelScheduleRemindsWhenTheLevelFallsToItsPercent() throws Exception {
        // The user switches the battery-level schedule on (its threshold stays at the default).
        ScheduleByPowerActivity screen = Robolectric.buildActivity(ScheduleByPowerActivity.class).setup().get();
        idle();
        assertEquals("Switch mode by battery level", ((TextView) ((ViewGroup) screen.findViewById(R.id.power_relat_off_on)).getChildAt(0)).getText().toString());
        screen.findViewById(R.id.power_relat_off_on).performClick();
        idle();
        SchedulePowerMode power = service.findSchedulePowerMode(1);
        assertTrue(power.enabled);

        shadowOf(app).clearNextStartedActivities();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", power.startHour + 1).putExtra("scale", 100));
        idle();
        assertNull(startedReminder());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", power.startHour).putExtra("scale", 100));
        idle();

        Intent reminder = startedReminder();
        assertNotNull(reminder);
        assertEquals(power.outer, reminder.getLongExtra("mode_id", -1));
        assertEquals(1, reminder.getIntExtra("type", -1));

        // The reminder shows the percent and the mode; Apply switches to it and sets its timeout.
        SwitchModeReminderActivity remind = Robolectric.buildActivity(SwitchModeReminderActivity.class, reminder).setup().get();
        idle();
        SaverModeBean target = service.findSaverModeById(power.outer);
        assertEquals(app.getString(R.string.general), ((android.widget.TextView) remind.findViewById(R.id.tv_mode_name)).getText().toString());
        assertTrue(((android.widget.TextView) remind.findViewById(R.id.tv_time)).getText().toString()
                .startsWith(app.getString(R.string.percent_s, power.startHour)));
        remind.findViewById(R.id.tv_apply).performClick();
        assertTrue(service.findSaverModeById(power.outer).enabled);
        assertEquals(target.timeout * 1000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(remind.isFinishing());
    }

    @Test
    public void smartModeSummaryShowsTheBatteryLevelSchedule() throws Exception {
        SchedulePowerMode power = service.findSchedulePowerMode(1);
        power.enabled = true;
        power.startHour = 30;
        service.updateSchedulePowerMode(power);

        SmartModeActivity activity = Robolectric.buildActivity(SmartModeActivity.class).setup().get();
        idle();
        android.widget.TextView status = (android.widget.TextView) activity.findViewById(R.id.smart_low_text_off_on);
        assertEquals(activity.getString(R.string.on), status.getText().toString());

        // SaverActivity's second page shows the enabled time schedule and leads to both schedule screens.
        ScheduleTimeMode time = new ScheduleTimeMode();
        time.setSelected(true);
        time.setStarthour(22);
        time.setStartmin(5);
        service.addScheduleTimeMode(time);
        SaverActivity saver = Robolectric.buildActivity(SaverActivity.class).setup().get();
        saver.findViewById(R.id.Relat_smart).performClick();
        TestState.waitFor(() -> saver.smartModeFragment.getView() != null
                && "22:05".equals(textOf(saver.smartModeFragment.getView(), R.id.Smart_text_on_time1)));
        View page = saver.smartModeFragment.getView();
        assertEquals(activity.getString(R.string.on), textOf(page, R.id.Smart_text_off_on));
        assertEquals("22:05", textOf(page, R.id.Smart_text_on_time1));
        assertEquals("07:00", textOf(page, R.id.Smart_text_on_time3));
        assertEquals(" - " + activity.getString(R.string.sleep), textOf(page, R.id.Smart_text_on_time4));
        assertEquals(activity.getString(R.string.on), textOf(page, R.id.smart_low_text_off_on));
        shadowOf(app).clearNextStartedActivities();
        page.findViewById(R.id.Smart_relat_on_time).performClick();
        assertEquals(ScheduleByTimeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.Smart_relat_low).performClick();
        assertEquals(ScheduleByPowerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A one-digit battery-level schedule ("5%") shows its percent on the smart mode screen. */
    @Test
    public void smartModelScreenShowsAOneDigitBatteryLevel() throws Exception {
        SchedulePowerMode power = service.findSchedulePowerMode(1);
        power.enabled = true;
        power.startHour = 5;
        service.updateSchedulePowerMode(power);

        SmartModelActivity activity = Robolectric.buildActivity(SmartModelActivity.class).setup().get();
        idle();
        assertEquals("5%", ((TextView) activity.findViewById(R.id.smart_low_text2)).getText().toString());
    }

    /** With boost charging off, the saver page's smart tab offers the charging monitor row, which turns it on. */
    @Test
    public void saverSmartTabOffersTheChargingMonitorWhileBoostChargingIsOff() throws Exception {
        unnamed.SharedPrefsProvider.getLocalSettingShared(app).edit().putBoolean("boost_charging", false).commit();
        SaverActivity saver = Robolectric.buildActivity(SaverActivity.class).setup().get();
        saver.findViewById(R.id.Relat_smart).performClick();
        idle();
        View row = saver.smartModeFragment.getView().findViewById(R.id.smart_charging_monitor_linear);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertEquals(View.GONE, row.getVisibility());
        assertTrue(unnamed.BatteryUtils.isOpenBoostChargingLocal(app));
    }

    private static String textOf(View page, int id) {
        return ((android.widget.TextView) page.findViewById(id)).getText().toString();
    }

    /** The screen goes off or on: a second for the broadcast to arrive (behind a frame a view asked for), then that time. */
    private void screen(String action, java.time.Duration then) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(then);
    }

    @Test
    public void screenOffModeAppliesItsModeMinutesAfterTheScreenWentOff() throws Exception {
        ScreenOffModeActivity activity = Robolectric.buildActivity(ScreenOffModeActivity.class).setup().get();
        idle();
        // The user switches it on, picks 5 minutes and the General mode (id 2, 30 s timeout).
        activity.findViewById(R.id.tv_switch).performClick();
        assertTrue(unnamed.SharedPrefsProvider.getLocalStatShared(activity).getBoolean("screen_off_mode_is_on", false));
        android.widget.ImageView image = (android.widget.ImageView) activity.findViewById(R.id.img_off_on);
        assertEquals(R.drawable.setting_on, shadowOf(image.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.rl_time_des).performClick();
        click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 1);
        activity.findViewById(R.id.rl_mode_des).performClick();
        click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 1);
        assertEquals(app.getString(R.string.general), ((android.widget.TextView) activity.findViewById(R.id.tv_mode_detail)).getText().toString());

        // The screen comes back on after 4 minutes: no mode is offered, then or later.
        shadowOf(app).clearNextStartedActivities();
        screen(Intent.ACTION_SCREEN_OFF, java.time.Duration.ofMinutes(4));
        screen(Intent.ACTION_SCREEN_ON, java.time.Duration.ofMinutes(2));
        assertNull(startedReminder());

        // Off for 5 minutes: the reminder offers General, and its countdown applies it.
        screen(Intent.ACTION_SCREEN_OFF, java.time.Duration.ofMinutes(5));
        Intent reminder = startedReminder();
        assertNotNull(reminder);
        assertEquals(2, reminder.getLongExtra("mode_id", -1));
        SwitchModeReminderActivity remind = Robolectric.buildActivity(SwitchModeReminderActivity.class, reminder).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        assertTrue(service.findSaverModeById(2).enabled);
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(remind.isFinishing());
    }
}
