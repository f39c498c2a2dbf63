/*
 * Carries one running total in bytes, set before the event is posted.
 */
package unnamed;

/**
 * Bus event: the junk size (bytes) of the residual files found so far.
 */
public final class ResidualSizeEvent {
    public long size;
}
