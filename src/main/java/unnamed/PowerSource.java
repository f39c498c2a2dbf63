/*
 * init must be called before execute: it keeps the start time and the interval in protected fields
 * for subclasses, and execute is then called with each sample number.
 */
package unnamed;

/**
 * A hardware part whose use is sampled every interval from a start time (the CPU, ...).
 */
public abstract class PowerSource {
    protected long startTime;
    protected long interval;

    public void init(long startTime, long interval) {
        this.startTime = startTime;
        this.interval = interval;
    }

    /** The data of sample number iteration, or null when nothing could be read. */
    public abstract PowerSnapshot execute(long iteration);
}
