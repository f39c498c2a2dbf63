package unnamed;

/**
 * Bus event: the server turned the swipe panel on; the remote service restarts it.
 */
public final class SwipeEnabledEvent {
}
