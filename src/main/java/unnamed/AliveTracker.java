/*
 * Reports true only while the static instance field holds a non-null reference.
 */
package unnamed;

public final class AliveTracker {
    private static AliveTracker instance;
    
    public static boolean isLive() {
        if (instance != null) {
            return true;
        }
        return false;
    }
}
