package unnamed;

/**
 * Bus event: a result page was shown; result screens go back on their next resume.
 */
public final class ResultEvent {
}
