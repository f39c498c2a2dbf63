/*
 * Event-bus message holding the server's average charging speed as text.
 */
package unnamed;

/**
 * Bus event: the device's average charging speed from the server.
 */
public final class AvgChargingSpeedEvent {
    public String avgChargingSpeed;
}
