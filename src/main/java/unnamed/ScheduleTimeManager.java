/*
 * Offers to switch saved power modes at scheduled times of day and posts a notification on
 * request. The constructor registers ScheduleInitReceiver for schedule broadcasts, registers
 * TimeTickReceiver for the system minute tick and the notification action, and arms a one-shot
 * alarm that sends "schedule_time_init" 15 seconds later. Both receivers reload the shared
 * scheduleList from the DAO under the manager's lock and look for a selected schedule for today
 * whose start or end time matches the current hour and minute. When the matching mode differs from
 * the enabled one, they start the reminder activity. notification_mode must run before
 * updateState, and both need the builder and manager that only the notification action creates.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.Main2Activity;
import com.fentedex.battery.activity.SwitchModeReminderActivity;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.ScheduleTimeMode;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.Calendar;
import java.util.List;

public final class ScheduleTimeManager
{
    private PowerBatteryRemoteService service;
    private static ScheduleTimeManager instance = null;

    /**
     * Stays null until the notification action arrives. notification_mode and updateState use it
     * without checking for null.
     */
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    private NotificationManager notificationManager;

    /**
     * Shared by the init receiver and the tick threads. It is replaced on every reload, and both
     * readers hold the manager's lock while using it.
     */
    private List<ScheduleTimeMode> scheduleList;
    private ScheduleTimeModeDao timeModeDao;
    private SaverModeDao saverModeDao = null;

    private ScheduleInitReceiver scheduleInitReceiver = new ScheduleInitReceiver();
    private TimeTickReceiver timeTickReceiver = new TimeTickReceiver();
    private boolean receiverRegistering = false;

    /**
     * Taken from the "mode_name" extra and appended to the notification title.
     */
    private String modeName = "";
    /**
     * Written by the schedule scans as a zero-padded "HH:MM" for the matched start or end time,
     * and shown as the notification text.
     */
    private String conditionText = "";

    /**
     * Both receivers are registered before setInitAlarm runs, so "schedule_time_init" always finds
     * its receiver.
     */
    private ScheduleTimeManager(PowerBatteryRemoteService service)
    {
        this.service = service;

        timeModeDao = (ScheduleTimeModeDao) ItemDaoFactory.getInstance().createItemDao(7);
        saverModeDao = (SaverModeDao) ItemDaoFactory.getInstance().createItemDao(6);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ScheduleKeys.scheduleTimeEnabledKey);
        filter.addAction(ScheduleKeys.scheduleTimeDisabledKey);
        filter.addAction("schedule_time_init");
        this.service.registerReceiver(scheduleInitReceiver, filter);

        receiverRegistering = true;
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(Intent.ACTION_TIME_TICK);
        filter2.addAction(ScheduleKeys.scheduleTimeNotificationKey);
        this.service.registerReceiver(timeTickReceiver, filter2);
        receiverRegistering = false;

        setInitAlarm();
    }

    /**
     * Returns the existing instance when one exists and ignores the service argument. unregister
     * clears it, so the next call builds a new manager.
     */
    public static ScheduleTimeManager initInstance(PowerBatteryRemoteService service)
    {
        if (instance != null)
        return instance;

        instance = new ScheduleTimeManager(service);

        return instance;
    }

    public void notification_mode()
    {
        // Reports the notification event through NotificationInfoReporter first, then fills the
        // shared builder with icons, conditionText and a title ending in modeName.
        new NotificationInfoReporter(service).sendNotificationInfoToServer("notification_schedule_time", "1");
        notificationBuilder.setSmallIcon(R.drawable.about_logo);
        Bitmap bm = BitmapFactory.decodeResource(service.getResources(), R.drawable.app_logo);
        notificationBuilder.setLargeIcon(bm);
        notificationBuilder.setContentText(conditionText);
        notificationBuilder.setContentTitle(service.getString(R.string.schedulebytime_Automatic_Notification) + modeName);
        notificationBuilder.setAutoCancel(true);

        Intent i = new Intent(service, Main2Activity.class);
        i.putExtra("from", "schedule_time");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification opens Main2Activity with "from" set to "schedule_time". With
        // request code 7 and FLAG_UPDATE_CURRENT, a later call reuses the same PendingIntent and
        // replaces its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(service, 7, i, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
    }

    /**
     * Arms a one-shot RTC alarm 15 seconds from now that sends "schedule_time_init". Repeat calls
     * share one PendingIntent, so AlarmManager.set replaces the pending alarm instead of stacking
     * alarms.
     */
    public void setInitAlarm()
    {
        AlarmManager am = (AlarmManager) this.service.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("schedule_time_init");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.service, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.set(AlarmManager.RTC, System.currentTimeMillis() + 15 * 1000, pendingIntent);
    }

    /**
     * Each unregister call is wrapped separately, so if the first receiver fails to unregister,
     * the second is still removed.
     */
    public void unregister()
    {
        instance = null;
        try
        {
            service.unregisterReceiver(scheduleInitReceiver);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try{
            service.unregisterReceiver(timeTickReceiver);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts the notification under id 672, so a new post replaces the previous one from
     * this method instead of adding a second entry.
     */
    public void updateState()
    {
        notificationBuilder.setGroup("pb.notification.group.mode.save.schedule.time");
        notification = notificationBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(672, notification);
    }

    final class ScheduleInitReceiver extends BroadcastReceiver
    {
        public final void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only the init action does work here. The enable and disable broadcasts this receiver
            // is registered for pass through without any effect.
            if (action.equals("schedule_time_init"))
            {
                // Uses the same lock as the tick threads, so a tick cannot clear or replace
                // scheduleList while this scan is running.
                synchronized (ScheduleTimeManager.this) {
                try
                {
                       // This first read only checks whether any schedule is selected. If none is,
                       // nothing else happens and no alarm is re-armed.
                       scheduleList = timeModeDao.findAllItems();
                    boolean hasOn = false;
                    for (int i = 0; i < scheduleList.size(); i++)
                        if (ScheduleTimeManager.this.scheduleList.get(i).isSelected())
                        {
                            hasOn = true;
                            break;
                        }

                    if (hasOn)
                    {
                        SaverModeBean currentMode = null;
                        SaverModeBean onMode = null;
                        ScheduleTimeMode bean;
                        // Holds the id of the mode to offer. -1 means nothing has matched this
                        // minute.
                        long on = -1;
                        // The list just checked is emptied and read again. If the reload throws,
                        // the emptied list remains, and the size check below skips the scan.
                        if (scheduleList != null)
                            scheduleList.clear();
                        try
                        {
                            scheduleList = timeModeDao.findAllItems();
                        } catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                        if (scheduleList != null && scheduleList.size() != 0)
                        {
                            int size = scheduleList.size();
                            int[] weekArray;
                            for (int i = 0; i < size; i++)
                            {
                                bean = (ScheduleTimeMode) scheduleList.get(i);
                                if (bean.isSelected())
                                {
                                    // Weekdays are stored as comma-separated numbers, so "1,3,5"
                                    // becomes [1, 3, 5]. A non-numeric entry throws, and the outer
                                    // catch then re-arms the init alarm.
                                    String[] strs = bean.getWeekdays().split(",");

                                    weekArray = new int[strs.length];
                                    for (int k = 0; k < strs.length; k++)
                                    {
                                        weekArray[k] = Integer.valueOf(strs[k]).intValue();
                                    }
                                    // getWeek returns a value compared against the Calendar day
                                    // constants, and the switch maps it onto the stored
                                    // Monday-first numbering.
                                    int curWeek = BatteryUtils.getWeek();
                                    boolean isToday = false;
                                    for (int week : weekArray)
                                    {
                                        // Stored weekdays run from Monday = 1 to Sunday = 7
                                        int w = 1;
                                        switch (curWeek)
                                        {
                                            case Calendar.SUNDAY:
                                                w = 7;
                                                break;
                                            case Calendar.MONDAY:
                                                w = 1;
                                                break;
                                            case Calendar.TUESDAY:
                                                w = 2;
                                                break;
                                            case Calendar.WEDNESDAY:
                                                w = 3;
                                                break;
                                            case Calendar.THURSDAY:
                                                w = 4;
                                                break;
                                            case Calendar.FRIDAY:
                                                w = 5;
                                                break;
                                            case Calendar.SATURDAY:
                                                w = 6;
                                                break;
                                        }
                                        if (week == w)
                                        {
                                            isToday = true;
                                            break;
                                        }
                                    }

                                    // Schedules that do not include today are skipped, so their
                                    // times are never compared.
                                    if (!isToday)
                                        continue;
                                    int currentHour = BatteryUtils.getHour();
                                    int currentMin = BatteryUtils.getMinute();
                                    int starthour = bean.getStarthour();
                                    int startmin = bean.getStartmin();
                                    int endhour = bean.getEndhour();
                                    int endmin = bean.getEndmin();

                                    // The time must match to the minute, and the start time is
                                    // checked before the end time. The start offers within and the
                                    // end offers outer. A start of 7:05 gives the conditionText
                                    // "07:05".
                                    if (currentHour == starthour && currentMin == startmin)
                                    {
                                        conditionText = "";
                                        conditionText += (starthour < 10 ? ("0" + starthour) : starthour);
                                        conditionText += ":";
                                        conditionText += (startmin < 10 ? ("0" + startmin) : startmin);
                                        on = bean.getWithin();
                                        // The scan stops at the first matching schedule whose mode
                                        // id is not -1. A match that yields -1 lets later
                                        // schedules still set the target.
                                        if (on != -1)
                                            break;
                                    } else if (currentHour == endhour && currentMin == endmin)
                                    {
                                        conditionText = "";
                                        conditionText += (endhour < 10 ? ("0" + endhour) : endhour);
                                        conditionText += ":";
                                        conditionText += (endmin < 10 ? ("0" + endmin) : endmin);
                                        on = bean.getOuter();
                                        if (on != -1)
                                            break;
                                    }
                                }
                            }
                            if (on != -1)
                            {
                                // As in the battery manager, the last enabled mode counts as
                                // current and the mode whose id equals on is the target.
                                List<SaverModeBean> list = saverModeDao.findAllItems();
                                for (SaverModeBean bean1 : list)
                                {
                                    if (bean1.enabled)
                                        currentMode = bean1;
                                    if (bean1.id == on)
                                        onMode = bean1;
                                }
                                list.clear();

                                if (onMode != null)
                                {
                                    // The reminder is shown only if the target differs from the
                                    // current mode or no mode is enabled. Here the condition is
                                    // the current time from getTimeHMString rather than
                                    // conditionText.
                                    if (currentMode == null || onMode.id != currentMode.id)
                                    {
                                        Intent i = new Intent(service, SwitchModeReminderActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra("type", 0);
                                        i.putExtra("condition", BatteryUtils.getTimeHMString(System.currentTimeMillis()));
                                        i.putExtra("mode_id", onMode.id);
                                        if (currentMode == null)
                                            i.putExtra("current_mode_id", -1);
                                        else
                                            i.putExtra("current_mode_id", currentMode.id);

                                        service.startActivity(i);
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception e)
                {
                    // Any failure in the scan, including a bad weekday string or a failed DAO
                    // read, re-arms the init alarm so the check runs again in 15 seconds.
                    setInitAlarm();
                }
                }
            }
        }
    }

    /**
     * Handles the minute tick and the notification request. The tick work runs on a new thread
     * each minute. Threads and the init receiver take the manager's lock, so they do not overlap
     * on scheduleList.
     */
    final class TimeTickReceiver extends BroadcastReceiver
    {
        public final void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // ACTION_TIME_TICK arrives once a minute and can only be received by a
            // runtime-registered receiver. The DAO reads and the scan run on a new thread so
            // onReceive returns quickly.
            if (action.equals(Intent.ACTION_TIME_TICK))
            {
                Thread t = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (ScheduleTimeManager.this) {
                        ScheduleTimeMode bean;
                        // The shared list is cleared and replaced while the manager's lock is held,
                        // so no other thread is iterating it.
                        if (ScheduleTimeManager.this.scheduleList != null)
                            ScheduleTimeManager.this.scheduleList.clear();
                        try
                        {
                            // If this reload throws, scheduleList keeps the list emptied just
                            // above, and the size check skips this minute.
                            ScheduleTimeManager.this.scheduleList = ScheduleTimeManager.this.timeModeDao.findAllItems();
                        } catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                        // Unlike the init receiver, there is no up-front check for a selected
                        // schedule. Unselected schedules are skipped inside the loop instead.
                        if (ScheduleTimeManager.this.scheduleList != null && ScheduleTimeManager.this.scheduleList.size() != 0)
                        {
                            int size = ScheduleTimeManager.this.scheduleList.size();
                            SaverModeBean currentMode = null;
                            SaverModeBean onMode = null;
                            long on = -1;
                            int[] weekArray;
                            for (int i = 0; i < size; i++)
                            {
                                bean = (ScheduleTimeMode) ScheduleTimeManager.this.scheduleList.get(i);
                                if (bean.isSelected())
                                {
                                    // Same weekday parsing as the init receiver: "2,4" becomes [2,
                                    // 4], which matches Tuesday and Thursday. No catch surrounds
                                    // it in this thread.
                                    String[] strs = bean.getWeekdays().split(",");

                                    weekArray = new int[strs.length];
                                    for (int k = 0; k < strs.length; k++)
                                    {
                                        weekArray[k] = Integer.valueOf(strs[k]).intValue();
                                    }
                                    int curWeek = BatteryUtils.getWeek();
                                    boolean isToday = false;
                                    for (int week : weekArray)
                                    {
                                        // Stored weekdays run from Monday = 1 to Sunday = 7
                                        int w = 1;
                                        switch (curWeek)
                                        {
                                            case Calendar.SUNDAY:
                                                w = 7;
                                                break;
                                            case Calendar.MONDAY:
                                                w = 1;
                                                break;
                                            case Calendar.TUESDAY:
                                                w = 2;
                                                break;
                                            case Calendar.WEDNESDAY:
                                                w = 3;
                                                break;
                                            case Calendar.THURSDAY:
                                                w = 4;
                                                break;
                                            case Calendar.FRIDAY:
                                                w = 5;
                                                break;
                                            case Calendar.SATURDAY:
                                                w = 6;
                                                break;
                                        }
                                        if (week == w)
                                        {
                                            isToday = true;
                                            break;
                                        }
                                    }

                                    if (!isToday)
                                        continue;
                                    // Hour and minute are read separately for each schedule, so a
                                    // scan that runs across a minute boundary can compare
                                    // different schedules against different minutes.
                                    int currentHour = BatteryUtils.getHour();
                                    int currentMin = BatteryUtils.getMinute();
                                    int starthour = bean.getStarthour();
                                    int startmin = bean.getStartmin();
                                    int endhour = bean.getEndhour();
                                    int endmin = bean.getEndmin();

                                    // A match only happens during the exact minute of a start or
                                    // end time. If a tick is missed, the reminder for that time
                                    // never fires. A start of 18:30 gives the conditionText
                                    // "18:30".
                                    if (currentHour == starthour && currentMin == startmin)
                                    {
                                        conditionText = "";
                                        conditionText += (starthour < 10 ? ("0" + starthour) : starthour);
                                        conditionText += ":";
                                        conditionText += (startmin < 10 ? ("0" + startmin) : startmin);
                                        on = bean.getWithin();
                                        // The scan stops at the first schedule that yields a real
                                        // mode id. Otherwise the loop continues and a later match
                                        // may set on.
                                        if (on != -1)
                                            break;
                                    } else if (currentHour == endhour && currentMin == endmin)
                                    {
                                        conditionText = "";
                                        conditionText += (endhour < 10 ? ("0" + endhour) : endhour);
                                        conditionText += ":";
                                        conditionText += (endmin < 10 ? ("0" + endmin) : endmin);
                                        on = bean.getOuter();
                                        if (on != -1)
                                            break;
                                    }
                                }
                            }
                            if (on != -1)
                            {
                                // The scan picks the last enabled mode as current and the mode
                                // with id on as the target. The returned list is emptied once the
                                // scan is done.
                                List<SaverModeBean> list = ScheduleTimeManager.this.saverModeDao.findAllItems();
                                for (SaverModeBean bean1 : list)
                                {
                                    if (bean1.enabled)
                                        currentMode = bean1;
                                    if (bean1.id == on)
                                        onMode = bean1;
                                }
                                list.clear();

                                if (onMode != null)
                                {
                                    // The reminder is shown only when the target is not already
                                    // the enabled mode. Type 0 is sent here, while the battery
                                    // manager sends type 1.
                                    if (currentMode == null || onMode.id != currentMode.id)
                                    {
                                        Intent i = new Intent(service, SwitchModeReminderActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra("type", 0);
                                        i.putExtra("condition", BatteryUtils.getTimeHMString(System.currentTimeMillis()));
                                        i.putExtra("mode_id", onMode.id);
                                        if (currentMode == null)
                                            i.putExtra("current_mode_id", -1);
                                        else
                                            i.putExtra("current_mode_id", currentMode.id);

                                        ScheduleTimeManager.this.service.startActivity(i);
                                    }
                                }
                            }
                        }
                        }
                    }
                });
                t.start();
            } else if (action.equals(ScheduleKeys.scheduleTimeNotificationKey))
            {
                // Each notification request stores the mode name, gets the notification manager,
                // creates a fresh builder, fills it with notification_mode and posts it with
                // updateState, in that order.
                modeName = intent.getStringExtra("mode_name");
                notificationManager = (NotificationManager) ScheduleTimeManager.this.service.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder = new NotificationCompat.Builder(service);
                ScheduleTimeManager.this.notification_mode();
                ScheduleTimeManager.this.updateState();
            }
        }
    }
}
