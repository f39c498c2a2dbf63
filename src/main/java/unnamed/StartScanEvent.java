package unnamed;

/**
 * Bus event: start the junk scan.
 */
public final class StartScanEvent {
}
