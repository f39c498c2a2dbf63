/*
 * Carries the name of the affected package; the no-argument form leaves it null.
 */
package unnamed;

/**
 * Bus event: an app was stopped or changed.
 */
public final class PackageChangedEvent {
    public String packageName;

    public PackageChangedEvent() {
    }

    public PackageChangedEvent(String packageName) {
        this.packageName = packageName;
    }
}
