/*
 * Event-bus message carrying a single on/off value; the sender sets it and subscribers read it to
 * switch the app usage notification.
 */
package unnamed;

/**
 * Bus event: the app usage notification was switched on or off; the remote service follows.
 */
public final class AppUsageNotificationEvent {
    private boolean switcher;

    public final boolean isSwitcher() {
        return this.switcher;
    }

    public final void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }
}
