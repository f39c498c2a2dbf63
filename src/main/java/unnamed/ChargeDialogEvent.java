package unnamed;

/**
 * Bus event: LocalService shows the charge dialog overlay.
 */
public final class ChargeDialogEvent {
}
