/*
 * Holds one public long timestamp that starts at 0.
 */
package unnamed;

public final class TimeRecord {
    public long timestamp = 0;
}
