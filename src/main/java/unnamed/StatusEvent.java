/*
 * Carries one string, set by the sender before the event is posted.
 */
package unnamed;

/**
 * Bus event: the path the junk scan is reading.
 */
public final class StatusEvent {
    public String text;
}
