package unnamed;

/**
 * Bus event: the install referrer is stored; the remote service reads it.
 */
public final class ReferrerEvent {
}
