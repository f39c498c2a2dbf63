/*
 * Holds one boolean flag, which stays false until setSwitcher is called.
 */
package unnamed;

public final class PowerSwitch {
    private boolean switcher;

    public final boolean isSwitcher() {
        return this.switcher;
    }

    public final void setSwitcher(boolean z) {
        this.switcher = z;
    }
}
