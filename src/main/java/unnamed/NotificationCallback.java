/*
 * Callbacks for unlocking, notification return and opening, and notification count updates.
 */
package unnamed;

public abstract interface NotificationCallback
{
    public abstract void unLock();
    public abstract void notificationComeback();
    public abstract void updateNotificationNum(int notificationNum);
    public abstract void gotoNotification();
}
