package unnamed;

/**
 * Bus event: the remote service sends the home screen data.
 */
public final class MainDataEvent {
}
