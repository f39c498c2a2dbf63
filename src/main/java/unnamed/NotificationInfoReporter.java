/*
 * Each report starts its own thread, which passes the type, the action and the device's time-zone
 * ID to LockerServerApi; no result comes back to the caller.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

/**
 * Reports a notification event (action "notification_static": "1" when it was shown, "2" when the
 * user opened it) to the analysis portal, off the caller's thread.
 */
public class NotificationInfoReporter {

    private final Context context;

    public NotificationInfoReporter(Context context) {
        // Holds the application context when there is one, so the thread does not keep an activity
        // alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void sendNotificationInfoToServer(final String notificationType, final String actionType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The zone ID, such as "Europe/Paris", is read when the thread runs.
                LockerServerApi.sendNotificationInfoToServer(context, notificationType,
                        Calendar.getInstance().getTimeZone().getID(), actionType);
            }
        }).start();
    }
}
