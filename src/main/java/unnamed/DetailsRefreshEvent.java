package unnamed;

/**
 * Bus event: the battery details refresh.
 */
public final class DetailsRefreshEvent {
}
