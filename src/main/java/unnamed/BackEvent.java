package unnamed;

/**
 * Bus event: back from a result page.
 */
public final class BackEvent {
}
