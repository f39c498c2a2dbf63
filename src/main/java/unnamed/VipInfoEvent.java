package unnamed;

/**
 * Bus event: the VIP state changed.
 */
public final class VipInfoEvent {
}
