package unnamed;

/**
 * Bus event: the junk scan finished the ad caches.
 */
public final class FinishAdCacheEvent {
}
