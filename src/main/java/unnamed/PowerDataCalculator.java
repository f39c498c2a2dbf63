/*
 * Subclasses map one source's kind of data to a power value.
 */
package unnamed;

/**
 * Turns what a power source measured into power (mW).
 */
public abstract class PowerDataCalculator {
    public abstract double calculate(PowerData powerData);
}
