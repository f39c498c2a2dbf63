/*
 * Serializable power sample: timestamp, peak and average power, energy, duration, event count and
 * level.
 */
package unnamed;

import java.io.Serializable;

public final class PowerSample implements Serializable {
    public long timestamp;
    public double maxPower;
    public double avgPower;
    public double energy;
    public long duration;
    public int eventCount;
    public int level;
}
