package unnamed;

/**
 * Bus event: the battery skin changed; the remote service updates it.
 */
public final class ChargingSkinEvent {
}
