package unnamed;

/**
 * Bus event: a screen was resumed; LocalService sends the base data.
 */
public final class PageViewEvent {
}
