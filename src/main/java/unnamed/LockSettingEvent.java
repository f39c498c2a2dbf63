package unnamed;

/**
 * Bus event: LocalService shows the app-lock setting overlay.
 */
public final class LockSettingEvent {
}
