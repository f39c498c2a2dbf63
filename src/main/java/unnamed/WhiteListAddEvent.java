/*
 * Carries the package name of the added app; the empty constructor leaves it null.
 */
package unnamed;

/**
 * Bus event: an app was added to the white list.
 */
public final class WhiteListAddEvent {
    public String packageName;

    public WhiteListAddEvent() {
    }

    public WhiteListAddEvent(String packageName) {
        this.packageName = packageName;
    }
}
