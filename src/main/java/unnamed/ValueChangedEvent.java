package unnamed;

/**
 * Bus event: a notification setting changed; the remote service refreshes the notification.
 */
public final class ValueChangedEvent {
}
