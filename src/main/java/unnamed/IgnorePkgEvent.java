/*
 * Carries one package name, fixed at construction; nothing checks that it is non-null.
 */
package unnamed;

/**
 * Bus event: add an app to the ignore list.
 */
public final class IgnorePkgEvent {
    private final String packageName;

    public IgnorePkgEvent(String packageName) {
        this.packageName = packageName;
    }

    public final String getPackageName() {
        return packageName;
    }
}
