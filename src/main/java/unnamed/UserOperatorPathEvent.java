package unnamed;

/**
 * Bus event: the remote service sends the user's path to the server.
 */
public final class UserOperatorPathEvent {
}
