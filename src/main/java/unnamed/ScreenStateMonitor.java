/*
 * Follows screen, unlock, call and cover state for the power service and reacts to it. On screen
 * off it records the time, marks the screen locked, schedules the screen-off mode reminder and may
 * open the charging screen. On screen on or unlock it may open the auto saving screen after 2 s
 * and the charging screen after 1.5 s. Call state comes from a PhoneStateListener registered in
 * the constructor, while screen broadcasts arrive only after register is called. initInstance
 * makes the single instance and unregister drops it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fentedex.battery.activity.AutoSavingActivity;
import com.fentedex.battery.activity.SwitchModeReminderActivity;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import org.json.JSONObject;

public final class ScreenStateMonitor {

    private static ScreenStateMonitor instance;
    private PowerBatteryRemoteService powerBatteryService;
    /**
     * Wall-clock time of the last screen off, passed to the auto-save check; it is 0 until the
     * first screen off.
     */
    private long  screenOffTime;
    private long  screenOnTime;
    private boolean screenLocked;
    private boolean screenOn;
    private boolean calling;
    /**
     * The initial values assume a screen that is on, unlocked and uncovered, with no call, until a
     * broadcast or a call state change says otherwise.
     */
    private boolean coverOpen;

    private ScreenStateMonitor(final PowerBatteryRemoteService powerBatteryRemoteService) {
        screenOffTime = 0;
        screenOnTime = 0;
        powerBatteryService = powerBatteryRemoteService;
        coverOpen = true;
        calling = false;
        screenOn = true;
        screenLocked = false;
        // Call state is tracked from construction on, whether or not register has been called yet.
        telephonyManager = (TelephonyManager) powerBatteryService.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Returns the existing instance and ignores the argument once one exists; unregister clears
     * it.
     */
    public static ScreenStateMonitor initInstance(PowerBatteryRemoteService powerBatteryRemoteService) {
        if (instance != null) {
            return instance;
        } else {
            instance = new ScreenStateMonitor(powerBatteryRemoteService);
            return instance;
        }
    }

    /**
     * Bound to the Looper of the thread that builds this object. Keeping one Handler lets
     * ACTION_SCREEN_ON remove the pending screen-off task posted through it.
     */
    private final Handler screenOffModeHandler = new Handler();

    /**
     * Screen-off mode: the stored minutes after ACTION_SCREEN_OFF, the mode it names is offered
     * as the schedules offer theirs, unless it is already the enabled one; ACTION_SCREEN_ON
     * removes it before then.
     */
    private final Runnable screenOffModeTask = new Runnable() {
        @Override
        public void run() {
            long id = SharedPrefsProvider.getRemoteSettingShared(powerBatteryService).getLong("screen_off_mode_id", -1);
            SaverModeBean currentMode = null;
            SaverModeBean onMode = null;
            // When several modes are enabled, the last enabled one in the list becomes
            // currentMode; a stored id that matches no mode leaves onMode null, and nothing is
            // shown.
            for (SaverModeBean bean : powerBatteryService.getDatabaseManager().findAllSaverMode()) {
                if (bean.enabled)
                    currentMode = bean;
                if (bean.id == id)
                    onMode = bean;
            }
            if (onMode != null && (currentMode == null || onMode.id != currentMode.id)) {
                Intent i = new Intent(powerBatteryService, SwitchModeReminderActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("type", 2);
                i.putExtra("condition", BatteryUtils.getTimeHMString(System.currentTimeMillis()));
                i.putExtra("mode_id", onMode.id);
                i.putExtra("current_mode_id", currentMode == null ? -1 : currentMode.id);
                powerBatteryService.startActivity(i);
            }
        }
    };

    /**
     * Records an auto saver run as AutoSaveBatteryConfig.isAutoSaveBattery reads it: the day's
     * count of runs (1 again on a new day), the time of this run and the day.
     */
    private void recordAutoSave() {
        SharedPreferences sp = SharedPrefsProvider.getRemoteStatShared(powerBatteryService);
        try {
            // Unparseable stored text falls to the catch, and nothing is written. With stored
            // times 2 and today's date, the new times is 3.
            JSONObject last = new JSONObject(sp.getString("auto_battery_saver_data", "{}"));
            String today = BatteryUtils.getTodayDate();
            JSONObject obj = new JSONObject();
            obj.put("times", today.equals(last.optString("date")) ? last.optInt("times") + 1 : 1);
            obj.put("last_save_time", System.currentTimeMillis());
            obj.put("date", today);
            sp.edit().putString("auto_battery_saver_data", obj.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
	    powerBatteryService.getApplication();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // A pending screen-off mode reminder is cancelled as soon as the screen comes back
                // on, so it fires only after an unbroken off period.
                screenOffModeHandler.removeCallbacks(screenOffModeTask);
                if (SharedPrefsProvider.getRemoteSettingShared(powerBatteryService).getBoolean("auto_saver", false)) {
                    // With a secure keyguard, the auto-save check waits for ACTION_USER_PRESENT
                    // instead, after the user has unlocked.
                    if (!DeviceUtils2.isKeyguardSecure(powerBatteryService)) {
                        // Skipped while charging with boost_charging on, since that case opens the
                        // charging screen below instead.
                        if (!(SharedPrefsProvider.getRemoteSettingShared(powerBatteryService).getBoolean("boost_charging", true) && powerBatteryService.isCharging())) {
                            if (BatteryUtils.isAutoSaveBattery(context, screenOffTime) && powerBatteryService.needAutoSaveAvailable()) {
                                // The run is recorded and the auto saving screen started 2000 ms
                                // after the check, so each recorded run comes with a launch
                                // attempt.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        recordAutoSave();
                                        Intent i = new Intent(powerBatteryService, AutoSavingActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        powerBatteryService.startActivity(i);
                                    }
                                }, 2000);
                            }
                        }
                    }
                }


                screenOn = true;

                powerBatteryService.refreshNotify();

                powerBatteryService.getApplockerManager().doScreenOn();
                screenOnTime = System.currentTimeMillis();

                // The charging screen is not shown while a call is ringing or active.
                if (powerBatteryService.isCharging() && !isCalling()) {
                    if (SharedPrefsProvider.getRemoteSettingShared(powerBatteryService).getBoolean("boost_charging", true)) {
                        try {
                            Handler handler = new Handler();
                            // After 1500 ms, the time since the service's last unlock decides:
                            // with unlock type 0 it must exceed 2500 ms, otherwise 10000 ms. With
                            // type 0, an unlock 3000 ms before the check opens the screen, and one
                            // 2000 ms before does not.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    long detalT = System.currentTimeMillis() - powerBatteryService.getLastUnlockTime();
                                    if (powerBatteryService.getLastUnlockType() == 0) {//unlock with screen off
                                        if (detalT > 2500) {
                                            Intent intent = new Intent(context, powerBatteryService.getChargingScreenClass());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);
                                        }
                                    } else {//unlock with screen on
                                        if (detalT > 10000) {
                                            Intent intent = new Intent(context, powerBatteryService.getChargingScreenClass());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);
                                        }
                                    }
                                }
                            }, 1500);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Unlock clears the locked flag set at screen off; screenOn keeps the value
                // ACTION_SCREEN_ON gave it.
                screenLocked = false;
                powerBatteryService.getApplockerManager().doScreenUserPresent();
                if (SharedPrefsProvider.getRemoteSettingShared(powerBatteryService).getBoolean("auto_saver", false)) {
                    if (DeviceUtils2.isKeyguardSecure(powerBatteryService)) {
                        if (powerBatteryService.getLastUnlockType() != 1) {
                            // With a secure keyguard, this path takes the place of the screen-on
                            // one: after unlock, unless the last unlock type is 1, passing checks
                            // lead to the same 2000 ms delayed record and launch.
                            if (BatteryUtils.isAutoSaveBattery(context, screenOffTime)) {
                                if (powerBatteryService.needAutoSaveAvailable()) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            recordAutoSave();
                                            Intent i = new Intent(powerBatteryService, AutoSavingActivity.class);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            powerBatteryService.startActivity(i);
                                        }
                                    }, 2000);
                                }

                            }
                        }
                    }
                }


            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                screenLocked = true;

                // Resets the unlock type to 0, which the delayed charging-screen check reads on
                // the next screen on, and re-arms auto save through updateAutoSaveAvailable(true).
                powerBatteryService.updateLastunlockType(0);
                powerBatteryService.getApplockerManager().doScreenOff();
                screenOffTime = System.currentTimeMillis();
                powerBatteryService.updateAutoSaveAvailable(true);
                if (SharedPrefsProvider.getRemoteSettingShared(powerBatteryService).getBoolean("screen_off_mode_is_on", false)) {
                    // Minutes from settings, default 10, turned into milliseconds: 10 * 60 * 1000L
                    // = 600000 ms, with the 1000L making the last multiplication long.
                    screenOffModeHandler.postDelayed(screenOffModeTask, SharedPrefsProvider.getRemoteSettingShared(powerBatteryService).getInt("screen_off_mode_time", 10) * 60 * 1000L);
                }
                // Opens the charging screen immediately at screen off, without the unlock-time
                // check used on screen on.
                if (powerBatteryService.isCharging() && !isCalling()) {
                    if (SharedPrefsProvider.getRemoteSettingShared(powerBatteryService).getBoolean("boost_charging", true)) {
                        Intent i = new Intent(context, powerBatteryService.getChargingScreenClass());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                    }
                }

            } else if (action.equals("com.samsung.cover.OPEN")) {
                // A missing coverOpen extra reads as closed, which also sends the finish
                // broadcast.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    powerBatteryService.sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
                }
            } else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    powerBatteryService.sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
                }
            } else if (action.equals("com.huawei.android.cover.STATE")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    powerBatteryService.sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
                }
            } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                // This cover action carries an int state instead of a boolean: 0 means open, and
                // any other value means closed.
                coverOpen = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0) == 0 ? true : false;
                if (!coverOpen) {
                    powerBatteryService.sendBroadcast(new Intent("com.fentedex.battery.action_finish_quick_charging"));
                }
            }
        }

    };
    private TelephonyManager telephonyManager;
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing and off-hook both count as calling and idle ends it; other states leave the
            // flag unchanged.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    calling = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    calling= true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    calling = true;
                    break;
                default:
                    break;
            }
        }
    };

    public final long getScreenOnTime() {
        return screenOnTime;
    }

    public final boolean isCalling() {
        return calling;
    }

    public final boolean isScreenLocked() {
        return screenLocked;
    }

    public final boolean isScreenOn() {
        return screenOn;
    }

    /**
     * No screen or cover event arrives until this runs. The maximum priority puts this receiver
     * first among receivers of an ordered broadcast. A registration failure is swallowed, which
     * leaves the monitor receiving nothing.
     */
    public final void register(Context context) {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction("com.samsung.cover.OPEN");
        screenFilter.addAction("com.samsung.ssrm.COVER_OPEN");
        screenFilter.addAction("com.huawei.android.cover.STATE");
        screenFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        screenFilter.setPriority(Integer.MAX_VALUE);
        try {
            context.registerReceiver(screenReceiver, screenFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Nulls the instance before unregistering, so a later initInstance builds a new monitor even
     * if unregistering throws.
     */
    public final void unregister() {
        instance = null;

        try {
            powerBatteryService.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
