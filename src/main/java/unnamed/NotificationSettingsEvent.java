package unnamed;

/**
 * Bus event: LocalService shows the notification settings overlay.
 */
public final class NotificationSettingsEvent {
}
