/*
 * Declares every call a screen can make on the battery service: switches and settings, charge and
 * power figures, the white and protect white lists, saver and schedule modes, app lock, and report
 * data. Every method declares RemoteException, as binder calls do. The nested stub only hands out
 * the local object, though, so a call is a plain Java call on the service's own instance and runs
 * on the caller's thread. The interface keeps no state; every value passed in lives with the
 * implementing service.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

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

import java.util.List;

/**
 * The binder interface of PowerBatteryRemoteService, which every screen binds to. Written by hand
 * in the form AIDL gives: the service returns a BatteryServiceStub from onBind, and a client in
 * the same process gets that same object back from asInterface.
 */
public interface IBatteryService extends IInterface {

    /**
     * The boolean setters here and further down take the new on or off state of one switch.
     */
    void setAutoSaverSwitcher(boolean b) throws RemoteException;
    void setBoostChargingSwitcher(boolean b) throws RemoteException;
    double getLatestAveragePower() throws RemoteException;
    /**
     * Level and charging flag arrive together in one call, so the service gets both from the same
     * moment.
     */
    void recordChargingPower(int level, boolean isCharging) throws RemoteException;
    void updateBatterySkin(String s) throws RemoteException;
    /**
     * All four arguments are Strings, so swapping two still compiles; keep the order param,
     * param1, channel, couchsurfingReq.
     */
    void setReferrerPramas(String param, String param1, String channel, String couchsurfingReq) throws RemoteException;
    void setTemperatureUnit(String s) throws RemoteException;
    void updateAvgChargingSpeed(String s) throws RemoteException;
    void restartSwipe() throws RemoteException;
    boolean isRemoteScreenOn() throws RemoteException;
    String getLastHealthContain() throws RemoteException;
    void updateLastShowChargingSlowlyTime() throws RemoteException;
    void setChargeSlowly(boolean b) throws RemoteException;
    int getCurrentEnergy() throws RemoteException;
    void setChargeCompleteNotificationVoice(boolean b) throws RemoteException;
    void updateApkUpdateInfo(String s) throws RemoteException;
    void updateLionFamilyAd(String s) throws RemoteException;
    void updateVipInfo(String s) throws RemoteException;
    void updateServerConfigurations(String configurations) throws RemoteException;
    boolean getTrickleIsFinish() throws RemoteException;
    void setChargeComplete(boolean b) throws RemoteException;
    void updateProtectLog(ProtectLogBean bean) throws RemoteException;
    void deleteProtectLog(String s) throws RemoteException;
    void updateLatestJunkCleanClickTime() throws RemoteException;
    /**
     * Each charge-show setter takes an int named version; setChargeShowData and
     * setChargeShowListCache pair it with a string payload, and setChargeShowID takes only the
     * int.
     */
    void setChargeShowData(int version, String data) throws RemoteException;
    void updateWindowManagerStatus(boolean b) throws RemoteException;
    int getNumberOfContinuityCharge(long time) throws RemoteException;
    void setChargeShowType(String type) throws RemoteException;
    void setChargeShowID(int version) throws RemoteException;
    void setChargeShowListCache(int version, String listCache) throws RemoteException;
    void setOverHeatActionTemperature(int temp) throws RemoteException;
    /**
     * The three Strings are url, title and desc in that order after the int; the compiler cannot
     * catch a swap.
     */
    void downloadPBApk(int serverVersion, String apkUrl, String title, String desc) throws RemoteException;
    /**
     * Two separate lists are kept: the protect white list (add, delete by package, find by long
     * id, find all, package names) and the plain white list (addWhiteList, deleteWhiteList,
     * findWhiteListByID, findAllWhiteList, findAllWhiteListPkgName). Mixing their methods reads or
     * changes the other list.
     */
    long addProtectWhiteList(WhiteListBean bean) throws RemoteException;
    void setLowBattery(boolean b) throws RemoteException;
    long getRemoteFirestEnterPBCenterTime() throws RemoteException;
    void deleteProtectWhiteList(String pkg) throws RemoteException;
    boolean getCenterShareInfoStatus() throws RemoteException;
    int getLocalMarketVersion() throws RemoteException;
    String getMarketData() throws RemoteException;
    /**
     * Charge-record queries take dates as Strings; this interface fixes no format, so pass them in
     * the form the service parses.
     */
    List<ChargeRecordBean> getThisMonthChargeRecordList(String recordBean, String date) throws RemoteException;
    /**
     * The week is given as two longs, start then end.
     */
    int getChargeTimeByWeek(long start, long end) throws RemoteException;
    List<String> checkChargeRecordByDate(String date, String next) throws RemoteException;
    List<ChargeRecordBean> getChargeRecordListByDate(String date) throws RemoteException;
    long onscreentimes() throws RemoteException;
    void saveFirestEnterPBCenterTime(long time) throws RemoteException;
    void closeSelf() throws RemoteException;
    void notificationRefresh() throws RemoteException;
    boolean isPromotionOpen() throws RemoteException;
    void sendBaseData() throws RemoteException;
    void sendMainData() throws RemoteException;
    void setProtectStatus(boolean b) throws RemoteException;
    void saveTotalTime(long totalTime) throws RemoteException;
    void updateUnLockTime(int type) throws RemoteException;
    boolean getProtectStatus() throws RemoteException;
    void setNotificationSwitcher(boolean b) throws RemoteException;
    void updateNewversionInfo(boolean b, int old) throws RemoteException;
    /**
     * The getter and setter are paired by the same String key.
     */
    boolean isOverHeatNotificationExists(String key, boolean defValue) throws RemoteException;
    void setOverHeatNotificationExistsFlag(String key, boolean defValue) throws RemoteException;
    String getApkUpdateInfo() throws RemoteException;
    void setTimeFormat(boolean b) throws RemoteException;
    void setCenterShareInfoStatus(boolean b) throws RemoteException;
    void updateLanguage(String s) throws RemoteException;
    void updateApplockCondition(int num) throws RemoteException;
    List<ProtectLogBean> getProtectLogList() throws RemoteException;
    void setAPPUargeNotification(boolean b) throws RemoteException;
    void updateApplockEmail(String email) throws RemoteException;
    void updateApplockList(String list) throws RemoteException;
    List<String> findAllWhiteListPkgName() throws RemoteException;
    void sendUserPathToServer(String pk) throws RemoteException;
    WhiteListBean findProtectWhiteListByID(long id) throws RemoteException;
    List<WhiteListBean> findAllProtectWhiteList() throws RemoteException;
    List<String> findAllProtectWhiteListPkgName() throws RemoteException;
    int getNumberOfWithoutCharge(long time) throws RemoteException;
    void updateApplockVisiablePattern(boolean b) throws RemoteException;
    /**
     * Battery beans can be looked up either by package name or by uid.
     */
    BatteryBean findBatteryBeanByPkgName(String pkgName) throws RemoteException;
    void deleteWhiteList(String pkgName) throws RemoteException;
    WhiteListBean findWhiteListByID(long id) throws RemoteException;
    List<AppPowerBean> findTodayAppPower() throws RemoteException;
    BatteryBean findBatteryBeanByUid(int uid) throws RemoteException;
    List<BatteryBean> findAllBatteryBeans() throws RemoteException;
    /**
     * Schedule time modes have the full set: add returns a long, find takes a long id, update
     * reports success as a boolean, and delete takes the whole object.
     */
    boolean updateScheduleTimeMode(ScheduleTimeMode mode) throws RemoteException;
    ScheduleTimeMode findScheduleTimeMode(long id) throws RemoteException;
    List<BatteryPowerBean> getTodayPower() throws RemoteException;
    long addScheduleTimeMode(ScheduleTimeMode mode) throws RemoteException;
    List<ScheduleTimeMode> findAllScheduleTimeModes() throws RemoteException;
    void deleteScheduleTimeMode(ScheduleTimeMode mode) throws RemoteException;
    /**
     * Stat data comes in two granularities, one for 10-minute steps and one for hours, each as a
     * list of BatteryStat.
     */
    List<BatteryStat> get10MinBatteryStatData() throws RemoteException;
    void updateChargeRecordState() throws RemoteException;
    /**
     * Saver modes have add, find by long id, update, find all and delete; schedule power modes
     * declare only find and update.
     */
    SaverModeBean findSaverModeById(long id) throws RemoteException;
    boolean updateSaverMode(SaverModeBean mode) throws RemoteException;
    boolean updateSchedulePowerMode(SchedulePowerMode mode) throws RemoteException;
    SchedulePowerMode findSchedulePowerMode(long id) throws RemoteException;
    List<BatteryPowerBean> getPower() throws RemoteException;
    double getAverMilliPower() throws RemoteException;
    List<BatteryStat> getHourBatteryStatData() throws RemoteException;
    long saveBatterySaverResult(BatterySaverResultBean bean) throws RemoteException;
    double getUsableTime() throws RemoteException;
    /**
     * The screen-off mode is sent in three separate calls (time type, switch, mode id), so a
     * caller changing the mode sends each part it changes.
     */
    void synScreenOffModeTime(int type) throws RemoteException;
    void synScreenOffModeSwitch(boolean b) throws RemoteException;
    void synScreenOffModeModeID(long id) throws RemoteException;
    int getTotalChargeCount() throws RemoteException;
    int getHealthChargeCount() throws RemoteException;
    int getQuickChargeCount() throws RemoteException;
    List<ChargeRecordBean> getHealthChargeList() throws RemoteException;
    /**
     * Badge numbers are returned as ints for the today-usage, daily-report and optimizable badges;
     * getWeeklyReportBadgeNumber further down is the weekly one.
     */
    int getTodayUsageBadgeNumber() throws RemoteException;
    int getDailyReportBadgeNumber() throws RemoteException;
    int getOptimizableBadge() throws RemoteException;
    ChargeRecordBean getLastChargeRecord() throws RemoteException;
    void clearOtherMonthChargeMaintainRecord() throws RemoteException;
    long addWhiteList(WhiteListBean whiteListBean) throws RemoteException;
    long addSaverMode(SaverModeBean mode) throws RemoteException;
    List<WhiteListBean> findAllWhiteList() throws RemoteException;
    List<SaverModeBean> findAllSaverMode() throws RemoteException;
    void deleteSaverMode(SaverModeBean mode) throws RemoteException;
    String getFinishChargeMaintain() throws RemoteException;
    /**
     * The length of the returned array is not fixed by this signature.
     */
    float[] getRecentChargeSpeed(long time) throws RemoteException;
    /**
     * Enabling the lock and changing its mode take the same pair: a password type int and the
     * password String.
     */
    void enableApplock(int passwordType, String password) throws RemoteException;
    void updateApplockMode(int passwordType, String password) throws RemoteException;
    void updateApplockOnceAllApp(boolean unlock) throws RemoteException;
    void updateApplockAdPriority(String priority) throws RemoteException;
    void setBatteryCapacity(String capacity, String model) throws RemoteException;
    void updateSwipeStatus(boolean b) throws RemoteException;
    void updateToolbarStyle(boolean b, boolean c) throws RemoteException;
    void startApplock() throws RemoteException;
    void uploadDeviceInfoToServer() throws RemoteException;
    /**
     * The report types are written with their full package names because they are not imported at
     * the top of the file.
     */
    List<com.fentedex.battery.sns.model.database.CenterMessageBean> getNewReports() throws RemoteException;
    List<com.fentedex.battery.sns.model.database.CenterMessageBean> findCenterMessageByType(int type) throws RemoteException;
    List<com.fentedex.battery.sns.model.database.CenterMessageBean> getReportsByPageAndType(int page, int pageSize, int type) throws RemoteException;
    List<com.fentedex.battery.sns.model.database.CenterWeeklyBean> findAllWeeklyData() throws RemoteException;
    List<com.fentedex.battery.sns.model.database.CenterMonthlyBean> findAllMonthlyData() throws RemoteException;
    /**
     * These range queries take the dates as a String array rather than a start and an end.
     */
    List<com.fentedex.battery.sns.model.database.DailySaverResultBean> findDailySaverResultItemData(String[] dates) throws RemoteException;
    List<com.fentedex.battery.sns.model.database.DailyAppUsageListBean> findDailyAppUsageRangeItemData(String[] dates) throws RemoteException;
    com.fentedex.battery.sns.model.database.DailySaverResultBean findDailySaverResultBeanToday(String date) throws RemoteException;
    List<com.fentedex.battery.sns.model.database.HistoryFriendListBean> findHistoryFriendItemByDate(String[] dates) throws RemoteException;
    double getConsumeSum() throws RemoteException;
    com.fentedex.battery.sns.bean.TodayPowerConsume getTodayPowerConsume() throws RemoteException;
    int getWeeklyReportBadgeNumber() throws RemoteException;
    void sendTodayDataToServerForPBCenter() throws RemoteException;
    void startLocation() throws RemoteException;
    /**
     * Returns the matching message bean, not a boolean, so a caller tests the result against null.
     */
    com.fentedex.battery.sns.model.database.CenterMessageBean isExistWeekData(String date, int type) throws RemoteException;

    /**
     * Abstract: the service subclasses it and supplies every interface method, and an instance is
     * both the binder and the interface.
     */
    abstract class BatteryServiceStub extends Binder implements IBatteryService {
        /**
         * The same string is used to register in the constructor and to look up in asInterface; if
         * the two differ, asInterface always returns null.
         */
        private static final String DESCRIPTOR = "unnamed.IBatteryService";

        public BatteryServiceStub() {
            // Registering here makes queryLocalInterface on this binder return this object with no
            // further setup.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. Otherwise the result is the object registered under
         * DESCRIPTOR, found through queryLocalInterface. Any binder without a local interface of
         * this type also gives null, so a caller must check the result before use.
         */
        public static IBatteryService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBatteryService) {
                return (IBatteryService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
