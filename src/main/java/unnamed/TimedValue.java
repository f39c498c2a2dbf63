/*
 * Pairs a timestamp with a count; the no-argument constructor leaves both at zero.
 */
package unnamed;

public final class TimedValue {

    public long timestamp;
    public int count;

    public TimedValue() {

    }

    public TimedValue(long timestap, int count) {
        this.timestamp = timestap;
        this.count = count;
    }
}
