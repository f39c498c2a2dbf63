/*
 * A plain static flag, off by default; LogUtils reads it on every call.
 */
package unnamed;

/**
 * Switch of the easy-swipe module's debug log.
 */
public final class LogConfig {
    public static boolean enabled = false;
}
