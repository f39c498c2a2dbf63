/*
 * Event-bus message holding the byte total of ad-cache junk found so far.
 */
package unnamed;

/**
 * Bus event: the junk size (bytes) of the ad caches found so far.
 */
public final class ADCacheSizeEvent {
    public long size;
}
