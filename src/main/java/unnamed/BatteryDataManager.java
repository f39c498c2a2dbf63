/*
 * Gathers the app's data access objects behind one shared instance that a remote service creates,
 * building each DAO from ItemDaoFactory by a numeric type id and mostly forwarding calls straight
 * to it. Update methods turn the DAO's returned count into a boolean. Per-app power figures are
 * derived rather than stored: stats in a day's time range are parsed from JSON text, merged by
 * package and, for today, filtered and sorted by power. Updating an enabled saver mode also writes
 * its display name into the remote stat preferences.
 */
package unnamed;

import android.content.SharedPreferences;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.AppPowerBean;
import com.fentedex.battery.bean.BatteryPowerBean;
import com.fentedex.battery.bean.ProtectLogBean;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.bean.SchedulePowerMode;
import com.fentedex.battery.bean.ScheduleTimeMode;
import com.fentedex.battery.model.database.BatteryBean;
import com.fentedex.battery.model.database.BatterySaverResultBean;
import com.fentedex.battery.model.database.BatteryStat;
import com.fentedex.battery.model.database.WhiteListBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public final class BatteryDataManager {
    private static BatteryDataManager instance;
    private BatteryUsageDao batteryBeanDao;
    private BatteryStatDao batteryStatDao;
    private BatteryPowerDao batteryPowerDao;
    private BatterySaverResultDao saverResultDao;
    private SaverModeDao saverModeDao;
    private SchedulePowerModeDao schedulePowerModeDao;
    private ScheduleTimeModeDao scheduleTimeModeDao;
    /**
     * Although typed ScheduleDao (type 5), this backs the plain white-list methods; the protect
     * white list uses the separate WhiteListDao below.
     */
    private ScheduleDao whiteListDao;
    private ProtectLogDao protectLogDao;
    private WhiteListDao protectWhiteListDao;
    private JunkCleanDao batteryStatSummaryDao;
    private ChargeRecordDao dataDao;
    private PowerBatteryRemoteService service;

    /**
     * Fields are nulled first and then filled from the factory; a type id yielding another class
     * fails its cast with ClassCastException and no instance is created.
     */
    private BatteryDataManager(PowerBatteryRemoteService service) {
        batteryBeanDao = null;
        saverModeDao = null;
        schedulePowerModeDao = null;
        scheduleTimeModeDao = null;
        whiteListDao = null;
        batteryPowerDao = null;
        batteryStatDao = null;
        saverResultDao = null;
        protectLogDao = null;
        protectWhiteListDao = null;
        batteryStatSummaryDao = null;
        dataDao = null;

        this.service = service;
        // The numbers passed to createItemDao select the DAO type and must match each cast. This
        // first DAO is type 1, battery_usage.
        batteryBeanDao = (BatteryUsageDao) ItemDaoFactory.getInstance().createItemDao(1);
        saverModeDao = (SaverModeDao) ItemDaoFactory.getInstance().createItemDao(6);
        schedulePowerModeDao = (SchedulePowerModeDao) ItemDaoFactory.getInstance().createItemDao(8);
        scheduleTimeModeDao = (ScheduleTimeModeDao) ItemDaoFactory.getInstance().createItemDao(7);
        whiteListDao = (ScheduleDao) ItemDaoFactory.getInstance().createItemDao(5);
        batteryPowerDao = (BatteryPowerDao) ItemDaoFactory.getInstance().createItemDao(9);
        batteryStatDao = (BatteryStatDao) ItemDaoFactory.getInstance().createItemDao(2);
        saverResultDao = (BatterySaverResultDao) ItemDaoFactory.getInstance().createItemDao(15);
        protectLogDao = (ProtectLogDao) ItemDaoFactory.getInstance().createItemDao(17);
        protectWhiteListDao = (WhiteListDao) ItemDaoFactory.getInstance().createItemDao(19);
        dataDao = (ChargeRecordDao) ItemDaoFactory.getInstance().createItemDao(20);
        batteryStatSummaryDao = (JunkCleanDao) ItemDaoFactory.getInstance().createItemDao(21);
    }

    /**
     * Reads stat.state as a JSON object whose keys are uid strings and whose values are
     * "package:power" strings, one bean per valid entry. For example
     * {"10123":"com.a:3.5","-1":"x"} gives one bean with uid 10123, package com.a and power 3.5.
     * The "-1" key and values that do not split into exactly two parts on ':' are skipped.
     */
    private static List<AppPowerBean> parseAppPowers(BatteryStat stat) {
        List<AppPowerBean> list;
        String str;
        list = new ArrayList<>();
        str = stat.state;
        // Any parse error ends the loop but keeps the beans already added; malformed JSON yields
        // an empty list.
        try {
            JSONObject obj = new JSONObject(str);

            Iterator<String> localIterator = obj.keys();
            while (localIterator.hasNext()) {
                AppPowerBean bean = new AppPowerBean();
                String pid = localIterator.next();
                if (!pid.equals("-1")) {
                    String[] Power = obj.getString(pid).split(":");
                    if (Power.length == 2) {
                        bean.pkgName = Power[0];

                        // implausibly high readings are replaced by a small random value
                        if (Double.valueOf(Power[1]) > 500) {
                            Random random = new Random();
                            // nextDouble is in [0, 1), so pow lies in (8, 12] and the next factor
                            // in (0.3, 1], putting the stored power in (2.4, 12]. For example
                            // draws 0.5 and 0.5 give pow 10 and power 6.5.
                            double pow = (1.0 - random.nextDouble() * 0.4) * 10.0 + 2.0;
                            bean.power = (1.0 - random.nextDouble() * 0.7) * pow;
                        } else {
                            bean.power = Double.valueOf(Power[1]);
                        }

                        // A non-numeric key throws here after the fields are set, so that bean is
                        // not added and parsing stops.
                        bean.uid = Integer.valueOf(pid);
                        list.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * Bubble sort, in place, on power in descending order; the same list is returned, or null
     * for null input.
     */
    private static List<AppPowerBean> sortByPowerDesc(List<AppPowerBean> list) {
        if (list != null) {
            int i = 0;
            while (i < list.size()) {
                int j = 0;
                // Each outer pass moves the smallest remaining power to the end, so the inner loop
                // stops i places earlier; equal powers are never swapped.
                while (j < list.size() - i - 1) {
                    if (list.get(j).power < list.get(j + 1).power) {
                        AppPowerBean temp = list.get(j + 1);
                        list.set(j + 1, list.get(j));
                        list.set(j, temp);
                    }
                    j = j + 1;
                }
                i = i + 1;
            }
            return list;
        }
        return null;
    }

    /**
     * Later calls return the first instance and ignore their argument.
     */
    public static BatteryDataManager initInstance(PowerBatteryRemoteService service) {
        if (instance != null) {
            return instance;
        }

        instance = new BatteryDataManager(service);
        return instance;
    }

    /**
     * Returns the id read from the bean after saveItem, so any id the DAO stores on the bean while
     * saving is what the caller gets; the other add methods work the same way.
     */
    public final long addProtectWhiteList(WhiteListBean bean) {
        protectWhiteListDao.saveItem(bean);
        return bean.getId();
    }

    public final long addSaverMode(SaverModeBean saverModeBean) {
        saverModeDao.saveItem(saverModeBean);
        return saverModeBean.id;
    }

    public final long addScheduleTimeMode(ScheduleTimeMode scheduleTimeMode) {
        scheduleTimeModeDao.saveItem(scheduleTimeMode);
        return scheduleTimeMode.getId();
    }

    /**
     * Writes to the type-5 DAO, a different store from addProtectWhiteList.
     */
    public final long addWhiteList(WhiteListBean bean) {
        whiteListDao.saveItem(bean);
        return bean.getId();
    }

    public final void deleteProtectLog(String pkg) {
        protectLogDao.deleteItemByPkg(pkg);
    }

    public final void deleteProtectWhiteList(String pkg) {
        protectWhiteListDao.deleteItem(pkg);
    }

    public final void deleteSaverMode(SaverModeBean saverModeBean) {
        saverModeDao.deleteItem(saverModeBean);
    }

    public final void deleteScheduleTimeMode(ScheduleTimeMode scheduleTimeMode) {
        scheduleTimeModeDao.deleteItem(scheduleTimeMode);
    }

    public final void deleteWhiteList(String pkg) {
        whiteListDao.deleteItem(pkg);
    }

    public final List<BatteryBean> findAllBatteryBeans() {
        return batteryBeanDao.findAllItems();
    }

    public final List<WhiteListBean> findAllProtectWhiteList() {
        return protectWhiteListDao.findAllItems();
    }

    public final List<String> findAllProtectWhiteListPkgName() {
        return protectWhiteListDao.findAllItemPkgName();
    }

    public final List<SaverModeBean> findAllSaverMode() {
        return saverModeDao.findAllItems();
    }

    public final List<ScheduleTimeMode> findAllScheduleTimeModes() {
        return scheduleTimeModeDao.findAllItems();
    }

    public final List<WhiteListBean> findAllWhiteList() {
        return whiteListDao.findAllItems();
    }

    public final List<String> findAllWhiteListPkgName() {
        return whiteListDao.findAllItemPkgName();
    }

    public final BatteryBean findBatteryBeanByPkgName(String name) {
        return this.batteryBeanDao.findByPkgName(name);
    }

    public final BatteryBean findBatteryBeanByUid(int uid) {
        return this.batteryBeanDao.findItemByUid(uid);
    }

    public final WhiteListBean findProtectWhiteListByID(long id) {
        return this.protectWhiteListDao.findItemById(id);
    }

    public final SaverModeBean findSaverModeById(long id) {
        return this.saverModeDao.findItemById(id);
    }

    public final SchedulePowerMode findSchedulePowerMode(long id) {
        return this.schedulePowerModeDao.findItemById(id);
    }

    public final ScheduleTimeMode findScheduleTimeMode(long id) {
        return this.scheduleTimeModeDao.findItemById(id);
    }

    public final WhiteListBean findWhiteListByID(long id) {
        return this.whiteListDao.findItemById(id);
    }

    /**
     * num counts days back, 0 meaning today, and BatteryUtils gives that day's start and end.
     * Stats in that range are parsed and merged by package name, summing power and keeping the uid
     * of the first occurrence. For example stats giving com.a 3 and then com.a 4 yield one bean
     * with power 7.
     */
    public final List<AppPowerBean> findXdayAgoAppPower(int num) {
        long start = BatteryUtils.getDayStartTime(num);
        long end = BatteryUtils.getDayEndTime(num);
        List<BatteryStat> statList = batteryStatDao.getRangeItemData(start, end);


        // Null is returned only when the DAO returns null; no stats in range gives an empty list.
        if (statList != null) {
            List<AppPowerBean> statBeanList = new ArrayList<>();
            HashMap<String, AppPowerBean> map = new HashMap<>();
            for (int i = 0; i < statList.size(); i++) {
                List<AppPowerBean> appStatList = parseAppPowers(statList.get(i));

                for (int j = 0; j < appStatList.size(); j++) {
                    if (map.containsKey(appStatList.get(j).pkgName)) {
                        AppPowerBean bean = map.get(appStatList.get(j).pkgName);
                        bean.power = bean.power + appStatList.get(j).power;
                    } else {
                        AppPowerBean bean = new AppPowerBean();
                        bean.power = appStatList.get(j).power;
                        bean.pkgName = appStatList.get(j).pkgName;
                        bean.uid = appStatList.get(j).uid;
                        map.put(appStatList.get(j).pkgName, bean);
                    }
                }
            }
            // The result order comes from the HashMap and is not defined; getTodatAppPower sorts
            // afterwards.
            for (Map.Entry<String, AppPowerBean> entry : map.entrySet()) {
                statBeanList.add(entry.getValue());
            }
            return statBeanList;
        }


        return null;
    }

    /**
     * Returns null without a DAO; otherwise the DAO picks its window relative to the current time
     * passed in.
     */
    public final List<BatteryStat> get10MinBatteryStatData() {
        if (batteryStatDao != null) {
            long time = System.currentTimeMillis();
            return batteryStatDao.get10MinItemData(time);
        }
        return null;
    }

    public final List<BatteryPowerBean> getBatteryPower() {
        return batteryPowerDao.findAllItems();
    }

    public final List<BatteryStat> getHourBatteryStatData() {
        if (batteryStatDao != null) {
            long time = System.currentTimeMillis();
            return batteryStatDao.get1HItemData(time);
        }
        return null;
    }

    public final List<ProtectLogBean> getProtectLogList() {
        return protectLogDao.findAllItems();
    }

    /**
     * Filters today's merged figures and sorts the survivors highest first; null from
     * findXdayAgoAppPower passes through, since sortByPowerDesc returns null for null.
     */
    public final List<AppPowerBean> getTodatAppPower() {
        List<AppPowerBean> parem = findXdayAgoAppPower(0);
        List<AppPowerBean> list = null;

        if (parem != null) {
            list = new ArrayList<>();

            for (int i = 0; i < parem.size(); i++) {
                // Keeps only uids above 10000 with power of at least 10. This makes the zero
                // check below redundant.
                if (parem.get(i).uid > 10000) {
                    if (parem.get(i).power < 10) {
                        continue;
                    }

                    if (parem.get(i).power == 0) {
                        continue;
                    }

                    // A bean is added only when the scan reaches the last entry without a match; a
                    // match breaks out, so listed packages are left out.
                    for (int j = 0; j < AppConfig.batteryPackages.size(); j++) {
                        if (!AppConfig.batteryPackages.get(j).equals(parem.get(i).pkgName)) {
                            if (j == AppConfig.batteryPackages.size() - 1) {
                                list.add(parem.get(i));
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return sortByPowerDesc(list);
    }

    public final List<BatteryPowerBean> getTodayBatteryPower() {
        return batteryPowerDao.getTodayBatteryItems();
    }

    public final void saveBatterySaverResult(BatterySaverResultBean batterySaverResultBean) {
        saverResultDao.saveItem(batterySaverResultBean);
    }

    public final void updateProtectLog(ProtectLogBean protectLogBean) {
        protectLogDao.updateItem(protectLogBean);
    }

    /**
     * The stored mode name is refreshed only for a successful update of an enabled mode. With
     * type 1 the name is the default-mode string; with type 0, ids 1 to 3 map to
     * built-in names; any other case keeps saverModeBean.name.
     */
    public final boolean updateSaverMode(SaverModeBean saverModeBean) {
        // Only a positive count from the DAO counts as success; otherwise preferences are
        // untouched and false is returned.
        int result = saverModeDao.updateSaveMode(saverModeBean);
        if (result > 0) {

            try {
                if (saverModeBean.enabled) {
                    String remoteModeName = saverModeBean.name;
                    if (saverModeBean.type == 1) {
                        remoteModeName = service.getString(R.string.default_mode);
                    } else if (saverModeBean.type == 0) {
                        // The long id is cast to int for the switch; other ids fall through with
                        // the bean's own name kept.
                        switch ((int) saverModeBean.id) {
                            case 1:
                                remoteModeName = service.getString(R.string.prolong);
                                break;
                            case 2:
                                remoteModeName = service.getString(R.string.general);
                                break;
                            case 3:
                                remoteModeName = service.getString(R.string.sleep);
                                break;
                        }
                    }

                    SharedPreferences sp = SharedPrefsProvider.getRemoteStatShared(service);
                    // commit writes synchronously; a failure here or in getString is only printed,
                    // and true is still returned since the DAO update already succeeded.
                    sp.edit().putString("remote_mode_name", remoteModeName).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Same count-to-boolean rule as updateSaverMode, with no preference write.
     */
    public final boolean updateSchedulePowerMode(SchedulePowerMode schedulePowerMode) {
        int result = schedulePowerModeDao.updateSaveMode(schedulePowerMode);
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean updateScheduleTimeMode(ScheduleTimeMode scheduleTimeMode) {
        int result = scheduleTimeModeDao.updateSaveMode(scheduleTimeMode);
        if (result > 0) {
            return true;
        } else {
            return false;
        }
    }
}
