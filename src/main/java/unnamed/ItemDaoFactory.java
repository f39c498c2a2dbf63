/*
 * Maps integer type codes to table DAO objects behind one shared instance built eagerly.
 * createItemDao first looks the code up in daoCache and returns any hit. Otherwise it builds a new
 * DAO from the switch, where codes 1 to 21 each name one class and any other code leaves null.
 * DatabaseHelper relies on this mapping both for first creation and for each upgrade step.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ItemDaoFactory {

    /**
     * Built during class initialization, so getInstance needs no locking and never returns null.
     */
    private static ItemDaoFactory instance = new ItemDaoFactory();
    private Map<Integer, BaseDao> daoCache = new HashMap<>();


    private ItemDaoFactory() {
    }


    /**
     * 获取单例
     *
     * @return ItemDaoFactory的单例
     */
    public static ItemDaoFactory getInstance() {
        return instance;
    }


    /**
     * 依据type的值取出一个DAO对象
     *
     * @return 缓存中的或新建的DAO对象，未知type时为null
     */
    @SuppressWarnings("rawtypes")
    public final TableDao createItemDao(int type) {
        TableDao dao = daoCache.get(type);
        if (dao != null)
            return dao;

        // Type codes are sparse (1-10, 15, 17-21); any other value, including 0 or negative,
        // yields null.
        switch (type) {
            case 1:
                dao = new BatteryUsageDao();
                break;
            case 3:
                dao = new com.fentedex.battery.history.data.HistoryDao();
                break;
            case 4:
                dao = new com.fentedex.battery.history.data.NotificationRecordDao();
                break;
            case 5:
                // Codes 5 and 2 build empty anonymous subclasses, which add nothing and so behave
                // exactly as ScheduleDao and BatteryStatDao.
                dao = new ScheduleDao() {
                };
                break;
            case 2:
                dao = new BatteryStatDao() {
                };
                break;
            case 6:
                dao = new SaverModeDao();
                break;
            case 7:
                dao = new ScheduleTimeModeDao();
                break;
            case 8:
                dao = new SchedulePowerModeDao();
                break;
            case 9:
                dao = new BatteryPowerDao();
                break;
            case 10:
                dao = new com.fentedex.battery.sns.model.database.CenterMessageDao();
                break;
            case 11:
                dao = new com.fentedex.battery.sns.model.database.DailySaverResultDao();
                break;
            case 12:
                dao = new com.fentedex.battery.sns.model.database.DailyAppUsageDao();
                break;
            case 13:
                dao = new com.fentedex.battery.sns.model.database.CenterWeeklyDao();
                break;
            case 14:
                dao = new com.fentedex.battery.sns.model.database.CenterMonthlyDao();
                break;
            case 16:
                dao = new com.fentedex.battery.sns.model.database.HistoryFriendDao();
                break;
            case 15:
                dao = new BatterySaverResultDao();
                break;
            case 17:
                dao = new ProtectLogDao();
                break;
            case 18:
                dao = new BatteryAveragePowerDao();
                break;
            case 19:
                dao = new WhiteListDao();
                break;
            case 20:
                dao = new ChargeRecordDao();
                break;
            case 21:
                dao = new JunkCleanDao();
                break;
        }
        // A code outside 1 to 21 arrives here with dao still null, so a caller that calls
        // createTable on the result must pass a known code.
        return dao;
    }
}
