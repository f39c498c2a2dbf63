/*
 * Holds one public flag, false by default, that the sender sets before posting.
 */
package unnamed;

/**
 * Bus event: the swipe panel was switched on or off; the remote service follows.
 */
public final class ForceStopEvent {
    public boolean swipeStatus;
}
