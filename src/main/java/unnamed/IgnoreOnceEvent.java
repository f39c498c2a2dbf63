/*
 * Carries one package name in a public mutable field; the no-argument constructor leaves it null.
 */
package unnamed;

/**
 * Bus event: an app is ignored once.
 */
public final class IgnoreOnceEvent {
    public String packageName;

    public IgnoreOnceEvent() {
    }

    public IgnoreOnceEvent(String packageName) {
        this.packageName = packageName;
    }
}
