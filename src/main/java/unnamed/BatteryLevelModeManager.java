/*
 * Watches the battery percentage and, when it reaches a stored threshold exactly, opens a reminder
 * screen that offers a switch to a saved power mode. initInstance builds the single manager. Its
 * constructor registers PowerModeReceiver and arms a one-shot alarm that sends
 * "schedule_power_init" 15 seconds later. PowerModeReceiver registers or unregisters
 * BatteryLevelReceiver based on explicit enable and disable broadcasts or on the stored schedule's
 * enabled flag, and batteryListening records whether that registration is active.
 * BatteryLevelReceiver keeps the previous percentage in lastLevel, so it can tell a falling level
 * from a rising one and choose which mode to offer.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.SwitchModeReminderActivity;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.SchedulePowerMode;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.List;

public final class BatteryLevelModeManager
{
    private PowerBatteryRemoteService service;
    private static BatteryLevelModeManager instance = null;

    SaverModeDao saverModeDao = null;
    SchedulePowerModeDao scheduleModeDao = null;
    ScheduleTimeModeDao timeModeDao = null;

    private SaverModeBean currentMode = null;

    private BatteryLevelReceiver batteryReceiver = new BatteryLevelReceiver();
    private PowerModeReceiver modeReceiver = new PowerModeReceiver();

    /**
     * Previous battery percentage seen by BatteryLevelReceiver. -1 means there is no reading yet,
     * so the next broadcast only records a baseline and cannot trigger a reminder.
     */
    private int lastLevel = -1;

    /**
     * True while batteryReceiver is registered. The enable and disable branches check it so the
     * receiver is neither registered twice nor unregistered when absent.
     */
    boolean batteryListening = false;

    /**
     * The service is the context used for every receiver, alarm and activity start. The numbers
     * passed to createItemDao are factory keys used as they stand.
     */
    private BatteryLevelModeManager(PowerBatteryRemoteService service)
    {
        this.service = service;

        this.lastLevel = -1;

        saverModeDao = (SaverModeDao) ItemDaoFactory.getInstance().createItemDao(6);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ScheduleKeys.schedulePowerDisabledKey);
        filter.addAction(ScheduleKeys.schedulePowerEnabledKey);
        filter.addAction("schedule_power_init");

        // modeReceiver is registered before setInitAlarm runs, so the receiver is already in place
        // when the alarm's broadcast arrives.
        this.service.registerReceiver(modeReceiver, filter);
        scheduleModeDao = (SchedulePowerModeDao) ItemDaoFactory.getInstance().createItemDao(8);


        timeModeDao = (ScheduleTimeModeDao) ItemDaoFactory.getInstance().createItemDao(7);
        setInitAlarm();
    }

    /**
     * Returns the existing instance when one exists and ignores the service argument. unregister
     * clears the instance, so the next call builds a new manager with fresh receivers.
     */
    public static BatteryLevelModeManager initInstance(PowerBatteryRemoteService service)
    {
        if (instance != null)
        return instance;

        instance = new BatteryLevelModeManager(service);

        return instance;
    }
    /**
     * Arms a one-shot RTC alarm 15 seconds from now that broadcasts "schedule_power_init". Because
     * the action and request code are the same each time, repeated calls reuse one PendingIntent,
     * and AlarmManager.set replaces the earlier alarm instead of adding another.
     */
    public void setInitAlarm()
    {
        AlarmManager am = (AlarmManager) this.service.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("schedule_power_init");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.service, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.set(AlarmManager.RTC, System.currentTimeMillis() + 15 * 1000, pendingIntent);
    }

    /**
     * Each unregisterReceiver call has its own try. unregisterReceiver throws when the receiver is
     * not registered, which is the usual case for batteryReceiver while listening is off, and a
     * failure on the first call must not skip the second.
     */
    public void unregister()
    {
        instance = null;
        try
        {
            service.unregisterReceiver(modeReceiver);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try{
            service.unregisterReceiver(batteryReceiver);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    final class BatteryLevelReceiver extends BroadcastReceiver
    {
        /**
         * Only ACTION_BATTERY_CHANGED is handled. The hash comparison is a quick filter, equals
         * confirms the match, and any other action leaves i at -1 so the second switch does
         * nothing.
         */
        public final void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            int i = -1;
            switch (action.hashCode()) {
                case -1538406691:
                    if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                        i = 0;
                    }
            }
            switch (i) {
                case 0:
                    int scale = intent.getIntExtra("scale", 0);
                    int level = intent.getIntExtra("level", 100);
                    // Scales the raw level to a 0–100 percentage with integer division. For
                    // example, level 90 with scale 200 gives 45, and level 45 with scale 100 also
                    // gives 45.
                    int batteryPercent = level * 100 / scale;
                    // Only react when the level actually changed since the last broadcast
                    if (lastLevel != -1 && lastLevel != batteryPercent)
                    {
                        // A falling level offers the schedule's outer mode, and a rising level
                        // (the else branch) offers within. With startHour 45, a change from 46 to
                        // 45 offers outer and a change from 44 to 45 offers within. A jump from 47
                        // to 44 never equals 45, so no reminder is shown.
                        if (lastLevel > batteryPercent)
                        {
                            // The threshold is read from the startHour field of the schedule row
                            // with id 1. The same row also holds the outer and within mode ids.
                            SchedulePowerMode schedulePowerMode = scheduleModeDao.findItemById(1);
                            if (batteryPercent == schedulePowerMode.startHour)
                            {
                                // The scan keeps the last enabled mode as the current mode and the
                                // mode whose id equals outer as the target. Both stay null if
                                // nothing matches.
                                List<SaverModeBean> modeList = saverModeDao.findAllItems();
                                SaverModeBean currentMode = null;
                                SaverModeBean switchMode = null;
                                for (SaverModeBean mode : modeList)
                                {
                                    if (mode.enabled)
                                        currentMode = mode;
                                    if (mode.id == schedulePowerMode.outer)
                                        switchMode = mode;
                                }

                                if (switchMode != null)
                                {
                                    // A reminder is shown only when the target differs from the
                                    // current mode or when no mode is enabled. current_mode_id is
                                    // sent as -1 when no mode is enabled.
                                    if (currentMode == null || switchMode.id != currentMode.id)
                                    {
                                        Intent i2 = new Intent(service, SwitchModeReminderActivity.class);
                                        // FLAG_ACTIVITY_NEW_TASK is required because the activity
                                        // is started from a service context rather than from an
                                        // activity. The condition extra is the threshold formatted
                                        // with the percent_s string.
                                        i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i2.putExtra("type", 1);
                                        i2.putExtra("condition", service.getString(R.string.percent_s, schedulePowerMode.startHour));
                                        i2.putExtra("mode_id", switchMode.id);
                                        if (currentMode == null)
                                            i2.putExtra("current_mode_id", -1);
                                        else
                                            i2.putExtra("current_mode_id", currentMode.id);

                                        service.startActivity(i2);
                                    }
                                }
                            }
                        } else
                        {
                            // Mirrors the falling branch, except that the target is the mode whose
                            // id equals within.
                            SchedulePowerMode schedulePowerMode = scheduleModeDao.findItemById(1);
                            if (batteryPercent == schedulePowerMode.startHour)
                            {
                                List<SaverModeBean> modeList = saverModeDao.findAllItems();
                                SaverModeBean currentMode = null;
                                SaverModeBean switchMode = null;
                                for (SaverModeBean mode : modeList)
                                {
                                    if (mode.enabled)
                                        currentMode = mode;
                                    if (mode.id == schedulePowerMode.within)
                                        switchMode = mode;
                                }

                                if (switchMode != null)
                                {
                                    if (currentMode == null || switchMode.id != currentMode.id)
                                    {
                                        Intent i2 = new Intent(service, SwitchModeReminderActivity.class);
                                        i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i2.putExtra("type", 1);
                                        i2.putExtra("condition", service.getString(R.string.percent_s, schedulePowerMode.startHour));
                                        i2.putExtra("mode_id", switchMode.id);
                                        if (currentMode == null)
                                            i2.putExtra("current_mode_id", -1);
                                        else
                                            i2.putExtra("current_mode_id", currentMode.id);

                                        service.startActivity(i2);
                                    }
                                }
                            }
                        }
                    }

                    // lastLevel is updated on every battery broadcast, including the first one and
                    // unchanged readings, so the next comparison always uses the latest
                    // percentage.
                    lastLevel = batteryPercent;
                    break;
            }
        }
    }

    final class PowerModeReceiver extends BroadcastReceiver
    {
        public final void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Three actions are handled here. Enabled starts battery listening, disabled stops it,
            // and the init action decides from the stored flag.
            if (action.equals(ScheduleKeys.schedulePowerEnabledKey))
            {
                if(!batteryListening)
                {
                    // lastLevel is reset because registering for the sticky ACTION_BATTERY_CHANGED
                    // delivers the current state immediately. That first delivery only sets the
                    // baseline and cannot fire a reminder.
                    lastLevel = -1;
                    batteryListening = true;
                    IntentFilter filter1 = new IntentFilter();
                    filter1.addAction("android.intent.action.BATTERY_CHANGED");
                    service.registerReceiver(batteryReceiver, filter1);
                }
            }
            else if (action.equals(ScheduleKeys.schedulePowerDisabledKey))
            {
                if(batteryListening)
                {
                    batteryListening = false;
                    service.unregisterReceiver(batteryReceiver);
                }
            }
            else if (action.equals("schedule_power_init"))
            {
                try
                {
                    // The schedule row is read and its Boolean is unboxed. If either step fails,
                    // the catch re-arms the init alarm, so the check is retried every 15 seconds
                    // until it succeeds.
                    Boolean bool = scheduleModeDao.findItemById(1).enabled;
                    if(bool)
                    {
                        batteryListening = true;
                        IntentFilter filter1 = new IntentFilter();
                        filter1.addAction("android.intent.action.BATTERY_CHANGED");
                        service.registerReceiver(batteryReceiver, filter1);
                    }
                } catch (Exception e)
                {
                    setInitAlarm();
                }
            }
        }
    }
}
