/*
 * Global switch for the debug logs and toasts; off by default.
 */
package unnamed;

public final class DebugConfig {
    public static boolean enabled = false;
}
