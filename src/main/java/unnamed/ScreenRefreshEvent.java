package unnamed;

/**
 * Bus event: the lock-screen views refresh.
 */
public final class ScreenRefreshEvent {
}
