/*
 * Keeps a single shared manager that stores battery average-power readings through a DAO from
 * ItemDaoFactory and reports a representative recent value. Each read or write recreates the DAO
 * when it is null and swallows any exception, so a failed read returns 0.0. unregister clears the
 * shared instance so the next initInstance call builds a new one.
 */
package unnamed;

import com.fentedex.battery.model.database.BatteryAveragePowerBean;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.List;

public final class AveragePowerManager {
    private static AveragePowerManager instance;
    private BatteryAveragePowerDao averagePowerDao;

    static {
        AveragePowerManager.instance = null;
    }

    private AveragePowerManager() {
        super();
        this.averagePowerDao = null;
        this.averagePowerDao = ((BatteryAveragePowerDao) ItemDaoFactory.getInstance().createItemDao(18));
    }

    /**
     * Creates the instance lazily on the first call and returns that same one until unregister
     * runs.
     */
    public static AveragePowerManager initInstance(PowerBatteryRemoteService service) {
        if (AveragePowerManager.instance == null) {
            AveragePowerManager.instance = new AveragePowerManager();
        }
        return AveragePowerManager.instance;
    }

    /**
     * With fewer than 10 stored items it returns the first positive value in list order, or 0.0 if
     * none is positive; otherwise it returns the element just past the middle.
     */
    public final double getLatestAveragePower() {
        if (this.averagePowerDao == null) {
            this.averagePowerDao = ((BatteryAveragePowerDao) ItemDaoFactory.getInstance().createItemDao(18));
        }
        try {
            List<BatteryAveragePowerBean> items = this.averagePowerDao.getLast30AverPowerItemsByOrder();
            if (items.size() < 10) {
                int i;
                for (i = 0; i < items.size(); ++i) {
                    if (items.get(i).averagePower > 0.0) {
                        return items.get(i).averagePower;
                    }
                }
                return 0.0;
            } else {
                // For 30 items the index is 30/2+1 = 16; for 10 items it is 6.
                return items.get(items.size() / 2 + 1).averagePower;
            }
        } catch (Exception e) {
        }

        return 0.0;
    }

    public final void saveBatteryAveragePower(double averagePower) {
        if (this.averagePowerDao == null) {
            this.averagePowerDao = ((BatteryAveragePowerDao) ItemDaoFactory.getInstance().createItemDao(18));
        }
        try {
            BatteryAveragePowerBean averBean = new BatteryAveragePowerBean();
            averBean.averagePower = averagePower;
            // Stamps the reading with the current wall-clock time in milliseconds.
            averBean.endTime = System.currentTimeMillis();
            averagePowerDao.saveItem(averBean);
        } catch (Exception e) {
        }
    }

    public final void unregister() {
        instance = null;
    }
}
