/*
 * Empty abstract base extended by the Bluetooth, flashlight and ringer toggles.
 */
package unnamed;

public abstract class ToggleState {
}
