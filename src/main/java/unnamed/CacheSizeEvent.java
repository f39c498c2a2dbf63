/*
 * Plain holder of one byte count; nothing checks its sign or range.
 */
package unnamed;

/**
 * Bus event: the junk size (bytes) of the app caches found so far.
 */
public final class CacheSizeEvent {
    public long size;
}
