package unnamed;

/**
 * Bus event: the memory scan stops.
 */
public final class StopScanEvent {
}
