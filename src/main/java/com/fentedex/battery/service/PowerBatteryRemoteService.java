/*
 * Runs the app's long-lived background service and exposes its data to bound clients through a
 * binder stub. onCreate registers the notification channel, goes foreground, initialises the
 * database and process-stats layers, then obtains the monitor and manager singletons and registers
 * the ones that listen for events. Most binder methods either commit a single key to one of the
 * preference stores or pass the call to a manager or to a DAO from ItemDaoFactory, so a key
 * written here is read back elsewhere under the same name. unregisterAll tears the components down
 * and can be reached from closeSelf, from a forced update in onStartCommand and from onDestroy.
 * Network work (device info, user path, APK download) runs on new threads so binder calls return
 * at once.
 */
package com.fentedex.battery.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.fentedex.battery.PBApplication;
import com.fentedex.battery.R;
import com.fentedex.battery.activity.Main2Activity;
import com.fentedex.battery.activity.QuickChargingActivity;
import com.fentedex.battery.activity.QuickChargingNewActivity;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.bean.BatteryPowerBean;
import com.fentedex.battery.bean.ProtectLogBean;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.SchedulePowerMode;
import com.fentedex.battery.bean.ScheduleTimeMode;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.BatterySaverResultBean;
import com.fentedex.battery.model.database.BatteryStat;
import com.fentedex.battery.model.database.ChargeRecordBean;
import com.fentedex.battery.model.database.WhiteListBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SwipeApi;
import android.support.v4.app.NotificationCompat;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import unnamed.IBatteryService;
import unnamed.PowerSample;
import unnamed.ProcessInfo;
import unnamed.AppSettings;
import unnamed.AlertWindowManager;
import unnamed.AppLockRemindManager;
import unnamed.AppLockMonitor;
import unnamed.AveragePowerManager;
import unnamed.ChargingMonitor;
import unnamed.ScreenStateMonitor;
import unnamed.ConsumptionMonitor;
import unnamed.PowerMonitor;
import unnamed.JunkCleanNotifier;
import unnamed.LowBatteryNotifier;
import unnamed.NotificationController;
import unnamed.BatteryNotifier;
import unnamed.BatteryNotifier2;
import unnamed.ToastQueueManager;
import unnamed.BatteryDataManager;
import unnamed.AppLaunchManager;
import unnamed.OverheatNotifier;
import unnamed.BatteryNotificationManager;
import unnamed.BatteryProtectManager;
import unnamed.BatteryLevelModeManager;
import unnamed.ScheduleTimeManager;
import unnamed.BadgeManager;
import unnamed.ChargeRecordDao;
import unnamed.DbManager;
import unnamed.ItemDaoFactory;
import unnamed.ProcessStatsManager;
import unnamed.LockerServerApi;
import unnamed.LockerPreferences;
import unnamed.AppUtils2;
import unnamed.DeviceUtils;
import unnamed.DeviceInfo;
import unnamed.SharedPrefsProvider;
import unnamed.BatteryUtils;
import unnamed.AppInfo;
import unnamed.NetworkClient;
import unnamed.TopNotification;

/**
 * onBind hands every client the same stub, and the public helpers below let the managers, which
 * all receive this service through initInstance, reach each other and the shared state held here.
 */
public class PowerBatteryRemoteService extends Service {
    /**
     * Created on first use by getQueue; unregisterAll cancels the requests tagged with this
     * service, and it stays null until getQueue runs.
     */
    private RequestQueue requestQueue;
    /**
     * Every manager field stays null until onCreate assigns it through initInstance; notifiManager
     * alone can be replaced later, by updateToolbarStyle.
     */
    private ChargingMonitor chargingManager = null;
    private ScreenStateMonitor screenStateManager = null;
    private PowerMonitor powerManager = null;
    /**
     * Holds either a BatteryNotifier or a BatteryNotifier2, chosen from toolbar_style_is_new, so
     * code must call it only through NotificationController.
     */
    private NotificationController notifiManager = null;
    private ConsumptionMonitor eventManager = null;
    private LowBatteryNotifier stateManager = null;
    private AppLaunchManager screenLockManager = null;
    private AveragePowerManager averagePowerManager = null;
    private BadgeManager shortcutBadgeManager = null;
    private OverheatNotifier overlayManager = null;
    private AlertWindowManager alertWindowManager = null;
    private BatteryNotificationManager heartBeatManager = null;
    private BatteryDataManager databaseManager = null;
    private ScheduleTimeManager appManager = null;
    private BatteryLevelModeManager batteryManager = null;
    private BatteryProtectManager protectManager = null;
    private AppLockMonitor applockManager = null;
    private AppLockRemindManager saverModeManager = null;
    private ToastQueueManager chargeShowManager = null;
    private JunkCleanNotifier junkCleanManager = null;

    public boolean started = false;
    private String tag = "PowerBatteryRemoteService";
    /**
     * In-memory guard for synDeviceInfo: set before an upload starts and cleared only when that
     * upload throws, so overlapping calls do not send twice.
     */
    private boolean deviceInfoSynced = false;
    boolean active = false;

    /**
     * Incoming binder calls run on binder threads, not the main thread; most methods use commit,
     * which returns only after the value is written, so a client reading the same key right after
     * the call sees it.
     */
    private final IBatteryService.BatteryServiceStub binder = new IBatteryService.BatteryServiceStub() {

        @Override
        public void setAutoSaverSwitcher(boolean b) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("auto_saver", b).commit();
        }

        @Override
        public void setBoostChargingSwitcher(boolean b) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("boost_charging", b).commit();
        }

        @Override
        public double getLatestAveragePower() throws RemoteException {
            return averagePowerManager.getLatestAveragePower();
        }

        @Override
        public void recordChargingPower(int level, boolean isCharging) throws RemoteException {
            chargingManager.recordChargingPower(level, isCharging);
        }

        @Override
        public void updateBatterySkin(String s) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putString("charging_skin", s).commit();
        }

        @Override
        public void setReferrerPramas(String param, String param1, String channel, String couchsurfingReq) throws RemoteException {
            if (!SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).contains("channel")) {
                SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putString("channel", param)
                        .putString("referrer", param1).putString("sub_ch", channel).putString("from", couchsurfingReq).commit();
            }
        }

        @Override
        public void setTemperatureUnit(String s) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putString("temperature_type", s).commit();
            if (notifiManager != null) {
                notifiManager.notificationRefresh();
            }
        }

        @Override
        public void updateAvgChargingSpeed(String s) throws RemoteException {
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putString("avg_charging_speed", s).commit();
        }

        @Override
        public void restartSwipe() throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("swipe_status", true).commit();
            SwipeApi.restartService26();
        }

        @Override
        public boolean isRemoteScreenOn() throws RemoteException {
            return isScreenOn();
        }

        @Override
        public String getLastHealthContain() {
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20)).getLastHealthContain();
        }

        @Override
        public void updateLastShowChargingSlowlyTime() throws RemoteException {
            // Stores the wall-clock time of the call in milliseconds.
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putLong("last_show_charging_slowly_time", System.currentTimeMillis())
                    .commit();
        }

        @Override
        public void setChargeSlowly(boolean b) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("charge_slowly_prompt", b).commit();
        }

        @Override
        public int getCurrentEnergy() throws RemoteException {
            // Same value as the service's own getCurrentEnergy; both read the charging monitor.
            return chargingManager.getEnergyOverall();
        }

        @Override
        public void setChargeCompleteNotificationVoice(boolean b) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("charge_complete_voice_type", b).commit();
        }

        @Override
        public void updateApkUpdateInfo(String s) throws RemoteException {
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putString("apk_update_info", s).commit();
        }

        @Override
        public void updateLionFamilyAd(String s) throws RemoteException {
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putString("lion_family_ad_string", s).commit();
        }

        @Override
        public void updateVipInfo(String s) throws RemoteException {
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putString("vip_info", s).commit();
        }

        @Override
        public void updateServerConfigurations(String configurations) throws RemoteException {
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putString("server_configurations",
                    configurations).commit();
        }

        @Override
        public boolean getTrickleIsFinish() throws RemoteException {
            return chargingManager.getTrickleIsFinish();
        }

        @Override
        public void setChargeComplete(boolean b) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("charge_complete_prompt", b).commit();
        }

        @Override
        public void updateProtectLog(ProtectLogBean bean) throws RemoteException {
            databaseManager.updateProtectLog(bean);
        }

        @Override
        public void deleteProtectLog(String s) throws RemoteException {
            databaseManager.deleteProtectLog(s);
        }

        @Override
        public void updateLatestJunkCleanClickTime() throws RemoteException {
            // apply writes asynchronously, unlike the commit calls around it, so the timestamp may
            // reach disk after the call returns.
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putLong("latest_junk_clean_clicked_time", System.currentTimeMillis()).apply();
        }

        @Override
        public void setChargeShowData(int version, String data) throws RemoteException {
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putInt("charge_show_id_version_1", version).apply();
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putString("charge_show_type_version_1", data).apply();
        }

        @Override
        public void updateWindowManagerStatus(boolean b) throws RemoteException {
            JSONObject windowManagerStatus = new JSONObject();
            if (!b) {
                try {
                    windowManagerStatus.put("day_year", BatteryUtils.getTodayDayInYear());
                    windowManagerStatus.put("status", b);
                    SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putString("window_manager_status", windowManagerStatus.toString())
                            .commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getNumberOfContinuityCharge(long time) throws RemoteException {
            // Passes the time straight to the DAO's getNumberWithHealthCharge and returns its
            // count.
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20))
                    .getNumberWithHealthCharge(time);
        }

        @Override
        public void setChargeShowType(String type) throws RemoteException {
            // Writes the same type key as setChargeShowData, without touching the id.
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putString("charge_show_type_version_1", type).apply();
        }

        @Override
        public void setChargeShowID(int version) throws RemoteException {
            // Writing any id here switches getChargingScreenClass to QuickChargingNewActivity,
            // since only the absent key yields the -100 default.
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putInt("charge_show_id_version_1", version).apply();
        }

        @Override
        public void setChargeShowListCache(int version, String listCache) throws RemoteException {
            // The list cache is applied and the version committed; getMarketData and
            // getLocalMarketVersion read these two keys back, with "" and 0 when they were never
            // written.
            SharedPreferences sp = SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this);
            sp.edit().putString("lock_show_list_cache_version_1", listCache).apply();
            sp.edit().putInt("local_lock_show_market_version", version).commit();
        }

        @Override
        public void setOverHeatActionTemperature(int temp) throws RemoteException {
            // The key is the package name plus an empty string plus the suffix, so it reads the
            // same as the package name followed directly by the suffix.
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putInt("com.fentedex.battery" + "" + ".over_heating_action_temperature", temp).commit();
        }

        @Override
        public void downloadPBApk(int serverVersion, String apkUrl, String title, String desc) throws RemoteException {
            downloadApk(serverVersion, apkUrl, title, desc);
        }

        @Override
        public long addProtectWhiteList(WhiteListBean bean) throws RemoteException {
            return databaseManager.addProtectWhiteList(bean);
        }

        @Override
        public void setLowBattery(boolean b) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("low_battery_prompt", b).commit();
        }

        @Override
        public long getRemoteFirestEnterPBCenterTime() throws RemoteException {
            return SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).getLong("first_pb_center_in_time", 0L);
        }

        @Override
        public void deleteProtectWhiteList(String pkg) throws RemoteException {
            databaseManager.deleteProtectWhiteList(pkg);
        }

        @Override
        public boolean getCenterShareInfoStatus() throws RemoteException {
            // Defaults to true, so sharing counts as on until a client switches it off.
            return SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).getBoolean("share_info", true);
        }

        @Override
        public int getLocalMarketVersion() throws RemoteException {
            // Returns 0 until setChargeShowListCache has stored a version.
            return SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).getInt("local_lock_show_market_version", 0);
        }

        @Override
        public String getMarketData() throws RemoteException {
            return SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).getString("lock_show_list_cache_version_1", "");
        }

        @Override
        public List<ChargeRecordBean> getThisMonthChargeRecordList(String recordBean, String date) throws RemoteException {
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20))
                    .getThisMonthChargeRecord(recordBean, date);
        }

        @Override
        public int getChargeTimeByWeek(long start, long end) {
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20))
                    .getChargeTimeByWeek(start, end);
        }

        @Override
        public List<String> checkChargeRecordByDate(String date, String next) throws RemoteException {
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20))
                    .checkChargeRecordByDate(date, next);
        }

        @Override
        public List<ChargeRecordBean> getChargeRecordListByDate(String date) throws RemoteException {
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20))
                    .selectChargeRecordByDate(date);
        }

        @Override
        public long onscreentimes() throws RemoteException {
            return getScreenOnTimes();
        }

        @Override
        public void saveFirestEnterPBCenterTime(long time) throws RemoteException {
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putLong("first_pb_center_in_time", time).commit();
        }

        @Override
        public void closeSelf() throws RemoteException {
            unregisterAll();
        }

        @Override
        public void notificationRefresh() throws RemoteException {
            notifiManager.notificationRefresh();
        }

        @Override
        public boolean isPromotionOpen() throws RemoteException {
            if (heartBeatManager == null) {
                return false;
            }
            return heartBeatManager.isPromotionOpen();
        }

        @Override
        public void sendBaseData() throws RemoteException {
            heartBeatManager.sendBaseData();
        }

        @Override
        public void sendMainData() throws RemoteException {
            heartBeatManager.sendMainData();
        }

        @Override
        public void setProtectStatus(boolean b) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("protect_status", b).commit();
            if (notifiManager != null) {
                notifiManager.notificationRefresh();
            }
            if (b) {
                shortcutBadgeManager.removePowerProtectBadge();
            }
        }

        @Override
        public void saveTotalTime(long totalTime) throws RemoteException {
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putLong("total_save_time_s", totalTime).commit();
        }

        @Override
        public void updateUnLockTime(int type) throws RemoteException {
            updateLastunlockType(type);
            updateLastUnlockTime();
        }

        @Override
        public boolean getProtectStatus() throws RemoteException {
            return SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).getBoolean("protect_status", false);
        }

        @Override
        public void setNotificationSwitcher(boolean b) throws RemoteException {
            notifiManager.notificationSwitcher(b);
        }

        @Override
        public void updateNewversionInfo(boolean b, int old) throws RemoteException {
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putBoolean("stat_is_force_update", b).commit();
            SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putInt("stat_new_version_code", old).commit();
        }

        @Override
        public boolean isOverHeatNotificationExists(String key, boolean defValue) throws RemoteException {
            if (SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).contains(key)) {
                return SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).getBoolean(key, defValue);
            }
            return false;
        }

        @Override
        public void setOverHeatNotificationExistsFlag(String key, boolean defValue) throws RemoteException {
            if (SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).contains(key)) {
                SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit().putBoolean(key, defValue).commit();
            }

        }

        @Override
        public String getApkUpdateInfo() throws RemoteException {
            return SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).getString("apk_update_info", "");
        }

        @Override
        public void setTimeFormat(boolean b) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("time_format", b).commit();
        }

        @Override
        public void setCenterShareInfoStatus(boolean b) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("share_info", b).commit();
        }

        @Override
        public void updateLanguage(String s) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putString("lion_language", s).commit();
            if (notifiManager != null) {
                notifiManager.setLanguage(s);
                notifiManager.notificationRefresh();
            }
        }

        @Override
        public void updateApplockCondition(int num) throws RemoteException {
            applockManager.updateLockerCondition(num);
        }

        @Override
        public List<ProtectLogBean> getProtectLogList() throws RemoteException {
            return databaseManager.getProtectLogList();
        }

        @Override
        public void setAPPUargeNotification(boolean b) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("app_usage_notification_type", b).commit();
        }

        @Override
        public void updateApplockEmail(String email) throws RemoteException {
            // Written to the locker settings store, not the remote settings store the other
            // switches use.
            LockerPreferences.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putString("locker_email", email).commit();
        }

        @Override
        public void updateApplockList(String list) throws RemoteException {
            applockManager.updateLockList(list);
        }

        @Override
        public List<String> findAllWhiteListPkgName() throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findAllWhiteListPkgName();
            }
            return null;
        }

        @Override
        public void sendUserPathToServer(final String pk) throws RemoteException {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LockerServerApi.uploadUserPath(PowerBatteryRemoteService.this, pk);
                }
            }).start();
        }

        @Override
        public WhiteListBean findProtectWhiteListByID(long id) throws RemoteException {
            return databaseManager.findProtectWhiteListByID(id);
        }

        @Override
        public List<WhiteListBean> findAllProtectWhiteList() throws RemoteException {
            return databaseManager.findAllProtectWhiteList();
        }

        @Override
        public List<String> findAllProtectWhiteListPkgName() throws RemoteException {
            return databaseManager.findAllProtectWhiteListPkgName();
        }

        @Override
        public int getNumberOfWithoutCharge(long time) throws RemoteException {
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20))
                    .getNumberOfWithoutHealthCharge(time);
        }

        // Unlike the other locker switches, this one goes to the local locker settings store
        // rather than the remote one.
        @Override
        public void updateApplockVisiablePattern(boolean b) throws RemoteException {
            // The lock view's pattern grid reads this key (LockSettings.patternStealth) from the local locker settings.
            LockerPreferences.getLocalSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("locker_setting_invisible_pattern", b).commit();
        }

        @Override
        public BatteryBean findBatteryBeanByPkgName(String pkgName) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findBatteryBeanByPkgName(pkgName);
            }
            return null;
        }

        @Override
        public void deleteWhiteList(String pkgName) throws RemoteException {
            if (databaseManager != null) {
                databaseManager.deleteWhiteList(pkgName);
            }
        }

        @Override
        public WhiteListBean findWhiteListByID(long id) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findWhiteListByID(id);
            }
            return null;
        }

        @Override
        public List<AppPowerBean> findTodayAppPower() throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.getTodatAppPower();
            }
            return null;
        }

        @Override
        public BatteryBean findBatteryBeanByUid(int uid) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findBatteryBeanByUid(uid);
            }
            return null;
        }

        @Override
        public List<BatteryBean> findAllBatteryBeans() throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findAllBatteryBeans();
            }
            return null;
        }

        @Override
        public boolean updateScheduleTimeMode(ScheduleTimeMode mode) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.updateScheduleTimeMode(mode);
            }
            return false;
        }

        @Override
        public ScheduleTimeMode findScheduleTimeMode(long id) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findScheduleTimeMode(id);
            }
            return null;
        }

        @Override
        public List<BatteryPowerBean> getTodayPower() throws RemoteException {
            // No null check here, unlike most database lookups, so this depends on onCreate having
            // set databaseManager.
            return databaseManager.getTodayBatteryPower();
        }

        @Override
        public long addScheduleTimeMode(ScheduleTimeMode mode) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.addScheduleTimeMode(mode);
            }
            return -1;
        }

        @Override
        public List<ScheduleTimeMode> findAllScheduleTimeModes() throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findAllScheduleTimeModes();
            }
            return null;
        }

        @Override
        public void deleteScheduleTimeMode(ScheduleTimeMode mode) throws RemoteException {
            if (databaseManager != null) {
                databaseManager.deleteScheduleTimeMode(mode);
            }
        }

        @Override
        public List<BatteryStat> get10MinBatteryStatData() throws RemoteException {
            return databaseManager.get10MinBatteryStatData();
        }

        @Override
        public void updateChargeRecordState() throws RemoteException {
            chargingManager.updateChargeRecordState();
        }

        @Override
        public SaverModeBean findSaverModeById(long id) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findSaverModeById(id);
            }
            return null;
        }

        @Override
        public boolean updateSaverMode(SaverModeBean mode) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.updateSaverMode(mode);
            }
            return false;
        }

        @Override
        public boolean updateSchedulePowerMode(SchedulePowerMode mode) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.updateSchedulePowerMode(mode);
            }
            return false;
        }

        @Override
        public SchedulePowerMode findSchedulePowerMode(long id) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findSchedulePowerMode(id);
            }
            return null;
        }

        @Override
        public List<BatteryPowerBean> getPower() throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.getBatteryPower();
            }
            return null;
        }

        @Override
        public double getAverMilliPower() throws RemoteException {
            // Passes through to getCurrentMilliPower, which reads the power monitor.
            return getCurrentMilliPower();
        }

        @Override
        public List<BatteryStat> getHourBatteryStatData() throws RemoteException {
            return databaseManager.getHourBatteryStatData();
        }

        @Override
        public long saveBatterySaverResult(BatterySaverResultBean bean) throws RemoteException {
            databaseManager.saveBatterySaverResult(bean);
            ((com.fentedex.battery.sns.model.database.DailySaverResultDao) ItemDaoFactory.getInstance().createItemDao(11))
                    .addSaverTime(BatteryUtils.getDateStringForToday2(), bean.startTime);
            return bean.recordId;
        }

        @Override
        public double getUsableTime() throws RemoteException {
            return 0;
        }

        @Override
        public void synScreenOffModeTime(int type) throws RemoteException {
            // The three screen-off mode values use separate keys: a time type, an on/off switch
            // and a mode id.
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putInt("screen_off_mode_time", type).commit();
        }

        @Override
        public void synScreenOffModeSwitch(boolean b) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("screen_off_mode_is_on", b).commit();
        }

        @Override
        public void synScreenOffModeModeID(long id) throws RemoteException {
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putLong("screen_off_mode_id", id).commit();
        }

        @Override
        public int getTotalChargeCount() throws RemoteException {
            // The charge-record counts and lists below each ask a new DAO from the factory with id
            // 20 and return its result unchanged.
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20))
                    .getTotalChargeCount();
        }

        @Override
        public int getHealthChargeCount() throws RemoteException {
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20))
                    .getHealthChargeCount();
        }

        @Override
        public int getQuickChargeCount() throws RemoteException {
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20))
                    .getQuickChargeCount();
        }

        @Override
        public List<ChargeRecordBean> getHealthChargeList() throws RemoteException {
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20))
                    .getHealthChargeList();
        }

        @Override
        public int getTodayUsageBadgeNumber() throws RemoteException {
            // The badge counts here are read from the badge manager, which onCreate must have
            // created.
            return shortcutBadgeManager.getTodayUsageBadge();
        }

        @Override
        public List<com.fentedex.battery.sns.model.database.CenterMessageBean> getNewReports() throws RemoteException {
            // DAO id 10 serves the center messages; ids 13, 14, 11, 12 and 16 serve the weekly,
            // monthly, daily saver, daily app usage and history lists.
            return ((com.fentedex.battery.sns.model.database.CenterMessageDao) ItemDaoFactory.getInstance().createItemDao(10)).findNewestOfEachType();
        }

        @Override
        public List<com.fentedex.battery.sns.model.database.CenterMessageBean> findCenterMessageByType(int type) throws RemoteException {
            return ((com.fentedex.battery.sns.model.database.CenterMessageDao) ItemDaoFactory.getInstance().createItemDao(10)).findItemsByType(type);
        }

        @Override
        public List<com.fentedex.battery.sns.model.database.CenterMessageBean> getReportsByPageAndType(int page, int pageSize, int type) throws RemoteException {
            return ((com.fentedex.battery.sns.model.database.CenterMessageDao) ItemDaoFactory.getInstance().createItemDao(10)).findItemsByPage(page, pageSize, type);
        }

        @Override
        public List<com.fentedex.battery.sns.model.database.CenterWeeklyBean> findAllWeeklyData() throws RemoteException {
            return ((com.fentedex.battery.sns.model.database.CenterWeeklyDao) ItemDaoFactory.getInstance().createItemDao(13)).findAllItems();
        }

        @Override
        public List<com.fentedex.battery.sns.model.database.CenterMonthlyBean> findAllMonthlyData() throws RemoteException {
            return ((com.fentedex.battery.sns.model.database.CenterMonthlyDao) ItemDaoFactory.getInstance().createItemDao(14)).findAllItems();
        }

        @Override
        public List<com.fentedex.battery.sns.model.database.DailySaverResultBean> findDailySaverResultItemData(String[] dates) throws RemoteException {
            return ((com.fentedex.battery.sns.model.database.DailySaverResultDao) ItemDaoFactory.getInstance().createItemDao(11)).findItemsByDates(dates);
        }

        @Override
        public List<com.fentedex.battery.sns.model.database.DailyAppUsageListBean> findDailyAppUsageRangeItemData(String[] dates) throws RemoteException {
            return ((com.fentedex.battery.sns.model.database.DailyAppUsageDao) ItemDaoFactory.getInstance().createItemDao(12)).findItemsByDates(dates);
        }

        @Override
        public com.fentedex.battery.sns.model.database.DailySaverResultBean findDailySaverResultBeanToday(String date) throws RemoteException {
            // Queries with a one-element date array and returns the first row, or null when the
            // DAO returns an empty list.
            List<com.fentedex.battery.sns.model.database.DailySaverResultBean> days = findDailySaverResultItemData(new String[]{date});
            return days.isEmpty() ? null : days.get(0);
        }

        @Override
        public List<com.fentedex.battery.sns.model.database.HistoryFriendListBean> findHistoryFriendItemByDate(String[] dates) throws RemoteException {
            return ((com.fentedex.battery.sns.model.database.HistoryFriendDao) ItemDaoFactory.getInstance().createItemDao(16)).findItemsByDates(dates);
        }

        @Override
        public double getConsumeSum() throws RemoteException {
            // Sums consumption stored for dates before today, using the same date format that
            // sendTodayDataToServerForPBCenter saves under.
            return ((com.fentedex.battery.sns.model.database.HistoryFriendDao) ItemDaoFactory.getInstance().createItemDao(16))
                    .getConsumeSumBefore(BatteryUtils.getDateStringForToday2());
        }

        /** Today's mAh used by the apps, seconds saved and the CERs of that saving. */
        @Override
        public com.fentedex.battery.sns.bean.TodayPowerConsume getTodayPowerConsume() throws RemoteException {
            // A null app list is treated as empty by the loop condition, so consume stays 0 and
            // the string becomes "0.0".
            com.fentedex.battery.sns.bean.TodayPowerConsume today = new com.fentedex.battery.sns.bean.TodayPowerConsume();
            double consume = 0;
            List<AppPowerBean> apps = findTodayAppPower();
            for (int i = 0; apps != null && i < apps.size(); i++) {
                consume += apps.get(i).power;
            }
            // Rounds to one decimal: 12.345 becomes 123.45, Math.round gives 123, and dividing by
            // 10.0 yields 12.3 before conversion to text.
            today.consume = String.valueOf(Math.round(consume * 10) / 10.0);
            com.fentedex.battery.sns.model.database.DailySaverResultBean saved = findDailySaverResultBeanToday(BatteryUtils.getDateStringForToday2());
            // With no saver row for today the saved time is 0, which is then passed into the CER
            // calculation.
            today.saveTime = saved == null ? 0 : saved.saverTime;
            today.cers = com.fentedex.battery.util.CerUtil.getCERs(PowerBatteryRemoteService.this, today.saveTime, getLatestAveragePower(), 1.181);
            return today;
        }

        @Override
        public int getWeeklyReportBadgeNumber() throws RemoteException {
            return shortcutBadgeManager.getWeeklyReportBadge();
        }

        /** Sends today's figures to the community center and keeps today's consumption. */
        @Override
        public void sendTodayDataToServerForPBCenter() throws RemoteException {
            // Reuses getTodayPowerConsume, so the stored consumption and the uploaded figures come
            // from the same snapshot.
            com.fentedex.battery.sns.bean.TodayPowerConsume today = getTodayPowerConsume();
            // Today's date string keys both the local history row and the upload.
            String date = BatteryUtils.getDateStringForToday2();
            ((com.fentedex.battery.sns.model.database.HistoryFriendDao) ItemDaoFactory.getInstance().createItemDao(16)).saveItem(date, today.consume);
            // consume is always produced by String.valueOf of a double, so parsing it back cannot
            // fail; both callbacks are empty, so success and failure are ignored and nothing is
            // retried here.
            com.fentedex.battery.sns.client.DeviceDataClient.uploadTodayData(PowerBatteryRemoteService.this,
                    PowerBatteryRemoteService.this.getQueue(), date, Double.parseDouble(today.consume), today.saveTime,
                    com.fentedex.battery.util.CerUtil.getCERsValue(today.saveTime, getLatestAveragePower(), 1.181),
                    new com.fentedex.battery.manager.RequestCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                        }
                    });
        }

        /** The report of the type (2 weekly) stored under the date, or null. */
        @Override
        public com.fentedex.battery.sns.model.database.CenterMessageBean isExistWeekData(String date, int type) throws RemoteException {
            return ((com.fentedex.battery.sns.model.database.CenterMessageDao) ItemDaoFactory.getInstance().createItemDao(10)).findItemByDateAndType(date, type);
        }

        /** Keeps the city and country of the last known location in location_address. */
        @Override
        public void startLocation() throws RemoteException {
            // Reads only the passive provider's last cached fix and never requests a new one, so a
            // device with no cached fix stores nothing.
            try {
                android.location.LocationManager manager = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
                android.location.Location location = manager.getLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER);
                if (location == null) {
                    return;
                }
                // Geocoder runs synchronously on the calling binder thread; the English locale
                // keeps the stored names in English whatever the device language.
                List<android.location.Address> addresses = new android.location.Geocoder(PowerBatteryRemoteService.this, java.util.Locale.ENGLISH)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses == null || addresses.isEmpty()) {
                    return;
                }
                android.location.Address address = addresses.get(0);
                JSONObject place = new JSONObject();
                // Missing address fields are stored as empty strings so the JSON always has all
                // four keys.
                place.put("city", address.getLocality() == null ? "" : address.getLocality());
                place.put("city_code", address.getPostalCode() == null ? "" : address.getPostalCode());
                place.put("country", address.getCountryName() == null ? "" : address.getCountryName());
                place.put("country_code", address.getCountryCode() == null ? "" : address.getCountryCode());
                // Written to the local stat store, unlike the remote stores most binder methods
                // use.
                SharedPrefsProvider.getLocalStatShared(PowerBatteryRemoteService.this).edit().putString("location_address", place.toString()).commit();
            } catch (Exception e) {
                // Any failure, such as a missing location permission or a geocoder error, is
                // logged and leaves the previous location_address in place.
                e.printStackTrace();
            }
        }

        @Override
        public int getDailyReportBadgeNumber() throws RemoteException {
            return shortcutBadgeManager.getDailyReportBadge();
        }

        @Override
        public int getOptimizableBadge() throws RemoteException {
            return shortcutBadgeManager.getOptimizableBadge();
        }

        @Override
        public ChargeRecordBean getLastChargeRecord() {
            return ((ChargeRecordDao) ItemDaoFactory
                    .getInstance()
                    .createItemDao(20))
                    .getLastRecord();
        }

        @Override
        public void clearOtherMonthChargeMaintainRecord() throws RemoteException {
            shortcutBadgeManager.clearOtherMonthChargeMaintainRecord();
        }

        @Override
        public long addWhiteList(WhiteListBean whiteListBean) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.addWhiteList(whiteListBean);
            }
            return -1;
        }

        @Override
        public long addSaverMode(SaverModeBean mode) throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.addSaverMode(mode);
            }
            return -1;
        }

        @Override
        public List<WhiteListBean> findAllWhiteList() throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findAllWhiteList();
            }
            return null;
        }

        @Override
        public List<SaverModeBean> findAllSaverMode() throws RemoteException {
            if (databaseManager != null) {
                return databaseManager.findAllSaverMode();
            }
            return null;
        }

        @Override
        public void deleteSaverMode(SaverModeBean mode) throws RemoteException {
            if (databaseManager != null) {
                databaseManager.deleteSaverMode(mode);
            }
        }

        @Override
        public String getFinishChargeMaintain() throws RemoteException {
            // Returns the badge manager's string for today's finished charge maintenance.
            return shortcutBadgeManager.getCurrentTodayFinishChargeMaintenanceBadge();
        }

        @Override
        public float[] getRecentChargeSpeed(long time) {
            return ((ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20))
                    .getRecentChargeSpeed(time);
        }

        @Override
        public void enableApplock(int passwordType, String password) throws RemoteException {
            LockerPreferences.getRemoteSettingShared(PowerBatteryRemoteService.this)
                    .edit().putBoolean("locker_enable", true)
                    .commit();
            applockManager.updateApplockMode(passwordType, password);
            applockManager.enable();
        }

        @Override
        public void updateApplockMode(int passwordType, String password) throws RemoteException {
            applockManager.updateApplockMode(passwordType, password);
        }

        @Override
        public void updateApplockOnceAllApp(boolean unlock) throws RemoteException {
            LockerPreferences.getRemoteSettingShared(PowerBatteryRemoteService.this).edit().putBoolean("locker_setting_unlocker_all_apps", unlock).commit();
        }

        @Override
        public void updateApplockAdPriority(String priority) throws RemoteException {
            LockerPreferences.getRemoteSettingShared(PowerBatteryRemoteService.this)
                    .edit().putString("locker_priority", priority)
                    .commit();

        }

        @Override
        public void setBatteryCapacity(String capacity, String model) throws RemoteException {
            // Stored once: only when neither battery_capacity nor model_name exists are both
            // written; afterwards calls are ignored.
            if (!SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this)
                    .contains("battery_capacity") && !SharedPrefsProvider.getRemoteStatShared
                    (PowerBatteryRemoteService.this)
                    .contains("model_name")) {
                SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this)
                        .edit().putString("battery_capacity", capacity)
                        .commit();

                SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this)
                        .edit().putString("model_name", model)
                        .commit();
                // Runs after both commits, so synDeviceInfo reads the values just saved instead of
                // falling back to device queries.
                synDeviceInfo();
            }
        }

        @Override
        public void updateSwipeStatus(boolean b) throws RemoteException {

            // The switch is committed first, then the swipe feature is toggled and its service
            // started or stopped to match.
            SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this)
                    .edit()
                    .putBoolean("swipe_status", b).commit();
            if (b) {
                SwipeApi.toggleEasySwipe(true);
                SwipeApi.tryStartService26();
            } else {
                SwipeApi.toggleEasySwipe(false);
                SwipeApi.stopService();
            }
        }

        @Override
        public void updateToolbarStyle(boolean b, boolean c) throws RemoteException {
            // Both style flags are committed before the notifier is rebuilt, and the old notifier
            // is unregistered first so only one notifier stays registered.
            SharedPreferences sharedPreferences = SharedPrefsProvider.getRemoteSettingShared(PowerBatteryRemoteService.this);
            sharedPreferences.edit().putBoolean("toolbar_color_is_white", b).commit();
            sharedPreferences.edit().putBoolean("toolbar_style_is_new", c).commit();
            notifiManager.unregister();
            // c true selects BatteryNotifier and false selects BatteryNotifier2, the same mapping
            // onCreate applies to toolbar_style_is_new.
            if (c) {
                notifiManager = BatteryNotifier.initInstance(PowerBatteryRemoteService.this);

            } else {
                notifiManager = BatteryNotifier2.initInstance(PowerBatteryRemoteService.this);
            }
            notifiManager.register(PowerBatteryRemoteService.this);
            // The colour is applied after registration so the new notifier starts with the chosen
            // white or dark toolbar.
            notifiManager.updateColor(b);
        }

        @Override
        public void uploadDeviceInfoToServer() throws RemoteException {
            synDeviceInfo();
        }

        @Override
        public void startApplock() {
            // Sets only the enable flag; unlike enableApplock it neither sets a password mode nor
            // enables the monitor.
            LockerPreferences.getRemoteSettingShared(PowerBatteryRemoteService.this)
                    .edit().putBoolean("locker_enable", true)
                    .commit();
        }
    };
    /**
     * Both unlock values live only in memory: 0 until updateUnLockTime runs, and reset whenever
     * the process restarts.
     */
    private long lastUnlockTime = 0L;
    private int lastUnlockType = 0;
    /**
     * Registered in onCreate for the remote_channel_update action and unregistered in
     * unregisterAll; other actions are ignored.
     */
    private BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("remote_channel_update".equals(intent.getAction())) {
                String channel = intent.getStringExtra("channel");
                String subChannel = intent.getStringExtra("sub_ch");

            }
        }
    };
    /**
     * In-memory switch, true at start, toggled by updateAutoSaveAvailable and read through
     * needAutoSaveAvailable.
     */
    private boolean autoSaveAvailable = true;

    public AppLockMonitor getApplockerManager() {
        return applockManager;
    }

    public boolean isCharging() {
        return chargingManager.isCharging();
    }

    /** The charging screen the monitors open: the chosen charge show's, or the plain one when none is chosen. */
    public Class<?> getChargingScreenClass() {
        // -100 is the default for an absent key: with no stored id the plain QuickChargingActivity
        // is used, and any stored id, for example 3, selects QuickChargingNewActivity.
        return SharedPrefsProvider.getRemoteStatShared(this).getInt("charge_show_id_version_1", -100) != -100
                ? QuickChargingNewActivity.class : QuickChargingActivity.class;
    }

    public boolean isScreenLocked() {
        return this.screenStateManager.isScreenLocked();
    }

    public boolean isScreenOn() {
        // Reports the screen as on when the screen monitor does not exist yet.
        if (screenStateManager != null) {
            return screenStateManager.isScreenOn();
        }
        return true;
    }

    public long getScreenOnTimes() {
        return this.screenStateManager.getScreenOnTime();
    }

    public boolean isCalling() {
        if (screenStateManager != null) {
            // Reports no call in progress when the screen monitor does not exist yet.
            return screenStateManager.isCalling();
        }
        return false;
    }

    public boolean isHome() {
        if (chargingManager != null) {
            return chargingManager.isHome();
        }
        return false;
    }

    /**
     * Every component is null-checked, so this runs both before all managers exist and more than
     * once, as closeSelf, the forced-update path and onDestroy can each call it.
     */
    private void unregisterAll() {
        if (chargingManager != null) {
            this.chargingManager.unregister();
        }
        if (screenStateManager != null) {
            this.screenStateManager.unregister();
        }
        if (screenLockManager != null) {
            this.screenLockManager.unregister();
        }
        if (eventManager != null) {
            this.eventManager.unregister();
        }
        if (notifiManager != null) {
            this.notifiManager.unregister();
        }

        if (heartBeatManager != null) {
            this.heartBeatManager.unregister();
        }
        if (powerManager != null) {
            this.powerManager.unregister();
        }
        if (stateManager != null) {
            this.stateManager.unregister();
        }
        if (batteryManager != null) {
            this.batteryManager.unregister();
        }
        if (appManager != null) {
            this.appManager.unregister();
        }
        if (protectManager != null) {
            this.protectManager.unregister();
        }
        if (averagePowerManager != null) {
            this.averagePowerManager.unregister();
        }
        if (shortcutBadgeManager != null) {
            this.shortcutBadgeManager.unregister();
        }
        if (overlayManager != null) {
            this.overlayManager.unregister();
        }
        if (applockManager != null) {
            this.applockManager.unregister();
        }
        if (saverModeManager != null) {
            this.saverModeManager.unregister();
        }
        if (chargeShowManager != null) {
            this.chargeShowManager.unregister();
        }
        if (requestQueue != null) {
            // Cancels only the Volley requests tagged with this service object.
            this.requestQueue.cancelAll(this);
        }
        // Unregistering a receiver that is no longer registered throws, so the exception is
        // swallowed to let a second call complete.
        try {
            this.unregisterReceiver(channelReceiver);
        } catch (Exception ignored) {
        }
    }

    public int getCurrentEnergy() {
        return chargingManager.getEnergyOverall();
    }

    public double getCurrentMilliPower() {
        return powerManager.getCurrentMilliPower();
    }

    public BatteryDataManager getDatabaseManager() {
        return databaseManager;
    }

    public BatteryProtectManager getProtectManager() {
        return protectManager;
    }

    public int getLastUnlockType() {
        return lastUnlockType;
    }

    public long getLastUnlockTime() {
        return lastUnlockTime;
    }

    public void updateLastunlockType(int type) {
        this.lastUnlockType = type;
    }

    public void updateLastUnlockTime() {
        this.lastUnlockTime = System.currentTimeMillis();
    }

    public AppSettings getServerConfigration() {
        // Parses the JSON stored by updateServerConfigurations, passing "" when nothing was
        // stored.
        return BatteryUtils.getServerConfigration(SharedPrefsProvider.getRemoteStatShared(this).getString("server_configurations", ""));
    }

    public BatteryNotificationManager getHeartBeatManager() {
        return heartBeatManager;
    }

    public void showChargingFinishAlertWindow() {
        if (alertWindowManager != null) {
            alertWindowManager.buildChargingFinishWindow();
        }
    }

    public void refreshNotify() {
        if (notifiManager != null) {
            notifiManager.notificationRefresh();
        }
    }

    public void showLowBatteryAlertWindow() {
        if (alertWindowManager != null) {
            alertWindowManager.buildLowBatteryWindow();
        }
    }

    public void showChargingSlowlyAlertWindow(PowerSample powerSample) {
        if (alertWindowManager != null) {
            alertWindowManager.buildChargingSlowlyWindow(powerSample);
        }
    }

    public NotificationController getNotifiManger() {
        return notifiManager;
    }

    /**
     * Channel id "327" must match the channel onCreate creates; tapping the notification opens
     * Main2Activity, and foreground id 0x2a2 is reused on every call so the same notification is
     * updated.
     */
    private void startForegroundNotification() {
        NotificationCompat.Builder mbuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mbuilder = new NotificationCompat.Builder(this, "327");
        } else {
            mbuilder = new NotificationCompat.Builder(this);
        }
        mbuilder
                .setSmallIcon(R.drawable.about_logo)
                .setContentText(getString(R.string.running))
                .setContentIntent(PendingIntent.getActivity(this, 0x10, new Intent(this, Main2Activity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        startForeground(0x2a2, mbuilder.build());
    }

    public BadgeManager getShortcutBadgeManager() {
        return shortcutBadgeManager;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan = new NotificationChannel("327", "powerbattery", NotificationManager.IMPORTANCE_DEFAULT);
                chan.enableLights(false);
                chan.setShowBadge(false);
                chan.setSound(null, null);
                NotificationManager manager = (NotificationManager) getSystemService(Context
                        .NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);
                startForegroundNotification();
            }
        } catch (Exception ignored) {

        }
        // The database and process-stats layers are initialised before any manager is obtained.
        DbManager.init(this);
        ProcessStatsManager.init(this);
        // Both notifier singletons are created, but only the one picked from toolbar_style_is_new
        // (BatteryNotifier when the key is absent) is stored and registered.
        BatteryNotifier.initInstance(this);
        BatteryNotifier2.initInstance(this);
        databaseManager = BatteryDataManager.initInstance(this);
        screenStateManager = ScreenStateMonitor.initInstance(this);
        screenStateManager.register(this);
        boolean toolbarStyleIsNew = SharedPrefsProvider.getRemoteSettingShared(this).getBoolean("toolbar_style_is_new", true);
        if (toolbarStyleIsNew) {
            notifiManager = BatteryNotifier.initInstance(this);
        } else {
            notifiManager = BatteryNotifier2.initInstance(this);
        }
        notifiManager.register(this);
        // Managers with no register call here are only obtained; the event-driven ones are
        // registered right after initInstance.
        powerManager = PowerMonitor.initInstance(this);
        eventManager = ConsumptionMonitor.initInstance(this);
        eventManager.register(this);
        stateManager = LowBatteryNotifier.initInstance(this);
        stateManager.register(this);
        appManager = ScheduleTimeManager.initInstance(this);
        batteryManager = BatteryLevelModeManager.initInstance(this);
        heartBeatManager = BatteryNotificationManager.initInstance(this);
        screenLockManager = AppLaunchManager.initInstance(this);
        screenLockManager.register(this);
        chargingManager = ChargingMonitor.initInstance(this);
        chargingManager.register(this);
        protectManager = BatteryProtectManager.initInstance(this);
        averagePowerManager = AveragePowerManager.initInstance(this);
        shortcutBadgeManager = BadgeManager.initInstance(this);
        overlayManager = OverheatNotifier.initInstance(this);
        overlayManager.register(this);
        alertWindowManager = AlertWindowManager.initInstance(this);
        applockManager = AppLockMonitor.initInstance(this);
        saverModeManager = AppLockRemindManager.initInstance(this);
        chargeShowManager = ToastQueueManager.initInstance(this);
        junkCleanManager = JunkCleanNotifier.initInstance(this);
        // Only remote_channel_update is listened for; unregisterAll removes this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("remote_channel_update");
        registerReceiver(channelReceiver, filter);
        // On O and later the notifier's notification is shown at once; exceptions are swallowed so
        // onCreate still finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifiManager != null) {

                try {
                    notifiManager.showNotification();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Tears down every component before the framework destroys the service.
        unregisterAll();
        super.onDestroy();
    }

    public void updateAutoSaveAvailable(boolean availiable) {
        autoSaveAvailable = availiable;
    }

    public boolean needAutoSaveAvailable() {
        return autoSaveAvailable;
    }

    public void showJunkCleanNotify(int junkCleanDay) {
        // No null check, so this relies on onCreate having created the junk-clean notifier.
        junkCleanManager.showNotificationWithDaysNumber(junkCleanDay);
    }

    public void updateAveragePower(double pd) {
        // Ignored when the average-power manager is missing.
        if (averagePowerManager != null) {
            averagePowerManager.saveBatteryAveragePower(pd);
        }
    }

    public void detectPowerProtect(BatteryStat stat, int type) {
        // Passes the stat and type to the protect manager's dectPowerProtect when the manager
        // exists.
        if (protectManager != null) {
            protectManager.dectPowerProtect(stat, type);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below O a notification is built with the legacy constructor; from O on the channel-based
        // builder is reused, so every start request renews the foreground state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Notification notification = new Notification(R.drawable.app_logo,
                    "Foreground Service Started.", System.currentTimeMillis());
            startForeground(0, notification);
        } else {
            startForegroundNotification();
        }
        // Example: with stat_is_force_update true, a stored code of 120 and an installed version
        // of 118, all components are unregistered while the service itself keeps running; at
        // version 120 or above nothing happens.
        boolean isForceUpdate = SharedPrefsProvider.getRemoteStatShared(this).getBoolean(
                "stat_is_force_update", false);
        int newVersionCode = SharedPrefsProvider.getRemoteStatShared(this).getInt("stat_new_version_code", 0);
        int apkVersion = AppInfo.getApkVersion(this);

        // An outdated build under a forced update stops all components
        if (isForceUpdate && apkVersion < newVersionCode) {
            unregisterAll();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public RequestQueue getQueue() {
        // Built lazily on the application context; the response cache is cleared on every call, so
        // requests made through the returned queue do not get answers cached by earlier calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.getCache().clear();
        return requestQueue;
    }

    public void wantShow(TopNotification topNotification) {
        // No null check, so this relies on onCreate having created the toast queue manager.
        chargeShowManager.wantShow(topNotification);
    }

    public void downloadApk(final int version, final String downloadUrl, final String title, final String description) {
        // The transfer runs on its own thread; any exception is logged and then neither the update
        // info nor the broadcast is written, so clients learn of success only through
        // apk_download_finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    File download = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS);
                    String root = download.toString();
                    // mkdir creates only the last directory level, and an existing nextVersion.apk
                    // is deleted so each download starts from an empty file.
                    if (!download.exists()) {
                        download.mkdir();
                    }
                    File file = new File(root, "nextVersion.apk");
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream os = new FileOutputStream(file);
                    byte b[] = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    while ((len = (is.read(b))) > 0) {
                        os.write(b, 0, len);
                    }
                    os.close();
                    is.close();
                    // The update info is written only after the file is complete, with show_times
                    // 0 and an empty show_date, under the same key that updateApkUpdateInfo and
                    // getApkUpdateInfo use.
                    SharedPreferences sp = SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this);
                    JSONObject updateJson = new JSONObject();
                    updateJson.put("show_times", 0);
                    updateJson.put("apk_version", version);
                    updateJson.put("show_date", "");
                    updateJson.put("apk_url", downloadUrl);
                    updateJson.put("title", title);
                    updateJson.put("description", description);
                    sp.edit().putString("apk_update_info", updateJson.toString())
                            .commit();
                    sendBroadcast(new Intent("apk_download_finished"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void synDeviceInfo() {

        if (deviceInfoSynced) {
            return;
        }
        // Set before the persisted check, so when that check returns early the in-memory flag
        // stays true and later calls return at once.
        deviceInfoSynced = true;

        SharedPreferences sharedPreferences;
        sharedPreferences = SharedPrefsProvider.getRemoteStatShared(this);
        boolean isSendDeviceToServerFinished = sharedPreferences.getBoolean
                ("isSendDeviceToServerFinished_20170309", false);
        if (isSendDeviceToServerFinished) {
            return;
        }
        // "0" is both the default for an absent key and the marker that no capacity has been
        // stored.
        String battery_capacity = sharedPreferences.getString("battery_capacity", "0");
        String model_name = sharedPreferences.getString("model_name", "");
        // ProcessInfo fields carry the device values: appName holds the CPU, power the capacity,
        // versionName the memory, path the screen, packageName the model and category the install
        // date.
        ProcessInfo processInfo = new ProcessInfo();

        processInfo.appName = DeviceInfo.getCpuInfo();
        double batteryCapacity;

        //从sp中获取，如果没有则调用底层接口
        if (!"0".equals(battery_capacity)) {
            // A stored "3000" gives 3000.0; a non-numeric stored string throws here, before the
            // upload thread starts, and leaves the in-memory flag set.
            batteryCapacity = Double.parseDouble(battery_capacity);
        } else {
            batteryCapacity = DeviceUtils.getBatteryCapacity((PBApplication) getApplication());
        }
        processInfo.power = batteryCapacity;
        processInfo.versionName = DeviceInfo.getTotalMemory(this);
        processInfo.path = DeviceInfo.getScreenSize(this);
        // A stored model name wins; an empty or absent one falls back to the device model.
        processInfo.packageName = TextUtils.isEmpty(model_name) ? DeviceInfo.getDeviceModel()
                : model_name;
        // Install date of this app's own package, formatted by BatteryUtils.
        processInfo.category = BatteryUtils.getDateStringFromLong2(AppUtils2.getInstallTimeByPackageName(this, "com.fentedex.battery", getPackageManager()));
        // The base parameters are extended with the device fields and a type of device_info before
        // posting.
        final Map<String, Object> params = AppInfo.getBaseParam(this);
        params.put("type", "device_info");
        params.put("cpu", processInfo.appName);
        params.put("battery", processInfo.power);
        params.put("memory", processInfo.versionName);
        params.put("screen", processInfo.path);
        params.put("model", processInfo.packageName);
        params.put("install_date", processInfo.category);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = NetworkClient.doPost("https://analysis.example/api.php", params);
                    // Only code 0 marks the upload done; a missing code reads as -1, and any
                    // non-zero code leaves deviceInfoSynced true, so no retry happens until the
                    // process restarts.
                    if (result.optInt("code", -1) == 0) {
                        SharedPrefsProvider.getRemoteStatShared(PowerBatteryRemoteService.this).edit()
                                .putBoolean("isSendDeviceToServerFinished_20170309", true).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing the flag after an exception lets the next synDeviceInfo call try
                    // the upload again.
                    deviceInfoSynced = false;
                }
            }
        }).start();
    }
}
