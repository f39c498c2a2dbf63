package unnamed;

/**
 * Holds one long time value with a getter and setter, 0 until set.
 */
public final class TimeTracker {
    private long time;

    public final long getTime() {
        return this.time;
    }

    public final void setTime(long j) {
        this.time = j;
    }
}
