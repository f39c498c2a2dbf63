/*
 * Holds one on/off flag, false by default; the sender must call setSwitcher before posting it.
 */
package unnamed;

/**
 * Bus event: the charge-complete voice was switched on or off; the remote service follows.
 */
public final class ChargeCompleteVoiceEvent {
    private boolean switcher;

    public final boolean isSwitcher() {
        return this.switcher;
    }

    public final void setSwitcher(boolean switcher) {
        this.switcher = switcher;
    }
}
