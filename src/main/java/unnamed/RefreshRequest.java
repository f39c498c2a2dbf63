package unnamed;

/**
 * Bus event: the memory boost screen asks the scanner whether it is ready.
 */
public final class RefreshRequest {
}
