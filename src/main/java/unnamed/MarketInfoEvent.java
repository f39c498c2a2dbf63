/*
 * Plain holder posted on the bus; both values are strings, and unset ones are null.
 */
package unnamed;

/**
 * Bus event: the battery capacity and model name of the device.
 */
public final class MarketInfoEvent {
    public String batteryCapacity;
    public String modelName;
}
