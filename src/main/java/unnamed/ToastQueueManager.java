/*
 * Decides when queued pop-up notifications may appear for a remote service. wantShow keeps one
 * pending entry per id and shows the new one at once only when the screen is on, the device is
 * unlocked and over 30 minutes have passed since the last one; otherwise it queues it. On each
 * unlock, once the 30 minutes have passed, the receiver shows the newest pending entry whose
 * condition holds. Each shown entry stamps the time in the remote stat preferences that both paths
 * read.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.service.PowerBatteryRemoteService;

import java.util.Vector;

public class ToastQueueManager {

    private static final String TAG = "qh";
    private static ToastQueueManager instance = null;
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                long Long;
                SharedPreferences remoteStatShared;
                remoteStatShared = SharedPrefsProvider.getRemoteStatShared(service);
                // A missing key reads as 0, so the first unlock always passes the time check.
                Long = remoteStatShared.getLong("last_show_customize_toast_time", 0);

                // at most one toast every 30 minutes
                if (Math.abs((System.currentTimeMillis() - Long)) > 1800000L) {
                    // Walks from newest to oldest: entries failing canShowToast are dropped, the
                    // first passing one is shown and removed, and older ones stay queued. For
                    // example with a memory entry then a cpu entry and a CPU reading of 45, the
                    // cpu entry is dropped and the memory entry is checked next.
                    for (int i = pendingToasts.size() - 1; i >= 0; i--) {
                        TopNotification toastType = pendingToasts.get(i);
                        if (canShowToast(toastType)) {
                            showToast(toastType);
                            pendingToasts.remove(i);
                            break;
                        } else {
                            pendingToasts.remove(i);
                        }
                    }
                }
            }
        }
    };
    private PowerBatteryRemoteService service;
    private Vector<TopNotification> pendingToasts;

    private ToastQueueManager(PowerBatteryRemoteService service) {
        this.service = service;
        pendingToasts = new Vector<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_PRESENT");
        this.service.registerReceiver(userPresentReceiver, filter);
    }

    private void showToast(TopNotification toastType) {
        try {
            SharedPreferences remoteStatShared = SharedPrefsProvider.getRemoteStatShared(service);
            SharedPreferences.Editor edit = remoteStatShared.edit();
            // The time is stored before show, so a failing show still counts toward the 30-minute
            // gap.
            edit.putLong("last_show_customize_toast_time", System.currentTimeMillis()).apply();
            toastType.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id 2 needs a CPU temperature of at least 50, id 1 memory use of at least 75 percent, id 4
     * current energy of at most 40; id 3 and other ids pass. Passing ids 2 and 1 also rewrite the
     * view's text.
     */
    private boolean canShowToast(TopNotification toastType) {
        if (toastType.getId() == 2) {
            int temp = DeviceUtils.getCpuTemp(service, LockShowManager.StatSource.REMOTE);
            if (temp >= 50) {
                View contentView = toastType.getContentView();
                if (contentView != null) {
                    TextView textView = (TextView) contentView.findViewById(R.id.tv_notification_cpu_cooling_content);
                    textView.setText(service.getString(R.string.notification_cpu_cooling_down));
                }
                return true;
            }
            return false;
        } else if (toastType.getId() == 1) {
            int percent = 0;
            try {
                // used is a float, so the division is in floating point: 3 used of 4 total gives
                // 75 and passes. An exception leaves percent at 0, which fails.
                float used = MemoryUtils.getTotalMemoryRemote(service) - MemoryUtils.getAvailMemory(service);
                long total = MemoryUtils.getTotalMemoryRemote(service);
                double result = used / total * 1.0 * 100;
                percent = (int) Math.round(result);
            } catch (Exception e) {
            }

            if (percent >= 75) {
                View contentView = toastType.getContentView();
                if (contentView != null) {
                    TextView textView = (TextView) contentView.findViewById(R.id.tv_notification_memory_boost_content);
                    // Shows the free share, 100 minus the used percent, such as 25% at 75 percent
                    // used.
                    textView.setText(Html.fromHtml(service.getString(R.string.notification_memory_boost, (100 - percent) + "%")));
                }
                return true;
            }
            return false;
        } else if (toastType.getId() == 3) {
            return true;
        } else if (toastType.getId() == 4) {
            return service.getCurrentEnergy() <= 40;
        }
        return true;
    }

    public static ToastQueueManager initInstance(PowerBatteryRemoteService service) {
        if (instance == null) {
            instance = new ToastQueueManager(service);
        }
        return instance;
    }

    /**
     * Clearing the instance lets the next initInstance build and register a new manager;
     * unregister errors are ignored.
     */
    public void unregister() {
        instance = null;
        try {
            service.unregisterReceiver(userPresentReceiver);
        } catch (Exception e) {

        }
    }

    public void wantShow(TopNotification toastType) {
        int rType = toastType.getId();
        int i = 0;
        // Removes and recycles a pending entry with the same id, so the new one replaces it.
        while (i < pendingToasts.size()) {
            if (pendingToasts.get(i).getId() == rType) {
                TopNotification toastType2 = pendingToasts.remove(i);
                if (toastType2 != null) {
                    toastType2.recycle();
                }
                break;
            } else {
                i++;
            }
        }

        boolean isScreenOn = service.isScreenOn();
        SharedPreferences remoteStatShared = SharedPrefsProvider.getRemoteStatShared(service);
        long Long = remoteStatShared.getLong("last_show_customize_toast_time", 0);


        if (!isScreenOn || DeviceUtils2.isInLockScreen(service) || Math.abs((System.currentTimeMillis() - Long)) <= 1800000L) {
            try {
                pendingToasts.add(toastType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showToast(toastType);
        }
    }
}
