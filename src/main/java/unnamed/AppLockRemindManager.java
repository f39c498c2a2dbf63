/*
 * Watches for newly installed apps while the battery service runs. At most once a day, it opens a
 * reminder screen for an installed app that is in the important-app list but not in the app
 * locker's lock list. The constructor registers the package receiver and loads the important-app
 * list once; unregister removes the receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.fentedex.battery.activity.ApplockRemindActivity;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.Calendar;
import java.util.List;

public final class AppLockRemindManager {
    private PowerBatteryRemoteService service;
    private List<String> importantApps = null;

    private static AppLockRemindManager instance = null;

    private AppLockRemindManager(PowerBatteryRemoteService srvc) {
        this.service = srvc;

        registerReceiver();

        importantApps = new AppListManager(service).getImportantApps();
    }

    /**
     * Reuses the instance only for the same service; a different service gets a new instance,
     * which registers its own receiver.
     */
    public static AppLockRemindManager initInstance(PowerBatteryRemoteService srvc) {
        if (instance != null && instance.service == srvc) {
            return instance;
        }

        instance = new AppLockRemindManager(srvc);

        return instance;
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; the exception is ignored.
     */
    public final void unregister() {
        try {
            service.unregisterReceiver(receiver);
        } catch (Exception ex) {
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        filter.addDataScheme("package");

        service.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String pkgN = intent.getDataString();
                if (!TextUtils.isEmpty(pkgN)) {
                    // Day of year of the last reminder, or -1 if none, so the first install always
                    // passes the check.
                    int lastDay = SharedPrefsProvider.getRemoteStatShared(service).getInt("applock_remind_day", -1);
                    Calendar calendar = Calendar.getInstance();
                    int currentDay = calendar.get(Calendar.DAY_OF_YEAR);

                    // 每天最多提醒一次
                    if (currentDay != lastDay) {
                        try {
                            // getDataString is a URI like package:com.example.app, and the part
                            // after the colon is the package name. Without a colon the index
                            // throws and the catch drops the event.
                            pkgN = pkgN.split(":")[1];

                            if (importantApps != null && importantApps.contains(pkgN)) {
                                boolean hasLock = true;
                                // A null lock list counts as not locked.
                                if (service.getApplockerManager().getLockList() == null ||
                                        !service.getApplockerManager().getLockList().contains(pkgN)) {
                                    hasLock = false;
                                }

                                if (!hasLock) {
                                    Intent intent1 =
                                            new Intent(service, ApplockRemindActivity.class);
                                    intent1.putExtra("applock_package", pkgN);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    service.startActivity(intent1);

                                    // The day is stored only after a reminder opens, so installs
                                    // of other apps do not use up the day.
                                    int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                                    SharedPrefsProvider.getRemoteStatShared(service).edit().putInt("applock_remind_day", day).commit();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            }
        }
    };
}
