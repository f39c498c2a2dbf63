/*
 * A plain holder of two public ints, set by the constructor and still writable afterwards.
 */
package unnamed;

/**
 * Bus event: scan progress, current of total.
 */
public final class ProgressEvent {
    public int current;
    public int total;

    public ProgressEvent(int current, int total) {
        this.current = current;
        this.total = total;
    }
}
