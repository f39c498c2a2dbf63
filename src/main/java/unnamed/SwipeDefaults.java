/*
 * A single method returning a constant, with no fields or state; changing the constant changes the
 * first state of the swipe module.
 */
package unnamed;

/**
 * Defaults of the easy-swipe module before its settings are first written.
 */
public final class SwipeDefaults {

    /**
     * On until the app turns it off: the app starts and stops the swipe service itself
     * (updateSwipeStatus), and restartSwipe relies on the toggle being on.
     */
    public static boolean defaultEasySwipeOn() {
        return true;
    }
}
