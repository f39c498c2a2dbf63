/*
 * Holds one int temperature value, which stays 0 until set.
 */
package unnamed;

public final class TemperatureAction {
    private int actionTemperature;

    public final int getActionTemperature() {
        return this.actionTemperature;
    }

    public final void setActionTemperature(int i) {
        this.actionTemperature = i;
    }
}
