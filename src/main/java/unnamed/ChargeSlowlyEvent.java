/*
 * Holds one on/off flag, false until setSwitcher is called; the sender sets it before posting.
 */
package unnamed;

/**
 * Bus event: the slow-charge prompt was switched on or off; the remote service follows.
 */
public final class ChargeSlowlyEvent {
    private boolean switcher;

    public final boolean isSwitcher() {
        return this.switcher;
    }

    public final void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }
}
