package unnamed;

/**
 * Bus event: the junk scan finished the residual files.
 */
public final class FinishResidualEvent {
}
