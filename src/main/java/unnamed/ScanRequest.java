package unnamed;

/**
 * Bus event: start the memory scan.
 */
public final class ScanRequest {
}
