/*
 * Carries the package name of the removed app; the empty constructor leaves it null.
 */
package unnamed;

/**
 * Bus event: an app was removed from the white list.
 */
public final class WhiteListDeleteEvent {
    public String packageName;

    public WhiteListDeleteEvent() {
    }

    public WhiteListDeleteEvent(String packageName) {
        this.packageName = packageName;
    }
}
