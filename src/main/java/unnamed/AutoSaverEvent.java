/*
 * Event-bus message carrying auto saver's new on/off state; BatteryUtils.setAutoSaver posts it
 * right after saving the setting.
 */
package unnamed;

/**
 * Bus event: auto saver was switched on or off; the remote service follows.
 */
public final class AutoSaverEvent {
    private boolean switcher;

    public final boolean isSwitcher() {
        return this.switcher;
    }

    public final void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }
}
