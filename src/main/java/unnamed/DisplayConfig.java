/*
 * Every switch returns a constant and reads no Context or stored setting: the self entry,
 * flashlight and Bluetooth are on, and the swipe setting is off.
 */
package unnamed;

/**
 * Which optional entries the easy-swipe panel shows.
 */
public final class DisplayConfig {

    /** This app's own launcher entry leads the default favourites. */
    public static boolean needDisplaySelf() {
        return true;
    }

    public static boolean enableFlashLight() {
        return true;
    }

    public static boolean enableBluetooth() {
        return true;
    }

    /** The swipe-settings tool is not offered: the app keeps its swipe switch in its own settings. */
    public static boolean enableSwipeSetting() {
        return false;
    }
}
