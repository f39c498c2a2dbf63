package unnamed;

/**
 * Bus event: the junk clean notification was tapped.
 */
public final class JunkCleanClickEvent {
}
