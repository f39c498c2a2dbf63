package unnamed;

/**
 * Bus event: the home screen was resumed.
 */
public final class MainResumeEvent {
}
