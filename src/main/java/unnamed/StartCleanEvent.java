package unnamed;

/**
 * Bus event: start cleaning the junk.
 */
public final class StartCleanEvent {
}
