/*
 * Holds one boolean flag, which stays false until setShortcut is called.
 */
package unnamed;

public final class ShortcutSwitch {
    private boolean shortcut;

    public final boolean isShortcut() {
        return this.shortcut;
    }

    public final void setShortcut(boolean z) {
        this.shortcut = z;
    }
}
