package unnamed;

/**
 * Bus event: the junk scan finished the app caches.
 */
public final class FinishCacheEvent {
}
