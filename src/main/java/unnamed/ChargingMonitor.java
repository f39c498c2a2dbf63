/*
 * Tracks battery-change broadcasts for one service-wide instance and turns them into charging
 * state, a per-level power history, a per-session charge record and a timed trickle phase that
 * starts once the level reaches 100%. The receiver that register() installs does most of the work:
 * it reads the level and plug type, may open the charging screen when the plug state changes,
 * writes level rows, manages TrickleTimer, and opens, extends or closes the current charge record.
 * The open record is mirrored in the stat preferences under "charge_record_contain" as JSON {id,
 * data:[{timestamp: level}, ...]}, so the constructor can close a session left open by an earlier
 * process. When the timer finishes it closes the record and calls chargingCompleteAction(), which
 * rate-limits and then shows the completion page, alert window and notification. The receiver, the
 * timer callbacks and a thread started by the constructor all share the same fields.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentedex.battery.R;
import com.fentedex.battery.activity.charging.ChargingFinishActivity;
import com.fentedex.battery.activity.charging.ChargingFinishActivityNews;
import com.fentedex.battery.activity.charging.ChargingSlowlyActivity;
import com.fentedex.battery.bean.BatteryPowerBean;
import com.fentedex.battery.model.database.ChargeRecordBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充电检查类
 */

@SuppressLint("NewApi")
public final class ChargingMonitor {
    /**
     * 实例
     */
    private static ChargingMonitor instance;
    /**
     * 涓流充电计时器
     */
    private TrickleTimer trickleTimer;
    /**
     * 满电充电计时器开始标识
     */
    private boolean trickleStarted = false;
    /**
     * 满电充电计时器结束标识
     */
    private boolean trickleFinished = false;

    /**
     * Id of the charge record open for the current session, or -1 when none is open; the receiver
     * opens or resumes one on the first charging broadcast and sets it back to -1 after closing it
     * when charging stops.
     */
    private long chargeRecordId = -1;

    /**
     * Last percentage appended to the open charge record, so a repeated broadcast at the same
     * level adds no new JSON entry.
     */
    private int lastLevel = 0;
    /**
     * Package names of launcher activities, refreshed on each plug or unplug transition and read
     * by isHome().
     */
    private List<String> homePackages = null;
    /**
     * Set first from the plug type and then overridden by the status switch; after the trickle
     * phase finishes at 100% it reads false even while plugged, and "stop_trickle_action" also
     * forces it false.
     */
    private boolean charging = false;
    /**
     * Plug state seen on the previous broadcast, as persisted in "last_charge_status" (1 plugged,
     * 0 not); a change between the two values is what can trigger the charging screen.
     */
    private int lastChargeStatus = 0;
    private int recordedLevel = -1; // 已记录过的电池电量百分比。目的是避免重复添加相同电量记录

    /**
     * Latest percentage from a battery broadcast, returned by getEnergyOverall() and used by
     * updateChargeRecordState(); it is 1 until the first broadcast arrives.
     */
    private int batteryLevel = 1;
    /**
     * 电池状态接收器
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Scales the raw level to a percentage with integer division, e.g. level 45 of
                // scale 50 gives 45*100/50 = 90, and level 199 of scale 200 truncates to 99.
                final int scale = intent.getIntExtra("scale", 0);
                final int p = intent.getIntExtra("level", 100) * 100 / scale;
                batteryLevel = p;
                // 获取温度值
                final int temperatureValue = intent.getIntExtra(
                        BatteryManager.EXTRA_TEMPERATURE, 0);

                // Read before the plug switch overwrites the key, so it holds the state from the
                // previous broadcast.
                lastChargeStatus = prefs.getInt("last_charge_status", 0);
                // Any of the three plug types counts as plugged; 0 and the -1 default (extra
                // absent) fall to the unplugged branch.
                switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                    case BatteryManager.BATTERY_PLUGGED_USB:
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS: {
                        charging = true;
                        // The charging screen is considered only on the unplugged-to-plugged
                        // transition and only while the "boost_charging" setting is on (default
                        // true).
                        if (lastChargeStatus == 0
                                && SharedPrefsProvider.getRemoteSettingShared(service).getBoolean("boost_charging", true)) {

                            homePackages = queryHomePackages();
                            // The screen opens when the smart-lock config asks for it on charging,
                            // when a launcher is in the foreground, or when the service reports a
                            // locked screen.
                            if (isShowSmartLockPageWhenCharging() || isHome() || service.isScreenLocked()) {
                                try {
                                    // The activity starts 1.5 s later on the receiving thread's
                                    // looper; FLAG_ACTIVITY_NEW_TASK is required to start an
                                    // activity from a non-activity context, and CLEAR_TOP brings
                                    // an existing instance forward.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(context, service.getChargingScreenClass());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);

                                        }

                                    }, 1500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        // A level row is written only when the percentage differs from the last
                        // recorded one or the stored plug state differs from the current one; e.g.
                        // recordedLevel 80, p 80 and stored status 0 while now plugged still
                        // writes a row, with chargingStatus 1.
                        if (recordedLevel != p || prefs.getInt("last_charge_status", 0) != (charging ? 1 : 0)) {
                            recordedLevel = p;

                            BatteryPowerBean bean = new BatteryPowerBean();
                            bean.timestamp = System.currentTimeMillis();
                            bean.percentage = recordedLevel;
                            bean.chargingStatus = charging ? 1 : 0;
                            BatteryPowerDao dao = (BatteryPowerDao) ItemDaoFactory.getInstance().createItemDao(9);
                            try {
                                dao.saveItem(bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Persisted synchronously with commit() so the next broadcast sees this
                        // plug state in its transition check.
                        prefs.edit().putInt("last_charge_status", 1).commit();
                        break;
                    }
                    default: {
                        charging = false;
                        // Mirror of the plug branch: the screen is considered only on the
                        // plugged-to-unplugged transition with "boost_charging" on.
                        if (lastChargeStatus == 1
                                && SharedPrefsProvider.getRemoteSettingShared(service).getBoolean("boost_charging", true)) {
                            homePackages = queryHomePackages();
                            // On unplug the page is shown only while the service reports no call;
                            // the runnable then skips it if an unlock happened within the last 3
                            // seconds.
                            if (!service.isCalling() && (isShowSmartLockPageWhenDischarging() || isHome() || service.isScreenLocked())) {
                                try {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (System.currentTimeMillis() - service.getLastUnlockTime() > 3000) {
                                                Intent intent = new Intent(context, service.getChargingScreenClass());
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(intent);
                                            }
                                        }

                                    }, 800);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        // Same deduplication rule as the plug branch, here recording
                        // chargingStatus 0.
                        if (recordedLevel != p || prefs.getInt("last_charge_status", 0) != (charging ? 1 : 0)) {
                            recordedLevel = p;

                            BatteryPowerBean bean = new BatteryPowerBean();
                            bean.timestamp = System.currentTimeMillis();
                            bean.percentage = recordedLevel;
                            bean.chargingStatus = charging ? 1 : 0;
                            BatteryPowerDao dao = (BatteryPowerDao) ItemDaoFactory.getInstance().createItemDao(9);
                            try {
                                dao.saveItem(bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        prefs.edit().putInt("last_charge_status", 0).commit();
                        break;
                    }
                }

                // 判断是否是满电
                if (p == 100) {
                    // A timer is built here only when none exists yet; its length comes from
                    // "trickle_TIME", the remaining minutes last saved by onTick, so a process
                    // first seeing 100% resumes a saved countdown, e.g. a stored 1 gives 60000 ms
                    // with 30 s ticks and the default 2 gives 120000 ms.
                    if (trickleTimer == null) {
                        // 获取缓存中记录的上次存储的充电时长
                        final int trickleMinutes = prefs.getInt("trickle_TIME", 2);
                        // default set 120000L
                        trickleTimer = new TrickleTimer(trickleMinutes * 60 * 1000, 30 * 1000);
                    }
                } else {
                    // Dropping to 99% clears the trickle flags and broadcasts the change, so the
                    // next rise to 100% can run a new trickle phase.
                    if (p == 99) {
                        // reset trickle charging status
                        resetTrickleStatus();
                    }
                    // Below 100% a running timer is cancelled and replaced by a fresh two-minute
                    // one, so a dip in level restarts the countdown at full length; the new timer
                    // does not run until startTrickle() starts it.
                    if (trickleTimer == null) {
                        // default set 120000L
                        trickleTimer = new TrickleTimer(2 * 60 * 1000, 30 * 1000);
                    } else if (trickleTimer.running) {
                        trickleTimer.cancel();
                        trickleTimer = new TrickleTimer(2 * 60 * 1000, 30 * 1000);
                    }
                }

                // 改变充电状态
                switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                    case BatteryManager.BATTERY_STATUS_CHARGING: { // 正在充电
                        charging = true;
                        if (p == 100) {
                            if (trickleFinished) {
                                charging = false;
                            } else {
                                charging = true;
                                startTrickle();
                            }
                        } else {
                            charging = true;
                        }
                        break;
                    }
                    // FULL is handled exactly like CHARGING.
                    case BatteryManager.BATTERY_STATUS_FULL: {
                        charging = true;
                        if (p == 100) {
                            if (trickleFinished) {
                                // 如果已经结束
                                charging = false;
                            } else {
                                charging = true;
                                startTrickle();
                            }
                        } else {
                            charging = true;
                        }
                        break;
                    }
                    // This case has no break, so NOT_CHARGING also runs the DISCHARGING case
                    // below, clearing the started flag and cancelling the timer.
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING: {
                        charging = false;
                    }
                    case BatteryManager.BATTERY_STATUS_DISCHARGING: {
                        trickleStarted = false;
                        trickleTimer.cancel();
                        break;
                    }
                    // UNKNOWN only clears charging and leaves the timer untouched.
                    case BatteryManager.BATTERY_STATUS_UNKNOWN: {
                        charging = false;
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // While charging, a session record is opened on the first broadcast and extended
                // with each new level; once charging is false, any open record is closed.
                if (charging) {
                    if (chargeRecordId == -1) {
                        lastLevel = p;
                        String containJson = prefs.getString("charge_record_contain", "");
                        ChargeRecordDao dao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
                        long now = System.currentTimeMillis();
                        // A non-empty "charge_record_contain" means a session JSON is pending, so
                        // the last stored record is checked for continuation instead of always
                        // creating a new one.
                        if (!TextUtils.isEmpty(containJson)) {
                            ChargeRecordBean bean = dao.getLastRecord();
                            // 电量差
                            int leveldif = Math.abs(p - bean.endLevel);
                            // 两次充电间隔
                            long timedif = now - bean.endTime;

                            // The last record is resumed when this level is within 2 points of its
                            // end level and it ended under 15 minutes ago; e.g. ended at 57% ten
                            // minutes ago, now 58%, gives leveldif 1 and timedif 600000 < 900000,
                            // so its id is reused.
                            if (leveldif <= 2 && timedif < 15 * 60 * 1000) {

                                chargeRecordId = bean.id;
                                if (!TextUtils.isEmpty(bean.data)) {
                                    try {
                                        long id = chargeRecordId;
                                        JSONArray array = new JSONArray(bean.data);
                                        // Rebuilds the pending JSON from the resumed record's
                                        // stored data array and id, replacing whatever was pending
                                        // in preferences.
                                        JSONObject newStoredJson = new JSONObject();
                                        newStoredJson.put("id", id);
                                        newStoredJson.put("data", array);
                                        String json = newStoredJson.toString();
                                        prefs.edit().putString("charge_record_contain", json).commit();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            } else {
                                // The pending JSON is cleared before the new record is saved, so
                                // appendChargeRecord starts a fresh object carrying the new id.
                                prefs.edit().putString("charge_record_contain", "").commit();
                                String date = BatteryUtils.getDateStringFromLong2(now);
                                chargeRecordId = dao.saveNewRecord(date, p, now);
                            }
                        } else {
                            String date = BatteryUtils.getDateStringFromLong2(now);
                            chargeRecordId = dao.saveNewRecord(date, p, now);
                        }
                        // Adds the starting level as the first data point; that first entry is
                        // what the slow-charging check in appendChargeRecord measures from.
                        appendChargeRecord(p);
                    } else {
                        // Later broadcasts append a point only when the level changed.
                        if (p != lastLevel) {
                            lastLevel = p;
                            appendChargeRecord(p);
                        }
                    }

                } else {
                    // Closing: the final level is appended, the record gets its end level, end
                    // time and full data array, the pending JSON is cleared, and the id reset lets
                    // the next charging broadcast open or resume a record.
                    if (chargeRecordId != -1) {
                        ChargeRecordDao dao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
                        String containJson = appendChargeRecord(p);
                        dao.updateLastRecord(chargeRecordId, p, System.currentTimeMillis(), containJson);
                        prefs.edit().putString("charge_record_contain", "").commit();
                        // The DAO's checkChargeTime result decides whether the badge manager's
                        // today-finished counter is updated.
                        if (dao.checkChargeTime(chargeRecordId)) {
                            if (service.getShortcutBadgeManager() != null) {
                                service.getShortcutBadgeManager().updateTodayFinishChargeMaintain();
                            }
                        }
                        chargeRecordId = -1;
                    }
                }
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Pressing Home closes system dialogs with reason "homekey"; that case is turned
                // into a screen-boost broadcast.
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    service.sendBroadcast(new Intent("com.fentedex.battery.ACTION_SCREEN_BOOST"));
                }
            } else if (action.equals("stop_trickle_action")) { // 充满电后停用
                // Sent by TrickleTimer.onFinish, so completion marks the device as not charging
                // until the next battery broadcast recomputes the flag.
                charging = false;
            } else if (action.equals("update_countdown_action")) {
                charging = false;
            }
        }
    };
    /**
     * PowerBatteryRemoteService
     */
    private PowerBatteryRemoteService service;
    /**
     * Stat preferences holding the last plug state, trickle flags and countdown, and the pending
     * session JSON; assigned once in the constructor before the receiver can use it.
     */
    private SharedPreferences prefs;

    /**
     * 构造
     */
    private ChargingMonitor(final PowerBatteryRemoteService service) {
        this.service = service;
        prefs = SharedPrefsProvider.getRemoteStatShared(this.service);
        // A pending session left by an earlier process is closed here from its last data entry;
        // the JSON is only read, not cleared.
        String containJson = prefs.getString("charge_record_contain", "");
        if (!TextUtils.isEmpty(containJson)) {
            ChargeRecordDao dao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
            long id;
            try {
                JSONObject json = new JSONObject(containJson);
                JSONArray data = json.getJSONArray("data");
                id = json.getInt("id");
                // The last entry is a one-key object {timestamp: level}, so its first key is the
                // end time and its value the end level used to close the record.
                JSONObject last = data.getJSONObject(data.length() - 1);
                Iterator<String> it = last.keys();
                String timestamp = it.next();
                int l = last.getInt(timestamp);
                dao.updateLastRecord(id, l, Long.valueOf(timestamp), data.toString());
                if (dao.checkChargeTime(id)) {
                    if (this.service.getShortcutBadgeManager() != null) {
                        this.service.getShortcutBadgeManager().updateTodayFinishChargeMaintain();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Queried up front so isHome() has a list before the first plug transition refreshes it.
        homePackages = queryHomePackages();
        // Message code 400 carries an Intent whose broadcast threw; handling it goes back through
        // sendBroadcastSafely, which queues it again if sending fails again.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                //具体的消息处理事件
                if (msg.what == 400) {
                    sendBroadcastSafely((Intent) msg.obj);
                }
                super.handleMessage(msg);
            }
        };
        // Restores whether the trickle phase already finished, so a restart while at 100% does not
        // run another countdown.
        trickleFinished = prefs.getBoolean("trickle_is_finish", false);
        // Loads the percentage of the last stored level row on a separate thread so the receiver's
        // deduplication compares against stored history; until it finishes recordedLevel stays -1,
        // which matches no level.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    BatteryPowerDao dao = (BatteryPowerDao) ItemDaoFactory.getInstance().createItemDao(9);
                    List<BatteryPowerBean> result = dao.findAllItems();
                    if (result != null && result.size() > 0) {
                        BatteryPowerBean last = result.get(result.size() - 1);
                        recordedLevel = last.percentage;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 添加一条充电数据到此次充电记录
     *
     * @param level 充电电量
     * @return json string : data
     */
    private String appendChargeRecord(int level) {
        // Reads the pending session JSON or starts a new object; the id is written only when
        // absent, so a resumed session keeps its original id.
        String containJson = prefs.getString("charge_record_contain", "");
        String jsondata = "";
        // Any failure, such as malformed stored JSON, is only logged, and the method then returns
        // the empty string unless the data text was already built.
        try {
            JSONObject json;
            if (TextUtils.isEmpty(containJson)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(containJson);
            }

            if (!json.has("id")) {
                json.put("id", chargeRecordId);
            }

            JSONArray data;
            if (json.has("data")) {
                data = json.getJSONArray("data");
            } else {
                data = new JSONArray();
            }

            // Each entry is a one-key object mapping the current time in ms, as a string, to the
            // level.
            JSONObject key = new JSONObject();
            key.put(String.valueOf(System.currentTimeMillis()), level);
            data.put(key);

            json.put("data", data);
            containJson = json.toString();
            // Persisted on every append so a later constructor can close the session from the
            // stored data.
            prefs.edit().putString("charge_record_contain", containJson).commit();

            // The data array text is returned for callers to store as the record's data column.
            jsondata = data.toString();

            // Slow-charge check against the first entry, the session start: it fires once at least
            // 10 minutes have passed, the start level is below 90 and the external setting is off;
            // e.g. started at 40% twelve minutes ago calls showChargingSlowlyPage(start, 40, now,
            // level), which applies its own 4-hour limit.
            if (data.length() > 0) {
                JSONObject last = data.getJSONObject(0);
                Iterator<String> it = last.keys();
                String timestamp = it.next();
                long chargeTime = Long.parseLong(timestamp);
                int l = last.getInt(timestamp);

                boolean isExtraTimeShow = BatteryUtils.getRemoteServerExternalMagicSetting(service).enabled;
                if (System.currentTimeMillis() - chargeTime >= 10 * 60 * 1000 && l < 90 && !isExtraTimeShow) {
                    showChargingSlowlyPage(chargeTime, l, System.currentTimeMillis(), level);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsondata;
    }

    /**
     * Collects the package of every activity resolving ACTION_MAIN with CATEGORY_HOME; a package
     * appears once per matching activity, and the list is empty when nothing matches.
     */
    private List<String> queryHomePackages() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = service.getPackageManager();
        //属性
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolve : resolveInfo) {

            String packageName = resolve.activityInfo.packageName;
            names.add(packageName);
        }
        return names;
    }

    private Handler handler;

    /**
     * On failure the same Intent is re-sent through the handler 3 s later, and again every 3 s for
     * as long as sending throws.
     */
    private void sendBroadcastSafely(Intent i) {
        try {
            service.sendBroadcast(i);
        } catch (Exception e) {

            Message msg = new Message();
            msg.what = 400;
            msg.obj = i;
            handler.sendMessageDelayed(msg, 3000);

        }
    }


    public static Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Returns the existing instance and ignores the given service; unregister() clears the field
     * so the next call builds a new monitor.
     */
    public static ChargingMonitor initInstance(final PowerBatteryRemoteService service) {
        if (instance != null) {
            return instance;
        }
        instance = new ChargingMonitor(service);
        return instance;
    }

    /**
     * Runs at most once per 4 hours (14,400,000 ms); the timestamp is saved before the remaining
     * checks, so a call that then returns on the external setting still uses up the window.
     */
    public final void chargingCompleteAction() {
        long lastNotifyTime = SharedPrefsProvider.getRemoteStatShared(service).getLong("last_charge_complete_notification_time", 0);

        long now = System.currentTimeMillis();

        if ((now - lastNotifyTime) < 4 * 60 * 60 * 1000)
            return;

        SharedPrefsProvider.getRemoteStatShared(service).edit().putLong("last_charge_complete_notification_time", now).commit();

        PageConfig page = service.getServerConfigration().chargeCompletePage;

        boolean pageSettingEnabled = SharedPrefsProvider.getRemoteSettingShared(service)
                .getBoolean("charge_complete_prompt", false);

        boolean isExtraTimeShow = BatteryUtils.getRemoteServerExternalMagicSetting(service).enabled;

        if (isExtraTimeShow)
            return;

        // The page path needs the "charge_complete_prompt" setting (default false) and a server
        // page config whose isShowPage() is true.
        if (pageSettingEnabled
                && page != null
                && page.isShowPage()) {
            // An enabled page shows when a launcher is in front; a dismissable page also shows on
            // a locked screen, overriding the first result; otherwise only an alert window is
            // offered, and only when switchFlags.showSettings is set.
            boolean shouldShow = false;
            if (page.enabled) {
                shouldShow = service.isHome();
            }
            if (page.dismissable && service.isScreenLocked()) {
                shouldShow = true;
            }
            if (shouldShow) {
                // Any open slow-charging page is told to close before the finish page opens.
                service.sendBroadcast(new Intent("close_charging_slowly"));
                final Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(service, ChargingFinishActivityNews.class);
                service.startActivity(i);
                service.updateAutoSaveAvailable(false);
            } else {
                SwitchFlags functions = service.getServerConfigration().switchFlags;
                if (null != functions && functions.showSettings) {
                    service.showChargingFinishAlertWindow();
                }
            }
        }

        new NotificationInfoReporter(service).sendNotificationInfoToServer("notification_charging_complete", "1");

        NotificationManager nm = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setTicker(service.getString(R.string.charging_complete_title));
        builder.setSmallIcon((R.drawable.about_logo));
        builder.setLargeIcon((BitmapFactory.decodeResource(service.getResources(), R.drawable.app_logo)));
        builder.setContentTitle(service.getString(R.string.charging_complete_title));
        builder.setContentText(service.getString(R.string.charging_complete_content));
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        // Sound is added only while "charge_complete_voice_type" is on (default true) and
        // getHourInYear returns 8 through 22; at 23 or before 8 the notification is silent.
        if (SharedPrefsProvider.getRemoteSettingShared(service).getBoolean("charge_complete_voice_type", true)) {
            int hours = BatteryUtils.getHourInYear(System.currentTimeMillis());
            if (8 <= hours && hours < 23)
                builder.setSound(ChargingMonitor.getSystemDefultRingtoneUri());
        }

        // Android vibration pattern: wait 500 ms, then vibrate for 200 ms.
        builder.setVibrate(new long[]{500L, 200L});


        final Intent jumpIntent = new Intent(service, ChargingFinishActivity.class);
        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 8 with FLAG_UPDATE_CURRENT reuses and refreshes the same PendingIntent on
        // each completion.
        PendingIntent pIntent = PendingIntent.getActivity(service, 8, jumpIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);

        builder.setGroup("pb.notification.group.charge.complete");

        Notification notification = builder.build();
        // Assignment replaces every flag the builder set, including ongoing, with FLAG_AUTO_CANCEL
        // alone, so the notification is removed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Fixed id 669, so a later completion replaces the earlier notification.
        nm.notify(669, notification);
    }

    /**
     * 获取能量进度
     */
    public final int getEnergyOverall() {
        return batteryLevel;
    }

    /**
     * 获取涓流charging是否结束
     *
     * @return true 结束 flase 未结束
     */
    public final boolean getTrickleIsFinish() {
        return trickleFinished;
    }

    /**
     * return charing status
     */
    public final boolean isCharging() {
        return charging;
    }

    /**
     * Above API 20 the foreground package comes from AppUtils2.getProcessNew, otherwise from the
     * top activity of the first running task; the result is true only when that package is in
     * homePackages, and false when the service is null or the lookup throws or returns null.
     */
    public final boolean isHome() {
        if (service == null) return false;
        boolean isHome = false;
        if (Build.VERSION.SDK_INT > 20) {

            String packageName = null;
            try {
                packageName = AppUtils2.getProcessNew(service);
            } catch (Exception e) {
                return false;
            }
            if (packageName == null)
                return false;
            if (homePackages.contains(packageName)) {

                isHome = true;
            }
        } else {
            ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);


            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && tasks.size() != 0) {

                String pkgName = tasks.get(0).topActivity.getPackageName();

                if (homePackages.contains(pkgName)) {

                    isHome = true;
                }
            }

        }
        return isHome;
    }

    /**
     * Delegates to the server's smartLockConfig and answers false when that config is absent.
     */
    public final boolean isShowSmartLockPageWhenCharging() {
        BatteryConfig batteryConfigration = service.getServerConfigration().smartLockConfig;

        if (batteryConfigration != null) {
            return batteryConfigration.isShowWhenCharging(service);
        }
        return false;
    }

    public final boolean isShowSmartLockPageWhenDischarging() {
        BatteryConfig batteryConfigration = service.getServerConfigration().smartLockConfig;

        if (batteryConfigration != null) {
            return batteryConfigration.isShowWhenDischarging(service);
        }
        return false;
    }

    /**
     * Writes a level row unconditionally and updates recordedLevel, so the receiver's
     * deduplication then compares against this row.
     */
    public final void recordChargingPower(int value, boolean charging) {
        recordedLevel = value;

        BatteryPowerBean bean = new BatteryPowerBean();
        bean.timestamp = System.currentTimeMillis();
        bean.percentage = recordedLevel;
        bean.chargingStatus = charging ? 1 : 0;
        BatteryPowerDao dao = (BatteryPowerDao) ItemDaoFactory.getInstance().createItemDao(9);
        try {
            dao.saveItem(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册
     */
    public final void register(final Context context) {
        // The filter includes "stop_trickle_action" so the receiver hears the timer's own
        // completion broadcast; any registration error is swallowed.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction("stop_trickle_action");
        intentFilter.setPriority(Integer.MAX_VALUE);
        try {
            context.registerReceiver(batteryReceiver, intentFilter);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 重置标识
     */
    public final void resetTrickleStatus() {
        // Clears both flags, persists the finished flag and broadcasts it as false so listeners
        // resynchronise.
        trickleStarted = false;
        trickleFinished = false;
        prefs.edit().putBoolean("trickle_is_finish", trickleFinished).commit();
        final Intent i = new Intent("syn_isfinish_action");
        i.putExtra("isfinish_extra", trickleFinished);
        sendBroadcastSafely(i);

    }

    /**
     * Gated by the "charge_slowly_prompt" setting, a 4-hour interval since the last display, and a
     * non-zero stored average speed.
     */
    public final void showChargingSlowlyPage(long sTime, int sLevel, long eTime, int eLevel) {
        // 需要远程配置控制是否显示该页面
        boolean pageSettingEnabled = SharedPrefsProvider.getRemoteSettingShared(service)
                .getBoolean("charge_slowly_prompt", false);

        if (!pageSettingEnabled)
            return;

        SharedPreferences share = SharedPrefsProvider.getRemoteStatShared(service);
        long lastShowTime = share.getLong("last_show_charging_slowly_time", 0);

        if ((System.currentTimeMillis() - lastShowTime) < 4 * 60 * 60 * 1000) {
            return;
        }

        double batteryCapacity = DeviceUtils.getBatteryCapacity(service);
        String savedSpeed = share.getString("avg_charging_speed", "0");
        double avg = Double.parseDouble(savedSpeed);
        if (avg == 0)
            return;
        // Speed is the level gained times capacity / 100 per minute, with minutes from long
        // division; e.g. capacity 3000, 40 to 46 over 12.5 minutes gives 6*3000/100/12 = 15.0,
        // then rounded half-up to 2 decimals.
        double energy = (eLevel - sLevel) * batteryCapacity / 100 / ((eTime - sTime) / 60000);
        BigDecimal b = new BigDecimal(energy);
        energy = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        // Percentage by which this speed falls below the stored average; e.g. average 20 and speed
        // 15 give (20-15)*100/20 = 25.0.
        double percent = (avg - energy) * 100 / avg;
        BigDecimal bPercent = new BigDecimal(percent);
        percent = bPercent.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();


        IntRange2 range = service.getServerConfigration().chargingSlowlyRange;
        boolean show = false;
        if (range != null) {
            // Shows only when that percentage reaches range.maxValue and range.minValue equals 2;
            // a missing range never shows.
            if (percent >= range.maxValue && range.minValue == 2) { // 正常直接比较判断条件
                show = true;
            }
        }

        if (show) {
            // The sample's fields carry the start time and level, the end time in duration, the
            // end level in eventCount and the shortfall percentage in maxPower.
            PowerSample history = new PowerSample();
            history.timestamp = sTime;
            history.level = sLevel;
            history.duration = eTime;
            history.eventCount = eLevel;
            history.maxPower = percent;
            history.avgPower = avg;
            history.energy = energy;

            // With a launcher in front or the screen locked the activity opens; otherwise the
            // alert window needs switchFlags.autoClean, and the 4-hour timestamp is saved only
            // when something was shown.
            if (isHome() || service.isScreenLocked()) {
                final Intent i = new Intent(service, ChargingSlowlyActivity.class);
                i.putExtra("charging_speed_data", history);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                service.startActivity(i);
                service.updateAutoSaveAvailable(false);
                share.edit().putLong("last_show_charging_slowly_time", System.currentTimeMillis()).commit();
            } else {
                SwitchFlags functions = service.getServerConfigration().switchFlags;
                if (null != functions && functions.autoClean) {
                    service.showChargingSlowlyAlertWindow(history);
                    share.edit().putLong("last_show_charging_slowly_time", System.currentTimeMillis()).commit();
                }
            }
        }
    }

    /**
     * 开始涓流充电。
     */
    public final void startTrickle() {
        // Starts the timer at most once per phase; trickleStarted is cleared by
        // resetTrickleStatus() and the not-charging and discharging statuses, while running is set
        // here and never cleared in this class.
        if (!trickleStarted) {
            trickleStarted = true;
            trickleTimer.start();
            trickleTimer.running = true;
        }
    }

    /**
     * 反注册
     */
    public final void unregister() {
        // Clears the singleton so initInstance() builds a fresh monitor; unregistering a receiver
        // that is not registered throws IllegalArgumentException, which is ignored here.
        instance = null;
        try {
            service.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Acts only while charging: an open record has its state updated through the DAO, otherwise a
     * new record is created from batteryLevel with an extra argument of 1 and its first data point
     * appended.
     */
    public final void updateChargeRecordState() {
        if (charging) {
            ChargeRecordDao dao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
            if (chargeRecordId != -1) {

                dao.updateRecordState(chargeRecordId);


            } else {
                long now = System.currentTimeMillis();
                String date = BatteryUtils.getDateStringFromLong2(now);
                chargeRecordId = dao.saveNewRecord(date, batteryLevel, now, 1);
                appendChargeRecord(batteryLevel);
            }

        }
    }

    /**
     * Countdown that measures the trickle phase after 100%; it ticks every interval with the
     * remaining time and finishes once the full length has elapsed.
     */
    final class TrickleTimer extends CountDownTimer {
        public boolean running = false;

        /**
         * 初始化计时器
         *
         * @param l  总时长
         * @param l1 间隔
         */
        public TrickleTimer(final long l, final long l1) {
            super(l, l1);
        }

        @Override
        public final void onFinish() {
            // The stop broadcast reaches this class's own receiver, which clears charging.
            final Intent i = new Intent("stop_trickle_action");
            sendBroadcastSafely(i);
            trickleFinished = true;
            // 储存充电状态
            prefs.edit().putBoolean("trickle_is_finish", trickleFinished).commit();
            // 正常完成后获取取完成充电的时间
            final Intent finish = new Intent("syn_isfinish_action");
            finish.putExtra("isfinish_extra", trickleFinished);
            finish.putExtra("finish_time_extra", System.currentTimeMillis());
            sendBroadcastSafely(finish);

            // 涓流充电完成 更新此次充电记录
            ChargeRecordDao dao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
            // Appends a final 100% point and closes the record with it; chargeRecordId is left as
            // is, so the receiver closes it again when charging turns false.
            String containJson = appendChargeRecord(100);
            dao.updateLastRecord(chargeRecordId, 100, System.currentTimeMillis(), containJson);
            if (dao.checkChargeTime(chargeRecordId)) {
                if (service.getShortcutBadgeManager() != null) {
                    service.getShortcutBadgeManager().updateTodayFinishChargeMaintain();
                }
            }
            chargingCompleteAction();
        }


        @Override
        public final void onTick(final long millisUntilFinished) {
            // 剩余分钟数，不足一分钟按一分钟计
            int countdown = 0;
            final Intent intent = new Intent("update_countdown_action");
            // Remaining time is rounded up to whole minutes: 90000 ms gives 1 + 1 = 2, while
            // exactly 60000 ms gives 1.
            if (millisUntilFinished % (60 * 1000) != 0) {
                countdown = (int) ((millisUntilFinished / (60 * 1000)) + 1);
            } else {
                countdown = (int) (millisUntilFinished / (60 * 1000));
            }
            intent.putExtra("countdown_extra", countdown);
            sendBroadcastSafely(intent);
            // 保存整个到缓存中
            prefs.edit().putInt("trickle_TIME", countdown).commit();
        }
    }
}
