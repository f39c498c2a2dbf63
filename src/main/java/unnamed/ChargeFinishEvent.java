package unnamed;

/**
 * Bus event: the charging screen closes.
 */
public final class ChargeFinishEvent {
}
