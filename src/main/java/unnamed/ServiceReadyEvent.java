package unnamed;

/**
 * Bus event: the memory scanner answers a RefreshRequest.
 */
public final class ServiceReadyEvent {
}
